/*
 * Roulette run request carrying user, home and tile data as raw bytes, the roulette id, a count,
 * API details and core data; RouletteRun serializes it to JSON.
 */
package com.quatera.school.api.deco.model;

import com.quatera.school.entity.ApiDetail;
import com.quatera.school.entity.CoreData;

import java.util.List;

public class RouletteReq {
    public String code;
    public String uuid;
    public byte[] userData;
    public String rouletteId;
    public byte[] homeData;
    public String clientVersion;
    public int count;
    public int targetType;
    public List<ApiDetail> details;
    public byte[] tiles;
    public CoreData coreData;
}
