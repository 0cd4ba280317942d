/*
 * Search match holding a user's code, name and lv, printed as one line.
 */
package com.quatera.school.api.social.model;

public class SocialUser {
	public String code;
	public String name;
	public int lv;

	@Override
	public String toString() {
		return "SocialUser{" +
				"code='" + code + '\'' +
				", name='" + name + '\'' +
				", lv=" + lv +
				'}';
	}
}
