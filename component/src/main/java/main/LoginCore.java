/*
 * Drives the two-stage sign-on to the messaging service and also serves as a configurable tool.
 * doLogin picks a port, host and proxy connector from the Login key bindings and opens a FLAPSock
 * to the authorizer, which then calls back into the FLAP handlers here. The field state moves from
 * AUTH to BOS. In AUTH the name and roasted password are sent and the signoff reply is parsed as a
 * Redirect. In BOS the returned cookie is presented to the assigned server and the socket is
 * handed to the dispatcher. Progress goes to a command-line or graphical LoginAPI front end, and a
 * userCancelled flag makes later callbacks close their socket.
 */
package main;

import component.FolderInfo;
import component.SetupUI;
import component.Tool;
import component.Tools;

import flap.FLAPSock;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import proxy.ProxyBaseConnector;
import proxy.ProxyConnector;
import proxy.SimpleConnector;

import snac.SnacConstants;
import snac.TLV;

import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.PropertySheet;
import uiutil.UrlViewer;

import util.JUtil;
import util.JarDir;
import util.KeyBindings;
import util.Log;

public class LoginCore extends GenericFLAPSockHandler implements SnacConstants, Tool, ChoiceListener
{
	private static final String MODULE = "LoginCore";
	public static final String MODULE_NAME = "tool.login";
	private static final String UIPACK_NAMES[] = { MODULE_NAME };
	private static final String DISPLAY_NAME = "Login";
	
	/**
	 * Progress codes passed to loginUI.update; the negative ones mark a warning or failure, and
	 * the values from INITIAL to CONNECTED index the messages array.
	 */
	public static final int WARNING = -2;
	public static final int ERROR = -1;
	public static final int INITIAL = 0;
	public static final int OPEN_AUTHORIZER = 1;
	public static final int TALK_AUTHORIZER = 2;
	public static final int OPEN_SERVER = 3;
	public static final int TALK_SERVER = 4;
	public static final int CONNECTED = 5;

 	/**
 	 * Text for authorization failure codes, indexed by the failCode from the Redirect; slot 0 is
 	 * null because only codes above zero signal failure. With 28 texts the array length is 29, so
 	 * code 29 or higher falls back to a bare "Login Failed".
 	 */
 	private static String authorizationErrors[] = { 
		null, 
		"invalid screen name or password",
		"service temporarily unavailable",
		"all other errors",
		"incorrect nickname or password",
		"mismatch nickname or password",
		"bad input",
		"invalid account",
		"deleted account",
		"expired account",
		"no db access",
		"no resolver access",
		"invalid db fields",
		"bad db status",
		"bad resolver status",
		"internal error",
		"service temporarily offline",
		"suspended acct",
		"db send error",
		"db link error",
		"reservation map error",
		"reservation link error",
		"same ip connection",
		"same ip reservation",
		"reservation rate",
		"user too heavily warned",
		"reservation timeout",
		"client software upgrade required",
		"client software upgrade reccommended",

	};

 	/**
 	 * Menu id sent with the failure dialog and compared in choiceMade, so that only that dialog's
 	 * answer opens a URL.
 	 */
 	private static int LOGIN_FAILED_CHOICE;
 
	private static String messages[] = {
	"",
	"Contacting Authorizer",
	"Talking to Authorizer",
	"Contacting Server",
	"Talking to Server",
	"Login Successful",	
	};

	/**
	 * Keys into the configuration: the Login group holds the others, and EXPORT_NICKNAME_KEY is
	 * the flat User.screenName key used in exported bindings.
	 */
	public static String LOGIN_KEY = "Login";
	public static String AUTO_CONNECT_KEY = "autoConnect";
	public static String AUTO_LOGIN_KEY = "autoLogin";
	public static String AUTH_HOST_KEY = "authorizer.hostname";
	public static String AUTH_PORT_KEY = "authorizer.port";
	public static String DEFAULT_AUTH_HOST_KEY = "default.authorizer.hostname";
	public static String DEFAULT_AUTH_PORT_KEY = "default.authorizer.port";
	public static String NICKNAME_KEY = "nickname";
	public static String PASSWORD_KEY = "password";
	public static String USE_PROXY_KEY = "useProxy";
	public static String USER_KEY = "User";
	public static String EXPORT_NICKNAME_KEY = USER_KEY + ".screenName";
	
