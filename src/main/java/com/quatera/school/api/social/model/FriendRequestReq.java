/*
 * Request body holding a user code, a friendCode and a device_time that defaults to zero.
 */
package com.quatera.school.api.social.model;

public class FriendRequestReq {
	public String code;
	public String friendCode;
	public long device_time = 0L;
}
