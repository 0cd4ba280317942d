/*
 * Saved placement of one home decoration: its id, grid anchor, placement time, flip and lock
 * flags, plus a HomeDecoObject view that Jackson skips. Tiles sort by a depth key built from
 * position and footprint. refresh creates the view on first use and moves it to the screen
 * position of the tile.
 */
package com.quatera.school.entity;

import com.badlogic.gdx.utils.Align;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.farm.home.homelayer.deco.HomeDecoObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeTileData implements Comparable<HomeTileData> {
    public int id;
    public int blocker;
    public int x;
    public int y;
    public long set_time;
    public boolean is_flip;
    public boolean lock_flag;
    @JsonIgnore
    public HomeDecoObject deco;

    public HomeTileData() {
    }

    /**
     * Copies the saved fields only; deco is left null, so the copy needs refresh before it can be
     * shown.
     */
    public HomeTileData(HomeTileData h) {
        this.id = h.id;
        this.blocker = h.blocker;
        this.x = h.x;
        this.y = h.y;
        this.set_time = h.set_time;
        this.is_flip = h.is_flip;
        this.lock_flag = h.lock_flag;
    }

    /**
     * Footprint as {width, height} from the view's home data, falling back to {1, 1} when there is
     * no view, no home data, or a dimension below 1.
     */
    @JsonIgnore
    public int[] getTileSize() {
        final int def[] = {1, 1};
        if (this.deco == null || deco.home == null) {
            return def;
        }
        if (deco.home.width < 1 || deco.home.height < 1) {
            return def;
        }
        return new int[]{deco.home.width, deco.home.height};
    }

    @Override
    @JsonIgnore
    public int compareTo(HomeTileData o) {
        final int sort = sortValue();
        final int oSort = o.sortValue();
        return sort - oSort;
    }

    /**
     * Depth key x + y minus the footprint size; a tile at (5, 3) with a 2 by 2 footprint gives 4,
     * and compareTo orders tiles by this key in ascending order.
     */
    @JsonIgnore
    public int sortValue() {
        final int sizes[] = getTileSize();
        return this.x + this.y - sizes[0] - sizes[1];
    }

    @JsonIgnore
    public void refresh(RootStage rootStage, HomeScene homeScene, HomeTileData data) {
        if (data.deco == null) {
            data.deco = HomeDecoObject.createHomeDecoObject(rootStage, homeScene, data);
        }
        data.deco.setFlip(data.is_flip);
        // x is the right edge of the footprint, so the left column is x - width + 1; x 10 with
        // width 3 starts at column 8.
        int xPos = data.x - data.deco.home.width + 1;
        int yPos = data.y;
        float[] pos = new float[2];
        PositionUtil.getHomePosition(pos, xPos, yPos);
        // Aligned bottom-left and lowered by 30 from the computed home position.
        data.deco.setPosition(pos[0], pos[1] - 30, Align.bottomLeft);
    }
}
