/*
 * Maintenance notice with a Japanese and an English title and message; the snake_case field names
 * match the JSON keys.
 */
package com.quatera.school.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.entity.staticdata.LocalizeHolder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaintenanceRes {
    public String maintenance_title_ja;
    public String maintenance_message_ja;
    public String maintenance_title_en;
    public String maintenance_message_en;

    /**
     * Builds a fallback notice from the localized texts system_3 and system_4. getText takes no
     * language here, so both language slots get the same text for each key.
     */
    public static MaintenanceRes createDefault() {
        MaintenanceRes res = new MaintenanceRes();
        res.maintenance_title_ja = LocalizeHolder.INSTANCE.getText("system_3");
        res.maintenance_title_en = LocalizeHolder.INSTANCE.getText("system_3");
        res.maintenance_message_ja = LocalizeHolder.INSTANCE.getText("system_4");
        res.maintenance_message_en = LocalizeHolder.INSTANCE.getText("system_4");
        return res;
    }
}
