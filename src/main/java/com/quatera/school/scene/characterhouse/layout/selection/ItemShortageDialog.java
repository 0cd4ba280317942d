/*
 * A pop-up dialog built on the character house common dialog that always gets a close button and
 * can also show an item's icon and an owned-versus-required count. The short constructor leaves
 * the icon null, so init stops right after adding the close button and only the title and content
 * text appear. The long constructor supplies icon, possession and cost, which init lays out under
 * the window centre. The remaining overrides set the font size, colour and anchor of the title and
 * content labels.
 */
package com.quatera.school.scene.characterhouse.layout.selection;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.characterhouse.layout.CharacterHouseCommonDialog;
import com.quatera.school.scene.characterhouse.layout.powerup.CloseButtonAdapter;

public class ItemShortageDialog extends CharacterHouseCommonDialog {

    /**
     * Item icon added to the window in init; null for the text-only variant, which is what makes
     * init skip the icon and the counter.
     */
    private final AtlasImage itemImage;
    /**
     * Number of the item the player owns, drawn as the left half of the counter; 0 in the
     * text-only variant.
     */
    private final int itemPossession;
    /**
     * Number of the item required, drawn after a slash as the right half of the counter; 0 in the
     * text-only variant.
     */
    private final int itemCost;


    /**
     * Text-only variant: no icon and no counter, only title, content and close button.
     */
    public ItemShortageDialog(RootStage rootStage, String title, String content, boolean isMini) {
        super(rootStage, title, content, isMini);
        this.itemCost = 0;
        this.itemPossession = 0;
        this.itemImage = null;
    }

    /**
     * Variant with icon and counter, for example possession 3 and cost 10 shows "3" followed by
     * "/10" under the icon.
     */
    public ItemShortageDialog(RootStage rootStage, String title, String content, boolean isMini,
                              AtlasImage itemImage, int possession, int cost) {
        super(rootStage, title, content, isMini);
        this.itemCost = cost;
        this.itemPossession = possession;
        this.itemImage = itemImage;
    }

    @Override
    protected void init(Group root) {
        super.init(root);
        // The close button is added before the null check, so both variants get one.
        new CloseButtonAdapter(this, isMiniWindow).addCloseButton(rootStage, root, window);

        if (this.itemImage == null) {
            return;
        }

        // Icon is shown at half scale, centred 20 px below the window centre.
        itemImage.setScale(0.5f);
        window.addActor(itemImage);
        PositionUtil.setCenter(itemImage, 0, -20);

        // Owned count uses the shortage colour and sits 20 px left of centre; the "/cost" part
        // uses the power-up colour at centre, both 75 px below.
        final LabelObject leftText = new LabelObject(LabelObject.FontType.DEFAULT
                , 22, ColorConstants.CharaHouse.ITEM_SHORTAGE, null, rootStage.getEnvironment().getLang());
        final LabelObject rightText = new LabelObject(LabelObject.FontType.DEFAULT
                , 22, ColorConstants.CharaHouse.POWER_UP, null, rootStage.getEnvironment().getLang());

        leftText.setText(String.valueOf(this.itemPossession));
        // String concatenation turns the int cost into text, for example 10 becomes "/10".
        rightText.setText("/" + this.itemCost);

        window.addActor(leftText);
        window.addActor(rightText);
        PositionUtil.setCenter(leftText, -20, -75);
        PositionUtil.setCenter(rightText, 0, -75);

    }

    @Override
    public LabelObject crateTitleObject() {
        return new LabelObject(LabelObject.FontType.DEFAULT
                , 25, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());
    }

    @Override
    protected void titlePosition(LabelObject title) {
        // Title uses anchor code 2 at x -160, and its y of -60 is shifted by the base dialog's
        // getOffsetY.
        PositionUtil.setAnchor(title, 2, -160, -60 + getOffsetY());
    }

    @Override
    protected LabelObject crateContentObject() {
        return new LabelObject(LabelObject.FontType.DEFAULT
                , 25, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());
    }

    @Override
    protected void contentPosition(LabelObject content) {
        // Content uses the same anchor code as the title but at x 0 and y -140, with the same
        // getOffsetY shift.
        PositionUtil.setAnchor(content, 2, 0, -140 + getOffsetY());
    }



    private void payButtonLayout() {
        CommonButton button = new CommonButton(rootStage) {
            @Override
            public void init() {
                super.init();
                final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage moneyImage = new AtlasImage(atlas.findRegion("common_icon_money2"));
                moneyImage.setScale(0.8f);
                imageGroup.addActor(moneyImage);
                PositionUtil.setCenter(moneyImage, -70, 0);

                LabelObject priceText = new LabelObject(LabelObject.FontType.DEFAULT, 26, rootStage.getEnvironment().getLang());
                priceText.setText(LocalizeHolder.INSTANCE.getText("house_text11"));
                imageGroup.addActor(priceText);
                PositionUtil.setCenter(priceText, -35, 0);
            }

            @Override
            public void onClick() {

            }
        };

        button.setScale(0.7f);
        window.addActor(button);
        PositionUtil.setAnchor(button, 4, 0, 30);
    }
}
