package component;

/**
 * Told of the answers to admin requests. Items: 0 nickname, 1 password, 2 email, 3 registration
 * status, 4 account confirmation.
 */
public interface AdminUIListener {
	public void setNickname(String nickname);

	public void setEmailAddress(String emailAddress);

	public void setRegistrationStatus(int registrationStatus);

	public void error(int item, String errorString, String errorUrl);

	public void changeSuccessful(int item, Object newValue);

	public void changeFailed(int item, String errorString, String errorUrl);
}
