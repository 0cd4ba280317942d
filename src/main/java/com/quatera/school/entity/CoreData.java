/*
 * Core player account state (code, name, level, XP, currencies, warehouse map, expansions,
 * tutorial step, roulette tickets, device time) mapped from JSON. The copy constructor builds an
 * independent copy, and toString builds a readable dump.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoreData {
    public String code;
    public String user_name;
    /**
     * A fresh account starts at level 1 with 100 shell and 100 ruby; values present in the JSON
     * replace these.
     */
    public int lv = 1;
    public int xp = 0;
    public int shell = 100;
    public int ruby = 100;
    public int freeRuby = 0;
    public Map<Integer, Integer> warehouse = new HashMap<>();
    public Set<Integer> expansion = new HashSet<>();
    public int tutorial_progress = 0;
    public int roulette_ticket = 0;
    public long device_time = 0L;

    public CoreData() {
    }

    /**
     * Copies every field; warehouse and expansion are copied into this object's own collections,
     * so later changes to either object's collections do not reach the other.
     */
    public CoreData(CoreData c) {
        code = c.code;
        lv = c.lv;
        xp = c.xp;
        user_name = c.user_name;
        shell = c.shell;
        ruby = c.ruby;
        freeRuby = c.freeRuby;
        expansion.addAll(c.expansion);
        tutorial_progress = c.tutorial_progress;
        roulette_ticket = c.roulette_ticket;
        device_time = c.device_time;
        // A null warehouse in the source leaves this copy with an empty map.
        if (c.warehouse != null) {
            for (Map.Entry<Integer, Integer> entry : c.warehouse.entrySet()) {
                warehouse.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public String toString() {
        // Built by repeated string concatenation; a null warehouse or expansion is skipped rather
        // than printed.
        String ret = "";
        ret += "{ CoreData : { code:" + code + " lv:" + lv + " xp:" + xp
                + " user_name" + user_name
                + " shell:" + shell + " ruby:" + ruby;
        ret += " warehouse:{";
        if (warehouse != null) {
            for (Map.Entry<Integer, Integer> entry : warehouse.entrySet()) {
                ret += entry.getKey() + ":" + entry.getValue() + ",";
            }
            ret += "}";
        }
        ret += " tutorial:" + tutorial_progress;
        ret += " device_time:" + device_time;
        ret += " expansion:[";
        if (expansion != null) {
            for (Integer v : expansion) {
                ret += v + ",";
            }
        }
        ret += "]";
        ret += "} }";
        return ret;
    }
}
