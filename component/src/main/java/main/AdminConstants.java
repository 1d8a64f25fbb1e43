package main;

/**
 * Codes of the account administration service: what a request is about, and the registration
 * status values (who may find the account by its email address).
 */
public interface AdminConstants
{
	public static final int ADMIN_REQ_NICKNAME = 0;
	public static final int ADMIN_REQ_PASSWORD = 1;
	public static final int ADMIN_REQ_EMAIL = 2;
	public static final int ADMIN_REQ_REGISTRATION = 3;
	public static final int ADMIN_REQ_CONFIRM = 4;

	public static final int ADMIN_REGIS_NONE = 1;
	public static final int ADMIN_REGIS_LIMITED = 2;
	public static final int ADMIN_REGIS_FULL = 3;
}
