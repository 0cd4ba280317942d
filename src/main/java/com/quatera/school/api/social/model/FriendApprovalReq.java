/*
 * Request body naming the acting user's code and the friendCode to approve.
 */
package com.quatera.school.api.social.model;

public class FriendApprovalReq {
	public String code;
	public String friendCode;
}
