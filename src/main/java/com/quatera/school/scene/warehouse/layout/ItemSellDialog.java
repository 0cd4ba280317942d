/*
 * Shows a window for selling a chosen quantity of one stocked item. init lays out the item name,
 * description, minus and plus buttons around a WareHouseItem, a price panel, and sell and close
 * buttons. The WareHouseItem's count is the shared state: the minus and plus handlers keep it
 * between 1 and the current stock, and updateSalePrice reads it to show the total from
 * WarehouseManager.sellPrice. Selling checks WarehouseManager.isSellable, sells, calls the onSell
 * hook and closes; if the check fails, the error text is shown instead.
 */
package com.quatera.school.scene.warehouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.SquareButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.warehouse.model.ItemData;

public class ItemSellDialog extends CommonWindow {
    /**
     * Fixed for the dialog's lifetime; init looks the item up in ItemHolder by this id, and every
     * stock, price and sell call passes it.
     */
    private final int itemId;
    /**
     * Holds the currently selected quantity, which getItemCount reads back for pricing and
     * selling.
     */
    private WareHouseItem wareHouseItem;
    /**
     * Built hidden in init and made visible only when a sell attempt fails the isSellable check.
     */
    private TextObject errorText;
    private TextObject salePriceText;

    public ItemSellDialog(RootStage rootStage, int itemId) {
        super(rootStage);

        this.itemId = itemId;
    }

    @Override
    protected void init(Group smallGroup) {
        super.init(smallGroup);

        // This atlas supplies the minus and plus icons and the coin icon in the price panel.
        TextureAtlas productAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        Item item = ItemHolder.INSTANCE.findById(itemId);
        String name = item.getName(rootStage.gameData.sessionData.lang);
        {
            TextObject textObject = new TextObject(rootStage, 1024, 64);
            autoDisposables.add(textObject);
            textObject.setFont(1);
            textObject.setText(name, 35, 0, ColorConstants.TEXT_BASIC, -1);
            window.addActor(textObject);
            PositionUtil.setAnchor(textObject, Align.top, 0, -60);
        }
        {
            TextureAtlas productAtlas2 = rootStage.assetManager.get("image/lvup_1.txt", TextureAtlas.class);
            AtlasImage image = new AtlasImage(productAtlas2.findRegion("LvUP_window_base", -1));
            image.setScale(0.7f);
            window.addActor(image);
            PositionUtil.setAnchor(image, Align.top, 0, -120);
        }
        {
            TextObject textObject = new TextObject(rootStage, 1024, 64);
            autoDisposables.add(textObject);
            textObject.setFont(1);
            textObject.setText(item.getItemDescription(rootStage.gameData.sessionData.lang), 28, 0, ColorConstants.TEXT_BASIC, -1);
            window.addActor(textObject);
            PositionUtil.setAnchor(textObject, Align.top, 0, -125);
        }
        {
            TextObject textObject = new TextObject(rootStage, 1024, 64);
            autoDisposables.add(textObject);
            textObject.setFont(1);
            textObject.setText(LocalizeHolder.INSTANCE.getText("si_text5"), 28, 0, ColorConstants.TEXT_BASIC, -1);
            window.addActor(textObject);
            PositionUtil.setAnchor(textObject, Align.top, 0, -175);
        }
        {
            SquareButton button = new SquareButton(rootStage, 3) {
                @Override
                public void onClick() {
                    onClickMinusButton();
                }
            };
            button.setScale(0.4f);
            window.addActor(button);
            PositionUtil.setAnchor(button, Align.center, -120, -50);
            AtlasImage image = new AtlasImage(productAtlas.findRegion("common_button_minus"));
            image.setScale(1.5f);
            button.imageGroup.addActor(image);
            PositionUtil.setCenter(image, 0, 0);
        }
        {
            // The current stock count; it fills the new ItemData, and updateCount(1) below then
            // replaces it, so the selection starts at one rather than at the full stock.
            int warehouse = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
            ItemData itemData = new ItemData(item, warehouse);
            wareHouseItem = new WareHouseItem(rootStage, itemData);
            wareHouseItem.setScale(0.75f);
            window.addActor(wareHouseItem);
            PositionUtil.setCenter(wareHouseItem, 0, -40);
            wareHouseItem.updateCount(1);
        }
        {
            SquareButton button = new SquareButton(rootStage, 3) {
                @Override
                public void onClick() {
                    onClickPlusButton();
                }
            };
            button.setScale(0.4f);
            window.addActor(button);
            PositionUtil.setCenter(button, 120, -50);
            AtlasImage image = new AtlasImage(productAtlas.findRegion("common_button_rubyshop"));
            image.setScale(1.5f);
            button.imageGroup.addActor(image);
            PositionUtil.setCenter(image, 0, 0);
        }
        {
            // The error label sits at the bottom right and starts invisible; onClickSellButton
            // reveals it.
            errorText = new TextObject(rootStage, 512, 64);
            autoDisposables.add(errorText);
            errorText.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("si_text11");
            errorText.setText(text, 20, 0, new Color(0x88672fff), -1);
            window.addActor(errorText);
            PositionUtil.setAnchor(errorText, Align.bottomRight, -250, 65);
            errorText.setVisible(false);
        }

        {
            Group group = new Group();

            {
                TextureAtlas productAtlas2 = rootStage.assetManager.get("image/product_1.txt", TextureAtlas.class);
                AtlasImage image = new AtlasImage(productAtlas2.findRegion("product_window_mini"));
                // The group takes the panel image's scaled size so that the coin icon and the
                // price text anchor to the panel's edges.
                group.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
                group.addActor(image);
                PositionUtil.setCenter(image, 0, 0);
            }

            {
                AtlasImage image = new AtlasImage(productAtlas.findRegion("common_icon_money1"));
                image.setScale(0.5f);
                group.addActor(image);
                PositionUtil.setAnchor(image, Align.left, 20, 0);
            }

            {
                salePriceText = new TextObject(rootStage, 128, 64);
                autoDisposables.add(salePriceText);

                salePriceText.setFont(2);
                // This needs wareHouseItem, which is built earlier in init; the price block must
                // stay after the item block or updateSalePrice would read a null field.
                updateSalePrice();
                group.addActor(salePriceText);
                PositionUtil.setAnchor(salePriceText, Align.right, -25, -5);
            }

            window.addActor(group);
            PositionUtil.setAnchor(group, Align.bottomRight, -200, 65);
        }

        {
            CommonSmallButton button = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    onClickSellButton();
                }
            };
            button.setScale(0.6f);
            window.addActor(button);
            PositionUtil.setAnchor(button, Align.bottomRight, -100, 70);

