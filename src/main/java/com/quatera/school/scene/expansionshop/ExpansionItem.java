/*
 * Builds a 250 by 350 shop tile for one item bought with shell: init lays out the item image, an
 * info icon with a localized overlay, the name, a shell price with a shadowed icon and the owned
 * count, then calls updatePrice to fill in the price, enabled state and count. A click goes to the
 * subclass's onClick when isEnabled is set, and otherwise to onShort with the shell shortfall.
 * updatePrice is public and can run again later to refresh the tile from the current game data.
 */
package com.quatera.school.scene.expansionshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.WarehouseManager;

public abstract class ExpansionItem extends AbstractComponent {
    private final RootStage rootStage;
    private final Item item;
    TextObject nameText;
    BitmapTextObject priceText;
    TextObject countText;
    BitmapTextObject plusText;
    /**
     * Set only by updatePrice; the click listener reads it to choose between onClick and onShort.
     */
    boolean isEnabled;

    public ExpansionItem(RootStage rootStage, Item item) {
        this.rootStage = rootStage;
        this.item  = item;
        setSize(250, 350);
    }

    @Override
    public void init() {
        // The item image is the ITEM atlas region named "item" plus the item id, the same naming
        // the confirm dialog uses.
        TextureAtlas.AtlasRegion atlasRegion = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class).findRegion("item" + item.id);
        AtlasImage shellImage = new AtlasImage(atlasRegion);
        addActor(shellImage);
        shellImage.setScale(0.9f);
        shellImage.setPosition(getWidth()/2, getHeight()/2 + 40, Align.center);

        atlasRegion = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_info");
        AtlasImage infoImage = new AtlasImage(atlasRegion);
        addActor(infoImage);
        infoImage.setScale(0.9f);
        infoImage.setPosition(getWidth()/2 + 70, getHeight()/2 + 100, Align.center);

        plusText = new BitmapTextObject(rootStage, 64, 32);
        addActor(plusText);
        // plusText is placed 5 units right of the info icon's centre so it overlays that icon.
        plusText.setPosition(getWidth()/2 + 75, getHeight()/2 + 100, Align.center);
        String val = LocalizeHolder.INSTANCE.getText("sh_text14", "");
        plusText.setText(val, 28, 0, Color.BLACK, -1);

        nameText = new TextObject(rootStage, 256, 32);
        String name = item.getName(rootStage.gameData.sessionData.lang);
        nameText.setFont(1);
        nameText.setText(name, 26f, 1, -1);
        addActor(nameText);
        nameText.setPosition(getWidth()/2, getHeight()/2 - 60, Align.center);

        atlasRegion = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money1");
        // The shell icon is drawn twice: this half-transparent black copy, offset 2 units right
        // and down, sits under the normal copy added after it and acts as a shadow.
        AtlasImage money_value_shadow = new AtlasImage(atlasRegion);
        money_value_shadow.setColor(0, 0, 0, 0.5f);
        money_value_shadow.setScale(0.34f);
        addActor(money_value_shadow);
        money_value_shadow.setPosition(80 + 2, getHeight()/2 - 90 - 2, Align.center);
        AtlasImage money_value = new AtlasImage(atlasRegion);
        money_value.setScale(0.34f);
        addActor(money_value);
        money_value.setPosition(80, getHeight()/2 - 90, Align.center);
        priceText = new BitmapTextObject(rootStage, 128, 32);
        addActor(priceText);
        priceText.setPosition(getWidth()/2 + 50, getHeight()/2 - 90, Align.center);

        countText = new TextObject(rootStage, 256, 32);
        countText.setFont(1);
        addActor(countText);
        countText.setPosition(getWidth()/2, getHeight()/2 - 160, Align.center);

        // Must run after priceText and countText are created above; calling updatePrice before
        // init would dereference null fields.
        updatePrice();

        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(isEnabled) {
                    onClick();
                } else {
                    // The shortfall is computed at click time from the current price; isEnabled is
                    // also false when the warehouse is full, and then this value can be zero or
                    // negative.
                    int value = ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData) - rootStage.gameData.coreData.shell;
                    onShort(value);
                }
            }
        });
    }

    public void updatePrice() {
        // Price and enabled state both come from ExpansionItemShopLogic, so the shown price and
        // the check use the same value; disabled tiles get a fixed tint instead of white.
        int value = ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData);
        priceText.setText(Integer.toString(value), 26, 4, -1);
        if(ExpansionItemShopLogic.isEnabledItem(rootStage.gameData, item)) {
            priceText.setColor(1f, 1f, 1f, 1f);
            isEnabled = true;
        } else {
            priceText.setColor(new Color(0xc02724ff));
            isEnabled = false;
        }

        int itemCount = WarehouseManager.getWarehouse(rootStage.gameData, item.id);
        // The count line is the localized sh_text13 text filled with the current warehouse count
        // for this item.
        String txt = LocalizeHolder.INSTANCE.getText("sh_text13", Integer.toString(itemCount));
        countText.setText(txt, 23, 1, -1);
    }

    @Override
    public void dispose() {
        nameText.dispose();
        countText.dispose();
    }

    public abstract void onClick();

    public abstract void onShort(int value);
}
