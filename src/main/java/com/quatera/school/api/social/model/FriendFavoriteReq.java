/*
 * Request body naming a user code, a favId and an int cancel value.
 */
package com.quatera.school.api.social.model;

public class FriendFavoriteReq {
	public String code;
	public String favId;
	public int cancel;
}
