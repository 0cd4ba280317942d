/*
 * Per-room quest state that Jackson reads and writes. Finished quest IDs are kept in a set, so
 * duplicates collapse, and progress is stored under each quest target ID.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomQuestData {
    /**
     * 完了したクエストID
     */
    public Set<Integer> quest_complete = new HashSet<>();
    /**
     * 進行中のクエストID key:quest_target_id  value:progress
     */
    public Map<Integer, Integer> quest_progress = new HashMap<>();
}
