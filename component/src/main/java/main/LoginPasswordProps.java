/*
 * Lets the user keep a nickname and password in the login key bindings, laid out as a single
 * column of titled label and field rows. The constructor builds the rows, leaves the
 * password-change and email rows disabled, then loads stored values through setValues. Key presses
 * in the listening fields mark the sheet changed and notify the change listener, and Enter moves
 * focus between fields. save writes or deletes the two stored entries, passes them to the login
 * core and clears the changed flag.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PasswordField;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

public class LoginPasswordProps extends PropertySheet implements KeyListener {
    private LoginCore login;
    private ChangeListener changeListener;
    private Label saveTitle;
    private Label nicknameLabel;
    private TextField nicknameField;
    private Label passwordLabel;
    private PasswordField passwordField;
    private Label changeTitle;
    private Label oldPasswordLabel;
    private PasswordField oldPasswordField;
    private Label newPasswordLabel;
    private PasswordField newPasswordField;
    private Label dupPasswordLabel;
    private PasswordField dupPasswordField;
    private Label emailTitle;
    private Label newEmailLabel;
    private TextField newEmailField;
    /**
     * Login key bindings, fetched or created in the constructor; setValues reads from it and save
     * writes to it.
     */
    private KeyBindings config;
    /**
     * Becomes true on any key press in a listening field and stays true until save or setValues
     * resets it; changed() reports it.
     */
    private boolean changed = false;

    public LoginPasswordProps(LoginCore login, ChangeListener changeListener) {
        this.login = login;
        this.changeListener = changeListener;
        // Fetched before any field exists because setValues, called at the end of the constructor,
        // reads from it.
        this.config = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);

        setLayout(new BorderLayout());
        add("North", new Spacer());
        add("East", new Spacer());
        add("West", new Spacer());

        Container mainPanel;

        add("Center", mainPanel = new TransparentPanel());
        // Zero rows with one column lets the grid grow by one equal-height row for each panel
        // added below.
        mainPanel.setLayout(new GridLayout(0, 1));

        mainPanel.add(saveTitle = new Label("Save this nickname and password:", Label.LEFT));

        Container nicknamePanel;
        mainPanel.add(nicknamePanel = new TransparentPanel());
        // Right-aligned with no gaps, so each label sits flush against its field and the fields
        // line up along the right edge.
        nicknamePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        nicknamePanel.add(nicknameLabel = new Label("Nickname: ", Label.RIGHT));
        nicknamePanel.add(nicknameField = new TextField(10));
        nicknameField.addKeyListener(this);

        Container passwordPanel;
        mainPanel.add(passwordPanel = new TransparentPanel());
        passwordPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        passwordPanel.add(passwordLabel = new Label("Password: ", Label.RIGHT));
        passwordPanel.add(passwordField = new PasswordField(10));
        passwordField.setEchoChar('*');
        passwordField.addKeyListener(this);

        mainPanel.add(changeTitle = new Label("Change your password: ", Label.LEFT));

        Container oldPasswordPanel;
        mainPanel.add(oldPasswordPanel = new TransparentPanel());
        oldPasswordPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        oldPasswordPanel.add(oldPasswordLabel = new Label("Enter Old Password: ", Label.RIGHT));
        oldPasswordPanel.add(oldPasswordField = new PasswordField(10));
        oldPasswordField.setEchoChar('*');
        oldPasswordField.addKeyListener(this);

        Container newPasswordPanel;
        mainPanel.add(newPasswordPanel = new TransparentPanel());
        newPasswordPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        newPasswordPanel.add(newPasswordLabel = new Label("Enter New Password: ", Label.RIGHT));
        newPasswordPanel.add(newPasswordField = new PasswordField(10));
        newPasswordField.setEchoChar('*');
        newPasswordField.addKeyListener(this);

        Container dupPasswordPanel;
        mainPanel.add(dupPasswordPanel = new TransparentPanel());
        dupPasswordPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        dupPasswordPanel.add(dupPasswordLabel = new Label("Enter again to confirm: ", Label.RIGHT));
        dupPasswordPanel.add(dupPasswordField = new PasswordField(10));
        dupPasswordField.setEchoChar('*');
        dupPasswordField.addKeyListener(this);

        mainPanel.add(emailTitle = new Label("Change your email address: ", Label.LEFT));

        Container emailPanel;
        mainPanel.add(emailPanel = new TransparentPanel());
        emailPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        emailPanel.add(newEmailLabel = new Label("New Email Address: ", Label.RIGHT));
        emailPanel.add(newEmailField = new TextField(10));

        // The password-change and email rows start disabled and read-only; the help text ties them
        // to being connected to the service.
        changeTitle.setEnabled(false);
        oldPasswordLabel.setEnabled(false);
        newPasswordLabel.setEnabled(false);
        dupPasswordLabel.setEnabled(false);
        oldPasswordField.setEditable(false);
        newPasswordField.setEditable(false);
        dupPasswordField.setEditable(false);
        emailTitle.setEnabled(false);
        newEmailLabel.setEnabled(false);
        newEmailField.setEnabled(false);
        newEmailField.setEditable(false);

        // Runs last because it needs config and every field in place; it also resets changed so
        // that filling the fields does not count as a user edit.
        setValues();
    }

    public boolean changed() {
        return changed;
    }

    public boolean help() {
        ChoiceUI.newChoiceUI("Login Password Help",
            "This folder is where you change your password, save your name and "
                + "password for automatic login and change your email address. "
                + "Type the new information into the appropriate text fields. "
                + "When you change your password, you'll need to supply your old "
                + "password. You must be connected to the service in order to change "
                + "your password or email address. If you are not connected, these "
                + "fields will be disabled.");
        return true;
    }

    /**
     * Any key press, including arrows or Enter, marks the sheet changed. Enter cycles focus from
     * nickname to password to old password, and from new password to confirm and back to nickname;
     * Enter in the old password field only marks the change.
     */
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            Component component;

            component = keyEvent.getComponent();
            if (component == nicknameField) {
                passwordField.requestFocus();
            } else if (component == passwordField) {
                oldPasswordField.requestFocus();
            } else if (component == newPasswordField) {
                dupPasswordField.requestFocus();
            } else if (component == dupPasswordField) {
                nicknameField.requestFocus();
            }
        }

        setChanged(true);
    }

    public void keyReleased(KeyEvent keyEvent) {
    }

    public void keyTyped(KeyEvent keyEvent) {
    }

    /**
     * Drops the children and every field reference, so save and setValues must run while the sheet
     * is still displayed.
     */
    public void removeNotify() {
        removeAll();
        login = null;
        changeListener = null;
        saveTitle = null;
        nicknameLabel = null;
        nicknameField = null;
        passwordLabel = null;
        passwordField = null;
        changeTitle = null;
        oldPasswordLabel = null;
        oldPasswordField = null;
        newPasswordLabel = null;
        newPasswordField = null;
        dupPasswordLabel = null;
        dupPasswordField = null;
        emailTitle = null;
        newEmailLabel = null;
        newEmailField = null;
        setLayout(null);

        // The superclass call comes last so the peer is released only after this teardown.
        super.removeNotify();
    }

    /**
     * An empty or null nickname or password deletes its stored key instead of storing an empty
     * value, so clearing a field and saving forgets that entry. The password is written through
     * JUtil.putPassword rather than setValue. Always returns true.
     */
    public boolean save() {
        String nickname, password;

        nickname = nicknameField.getText();
        if (nickname != null && nickname.length() > 0) {
            config.setValue(LoginCore.NICKNAME_KEY, nickname);
        } else {
            config.deleteKey(LoginCore.NICKNAME_KEY);
        }

        password = passwordField.getPassword();
        if (password != null && password.length() > 0) {
            JUtil.putPassword(config, password, LoginCore.PASSWORD_KEY);
        } else {
            config.deleteKey(LoginCore.PASSWORD_KEY);
        }

        // The login core gets the field values even when they were empty and were just deleted
        // from the config.
        login.setNameAndPassword(nickname, password);
        setChanged(false);
        return true;
    }

    /**
     * Only a true value reaches the change listener; resetting to false stays local, so the
     * listener is never told the sheet became unchanged.
     */
    private void setChanged(boolean changed) {
        this.changed = changed;

        if (changed == true) {
            changeListener.setChanged(true);
        }
    }

    public void setValues() {
        String nickname, password;

        // A missing key leaves its field as it is rather than clearing it.
        nickname = config.getValue(LoginCore.NICKNAME_KEY);
        password = JUtil.getPassword(config, LoginCore.PASSWORD_KEY);

        if (nickname != null) {
            nicknameField.setText(nickname);
        }
        if (password != null) {
            passwordField.setPassword(password);
        }

        setChanged(false);
    }
}