            TextObject textObject = new TextObject(rootStage, 128, 64);
            autoDisposables.add(textObject);
            textObject.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("si_text4");
            textObject.setText(text, 27, 0, Color.WHITE, -1);
            // This cancels the button's 0.6 scale so the label draws at full size: 0.6 × 5/3 = 1.
            textObject.setScale(5f / 3f);
            button.imageGroup.addActor(textObject);
            PositionUtil.setCenter(textObject, 0, 0);
        }

        {
            CloseButton button = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    ItemSellDialog.this.closeScene();
                }
            };
            button.setScale(0.4f);
            window.addActor(button);
            PositionUtil.setAnchor(button, Align.topRight, 5, 5);
        }

    }


    /**
     * Lowers the count by one, but never below one: at a count of 1 the new value 0 fails the
     * check and nothing changes.
     */
    private void onClickMinusButton() {
        int count = wareHouseItem.getItemCount() - 1;
        if (count >= 1) {
            wareHouseItem.updateCount(count);
            updateSalePrice();
        }
    }

    /**
     * Raises the count by one up to the stock, which is read fresh on each click. For example,
     * with 3 in stock and a count of 3, the new value 4 exceeds 3 and is ignored.
     */
    private void onClickPlusButton() {
        int count = wareHouseItem.getItemCount() + 1;
        if (count <= WarehouseManager.getWarehouse(rootStage.gameData, itemId)) {
            wareHouseItem.updateCount(count);
            updateSalePrice();
        }
    }

    /**
     * Recomputes the total from the item id and the current count each time either button changes
     * it, and redraws the price text.
     */
    private void updateSalePrice() {
        int itemCount = wareHouseItem.getItemCount();
        String s = String.valueOf(WarehouseManager.sellPrice(itemId, itemCount));
        salePriceText.setText(s, 25, Align.left, ColorConstants.TEXT_BASIC, -1);
    }

    /**
     * The stock is checked and changed only here. On success the item is sold, onSell runs and
     * then the dialog closes; on failure the dialog stays open with the error shown.
     */
    private void onClickSellButton() {
        int itemCount = wareHouseItem.getItemCount();
        if (WarehouseManager.isSellable(rootStage.gameData, itemId, itemCount)) {
            WarehouseManager.sellItem(rootStage.gameData, itemId, itemCount);
            onSell(itemId, itemCount);
            closeScene();
        } else {
            errorText.setVisible(true);
        }
    }


    /**
     * Empty hook for subclasses, called after the sale has updated game data and before the dialog
     * closes.
     */
    protected void onSell(int itemId, int itemCount) {

    }
}
