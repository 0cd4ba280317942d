/*
 * Reply adding targetCode, a long enableTime and an int type to the common response fields. Its
 * log form shows only these three fields and none of the inherited ones.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MysteryBoxRes extends ApiResponse {
	public String targetCode;
	public long enableTime;
	public int type;

	@Override
	public String toString() {
		return "MysteryBoxRes{" +
				"targetCode='" + targetCode + '\'' +
				", enableTime=" + enableTime +
				", type=" + type +
				'}';
	}
}
