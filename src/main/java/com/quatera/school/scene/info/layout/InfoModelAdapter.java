/*
 * Builds one inbox row for an InfoData entry: a tiled background, the reward name and count, the
 * creation date when set, the title, the note text, a reward icon chosen by rewardType, and either
 * a receive button or, for a locked character reward of type 16, an info icon that opens an
 * explanation dialog. The constructor only stores its inputs and makes an InfoModel, which
 * supplies the reward name; layout happens in init. Reward icons are fitted into a 60-unit box by
 * setScale. The text objects, button and icon are collected in disposableArray and disposed
 * together with the row.
 */
package com.quatera.school.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.InfoIcon;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.InfoManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.info.InfoScene;
import com.quatera.school.scene.info.model.InfoModel;

import java.util.Locale;
import java.util.TimeZone;

public class InfoModelAdapter extends AbstractComponent {
    private static final float TITLE_WIDTH = 320;
    private static final float MESSAGE_WIDTH = 400;
    private static final float ITEM_NAME_WIDTH = 200;

    /**
     * InfoScene uses these to size the list and to space rows 5 units apart.
     */
    public static final float ROW_WIDTH = 896;
    public static final float ROW_HEIGHT = 72;

    private final RootStage stage;
    private final InfoData infoData;
    /**
     * Holds the text objects, the receive button and the info icon; the reward actor and
     * background images are not added.
     */
    private final Array<Disposable> disposableArray = new Array<Disposable>();
    private final InfoModel model;
    private final InfoScene infoScene;

    public InfoModelAdapter(final RootStage stage, final InfoScene scene, final InfoData infoData) {
        this.stage = stage;
        this.infoData = infoData;
        this.model = new InfoModel(infoData, stage);
        this.infoScene = scene;
    }

    @Override
    public void init() {
        this.setSize(ROW_WIDTH, ROW_HEIGHT);

        TextureAtlas.AtlasRegion tex = stage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_tile");
        // 13 tiles, each 89 wide and stepped 68 apart so neighbours overlap by 21; the last front
        // tile starts at 12 * 68 - 1 = 815 and ends at 904.
        for (int i = 0; i < 13; i++) {
            int separateWidth = 89;
            int posX = i * separateWidth - i * 21;
            Image back = new Image(tex);
            back.setHeight(ROW_HEIGHT);
            back.setWidth(separateWidth);
            this.addActor(back);
            PositionUtil.setAnchor(back, Align.topLeft, posX + 3, -2);
            // The back copy is 4 units right of and 2 below its front tile and tinted
            // half-transparent black; it is added first, so it draws underneath as a shadow.
            back.setColor(0, 0, 0, 0.5f);

            Image front = new Image(tex);
            front.setHeight(ROW_HEIGHT);
            front.setWidth(separateWidth);
            this.addActor(front);
            PositionUtil.setAnchor(front, Align.topLeft, posX - 1, 0);
        }

        TextObject itemName = itemName();
        this.addActor(itemName);
        disposableArray.add(itemName);
        PositionUtil.setAnchor(itemName, Align.left, 115, 0);

        // A createDateTime of 0 means no date label is shown.
        if (0 != infoData.createDateTime) {
            TextObject created = created();
            this.addActor(created);
            disposableArray.add(created);
            PositionUtil.setAnchor(created, Align.topLeft, 320, 12);
        }

        TextObject title = title();
        this.addActor(title);
        disposableArray.add(title);
        PositionUtil.setAnchor(title, Align.topLeft, 405, 12);

        TextObject message = message();
        this.addActor(message);
        disposableArray.add(message);
        PositionUtil.setAnchor(message, Align.left, TITLE_WIDTH, -12);


        Actor reward = item();
        this.addActor(reward);
        PositionUtil.setAnchor(reward, Align.center, -376, 0);

        // A locked character reward never gets a receive button; only rewardType 16 gets the info
        // icon, so other locked types show neither.
        if (InfoManager.isBeingLockedCharaReward(infoData, this.stage.gameData)) {
            if (infoData.rewardType == 16) {
                final InfoIcon infoIcon = new InfoIcon(stage) {
                    @Override
                    public void onClick() {
                        showCannotReceiveCharaYetDialog();
                    }
                };
                infoIcon.setScale(infoIcon.getScaleX() * 1.3f);
                this.addActor(infoIcon);
                disposableArray.add(infoIcon);
                PositionUtil.setAnchor(infoIcon, Align.left, 756, 1);
            }
        } else {
            SingleReceiveButton button = receiveButton(this);
            this.addActor(button);
            disposableArray.add(button);
            PositionUtil.setAnchor(button, Align.left, 730, 0);
        }
    }

