package com.quatera.school.scene.farm.farmlayer.chara;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

/**
 * A character on the farm, kept in FarmLayer.farmCharas and drawn in the deco layer. Its bottom
 * centre stands on the bottom corner of a tile (PositionUtil.getFarmPosition with Align.bottom).
 */
public class FarmChara extends Group {
    public Chara chara;
    protected RootStage rootStage;
    private float sortX = Float.NaN;
    private float sortY = Float.NaN;
    private int sortCache;

    public FarmChara(RootStage rootStage, Chara chara) {
        this.rootStage = rootStage;
        this.chara = chara;
    }

    /**
     * Depth on the tile grid, x + y of the tile under the feet. It is compared with
     * TileData.sortValue (x + y - size): a character at or behind a deco's back edge is drawn
     * under it.
     */
    public int sortValue() {
        // The farm layer asks once per deco every frame, so the value is kept until the
        // character moves.
        if (getX() != sortX || getY() != sortY) {
            sortX = getX();
            sortY = getY();
            final int[] tile = getTilePosition();
            sortCache = tile[0] + tile[1];
        }
        return sortCache;
    }

    /**
     * The tile under the feet as {x, y}. The feet are at the tile's bottom corner, so the point half
     * a tile higher is the tile's centre.
     */
    public int[] getTilePosition() {
        return PositionUtil.getTilePosition(getX() + getWidth() / 2, getY() + PositionUtil.GRID_H / 2f, 1);
    }
}
