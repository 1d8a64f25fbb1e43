/*
 * Builds a property sheet with two parts: fields for a nickname and password that save() writes
 * into the login key bindings of the shared configuration and setValues() reads back, and
 * read-only nickname, password and email fields that open the admin tool's change dialogs when
 * their button is pressed, the field is clicked or Enter is pressed in it. On construction the
 * sheet registers as an admin UI listener and in RefRegistry, and removeNotify undoes both.
 * updateOnlineInfo enables the change controls only while the main tool is enabled, then refreshes
 * every field through setValues. A key press in any listened field marks the sheet changed and
 * tells the change listener; save and setValues clear the flag.
 */
package main;

import component.AdminTool;
import component.AdminUIListener;
import component.Tools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PasswordField;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;
import util.RefRegistry;

public class PersonalProps extends PropertySheet implements ActionListener, AdminUIListener, KeyListener, MouseListener {
	private Tools tools;
	private LoginCore login;
	private AdminTool admin;
	private ChangeListener changeListener;

	private Label changeLabel;

	private Label nicknameLabel;
	private TextField nicknameField;
	private Button nicknameButton;

	private Label passwordLabel;
	private TextField passwordField;
	private Button passwordButton;
	
	private Label emailLabel;
	private TextField emailField;
	private Button emailButton;
	
	private TextField saveNicknameField;
	private PasswordField savePasswordField;

	/**
	 * True once a key was pressed in one of the sheet's fields since the last save or setValues;
	 * changed() reports it to the setup UI.
	 */
	private boolean changed = false;


