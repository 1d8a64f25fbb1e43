package main;

/**
 * The user information (profile) service.
 */
public interface LocateAPI extends UIAPI
{
	public void setMaxSignatureSize(int size);

	/**
	 * The server's answer to a locate request.
	 */
	public void setUserSignature(Nickname user, String mimeType, byte[] signature);

	/**
	 * The local user's own profile, uploaded at sign-on.
	 */
	public String getSignatureMimeType();

	public byte[] getSignature();
}
