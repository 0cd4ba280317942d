/*
 * Request body pairing the acting user's code with the targetCode to follow.
 */
package com.quatera.school.api.social.model;

public class FollowReq {
	public String code;
	public String targetCode;

	@Override
	public String toString() {
		return "FollowReq{" +
				"code='" + code + '\'' +
				", targetCode='" + targetCode + '\'' +
				'}';
	}
}
