/*
 * Builds one award tile: a 319-square meter group centered in a wider component. The meter stacks
 * a shadow, an empty fill, a partial fill cut to the award's clear level, and a frame, then adds a
 * page number, three stars, the award icon, the wrapped name and a progress count on top. All
 * values come from an AwardItemModel. The private progress helpers use levelImage, the stars and
 * the meter's size, so they only work after init has built them. Text objects are gathered in
 * disposeItems and released together by dispose.
 */
package com.quatera.school.scene.collection.component.award;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.AtlasImageRegionObject;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.layout.Star;
import java.util.Locale;

public class AwardItem extends AbstractComponent {
    /**
     * The tile is 1.2 times the meter size (382.8 by 319), while the meter group stays 319 square
     * and is centered inside it.
     */
    static final float WIDTH = 319.0f * 1.2f;
    static final float HEIGTH = 319.0f;
    static final float METER_WIDTH = 319.0f;

    private static final float FIT_SCALE = 0.95f;
    /**
     * Holds every BitmapTextObject and TextObject made for this tile so dispose can release them;
     * the atlas images are not added here.
     */
    private final Array<Disposable> disposeItems = new Array<>();
    private final Group starGroup = new Group();
    private final Group meter = new Group();
    private final RootStage rootStage;
    private final AwardItemModel model;
    private final int position;
    /**
     * Created in the constructor and reused by fitTextSize, which rewrites its text at smaller and
     * smaller sizes.
     */
    private final BitmapTextObject clearCountText;

    private AtlasImageRegionObject levelImage;
    private Star starLeft;
    private Star starCenter;
    private Star starRight;

    public AwardItem(RootStage rootStage, AwardItemModel model, int position) {
        this.rootStage = rootStage;
        this.model = model;
        this.position = position;
        this.clearCountText = new BitmapTextObject(rootStage, 256, 64);

        setSize(WIDTH, HEIGTH);
        meter.setSize(METER_WIDTH, HEIGTH);
    }

