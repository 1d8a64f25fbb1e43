/*
 * Starts the instant-messaging client and holds its process-wide state in static fields. main
 * parses command-line options, picks a config directory, loads and migrates the config file, sets
 * up the media store, then creates the dispatcher, registers protocol handlers and tool cores with
 * it, and hands control to a LoginCore. Other code shares the loaded config through the static
 * config field and writes it back with saveConfiguration(). shutdown ends the process by stopping
 * the dispatcher, tools, BOS core and timers in that order. The nickname and password checks are
 * standalone helpers that use no shared state.
 */
package main;

import component.BuddyCore;
import component.LocateCore;
import component.MainTool;
import component.OscarSetup;
import component.SLCommandHandler;
import component.SetupListener;
import component.Tool;
import component.Tools;

import java.awt.Color;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import proxy.ProxyBaseConnector;

import snac.AdminHandler;
import snac.AdvertHandler;
import snac.BosHandler;
import snac.BuddyHandler;
import snac.ChatHandler;
import snac.ChatNavHandler;
import snac.IcbmHandler;
import snac.InviteHandler;
import snac.LocateHandler;
import snac.PopupHandler;
import snac.ServiceHandler;
import snac.SnacConstants;
import snac.StatsHandler;
import snac.TranslateHandler;
import snac.UserLookupHandler;

import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.IUtil;
import uiutil.ImageStore;
import uiutil.MediaStore;
import uiutil.ShutdownListener;
import uiutil.SuperLayout;
import uiutil.UIPackConstants;
import uiutil.UrlViewer;

import util.JUtil;
import util.KeyBindings;
import util.Log;
import util.Timer;

/**
 * The single instance app is passed to ErrorMgr and to OscarSetup; as ShutdownListener and
 * SetupListener it receives the shutdown and setupDisposed callbacks.
 */
public class Oscar implements SnacConstants, UIPackConstants, ShutdownListener, SetupListener {
	private static final String MODULE = "Oscar";

	/**
	 * Set true at startup and false on the first shutdown, so a second shutdown call returns at
	 * once.
	 */
	private static boolean running;
	private static ClientDispatcher dispatcher = null;

	/**
	 * Config key where setDisconnectReason stores the last disconnect code, which
	 * getDisconnectReason reads back once.
	 */
	private static String DISC_REASON = "login.disconnectReason";
	private static boolean useCLI = false;

	/**
	 * Path chosen by loadConfiguration(String), even when no file existed there, so a later
	 * saveConfiguration() creates the file at that path.
	 */
	private static String configFile;

	/**
	 * Directory name with a trailing separator, for example ".aim/" on Unix, so file names can be
	 * appended directly.
	 */
	private static final String CONFIG_DIR_NAME = new StringBuffer(".aim").append(File.separator).toString();
	/**
	 * Set by -config or, failing that, to an existing .aim folder in the home directory; it stays
	 * null otherwise and always ends with a separator once set.
	 */
	public static String CONFIG_DIR;
	private static final String CONFIG_NAME = "AIM.cfg";

	private static OscarSetup oscarSetup = null;

	private static final String LOG_NAME = "aim.log";

	public static Oscar app;

	public static BOSCore bosCore = null;
	public static AdminCore adminCore = null;
	public static AdCore adCore = null;

	public static Tools tools = null;
	public static MainTool mainTool = null;
	public static PermissionAPI permit = null;

	public static Color backgroundColor = new Color( 192, 192, 192 ); 
	public static int port = -1; 

	// The current config
	public static KeyBindings config = null;

	// Logged-in user
	public static String nickname = "";
	public static String emailAddress = "";
	public static int registrationStatus = -1;

	// global image store
	public static ImageStore images = new ImageStore();

	/**
	 * Empty by default, so paths built from it resolve against the working directory; -root
	 * replaces it with a value ending in a separator.
	 */
	public static String ROOT = new StringBuffer("").toString();
	public static String BG_TILE = "BgTile";
	public static String ERROR_SOUND = "Error";
	public static String WARNING_SOUND = "Warning";

