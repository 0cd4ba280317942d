/*
 * Reward for the item unlocked at a level, which may be absent. Each value getter maps over the
 * wrapped Option and then calls get. On an empty Option, getAtlas, getRegion, getName, getDetail
 * and getId therefore throw NoSuchElementException, so callers check canShow first.
 */
package com.quatera.school.scene.levelup.model;

import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.scene.levelup.LevelUpMainComponent;
import java.util.Locale;

public class RewardItem implements Reward {
    private final Option<Item> item;

    public RewardItem(Option<Item> item) {
        this.item = item;
    }

    @Override
    public boolean canShow() {
        return !item.isEmpty();
    }

    @Override
    public String getAtlas() {
        // The atlas constant does not depend on the item, but mapping still makes an absent item
        // throw instead of returning the atlas.
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item input) {
                return TextureAtlasConstants.ITEM;
            }
        }).get();
    }

    @Override
    public String getRegion() {
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item input) {
                // Locale.ROOT keeps the digits plain whatever the device locale, so id 42 gives
                // item42.
                return String.format(Locale.ROOT, "item%d", input.id);
            }
        }).get();
    }

    @Override
    public float getWidth() {
        return LevelUpMainComponent.getRewardItemWidth();
    }

    @Override
    public String getName(final Lang lang) throws UnsupportedOperationException {
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item input) {
                return input.getName(lang);
            }
        }).get();
    }

    @Override
    public String getDetail(final Lang lang) throws UnsupportedOperationException {
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item input) {
                // The detail shown is the item's unlock text.
                return input.getUnlockText(lang);
            }
        }).get();
    }

    @Override
    public int getId() {
        // get throws NoSuchElementException when no item was unlocked.
        return item.get().id;
    }

    @Override
    public int getAmount() {
        return ITEM;
    }

    @Override
    public int getType() {
        return ITEM;
    }

    @Override
    public boolean hasPop() {
        // Among the three reward types here, only the item reward reports true for hasPop and
        // isNewItem.
        return true;
    }

    @Override
    public boolean isGetEffect() {
        return true;
    }

    @Override
    public boolean isNewItem() {
        return true;
    }
}