	public static String DEFAULT_AUTHORIZER = "login.oscar.aol.com";
	public static String DEFAULT_PORT = "5190";
	private static String DIST_FILE = "dist.dat";
	
    /**
     * Protocol phases kept in state, separate from the UI progress codes above: AUTH while talking
     * to the authorizer, BOS once redirected to the server.
     */
    static int AUTH = 1;
	static int BOS = 2;

	private ClientDispatcher dispatcher;
	private Tools tools;
	
	private LoginAPI loginUI;
	private int state;
	private String nickname;
	private String password;
	private boolean userCancelled = false;
	/**
	 * Login cookie taken from the authorizer's redirect and sent back as the only TLV of the BOS
	 * sign-on.
	 */
	private byte cookie[];
	
	private boolean isReconnect = false;

	private JarDir proxyDir;
	/**
	 * Connector instances found by loadProxyInfo; a slot stays null when its class could not be
	 * instantiated.
	 */
	private ProxyBaseConnector proxies[];

	// XOR key used to obscure the password sent to the authorizer
	private static int roaster[] = {
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
	};

	/**
	 *
	 * @params isReconnect - indicates if we were disconnected but are in the process of reconnecting or not
	 */	
	LoginCore(ClientDispatcher dispatcher, Tools tools, boolean startNow, boolean cli, String initialName, boolean isReconnect)
	{
		// Registers under the module name before building the front end, which receives this
		// instance. A command-line front end always starts the login at once, a graphical one only
		// when startNow is set.
		this.dispatcher = dispatcher;
		this.tools = tools;
		this.isReconnect = isReconnect;
		tools.register(getModuleName(), this);
		
		if(cli)
			loginUI = new CLILogin(this, initialName);
		else
			loginUI = new LoginUI(this, initialName);
		
		if(startNow || cli)
			loginUI.startLogin();
	}
	
    /**
     * Only sets the flag and reports it; the open socket is closed by the next FLAP callback that
     * checks userCancelled, and a pending retry is refused.
     */
    public void cancel()
    {
    	userCancelled = true;
    	loginUI.update(ERROR, "Login cancelled.");
    }

	/**
	 * Scans the modules folder for proxy. classes that extend ProxyBaseConnector and creates one
	 * instance of each; a null scan result becomes an empty array, so callers can loop without a
	 * null check.
	 */
	private void loadProxyInfo()
	{
		proxyDir = new JarDir(Oscar.ROOT+"modules", "proxy.");
						
		Vector vclass = proxyDir.findClasses(ProxyBaseConnector.class);
								 
		if(vclass == null)
			vclass = new Vector();
		
		proxies = new ProxyBaseConnector[vclass.size()];
		for(int i = 0; i < proxies.length; i++)
		{
			try
			{
				proxies[i] = (ProxyBaseConnector)((Class)vclass.elementAt(i)).newInstance();
			}
			catch(Exception e)
			{
				// A failed instantiation leaves a null slot, which configureProxy and configure
				// both pass over.
				e.printStackTrace();
			}
		}
	}
	
