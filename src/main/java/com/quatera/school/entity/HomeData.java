/*
 * Jackson-mapped home state: stored home deco counts by id, a list of newly obtained deco ids,
 * rooms keyed by integer id and room quest data, all non-null on a fresh instance.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeData {
    public Map<Integer, Integer> home_deco_storage = new HashMap<>();
    public List<Integer> new_home_deco = new ArrayList<>();
    public Map<Integer, HomeRoomData> rooms = new HashMap<>();
    public RoomQuestData room_quest_data = new RoomQuestData();
}