    @Override
    public void init() {
        addActor(meter);
        PositionUtil.setCenter(meter, 0, 0);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas awardAtlas = rootStage.assetManager.get("image/award_1.txt", TextureAtlas.class);

        // The shadow reuses the frame region, tinted black at 45% alpha, scaled to 329 wide and
        // shifted 3 right and 3 down so it shows behind the meter.
        AtlasImage backMeter = new AtlasImage(commonAtlas.findRegion("collection_icon_masu2"));
        backMeter.setColor(0, 0, 0, 0.45f);
        backMeter.setScale(329f / backMeter.getWidth());
        meter.addActor(backMeter);
        PositionUtil.setCenter(backMeter, 3, -3);

        AtlasImage emptyMeter = new AtlasImage(commonAtlas.findRegion("collection_icon_masu1"));
        emptyMeter.setScale(319f / emptyMeter.getWidth());
        meter.addActor(emptyMeter);
        PositionUtil.setCenter(emptyMeter, 0, 0);

        // The fill uses the same region as the empty meter. Full width and getClearLevel (0 to 1)
        // are passed as the region size, so progress 3 of target 10 shows a 0.3 height share.
        TextureAtlas.AtlasRegion region = commonAtlas.findRegions("collection_icon_masu1").first();
        levelImage = new AtlasImageRegionObject(region);
        levelImage.setColor(0xFF / 255f, 0xC1 / 255f, 0xBE / 255f, 1.0f);
        levelImage.setScale(319f / levelImage.getWidth());
        meter.addActor(levelImage);
        PositionUtil.setCenter(levelImage, 0, 0);
        levelImage.setTextureRegionSize(1.0f, model.getClearLevel());

        // The frame is added after the fill so it draws on top; scene2d draws children in the
        // order they are added.
        AtlasImage meterFrame = new AtlasImage(commonAtlas.findRegion("collection_icon_masu2"));
        meterFrame.setColor(0xFF / 255f, 0xEA / 255f, 0xAA / 255f, 1.0f);
        meterFrame.setScale(329f / meterFrame.getWidth());
        meter.addActor(meterFrame);
        PositionUtil.setCenter(meterFrame, 0, 0);

        // Fully cleared awards replace the frame and fill colors set above with a second pair.
        if (model.status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
            meterFrame.setColor(0xFF / 255f, 0xD7 / 255f, 0x1E / 255f, 1.0f);
            levelImage.setColor(0xFD / 255f, 0xFF / 255f, 0x66 / 255f, 1.0f);
        }

        BitmapTextObject pageNo = new BitmapTextObject(rootStage, 64, 32);
        pageNo.setFont(2);
        disposeItems.add(pageNo);
        // %02d pads the position to two digits, so 7 becomes "07".
        pageNo.setText(String.format("%02d", position), 27, 0, model.getTextColor(), -1);
        meter.addActor(pageNo);
        PositionUtil.setAnchor(pageNo, Align.top, 0, -30);

        starLeft = model.getLeftStar(rootStage);
        starCenter = model.getMiddleStar(rootStage);
        starRight = model.getRightStar(rootStage);

        starGroup.addActor(starLeft);
        starGroup.addActor(starCenter);
        starGroup.addActor(starRight);

        meter.addActor(starGroup);
        // Each slot is the left star's scaled width plus 2 px. The group is three slots wide, so
        // the left, center and right anchors spread the stars evenly.
        float spacing = 2.0f;
        float imageWidth = starLeft.getWidth() * starLeft.getScaleX() + spacing;
        float imageHeight = starLeft.getHeight() * starLeft.getScaleY();
        starGroup.setSize(imageWidth * 3, imageHeight);
        PositionUtil.setAnchor(starLeft, Align.left, 0, 0);
        PositionUtil.setAnchor(starCenter, Align.center, 0, 0);
        PositionUtil.setAnchor(starRight, Align.right, 0, 0);
        PositionUtil.setAnchor(starGroup, Align.top, 0, -65);

        float size = 170f;
        // If building the icon fails, for example because the award atlas has no region for this
        // id, the failure is logged at debug level and the rest of the tile is still built without
        // an icon.
        try {
            // Locale.ROOT keeps the id's digits ASCII whatever the device locale is.
            String awardImageName = String.format(Locale.ROOT, "award-icon%d", model.award.id);
            AtlasImage awardImage = new AtlasImage(awardAtlas.findRegion(awardImageName));
            meter.addActor(awardImage);
            awardImage.setScale(size / awardImage.getWidth());
            PositionUtil.setAnchor(awardImage, Align.left, -30, 0);
        } catch (Exception e) {
            Logger.debug("Failed to find icon for award#id=" + model.award.id, e);
        }

        TextObject name = new TextObject(rootStage, 256, 256);
        name.setFont(1);
        disposeItems.add(name);
        // x is the wrap width for the name and y its height limit: 319 * 0.93 - 170 + 30 = 156.67
        // (cast to 156) wide and 120 tall.
        float x = meter.getWidth() * 0.93f - size - -30;
        float y = size - 50;
        float defaultFontSize = 25;
        float fontSize = defaultFontSize;
        int[] dimen;
        dimen = name.setText(model.getName(rootStage), fontSize, 4, model.getTextColor(), (int) x);
        // shrink the font until the name fits in the available height
        while (y < dimen[1]) {
            // setText returns the rendered size, with index 1 the height; each pass renders again
            // one point smaller (25, 24, 23 ...) until the height is at most 120.
            fontSize--;
            dimen = name.setText(model.getName(rootStage), fontSize, 4, model.getTextColor(), (int) x);
        }
        meter.addActor(name);
        // The name sits 140 right of the meter's left edge, beside the icon anchored at -30.
        PositionUtil.setAnchor(name, Align.left, 50 + 90, 0);

        clearCountText.setFont(2);
        disposeItems.add(clearCountText);
        // The first count comes from the model: "<n/target>", or "<n>" once fully cleared.
        fitTextSize(model.getClearCountText(rootStage));
        meter.addActor(clearCountText);
        PositionUtil.setAnchor(clearCountText, Align.bottom, 0, 25);
    }

    @Override
    public String toString() {
        return model.award.name_ja;
    }

    @Override
    public void dispose() {
        // Only the text objects are released; the atlases belong to the asset manager.
        for (Disposable disposeItem : disposeItems) {
            disposeItem.dispose();
        }
    }

    private void setVisualProgress() {
        // Unlike getClearLevel, this ratio is not capped and ignores the cleared status, so 12 of
        // 10 gives 1.2.
        float height = model.getProgress() * 1.0f / model.getTargetProgress();
        levelImage.setTextureRegionSize(1.0f, height);
    }

    private void setClearCountText() {
        // Always uses the "<progress/target>" form, even for a fully cleared award.
        String textNum = String.format("<%d/%d>", model.getProgress(), model.getTargetProgress());
        fitTextSize(textNum);
    }

    private void fitTextSize(String textNum) {
        // Tries sizes 39 down to 1 and keeps the first whose width is under 319 * 0.95 * 0.7 =
        // 212.135; if none fits, the text stays at size 1.
        for (int i = 39; i > 0; i--) {
            int[] size = clearCountText.setText(textNum, i, 0, model.getTextColor(), -1);
            if (size[0] < meter.getWidth() * FIT_SCALE * 0.7f) {
                break;
            }
        }
    }

    private void setNewStar() {
        // The status picks the slot of the next task: NOT_CLEAR takes the left slot, TASK1_CLEAR
        // the center and TASK2_CLEAR the right. The new green star is laid over that slot and the
        // old star there is hidden. For any other status the star is created but never added.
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
}
