/*
 * Jackson-mapped save state for characters, keyed by integer character ids: acquired characters
 * and unlocked favourite slots as sets, and favourite assignments, levels, level caps, last reward
 * times and pending rewards as maps. Unknown JSON properties are skipped, and every collection
 * starts empty, so a field missing from the JSON stays empty rather than null.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CharacterHouseData {

    public Set<Integer> acquired_chara_set = new HashSet<>();
    public Map<Integer, Integer> favorite_chara_map = new HashMap<>();
    public Set<Integer> unlocked_favorite_chara_space = new HashSet<>();
    public Map<Integer, Integer> chara_levels = new HashMap<>();
    public Map<Integer, Integer> chara_level_limits = new HashMap<>();
    /**
     * Last reward time per character id, held as a long unlike the int-valued maps beside it.
     */
    public Map<Integer, Long> reward_last_received_at = new HashMap<>();
    public Map<Integer, SearchCharaReward> rewards = new HashMap<>();

    /**
     * One reward bundle of XP and shell amounts plus an item id with its count; toString prints
     * all four fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SearchCharaReward {
        public int xp;
        public int shell;
        public int item_id;
        public int item_number;

        @Override
        public String toString() {
            return "SearchCharaReward{" +
                    "xp=" + xp +
                    ", shell=" + shell +
                    ", item_id=" + item_id +
                    ", item_number=" + item_number +
                    '}';
        }
    }
}
