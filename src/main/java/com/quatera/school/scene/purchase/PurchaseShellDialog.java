/*
 * Confirmation dialog for buying a shell item. It gives IconNumDialog a localized title and a
 * one-entry map from the item image to its amount. It then adds an enlarged button showing the
 * price next to a money icon, with an OK label. A click is forwarded to the abstract onClick,
 * which each subclass implements.
 */
package com.quatera.school.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.IconNumDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.purchase.layout.PurchaseItem;

abstract class PurchaseShellDialog extends IconNumDialog {

    private final PurchaseItem item;

    public PurchaseShellDialog(RootStage rootStage, PurchaseItem item) {
        // The title and icon map come from static helpers, since they are built inside the super
        // call, before item is assigned.
        super(rootStage, getTitle(), "", getIconMap(item));
        this.item = item;
    }

    private static String getTitle() {
        return LocalizeHolder.INSTANCE.getText("sh_text6", "");
    }

    private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getIconMap(final PurchaseItem item) {
        // Capacity 1, because the dialog shows a single icon with its amount.
        ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap = new ObjectMap<>(1);
        iconMap.put(item.imageRegion, item.model.entity.getAmount());
        return iconMap;
    }

    @Override
    protected void init(Group content) {
        super.init(content);

        CommonButton button = new CommonButton(rootStage) {

            @Override
            public void onClick() {
                PurchaseShellDialog.this.onClick();
            }
        };
        content.addActor(button);
        PositionUtil.setCenter(button, 0, -130);
        // The whole button grows 1.35 times; the touch area is then stretched further than the
        // image (1.6 tall, 1.2 wide), so the tappable region reaches past the drawn button.
        button.setScale(button.getScaleX() * 1.35f);
        button.image.setScaleY(button.image.getScaleY() * 1.2f);
        button.shadow.setScaleY(button.shadow.getScaleY() * 1.2f);
        button.touchArea.setScaleY(button.touchArea.getScaleY() * 1.6f);
        button.touchArea.setScaleX(button.touchArea.getScaleX() * 1.2f);
        PositionUtil.setCenter(button.image, 0, 0);
        PositionUtil.setCenter(button.shadow, 7, -7);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage priceIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2"));
        button.imageGroup.addActor(priceIcon);
        priceIcon.setScale(priceIcon.getScaleX() * 0.55f);

        BitmapTextObject priceText = new BitmapTextObject(rootStage, 128, 32);
        priceText.setFont(2);
        autoDisposables.add(priceText);
        priceText.setScale(1.5f);
        button.imageGroup.addActor(priceText);

        // setText returns measured widths; the first is taken as the rendered text width before
        // scaling.
        int[] textWidths = priceText.setText(item.model.entity.getPriceText(), 26, 0, Color.WHITE, -1);
        float priceTextWidth = textWidths[0] * priceText.getScaleX();
        float priceIconWidth = priceIcon.getWidth() * priceIcon.getScaleX();

        // Centres the icon and text pair as one unit: with text 60 and icon 30, adjust is -45, the
        // icon centre is -30 and the text centre is 15, so the pair spans -45 to 45.
        float adjust = -(priceTextWidth + priceIconWidth) / 2;
        PositionUtil.setAnchor(priceIcon, 1, adjust + priceIconWidth / 2, 22);
        PositionUtil.setAnchor(priceText, 1, adjust + priceIconWidth + priceTextWidth / 2, 20);

        TextObject ok = new TextObject(rootStage, 128, 32);
        ok.setFont(1);
        ok.setText(LocalizeHolder.INSTANCE.getText("sh_text7", ""), 25, 0, Color.WHITE, -1);
        autoDisposables.add(ok);
        button.imageGroup.addActor(ok);
        ok.setScale(ok.getScaleX() * 1.3f);
        PositionUtil.setCenter(ok, 0, -18);
    }

    @Override
    protected void showTitle(final String text) {
        super.showTitle(text);
        // Re-renders the title with a 650 width limit and the basic text colour.
        title.setText(text, 28, 0, ColorConstants.TEXT_BASIC, 650);
    }

    /**
     * Subclasses define what confirming the purchase does.
     */
    abstract void onClick();
}
