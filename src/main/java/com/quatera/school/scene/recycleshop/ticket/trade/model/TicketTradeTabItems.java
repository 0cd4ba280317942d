/*
 * Builds the ticket trade list: decos grouped by slot form a weighted pool, a random deco per slot
 * is drawn when the schedule says it is due, and the saved draw plus today's priced trade items
 * become models. setup runs decoStore.init before generateRandom because the pool lives in the
 * store and is rebuilt on each call. Each model wraps an anonymous TicketTradeEntity that reads
 * static data when asked.
 */
package com.quatera.school.scene.recycleshop.ticket.trade.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.UserData;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.entity.staticdata.TradeDeco;
import com.quatera.school.entity.staticdata.TradeDecoHolder;
import com.quatera.school.entity.staticdata.TradeItem;
import com.quatera.school.entity.staticdata.TradeItemHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.logic.TicketTradeManager;

import java.util.ArrayList;
import java.util.List;

public class TicketTradeTabItems implements Items {

    private final DecoItemSlotStore decoStore = new DecoItemSlotStore();

    private final GameData gameData;

    public TicketTradeTabItems(GameData data) {
        this.gameData = data;
    }

    @Override
    public Array<TicketTradeItemModel> setup() {
        // Ordered array with initial capacity 128; drawn decos come first, then trade items.
        Array<TicketTradeItemModel> models = new Array<>(true, 128, TicketTradeItemModel.class);

        //モデル更新
        Array<TradeDeco> all = TradeDecoHolder.INSTANCE.findAll();
        all.sort();
        // Decos that TicketTradeManager.isShowingDeco reports for this user are left out of the
        // pool.
        decoStore.init(gameData.userData, all);

        // A new draw is stored only when the schedule reports an update is due; otherwise the
        // earlier draw is kept.
        if (TicketTradeManager.ItemSchedule.shouldUpdate(gameData.userData.ticket_trade_data.deco_update_at)) {
            ArrayList<TradeDeco> randomDecoList = decoStore.generateRandom();
            TicketTradeManager.updateRandomDeco(gameData.userData, randomDecoList);
        }

        //抽選済みのランダムインテリア
        List<TradeDeco> tradeDecoList = TicketTradeManager.findRandomDecoList(gameData.userData);
        // Models come from the saved draw in user data, not from randomDecoList, so the same decos
        // appear between redraws.
        for (TradeDeco deco : tradeDecoList) {
            models.add(createPurchaseTradeDecoItemModel(deco));
        }

        //本日の価格が設定された交換アイテム
        Array<TradeItem> items = TradeItemHolder.INSTANCE.findAll();
        items.sort();
        // Items whose price for today is 0 are dropped, so a zero day price hides an item for that
        // day.
        for (TradeItem item : items.select(new Predicate<TradeItem>() {
            @Override
            public boolean evaluate(TradeItem predicate) {
                return getTodayPrice(predicate) != 0;
            }
        })) {
            models.add(createPurchaseTradeItemModel(item));
        }
        return models;
    }

    /**
     * Entity for a plain item: image is region "item" plus reward_code in the ITEM atlas
     * (reward_code 12 gives item12), rarity is 0 and material ITEM.
     */
    TicketTradeItemModel createPurchaseTradeItemModel(final TradeItem tradeItem) {
        return new TicketTradeItemModel(gameData, TicketTradeItemModel.Type.TICKET_TRADE, new TicketTradeEntity() {
            @Override
            public int getId() {
                return tradeItem.id;
            }

            @Override
            public TextureAtlas.AtlasRegion getAtlasRegion(AssetManager assetManager, String atlasName) {
                TextureAtlas atlas = assetManager.get(atlasName, TextureAtlas.class);
                return atlas.findRegion("item" + tradeItem.reward_code);
            }

            @Override
            public String getAtlasName() {
                return TextureAtlasConstants.ITEM;
            }

            @Override
            public int getAmount() {
                return tradeItem.reward_value;
            }

            @Override
            public int getPrice() {
                // Price is recomputed on each call through getTodayPrice rather than fixed when
                // the model is made.
                return getTodayPrice(tradeItem);
            }

            @Override
            public String getPriceText() {
                return String.valueOf(getTodayPrice(tradeItem));
            }

            @Override
            public String getProductId() {
                return String.valueOf(tradeItem.reward_code);
            }

            @Override
            public TicketTradeType getTradeType() {
                return new TicketTradeType(0, TicketTradeType.Material.ITEM);
            }
        });

    }

