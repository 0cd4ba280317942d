/*
 * Jackson-mapped travel state. It holds meet and miss counts, the time, ID and index of the latest
 * random event, the destination list with each destination's course requirements, the travel team,
 * a letter character and a total count. Unknown JSON fields are ignored in both the outer and the
 * nested class.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelData {
    /**
     * 級数毎、目的地毎に探索で一緒になったキャラがどれくらいいるかのカウント
     */
    public Map<Integer, Integer> explore_meet_count = new HashMap<>();
    /**
     * 級数毎、目的地毎に探索で一緒になれなかったキャラがどれくらいいるかのカウント
     */
    public Map<Integer, Integer> not_meet_counts = new HashMap<>();

    /**
     * <p>ランダムイベントの最終実行日時
     */
    public long event_last_exec;

    /**
     * <p>ランダムイベントの直近出現したイベントID
     */
    public String event_id = "";

    /**
     * <p>ランダムイベントの直近出現したイベントインデックス
     */
    public int event_index = -1;

    /**
     * The initial capacities of 6 and 3 only size the backing lists. They are not limits, so more
     * entries are accepted.
     */
    public List<TravelDestinationData> destinations = new ArrayList<>(6);
    public List<Integer> travel_team = new ArrayList<>(3);

    public int letter_chara;
    public int total_count;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TravelDestinationData {
        public int id;
        public long next_found_time;
        /**
         * 「course」を表している
         */
        public final Map<Integer, Integer> required = new HashMap<>(4);
    }
}
