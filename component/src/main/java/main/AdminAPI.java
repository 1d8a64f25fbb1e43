package main;

/**
 * The UI of the account administration service. reqType is 0 nickname, 1 password,
 * 2 email address, 3 registration status, 4 account confirmation.
 */
public interface AdminAPI extends UIAPI
{
	public void setNickname(String nickname);

	public void setEmailAddress(String email);

	public void setRegistrationStatus(int status);

	public void adminInfoError(int reqType, String msg, String url);

	public void changeSuccessful(int reqType);

	public void changeFailed(int reqType, String msg, String url);

	public void accountConfirmationSent(boolean sent);

	public void accountDeletionFailed();
}