	private void configureProxy()
	{
		// The previous connector is unconfigured with its own per-proxy bindings before a new one
		// is chosen and configured.
		KeyBindings loginKB = Oscar.config.getKeyBindingsOrAdd(LOGIN_KEY);
		//unconfigure out with the old
		if(Oscar.connector != null)
		{
			KeyBindings proxyKeys =
				loginKB.getKeyBindings(Oscar.connector.getProxyName());
			Oscar.connector.unconfigure(proxyKeys);
		}
		
		//see if maybe we were already called
		if(proxyDir == null)
		{
			// Runs once; a set proxyDir marks that the scan has already happened.
			loadProxyInfo();
		}

		//configure in with the new
		String proxyName = loginKB.getValueDefault(USE_PROXY_KEY, "false");
		// useProxy holds either a false value or a connector name. For a name, the connector whose
		// getProxyName matches is configured with the Login subgroup of that name, and
		// Oscar.connector stays null if none matches. A false value, including the default
		// "false", selects a SimpleConnector.
		if(!JUtil.isFalse(proxyName))
		{
			Oscar.connector = null;
			for(int ii = 0; ii < proxies.length; ii++)
			{
				if(proxies[ii] != null && proxyName.equals(proxies[ii].getProxyName()))
				{
					Oscar.connector = proxies[ii];
					KeyBindings proxyKeys =
						loginKB.getKeyBindings(Oscar.connector.getProxyName());
					Oscar.connector.configure(proxyKeys);
				}
			}
		}
		else
		{
			Oscar.connector = new SimpleConnector();
		}

		if(Oscar.connector == null)
		{
			Log.log(MODULE, Log.WARNING, "Said we were using "+proxyName+" as a proxy, but I didn't find it.");
		}
	}

	/**
	 * Starts a new attempt: stores the credentials for the sign-on, clears any earlier cancel and
	 * sets the phase to AUTH, so the first connection is treated as the authorizer.
	 */
	public void doLogin(String nickname, String password)
	{
		this.nickname = nickname;
		this.password = password;
		userCancelled = false;
		
		state = AUTH;
		
        KeyBindings loginKB = Oscar.config.getKeyBindingsOrAdd(LOGIN_KEY);
		// authorizer.port wins over default.authorizer.port; if the chosen text is not a number,
		// an error is shown and Oscar.port keeps its previous value.
		String portString = loginKB.getValue(AUTH_PORT_KEY);
		if(portString == null)
			portString = loginKB.getValue(DEFAULT_AUTH_PORT_KEY);

		if(portString != null)
		{
			try
			{
				Oscar.port = Integer.parseInt(portString);
			}
			catch(NumberFormatException pe)
			{
				ErrorMgr.error(Oscar.FULL_NAME, "bad port specification in preferences " +
								portString + " must be a number (eg. 9993)", pe);
			}
		}

		// Runs before the socket is created because the FLAPSock is given Oscar.connector.
		configureProxy();

		loginUI.update(INITIAL, messages[INITIAL]);

		// Same fallback for the host; with neither key set the empty string is used.
		String auth_host = loginKB.getFirstValue(AUTH_HOST_KEY);
		if(auth_host == null)
			auth_host = loginKB.getFirstValue(DEFAULT_AUTH_HOST_KEY);
		if(auth_host == null)
			auth_host = "";
		loginUI.update(OPEN_AUTHORIZER, messages[OPEN_AUTHORIZER]);

		try
		{
			// The socket reports back through this object's FLAP callbacks; only a failure to open
			// is handled here.
			new FLAPSock(this, "Authorization", auth_host, Oscar.port, Oscar.connector);
		}
		catch(IOException e)
		{
			loginUI.update(ERROR, "Connection to authorizer failed.");
			ErrorMgr.warn("Login", "got exception opening connection to Authorizer " + e.getMessage(), e);
		}	
	}

	public void setNameAndPassword(String nickname, String password)
	{
		if(loginUI != null)
			loginUI.setNameAndPassword(nickname, password);
	}
	
	/**
	 * Returns one byte per character of pw, each being the character XORed with the roaster entry
	 * at the same index and cut to its low 8 bits; the index stops at 16, the length of roaster.
	 */
	private byte[] roast(String pw)
	{
		byte[] out = new byte[pw.length()];
		for(int i = 0; i < pw.length() && i < 16; i++)
		{
			out[i] = (byte)(pw.charAt(i) ^ roaster[i]);
		}
		
		return out;
	}