    private TextObject itemName() {
        TextObject text = new TextObject(stage, 512, 64);
        text.setFont(1);
        // Text reads as "<name> x<count>"; the first element of setText's returned array is used
        // as the rendered width.
        int[] textWidth = text.setText(String.format("%s x%d", model.getName(), infoData.rewardCount), 28, 4, ColorConstants.TEXT_BASIC, -1);
        if (ITEM_NAME_WIDTH < textWidth[0]) {
            // Shrinks by scale to fit 200 units: a width of 250 gives scale 0.8.
            text.setScale(ITEM_NAME_WIDTH / textWidth[0]);
        }
        text.setTouchable(Touchable.disabled);
        return text;
    }

    private TextObject created() {
        TextObject text = new TextObject(stage, 256, 64);
        TimeZone timeZone = stage.environment.getTimeZone();
        text.setFont(1);
        // createDateTime is multiplied by 1000 before formatting with pattern "yyyy/M/d : " in the
        // environment's time zone.
        String formattedText = DatetimeUtils.formatDateAsMilliSec("yyyy/M/d : ", timeZone, infoData.createDateTime * 1000L);
        text.setText(formattedText, 14, 4, ColorConstants.TEXT_BASIC, -1);
        // Narrows the date horizontally to 87.5% while keeping its height.
        text.setScale(0.875f, 1);
        text.setTouchable(Touchable.disabled);
        return text;
    }

    private TextObject title() {
        TextObject text = new TextObject(stage, 512, 64);
        text.setFont(1);
        int fontSize = 18;
        int[] textWidth = text.setText(infoData.title, fontSize, 4, ColorConstants.TEXT_BASIC, -1);
        if (TITLE_WIDTH < textWidth[0]) {
            // Renders again one font size smaller each pass until the title fits in 320 units,
            // starting from 18.
            while (TITLE_WIDTH < textWidth[0]) {
                fontSize -= 1;
                textWidth = text.setText(infoData.title, fontSize, 4, ColorConstants.TEXT_BASIC, -1);
            }
        }
        text.setTouchable(Touchable.disabled);
        return text;
    }

    private TextObject message() {
        TextObject text = new TextObject(stage, 512, 64);
        text.setFont(1);
        int fontSize = 14;
        int[] textWidth = text.setText(infoData.note, fontSize, 4, ColorConstants.TEXT_BASIC, -1);
        if (MESSAGE_WIDTH < textWidth[0]) {
            // Same shrinking loop as the title, starting at size 14 and fitting within 400 units.
            while (MESSAGE_WIDTH < textWidth[0]) {
                fontSize -= 1;
                textWidth = text.setText(infoData.note, fontSize, 4, ColorConstants.TEXT_BASIC, -1);
            }
        }
        text.setTouchable(Touchable.disabled);
        return text;
    }

