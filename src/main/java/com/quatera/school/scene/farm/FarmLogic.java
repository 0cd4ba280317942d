package com.quatera.school.scene.farm;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.entity.FarmMode;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Ai;
import com.quatera.school.entity.staticdata.Expansion;
import com.quatera.school.entity.staticdata.ExpansionHolder;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.RoomList;
import com.quatera.school.entity.staticdata.RoomListHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;

/**
 * Farm rules shared by the layers and the characters: function-deco numbering, where characters
 * may walk, room unlocks and the tap-icon lottery. The tile grid is gameData.tiles[x][y].
 */
public class FarmLogic {
    private final RootStage rootStage;
    /**
     * Null for a viewed farm, which takes no taps.
     */
    private final FarmScene farmScene;
    private final Array<Expansion> expansions;

    public FarmLogic(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        // Read once: findAll builds and sorts a new array on every call.
        this.expansions = ExpansionHolder.INSTANCE.findAll();
    }

    /**
     * Numbers the placed decos of each type-2 function deco 0, 1, 2... in grid order (x, then y)
     * into TileData.func2Index. A copy whose index is below the function level is the one working.
     */
    public void calcFunc2Position(GameData gameData) {
        final IntIntMap counts = new IntIntMap();
        for (final TileData[] column : gameData.tiles) {
            for (final TileData td : column) {
                if (td == null || td.blocker != 0) {
                    continue;
                }
                final FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(td.id);
                if (func == null || func.function_type != 2) {
                    continue;
                }
                td.func2Index = counts.getAndIncrement(func.id, 0, 1);
            }
        }
    }

    /**
     * True while the player may touch the farm: an own farm, no story running, normal mode.
     */
    public boolean canTouch() {
        return farmScene != null
                && !farmScene.storyManager.isActive()
                && rootStage.gameData.sessionData.getFarmMode() == FarmMode.NORAML;
    }

    /**
     * A character may stand on a map cell (placement type not 0) outside the locked expansion
     * areas that is empty, or whose deco lets characters pass (Shop.character_move_flag).
     */
    public boolean isWalkable(GameData gameData, int x, int y) {
        final TileData[][] tiles = gameData.tiles;
        if (x < 0 || y < 0 || x >= tiles.length || y >= tiles[x].length) {
            return false;
        }
        // move is indexed [y][x]; the map is the same on every farm, and a viewed farm's own
        // session data never has it set up.
        final int[][] move = rootStage.gameData.sessionData.move;
        if (y >= move.length || x >= move[y].length || move[y][x] == 0) {
            return false;
        }
        if (isLockedArea(gameData, x, y)) {
            return false;
        }
        final TileData td = tiles[x][y];
        if (td == null) {
            return true;
        }
        final Shop shop = td.id > 0 ? ShopHolder.INSTANCE.findById(td.id) : null;
        if (shop != null) {
            return shop.character_move_flag != 0;
        }
        return td.blocker == 0;
    }

    /**
     * True when the tile lies in the rectangle of an expansion the player has not made yet.
     */
    public boolean isLockedArea(GameData gameData, int x, int y) {
        for (final Expansion expansion : expansions) {
            if (gameData.coreData.expansion.contains(expansion.id)) {
                continue;
            }
            if (contains(expansion, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The start and end corners of an expansion are both inside its area, in either order.
     */
    public static boolean contains(Expansion expansion, int x, int y) {
        final int[] s = expansion.start_xy_position;
        final int[] e = expansion.end_xy_position;
        return Math.min(s[0], e[0]) <= x && x <= Math.max(s[0], e[0])
                && Math.min(s[1], e[1]) <= y && y <= Math.max(s[1], e[1]);
    }

    /**
     * A random walkable tile as {x, y}, or null when the farm has none.
     */
    public int[] randomWalkableTile(GameData gameData) {
        final IntArray free = new IntArray();
        final TileData[][] tiles = gameData.tiles;
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[x].length; y++) {
                if (isWalkable(gameData, x, y)) {
                    free.add(x);
                    free.add(y);
                }
            }
        }
        if (free.size == 0) {
            return null;
        }
        final int i = MathUtils.random(free.size / 2 - 1) * 2;
        return new int[]{free.get(i), free.get(i + 1)};
    }

    /**
     * A room opens once its required character is at least a good friend, the rule the party and
     * the room-deco collection use.
     */
    public boolean isRoomUnlocked(GameData gameData, int roomId) {
        final RoomList room = RoomListHolder.INSTANCE.findById(roomId);
        if (room == null) {
            return false;
        }
        return CollectionManager.CharaStatus.GOOD_FRIEND.threshold
                <= CollectionManager.getCharaStatus(gameData, room.required_character_id).threshold;
    }

    /**
     * Xp of the tap icon a character shows: 0 below icon1_unlock_lv, otherwise icon 3 or icon 2
     * by their percentages (icon 3 first) when their levels are reached, else icon 1.
     */
    public int rollIconXp(GameData gameData, Ai ai) {
        final int lv = gameData.coreData.lv;
        if (lv < ai.icon1_unlock_lv) {
            return 0;
        }
        final int r = MathUtils.random(1, 100);
        if (lv >= ai.icon3_unlock_lv && r <= ai.icon3_percentage) {
            return ai.icon3_xp;
        }
        if (lv >= ai.icon2_unlock_lv && r <= ai.icon3_percentage + ai.icon2_percentage) {
            return ai.icon2_xp;
        }
        return ai.icon1_xp;
    }
}
