/*
 * Jackson-mapped state for one box slot: its position, current box id, get and enable times, and
 * the last user id.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MBoxData {
    public int position;
    public int current_box_id;
    public long get_time;
    public long enable_time;
    public String last_user_id;
}
