/*
 * One placed item tile read from JSON, holding id, blocker, position, flip, item and set time.
 * Tiles are ordered by x + y minus the item's size, which is looked up in the shop table by id.
 * func2Index and deco are kept only at runtime and never written to JSON.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.scene.farm.farmlayer.deco.DecoObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TileData implements Comparable<TileData> {
    public int id;
    public int blocker;
    public int x;
    public int y;
    public boolean is_flip;
    public int item_id;

    /**
     * 衣装などポジションを調整する必要があるアイテムの場合のみ、セットされた時間を格納する
     */
    public long set_time;

    @JsonIgnore
    public int func2Index;
    @JsonIgnore
    public DecoObject deco;

    public TileData() {
    }

    /**
     * Copies every field except func2Index, which stays 0. deco is shared by reference rather than
     * duplicated.
     */
    public TileData(TileData src) {
        id = src.id;
        blocker = src.blocker;
        x = src.x;
        y = src.y;
        is_flip = src.is_flip;
        item_id = src.item_id;
        set_time = src.set_time;
        deco = src.deco;
    }

    /**
     * Orders by the difference of sort values. For example, x=4, y=6 with size 2 gives 8, and x=5,
     * y=5 with size 1 gives 9, so the first tile sorts earlier.
     */
    @Override
    @JsonIgnore
    public int compareTo(TileData o) {
        return sortValue() - o.sortValue();
    }

    @JsonIgnore
    public int sortValue() {
        return x + y - getTileSize();
    }

    /**
     * Queries the shop table on every call, including each compareTo and toString.
     */
    @JsonIgnore
    public int getTileSize() {
        return ShopHolder.INSTANCE.findById(id).size;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append(" TileData");
        buf.append(" { id:").append(id);
        buf.append(" blocker:").append(blocker);
        buf.append(" x:").append(x);
        buf.append(" y:").append(y);
        buf.append(" tile_size:").append(getTileSize());
        buf.append(" set_time:").append(set_time);
        buf.append(" is_flip:").append(is_flip);
        return buf.toString();
    }
}