	/**
	 * For AUTH, builds the registration TLV from the stored name, roasted password, client
	 * profile, version numbers, locale and the last disconnect reason, then signs on. For BOS,
	 * signs on with the cookie alone. A cancelled login closes the socket before the base class
	 * sees the event.
	 */
	public void FLAPConnectionEstablished(FLAPSock sock)
	{
		if(userCancelled)
		{
			sock.close();
			return;
		}
		super.FLAPConnectionEstablished(sock);
		
		if(state == AUTH)
		{
			// screen name, roasted password and client profile
			TLV registrationTlv = new TLV(12);
			registrationTlv.addTlv(TLV_TAGS_NICK, nickname);
			registrationTlv.addTlv(TLV_TAGS_PASSWORD, roast(password));
			registrationTlv.addTlv(TLV_TAGS_CLIENT_IDENTITY, Oscar.clientProfile());

			// client id and version numbers
			registrationTlv.addTlvU16(TLV_TAGS_CLIENT_ID, 1);
			registrationTlv.addTlvU16(TLV_TAGS_MAJOR_VERSION, Oscar.majorVersion);
			registrationTlv.addTlvU16(TLV_TAGS_MINOR_VERSION, Oscar.minorVersion);
			registrationTlv.addTlvU16(TLV_TAGS_BUILD_NUM, Oscar.buildNumber);

			// country, language and optional script
			registrationTlv.addTlv(TLV_TAGS_COUNTRY, 
						Oscar.config.getValueDefault("debug.country","us"));
			registrationTlv.addTlv(TLV_TAGS_LANGUAGE, 
						Oscar.config.getValueDefault("debug.language","en"));
			// The script tag is sent only when debug.script is configured; country and language
			// default to us and en.
			if(Oscar.config.getValue("debug.script") != null)
			{
				registrationTlv.addTlv(TLV_TAGS_SCRIPT,
						Oscar.config.getValue("debug.script"));
			}
			// Reason stored by FLAPConnectionClosed when the previous connection ended.
			registrationTlv.addTlvU16(TLV_TAGS_DISCONNECT_REASON, Oscar.getDisconnectReason());
			
			// optional distribution code read from the dist.dat file
			setDistributionCode(registrationTlv);

			loginUI.update(TALK_AUTHORIZER, messages[TALK_AUTHORIZER]);
			sock.sendSignOn(registrationTlv);
		}
		else if(state == BOS)
		{
			TLV cookieTLV = new TLV();
			cookieTLV.addTlv(TLV_TAGS_LOGIN_COOKIE, cookie);
			loginUI.update(TALK_SERVER, messages[TALK_SERVER]);
			sock.sendSignOn(cookieTLV);
		}
	}

	/**
	 * Adds the two-byte distribution code only when dist.dat reports exactly 2 readable bytes; a
	 * missing file or a read failure returns false and the login goes on without it.
	 */
	private boolean setDistributionCode(TLV loginTlv)
	{
		FileInputStream distIn = null;
		try
		{
			distIn = new FileInputStream(Oscar.ROOT + DIST_FILE);
			if(distIn.available() != 2)
				return false;
			byte distCode[] = new byte[2];
			distIn.read(distCode);
			loginTlv.addTlv(TLV_TAGS_DIST_CHANNEL, distCode);
			return true;
		}
		catch(IOException ioe)
		{
			if(distIn != null)
				try{distIn.close();}catch(IOException ex){};
			return false;
		}
	}

	//returning true is retry, return false is give up
	public boolean FLAPConnectionRetry(FLAPSock sock)
	{
		// Returning false ends further retries once the user has cancelled; otherwise a warning is
		// shown and the socket tries again.
		super.FLAPConnectionRetry(sock);

		if(! userCancelled)
			 loginUI.update(WARNING, "Connection failed, trying again");
		if(userCancelled)
		{
			return false;
		}
		
		return true;
	}

	public void FLAPConnectionFailed(FLAPSock sock)
	{
		super.FLAPConnectionFailed(sock);
		loginUI.update(ERROR, "Could not establish connection.  Please try again later");
	}

	/**
	 * A sign-on from the authorizer needs no action, because its reply arrives as a signoff. A
	 * sign-on from the server completes the login: the socket is passed to bosCore and the
	 * dispatcher before CONNECTED is shown and the main tool, if any, is started.
	 */
	public void FLAPSignOn(FLAPSock sock, TLV signOnTlv)
	{
		if(userCancelled)
		{
			sock.close();
			return;
		}
		super.FLAPSignOn(sock, signOnTlv);

		if(state == AUTH)
		{

		}
		else if(state == BOS)
		{
			//user is logged in successfully
			Oscar.bosCore.setPendingBos(sock);
			dispatcher.takeoverFLAP(sock);
			loginUI.update(CONNECTED, messages[CONNECTED]);
			if(Oscar.mainTool != null)
				Oscar.mainTool.initiate(null, null);
		}
	}

