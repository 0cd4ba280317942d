/*
 * Holds the fields of a game-begin call: an OS code, raw user and tile bytes, and language, OS
 * detail and client version, each with a preset default.
 */
package com.quatera.school.api.user.model;

import com.quatera.school.constant.Lang;

public class GameBeginReq {
    public int os;
    public byte[] userdata;
    public byte[] tiles;
    public String osDetail = "Android";
    public Lang lang = Lang.JA;
    public String clientVersion = "1.0.0";
}
