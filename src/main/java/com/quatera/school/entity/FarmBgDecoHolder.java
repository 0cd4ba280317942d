/*
 * Hard-coded registry of the farm background decorations, built once into a singleton when the
 * class loads. The constructor creates each FarmBgDeco with its frames and flag offset and appends
 * it to a private list. Lookups scan that list in insertion order, either by room list id or by
 * the footprint that contains a tile.
 */
package com.quatera.school.entity;

import com.badlogic.gdx.utils.Array;

public class FarmBgDecoHolder {
    public static final FarmBgDecoHolder INSTANCE = new FarmBgDecoHolder();
    private final Array<FarmBgDeco> items = new Array<>();

    /**
     * Each braced block builds one decoration in its own scope so local names can repeat; room
     * list ids 2 to 6 are added in that order.
     */
    private FarmBgDecoHolder(){
        {
            // The middle key appears twice, giving a 1-2-3-2 frame sequence.
            FarmBgDeco.BgAnime[] animeData = {
                    new FarmBgDeco.BgAnime("school-1-1", 1.0f),
                    new FarmBgDeco.BgAnime("school-1-2", 0.2f),
                    new FarmBgDeco.BgAnime("school-1-3", 0.2f),
                    new FarmBgDeco.BgAnime("school-1-2", 0.2f),
            };
            FarmBgDeco farmBgDeco = new FarmBgDeco(2, -10, 0, -6, 29, 8, "school", animeData, "school-1-11");
            farmBgDeco.flagPosition[0] = -65;
            farmBgDeco.flagPosition[1] = -25;
            items.add(farmBgDeco);
        }
        {
            FarmBgDeco.BgAnime[] animeData = {
                    new FarmBgDeco.BgAnime("ship-1-1", 0.5f),
                    new FarmBgDeco.BgAnime("ship-1-2", 0.2f),
                    new FarmBgDeco.BgAnime("ship-1-3", 0.2f),
                    new FarmBgDeco.BgAnime("ship-1-2", 0.2f),
            };
            // Ship is animated but has a null baseName.
            FarmBgDeco farmBgDeco = new FarmBgDeco(3, 0, 0, 46, -18, 7, "ship", animeData, null);
            farmBgDeco.flagPosition[0] = 130;
            farmBgDeco.flagPosition[1] = 140;
            items.add(farmBgDeco);
        }
        {
            // Seahouse and tongari use the short constructor, so they have no animation and no
            // baseName.
            FarmBgDeco farmBgDeco = new FarmBgDeco(4, 0, 50, 69, -5, 11, "seahouse");
            farmBgDeco.flagPosition[0] = -105;
            farmBgDeco.flagPosition[1] = 40;
            items.add(farmBgDeco);
        }
        {
            FarmBgDeco farmBgDeco = new FarmBgDeco(5, 0, 10, -10, 57, 6, "tongari");
            farmBgDeco.flagPosition[0] = 90;
            farmBgDeco.flagPosition[1] = 15;
            items.add(farmBgDeco);
        }
        {
            FarmBgDeco.BgAnime[] animeData = {
                    new FarmBgDeco.BgAnime("santa-1-1", 0.2f),
                    new FarmBgDeco.BgAnime("santa-1-2", 0.2f),
                    new FarmBgDeco.BgAnime("santa-1-3", 0.2f),
                    new FarmBgDeco.BgAnime("santa-1-4", 0.2f),
                    new FarmBgDeco.BgAnime("santa-1-5", 1.5f),
            };
            FarmBgDeco farmBgDeco = new FarmBgDeco(6, 0, -365, 48, 92, 6, "santa", animeData, "santa-1-11");
            farmBgDeco.flagPosition[0] = 140;
            farmBgDeco.flagPosition[1] = 40;
            items.add(farmBgDeco);
        }
    }

    /**
     * Returns a new Array holding the same entries, so callers can reorder or remove entries
     * without changing the registry; the FarmBgDeco objects themselves are shared.
     */
    public Array<FarmBgDeco> findAll() {
        return new Array<>(items);
    }

    /**
     * Returns the first deco with that id, or null if none matches.
     */
    public FarmBgDeco findById(int roomListId) {
        for (FarmBgDeco decoData : items) {
            if (decoData.roomListId == roomListId) {
                return decoData;
            }
        }
        return null;
    }

    public FarmBgDeco findByTilePosition(int tilePositionX, int tilePositionY) {
        for (FarmBgDeco decoData : items) {
            // The footprint extends tileSize-1 tiles down and left from (tileX, tileY); for school
            // (tileX -6, tileY 29, size 8) that is x -13..-6 and y 22..29, both ends inclusive.
            final int minX = decoData.tileX - decoData.tileSize + 1;
            final int minY = decoData.tileY - decoData.tileSize + 1;
            final int maxX = decoData.tileX;
            final int maxY = decoData.tileY;

            if (tilePositionX < minX ||
                    maxX < tilePositionX ||
                    tilePositionY < minY ||
                    maxY < tilePositionY) {
                continue;
            }
            // If footprints overlap, the first one in the list wins; null means the tile hits no
            // decoration.
            return decoData;
        }
        return null;
    }
}
