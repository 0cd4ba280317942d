/*
 * Shows the item just won from a gacha. init builds everything inside a frame group: a ribbon
 * title, a sparkle effect, the item fitted to the frame, rarity stars, a name line, an extra note
 * and blinking mark for new items, flower decorations and a close button. That frame is then
 * scaled and anchored in this component, which spans the stage width. What closing does is left to
 * subclasses through onClickedCloseButton.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.model.presentation.GachaPresentationLogic;

/** ガチャ結果画面 */
public abstract class GachaResultWindow extends AbstractComponent {
    private final RootStage rootStage;
    private final ItemModel item;
    /**
     * Controls both the extra new-text line for characters and the blinking new mark.
     */
    private final boolean newItem;
    protected CloseButton closeButton;
    private AtlasImage kirakiraTopLeft;
    private AtlasImage kirakiraTopRight;
    private Actor itemImage;

    public GachaResultWindow(final RootStage rootStage, final ItemModel item, boolean newItem) {
        this.rootStage = rootStage;
        this.item = item;
        this.newItem = newItem;
    }

    @Override
    public void init() {
        // Only the width is taken from the stage; the height stays whatever this component already
        // has.
        setSize(rootStage.getWidth(), getHeight());
        setOrigin(Align.center);

        final Group frameGroup = new Group();
        final TextureAtlas atlas = rootStage.assetManager.get("image/collection_window_detail2_1.txt", TextureAtlas.class);
        final AtlasImage frameImage = new AtlasImage(atlas.findRegion("collection_window_detail2"));
        frameGroup.addActor(frameImage);
        // The frame group takes the frame image's size, so every anchor below is measured against
        // the frame, and the center origin set next is where the final scale is applied from.
        frameGroup.setSize(frameImage.getWidth(), frameImage.getHeight());
        frameGroup.setOrigin(Align.center);
        PositionUtil.setAnchor(frameImage, 1, 0, 0);

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final Group nameRibbonGroup = new Group();
        frameGroup.addActor(nameRibbonGroup);
        final AtlasImage nameRibbonImage = new AtlasImage(commonAtlas.findRegion("common_window_ribon"));
        // With a bottom-left origin the 1.3 horizontal stretch grows in one direction only, and
        // the group size below uses the stretched width so the label is centered on the ribbon as
        // drawn.
        nameRibbonImage.setOrigin(Align.bottomLeft);
        nameRibbonImage.setScale(1.3f, 1f);
        nameRibbonGroup.addActor(nameRibbonImage);
        nameRibbonGroup.setSize(nameRibbonImage.getWidth() * nameRibbonImage.getScaleX(), nameRibbonImage.getHeight() * nameRibbonImage.getScaleY());

        final LabelObject nameRibbonLabelObject = new LabelObject(LabelObject.FontType.DEFAULT, 33, rootStage.getEnvironment().getLang());
        nameRibbonLabelObject.setColor(new Color(0xfffa75ff));
        nameRibbonLabelObject.setAlignment(Align.center);
        nameRibbonLabelObject.setText(LocalizeHolder.INSTANCE.getText("roulette_text16", item.name));
        nameRibbonLabelObject.setSize(nameRibbonLabelObject.getPrefWidth(), nameRibbonLabelObject.getPrefHeight());
        nameRibbonGroup.addActor(nameRibbonLabelObject);
        PositionUtil.setAnchor(nameRibbonLabelObject, 1, 0, 22.5f);

        PositionUtil.setAnchor(nameRibbonGroup, 2, 0, 70);

        // Added before the item image, so the sparkle is drawn under the item.
        final KiraEffectObject kiraEffect = new KiraEffectObject(rootStage.assetManager);
        kiraEffect.setScale(1.8f);
        frameGroup.addActor(kiraEffect);
        PositionUtil.setAnchor(kiraEffect, 1, 0, 40);

        itemImage = GachaPresentationLogic.createItemImage(item, rootStage.assetManager);

        frameGroup.addActor(itemImage);

        // Fit box for the item: 80% of the frame width and 65% of its height.
        final float w = frameGroup.getWidth() * 0.8f;
        final float h = frameGroup.getHeight() * 0.65f;

        float typeScale = 1;
        if (item.type == GachaType.FARM_DECO) {
            //FARM_DECOは拡大して表示
            typeScale = 6f / TextureAtlasConstants.SCALE;
        }

        // Cap taken from the item's own scale relative to this component's scale, reduced by 0.1
        // whenever it exceeds 1.
        float tScaleX = itemImage.getScaleX() / getScaleX();
        if (tScaleX > 1) {
            tScaleX -= 0.1f;
        }

        // The final scale is the smallest of the width fit, the height fit and the cap: a 600x800
        // frame gives a 480x520 box, and a 200x200 item created at scale 1.2, with this component
        // at scale 1, gets min(2.4, 2.6, 1.1) = 1.1.
        float remakeScale = w / itemImage.getWidth() * typeScale;
        remakeScale = Math.min(remakeScale, h / itemImage.getHeight() * typeScale);
        remakeScale = Math.min(remakeScale, tScaleX);

        itemImage.setScale(remakeScale);
        PositionUtil.setAnchor(itemImage, 4, 0, 175);

        final HorizontalGroup rarityImageGroup = GachaPresentationLogic.createRareStars(item.rarity, 40, rootStage.assetManager);
        frameGroup.addActor(rarityImageGroup);
        PositionUtil.setAnchor(rarityImageGroup, 4, 0, 110);

        final Color frameColor = new Color(0x88672fff);

        // Characters get a roulette_text16 line and, when new, a second roulette_text18 line;
        // every other type gets a single roulette_text34 line at its own offset.
        if (item.type == GachaType.CHARA) {
            final LabelObject nameText = new LabelObject(LabelObject.FontType.DEFAULT, 30, frameColor, null, rootStage.getEnvironment().getLang());
            nameText.setText(LocalizeHolder.INSTANCE.getText("roulette_text16", item.name));
            nameText.setAlignment(Align.center);
            frameGroup.addActor(nameText);
            PositionUtil.setAnchor(nameText, 4, 0, 90);

            if (newItem) {
                final LabelObject newText = new LabelObject(LabelObject.FontType.DEFAULT, 30, frameColor, null, rootStage.getEnvironment().getLang());
                newText.setText(LocalizeHolder.INSTANCE.getText("roulette_text18"));
                newText.setAlignment(Align.center);
                frameGroup.addActor(newText);
                PositionUtil.setAnchor(newText, 4, 0, 60);
            }
        } else {
            final LabelObject nameText = new LabelObject(LabelObject.FontType.DEFAULT, 30, frameColor, null, rootStage.getEnvironment().getLang());
            nameText.setText(LocalizeHolder.INSTANCE.getText("roulette_text34", item.name));
            nameText.setAlignment(Align.center);
            frameGroup.addActor(nameText);
            PositionUtil.setAnchor(nameText, 4, 0, 75);
        }

        // Both flowers share one region; the right one is flipped to mirror the left.
        final TextureAtlas.AtlasRegion flowerRegion = commonAtlas.findRegion("LvUP_illust_flower1");
        kirakiraTopLeft = new AtlasImage(flowerRegion);
        kirakiraTopRight = new AtlasImage(flowerRegion);
        kirakiraTopRight.setFlip(true);
        kirakiraTopLeft.setScale(1.1f);
        kirakiraTopRight.setScale(1.1f);
        frameGroup.addActor(kirakiraTopLeft);
        frameGroup.addActor(kirakiraTopRight);
        PositionUtil.setAnchor(kirakiraTopLeft, 10, -75, 20);
        PositionUtil.setAnchor(kirakiraTopRight, 18, 60, 20);
        // Origins set after scaling still matter, because scene2d applies scale around the origin
        // when drawing: the left flower grows from its bottom-right corner, the right one from its
        // bottom-left.
        kirakiraTopLeft.setOrigin(Align.bottomRight);
        kirakiraTopRight.setOrigin(Align.bottomLeft);

        if (newItem) {
            final TextureAtlas commonAtlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage newMark = new AtlasImage(commonAtlas2.findRegion("shop_icon_new1"));
            frameGroup.addActor(newMark);
            PositionUtil.setAnchor(newMark, 4, 0, 155);
            // This cycle starts with the fade, so the mark blinks at once and then stays shown for
            // 1.4 s; one loop lasts 2.3 s.
            newMark.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f), Actions.delay(1.4f))));
        }

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Only forwards to the subclass; closeButton is protected so subclasses can also
                // reach the button.
                onClickedCloseButton();
            }
        };

        final Group closeButtonGroup = new Group();
        closeButtonGroup.addActor(closeButton);
        closeButtonGroup.setScale(1f);
        closeButtonGroup.setSize(closeButton.getWidth(), closeButton.getHeight());
        frameGroup.addActor(closeButtonGroup);
        PositionUtil.setAnchor(closeButtonGroup, 18, 70, 75);
        // Scaled last, after every child has been anchored in unscaled frame coordinates; the
        // scale applies around the center origin set earlier.
        frameGroup.setScale(RootStage.WIDE_SCALE * 0.91f);

        addActor(frameGroup);
        PositionUtil.setAnchor(frameGroup, 1, 0, 0);
    }

    protected abstract void onClickedCloseButton();
}
