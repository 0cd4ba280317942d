/*
 * Search request body that Search serializes to JSON, naming the acting user code and the ids to
 * look up.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchReq {
	public String code;
	/**
	 * Arrays.toString prints "null" for an unset array, so logging an incomplete request does not
	 * throw.
	 */
	public String[] ids;

	@Override
	public String toString() {
		return "SearchReq{" +
				"code='" + code + '\'' +
				", ids=" + Arrays.toString(ids) +
				'}';
	}
}
