/*
 * Base for a selectable item entry in a gacha. It holds the item, game data and assets. refresh
 * asks GachaPresentationLogic whether the new and expire-soon marks apply, leaving how those marks
 * are built and drawn to subclasses through the abstract show and hide methods. Clicks are
 * reported through an ItemComponentListener set with setListener.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.entity.GameData;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.model.presentation.GachaPresentationLogic;

public abstract class ItemComponent extends AbstractComponent {
    //setup
    protected final ItemModel itemModel;
    protected final GameData gameData;
    protected final AssetManager assetManager;
    /**
     * Stays null until setListener is called; subclasses read it to report clicks.
     */
    protected ItemComponentListener listener;

    public ItemComponent(final ItemModel itemModel, final GameData gameData, final AssetManager assetManager) {
        this.itemModel = itemModel;
        this.gameData = gameData;
        this.assetManager = assetManager;
    }

    public ItemModel getItemModel() {
        return itemModel;
    }

    public void setListener(final ItemComponentListener listener) {
        this.listener = listener;
    }

    /**
     * Each mark gets exactly one show or hide call per refresh, so subclasses can rely on refresh
     * to reset both marks.
     */
    public void refresh() {
        if (GachaPresentationLogic.isNewItem(gameData, itemModel)) {
            showNewMark();
        } else {
            hideNewMark();
        }

        if (GachaPresentationLogic.willBeExpiredSoon(itemModel)) {
            showExpireSoonMark();
        } else {
            hideExpireSoonMark();
        }
    }

    /** 情報ボタンを表示するかしないか */
    public abstract boolean hasInfoIconButton();

    public abstract void showNewMark();

    public abstract void hideNewMark();

    public abstract void showExpireSoonMark();

    public abstract void hideExpireSoonMark();

    public interface ItemComponentListener {
        /** アイテムを選択したときに呼ばれる */
        void onClick(final ItemComponent itemComponent);

        /**
         * Also receives a position at which the caller can place an info balloon.
         */
        void onClickInfoButton(final ItemComponent itemComponent, final Vector2 balloonPosition);
    }
}
