/*
 * Adapts a gacha shop decoration record to the collection screen's deco item model. The name and
 * image come from the Shop entry, and the purchase state is asked of CollectionManager. Rarity
 * values 2 and 3 map to rare and super rare. The item is always visible and never locked, and
 * instances sort by the shop's orders value.
 */
package com.quatera.school.scene.collection.component.gacha;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.component.DecoImage;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.component.AbstractDecoItemModel;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.collection.layout.Star;

public class GachaDecoItemModel extends AbstractDecoItemModel implements Comparable<GachaDecoItemModel> {
    public final Shop shop;

    public GachaDecoItemModel(Shop shop, GameData gameData, boolean isNotificated) {
        super(gameData, isNotificated);
        this.shop = shop;
        // Runs after shop is assigned, so an override here could read it; this one ignores
        // gameData and always marks the item visible.
        setStatus(gameData);
    }

    @Override
    public String getName(Lang lang) {
        return shop.getName(lang);
    }

    @Override
    public Actor getDecoImage(RootStage rootStage) {
        return DecoImage.create(rootStage.assetManager, shop.id);
    }

    @Override
    public Star getStar(RootStage rootStage) {
        return CollectionTab.Type.GACHA.getStar(rootStage, true);
    }

    @Override
    public boolean isDecoPurchased() {
        return CollectionManager.isGachaDecoPurchased(gameData, shop);
    }

    @Override
    protected void setStatus(GameData gameData) {
        this.status = Status.VISIBLE;
    }

    @Override
    protected boolean isLocked(GameData gameData) {
        return false;
    }

    @Override
    public boolean isRare() {
        // Shop rarity 2 is rare and 3 is super rare; any other value is neither.
        return shop.rare == 2;
    }

    @Override
    public boolean isSuperRare() {
        return shop.rare == 3;
    }

    @Override
    public int compareTo(GachaDecoItemModel o) {
        // Sorts ascending by shop.orders: orders 3 against 5 gives -2, so the first item sorts
        // earlier.
        return this.shop.orders - o.shop.orders;
    }
}
