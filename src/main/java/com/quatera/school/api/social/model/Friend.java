/*
 * Friend entry adding an int favorite value to the common user fields. Its one-line log form shows
 * code, name, os, lv and favorite, and prints both times through DatetimeUtils.formatDate; unknown
 * JSON fields are ignored.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.Users;
import com.quatera.school.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Friend extends Users {
	public int favorite;

	@Override
	public String toString() {
		String ret = " Friend {";
		ret += " code:" + code;
		ret += " name:" + name;
		ret += " os:" + os;
		ret += " lv:" + lv;
		ret += " favorite:" + favorite;
		ret += "lastLogin:" + DatetimeUtils.formatDate(lastLoginTime);
		ret += "created:" + DatetimeUtils.formatDate(createdDateTime);
		ret += " }";
		return ret;
	}
}
