/*
 * Holds an update call: identifiers, raw user, tile and home bytes, core, event and ranking data,
 * API detail entries, client version, device token and target type. toString covers only a few of
 * these.
 */
package com.quatera.school.api.user.model;

import com.quatera.school.entity.ApiDetail;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.EventData;
import com.quatera.school.entity.RankingEventData;

import java.util.Arrays;
import java.util.List;

public class UpdateReq {
    public String code;
    public String uuid;
    public byte[] userData;
    public byte[] tiles;
    public byte[] homeData;
    public CoreData coreData;
    public List<ApiDetail> details;
    public EventData eventData;
    public String clientVersion;
    public String deviceToken;
    public int targetType;
    public RankingEventData rankingEventData;

    @Override
    public String toString() {
        // Only code, uuid, userData and tiles appear; Arrays.toString prints "null" for a null
        // array instead of failing.
        return "UpdateReq { code:" + code + " uuid:" + uuid + " userData:" + Arrays.toString(userData) + " tiles:" + Arrays.toString(tiles) + " }";
    }
}
