/*
 * Request body asking for a single recommended garden for the user given by code.
 */
package com.quatera.school.api.social.model;

public class RecommendGardenReq {
	public String code;
}