	public static String SHORT_NAME = "Instant Messenger";
	public static String FULL_NAME = "AOL Instant Messenger (TM)";
	public static int majorVersion = 1;
	public static int minorVersion = 1;
	public static int buildNumber = 19;
	public static String buildTime = "03/24/98";
	public static String version = new StringBuffer(String.valueOf(majorVersion)).append (".").append(minorVersion).toString();
	/**
	 * Build suffix pads single digits with a zero: 19 gives ".19" and 7 would give ".07", so name
	 * reads "... version 1.1.19 ...".
	 */
	public static String build = new StringBuffer(String.valueOf((buildNumber < 10) ? ".0" : ".")).append(buildNumber).toString();
	public static String name = new StringBuffer(String.valueOf(FULL_NAME)).append(" version ").append(version).append(build).append(" for Java built ").append(buildTime).toString();

	/**
	 * Reset by loadConfiguration before migration and set by updateConfiguration whenever it
	 * rewrites a key; loadConfiguration writes the file back only if it is set.
	 */
	private static boolean saveConfig = false;

	public static ProxyBaseConnector connector;

	public static void main(String[] args) {
		System.out.println(new StringBuffer("Running ").append(clientProfile()).toString());
		boolean autoLogin = false;
		boolean logLevelFound = false;
		try {
			running = true;
			app = new Oscar();
			// ErrorMgr is initialized first so that errors raised while parsing options or loading
			// the config can already be reported.
			ErrorMgr.initErrorMgr(null, ERROR_SOUND, WARNING_SOUND, app, Integer.MAX_VALUE);
			new Timer("System", 100);
			int i = 0;
			// Options are handled left to right; an option that takes a value consumes the next
			// argument only if one exists, and a later -root or -config overrides an earlier one.
			while (args != null && i < args.length) {
				String option = args[i++];
				if (option.equals("-help")) {
					printHelp();
					System.exit(0);
					continue;
				}
 				if (option.equals("-version")) {
					System.err.println(name);
					System.exit(0);
					continue;
				}
				if (option.equals("-root")) {
					// With no value after -root, ROOT keeps its current value; either way a
					// separator is appended, so "-root /opt/im" yields "/opt/im/".
					if (i < args.length) ROOT = args[i++];
					if (! ROOT.endsWith(File.separator)) ROOT = new StringBuffer(String.valueOf(ROOT)).append(File.separator).toString();
					continue;
				}
				if (option.equals("-loglevel")) {
					logLevelFound = true;
					if (i < args.length) {
						String level = args[i++];
						// A value starting with '-' is taken as the next option: the level goes to
						// the maximum and i steps back so the loop reads that token again, e.g.
						// "-loglevel -cli" gives full logging plus CLI mode.
						if (level.charAt(0) == '-') {
							Log.setLogLevel(Log.MAXLEVEL);
							--i;
							continue;
						}
						// setLogLevel reports a rejected level by returning an exception rather
						// than throwing; on the command line that ends the process with status 1.
						Exception rc = Log.setLogLevel(level);
						if (rc != null) {
							System.err.println(new StringBuffer("You must specify an integer between 1 and ").append(Log.MAXLEVEL).append('.').toString());
							System.exit(1);
						}
						continue;
					}
					// -loglevel as the last argument means the maximum level.
					Log.setLogLevel(Log.MAXLEVEL);
					continue;
				}
				if (option.equals("-config")) {
					// With no value after -config, CONFIG_DIR is left as it was, possibly null,
					// which the null check tolerates.
					if (i < args.length) CONFIG_DIR = args[i++];
					if (CONFIG_DIR != null && ! CONFIG_DIR.endsWith(File.separator)) CONFIG_DIR = new StringBuffer(String.valueOf(CONFIG_DIR)).append(File.separator).toString();
					continue;
				}
				if (option.equals("-autologin")) {
					autoLogin = true;
					continue;
				}
				if (option.equals("-cli")) {
					useCLI = true;
					continue;
				}
				if (option.equals("-nosound")) {
					IUtil.playSounds = false;
					continue;
				}
 				if (option.equals("-fonts")) {
					String[] fonts = Toolkit.getDefaultToolkit().getFontList();
					int j = 0;
					while (j < fonts.length) System.out.println(fonts[j++]);
					System.exit(0);
					continue;
				}
 				// Any token that matches none of the options reaches the else branch, which prints
 				// the help text and exits with status 1.
 				if (option.equals("-system")) {
					System.exit(0);
					continue;
				} else {
					System.err.println(new StringBuffer("Unknown option `").append(option).append("`.").toString());
					printHelp();
					System.exit(1);
				}
			}

			//  Set the client config directory
			if (CONFIG_DIR == null) {
				// Runs only when -config was not given; the home .aim folder is used only if it
				// already exists and is never created, so CONFIG_DIR can stay null here.
				String home = System.getProperty("user.home");
				if (home != null) {
					File ddir = new File(home, CONFIG_DIR_NAME);
					if (ddir.exists()) {
						CONFIG_DIR = ddir.getPath();
						if (! CONFIG_DIR.endsWith(File.separator)) CONFIG_DIR = new StringBuffer(String.valueOf(CONFIG_DIR)).append(File.separator).toString();
					}
				}
			}

			// The config must be loaded before registerHandlers and registerTools, which read
			// debug.testchat from it.
			config = loadConfiguration();

			String browser = config.getValueDefault("Browser", "default");
			// "default" leaves UrlViewer's own browser choice; any other value has '/' replaced by
			// the platform separator.
			if (browser!=null && ! browser.equals("default")){
				UrlViewer.defaultBrowser = browser.replace('/', File.separatorChar);
			}
			// A -loglevel option takes precedence over debug.loglevel; a bad value in the config
			// is only reported, whereas a bad command-line value exits.
			if (! logLevelFound) { 
				String loglevel = config.getValue("debug.loglevel");
				if (loglevel != null) { 
					Exception e = Log.setLogLevel(loglevel);
					if (e != null) {
						ErrorMgr.error(FULL_NAME, 
								   new StringBuffer("bad loglevel specification in preferences ").append(loglevel)
								       .append(" must be a number between 1 and ").append(Log.MAXLEVEL)
						.toString(), e);
					}
				}
			}
			// The Modules group is created if absent. Modules are searched under ROOT then
			// CONFIG_DIR, and the built-in prefix is extended with every UIPackCreators value.
			KeyBindings modules = config.getKeyBindingsOrAdd ("Modules"); 
			String[] mbases = new String[] { ROOT, CONFIG_DIR }; 
			String[] mprefixes = new String[] { "aol" }; 
			String[] mspecs = new String[] { "tool.share" }; 
			Vector uipackprefixes = modules.getValues ("UIPackCreators");
			if (uipackprefixes!=null && uipackprefixes.size()>0){
				// With two UIPackCreators values, for example, the new array has three entries:
				// the built-in prefix first, then the two values in their stored order.
				String[] nmprefixes = new String[mprefixes.length+uipackprefixes.size()]; 
				System.arraycopy (mprefixes, 0, nmprefixes, 0, mprefixes.length);
				for (int k=0; k<uipackprefixes.size(); k++) {
					nmprefixes[mprefixes.length+k] = modules.getValue ("UIPackCreators", k);
				}
				mprefixes = nmprefixes;
			} 
			MediaStore.createMediaStore (modules, mbases, mprefixes, null, mspecs); 
			SuperLayout.setDefaultHandler(new SLCommandHandler());

			// Treat the config parameter as the default for autologin
			if (! autoLogin) autoLogin = JUtil.isTrue(config.getValueDefault(new StringBuffer(String.valueOf(LoginCore.LOGIN_KEY)).append(".").append(LoginCore.AUTO_LOGIN_KEY).toString(), "false"));

			// Tools and dispatcher must exist before handlers and cores register against them, and
			// the permission tool is looked up only after registration.
			tools = new Tools();
			dispatcher = new ClientDispatcher();
			registerHandlers();
			registerTools();

			permit = (PermissionAPI)tools.get("tool.permission");

			// LoginCore takes over the session from here; main returns after constructing it.
			new LoginCore(dispatcher, tools, autoLogin, useCLI, null, false);
		} catch (Exception e) {
			// Any exception during startup is reported through ErrorMgr instead of propagating out
			// of main.
			ErrorMgr.error("Init", "uncaught exception", e);
		}
	} // main

