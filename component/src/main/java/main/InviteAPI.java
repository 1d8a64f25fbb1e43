package main;

import java.util.Vector;

/**
 * Answers to invitations and to look-ups of members by email address. The request object
 * handed to BOSCore comes back unchanged.
 */
public interface InviteAPI extends UIAPI
{
	public void invitationSent(String email, Object request);

	public void notAMember(String email, Object request);

	public void isMemberButDeclinesToRevealNickname(String email, Object request);

	public void setNicknamesForEmail(String email, Vector nicknames, Object request);
}
