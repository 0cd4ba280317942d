package com.quatera.school.scene.farm.home;

import com.quatera.school.entity.HomeTileData;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid helpers for a room's deco tiles, indexed tiles[y][x]. A deco of width w and height h sits
 * at its front-right cell (x, y) and covers the cells (x - i, y - j) for 0 <= i < w, 0 <= j < h.
 * Every covered cell except (x, y) holds a blocker tile: same id, blocker 1 and the owner's x and
 * y, and no deco object.
 */
public class HomeTileUtil {
    private HomeTileUtil() {
    }

    /**
     * Writes td at tiles[td.y][td.x] and blocker tiles over the rest of its footprint. Cells
     * outside the grid are skipped. The footprint comes from td.deco, so create it first
     * (HomeTileData.refresh).
     */
    public static void putTile(HomeTileData[][] tiles, HomeTileData td) {
        for (int[] cell : footprint(td)) {
            final int x = cell[0];
            final int y = cell[1];
            if (!isInside(tiles, x, y)) {
                continue;
            }
            if (x == td.x && y == td.y) {
                tiles[y][x] = td;
            } else {
                final HomeTileData blocker = new HomeTileData();
                blocker.id = td.id;
                blocker.blocker = 1;
                blocker.x = td.x;
                blocker.y = td.y;
                tiles[y][x] = blocker;
            }
        }
    }

    /**
     * Clears td and its blocker tiles. Cells held by another deco are left alone.
     */
    public static void removeTile(HomeTileData[][] tiles, HomeTileData td) {
        for (int[] cell : footprint(td)) {
            final int x = cell[0];
            final int y = cell[1];
            if (!isInside(tiles, x, y)) {
                continue;
            }
            final HomeTileData held = tiles[y][x];
            if (held == td || (held != null && held.blocker != 0 && held.x == td.x && held.y == td.y)) {
                tiles[y][x] = null;
            }
        }
    }

    /**
     * True when the whole footprint of td lies inside the grid and every cell of it is empty.
     */
    public static boolean canPutTile(HomeTileData[][] tiles, HomeTileData td) {
        for (int[] cell : footprint(td)) {
            if (!isInside(tiles, cell[0], cell[1]) || tiles[cell[1]][cell[0]] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cells {x, y} td covers: (td.x - i, td.y - j) for 0 <= i < width, 0 <= j < height.
     */
    private static List<int[]> footprint(HomeTileData td) {
        final int[] size = td.getTileSize();
        final List<int[]> cells = new ArrayList<>();
        for (int j = 0; j < size[1]; j++) {
            for (int i = 0; i < size[0]; i++) {
                cells.add(new int[]{td.x - i, td.y - j});
            }
        }
        return cells;
    }

    private static boolean isInside(HomeTileData[][] tiles, int x, int y) {
        return y >= 0 && y < tiles.length && x >= 0 && x < tiles[y].length;
    }
}
