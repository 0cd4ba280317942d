/*
 * One recommendation entry holding user and userData, both as strings rather than bytes. It has a
 * one-line log form, and unknown JSON fields are ignored.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendGardenData {
	public String user;
	public String userData;

	@Override
	public String toString() {
		String ret = "RecommendGardenData{ ";
		ret += " user:" + this.user;
		ret += " userData:" + this.userData;
		ret += " }";
		return ret;
	}
}
