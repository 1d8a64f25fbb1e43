/*
 * An AWT property sheet that edits the SSL proxy settings kept in a KeyBindings object: host,
 * port, whether to authenticate, username and password. The constructor builds nested panels and
 * then calls setValues to copy stored values into the fields. Key presses and checkbox changes set
 * the changed flag and notify the ChangeListener. save writes the fields back under the same keys
 * SSLProxyConnector.configure reads, deleting a key when its field is empty or, for the port, not
 * an integer. removeNotify clears the components and the listener when the sheet leaves its
 * parent.
 */
package proxy.ssl;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import uiutil.ChangeListener;
import uiutil.PasswordField;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

public class SSLProxyProps extends PropertySheet implements ItemListener, KeyListener {

    private KeyBindings keys; // keybindings we're editing
    private ChangeListener changeListener;

    private Label serverLabel;
    private Label hostLabel, portLabel;
    private TextField hostField, portField;
    private Checkbox authCheck;

    private Label usernameLabel, passwordLabel;
    private TextField usernameField;
    private PasswordField passwordField;

    /**
     * Reset to false by setValues and save; only setChanged(true) also notifies the listener.
     */
    private boolean changed = false;

    public SSLProxyProps(KeyBindings keys, ChangeListener listener) {
	this.keys = keys;
	this.changeListener = listener;


	setLayout(new BorderLayout(0, 10));

	add("North", new Spacer());
	add("West", new Spacer());

	Container panel1, panel2, panel3;
	add("Center", panel1 = new TransparentPanel());
	panel1.setLayout(new BorderLayout(0, 0));
	panel1.add("Center", panel2 = new TransparentPanel());
	// Zero rows with one column stacks each added panel in its own row, however many are added.
	panel2.setLayout(new GridLayout(0,1,0,0));			// group server props on second panel

	panel2.add(panel3 = new TransparentPanel());			// so we can group them on left
	panel3.setLayout(new FlowLayout(FlowLayout.LEFT));


	Container server1;
	panel3.add(server1 = new TransparentPanel());
	server1.setLayout(new BorderLayout());
	server1.add("North", serverLabel = new Label("Proxy Server", Label.LEFT));
	server1.add("West", new Spacer());
	Container server2, server3;
	server1.add("Center", server2 = new TransparentPanel());
	server2.add(server3 = new TransparentPanel());
	server3.setLayout(new GridLayout(0,1,0,0));
	server3.add(hostLabel = new Label("Host: ", Label.LEFT));
	server3.add(portLabel = new Label("Port: ", Label.LEFT));
	// panel3 is reused for the field column; the panel it held before is already attached to
	// panel2, so reassigning the variable leaves that panel in place.
	server2.add(panel3 = new TransparentPanel());
	panel3.setLayout(new GridLayout(0, 1, 0, 0));
	panel3.add(hostField = new TextField("", 14));
	hostField.addKeyListener(this);
	panel3.add(portField = new TextField("", 14));
	portField.addKeyListener(this);

	panel2.add(panel3 = new TransparentPanel());
	panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	Container auth;
	panel3.add(auth = new TransparentPanel());
	auth.setLayout(new BorderLayout());
	auth.add("North", authCheck = new Checkbox("Use Proxy Authentication"));
	authCheck.addItemListener(this);
	auth.add("West", new Spacer());
	Container auth2, auth3;
	auth.add("Center", auth2 = new TransparentPanel());
	auth2.add(auth3 = new TransparentPanel());
	auth3.setLayout(new GridLayout(0,1,0,0));
	auth3.add(usernameLabel = new Label("Username:", Label.LEFT));
	auth3.add(passwordLabel = new Label("Password:", Label.LEFT));
	auth2.add(auth3 = new TransparentPanel());
	auth3.setLayout(new GridLayout(0,1,0,0));
	auth3.add(usernameField = new TextField(24));
	usernameField.addKeyListener(this);
	auth3.add(passwordField = new PasswordField(24));
	passwordField.setEchoChar('*');
	passwordField.addKeyListener(this);
	
	panel3.add(new Spacer());

	// Runs last because it writes into the fields created above, and it ends with
	// setChanged(false), so building the sheet does not count as a change.
	setValues();

    }

    public boolean changed() {
	return changed;
    }

    // ItemListener interface implementation
    public void itemStateChanged(ItemEvent e) {
	ItemSelectable select = e.getItemSelectable();
	// Any item event marks the sheet changed, but only the auth checkbox toggles the credential
	// fields.
	setChanged(true);
	if (select == authCheck) {
	    setEnabledAuth(authCheck.getState());
	}
    }

    public boolean help() {
	return false;
    }

