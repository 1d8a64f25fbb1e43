package util;

/**
 * Says whether an item typed into a list editor may be added.
 */
public interface ItemChecker
{
    public boolean validItem(String item);
}
