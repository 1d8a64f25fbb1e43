package proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import util.KeyBindings;

/**
 * this is a simple connector that can be used to make a direct connection
 * to a host.
 */

public class SimpleConnector implements ProxyBaseConnector
{
    /**
     * this method is what does the actual work of connecting
     *
     * @param host the host to connect to
     * @param port the port to connector to
     * @return a socket of a connection of null
     * @throws IOException if something went wrong
     */

    public Socket makeConnection(String host, int port) throws IOException,
        ProxyConnectorException
    {
        // resolve the address ourselves and pick one of the host's
        // addresses at random

        try
        {
            // Picking one resolved address at random spreads connections across all of the host's
            // addresses.
            InetAddress[] addrs = InetAddress.getAllByName(host);

            if (addrs != null)
            {
                // Math.random() lies in [0,1), so with 3 addresses the index is 0, 1 or 2 and
                // never out of range.
                host = addrs[(int)(Math.random() * addrs.length)].
                    getHostAddress();
            }
        }
        catch (UnknownHostException e)
        {
            // A resolution failure reaches the caller as ProxyConnectorException, not IOException.
            throw new
                ProxyConnectorException("can't resolve address for " + host,
                2);
        }

        // host now holds a literal address, so the Socket does no second lookup. Connect errors
        // propagate as IOException.
        return new Socket(host, port);
    }

    /**
     * this returns the name of the proxy connector, this name is then put
     * in the proxy config dialog
     *
     * @return the proxy name
     */

    public String getProxyName()
    {
        return "Simple";
    }

    /**
     * this does nothing for this connector
     *
     * @param config the config keybinding to use
     */

    public void configure(KeyBindings config)
    {

    }

    /**
     * this does nothing for this connector
     *
     * @param config the config keybinding to use
     */

    public void unconfigure(KeyBindings config)
    {

    }
}