    /**
     * Entity for a deco: reward_type 1 uses the deco atlas and Shop data, reward_type 2 a room
     * shop entry, and other types fall back to the deco atlas for images but make getTradeType
     * throw.
     */
    TicketTradeItemModel createPurchaseTradeDecoItemModel(final TradeDeco deco) {
        return new TicketTradeItemModel(gameData, TicketTradeItemModel.Type.TICKET_TRADE, new TicketTradeEntity() {
            @Override
            public int getId() {
                return deco.id;
            }

            @Override
            public TextureAtlas.AtlasRegion getAtlasRegion(AssetManager assetManager, String atlasName) {
                TextureAtlas atlas = assetManager.get(atlasName, TextureAtlas.class);
                String name;
                int index;
                switch (deco.reward_type) {
                    case 1:
                        Logger.debug("deco.reward_code = " + deco.reward_code);
                        return atlas.findRegion(String.valueOf(deco.reward_code));
                    case 2:
                        RoomShop shop = RoomShopHolder.INSTANCE.findById(deco.reward_code);
                        index = -1;
                        // Room tabs 2 and 4 use indexed thum regions, e.g. shop id 7 gives thum
                        // with index 7; other tabs use the shop id as name with index -1, which
                        // libGDX matches to regions packed without an index.
                        switch (shop.tab_number) {
                            case 2:
                            case 4:
                                name = "thum";
                                index = shop.id;
                                break;
                            default:
                                name = String.valueOf(shop.id);
                                break;
                        }
                        Logger.debug("name = " + name);
                        Logger.debug("index = " + index);
                        return atlas.findRegion(name, index);
                    default:
                        Logger.debug("deco.reward_code = " + deco.reward_code);
                        return atlas.findRegion(String.valueOf(deco.reward_code));
                }
            }

            @Override
            public String getAtlasName() {
                // Mirrors the branching in getAtlasRegion: tabs 2 and 4 use the home thumbnail
                // atlas, other room tabs the home deco atlas, and type 1 or any other type the
                // deco atlas.
                switch (deco.reward_type) {
                    case 1:
                        return TextureAtlasConstants.DECO;
                    case 2:
                        RoomShop shop = RoomShopHolder.INSTANCE.findById(deco.reward_code);
                        switch (shop.tab_number) {
                            case 2:
                            case 4:
                                return TextureAtlasConstants.HOME_THUMBNAIL;
                            default:
                                return TextureAtlasConstants.HOME_DECO;
                        }
                    default:
                        return TextureAtlasConstants.DECO;
                }
            }

            @Override
            public int getAmount() {
                return deco.reward_value;
            }

            @Override
            public int getPrice() {
                return deco.price;
            }

            @Override
            public String getPriceText() {
                return String.valueOf(deco.price);
            }

            @Override
            public String getProductId() {
                return String.valueOf(deco.reward_code);
            }

            @Override
            public TicketTradeType getTradeType() {
                // reward_code doubles as the download id for the Shop or RoomShop lookup that
                // gives rarity.
                int downLoadId = deco.reward_code;
                switch (deco.reward_type) {
                    case 1:
                        return new TicketTradeType(findDecoRarityBy(downLoadId, deco.reward_type), TicketTradeType.Material.DECO);
                    case 2:
                        return new TicketTradeType(findDecoRarityBy(downLoadId, deco.reward_type), TicketTradeType.Material.ROOM);
                }
                // Reached for any reward_type other than 1 or 2.
                throw new UnsupportedOperationException("type is invalid : deco.reward_type = " + deco.reward_type);
            }
        });
    }

    /**
     * Reads rarity from Shop.rare for type 1 and RoomShop.rarity for type 2; other types give 0.
     */
    private int findDecoRarityBy(int downloadId, int rewardType) {
        switch (rewardType) {
            case 1:
                Shop shop = ShopHolder.INSTANCE.findById(downloadId);
                return shop.rare;
            case 2:
                RoomShop roomShop = RoomShopHolder.INSTANCE.findById(downloadId);
                return roomShop.rarity;
            default:
                return 0;
        }
    }

    private int getTodayPrice(TradeItem item) {
        // The weekday comes from ItemSchedule.now given the stored deco update time, so item
        // prices and the deco draw use the same schedule reference.
        TicketTradeManager.ItemSchedule.DayOfWeek dayOfWeek = TicketTradeManager.ItemSchedule.now(gameData.userData.ticket_trade_data.deco_update_at);
        switch (dayOfWeek) {
            case SUN:
                return item.price_sun;
            case MON:
                return item.price_mon;
            case TUE:
                return item.price_tue;
            case WED:
                return item.price_wed;
            case THU:
                return item.price_thu;
            case FRI:
                return item.price_fri;
            case SAT:
                return item.price_sat;
        }

        // Returning 0 here also makes setup drop the item.
        return 0;
    }

    /**
     * Holds a weighted pool of decos per slot number for the random draw; its state is replaced by
     * each init.
     */
    static class DecoItemSlotStore {

        private static final int SLOT_SIZE = 3;

        /**
         * Slot number to pool; a deco appears in its slot's array once per unit of slot_amount.
         */
        final IntMap<Array<TradeDeco>> internalCache = new IntMap<>();

        public void init(UserData data, Array<TradeDeco> argDecos) {
            // Clearing first keeps repeated setup calls from piling up weights.
            internalCache.clear();

            for (TradeDeco deco : argDecos) {
                if (!TicketTradeManager.isShowingDeco(data, deco.reward_code)) {
                    register(deco);
                }
            }
        }

        private void register(TradeDeco deco) {
            Array<TradeDeco> tradeDecos = getArrayBy(deco.slot);
            // Adding the deco slot_amount times makes the draw weighted: with A at 3 and B at 1 in
            // one slot, A is drawn 3 times in 4; a slot_amount of 0 adds nothing.
            for (int i = 0; i < deco.slot_amount; i++) {
                tradeDecos.add(deco);
            }
            // getArrayBy may return a fresh array, so the put is needed to keep it.
            internalCache.put(deco.slot, tradeDecos);
        }

        ArrayList<TradeDeco> generateRandom() {
            // Slots 1 to SLOT_SIZE are drawn, one deco each; a slot with no pool gives null from
            // Array.random and is skipped, so the list can hold fewer than 3.
            ArrayList<TradeDeco> arrayList = new ArrayList<>(SLOT_SIZE);
            for (int i = 0; i < SLOT_SIZE; i++) {
                TradeDeco randomDeco = getRandomDecoBy((i + 1));
                if (randomDeco != null) {
                    arrayList.add(randomDeco);
                }
            }
            return arrayList;
        }

        private Array<TradeDeco> getArrayBy(int index) {
            Array<TradeDeco> array = internalCache.get(index);
            return array == null ? new Array<TradeDeco>() : array;
        }

        private TradeDeco getRandomDecoBy(int slot) {
            return getArrayBy(slot).random();
        }

    }

}
