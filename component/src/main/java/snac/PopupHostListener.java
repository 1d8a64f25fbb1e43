package snac;

/**
 * The host side of the popup family (8) only ever sees SNAC errors.
 */
public interface PopupHostListener extends Listener
{
}