    // keyListener interface implementation
    public void keyPressed(KeyEvent e) {
	// Enter cycles focus host, port, username, password and back to host.
	if (e.getKeyChar() == '\n') {
	    Component c = e.getComponent();
	    if (c == hostField) {
		portField.requestFocus();
	    }
	    else if (c == portField) {
		usernameField.requestFocus();
	    }
	    else if (c == usernameField) {
		passwordField.requestFocus();
	    }
	    else if (c == passwordField) {
		hostField.requestFocus();
	    }
	}
	// Every key press sets the flag, including Enter or keys that leave the text unchanged.
	setChanged(true);
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /*
    Tidy up class when parent container is removed
    */
    public void removeNotify() {
	removeAll();		// need to remove components from container

	changeListener = null;

	serverLabel 		= null;
	hostLabel		= null;
	portLabel		= null;
	hostField		= null;
	portField		= null;
	authCheck		= null;

	usernameLabel		= null;
	passwordLabel		= null;
	usernameField		= null;
	passwordField		= null;

	setLayout(null);

	super.removeNotify();
    }


    /**
    Save preferences to KeyBindings object that was passed in from constructor
    */
    public boolean save() {
	String val = hostField.getText();
	if (val != null && val.length() > 0) {
	    keys.setValue(SSLProxyConnector.HOSTNAME_KEY, val);
	}
	else {
	    keys.deleteKey(SSLProxyConnector.HOSTNAME_KEY);
	}

	val = portField.getText();
	// A non-integer port such as "31a8" blanks the field and removes the key, so configure falls
	// back to its default port.
	if (JUtil.isInteger(val)) {
	    keys.setValue(SSLProxyConnector.PORT_KEY, val);
	}
	else {
	    portField.setText("");
	    keys.deleteKey(SSLProxyConnector.PORT_KEY);
	}

	val = usernameField.getText();
	if (val != null && val.length() > 0) {
	    keys.setValue("username", val);
	}
	else {
	    keys.deleteKey("username");
	}

	// The password goes through JUtil.putPassword, matching the JUtil.getPassword reads in
	// setValues and configure, not through plain setValue.
	String password = passwordField.getPassword();
	if (password != null && password.length() > 0) {
	    JUtil.putPassword(keys, password, "password");
	}
	else {
	    keys.deleteKey("password");
	}

	// useAuth is always written as "true" or "false", unlike the other keys, which are deleted
	// when empty.
	boolean auth = authCheck.getState();
	if (auth) {
	    keys.setValue(SSLProxyConnector.USEAUTH_KEY, "true");
	}
	else {
	    keys.setValue(SSLProxyConnector.USEAUTH_KEY, "false");
	}

	setChanged(false);

	return true;
    }

    /**
     * Clearing the flag after a load or save is not forwarded to the listener.
     */
    private void setChanged(boolean val) {
	changed = val;
	if (val) {
	    changeListener.setChanged(true);
	}
    }

    /**
     * Disabled fields are also made non-editable.
     */
    private void setEnabledAuth(boolean val) {
	usernameLabel.setEnabled(val);
	usernameLabel.setAlignment(Label.LEFT);
	passwordLabel.setEnabled(val);
	passwordLabel.setAlignment(Label.LEFT);
	usernameField.setEnabled(val);
	usernameField.setEditable(val);
	passwordField.setEnabled(val);
	passwordField.setEditable(val);
    }

    /**
    Configure Properties component with values from config
    */
    public void setValues() {
	// Each field is set only for a non-empty stored value; otherwise it keeps its current text,
	// which is empty on the call from the constructor.
	String val = keys.getValue(SSLProxyConnector.HOSTNAME_KEY);
	if (val != null && val.length() > 0) {
	    hostField.setText(val);
	}

	val = keys.getValue(SSLProxyConnector.PORT_KEY);
	if (JUtil.isInteger(val)) {
	    portField.setText(val);
	}

	val = keys.getValue("username");
	if (val != null && val.length() > 0) {
	    usernameField.setText(val);
	}

	val = JUtil.getPassword(keys, "password");
	if (val != null && val.length() > 0) {
	    passwordField.setPassword(val);
	}

	val = keys.getValue(SSLProxyConnector.USEAUTH_KEY);
	if (val != null && val.length() > 0) {
	    // equalsIgnoreCase accepts "TRUE" or "True"; any other non-empty value unchecks the box.
	    authCheck.setState(val.equalsIgnoreCase("true"));
	    setEnabledAuth(authCheck.getState());
	}
	else {
	    // With no stored useAuth value the checkbox keeps its state, but the credential fields are
	    // disabled.
	    setEnabledAuth(false);
	}

	setChanged(false);
    }

}
