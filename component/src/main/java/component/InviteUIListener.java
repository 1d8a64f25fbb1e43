package component;

import java.util.Vector;

/**
 * Told of the answers to invitations and e-mail look-ups; reqId is the Date the request was
 * made with.
 */
public interface InviteUIListener {
	public void invitationSent(String email, Object reqId);

	public void notAMember(String email, Object reqId);

	public void isMemberButDeclinesToRevealNickname(String email, Object reqId);

	public void setNicknamesForEmail(String email, Vector nicknames, Object reqId);

	public void requestExpired(Object reqId);
}
