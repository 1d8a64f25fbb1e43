package uiutil;

import java.awt.TextField;

/**
 * A text field for passwords; callers choose the echo character.
 */
public class PasswordField extends TextField {
	public PasswordField(int columns) { super(columns); }

	public String getPassword() { return getText(); }

	public void setPassword(String password) { setText(password); }
}
