package uiutil;

/**
 * Gets the answer of a ChoiceUI dialog: the button index 0 to 3, or -1 when the window was
 * closed.
 */
public interface ChoiceListener {
	public void choiceMade(int choiceID, int choice, Object callback);
}