	/**
	 * Writes usage text to standard error; the default config directory shown is built from
	 * user.home, and the current log level is included.
	 */
	public static void printHelp() {
 		System.err.println(new StringBuffer(String.valueOf(FULL_NAME)).append(" options:").toString());
		System.err.println("\t-help print this message");
		System.err.println("\t-version print the client version");
		System.err.println("\t-root <directory> set the install directory as the ");
		System.err.println(new StringBuffer("\t     ").append(FULL_NAME).append(" root directory").toString());
		System.err.println(new StringBuffer("\t-config <directory> set the directory as the ").append(FULL_NAME).toString());
		String home = System.getProperty("user.home");
		if (! home.endsWith(File.separator)) home = new StringBuffer(String.valueOf(home)).append(File.separator).toString();
		System.err.println(new StringBuffer("\t     config directory, ").append(home).append(CONFIG_DIR_NAME).append(" by default").toString());
		System.err.println("\t-autologin login automatically if screen name and password are saved");
		System.err.println(new StringBuffer("\t-loglevel <level> Set the level of logging information between 1 and ").append(Log.MAXLEVEL).toString());
		System.err.println(new StringBuffer("\t     (currently set to ").append(Log.getLogLevel()).append(")").toString());
		System.err.println("\t-nosound turn off all sound effects");
		System.err.println("\t-cli use command line interface - for debugging");
		System.err.println("\t-system print system parameters - for debugging");
 	} // printHelp

