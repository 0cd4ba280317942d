/*
 * Describes each kind of gacha prize and how to look it up. Each constant reads rarity, name and
 * popup text for an item id from its own static data holder, and decides from the saved game data
 * which ids the player already owns. get maps the server's item type code to a constant, which
 * GachaModel then hands to every ItemModel it builds.
 */
package com.quatera.school.scene.gacha.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.SearchCharacter;
import com.quatera.school.entity.staticdata.SearchCharacterHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.UserDataManager;

public enum GachaType {

    CHARA {
        @Override
        public int getItemRarity(int itemId) {
            SearchCharacter characterItem = SearchCharacterHolder.INSTANCE.findById(itemId);
            // The holder's result is dereferenced directly, so the id must exist in the search
            // character table.
            return characterItem.rarity;
        }

        @Override
        public String getItemName(int itemId, Lang lang) {
            return CharaHolder.INSTANCE.findById(itemId).getName(lang);
        }

        @Override
        public Array<Integer> filterOutNonPossessionItemsFrom(Array<Integer> itemIds, GameData gameData) {
            // Sized to the input because at most every id is kept; input order is preserved in the
            // result.
            final Array<Integer> possessionItems = new Array<>(itemIds.size);
            for (Integer itemId: itemIds) {
                if (CharacterHouseLogic.isAcquiredChara(gameData, itemId)) {
                    possessionItems.add(itemId);
                }
            }
            return possessionItems;
        }

        @Override
        public String getItemPopupText(int itemId, Lang lang) {
            // Characters have no popup text, so callers get null.
            return null;
        }
    },
    FARM_DECO {
        @Override
        public String getItemPopupText(int itemId, Lang lang) {
            return ShopHolder.INSTANCE.findById(itemId).getPopupText(lang);
        }

        @Override
        public int getItemRarity(int itemId) {
            Shop shopItem = ShopHolder.INSTANCE.findById(itemId);
            return shopItem.rare;
        }

        @Override
        public String getItemName(int itemId, Lang lang) {
            return ShopHolder.INSTANCE.findById(itemId).getName(lang);
        }

        @Override
        public Array<Integer> filterOutNonPossessionItemsFrom(Array<Integer> itemIds, GameData gameData) {
            final Array<Integer> possessionItems = new Array<>(itemIds.size);
            for (Integer itemId: itemIds) {
                // An item counts as owned if any copies are stored or placed; for example, 0
                // stored and 2 placed keeps the id.
                if ((UserDataManager.getStorage(gameData, itemId) + UserDataManager.getDecoCount(gameData, itemId)) != 0) {
                    possessionItems.add(itemId);
                }
            }
            return possessionItems;
        }
    },
    ROOM_DECO {
        @Override
        public int getItemRarity(int itemId) {
            RoomShop roomShopItem = RoomShopHolder.INSTANCE.findById(itemId);
            return roomShopItem.rarity;
        }

        @Override
        public String getItemName(int itemId, Lang lang) {
            return RoomShopHolder.INSTANCE.findById(itemId).getName(lang);
        }

        @Override
        public Array<Integer> filterOutNonPossessionItemsFrom(Array<Integer> itemIds, GameData gameData) {
            final Array<Integer> possessionItems = new Array<>();
            for (Integer itemId: itemIds) {
                if (HomeDataManager.HomeDecoStrage.getAllCount(gameData, itemId) != 0) {
                    possessionItems.add(itemId);
                }
            }
            return possessionItems;
        }

        @Override
        public String getItemPopupText(int itemId, Lang lang) {
            // Room decorations have no popup text; of the three constants only FARM_DECO supplies
            // one.
            return null;
        }
    };

    /**
     * Every lookup takes an id from a gacha's item set, and which table it is read from depends on
     * the constant.
     */
    public abstract int getItemRarity(int itemId);
    public abstract String getItemName(int itemId, Lang lang);
    public abstract Array<Integer> filterOutNonPossessionItemsFrom(Array<Integer> itemIds, GameData gameData);
    public abstract String getItemPopupText(int itemId, Lang lang);

    /**
     * Maps the item type code from the server: 2 is CHARA, 1 is FARM_DECO, 4 is ROOM_DECO, and any
     * other code yields null, which GachaModel passes into each ItemModel.
     */
    public static GachaType get(int type) {
        if (2 == type) {
            return CHARA;
        } else if (1 == type) {
            return FARM_DECO;
        } else if (4 == type) {
            return ROOM_DECO;
        }
        return null;
    }
}
