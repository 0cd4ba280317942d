/*
 * Request body for the gacha list call, serialized to JSON by GachaList.
 */
package com.quatera.school.api.gacha.model;

public class GachaListReq {
	// common
	public int targetType;
	public String clientVersion;
	public String code;
	public String uuid;
}
