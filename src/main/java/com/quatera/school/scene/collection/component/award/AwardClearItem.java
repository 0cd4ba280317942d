/*
 * Builds and animates one award card for the clear popup. init places a meter frame, a two-digit
 * position number, three stars, the award icon, the wrapped name and a progress counter, all
 * inside the meter group. clearEffectAction reuses the counter and stars that init created, so
 * init must run first. Its tick loop writes progress back into the model, and at the end it plays
 * a sound, overlays a green star and stops. Text objects are kept in disposeItems and released by
 * dispose.
 */
package com.quatera.school.scene.collection.component.award;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.collection.layout.Star;
import java.util.Locale;

public class AwardClearItem extends AbstractComponent {
    static final float WIDTH = 399.6f;
    static final float HEIGTH = 319f;

    static final float METER_WIDTH = 333f;
    private static final float FIT_SCALE = 0.95f;


    private final RootStage rootStage;
    private final AwardItemModel model;
    private final int position;
    /**
     * Every text object created here is owned by this card and freed in dispose.
     */
    private final Array<Disposable> disposeItems = new Array<>();
    private final Group starGroup = new Group();
    private final Group meter = new Group();
    private final BitmapTextObject clearCountText;

    private Star starLeft, starCenter, starRight;

    public AwardClearItem(RootStage rootStage,
                          AwardItemModel model,
                          int position) {
        this.rootStage = rootStage;
        this.model = model;
        this.position = position;
        // Created in the constructor rather than in init because both fitTextSize and the progress
        // tick redraw into this same object.
        this.clearCountText = new BitmapTextObject(rootStage, 256, 64);
        this.setSize(WIDTH, HEIGTH);
        this.meter.setSize(METER_WIDTH, HEIGTH);
    }

