/*
 * One room of the home: its id, optional wallpaper and floor ids, and a 5 by 17 grid of placed
 * tiles. copyClearBlocker overwrites this room from another and keeps only placed tiles that carry
 * no blocker.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.framework.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeRoomData {
    public int id;
    /**
     * Cells are null where nothing is placed.
     */
    public HomeTileData[][] deco = new HomeTileData[5][17];
    public Integer wallpaperId;
    public Integer floorId;

    public HomeRoomData() {
    }

    public HomeRoomData(int id) {
        this.id = id;
    }

    /**
     * Overwrites every field from source; tileCopy needs this.deco to be at least as large as
     * source.deco in both dimensions.
     */
    public void copyClearBlocker(HomeRoomData source) {
        Logger.debug("room copy:room_id=" + source.id);
        this.id = source.id;
        this.wallpaperId = source.wallpaperId;
        this.floorId = source.floorId;
        final int result = tileCopy(source.deco, this.deco);
        Logger.debug("copy result deco:" + result);
    }

    /**
     * Returns how many tiles were copied; for example, a row holding one plain tile, one blocker
     * tile and one null yields 1. Copies come from the HomeTileData copy constructor, so they
     * carry no display object.
     */
    protected int tileCopy(HomeTileData[][] tiles, HomeTileData[][] dest) {
        int result = 0;
        for (int i = 0; i < tiles.length; i++) {
            HomeTileData[] line = tiles[i];
            for (int j = 0; j < line.length; j++) {
                HomeTileData homeTileData = tiles[i][j];
                if (homeTileData == null) {
                    dest[i][j] = null;
                } else if (homeTileData.blocker != 0) {
                    dest[i][j] = null;
                } else {
                    dest[i][j] = new HomeTileData(homeTileData);
                    result++;
                }
            }
        }
        return result;
    }
}
