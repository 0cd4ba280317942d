/*
 * Builds the item lists for the collection screen once, at construction, from static data holders
 * and the player's collection flags. Characters, decorations, awards and room decorations come
 * from every static entry that passes an enable flag or a CollectionManager check. Limited and
 * gacha items come from id lists stored in the user's collection_data. Every list is sorted with
 * Array.sort, which uses the models' natural ordering. The lists are final and are filled only in
 * initModels.
 */
package com.quatera.school.scene.collection;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Award;
import com.quatera.school.entity.staticdata.AwardHolder;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.component.AbstractDecoItemModel;
import com.quatera.school.scene.collection.component.award.AwardItemModel;
import com.quatera.school.scene.collection.component.chara.CharaItemModel;
import com.quatera.school.scene.collection.component.deco.DecoItemModel;
import com.quatera.school.scene.collection.component.gacha.GachaCharaItemModel;
import com.quatera.school.scene.collection.component.gacha.GachaDecoItemModel;
import com.quatera.school.scene.collection.component.gacha.GachaRoomDecoItemModel;
import com.quatera.school.scene.collection.component.room.RoomDecoItemModel;

public class CollectionModel {
    public final Array<CharaItemModel> charaModels = new Array<CharaItemModel>();
    public final Array<DecoItemModel> decoModels = new Array<DecoItemModel>();
    public final Array<AwardItemModel> awardModels = new Array<AwardItemModel>();
    public final Array<RoomDecoItemModel> homeDecoModels = new Array<RoomDecoItemModel>();
    public final Array<AbstractDecoItemModel> limitedDecoModels = new Array<AbstractDecoItemModel>();
    public final Array<AbstractDecoItemModel> gachaDecoModels = new Array<AbstractDecoItemModel>();
    public final Array<GachaCharaItemModel> gachaCharaModels = new Array<GachaCharaItemModel>();

    public CollectionModel(final GameData gameData) {
        this.initModels(gameData);
    }

    private void initModels(final GameData gameData) {
        //Chara
        for (final Chara chara : CharaHolder.INSTANCE.findAll()) {
            if (chara.enable_flag == 0) {
                continue; //無効データは表示しない
            }
            final CharaItemModel model = new CharaItemModel(chara, gameData);
            charaModels.add(model);
        }
        charaModels.sort();

        // Shop
        for (final Shop shop : ShopHolder.INSTANCE.findAll()) {
            // Only shops that CollectionManager accepts for the collection get a model; the last
            // argument is false here and true for the limited list below.
            if (CollectionManager.isDecoForCollection(shop)) {
                final DecoItemModel model = new DecoItemModel(shop, gameData, false);
                decoModels.add(model);
            }
        }
        decoModels.sort();

        // Award
        for (final Award award : AwardHolder.INSTANCE.findAll()) {
            if (award.enable_flag == 0) {
                continue; //無効データは表示しない
            }
            final AwardItemModel model = new AwardItemModel(award, gameData);
            awardModels.add(model);
        }
        awardModels.sort();

        // RoomShop
        for (final RoomShop shop : RoomShopHolder.INSTANCE.findAll()) {
            if (CollectionManager.isRoomDecoForCollection(shop)) {
                final RoomDecoItemModel model = new RoomDecoItemModel(gameData, shop, false);
                homeDecoModels.add(model);
            }
        }
        homeDecoModels.sort();

        // Every id in limited_deco_flag becomes a model, with no enable or CollectionManager
        // filter, which differs from the lists above.
        for (final int shop_id : gameData.userData.collection_data.limited_deco_flag) {
            final Shop shop = ShopHolder.INSTANCE.findById(shop_id);
            final DecoItemModel model = new DecoItemModel(shop, gameData, true);
            limitedDecoModels.add(model);
        }
        limitedDecoModels.sort();

        // Room decorations are sorted in a separate array and appended after the sorted shop
        // decorations, so limitedDecoModels ends up as two sorted runs, not one merged order.
        final Array<AbstractDecoItemModel> limitedRoomDecoModels = new Array<AbstractDecoItemModel>();
        for (final int shop_id : gameData.userData.collection_data.limited_room_deco_flag) {
            final RoomShop shop = RoomShopHolder.INSTANCE.findById(shop_id);
            limitedRoomDecoModels.add(new RoomDecoItemModel(gameData, shop, true));
        }
        limitedRoomDecoModels.sort();
        for (final AbstractDecoItemModel model : limitedRoomDecoModels) {
            limitedDecoModels.add(model);
        }

        // Gacha decorations do pass a CollectionManager check, so an id in gacha_deco_flag can be
        // skipped.
        for (final int shop_id : gameData.userData.collection_data.gacha_deco_flag) {
            final Shop shop = ShopHolder.INSTANCE.findById(shop_id);
            if (CollectionManager.isGachaDecoForCollection(shop)) {
                final GachaDecoItemModel model = new GachaDecoItemModel(shop, gameData, false);
                gachaDecoModels.add(model);
            }
        }
        gachaDecoModels.sort();

        final Array<AbstractDecoItemModel> gachaRoomDecoModels = new Array<AbstractDecoItemModel>();
        for (final int shop_id : gameData.userData.collection_data.gacha_room_deco_flag) {
            final RoomShop shop = RoomShopHolder.INSTANCE.findById(shop_id);
            if (CollectionManager.isGachaRoomDecoForCollection(shop)) {
                gachaRoomDecoModels.add(new GachaRoomDecoItemModel(gameData, shop, false));
            }
        }
        gachaRoomDecoModels.sort();

        // As with the limited list, gacha room decorations come after the sorted gacha shop
        // decorations as a separate sorted run.
        for (final AbstractDecoItemModel model : gachaRoomDecoModels) {
            gachaDecoModels.add(model);
        }

        // Gacha characters are created from the Chara alone, without game data, unlike the models
        // in charaModels.
        for (final int chara_id : gameData.userData.collection_data.gacha_chara_flag) {
            final Chara chara = CharaHolder.INSTANCE.findById(chara_id);
            if (CollectionManager.isGachaCharaForCollection(chara)) {
                final GachaCharaItemModel model = new GachaCharaItemModel(chara);
                gachaCharaModels.add(model);
            }
        }
        gachaCharaModels.sort();
    }
}
