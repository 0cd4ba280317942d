/*
 * Jackson-mapped progress on one event, identified by a string id; type holds one of the Type
 * constants, PERSONAL or COOP.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventData {
    public String id;
    public int type;
    public int progress;
    public int completed_goal;
    public boolean isDisplayed;

    public static class Type {
        public static final int PERSONAL = 0;
        public static final int COOP = 1;
    }
}
