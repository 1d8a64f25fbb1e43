package proxy;

import java.io.IOException;
import java.net.Socket;

import util.KeyBindings;

/**
 * this provides the basic methods needed by any proxy connector
 */

public interface ProxyBaseConnector
{
    /* defines the username key so that they
     * are then same across connectors */

    public final static String USERNAME_KEY = "username";

    /* defines the password key so that they
     * are then same across connectors */

    public final static String PASSWORD_KEY = "password";

    /**
     * this returns the name of the proxy connector, this name is then put
     * in the proxy config dialog
     *
     * @return the proxy name
     */

    public String getProxyName();

    /**
     * Configures the connector
     *
     * @param configBinding the bindings that hold configuration info
     */

    public void configure(KeyBindings configBinding);

    /**
     * Notify the connector that it is about to be unconfigured
     *
     * @param configBinding the bindings that hold configuration info
     */

    public void unconfigure(KeyBindings configBinding);

    /**
     * this method is what does the actual work of connecting
     *
     * @param host the host to connect to
     * @param port the port to connector to
     * @return a socket of a connection of null
     * @throws IOException if something went wrong
     * @throws ProxyConnectorException if something else went wrong
     */

    public Socket makeConnection(String host, int port) throws IOException, 
        ProxyConnectorException;
}