	/**
	 * Each handler is constructed with the shared dispatcher; the chat handlers are added only
	 * when debug.testchat is true, so config must already be loaded.
	 */
	private static void registerHandlers() {
		new ServiceHandler(dispatcher);
		new LocateHandler(dispatcher);
		new BuddyHandler(dispatcher);
		new BosHandler(dispatcher);
		new IcbmHandler(dispatcher); 
		new AdminHandler(dispatcher);
		new PopupHandler(dispatcher);
		new InviteHandler(dispatcher);
		new UserLookupHandler(dispatcher);
		new StatsHandler(dispatcher);
		new AdvertHandler(dispatcher);
		new TranslateHandler(dispatcher);
		if (JUtil.isTrue(config.getValue("debug.testchat"))) {
			new ChatHandler(dispatcher);
			new ChatNavHandler(dispatcher);
		}
	} // registerHandlers

	/**
	 * The BOS, admin and ad cores are kept in static fields for later use; the chat cores are
	 * created under the same debug.testchat flag as their handlers and are not kept.
	 */
	private static void registerTools() {
		bosCore = new BOSCore(dispatcher, tools, useCLI);
		adminCore = new AdminCore(dispatcher, tools, useCLI);
		adCore = new AdCore(dispatcher, tools);
		if (JUtil.isTrue(config.getValue("debug.testchat"))) {
			Log.log(MODULE, Log.DEBUG, "registerTools: creating ChatCore...");
			new ChatCore(dispatcher, tools);
			Log.log(MODULE, Log.DEBUG, "registerTools: creating ChatNavCore...");
			new ChatNavCore(dispatcher, tools);
		}
	} // registerTools

	/**
	 * The whole config is written immediately so the code survives the process exiting;
	 * getDisconnectReason later reads and removes it.
	 */
	public static void setDisconnectReason(int reason) {
		config.setValue(DISC_REASON, String.valueOf(reason), 0);
		saveConfiguration();
	} // setDisconnectReason

	/**
	 * Reads the stored reason only once: the key is deleted and the config saved before returning.
	 * Returns DISC_REASON_UNKNOWN when no reason is stored or when the stored text is not an integer.
	 */
	public static int getDisconnectReason() {
		String reason = config.getFirstValue(DISC_REASON);
		if (reason == null) return DISC_REASON_UNKNOWN;
		int rcode = DISC_REASON_UNKNOWN;
		try {
			rcode = Integer.parseInt(reason);
		} catch (NumberFormatException nfe) {
			// Unparseable reason; keep the default return code
		}
		config.deleteKey(DISC_REASON);
		saveConfiguration();
		return rcode;
	} // getDisconnectReason

	/**
	 * Delegates to bosCore, so registerTools must have run first.
	 */
	public static void logout() {
		bosCore.logout();
	} // logout

	/**
	 * reason becomes the process exit status. Active threads are logged before and after the
	 * dispatcher, tools, BOS core and timers are stopped, showing which threads remain.
	 */
	public void shutdown(int reason) {
		if (! running) return; 
		System.out.println(new StringBuffer(String.valueOf(FULL_NAME)).append(" exiting...").toString());
		printActiveThreads();
		running = false;
		if (dispatcher != null) {
			dispatcher.shutdown();
		}
		if (tools != null) {
			tools.shutdown();
		}
		if (bosCore != null) {
			bosCore.shutdown();
		}
		Timer.shutdown();
 		printActiveThreads();
		System.exit(reason);
	} // shutdown

	/**
	 * Shuts down with exit status 0.
	 */
	public void shutdown() {
		shutdown(0);
	} //shutdown
 
