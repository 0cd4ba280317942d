/*
 * Search reply listing SocialUser matches on top of the common response fields. Search reads its
 * session id and key after a successful call.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchRes extends ApiResponse {
	/**
	 * Starts empty, so a reply without users gives no matches rather than null.
	 */
	public SocialUser[] users = new SocialUser[0];

	@Override
	public String toString() {
		return "SearchRes{" +
				"users=" + Arrays.toString(users) +
				'}';
	}
}
