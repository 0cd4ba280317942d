/*
 * Jackson-mapped sound and notification switches: background music, sound effects and three
 * notification kinds, all on by default.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingData {
    public boolean bgm = true;
    public boolean se = true;
    public boolean finish_notification = true;
    public boolean start_notification = true;
    public boolean event_notification = true;
}
