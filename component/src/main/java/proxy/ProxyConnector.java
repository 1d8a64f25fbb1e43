package proxy;

import uiutil.ChangeListener;
import uiutil.PropertySheet;

import util.KeyBindings;

/**
 * this provides the methods needed by any Proxy connector, that wants a
 * gui interface, most do
 */

public interface ProxyConnector extends ProxyBaseConnector
{
    /**
     * this retuns if the connector has a property sheet
     *
     * @return true if there is a property sheet
     */

    public boolean hasPropertySheet();

    /**
     * returns the property sheet for the connector
     *
     * @param config the config keybinding to use
     * @param cl a change listener or null
     * @return the property sheet or null
     */

    public PropertySheet getPropertySheet(KeyBindings config, 
        ChangeListener cl);
}