	/**
	 * Climbs to the root thread group so every thread is counted; the array is twice activeCount
	 * because that count is an estimate and threads may start meanwhile, and the loop stops at the
	 * first empty slot.
	 */
	public static void printActiveThreads() {
		java.lang.ThreadGroup tg = java.lang.Thread.currentThread().getThreadGroup();
		while (tg.getParent() != null) { 
			tg = tg.getParent();
		}
		int tc = tg.activeCount();
		Log.log(MODULE, Log.DB0, new StringBuffer("Active thread count = ").append(tc).toString());
		java.lang.Thread[] threads = new java.lang.Thread[tc*2];
		tg.enumerate(threads, true);
		int i = 0;
		while (i<threads.length && threads[i]!=null) {
			try {
				Log.log(MODULE, Log.DB0, new StringBuffer(String.valueOf(i)).append(" ").append(threads[i]).toString());
			} catch (NullPointerException e) {
				Log.log(MODULE, Log.DB0, new StringBuffer(String.valueOf(i)).append(" had problems printing").toString());
			}
			i++;
		}
	} // printActiveThreads

	/**
	 * Comma-separated line of client name, memory, system properties and the current time;
	 * properties are read inside the try because access can throw SecurityException, in which case
	 * they are omitted.
	 */
	public static String clientProfile() {
		String profile = new StringBuffer(String.valueOf(name)).append(", ").append(JUtil.memAvail(true)).toString();
		try {
			Properties props = System.getProperties();
			profile = new StringBuffer(String.valueOf(profile)).append(", ")
								.append(props.getProperty("os.arch","")).append(", ")
								.append(props.getProperty("os.name","")).append(", ")
								.append(props.getProperty("os.version","")).append(", ")
								.append(props.getProperty("java.vendor","")).append(", ")
								.append(props.getProperty("java.version","")).append(", ")
								.append(props.getProperty("java.class.version","")).toString();
		} catch (SecurityException ignore) {
			// System properties not accessible
		}
		profile = new StringBuffer(String.valueOf(profile)).append(", ").append(new Date().toString()).toString();
		return profile;
	} // clientProfile

	/**
	 * Shows the same data as clientProfile, one item per line and without the time, in a version
	 * dialog.
	 */
	public static void displayVersion() {
		String msg = new StringBuffer(String.valueOf(name)).append("\n\n").append(JUtil.memAvail(true)).toString();
		try {
			Properties props = System.getProperties();
			msg = new StringBuffer(String.valueOf(msg)).append("\nmachine ").append(props.getProperty("os.arch","")).append("\nos ").append(props.getProperty("os.name","")).append("\nos version ").append(props.getProperty("os.version","")).append("\njava ").append(props.getProperty("java.vendor","")).append("\njava version ").append(props.getProperty("java.version","")).append("\njava class version ").append(props.getProperty("java.class.version","")).toString();
		} catch (SecurityException ignore) {
			// System properties not accessible
		}
		ChoiceUI.newChoiceUI ("Version", msg);
	} // displayVersion

	/**
	 * Shows a fixed credits message in a dialog.
	 */
	public static void displayAbout() {
		ChoiceUI.newChoiceUI ("About ", new StringBuffer(String.valueOf(FULL_NAME)).append(" brought to you by ").append("the ").append(FULL_NAME).append(" Java team at AOL:  ").append("Alex, Sam, Kim, Lee.").toString());
	} // displayAbout

	/**
	 * Forwards to mainTool, which this class does not assign; it must be set elsewhere before this
	 * is called.
	 */
	public static void addMenuItem (String category, MenuItem item) {
		mainTool.addMenuItem (category, item); 
	} 

	/**
	 * Search order: without user.home, ROOT/AIM.cfg; otherwise CONFIG_DIR/AIM.cfg, then .AIM.cfg
	 * in the home directory, then ROOT/AIM.cfg even if missing. A null CONFIG_DIR makes the first
	 * File resolve "AIM.cfg" against the working directory.
	 */
	private static KeyBindings loadConfiguration() {
		String home = System.getProperty("user.home");
		if (home == null) return loadConfiguration(new StringBuffer(String.valueOf(ROOT)).append(CONFIG_NAME).toString());

		File cfg = new File(CONFIG_DIR, CONFIG_NAME);
		if (cfg.exists()) return loadConfiguration(cfg.getPath());

		cfg = new File(home, new StringBuffer(".").append(CONFIG_NAME).toString());
		if (cfg.exists()) return loadConfiguration(cfg.getPath());

		return loadConfiguration(new StringBuffer(String.valueOf(ROOT)).append(CONFIG_NAME).toString());
	} // loadConfiguration

