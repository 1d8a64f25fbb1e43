/*
 * Login window: builds the nickname and password fields and a message area in an image panel whose
 * layout comes from "loginwindow.lay", fills the fields from the login key bindings, then centers
 * and shows itself. Setup, Help, Login and Stop come from that layout and report to
 * actionPerformed. startLogin validates input, locks the controls and hands the credentials to the
 * core, which reports progress back through update; update shows messages, plays sounds and on
 * failure calls stopLogin to unlock the controls. The connecting flag and the looping sound handle
 * are shared across these calls.
 */
package main;

import component.SLCommandHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.IUtil;
import uiutil.Icon;
import uiutil.ImagePanel;
import uiutil.MediaStore;
import uiutil.MultiLineLabel;
import uiutil.OFrame;
import uiutil.PasswordField;
import uiutil.SuperLayout;

import util.JUtil;
import util.KeyBindings;

/**
 * The user interface for the login tool.  This object doesn't do any of the
 * actual protocol work; instead, it relies on LoginCore for that.
 */

class LoginUI extends OFrame implements LoginAPI, KeyListener,
                                        ActionListener, WindowListener,
                                        MouseListener, FocusListener {
    /**
     * Column width passed to IUtil.format for every message put in the message area.
     */
    private static int LOGIN_COLUMNS = 33;
    private LoginCore core;
    private ImagePanel mainPanel;
    private Component setupButton;
    private Component helpButton;
    private Component loginButton;
    private Component stopButton;
    private Component registerButton;
    private TextField nicknameField;
    private PasswordField passwordField;
    private Icon logo;
    private MultiLineLabel messageArea;
    /**
     * Set by startLogin and cleared by stopLogin; while true, Enter in the password field does
     * nothing.
     */
    private boolean connecting = false;
    /**
     * Handle from IUtil.playLoopingSound, started by update on action 2 and stopped by stopLogin,
     * update on action 5 and removeNotify.
     */
    private Thread loginLoop;
    /**
     * Clickable version area in window coordinates, set by addNotify only when there is a logo;
     * while null, mouse presses are ignored.
     */
    private Rectangle versionBox;

    public LoginUI(LoginCore login, String errorMessage) {
	KeyBindings config;
	String value;
	String password;
	SuperLayout layout;
	Component component;
	Dimension d1, d2;

	this.core = login;
	// A single space replaces a null message so IUtil.format gets a string.
	if (errorMessage == null)
	    errorMessage = " ";

	setTitle("Login");
	setLayout(new BorderLayout());
	setResizable(false);
	add("Center", mainPanel = new ImagePanel());
	mainPanel.setLayout(layout = new SuperLayout(mainPanel, this.core));

	mainPanel.add("ScreenName", nicknameField = new TextField(12));
	nicknameField.addKeyListener(this);
	nicknameField.addFocusListener(this);
	config = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
	value = config.getValue(LoginCore.NICKNAME_KEY);
	if (value != null)
	    nicknameField.setText(value);

	mainPanel.add("Password", 
		      passwordField = new PasswordField(12));
	passwordField.setEchoChar('*');
	passwordField.addKeyListener(this);
	passwordField.addFocusListener(this);
	password = JUtil.getPassword(config, LoginCore.PASSWORD_KEY);
	if (password != null)
	    passwordField.setPassword(password);

	mainPanel.add("MessageArea",
		      messageArea =
		      new MultiLineLabel(IUtil.format(errorMessage, 
			LOGIN_COLUMNS), MultiLineLabel.LEFT));

	// Loaded after the three named components are added; the buttons and logo are then looked up
	// by name. Setup, Help, Login and Stop are used without null checks, so the layout must define
	// them, while Register may be absent.
	layout.loadLayout("loginwindow.lay");

	// Register gets no action listener here; this class only enables and disables it.
	registerButton = layout.getLayoutComponent("Register");

	setupButton = layout.getLayoutComponent("Setup");
	SLCommandHandler.addActionListener(setupButton, this);

	helpButton = layout.getLayoutComponent("Help");
	SLCommandHandler.addActionListener(helpButton, this);

	loginButton = layout.getLayoutComponent("Login");
	SLCommandHandler.addActionListener(loginButton, this);

	stopButton = layout.getLayoutComponent("Stop");
	SLCommandHandler.addActionListener(stopButton, this);

	component = layout.getLayoutComponent("Logo");
	if (component != null && component instanceof Icon)
	    logo = (Icon) component;


	// pack creates the peer, which runs addNotify and paints the version onto the logo before the
	// size is read. Centering example: a 1024x768 screen and a 300x400 window give location (362,
	// 184).
	pack();
	d1 = getToolkit().getScreenSize();
	d2 = getSize();
	setLocation((d1.width - d2.width)/2, 
		    (d1.height - d2.height)/2);
	setVisible(true);
	addMouseListener(this);
	addWindowListener(this);
	addFocusListener(this);

	// automatically select and highlight the existing name from prefs
	nicknameField.selectAll();
	nicknameField.requestFocus();
	// Starting state: Stop hidden, Login shown; startLogin and stopLogin swap the two.
	stopButton.setVisible(false);
	loginButton.setVisible(true);
    }

    /**
     * Stop cancels the core before restoring the controls; each branch returns, so one event
     * triggers at most one action.
     */
    public void actionPerformed(ActionEvent actionEvent) {
	Object source;

	source = actionEvent.getSource();
	if (source == stopButton) {
	    core.cancel();
	    stopLogin();
	    return;
	}

	if (source == loginButton) {
	    startLogin();
	    return;
	}

	if (source == helpButton) {
	    ChoiceUI.newChoiceUI("Help",
		"   In order to log in successfully, you'll need a valid "
		    + "screen name and password. If you do not yet have "
		    + "a screen name, you can press the `Signup' button at "
		    + "the bottom left of the login window. This will take "
		    + "you to a Web page whose link you can follow to "
		    + "register a screen name.\n \n"

		    + "   If you encounter errors while attempting either to "
		    + "register or to log on, you can press the "
		    + "`Setup' button. This will take you to a window in "
		    + "which you can change various settings. The setup "
		    + "screen is divided into three distinct areas. "

		    + "On the left side, there is a selectable list "
		    + "of configurable components. Clicking on any item "
		    + "in this list displays a related configuration panel to "
		    + "the right. For example, if you have problems with "
		    + "logging in, click on the `Login' entry. If you have "
		    + "problems with launching a browser, click on the "
		    + "`Browser' entry. \n \n"

		    + "   At the bottom of the setup window, there is a row of "
		    + "buttons that you can use to effect the changes you "
		    + "make in the configuration panel. Use the `OK' or "
		    + "`Apply' button to accept the changes and the `Cancel' "
		    + "button if you not wish to accept the changes. You can "
		    + "also press the `Help' button if you want more "
		    + "information about how to use the configuration "
		    + "panel. \n \n"

		    + "   The configuration panel (the tabbed panel area) "
		    + "occupies most of the setup display window and contains "
		    + "various widgets on which you can click to change the "
		    + "options related to the category on the left. "
		    + "Depending on the category you select, you may see "
		    + "multiple tabs near the top of the setup panel. "
		    + "You can click each tab to see more modifiable options. "
		    + "Note that the `Help' button displays instructions "
		    + "related only to the currently visible configuration "
		    + "panel.",
		MultiLineLabel.BORDER_SIMPLE);
	    return;
	}

	if (source == setupButton) {
	    Oscar.setup(null, 0);
	    return;
	}
    }

    /**
     * Without a logo, the version text replaces whatever the message area was showing and no
     * clickable box is made. With a logo, the logo is copied into a new image of the same size
     * with the version drawn centered along its bottom edge.
     */
    public void addNotify() {
	super.addNotify();

	String version;
	Image newLogo, oldLogo;
	Insets window, panel;
	Dimension logoSize;
	Graphics g;
	Font font;
	FontMetrics fontMetrics;
	int width;
	int height;

	version = "version " + Oscar.version + Oscar.build;
	if (logo == null) {
	    messageArea.setLabel(version);
	    return;
	}
	window = getInsets();
	panel = mainPanel.getInsets();

	oldLogo = logo.getImage();
	logoSize = new Dimension(oldLogo.getWidth(this),
				 oldLogo.getHeight(this));
	newLogo = createImage(logoSize.width, logoSize.height);
	font = new Font("helvetica", Font.PLAIN, 9);
	fontMetrics = getFontMetrics(font);
	g = newLogo.getGraphics();
	width = fontMetrics.stringWidth(version);
	height = fontMetrics.getMaxDescent() + fontMetrics.getMaxAscent();
	// Example: a 200x60 logo with text 80 wide and 12 high gives a box at x=60, y=47, one pixel
	// above the bottom edge.
	versionBox = new Rectangle((logoSize.width - width)/2,
				   logoSize.height - height - 1,
				   width, height);
	g.setFont(font);
	g.setColor(Color.white);
	g.drawImage(oldLogo, 0, 0, this);
	// The baseline is the box top plus the maximum ascent, so the text fills the box from its top.
	g.drawString(version, versionBox.x, 
		     versionBox.y + fontMetrics.getMaxAscent());
	// enlarge the clickable area and move it into window coordinates
	versionBox.width += 20;
	// Only width and height grow, so the extra 20 pixels extend to the right and below the text,
	// not around it.
	versionBox.height += 20;
	versionBox.x += (window.left + panel.left);
	versionBox.y += (window.top + panel.top);
	logo.setImage(newLogo);
    }

    public void focusLost(FocusEvent event) {}

    public void focusGained(FocusEvent event) {
	Object source;

	source = event.getSource();
	if (source == nicknameField) {
	    // automatically highlight the text in the field
	    nicknameField.selectAll();
	    return;
	}
	if (source == passwordField) {
	    // automatically highlight the text in the field
	    passwordField.selectAll();
	    return;
	}
    }

    public void windowActivated(WindowEvent event) {}

    public void windowClosed(WindowEvent event) {}

    public void windowDeactivated(WindowEvent event) {}

    public void windowDeiconified(WindowEvent event) {}

    public void windowIconified(WindowEvent event) {}

    public void windowOpened(WindowEvent event) {}

    /**
     * Closing this window shuts down the whole application, not just the login tool.
     */
    public void windowClosing(WindowEvent event) {
	Oscar.app.shutdown();
    }

    public void mouseClicked(MouseEvent event) {}

    public void mouseEntered(MouseEvent event) {}

    public void mouseExited(MouseEvent event) {}

    public void mouseReleased(MouseEvent event) {}

    /**
     * Uses the press position against versionBox, which addNotify already shifted by the frame and
     * panel insets.
     */
    public void mousePressed(MouseEvent event) {
	if (versionBox == null)
	    return;

	if (versionBox.contains(event.getX(), event.getY()))
	    Oscar.displayVersion();
    }

    /**
     * Tab or Enter in the nickname field clears its selection and moves focus to the password with
     * its text selected. Enter in the password field starts a login unless one is already under
     * way.
     */
    public void keyPressed(KeyEvent keyEvent) {
	Component component;

	component = keyEvent.getComponent();
	int keyCode = keyEvent.getKeyCode();
	if (component == nicknameField) {
	    if (keyEvent.getKeyChar() == '\t' || keyCode == KeyEvent.VK_ENTER) {
		nicknameField.select(0, 0);
		passwordField.selectAll();
		passwordField.requestFocus();
	    }
	    return;
	}

	if (component == passwordField) {
	    if (connecting)
		return;
	    if (keyCode == KeyEvent.VK_ENTER) {
		startLogin();
		return;
	    }
	}

	return;
    }

    public void keyReleased(KeyEvent event) {}

    public void keyTyped(KeyEvent event) {}

    /**
     * The looping sound is stopped before its handle is dropped; the field references are nulled
     * after the children are removed.
     */
    public void removeNotify() {
	removeAll();
	core = null;
	mainPanel = null;
	setupButton = null;
	helpButton = null;
	loginButton = null;
	stopButton = null;
	registerButton = null;
	nicknameField = null;
	passwordField = null;
	logo = null;
	messageArea = null;
	IUtil.stopLoopingSound(loginLoop);
	loginLoop = null;
	versionBox = null;
	setLayout(null);
	super.removeNotify();
    }

    /**
     * A null argument leaves its field unchanged, and the field null checks make calls after
     * removeNotify do nothing.
     */
    public void setNameAndPassword(String name, String password) {
	if (name != null && nicknameField != null)
	    nicknameField.setText(name);
	if (password != null && passwordField != null)
	    passwordField.setPassword(password);
    }

    /**
     * dispose releases the peer, which runs removeNotify above, before the "tool.login" UI pack is
     * unloaded.
     */
    public void shutdown() {
	setVisible(false);
	dispose();
	MediaStore.unloadUIPack("tool.login");
    }

    /**
     * Starts the login process.  Validates that the user has entered
     * a reasonable screen name and a reasonable password.  If so,
     * it updates the states of the various buttons and fields, and 
     * sends an instruction to the core to begin logging in.
     */
    public void startLogin() {
	// A null result from validateNickname counts as an invalid screen name.
	if (Oscar.validateNickname(nicknameField.getText()) == null) {
	    ErrorMgr.warn("Login",
			   "The screen name you entered is not a valid "
			   + "screen name");
	    return;
	}
	if (!Oscar.validatePassword(passwordField.getPassword())) {
	    ErrorMgr.warn("Login",
			  "The password you entered is not a valid "
			  + "password");
	    return;
	}

	// The controls are locked before doLogin, so they stay locked until update reports action -1
	// or the user presses Stop.
	stopButton.setVisible(true);
	loginButton.setVisible(false);
	connecting = true;
	setupButton.setEnabled(false);
	helpButton.setEnabled(false);
	if (registerButton != null)
	    registerButton.setEnabled(false);
	nicknameField.setEnabled(false);
	passwordField.setEnabled(false);
	core.doLogin(nicknameField.getText(), 
		     passwordField.getPassword());
    }

    /**
     * Stops the login process.  It updates the states of the buttons
     * and fields on the user interface and stops playing any sound
     * associated with the login process.
     */
    public void stopLogin() {
	stopButton.setVisible(false);
	loginButton.setVisible(true);
	connecting = false;
	setupButton.setEnabled(true);
	helpButton.setEnabled(true);
	if (registerButton != null)
	    registerButton.setEnabled(true);
	nicknameField.setEnabled(true);
	passwordField.setEnabled(true);
	IUtil.stopLoopingSound(loginLoop);
    }

    /**
     * Obtains an update from the login core.
     */
    public void update(int action, String string) {
	if (action == 5) {
	    stopButton.setEnabled(false);
	    loginButton.setEnabled(false);
	    IUtil.stopLoopingSound(loginLoop);
	    loginLoop = null;
	    IUtil.playSound(core, "Connect");
	} else if (action == 2) {
	    loginLoop = IUtil.playLoopingSound(core, "LoginLoop");
	}

	switch (action) {
	  case -2:
	    messageArea.setLabel(IUtil.format(string, LOGIN_COLUMNS));
	    return;
	  case -1:
	    messageArea.setLabel(IUtil.format(string, LOGIN_COLUMNS));
	    stopLogin();
	    return;
	  case 0:
	    break;
	  default:
	    messageArea.setLabel(IUtil.format(string, LOGIN_COLUMNS));
	    break;
	}
    }
}
