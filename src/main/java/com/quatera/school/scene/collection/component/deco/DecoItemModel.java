/*
 * Turns a Shop entry into a collection item. The name, image, and rarity come from the shop data.
 * Purchase state comes from CollectionManager, using the limited check or the regular check
 * depending on the flag. Status is computed in the constructor, and sorting follows shop.orders.
 */
package com.quatera.school.scene.collection.component.deco;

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

public class DecoItemModel extends AbstractDecoItemModel
        implements Comparable<DecoItemModel> {
    public final Shop shop;

    public DecoItemModel(Shop shop, GameData gameData, boolean isLimitedDeco) {
        super(gameData, isLimitedDeco);
        this.shop = shop;
        // The status is derived here from the game data passed in, after the shop field has been
        // set, because setStatus reads it.
        this.setStatus(gameData);
    }

    @Override
    public String getName(Lang lang) {
        return shop.getName(lang);
    }

    @Override
    public Actor getDecoImage(RootStage rootStage) {
        Actor decoImage = DecoImage.create(rootStage.assetManager, shop.id);
        return decoImage;
    }

    @Override
    public Star getStar(RootStage rootStage) {
        return isLimitedDeco ? CollectionTab.Type.LIMITED_DECO.getStar(rootStage, true) : CollectionTab.Type.DECO.getStar(rootStage, true);
    }

    @Override
    public boolean isDecoPurchased() {
        return isLimitedDeco ?  CollectionManager.isLimitedDecoPurchased(this.gameData, this.shop) : CollectionManager.isDecoPurchased(this.gameData, this.shop);
    }

    @Override
    protected void setStatus(GameData gameData) {
        // Limited decos are always visible. For regular decos, an item that is unpurchased and
        // locked becomes a silhouette, one that is unpurchased but unlocked is grayed out, and a
        // purchased one is visible. For example, at level 5 with an unlock level of 10 and no
        // purchase, the result is SILHOUETTE.
        if (isLimitedDeco) {
            this.status = Status.VISIBLE;
        } else if (!CollectionManager
                .isDecoPurchased(gameData, shop) && isLocked(gameData)) {
            this.status = Status.SILHOUETTE;
        } else if (!CollectionManager
                .isDecoPurchased(gameData, shop)) {
            this.status = Status.GRAY_OUT;
        } else {
            this.status = Status.VISIBLE;
        }
    }

    @Override
    protected boolean isLocked(GameData gameData) {
        // An item stays locked only while the player's level is below the unlock level; an equal
        // level counts as unlocked.
        return gameData.coreData.lv < shop.unlocked_lv;
    }

    @Override
    public boolean isRare() {
        // Rare and super rare are the rarity codes 2 and 3; any other code is neither.
        return shop.rare == 2;
    }

    @Override
    public boolean isSuperRare() {
        return shop.rare == 3;
    }

    @Override
    public int compareTo(DecoItemModel another) {
        // Sorts in ascending order, so a smaller orders value comes first. For example, orders of
        // 3 against 7 gives -4, which puts the first item earlier.
        return shop.orders - another.shop.orders;
    }
}