    public void FLAPSignOnTimeout(FLAPSock sock)
    {
		super.FLAPSignOnTimeout(sock);
		loginUI.update(ERROR, "Lost connection");
    }

	public void FLAPData(FLAPSock sock, byte data[])
	{
		super.FLAPData(sock, data);
		// No data frames are expected during login, so any that arrive are reported as an error
		// with their hex dump.
		ErrorMgr.error("Login", "unexpected FLAP data " + JUtil.toHexString(data));
	}

	public void FLAPDataOrSignOffTimeout(FLAPSock sock)
	{
		super.FLAPDataOrSignOffTimeout(sock);
		// Both phases report the same message; a state outside AUTH and BOS reports nothing.
		if(state == AUTH)
		{
			loginUI.update(ERROR, "Lost connection");
		}
		else if(state == BOS)
		{
			loginUI.update(ERROR, "Lost connection");
		}
	}

	public void FLAPError(FLAPSock sock, int errorCode, String extra)
	{
		super.FLAPError(sock, errorCode, extra);
	}

	/**
	 * Choice 1 from the failure dialog opens the value as a URL, which is the fail link passed in
	 * FLAPSignOff.
	 */
	public void choiceMade(int menu, int choice, Object value)
	{
		if(menu == LOGIN_FAILED_CHOICE)
			if(choice == 1)
			{
				String url = (String)value;
				new UrlViewer(url);
			}
	}

	/**
	 * The authorizer answers with a signoff whose TLV becomes a Redirect. Account email and
	 * registration status are copied into Oscar when present, and the authorizer socket is closed
	 * before either outcome.
	 */
	public void FLAPSignOff(FLAPSock sock,  TLV signoffTlv)
	{
		if(userCancelled)
		{
			sock.close();
			return;
		}
		super.FLAPSignOff(sock, signoffTlv);

		if(state == AUTH)
		{
			sock.close();
			Redirect redirect = new Redirect(signoffTlv);
			Log.log(MODULE, Log.INFO, "redirect " + redirect);
			
			//extract account details reported by the authorizer
			if(signoffTlv != null)
			{
				if(signoffTlv.tlvTypePresent(TLV_TAGS_EMAIL))
					Oscar.emailAddress = signoffTlv.getTlvDataAsString(TLV_TAGS_EMAIL);
				if(signoffTlv.tlvTypePresent(TLV_TAGS_REGIS_STATUS_PREF))
					Oscar.registrationStatus = signoffTlv.getTlvDataAsU16(TLV_TAGS_REGIS_STATUS_PREF);
			}

			// A positive failCode, a fail link or a missing host all count as failure. For example
			// failCode 1 gives "Login Failed due to invalid screen name or password", and the
			// dialog gets a "more info" button only when a link came back.
			if(redirect.failCode > 0 || redirect.fail != null || redirect.host == null)
			{

				//authorization failed, report the reason to the user
				String errorMsg = "Login Failed";
				if( (redirect.failCode > 0) && 
					(redirect.failCode < authorizationErrors.length) )
						errorMsg += " due to " + authorizationErrors[redirect.failCode];
				String buttonName = "";
				if(redirect.fail != null)
					buttonName = "more info";
				loginUI.update(ERROR, errorMsg);
				ChoiceUI.newChoiceUI(this, LOGIN_FAILED_CHOICE, redirect.fail, "login failed",
									errorMsg, "OK", buttonName, null, Oscar.WARNING_SOUND);
			
			}
			else
			{
				// Switches to BOS before opening the new socket, so its FLAPConnectionEstablished
				// sends the cookie instead of credentials.
				state = BOS;
				cookie = redirect.cookie;

				// A redirect without a port reuses the authorizer port.
				if(redirect.port == Redirect.undefinedPort)
					redirect.port = Oscar.port;

				loginUI.update(OPEN_SERVER, messages[OPEN_SERVER]);		
				try
				{
					Log.log(MODULE, Log.INFO, "trying to open connection to BOS " + redirect.host + " " + redirect.port);
					new FLAPSock(this, "BOS", redirect.host, redirect.port, Oscar.connector);
				}
				catch(IOException e)
				{
					loginUI.update(ERROR, "Connection to Server failed.");
					ErrorMgr.warn("Login", sock.toString() + " got exception opening BOS " + e.getMessage(), e);
				}
			}
		}
		else if(state == BOS)
		{
			// A signoff from the server during login is only reported.
			ErrorMgr.error("Login", sock.toString() + " got signoff FLAP from Bos");
		}
	}

