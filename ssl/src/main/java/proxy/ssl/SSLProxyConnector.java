package proxy.ssl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import proxy.ProxyConnector;
import proxy.ProxyConnectorException;

import uiutil.ChangeListener;
import uiutil.ErrorMgr;
import uiutil.PropertySheet;

import util.JUtil;
import util.KeyBindings;
import util.Log;

/**
 * Opens a tunnel to host:port through an HTTP proxy with a CONNECT request. configure must run
 * first, because it sets the proxy host, port and credentials used here.
 */
public class SSLProxyConnector implements ProxyConnector {

    public static String MODULE = "SSLProxy";
    public static String HOSTNAME_KEY = "hostname";
    public static String PORT_KEY = "port";
    public static String USEAUTH_KEY = "useAuth";

    String proxyHost = null;
    int proxyPort;
    boolean useAuth;
    String userpass64;


    /**
    This causes connection to be established with proxy
    and hands back a Socket which can be connected to 
    remote server via the proxy
    */
    public Socket makeConnection(String host, int port) throws IOException,ProxyConnectorException {
	Socket sproxy = new Socket(proxyHost, proxyPort);
	// Read the reply a byte at a time: the server's first bytes may follow it at once, and they
	// must stay in the socket handed back.
	DataInputStream proxyIn = new DataInputStream(sproxy.getInputStream());
	DataOutputStream proxyOut = new DataOutputStream(sproxy.getOutputStream());
	// write the header CONNECT host:port HTTP/1.0
	String initialRequest = new StringBuffer("CONNECT ").append(host).append(":").append(port).append(" HTTP/1.0").toString();
	proxyOut.writeBytes(initialRequest + "\r\n");
	if (useAuth) {
	    // userpass64 is the Base64 of "username:password" built in configure. It is sent only when
	    // useAuth is set.
	    proxyOut.writeBytes("Proxy-Authorization: basic "+userpass64);
	    proxyOut.writeBytes("\r\n");
	}
	// The empty line ends the request headers, and the proxy sends no reply until it arrives.
	proxyOut.writeBytes("\r\n");
	// get next line from input
	String line = proxyIn.readLine();
	Log.log(MODULE, Log.INFO, new StringBuffer("#").append(0).append(" :").append(line).toString());
	try {
	    // The status line looks like "HTTP/1.0 200 Connection established". This skips the spaces
	    // after the version and takes the next three characters as the code, e.g. substring(9, 12)
	    // gives "200".
	    int start = line.indexOf(' ');
	    while (line.charAt(start) == ' ') {
		start++;
	    }
	    int errCode = Integer.parseInt(line.substring(start, start+3));
	    String errDescription = line.substring(start+4).trim();
	    // A 407 or any other non-200 code closes the connection to the proxy and returns null
	    // instead of a socket. Other codes log the rest of the reply first.
	    if (errCode == 407) {
		String s = null;
		if (useAuth) {
		    s = "Specified username and/or password for SSLProxy\nis incorrect.";
		}
		else {
		    s = "Need to specify username and password for SSLProxy.";
		}
		ErrorMgr.warn(MODULE, s);
		sproxy.close();
		return null;
	    }
	    else if (errCode != 200) {
		try {
		    while ((line = proxyIn.readLine()) != null) {
			Log.log(MODULE, Log.INFO, line);
		    }
		} catch (Exception ex) {}
		sproxy.close();
		return null;
	    }
	} catch (Exception ex) {}
	
	// This reads the remaining reply headers up to the blank line, taken as any line shorter than
	// 3 characters.
	for (int i=1; ; i++) {
	    line = proxyIn.readLine();
	    Log.log(MODULE, Log.INFO, new StringBuffer("#").append(i).append(" :").append(line).toString());
	    if (line.length() < 3) {
		break;
	    }
	}

	proxyOut.flush();

	return sproxy;
    }

    /**
    Answer 'nice' name of proxy.
    */
    public String getProxyName() {
	return "SSLProxy";
    }

    public void configure(KeyBindings keys) {
	// The defaults are localhost and 3128. A port that is missing or not numeric falls back to
	// 3128.
	proxyHost = keys.getValueDefault(HOSTNAME_KEY, "localhost");

	String portValue = keys.getValueDefault(PORT_KEY, "3128");
	try {
	    proxyPort = Integer.parseInt(portValue);
	} catch (Exception ex) {
	    proxyPort = 3128;
	}

	String useAuthValue = keys.getValueDefault(USEAUTH_KEY, "false");
	useAuth = JUtil.isTrue(useAuthValue);
	if (useAuth) {
	    // now get username and password
	    String un, pw;
	    un = keys.getValueDefault("username", "guest");
	    pw = JUtil.getPassword(keys, "password");
	    userpass64 = JUtil.toBase64(un+':'+pw);
	}

	Log.log(MODULE, Log.INFO, new StringBuffer("SSL Proxy Host = ").append(proxyHost).toString());
	Log.log(MODULE, Log.INFO, new StringBuffer("SSL Proxy Port = ").append(proxyPort).toString());	
    }

    public void unconfigure(KeyBindings keys) {
    }

    /**
    Answer true if the caller should build a component and add it to
    preferences dialog box. The component should allow the user to change
    the config
    */
    public boolean hasPropertySheet() {
	return true;
    }

    /**
    Return the preferences component. The component should allow the user to
    change the config
    */
    public PropertySheet getPropertySheet(KeyBindings keys, ChangeListener listener) {
	return new SSLProxyProps(keys,listener);
    }

}
