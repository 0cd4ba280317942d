package com.quatera.school.framework;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.deco.Effect3Interface;
import com.quatera.school.component.deco.Effect4Interface;
import com.quatera.school.component.deco.StaticDecoImage;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.MapData;
import com.quatera.school.entity.staticdata.MapDataHolder;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.farm.FarmLayer;
import com.quatera.school.scene.farm.farmlayer.DecoLayer;
import com.quatera.school.scene.farm.farmlayer.LandLayer;
import com.quatera.school.scene.farm.farmlayer.deco.DecoObject;
import com.quatera.school.scene.farm.farmlayer.deco.EffectDecoObject;
import com.quatera.school.scene.farm.farmlayer.deco.Func1Object;
import com.quatera.school.scene.farm.farmlayer.deco.Func2Object;
import com.quatera.school.scene.farm.farmlayer.deco.Func3Object;
import com.quatera.school.scene.farm.farmlayer.deco.Func4Object;
import com.quatera.school.scene.farm.farmlayer.deco.StaticDecoObject;
import com.quatera.school.scene.social.view.ViewDecoObject;
import com.quatera.school.scene.social.view.ViewFarmLayer;
import com.quatera.school.scene.social.view.ViewFunc1Object;
import com.quatera.school.scene.social.view.ViewFunc2Object;
import com.quatera.school.scene.social.view.ViewFunc3Object;
import com.quatera.school.scene.social.view.ViewFunc4Object;
import com.quatera.school.scene.social.view.ViewStaticDecoObject;

/**
 * The farm's tile grid, gameData.tiles[x][y], and the deco objects on it. A deco stands on its
 * anchor tile (x, y), the front cell of its footprint. A deco of Shop.size n also covers the cells
 * (x - i, y - j) for 0 <= i, j < n; those hold blocker tiles (blocker 1, the deco's id, no
 * object), which the save leaves out.
 */
public class TileUtil {
    /**
     * Smallest grid: PartyBalloonScene reads tiles[51][41].
     */
    private static final int MIN_WIDTH = 52;
    private static final int MIN_HEIGHT = 42;

    private TileUtil() {
    }

    /**
     * New game: a grid covering every map cell, with the map's default decos put on it (and
     * counted in the collection).
     */
    public static void initTileWithMapData(GameData gameData) {
        final Array<MapData> mapData = MapDataHolder.INSTANCE.findAll();
        int width = MIN_WIDTH;
        int height = MIN_HEIGHT;
        for (MapData data : mapData) {
            width = Math.max(width, data.x_position + 1);
            height = Math.max(height, data.y_position + 1);
        }
        final TileData[][] tiles = new TileData[width][height];
        for (MapData data : mapData) {
            if (data.default_deco_id == 0) {
                continue;
            }
            final TileData td = new TileData();
            td.id = data.default_deco_id;
            td.x = data.x_position;
            td.y = data.y_position;
            writeTile(tiles, td);
            CollectionManager.setDefaultDeco(gameData, ShopHolder.INSTANCE.findById(td.id));
        }
        gameData.tiles = tiles;
    }

    /**
     * Friend farm: a read-only object for every deco tile of the grid.
     */
    public static void initViewTile(RootStage rootStage, ViewFarmLayer viewFarmLayer, GameData gameData) {
        for (TileData[] column : gameData.tiles) {
            for (TileData td : column) {
                if (td == null || td.blocker != 0) {
                    continue;
                }
                final DecoImage image = DecoImage.create(rootStage.assetManager, td.id);
                final int functionType = image.func == null ? 0 : image.func.function_type;
                switch (functionType) {
                    case 1:
                        td.deco = new ViewFunc1Object(rootStage, viewFarmLayer, td, image);
                        break;
                    case 2:
                        td.deco = new ViewFunc2Object(rootStage, viewFarmLayer, td, gameData, image);
                        break;
                    case 3:
                        td.deco = new ViewFunc3Object(rootStage, viewFarmLayer, td, gameData, image);
                        break;
                    case 4:
                        td.deco = new ViewFunc4Object(rootStage, viewFarmLayer, td, gameData, image);
                        break;
                    default:
                        if (image instanceof StaticDecoImage) {
                            td.deco = new ViewStaticDecoObject(rootStage, viewFarmLayer, td, image);
                        } else {
                            td.deco = new ViewDecoObject(rootStage, viewFarmLayer, td, image);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Puts a placed (bought or moved) tile into the grid with its blockers, creating its deco
     * object when it has none, and adds the object to the farm's layers. A following
     * farmLayer.refresh() puts it in draw order.
     */
    public static void putTile(RootStage rootStage, TileData[][] tiles, FarmLayer farmLayer, TileData td) {
        if (td.deco == null) {
            td.deco = createDecoObject(rootStage, farmLayer, td);
        }
        writeTile(tiles, td);
        addDecoObject(rootStage, farmLayer.decoLayer, farmLayer.landLayer, td);
        td.deco.setFlip(td.is_flip);
    }

    /**
     * Adds td.deco to the deco layer at its tile; a crop field's ground goes to the land layer.
     */
    public static void addDecoObject(RootStage rootStage, DecoLayer decoLayer, LandLayer landLayer, TileData td) {
        final DecoObject deco = td.deco;
        // The deco first: a crop field that changes parent drops its ground, which is added after.
        decoLayer.addActor(deco);
        if (deco instanceof Func1Object) {
            final Func1Object field = (Func1Object) deco;
            if (field.landLayerObject == null) {
                field.landLayerObject = DecoImage.create(rootStage.assetManager, td.id);
            }
            landLayer.addActor(field.landLayerObject);
        } else if (deco instanceof ViewFunc1Object) {
            final ViewFunc1Object field = (ViewFunc1Object) deco;
            if (field.landLayerObject == null) {
                field.landLayerObject = DecoImage.create(rootStage.assetManager, td.id);
            }
            landLayer.addActor(field.landLayerObject);
        }
        deco.setTilePosition(td.x, td.y);
    }

    /**
     * The object for a farm tile: the crop field and function types 2 to 4 by their function,
     * decos whose image plays a tap effect as EffectDecoObject, the rest static.
     */
    private static DecoObject createDecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td) {
        final DecoImage image = DecoImage.create(rootStage.assetManager, td.id);
        final FunctionDeco func = image.func;
        if (func != null) {
            switch (func.function_type) {
                case 1:
                    return new Func1Object(rootStage, farmLayer, td, image);
                case 2:
                    return new Func2Object(rootStage, farmLayer, td, image);
                case 3:
                    return new Func3Object(rootStage, farmLayer, td, image);
                case 4:
                    return new Func4Object(rootStage, farmLayer, td, image);
                default:
                    break;
            }
        }
        if (image instanceof Effect3Interface || image instanceof Effect4Interface) {
            return new EffectDecoObject(rootStage, farmLayer, td, image);
        }
        return new StaticDecoObject(rootStage, farmLayer, td, image);
    }

    /**
     * Writes the anchor tile and the blockers of its footprint that lie inside the grid.
     */
    private static void writeTile(TileData[][] tiles, TileData td) {
        tiles[td.x][td.y] = td;
        final int size = td.getTileSize();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                final int x = td.x - i;
                final int y = td.y - j;
                if ((i == 0 && j == 0) || x < 0 || y < 0 || x >= tiles.length || y >= tiles[x].length) {
                    continue;
                }
                final TileData blocker = new TileData();
                blocker.id = td.id;
                blocker.blocker = 1;
                blocker.x = x;
                blocker.y = y;
                tiles[x][y] = blocker;
            }
        }
    }
}