	public PersonalProps(Tools tools, LoginCore login, ChangeListener changeListener) {
		this.tools = tools;
		this.login = login;
		// The admin tool is fetched by registry name and cast, and the next line calls it at once,
		// so the constructor needs it to be present.
		this.admin = (AdminTool) tools.get("tool.admin");
		admin.addAdminUIListener((AdminUIListener) this);
		this.changeListener = changeListener;

		setLayout(new BorderLayout());

		add("North", new Spacer());
		add("East", new Spacer());
		add("West", new Spacer());

		Container p;
		add("Center", p = new TransparentPanel());
		// Zero rows and one column lets any number of rows stack vertically at equal height.
		p.setLayout(new GridLayout(0, 1));

		p.add(new Label("Save this nickname and password for login", Label.LEFT));
		Container row;
		p.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0)));
		row.add(new Label("Nickname: ", Label.RIGHT));
		row.add(saveNicknameField = new TextField(23));
		saveNicknameField.addKeyListener(this);

		p.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0)));
		row.add(new Label("Password: ", Label.RIGHT));
		row.add(savePasswordField = new PasswordField(23));
		savePasswordField.setEchoChar('*');
		savePasswordField.addKeyListener(this);

		p.add(new Spacer());
		p.add(changeLabel = new Label("Change personal information", Label.LEFT));
		p.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0)));
		row.add(nicknameButton = new Button("Nickname..."));
		nicknameButton.addActionListener((ActionListener) this);
		row.add(nicknameField = new TextField(23));
		// The change fields only show current values; editing goes through the admin dialog opened
		// by the key and mouse listeners below.
		nicknameField.setEditable(false);
		nicknameField.addKeyListener(this);
		nicknameField.addMouseListener((MouseListener) this);

		p.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0)));
		row.add(passwordButton = new Button("Password..."));
		passwordButton.addActionListener((ActionListener) this);
		row.add(passwordField = new TextField(23));
		passwordField.setEditable(false);
		passwordField.addKeyListener(this);
		passwordField.addMouseListener((MouseListener) this);
		
		p.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0)));
		row.add(emailButton = new Button("Email..."));
		emailButton.addActionListener((ActionListener) this);
		row.add(emailField = new TextField(23));
		emailField.setEditable(false);
		emailField.addKeyListener(this);
		emailField.addMouseListener((MouseListener) this);
		
		p.add(new Spacer());

		// Runs only after every field exists, because it enables the controls and calls setValues,
		// which writes into them.
		updateOnlineInfo();
		RefRegistry.register(this);
	}

	/**************************************************************
	 * Communication from Oscar
	 **************************************************************/
	public void updateOnlineInfo() {
		// The main tool's enabled state serves as the online test for all change controls.
		boolean online = Oscar.mainTool.getEnabled();

		if (online) changeLabel.setText("Change personal information");
		else changeLabel.setText("Change personal info (You must be online)");

		nicknameButton.setEnabled(online);
		nicknameField.setEnabled(online);

		passwordButton.setEnabled(online);
		passwordField.setEnabled(online);
		
		emailButton.setEnabled(online);
		emailField.setEnabled(online);

		setValues();
	}


	/**************************************************************
	 * Communication with AdminTool
	 **************************************************************/
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// 0 = nickname, 1 = password, 2 = email
		if (source.equals(nicknameButton)) {
			admin.showUI(0, nicknameField.getText());
		} else if (source.equals(passwordButton)) {
			// The password dialog gets null, so the masked text in passwordField is never passed
			// on.
			admin.showUI(1, null);
		} else if (source.equals(emailButton)) {
			admin.showUI(2, emailField.getText());
		}
	}

	/**************************************************************
	 * Communication with SetupUI
	 **************************************************************/
	public boolean changed() {
		return changed;
	}

	public boolean help() {
		ChoiceUI.newChoiceUI("Personal Information Help", "This folder is where you change personal information. Use the buttons to change your password, email address and appearance of your nickname. Use the text areas to save your name and password for automatic login. You must be connected to the service in order to change your password, email address or nickname. If you are not connected, these buttons will be disabled.");
		return true;
	}

	/**************************************************************
	 * Communication with KeyListener
	 **************************************************************/
	public void keyPressed(KeyEvent e) {
		// Enter in a change field opens the same dialog as its button; Enter in the saved-nickname
		// field moves focus to the saved-password field.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			Component c = e.getComponent();
			if (c == nicknameField) admin.showUI(0, nicknameField.getText());
			else if (c == passwordField) admin.showUI(1, null);
			else if (c == emailField) admin.showUI(2, emailField.getText());
			
			else if (c == saveNicknameField) savePasswordField.requestFocus();
		}
		// Runs for every key, Enter and keys in the read-only fields included, so any key press
		// marks the sheet changed.
		setChanged(true);
	}

	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}

	/**************************************************************
	 * Communication from MouseListener
	 **************************************************************/
	public void mouseClicked(MouseEvent e) {
		Component c = e.getComponent();
		if (c == nicknameField) admin.showUI(0, nicknameField.getText());
		else if (c == passwordField) admin.showUI(1, null);
		else if (c == emailField) admin.showUI(2, emailField.getText());
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	/**************************************************************
	 * Setup
	 **************************************************************/
	public void removeNotify() {
		// Deregistering from RefRegistry and the admin tool comes before the fields are nulled, so
		// later admin callbacks do not reach this sheet; super.removeNotify runs last.
		RefRegistry.remove(this);
		removeAll();

		tools = null;
		login = null;
		// The null check lets a second removeNotify run after admin was already cleared.
		if (admin != null) {
			admin.removeAdminUIListener((AdminUIListener) this);
			admin = null;
		}
		changeListener = null;

		changeLabel = null;

		nicknameLabel = null;
		nicknameField = null;
		nicknameButton = null;

		passwordLabel = null;
		passwordField = null;
		passwordButton = null;

		emailLabel = null;
		emailField = null;
		emailButton = null;
		
		saveNicknameField = null;
		savePasswordField = null;

		setLayout(null);

		super.removeNotify();
	}

	public boolean save() {
		// This local shadows the login field; the LoginCore is reached as this.login further down.
		KeyBindings login = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
		String nickname = saveNicknameField.getText();
		// An empty nickname deletes the key instead of storing an empty string, so setValues later
		// finds null and leaves the field as is.
		if (nickname != null && nickname.length() > 0) {
			login.setValue(LoginCore.NICKNAME_KEY, nickname);
		} else {
			login.deleteKey(LoginCore.NICKNAME_KEY);
		}
		String password = savePasswordField.getPassword();
		if (password != null && password.length() > 0) {
			// The password goes through JUtil.putPassword, and setValues reads it back with
			// JUtil.getPassword under the same key.
			JUtil.putPassword(login, password, LoginCore.PASSWORD_KEY);
		} else {
			login.deleteKey(LoginCore.PASSWORD_KEY);
		}

		// The login core gets the raw field values, which may be empty strings.
		this.login.setNameAndPassword(nickname, password);

		setChanged(false);
		return true;
	}

	private void setChanged(boolean b) {
		changed = b;
		// Only a change to true is forwarded; clearing the flag leaves the listener's state
		// unchanged.
		if (b) changeListener.setChanged(true);
	}

	public void setValues() {
		KeyBindings login = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
		String savedNickname = login.getValue(LoginCore.NICKNAME_KEY);
		String savedPassword = JUtil.getPassword(login, LoginCore.PASSWORD_KEY);
		// A missing key leaves the save fields as they are instead of blanking them.
		if (savedNickname != null) saveNicknameField.setText(savedNickname);
		if (savedPassword != null) savePasswordField.setPassword(savedPassword);

		// Offline, the change fields keep whatever text they held before.
		if (Oscar.mainTool.getEnabled()) {
			nicknameField.setText(Oscar.nickname);
			passwordField.setText("**********");
			// When the admin tool reports a refresh is due, the field shows REQUESTING_STRING
			// while the request goes out; setEmailAddress or error code 2 overwrite it when
			// called.
			if (admin.timeToUpdateEmailAddress()) {
				emailField.setText(AdminTool.REQUESTING_STRING);
				admin.requestEmailAddress();
			} else emailField.setText(Oscar.emailAddress);
		}
		// Loading values must not count as an edit, so the flag is cleared after the fields are
		// filled.
		setChanged(false);
	}

	public void setNickname(String nickname) {
		nicknameField.setText(nickname);
	}
	public void setEmailAddress(String email) {
		emailField.setText(email);
	}
	public void setRegistrationStatus(int status) {		
	}
	
	/**************************************************************
	 * AdminUIListener
	 **************************************************************/
	public void error(int code, String url, String errString) {
		// Only code 2 changes the display; all other codes are ignored here.
		if (code == 2) emailField.setText("(Address Unavailable)");
	}
	public void changeSuccessful(int type, Object info) {
		// Type 0 is a nickname change: the display always updates, but the stored login name is
		// replaced only if the user had saved a nickname.
		if (type == 0) {
			nicknameField.setText((String) info);
			String savedNickname = saveNicknameField.getText();
			if (savedNickname != null && savedNickname.length() > 0) {
				String newName = (String) info;
				saveNicknameField.setText(newName);

				if (newName != null && newName.length() > 0) {
					// Writes through the dotted key path into the same entry save() uses, and
					// saves the configuration at once rather than waiting for save().
					Oscar.config.setValue(LoginCore.LOGIN_KEY + "." + LoginCore.NICKNAME_KEY, newName);
					Oscar.saveConfiguration();
				}
				// Pairs the new name with the password already stored in the configuration, so the
				// login core matches what is saved.
				login.setNameAndPassword(newName, JUtil.getPassword(Oscar.config, LoginCore.LOGIN_KEY + "." + LoginCore.PASSWORD_KEY));
			}
		}
	}
	public void changeFailed(int type, String url, String errString) {}
}
