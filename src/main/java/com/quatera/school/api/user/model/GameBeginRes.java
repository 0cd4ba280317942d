/*
 * Holds a uuid and a code read from JSON, where Jackson skips unknown properties; toString prints
 * both fields.
 */
package com.quatera.school.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameBeginRes {
    public String uuid;
    public String code;

    @Override
    public String toString() {
        return "GameBeginRes{ uuid:" + uuid + " code:" + code + " }";
    }
}
