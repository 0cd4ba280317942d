/*
 * Renders a power-up button that shows an item icon and how many of that item the player holds
 * against how many the next level costs. Subclasses choose the item and the cost for each
 * buttonIndex through getItemId and getCost. init must run before levelUpButtonLayout, because it
 * creates the Count and Cost holders that the layout fills. levelUpButtonLayout can be called
 * again to refresh the button: it replaces the icon and labels and recomputes the shortage state.
 */
package com.quatera.school.scene.characterhouse.layout.powerup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.SearchLv;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.WarehouseManager;

public abstract class PowerUpButton extends AbstractButton {

    private Count count;
    public Cost cost;
    private AtlasImage itemImage;
    public AtlasImage shortageItemImage;
    /**
     * Cleared when the item atlas has no icon for the item; nothing in this class sets it back to
     * true.
     */
    public boolean active = true;
    /**
     * Set by refreshText: true when the held count is below the cost. It decides where the cost
     * label is placed.
     */
    private boolean isShortage;

    public int buttonIndex;

    public PowerUpButton(RootStage stage, int index) {
        super(stage, stage.assetManager.get("image/expedition.txt", TextureAtlas.class).findRegion("expeditionhouse_button2"));
        this.buttonIndex = index;
    }

    @Override
    public void init() {
        super.init();
        count = new Count();
        cost = new Cost();
        TextureAtlas.AtlasRegion barTexture = rootStage.assetManager.get("image/common.txt", TextureAtlas.class)
                .findRegion("common_button_halfsquare2_shadow");
        shadow = new AtlasImage(barTexture);
    }

    public void levelUpButtonLayout(TextureAtlas itemAtlas, SearchLv searchLv) {
        // The cost and the held count are stored before the texture check, so they are updated
        // even when the button ends up hidden.
        int itemId = getItemId(searchLv, buttonIndex);
        cost.value = getCost(searchLv, buttonIndex);
        count.value = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
        TextureAtlas.AtlasRegion texture = itemAtlas.findRegion("item" + itemId);
        // A missing region hides the button and marks it inactive, and the method returns before
        // any icon or label is rebuilt.
        if (texture == null) {
            setVisible(false);
            active = false;
            return;
        }
        shortageItemImage = new AtlasImage(texture);
        // Removes the icon left by an earlier layout call, so repeated refreshes do not stack
        // images.
        if (itemImage != null) {
            itemImage.remove();
        }
        itemImage = new AtlasImage(texture);
        itemImage.setScale(0.5f);
        imageGroup.addActor(itemImage);
        PositionUtil.setCenter(itemImage, 0, 30);

        // Old labels must be dropped before new ones are built, because the fields are reassigned
        // just below.
        resetLabel();
        count.label = new LabelObject(LabelObject.FontType.ALPHABET, 28, ColorConstants.CharaHouse.ITEM_SHORTAGE, null,
                rootStage.getEnvironment().getLang());
        cost.label = new LabelObject(LabelObject.FontType.ALPHABET, 28, Color.WHITE, null, rootStage.getEnvironment().getLang());
        refreshText(searchLv, itemId);
        imageGroup.addActor(count.label);
        imageGroup.addActor(cost.label);
        // Two-digit counts are shifted 10 pixels further left to make room for the wider number.
        if (count.value >= 10) {
            PositionUtil.setCenter(count.label, -30, -20);
        } else {
            PositionUtil.setCenter(count.label, -20, -20);
        }
        // In the shortage case the cost label holds only "/cost", so it sits 15 pixels further
        // right than when it holds "count/cost".
        PositionUtil.setCenter(cost.label, isShortage ? -5 : -20, -20);
    }

    /**
     * Hides the old labels rather than removing them from imageGroup, then nulls the references so
     * the next layout builds fresh ones.
     */
    private void resetLabel() {
        if (count.label != null) {
            count.label.setVisible(false);
            count.label = null;
        }
        if (cost.label != null) {
            cost.label.setVisible(false);
            cost.label = null;
        }
    }

    private void refreshText(SearchLv searchLv, int itemId) {
        // For example, holding 12 with a cost of 10 shows one label, "12/10". Holding 3 with a
        // cost of 10 shows "3" in the shortage colour next to "/10".
        if (count.value >= cost.value) {
            cost.label.setText(count.value + "/" + cost.value);
            count.label.setText("");
            count.label.setVisible(false);
            cost.label.setVisible(true);
            isShortage = false;
        } else {
            count.label.setText(String.valueOf(count.value));
            cost.label.setText("/" + cost.value);
            count.label.setVisible(true);
            cost.label.setVisible(true);
            isShortage = true;
        }
    }

    protected abstract int getCost(SearchLv searchLv, int buttonIndex);

    protected abstract int getItemId(SearchLv searchLv, int buttonIndex);

    private static class Count {
        public LabelObject label;
        private int value;
    }

    public static class Cost {
        public LabelObject label;
        public int value;
    }
}
