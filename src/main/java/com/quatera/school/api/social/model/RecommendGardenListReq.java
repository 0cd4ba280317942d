/*
 * Request body naming the acting user's code and a uuid for a recommendation list.
 */
package com.quatera.school.api.social.model;

public class RecommendGardenListReq {
	public String code;
	public String uuid;
}
