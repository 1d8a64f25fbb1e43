/*
 * Builds and runs the main application window: a frame whose menu bar, buddy list and warning icon
 * sit on an image panel laid out from a layout file. Its position and size are read from
 * Oscar.config at startup and written back on exit. The frame registers itself as listener for its
 * own key, window and component events, for each menu item and for the three layout buttons.
 * actionPerformed and keyReleased dispatch by comparing the event source or typed character with
 * stored fields, and hand the work to MainTool. Move and resize events keep windowX, windowY,
 * windowWidth and windowHeight current and set windowChanged. The Exit menu and window closing
 * save those values only when that flag is set, before asking MainTool to exit.
 */
package component;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URLEncoder;
import java.util.Properties;

import main.AdminConstants;
import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.ImagePanel;
import uiutil.MultiLineLabel;
import uiutil.OFrame;
import uiutil.SuperLayout;
import uiutil.UrlViewer;

import util.JUtil;
import util.Log;

class MainUI
	extends OFrame
	implements
		ActionListener,
		AdminConstants,
		KeyListener,
		WindowListener,
		ComponentListener,
		ItemListener
{
	private static String MODULE = "MainUI";

	protected static String EXIT_TITLE = "Exit";
	protected static String SIGNOFF_TITLE = "Sign Off";
	/**
	 * Only setWindowPos reads these three. The default width is AD_WIDTH plus AD_BORDER on each
	 * side, 120 + 2 * 30 = 180, and the default height is twice that, 360.
	 */
	private static int AD_WIDTH = 120;
	private static int AD_HEIGHT = 60;
	private static int AD_BORDER = 30;

	/**
	* Constructs the user interface.
	*/
	public MainUI(
		MainTool mainTool,
		Tools tools,
		BuddyUI buddyUI)
	{
		this.mainTool = mainTool;
		this.tools = tools;

		// The frame listens to itself. Key events stamp lastEventTime and trigger shortcuts,
		// window closing exits, and moves and resizes record the geometry that saveWindowPos
		// writes.
		addKeyListener(this);
		addWindowListener(this);
		addComponentListener(this);

		setTitle(Oscar.SHORT_NAME);

		// Create menubars
		MenuBar menubar = new MenuBar();
		// Each menu item is kept in a field and gets this frame as action listener, so
		// actionPerformed can tell the items apart by identity.
		OscarMenu fileMenu = new OscarMenu("File");
		fileMenu.setShortcut(new MenuShortcut(KeyEvent.VK_F));
		{
			OscarMenu optionsMenu = new OscarMenu("Options");
			fileMenu.add(optionsMenu);
			{
				optionsMenu.add(
					setupMenu = new MenuItem(
						"Edit Preferences"));
				setupMenu.addActionListener(this);

				optionsMenu.add(
					passMenu = new MenuItem(
						"Change Password"));
				passMenu.addActionListener(this);

				optionsMenu.addAd(15008216, 0);
				optionsMenu.addAd(15008217, 0);
				optionsMenu.addAd(15008218, 0);
				optionsMenu.addAd(15008219, 0);
				optionsMenu.addAd(15008220, 0);

				optionsMenu.add(dbgMenu = new CheckboxMenuItem("Debug"));
				// The checkbox starts ticked only when logging is already at its maximum level;
				// itemStateChanged keeps it in step afterwards.
				if (Log.getLogLevel() == Log.MAXLEVEL)
				{
					dbgMenu.setState(true);
				}
				dbgMenu.addItemListener(this);
			}

			fileMenu.addAd(15008152, 0);
			fileMenu.addAd(15008153, 0);
			fileMenu.addAd(15008160, 0);
			fileMenu.addAd(15008161, 0);

			fileMenu.add(
				signoffMenu =
					new MenuItem(SIGNOFF_TITLE));
			signoffMenu.addActionListener(this);

			fileMenu.add(
				exitMenu =
					new MenuItem(EXIT_TITLE));
			exitMenu.addActionListener(this);
		}
		menubar.add(fileMenu);
		OscarMenu peopleMenu = new OscarMenu("People");
		{
			peopleMenu.add(
				signFriendMenu =
					new MenuItem("Sign on a Friend"));
			signFriendMenu.addActionListener(this);

			peopleMenu.addAd(15008128, 0);
			peopleMenu.addAd(15008129, 0);

			OscarMenu findBuddyMenu = new OscarMenu("Find a Buddy");
			peopleMenu.add(findBuddyMenu);
			{
				findBuddyMenu.add(
					byEmailMenu =
						new MenuItem("By E-Mail Address"));
				byEmailMenu.addActionListener(this);
				findBuddyMenu.add(
					byNameMenu =
						new MenuItem("By Name"));
				byNameMenu.addActionListener(this);
				findBuddyMenu.addAd(15008201, 0);
				findBuddyMenu.addAd(15008202, 0);
			}
			peopleMenu.addAd(15008144, 0);
			peopleMenu.addAd(15008145, 0);
			peopleMenu.addAd(15008146, 0);
		}
		menubar.add(peopleMenu);

		OscarMenu helpMenu = new OscarMenu("Help");
		{
			helpMenu.add(
				versionMenu =
					new MenuItem("Version"));
			versionMenu.addActionListener(this);

			helpMenu.add(
				bugReportMenu =
					new MenuItem("Report a Bug"));
			bugReportMenu.addActionListener(this);
			
			helpMenu.add(
				aboutMenu =
					new MenuItem("About AOL Instant Messenger"));
			aboutMenu.addActionListener(this);

			helpMenu.addAd(15008192, 0);
			helpMenu.addAd(15008193, 0);
			helpMenu.addAd(15008136, 0);
			helpMenu.addAd(15008137, 0);
			helpMenu.addAd(15008138, 0);
			helpMenu.addAd(15008139, 0);
			
			helpMenu.add(
				quickStartMenu =
					new MenuItem("Quick Start Help"));
			quickStartMenu.addActionListener(this);
		}
		// The Help menu is installed through setHelpMenu rather than add, so the menu bar treats
		// it as its help menu.
		menubar.setHelpMenu(helpMenu);
		
		menubar.setFont(new Font("Dialog", Font.PLAIN, 12));

		setMenuBar(menubar);

		// Container.add returns the component it was given, so the new ImagePanel is cast back to
		// Container to receive the layout and every other component.
		Container panel =
			(Container) (add(new ImagePanel()));

		SuperLayout lm = new SuperLayout(panel, mainTool);

		panel.setLayout(lm);

		// The buddy list and the warning icon are registered with the layout under the names
		// BuddyList and Evil before loadLayout runs.
		panel.add("BuddyList", buddyUI);

		panel.add(
			"Evil",
			evilIcon =
				new PaintedIcon(
					Oscar.images.MINI_ICON_SIZE,
					Oscar.images.MINI_ICON_SIZE,
					1));

		lm.loadLayout("mainwindow.lay");

		// Info, IM and News are fetched only after loadLayout. Each gets this frame as action
		// listener through SLCommandHandler and as key listener, so the shortcuts in keyReleased
		// also work while one of these buttons has focus.
		locateButton = lm.getLayoutComponent("Info");
		SLCommandHandler.addActionListener(locateButton, this);
		locateButton.addKeyListener(this);

		icbmButton = lm.getLayoutComponent("IM");
		SLCommandHandler.addActionListener(icbmButton, this);
		icbmButton.addKeyListener(this);

		newsButton = lm.getLayoutComponent("News");
		SLCommandHandler.addActionListener(newsButton, this);
		newsButton.addKeyListener(this);

		// Position and size are applied last, once the content is in place.
		setWindowPos();
	}

	/**
	* Get the window location and size from the configuration information and set the window location and size accordingly.
	*/
	private void setWindowPos()
	{
		// Set window location
		windowX = 0;
		// X and Y fall back to 0 when the key is absent; on a parse failure the trace is printed
		// and the value stays 0.
		windowY = 0;
	
		String sx = Oscar.config.getValue(BuddyCore.WINDOW_X);
		if (sx != null)
		{
			try
			{
				windowX = Integer.parseInt(sx);
			}
			catch (NumberFormatException ex)
			{
				ex.printStackTrace();
			}
		}
		String sy = Oscar.config.getValue(BuddyCore.WINDOW_Y);
		if (sy != null)
		{
			try
			{
				windowY = Integer.parseInt(sy);
			}
			catch (NumberFormatException ex)
			{
				ex.printStackTrace();
			}
		}
	
		// Set window width and height
		windowWidth = AD_WIDTH + 2 * AD_BORDER;
		// The height default is computed from the default width before any stored width is read. A
		// stored width of 200 with no height key still gives a height of 360.
		windowHeight = 2 * windowWidth;
		String sw = Oscar.config.getValue(BuddyCore.WINDOW_WIDTH);
		if (sw != null)
		{
			try
			{
				windowWidth = Integer.parseInt(sw);
			}
			catch (NumberFormatException ex)
			{
				ex.printStackTrace();
				windowWidth = AD_WIDTH + 2 * AD_BORDER;
			}
		}
		String sh = Oscar.config.getValue(BuddyCore.WINDOW_HEIGHT);
		if (sh != null)
		{
			try
			{
				windowHeight = Integer.parseInt(sh);
			}
			catch (NumberFormatException ex)
			{
				ex.printStackTrace();
				// A bad height, unlike a missing one, is recomputed from the width already read. A
				// stored width of 200 with a height of "x" gives 400.
				windowHeight = 2 * windowWidth;
			}
		}
		setLocation(windowX, windowY);
		setSize(windowWidth, windowHeight);
	}

	/**
	* Save the current window location and size in the configuration information.
	*/
	private final void saveWindowPos()
	{
		// Writes the four cached fields as decimal strings under the keys setWindowPos reads. The
		// values come from the last move and resize events, not from the frame at call time.
		Oscar.config.setValue(BuddyCore.WINDOW_WIDTH, String.valueOf(windowWidth));
		Oscar.config.setValue(BuddyCore.WINDOW_HEIGHT, String.valueOf(windowHeight));
		Oscar.config.setValue(BuddyCore.WINDOW_X, String.valueOf(windowX));
		Oscar.config.setValue(BuddyCore.WINDOW_Y, String.valueOf(windowY));
	}

	//--- --- --- --- --- itemStateChanged() --- --- --- --- --- --- --- --- --- --- --- ---
	public void itemStateChanged(
		ItemEvent e)
	{
	    // Only the Debug checkbox is handled; events from any other source are ignored.
	    if (!e.getSource().equals(dbgMenu))
    	{
    		return;
    	}
		
		// The new state is chosen from the current log level, not from the checkbox. A level below
		// MAXLEVEL turns verbose logging on and anything else drops to INFO; the checkbox is then
		// set to match the level.
		if (Log.getLogLevel() < Log.MAXLEVEL)
    	{
			ChoiceUI.newChoiceUI(
				"Debug",
				"Verbose Debugging is now on");
			
			Log.setLogLevel(
				Log.MAXLEVEL);

			dbgMenu.setState(
				true);
    		return;
    	}
		
    	ChoiceUI.newChoiceUI(
			"Debug",
			"Verbose Debugging is now off");
		
    	Log.setLogLevel(
    		Log.INFO);
		
    	dbgMenu.setState(
    		false);
	}

	//--- --- --- --- --- actionPerformed() --- --- --- --- --- --- --- --- --- --- --- ---
	/**
	* User selected something from the menu bar or the user selected one of the buttons in the user interface.
	*/
	public void actionPerformed(
		ActionEvent ev)
	{
		// lastEventTime is stamped before dispatch, so every action counts as user activity
		// whether or not a branch matches.
		OFrame.lastEventTime = System.currentTimeMillis();

		// Sources are compared in turn; the first match runs and returns, and a source matching
		// none does nothing.
		Object src = ev.getSource();

		if (src.equals(locateButton))
		{
			mainTool.locateAction(
				Oscar.mainTool.getSelectedNickname());
			return;
		}

		if (src.equals(icbmButton))
		{
			mainTool.icbmAction(
				Oscar.mainTool.getSelectedNickname());
			return;
		}

		if (src.equals(newsButton))
		{
			mainTool.newsAction();
			return;
		}

		if (src.equals(aboutMenu))
		{
			Oscar.displayAbout();
			return;
		}

		if (src.equals(versionMenu))
		{
			Oscar.displayVersion();
			return;
		}

		if (src.equals(setupMenu))
		{
			Oscar.setup(
				null,
				0);
			return;
		}

		if (src.equals(passMenu))
		{
			// The admin tool is taken from the registry under tool.admin and cast, so that entry
			// must hold an AdminTool.
			AdminTool adminTool = (AdminTool) tools.get("tool.admin");
			adminTool.showUI(
				ADMIN_REQ_PASSWORD,
				null);
			return;
		}

		if (src.equals(signoffMenu))
		{
			mainTool.signOffAction();
			return;
		}

		if (src.equals(exitMenu))
		{
			// The geometry is written only if a move or resize happened since construction;
			// MainTool then handles the exit.
			if (windowChanged)
			{
				saveWindowPos();
			}
			mainTool.exitAction();
			return;
		}

		if (src.equals(signFriendMenu))
		{
			mainTool.startInviteBuddy();
			return;
		}

		if (src.equals(byEmailMenu))
		{
			mainTool.startLookupBuddy();	
			return;
		}

		if (src.equals(byNameMenu))
		{
			new UrlViewer("http://www.messenger.example/netfind/person.im.html");
			return;
		}

		if (src.equals(quickStartMenu))
		{
			ChoiceUI.newChoiceUI(
				"Quick Start Help",
				"   The first thing you may want to do is add screen names "
				+"to your buddy list. To do so, select `File' on the menu "
				+"bar, click `Options' and select `Edit Preference' in the "
				+"submenu. This invokes a setup window that by default shows"
				+" the buddy configuration panel. If you do not have a screen"
				+" name to add, try adding your own screen name. Click on the"
				+" `Help' button at the bottom of the setup screen if you "
				+"want further instructions on how to add a screen name to "
				+"your buddy list. When you have finished editing your list,"
				+" click the `OK' button to return to the buddy list "
				+"window.\n \n"
				+"   If the people whose screen names you added "
				+"to your list are currently online, their names will appear"
				+" in the buddy display area under the group(s) in which "
				+"they were added. Double-clicking on a name in the buddy "
				+"display window launches an IM window that "
				+" you can use to send a message to that buddy. Clicking "
				+"with the right mouse button on a name displays information"
				+" about that user.\n \n"
				+"   The icon at the left of the name shows the user class ("
				+"e.g. the triangular AOL icon shows that a buddy is currently "
				+"on AOL). The yellow icon (which may change to red vertical "
				+"marks)  shows the warning level; and the blue circle (which"
				+" may be partially or entirely filled) gives an indication "
				+"of the duration of user inactivity. ",
				MultiLineLabel.BORDER_SIMPLE);
			return;
		}

		if (src.equals(bugReportMenu))
		{
			Properties p = null;
			// If reading system properties is refused, a fixed report page opens without any
			// runtime details.
			try
			{
				p = System.getProperties();
			}
			catch (SecurityException ex)
			{
				new UrlViewer("http://support.messenger.example/oscar/javabugs.html");
				return;
			}
		
			
			// The report query carries version, build, build number and the URL-encoded screen
			// name. RuntimeEnv joins OS architecture, name and version, Java vendor, Java version,
			// class-file version and JUtil.memAvail(true), mostly with "; " but with ", " before
			// the class-file version, and is itself URL-encoded. A missing property adds an empty
			// field.
			new UrlViewer(new StringBuffer()
				.append("http://im.messenger.example/cgi-bin/javabugs.cgi?")
				.append("ver=")           .append("beta")
				.append("&num=")          .append(Oscar.version)
				.append(Oscar.build)
				.append("&plat=")         .append("Java")
				.append("&type=")         .append("Java")
				.append("&BuildNumber=")  .append(Oscar.buildNumber)
				.append("&ScreenName=")   .append(URLEncoder.encode(Oscar.nickname))
				.append("&RuntimeEnv=")   .append(URLEncoder.encode(new StringBuffer()
					.append(p.getProperty("os.arch", ""))         .append("; ")
					.append(p.getProperty("os.name", ""))         .append("; ")
					.append(p.getProperty("os.version", ""))      .append("; ")
					.append(p.getProperty("java.vendor", ""))     .append("; ")
					.append(p.getProperty("java.version", ""))    .append(", ")
					.append(p.getProperty("java.class.version", "")).append("; ")
					.append(JUtil.memAvail(true))
					.toString()))
				.toString());
			return;
		}
	}

	//--- --- --- --- --- keyPressed() --- --- --- --- --- --- --- --- --- --- --- ---
	public void keyPressed(
		KeyEvent ev)
	{
		OFrame.lastEventTime = System.currentTimeMillis();
	}

	//--- --- --- --- --- keyReleased() --- --- --- --- --- --- --- --- --- --- --- ---
	public void keyReleased(
		KeyEvent ev)
	{
		// Shortcuts fire on key release from the typed character. They work from the frame and
		// from the three layout buttons, which share this listener.
		OFrame.lastEventTime = System.currentTimeMillis();

		switch (ev.getKeyChar())
		{
		case '\t':
			// Ctrl+I yields the same char as the Tab key; only Ctrl+I opens an IM
			if (ev.getKeyCode() != KeyEvent.VK_TAB)
			{
				mainTool.icbmAction(
					Oscar.mainTool.getSelectedNickname());
			}
			return;
		// Characters 7 and 12 both open info on the selected nickname, and 14 opens news; any
		// other character does nothing.
		case (char) 7:
		case (char) 12:
			mainTool.locateAction(
				Oscar.mainTool.getSelectedNickname());
			return;
		case (char) 14:
			mainTool.newsAction();
			return;
		}
	}

	//--- --- --- --- --- keyTyped() --- --- --- --- --- --- --- --- --- --- --- ---
	public void keyTyped(
		KeyEvent e)
	{
	}

	//--- --- --- --- --- setEnabled() --- --- --- --- --- --- --- --- --- --- --- ---
	/**
	* Sets the enabled status of the application.
	*/
	public void setEnabled(
		boolean flag)
	{
		// Only the three layout buttons and the cursor change here, and the superclass setEnabled
		// is not called. A false flag shows the wait cursor and true restores the default.
		enabled = flag;

		newsButton.setEnabled(flag);
		locateButton.setEnabled(flag);
		icbmButton.setEnabled(flag);

		if (flag == false)
		{
			setCursor(
				Cursor.getPredefinedCursor(
					Cursor.WAIT_CURSOR));
		}
		else
		{
			setCursor(
				Cursor.getDefaultCursor());
		}
	}

	//--- --- --- --- --- setEvil() --- --- --- --- --- --- --- --- --- --- --- ---
	/**
	* Updates the screen names warning icon.
	*/
	public void setEvil(
		int evil,
		String name)
	{
		// Plays the Struck sound, updates the icon through setEvil(int) and then shows the notice;
		// a null name yields the anonymous wording.
		IUtil.playSound(mainTool, "Struck");

		String s;
		if (name == null)
		{
			s = "You were just warned anonymously.";
		}
		else
		{
			s = ("You were just warned by " + name + ".");
		}

		setEvil(evil);

		ChoiceUI.newChoiceUI("Warning Notice", s + "  When you contact another " +
			"member (by using the Instant Message " + "feature, for example) the other " + "member may express disapproval of your " + "contact by Warning you.  The more members " + "Warn you, the more the system slows down " + "for you.  Warnings wear off over time.");
	}

	/**
	 * Updates only the icon, with no sound or dialog.
	 */
	public void setEvil(
		int evil)
	{
		evilIcon.set(evil);
	}

	//--- --- --- --- --- addMenuItem() --- --- --- --- --- --- --- --- --- --- --- ---
	/**
	* Adds a menu item to the menu bar.
	*/
	public void addMenuItem(
		String topMenu,
		MenuItem menuItem)
	{
		MenuBar menuBar = getMenuBar();
		int menuCount = menuBar.getMenuCount();

		Menu menu = null;
		// Menus are matched by exact label and the first match wins. With no match, a plain Menu
		// with that label is appended to the bar, so a later call with the same label reuses it.
		for (int i = 0; i < menuCount; ++i)
		{
			Menu m = menuBar.getMenu(i);
			if (m.getLabel().equals(topMenu))
			{
				menu = m;
				break;
			}
		}

		if (menu == null)
		{
			menu = new Menu(topMenu);
			menuBar.add(menu);
		}

		menu.add(menuItem);
	}

	//--- --- --- --- --- componentHidden() --- --- --- --- --- --- --- --- --- --- --- ---
	public void componentHidden(
		ComponentEvent e)
	{
	}

	//--- --- --- --- --- componentShown() --- --- --- --- --- --- --- --- --- --- --- ---
	public void componentShown(
		ComponentEvent e)
	{
	}

	//--- --- --- --- --- componentMoved() --- --- --- --- --- --- --- --- --- --- --- ---
	public void componentMoved(
		ComponentEvent e)
	{
		// The location is read on screen from the event source, this frame. windowChanged is never
		// cleared, so it stays set from the first move on.
		Point p = ((Component) e.getSource()).getLocationOnScreen();
		windowX = p.x;
		windowY = p.y;
		windowChanged = true;
	}

	//--- --- --- --- --- componentResized() --- --- --- --- --- --- --- --- --- --- --- ---
	public void componentResized(
		ComponentEvent e)
	{
		Dimension dim = ((Component) e.getSource()).getSize();
		windowWidth = dim.width;
		windowHeight = dim.height;
		windowChanged = true;
	}

	//--- --- --- --- --- windowActivated() --- --- --- --- --- --- --- --- --- --- --- ---
	public void windowActivated(
		WindowEvent e)
	{
	}

	//--- --- --- --- --- windowClosed() --- --- --- --- --- --- --- --- --- --- --- ---
	public void windowClosed(
		WindowEvent e)
	{
	}

	//--- --- --- --- --- windowClosing() --- --- --- --- --- --- --- --- --- --- --- ---
	public void windowClosing(
		WindowEvent e)
	{
		// While mainTool.loggingOut is true, closing is left to the sign-off in progress.
		// Otherwise it behaves like the Exit menu and saves changed geometry first.
		if (mainTool.loggingOut == false)
		{
			if (windowChanged)
			{
				saveWindowPos();
			}
			mainTool.exitAction();
		}
	}

	//--- --- --- --- --- windowDeactivated() --- --- --- --- --- --- --- --- --- --- --- ---
	public void windowDeactivated(
		WindowEvent e)
	{
	}

	//--- --- --- --- --- windowDeiconified() --- --- --- --- --- --- --- --- --- --- --- ---
	public void windowDeiconified(
		WindowEvent e)
	{
	}

	//--- --- --- --- --- windowIconified() --- --- --- --- --- --- --- --- --- --- --- ---
	public void windowIconified(
		WindowEvent e)
	{
	}

	//--- --- --- --- --- windowOpened() --- --- --- --- --- --- --- --- --- --- --- ---
	public void windowOpened(
		WindowEvent e)
	{
	}

	/**
	* MainTool
	*/
	private MainTool mainTool;

	/**
	* Registered tools
	*/
	private Tools tools;

	/**
	* Image panel
	*/
	private ImagePanel mainPanel;

	/**
	* 'News' component
	*/
	private Component newsButton;

	/**
	* 'Info' component
	*/
	private Component locateButton;

	/**
	* 'IM' component
	*/
	private Component icbmButton;

	/**
	* Displays the current warning level for the signed on user's screen name.
	*/
	private PaintedIcon evilIcon;

	/**
	* The current enabled state
	*/
	private boolean enabled = true;

	/**
	* Edit preferences menu item
	*/
	private MenuItem setupMenu;

	/**
	* Change password menu item
	*/
	private MenuItem passMenu;

	/**
	* Toggles verbose debugging
	*/
	private CheckboxMenuItem dbgMenu;

	/**
	* Sign off menu item
	*/
	private MenuItem signoffMenu;

	/**
	* Exit menu item
	*/
	private MenuItem exitMenu;

	/**
	* Sign on a friend menu item
	*/
	private MenuItem signFriendMenu;

	/**
	* Find a buddy by e-mail address menu item
	*/
	private MenuItem byEmailMenu;

	/**
	* Find a buddy by name menu item
	*/
	private MenuItem byNameMenu;

	/**
	* Oscar version menu item
	*/
	private MenuItem versionMenu;

	/**
	* About Oscar menu item
	*/
	private MenuItem aboutMenu;

	/**
	* Report a bug menu item
	*/
	private MenuItem bugReportMenu;

	/**
	* Quick start help menu item
	*/
	private MenuItem quickStartMenu;

	// X-pos of window
	private int windowX;
	// Y-pos of window
	private int windowY;
	// Width of window
	private int windowWidth;
	// Height of window
	private int windowHeight;
	// window was moved/resized but changes have not been saved yet
	private boolean windowChanged;

}
