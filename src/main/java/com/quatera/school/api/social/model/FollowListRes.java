/*
 * Reply holding follow-list ids on top of the common response fields, with unknown JSON fields
 * ignored.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowListRes extends ApiResponse {
	/**
	 * Starts as an empty array, so a reply that lacks the field yields no ids instead of null.
	 */
	public String[] ids = new String[0];

	@Override
	public String toString() {
		return "FollowListRes{" +
				"ids=" + Arrays.toString(ids) +
				'}';
	}
}
