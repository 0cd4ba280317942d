/*
 * Request body naming a user code and a long enableTime; unknown JSON fields are ignored if it is
 * ever read back from JSON.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MysteryBoxReq {
	public String code;
	public long enableTime;

	@Override
	public String toString() {
		return "MysteryBoxReq{" +
				"code='" + code + '\'' +
				", enableTime=" + enableTime +
				'}';
	}
}
