/*
 * Request body asking for the invite list of the user given by code.
 */
package com.quatera.school.api.social.model;

public class InviteListReq {
	public String code;
}