    public Actor item() {
        TextureAtlas atlas = stage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas itemAtlas = stage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

        Actor reward = null;
        // Types 12, 5, 7 and 8 use the region "item<rewardId>" from the item atlas; 4, 3 and 2 use
        // fixed common icons at 56x56; 6 and 15 use decoration images; 16 uses a character image;
        // any other type is logged and the method returns null.
        switch (infoData.rewardType) {
            case 12:
            case 5:
            case 7:
            case 8: {
                reward = new Image(itemAtlas.findRegion(String.format(Locale.ROOT, "item%d", infoData.rewardId)));
                setScale(reward);
                break;
            }
            case 4: {
                reward = new Image(atlas.findRegion("common_icon_money2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // Each fixed icon draws a shadow through ShadowUtils (0.5f, 4, -4) before
                        // the image itself.
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                reward.setSize(56, 56);
                break;
            }
            case 3: {
                reward = new Image(atlas.findRegion("common_icon_money1")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                reward.setSize(56, 56);
                break;
            }
            case 2: {
                reward = new Image(atlas.findRegion("common_icon_XP")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                reward.setSize(56, 56);
                break;
            }
            case 6: {
                reward = DecoImage.create(stage.assetManager, infoData.rewardId);
                // Width and height are divided by the current scale before fitting; e.g. width 120
                // at scale 2 becomes 60.
                reward.setSize(reward.getWidth() / reward.getScaleX(), reward.getHeight() / reward.getScaleY());
                setScale(reward);
                break;
            }
            case 15: {
                reward = HomeDecoImage.createHomeDecoImage(stage.assetManager, infoData.rewardId);
                setScale(reward);
                break;
            }
            case 16: {
                reward = createScaledExpeditionCharaImage();
                break;
            }
            default:
                Logger.debug(String.format("Unexpected coupon reward type[%d] is not defined(rewardType=%d, rewardCount=%d rewardId=%d).",
                        infoData.rewardType, infoData.rewardType, infoData.rewardCount, infoData.rewardId));
                break;
        }
        return reward;
    }

    /**
     * Fits the actor into a 60x60 box using one uniform scale: 120x90 gives min(0.5, 0.667) = 0.5;
     * 120x40 at scale 1 gives min(0.5, 1) = 0.5; when neither side exceeds 60, the smaller of the
     * existing scales is kept.
     */
    private void setScale(Actor actor) {
        float widthScale;
        float heightScale;
        if (60.0f < actor.getWidth()) {
            widthScale = 60.0f / actor.getWidth();
        } else {
            widthScale = actor.getScaleX();
        }
        if (60.0f < actor.getHeight()) {
            heightScale = 60.0f / actor.getHeight();
        } else {
            heightScale = actor.getScaleY();
        }
        actor.setScale(widthScale < heightScale ? widthScale : heightScale);
    }

    /**
     * The row itself is passed as the button's alert actor.
     */
    private SingleReceiveButton receiveButton(Actor alert) {
        return new SingleReceiveButton(stage, infoScene, alert, infoData);
    }

    /**
     * Opens a CommonWindow over the inbox scene with the "in_text15" message and a 1.4x OK button
     * that calls closeScene.
     */
    void showCannotReceiveCharaYetDialog() {
        new CommonWindow(stage) {
            @Override
            protected void init(Group seed) {
                super.init(seed);

                final LabelObject messageText = new LabelObject(LabelObject.FontType.DEFAULT, 28, rootStage.getEnvironment().getLang());
                messageText.setText(LocalizeHolder.INSTANCE.getText("in_text15"));
                messageText.pack();
                window.addActor(messageText);
                PositionUtil.setCenter(messageText, 0, window.getHeight() / 5f);

                final AbstractButton okButton = new CommonButton(rootStage, -1) {
                    @Override
                    public void init() {
                        super.init();
                        LabelObject buttonText = new LabelObject(LabelObject.FontType.DEFAULT, 34, rootStage.getEnvironment().getLang());
                        buttonText.setColor(Color.WHITE);
                        buttonText.setText(LocalizeHolder.INSTANCE.getText("button_ok"));
                        buttonText.pack();
                        imageGroup.addActor(buttonText);
                        PositionUtil.setCenter(buttonText, 0, 0);
                    }

                    @Override
                    public void onClick() {
                        closeScene();
                    }
                };
                window.addActor(okButton);
                okButton.setScale(okButton.getScaleX() * 1.4f);
                PositionUtil.setAnchor(okButton, Align.bottom, 0, 80);
            }
        }.showScene(infoScene);
    }

    private Actor createScaledExpeditionCharaImage() {
        // The character image is placed at the negated offsets of its layer1 atlas region, scaled
        // by BASE_SCALE, so that the region's packed content starts at the group origin.
        CharaImage image = new CharaImage(stage.assetManager, CharaHolder.INSTANCE.findById(infoData.rewardId), 8);

        Group subGroup = new Group();
        subGroup.addActor(image);
        image.setPosition(-image.layer1.getAtlasRegion().offsetX * CharaImage.BASE_SCALE, -image.layer1.getAtlasRegion().offsetY * CharaImage.BASE_SCALE);
        Group resultGroup = new Group();
        subGroup.setScale(0.8f);
        resultGroup.addActor(subGroup);
        // The outer group gets the packed region size times BASE_SCALE times 0.8, matching the
        // 0.8-scaled inner group, so setScale has a real size to fit into the 60-unit box.
        resultGroup.setSize(image.layer1.getAtlasRegion().packedWidth * CharaImage.BASE_SCALE * 0.8f, image.layer1.getAtlasRegion().packedHeight * CharaImage.BASE_SCALE * 0.8f);

        setScale(resultGroup);
        return resultGroup;
    }

    @Override
    public void dispose() {
        // The base component is disposed first, then each object the row collected in
        // disposableArray.
        super.dispose();
        for (Disposable target : disposableArray) {
            target.dispose();
        }
    }
}
