/*
 * Request body naming a user code and a page of its follow list, chosen by limit and offset.
 */
package com.quatera.school.api.social.model;

public class FollowListReq {
	public String code;
	public int limit;
	public int offset;

	@Override
	public String toString() {
		return "FollowListReq{" +
				"code='" + code + '\'' +
				", limit=" + limit +
				", offset=" + offset +
				'}';
	}
}
