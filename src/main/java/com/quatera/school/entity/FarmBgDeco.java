/*
 * Describes one fixed background decoration on the farm: its room list id, a pixel offset, the
 * tile it is anchored to, its square footprint size, its texture name and optional frame
 * animation. Every field is final, but flagPosition's contents can still change, and callers fill
 * them in after construction.
 */
package com.quatera.school.entity;

public class FarmBgDeco {
    public final int roomListId;
    public final float x;
    public final float y;
    public final int tileX;
    public final int tileY;
    /**
     * Side length of the square footprint in tiles; tileX and tileY are its maximum corner, as
     * FarmBgDecoHolder.findByTilePosition reads them.
     */
    public final int tileSize;
    public final String fileName; //テクスチャ名
    public final BgAnime[] animeData; //アニメキーとフレーム時間の配列
    public final String baseName; //初期状態
    /**
     * Two-element x/y offset that stays zero until the builder sets it.
     */
    public final float[] flagPosition = new float[2];

    /**
     * Static decoration: animeData and baseName are left null.
     */
    public FarmBgDeco(int roomListId,
                      float x,
                      float y,
                      int tileX,
                      int tileY,
                      int tileSize,
                      String fileName) {
        this(roomListId, x, y, tileX, tileY, tileSize, fileName, null, null);
    }

    public FarmBgDeco(int roomListId,
                      float x,
                      float y,
                      int tileX,
                      int tileY,
                      int tileSize,
                      String fileName,
                      BgAnime[] animeData,
                      String baseName) {
        this.roomListId = roomListId;
        this.x = x;
        this.y = y;
        this.tileX = tileX;
        this.tileY = tileY;
        this.tileSize = tileSize;
        this.fileName = fileName;
        this.animeData = animeData;
        this.baseName = baseName;
    }

    /**
     * One animation frame: a texture key and how long it is shown.
     */
    public static class BgAnime {
        public final String key;
        public final float time;

        public BgAnime(String key, float time) {
            this.key = key;
            this.time = time;
        }
    }
}
