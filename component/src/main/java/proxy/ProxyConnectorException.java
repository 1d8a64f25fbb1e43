package proxy;

/**
 * A connector could not reach the host for a reason of its own (an unresolvable name, a proxy
 * refusing). The code is one of the SnacConstants DISC_REASON_* values.
 */
public class ProxyConnectorException extends Exception
{
    private int errorCode;

    public ProxyConnectorException(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
