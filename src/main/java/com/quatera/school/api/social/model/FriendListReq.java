/*
 * Request body asking for the friend list of the user given by code.
 */
package com.quatera.school.api.social.model;

public class FriendListReq {
	public String code;
}
