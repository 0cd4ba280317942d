/*
 * Jackson-mapped collection progress: sets record which deco, room and gacha ids are flagged, and
 * integer-keyed maps hold per-id values such as star display, collection status, award progress
 * and gacha counts. Unknown JSON properties are ignored and every field starts as an empty
 * collection.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionData {
    public Map<Integer, Integer> star_display = new HashMap<>();
    public Map<Integer, Integer> collection_status = new HashMap<>();
    public Map<Integer, Integer> chara_progress = new HashMap<>();
    /**
     * This set and the other sets hold plain membership, so adding an id twice has no effect.
     */
    public Set<Integer> deco_flag = new HashSet<>();
    public Map<Integer, Integer> award_progress = new HashMap<>();
    public Map<Integer, Integer> award_clear_status = new HashMap<>();
    public Set<Integer> room_flag = new HashSet<>();
    public Set<Integer> limited_deco_flag = new HashSet<>();
    public Set<Integer> limited_room_deco_flag = new HashSet<>();
    public Set<Integer> gacha_deco_flag = new HashSet<>();
    public Set<Integer> gacha_room_deco_flag = new HashSet<>();
    public Set<Integer> gacha_chara_flag = new HashSet<>();
    public Map<Integer, Integer> gacha_count = new HashMap<>();
}