    @Override
    public void init() {

        addActor(meter);
        PositionUtil.setCenter(meter, 0, 0);

        TextureAtlas questAtlas = rootStage.assetManager.get(TextureAtlasConstants.QUEST, TextureAtlas.class);
        TextureAtlas awardAtlas = rootStage.assetManager.get("image/award_1.txt", TextureAtlas.class);
        // The frame ends up at 0.7 × 0.95 = 0.665 divided by QUEST_SCALE.
        float s = 0.7f / TextureAtlasConstants.QUEST_SCALE;
        // Only a fully cleared award (TASK3_CLEAR) gets a drop shadow drawn under its frame. Every
        // other status uses the plain frame.
        if (model.status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
            AtlasImage meterFrame = new AtlasImage(questAtlas.findRegion("quest_meter_X")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            meter.addActor(meterFrame);
            meterFrame.setScale(s * FIT_SCALE);
            PositionUtil.setCenter(meterFrame, 0, 0);
        } else {
            AtlasImage meterFrame = new AtlasImage(questAtlas.findRegion("quest_meter_X"));
            meterFrame.setScale(s * FIT_SCALE);
            meter.addActor(meterFrame);
            PositionUtil.setCenter(meterFrame, 0, 0);
        }

        BitmapTextObject numberText = new BitmapTextObject(rootStage, 64, 32);
        numberText.setFont(2);
        disposeItems.add(numberText);
        // Zero-padded to two digits: position 7 shows "07", and 123 stays "123".
        numberText.setText(String.format("%02d", position), 27, 0, model.getTextColor(), -1);
        meter.addActor(numberText);
        PositionUtil.setAnchor(numberText, Align.top, 0, -30);

        starLeft = model.getLeftStar(rootStage);
        starCenter = model.getMiddleStar(rootStage);
        starRight = model.getRightStar(rootStage);
        starGroup.addActor(starLeft);
        starGroup.addActor(starCenter);
        starGroup.addActor(starRight);
        meter.addActor(starGroup);
        // One star's scaled width plus a 2px gap; the group is three of these wide so the left,
        // center and right anchors spread the stars evenly.
        float width = starLeft.getWidth() * starLeft.getScaleX() + 2f;
        float height = starLeft.getHeight() * starLeft.getScaleY();
        starGroup.setSize(width * 3, height);
        PositionUtil.setAnchor(starLeft, Align.left, 0f, 0);
        PositionUtil.setAnchor(starCenter, Align.center, 0f, 0);
        PositionUtil.setAnchor(starRight, Align.right, 0f, 0);

        PositionUtil.setAnchor(starGroup, Align.top, 0, -65);

        final float AWARD_ICON_SIZE = 170f;
        final float AWARD_ICON_OFFSET = -30f;

        // If building the icon throws, the error is logged and the card is drawn without an icon.
        try {
            String regionName = String.format(Locale.ROOT, "award-icon%d", model.award.id);
            AtlasImage icon = new AtlasImage(awardAtlas.findRegion(regionName));
            meter.addActor(icon);
            // Scales the icon to 170px wide: a 340px region gets 0.5.
            float awardIconScale = AWARD_ICON_SIZE / icon.getWidth();
            icon.setScale(awardIconScale);
            PositionUtil.setAnchor(icon, Align.left, AWARD_ICON_OFFSET, 0);
        } catch (Exception e) {
            Logger.debug("Failed to find icon for award#id=" + model.award.id, e);
        }

        TextObject nameText = new TextObject(rootStage, 256, 256);
        nameText.setFont(1);
        disposeItems.add(nameText);

        // Wrap width for the name: 333 × 0.93 − 170 + 30 = 169.69, truncated to 169.
        float maxWidth = meter.getWidth() * 0.93f - AWARD_ICON_SIZE - AWARD_ICON_OFFSET;
        final float basePoint = 25f;
        float point = basePoint;
        final float maxHeight = 120f;
        // result[1] is the rendered height; the point size drops by 1 per retry until the text is
        // at most 120px tall.
        int[] result = nameText.setText(model.getName(rootStage), point, 4, model.getTextColor(), (int) maxWidth);
        if (maxHeight < result[1]) {
            while (maxHeight < result[1]) {
                point -= 1f;
                result = nameText.setText(model.getName(rootStage), point, 4, model.getTextColor(), (int) maxWidth);
            }
        }

        meter.addActor(nameText);
        // Starts 140px from the left edge, to the right of the icon.
        float xOffset = 140f;
        PositionUtil.setAnchor(nameText, Align.left, xOffset, 0);

        clearCountText.setFont(2);
        disposeItems.add(clearCountText);
        fitTextSize(model.getClearCountText(rootStage));
        meter.addActor(clearCountText);
        PositionUtil.setAnchor(clearCountText, Align.bottom, 0, 35);

    }

    public Action clearEffectAction() {
        final int targetProgress = model.getTargetProgress();
        // Ticks begin at the current value. For current 3 and target 5, ticks show 3, 4 and 5, and
        // the fourth tick finishes.
        final int currentProgress = model.getProgress();
        final Action action = Actions.forever(Actions.sequence(
                Actions.delay(0.3f),
                Actions.run(new Runnable() {
                    private int progress = currentProgress;

                    @Override
                    public void run() {
                        if (progress <= targetProgress) {
                            // Post-increment: the model gets the old value and the next tick moves
                            // one higher.
                            model.setProgress(progress++);
                            setClearCountText();
                        } else {
                            rootStage.seManager.play("se/success1.mp3");
                            setNewStar();
                            // Removes every action on this card, including the forever loop that
                            // called it, which ends the ticking.
                            clearActions();
                        }
                    }
                })
        ));

        // Wrapped in a run so the endless loop lives on this card rather than in the caller's
        // sequence. The run finishes at once, so the caller's next steps proceed while the counter
        // ticks; a forever action placed directly in that sequence would never let it advance.
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                addAction(action);
            }
        });
    }

    private void setClearCountText() {
        // Renders as "<4/5>".
        fitTextSize(String.format("<%d/%d>", model.getProgress(), model.getTargetProgress()));
    }

    /**
     * The current status picks the next slot: NOT_CLEAR uses the left star, TASK1_CLEAR the center
     * and TASK2_CLEAR the right. A green star is laid over the slot and the old star hidden; any
     * other status adds nothing.
     */
    private void setNewStar() {
        Star star = Star.smallGreen(rootStage);
        if (model.status == CollectionManager.AwardClearStatus.NOT_CLEAR) {
            starGroup.addActor(star);
            PositionUtil.setAnchor(star, Align.left, 0, 0);
            starLeft.setVisible(false);
        } else if (model.status == CollectionManager.AwardClearStatus.TASK1_CLEAR) {
            starGroup.addActor(star);
            PositionUtil.setAnchor(star, Align.center, 0, 0);
            starCenter.setVisible(false);
        } else if (model.status == CollectionManager.AwardClearStatus.TASK2_CLEAR) {
            starGroup.addActor(star);
            PositionUtil.setAnchor(star, Align.right, 0, 0);
            starRight.setVisible(false);
        }
    }

    @Override
    public String toString() {
        return model.award.name_ja;
    }

    @Override
    public void dispose() {
        for (Disposable item : disposeItems) {
            item.dispose();
        }
    }


    /**
     * maxWidth is computed before the local FIT_SCALE (0.7) shadows the field (0.95): 0.95 × 333 ×
     * 0.7 ≈ 221.4. Sizes go from 39 down until the width fits; if none fits, the text stays at
     * size 1.
     */
    private void fitTextSize(String rarityText) {
        int rSize = 39;
        final float maxWidth = FIT_SCALE * meter.getWidth();
        final float FIT_SCALE = 0.7f;
        final float fitWidth = maxWidth * FIT_SCALE;
        while (rSize > 0) {
            int[] result = clearCountText.setText(rarityText, rSize, 0, model.getTextColor(), -1);
            if (result[0] < fitWidth) {
                return;
            }
            rSize -= 1;
        }
    }
}
