/*
 * Request body naming the acting user, a friendCode for the garden and a uuid.
 */
package com.quatera.school.api.social.model;

public class FriendGardenReq {
	public String code;
	public String friendCode;
	public String uuid;
}
