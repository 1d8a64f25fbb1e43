package uiutil;

/**
 * Told when the user has edited the entry at index in an EditableList.
 */
public interface EListListener {
	public void entryChanged(int index);
}
