/*
 * Approval reply carrying a return code, the next session id and key, and maxFriends.
 */
package com.quatera.school.api.social.model;

public class FriendApprovalRes {
	public int returnCode;
	public String sessionId;
	public byte[] cryptoKey;
	public int maxFriends;
}