	/**
	 * A missing file is silent and yields an empty KeyBindings; other errors only warn. After
	 * migration and any write-back, default auth host and port are filled in memory, after the
	 * save, so this load does not write them.
	 */
	private static KeyBindings loadConfiguration(String file) {
		configFile = file;
		KeyBindings kb = null;
		FileReader fr = null;
		try {
			fr = new FileReader(file);
		} catch (FileNotFoundException fnf) {
 			// Don't warn if file not found.
		} catch (Exception e) {
			ErrorMgr.warn("Config", new StringBuffer("Can't open config file").append(file).toString());
		}
		try {
			if (fr != null) {
				kb = new KeyBindings(fr);
 			}
 		} catch (Exception e) {
			ErrorMgr.warn("Config", new StringBuffer("Can't load config file ").append(file).toString(), e);
		}	 
		if (kb == null) {
			kb = new KeyBindings();
		}
		saveConfig = false;
		kb = updateConfiguration(kb);
		// Write the config if it was updated
		if (saveConfig) saveConfiguration(kb, file);
		KeyBindings loginConfig = kb.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
		if (loginConfig.getValue(LoginCore.AUTH_PORT_KEY) == null) loginConfig.setValue(LoginCore.AUTH_PORT_KEY, LoginCore.DEFAULT_PORT);
		if (loginConfig.getValue(LoginCore.AUTH_HOST_KEY) == null) loginConfig.setValue(LoginCore.AUTH_HOST_KEY, LoginCore.DEFAULT_AUTHORIZER);
		return kb; 
	} // loadConfiguration

	/**
	 * Replaces the file with the whole set of bindings; returns false if opening or writing fails,
	 * but a failed close only warns and still returns true.
	 */
	private static boolean saveConfiguration(KeyBindings kb, String file) {
		OutputStreamWriter fw = null;
		try {
			fw = new FileWriter(file);
		} catch (Exception e) {
			ErrorMgr.warn("config", new StringBuffer("Can't open config file ").append(file).append(" for writing.").toString());
			return false;
		}
		try {
			kb.write(fw);
 		} catch (Exception e) {
			e.printStackTrace();
			ErrorMgr.warn("Config", "Can't save configuration.");
			try {
				fw.close();
			} catch (Exception ce) {
			}
			return false;
		}
		try {
			fw.close();
		} catch (Exception e) {
			ErrorMgr.warn("Config", "Can't close configuration file.");
		}
		return true;
	} // saveConfiguration

	/**
	 * Writes the current config to the path it was loaded from, so loadConfiguration must have run
	 * first.
	 */
	public static boolean saveConfiguration() {
		return saveConfiguration(config, configFile);
	} // saveConfiguration

