/*
 * Jackson-mapped party state: rewards, room id, total party count, required counts by id, the room
 * deco unlock target and unlocked list, the open time and a displayed flag.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartyData {
    public int rewardXp;
    public int rewardCrown;
    public int room_id;
    public int total_party_count;
    /**
     * Final reference: the map's contents may change, but the map itself is never replaced.
     */
    public final Map<Integer, Integer> required = new HashMap<>();

    public int unlock_room_deco_id;
    public int unlock_room_deco_count;
    public List<Integer> unlocked_room_deco = new ArrayList<>();
    public long open_party_millis;
    public boolean alreadyDisplayed;
}