	/**
	 * Any close, normal or not, records errorCode as the disconnect reason that the next
	 * authorizer sign-on sends; only an abnormal close is shown to the user.
	 */
	public void FLAPConnectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode)
	{
		super.FLAPConnectionClosed(sock, normal, reason, errorCode);
		if(normal)
		{
		}
		else
		{
			loginUI.update(ERROR, "Connection failed " + reason);
			ErrorMgr.warn("Login", "Error " + reason);
		}

		Oscar.setDisconnectReason(errorCode);
	}


   	public String getModuleName()
	{
		return(MODULE_NAME);
	}

	public String getDisplayName()
	{
		return(DISPLAY_NAME);
	}

	public String[] getUIPackNames()
	{
		return(UIPACK_NAMES);
	}

	public int id()
	{
		return(1);
	}
	
	public int version()
	{
		return(1);
	}

	public boolean configurable()
	{
		return(true);
	}

 	/**
 	 * Fixed folder ids. Proxy folders take ids from 3 upward, matching their slot in the array
 	 * built by configure.
 	 */
 	private static final int FOLDER_LOGIN = 0;
	private static final int FOLDER_SERVER = 1;
	private static final int FOLDER_PROXY = 2;

	/**
	 * Builds three fixed folders plus one per ProxyConnector that has a property sheet, counting
	 * them first to size the array. With two such proxies the array has 5 slots; in pfPtr++ the
	 * index is taken before the right side runs, so pfPtr-1 equals the slot, giving ids 3 and 4. A
	 * proxy folder is marked active when its name matches useProxy.
	 */
	public FolderInfo[] configure(SetupUI setup)
	{
 		int folderLength = 3;
		if(proxyDir == null)
		{
			loadProxyInfo();
 		}
	        
		Vector proxiesThatConfigure = new Vector();
		for(int ii = 0; ii < proxies.length; ii++)
		{
			if(proxies[ii] instanceof ProxyConnector &&
				((ProxyConnector)proxies[ii]).hasPropertySheet())
			{
				folderLength++;
				proxiesThatConfigure.addElement(proxies[ii].getProxyName());
			}
		}
		
		FolderInfo[] proxyFolders = new FolderInfo[folderLength];
		int pfPtr = 0;
	        
		proxyFolders[pfPtr++] = new FolderInfo(this, FOLDER_LOGIN, getDisplayName(), "Personal");
		proxyFolders[pfPtr++] = new FolderInfo(this, FOLDER_SERVER, getDisplayName(), "Connect");
	        
	    ProxyProps proxyProps = new ProxyProps(setup, proxiesThatConfigure);

		proxyFolders[pfPtr++] = new FolderInfo(this, FOLDER_PROXY, getDisplayName(), "Proxy", proxyProps, true);
	        
		KeyBindings loginKB = Oscar.config.getKeyBindingsOrAdd(LOGIN_KEY);
		String proxyName = loginKB.getValueDefault(USE_PROXY_KEY, "false");
		if(proxyName == null)
			proxyName = "";
	 	for(int ii = 0; ii < proxies.length; ii++)
		{
			if(proxies[ii] instanceof ProxyConnector)
			{
				ProxyConnector connector = (ProxyConnector)proxies[ii];
				if(connector.hasPropertySheet())
				{
					String connectionName = connector.getProxyName();

					KeyBindings proxyKB =
						loginKB.getKeyBindings(connectionName);
					// A proxy seen for the first time gets an empty Login subgroup, so its sheet
					// has bindings to edit.
					if(proxyKB == null)
					{
						proxyKB = loginKB.addKeyBindings(connectionName);
					}

					boolean active = false;
					if(proxyName.equals(connector.getProxyName()))
						active = true;
					proxyFolders[pfPtr++] = 
					new FolderInfo(this, pfPtr-1, getDisplayName(),
								  connectionName, connector.getPropertySheet(proxyKB, setup),
								  active);
				}
			}
 		}
	        
		return(proxyFolders);
	}

	
	
	/**
	 * Proxy folders carry their own sheet from configure, so FOLDER_PROXY and any other id return
	 * null here.
	 */
	public PropertySheet getPropertySheet(FolderInfo setupFolder, SetupUI setupUI)
	{
		switch(setupFolder.getFolderId())
		{
		case FOLDER_LOGIN:
			return(new PersonalProps(tools, this, setupUI));
		case FOLDER_SERVER:
			return(new ConnectionProps(this, setupUI));
		case FOLDER_PROXY:
		default:
			return(null);
		}
	}	

	/**
	Export Login capability
	Export bindings for Authorizer, Proxy - both static and user per proxy
	No password is exported by this tool.
	*/
	public void exportProperties(KeyBindings exportTo, KeyBindings exporterSettings)
	{
		// Each part is exported when its exporter setting, such as Login.nickname, is absent or
		// true; a missing Login group skips the parts that read it.
		KeyBindings loginKB = Oscar.config.getKeyBindings(LOGIN_KEY);

		String exportProxy = null;
		
		//the "flat" key "screenName" is for anyone else to read
		String exportScreenName = exporterSettings.getValue(LOGIN_KEY+"."+NICKNAME_KEY);
		if( (exportScreenName == null || JUtil.isTrue(exportScreenName)) &&
			loginKB != null)
		{
			String screenName = loginKB.getValue(NICKNAME_KEY);
			if(screenName != null && screenName.length() > 0)
				exportTo.setValue(EXPORT_NICKNAME_KEY, screenName);
		}
		
		
		KeyBindings exportLogin = exportTo.addKeyBindings(LOGIN_KEY);
		String exportLoginBtn = exporterSettings.getValue(LOGIN_KEY+"."+LOGIN_KEY);
		if( (exportLoginBtn == null || JUtil.isTrue(exportLoginBtn)) && loginKB != null)
		{
			// Keys equal to nickname in any case, and any key starting with password, are left
			// out; a key with no single value is copied as its value list.
			for(int ii = 0; ii < loginKB.size(); ii++)
			{
				String key = loginKB.getKeyAt(ii);
				//dont export nickname
				if(key.equalsIgnoreCase(NICKNAME_KEY))
					continue;
				if(key.startsWith(PASSWORD_KEY))
					continue;
				String value = loginKB.getValue(key);
				if(value != null && value.length() > 0)
				{
					exportLogin.setValue(key, value);
				}
				else
				{
					Vector values = loginKB.getValues(key);
					if(values != null && values.size() > 0)
					{
						exportLogin.setValues(key, values);
					}
				}
			}
		}
		
		//now segmented proxy information
		String exportProxyBtn = exporterSettings.getValue(LOGIN_KEY+"."+USE_PROXY_KEY);
		if( (exportProxyBtn == null || JUtil.isTrue(exportProxyBtn)) &&
			exportProxy != null && !JUtil.isFalse(exportProxy) )
		{
			KeyBindings socksKB = 
				loginKB.getValues(exportProxy);
			if(socksKB != null && socksKB.size() > 0)
			{
				String socksUserName = socksKB.getValue("username");
				String socksPassword = socksKB.getValue("password");
				//remove
				if(socksUserName != null)
					socksKB.deleteKey("username");			
				if(socksPassword != null)	
					socksKB.deleteKey("password");			

				exportLogin.setValues(exportProxy, socksKB);

				String exportUser = exporterSettings.getValue(LOGIN_KEY+"."+NICKNAME_KEY);
				if(exportUser == null || JUtil.isTrue(exportUser))
					exportTo.setValue(USER_KEY+"."+exportProxy+"."+"username", socksUserName);

				if(socksUserName != null)
					socksKB.setValue("username", socksUserName);
				if(socksPassword != null)
					socksKB.setValue("password", socksPassword);
			}
		}
	}

	/**
	Import Login capability
	Import bindings for Authorizer, Proxy - both static and user per proxy
	*/
	public void importProperties(KeyBindings exportedTo, KeyBindings myTarget, KeyBindings importSettings, boolean overWriteFolder)
	{
		// Without overwrite, the current Login group is first copied into the target, so imported
		// keys are layered over it.
		KeyBindings loginKB = Oscar.config.getKeyBindings(LOGIN_KEY);
		if(!overWriteFolder && loginKB != null)
		{
			myTarget.setValues(LOGIN_KEY, loginKB);
		}

		// The flat User.screenName key becomes Login.nickname in the target when the setting
		// allows it.
		String importScreenName = importSettings.getValue(LOGIN_KEY+"."+NICKNAME_KEY);
		if( (importScreenName == null || JUtil.isTrue(importScreenName)) )
		{
			String screenName = exportedTo.getValue(EXPORT_NICKNAME_KEY);
			if(screenName != null && screenName.length() > 0)
			{
				myTarget.setValue(LOGIN_KEY+"."+NICKNAME_KEY, screenName);
			}
		}
		
		KeyBindings importLoginKB = exportedTo.getKeyBindings(LOGIN_KEY);
		KeyBindings ourLoginKB =
			myTarget.addKeyBindings(LOGIN_KEY);
		String importLoginBtn = importSettings.getValue(LOGIN_KEY+"."+LOGIN_KEY);
		// Copies each imported Login key, as a single value when there is one and as a value list
		// otherwise; unlike export, no key is filtered out.
		if( (importLoginBtn == null || JUtil.isTrue(importLoginBtn)) && importLoginKB != null)
		{
			for(int ii = 0; ii < importLoginKB.size(); ii++)
			{
				String key = importLoginKB.getKeyAt(ii);
				String value = importLoginKB.getValue(key);
				if(value != null && value.length() > 0)
				{
					ourLoginKB.setValue(key, value);
				}
				else
				{
					Vector values = importLoginKB.getValues(key);
					if(values != null && values.size() > 0)
					{
						ourLoginKB.setValues(key, values);
					}
				}
			}
		}

		String importProxyBtn = importSettings.getValue(LOGIN_KEY+"."+USE_PROXY_KEY);
		if( (importProxyBtn == null || JUtil.isTrue(importProxyBtn)) )
		{
			// When useProxy names a proxy, its subgroup values and the user-level
			// User.<proxy>.username are carried into the target Login group.
			String proxy = importLoginKB.getValue(USE_PROXY_KEY);
			if(proxy != null && !JUtil.isFalse(proxy) )
			{
				Vector socksKB = 
					importLoginKB.getValues(proxy);
				if(socksKB != null && socksKB.size() > 0)
				{
					ourLoginKB.setValues(proxy, socksKB);
				}
					
				String importUser = importSettings.getValue(LOGIN_KEY+"."+NICKNAME_KEY);
				if(importUser == null || JUtil.isTrue(importUser))
				{
					String importSocksUser = 
					exportedTo.getValue(USER_KEY+"."+proxy+"."+"username");
					if(importSocksUser != null && importSocksUser.length() > 0)
						ourLoginKB.setValue(proxy+"."+"username", importSocksUser);
				}
			
			}
		}
	}
	
	/**
	 * Login is started through doLogin, not through initiate, which only reports false.
	 */
	public boolean initiate(Vector argv, KeyBindings config)
	{
		return(false);
	}

    /**
     * Shuts down the front end when one was built.
     */
    public void shutdown()
    {
    	if(loginUI != null)
    		loginUI.shutdown();
    }
}