	/**
	 * Put new config stuff in and take out old stuff.
	 */
	private static KeyBindings updateConfiguration(KeyBindings kb) {
		// A null input comes back unchanged; loadConfiguration always passes a non-null
		// KeyBindings.
		if (kb == null) return kb;
		// Put tool configuration with the different tools
		KeyBindings oldkb = kb.getKeyBindings("Tools");
		if (oldkb != null) {
			int size = oldkb.size();
			for (int i=0; i<size; i++) {
				kb.setValues(oldkb.getKeyAt(i), oldkb.getValuesAt(i));
			}
			kb.deleteKey("Tools");
			saveConfig = true;
		}

		oldkb = kb.getKeyBindings(LoginCore.LOGIN_KEY);
		if (oldkb != null) {
			String place = oldkb.getValue("authorizer");
			if (place != null) {
				oldkb.deleteKey("authorizer");
				oldkb.setValue (LoginCore.AUTH_HOST_KEY, place);
				saveConfig = true;
			}
			place = oldkb.getValue("port");
			if (place != null) {
				oldkb.deleteKey("port");
				oldkb.setValue(LoginCore.AUTH_PORT_KEY, place);
				saveConfig = true;
			}
			place = oldkb.getValue("default.authorizer");
			if (place != null) {
				oldkb.deleteKey("default.authorizer");
				oldkb.setValue(LoginCore.DEFAULT_AUTH_HOST_KEY, place);
				saveConfig = true;
			}
			place = oldkb.getValue("default.port");
			if (place != null) {
				oldkb.deleteKey("default.port");
				oldkb.setValue(LoginCore.DEFAULT_AUTH_PORT_KEY, place);
				saveConfig = true;
			}
			place = oldkb.getValue("authorizer.host");
			if (place != null) {
				oldkb.deleteKey("authorizer.host");
				oldkb.setValue(LoginCore.AUTH_HOST_KEY, place);
				saveConfig = true;
			}
			place = oldkb.getValue("default.authorizer.host");
			if (place != null) {
				oldkb.deleteKey("default.authorizer.host");
				oldkb.setValue(LoginCore.DEFAULT_AUTH_HOST_KEY, place);
				saveConfig = true;
			}
		}
		oldkb = kb.getKeyBindings(BuddyCore.BUDDY_PREFS_KEY);
		if (oldkb != null) {
			String sound = oldkb.getValue("signonSound");
			if (sound != null) {
				oldkb.deleteKey("signonSound");
				oldkb.setValue(BuddyCore.SOUND_LOGON, sound);
				saveConfig = true;
			}
			sound = oldkb.getValue("signoffSound");
			if (sound != null) {
				oldkb.deleteKey("signoffSound");
				oldkb.setValue(BuddyCore.SOUND_LOGOFF, sound);
				saveConfig = true;
			}
			sound = oldkb.getValue("logonSound");
			if (sound != null) {
				oldkb.deleteKey("logonSound");
				oldkb.setValue(BuddyCore.SOUND_LOGON, sound);
				saveConfig = true;
			}
			sound = oldkb.getValue("logoffSound");
			if (sound != null) {
				oldkb.deleteKey("logoffSound");
				oldkb.setValue(BuddyCore.SOUND_LOGOFF, sound);
				saveConfig = true;
			}
		}
		oldkb = kb.getKeyBindings(LocateCore.LOCATE_KEY);
		if (oldkb != null) {
			String warning = oldkb.getValue("missingProfileWarning");
			if (warning != null) {
				oldkb.deleteKey("missingProfileWarning");
				oldkb.setValue(LocateCore.WARNING_KEY, warning);
				saveConfig = true;
			}
		}
		// Moves Main.browser to the top-level Browser key and deletes the whole Main group; this
		// move does not set saveConfig, so it reaches disk with the next save.
		String browser = kb.getValue("Main.browser");
		if (browser != null) {
			kb.deleteKey("Main");
			
			kb.setValue ("Browser", browser);
		}
		return kb;
	} // updateConfiguration

	// Open setup if not open, otherwise show the given selection in front.
	public static void setup(Tool caller, int mode) {
		// Keeps one setup window: the first call creates it, later calls reuse it, and
		// setupDisposed clears the reference so the next call builds a new one.
		if (oscarSetup == null) 
			oscarSetup = new OscarSetup(app, tools, caller, mode);
		else {
			oscarSetup.show(caller, mode); 
			oscarSetup.toFront(); 
		}
	} // setup

	/**
	 * Callback from the setup window when it is disposed.
	 */
	public void setupDisposed() {
		oscarSetup = null;
	} // setupDisposed

	/** Validate nickname in terms of OSCAR requirements.
	 */
	public static String validateNickname(String nick) {
		if (nick == null) return null;
		String valid = makeValidNickname(nick);
		if (valid != null && nick.equals(valid)) return nick;
		return null;
	} // validateNickname
	
	/** make a screen name valid OSCAR screenname from this proposed string.
	 * returns the new name or null if no valid name can be made.	
	 */
	public static String makeValidNickname(String nick){
		if (nick==null) return null;
		String valid = new StringBuffer().toString();
		int count = 0;
		for (int i = 0; i < nick.length(); i++) {
			char c = nick.charAt(i);
			if ((c >= 'a' && c <= 'z')
				|| (c >= 'A' && c <= 'Z')
				|| (c >= '0' && c <= '9')
				|| c == ' ') {
				valid = new StringBuffer(String.valueOf(valid)).append(c).toString();
				if (c == ' ') continue;
				++count;
			}
		}
		if (count > 2) return valid;
		return null;
	} // makeValidNickname
 

	/** Validate password in terms of OSCAR requirements.
	 */
	public static boolean validatePassword(String password) {
		if (password == null) return false;
		if (password.length() < 4) return false;
		if (password.length() > MAX_PASSWORD_LEN) return false;
		return true;
	} // validatePassword
} // Oscar
