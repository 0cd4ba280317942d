/*
 * Request body for GachaRun: the common identity fields plus rouletteId, count, details and raw
 * byte payloads, serialized to JSON.
 */
package com.quatera.school.api.gacha.model;

import com.quatera.school.entity.ApiDetail;
import com.quatera.school.entity.CoreData;

import java.util.List;

public class GachaRunReq {
	// common
	public int targetType;
	public String clientVersion;
	public String code;
	public String uuid;

	// gacha
	public String rouletteId;
	public int count;
	public List<ApiDetail> details;
	public byte[] userData;
	public byte[] homeData;
	public CoreData coreData;
	public byte[] tiles;
}
