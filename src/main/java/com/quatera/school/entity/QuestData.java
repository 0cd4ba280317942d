/*
 * Jackson-mapped quest state: completed quest ids, a progress value per quest id, and ids flagged
 * as new, with a toString that dumps the first two.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestData {
  public Set<Integer> quest_complete = new HashSet<>();
  public Map<Integer, Integer> quest_progress = new HashMap<>();
  public Set<Integer> newQuest = new HashSet<>();

  /**
   * Builds a string such as " quest_complete:{3,7,} quest_progress:{ key:5 value:2,}"; newQuest is
   * not printed.
   */
  public String toString() {
    String ret = "";
    // Each collection prints as null when absent, so the method does not throw.
    if (this.quest_complete != null) {
      ret += " quest_complete:{";
      for (Integer v : this.quest_complete) {
        ret += v + ",";
      }
      ret += "}";
    } else {
      ret += " quest_complete:null";
    }
    if (this.quest_progress != null) {
      ret += " quest_progress:{";
      for (Map.Entry<Integer, Integer> entry : this.quest_progress.entrySet()) {
        final Integer key = entry.getKey();
        final Integer value = entry.getValue();
        ret += " key:" + key + " value:" + value + ",";
      }
      ret += "}";
    } else {
      ret += " quest_progress:null";
    }
    return ret;
  }
}
