/*
 * Speech balloon with a shadowed window, a name line, a text line and a bobbing arrow, all built
 * hidden by init, which must run before any other method. show pops the window in, showTalkText
 * writes and fades in the text and then shows the arrow, and hideTalkText and hide undo these,
 * each calling onFinish when its animation ends. setContent, called by show and showTalkText,
 * clears the text and places it for the current flip, so setFlip must come before them.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

public class TalkBalloon extends AbstractComponent {
    private Group contentLayer;
    private AtlasImage balloon;
    private Group nameAndContent;
    private TextObject toName;
    private TextObject toTalk;
    private AtlasImage arrow;

    private final RootStage rootStage;

    public TalkBalloon(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        contentLayer = makeContentLayer();
        contentLayer.setVisible(false);
        this.addActor(contentLayer);
        contentLayer.setPosition(0, 0);
        // The component takes the size of the balloon window region, so layout by its parent works
        // before the balloon is shown.
        setSize(contentLayer.getWidth(), contentLayer.getHeight());
        this.setTouchable(Touchable.disabled);
    }

    private Group makeContentLayer() {
        final Group group = new Group();

        TextureAtlas textureAtlas = rootStage.assetManager.get("image/tutorial_1.txt");
        TextureAtlas.AtlasRegion region = textureAtlas.findRegion("tutori_window_serifu");
        group.setSize(region.getRegionWidth(), region.getRegionHeight());

        // The shadow is drawn before the image itself, so it appears beneath the window.
        this.balloon = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        group.addActor(balloon);
        PositionUtil.setAnchor(balloon, 1, 0, 0);

        nameAndContent = makeNameAndContent(group.getWidth(), group.getHeight());
        group.addActor(nameAndContent);
        // The text group starts at alpha 0 and stays invisible until showTalkText fades it in.
        nameAndContent.getColor().a = 0;
        PositionUtil.setCenter(nameAndContent, 0, 0);

        TextureAtlas.AtlasRegion arrowRegion = textureAtlas.findRegion("tutori_icon_serifu");
        arrow = new AtlasImage(arrowRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        group.addActor(arrow);
        // The bob rises 8 and falls 8 over one second in all, ending where it began, so the arrow
        // never drifts.
        PositionUtil.setAnchor(arrow, 4, 0, 25);
        //V字アクション
        RepeatAction action = Actions.forever(
                Actions.sequence(
                        Actions.moveBy(0, 8, 0.5f, Interpolation.linear),
                        Actions.moveBy(0, -8, 0.5f, Interpolation.linear)
                ));
        arrow.addAction(action);
        // Alpha and setVisibleOfArrow act separately, so the arrow shows only when it is visible
        // and its alpha has been set to 1 by showTalkText.
        arrow.getColor().a = 0;     //初期は非表示で後で表示

        return group;
    }

    /**
     * Mirrors the last value passed to setScale.
     */
    private float scale = 1f;

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
        this.scale = scaleXY;
    }

    public void setVisibleOfArrow(boolean b) {
        arrow.setVisible(b);
    }

    public void setFlip(boolean flip) {
        balloon.setFlip(flip);
    }

    /**
     * toName and toTalk are created in init, so init must have run before dispose.
     */
    @Override
    public void dispose() {
        toName.dispose();
        toTalk.dispose();
    }

    private static final float ANIMATION_SCALE = 0.3f;

    /**
     * setContent runs first, so the balloon pops in empty. The scale goes from 0 to 1.3 in 0.2 and
     * back to 1 in 0.1, then onFinish runs.
     */
    public void show(final Runnable onFinish) {
        Logger.debug("\u4f1a\u8a71\u5439\u304d\u51fa\u3057 show ballooon");
        rootStage.seManager.play("se/pop.wav");
        setContent();
        this.contentLayer.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.show(),
                Actions.scaleTo(1 + ANIMATION_SCALE, 1 + ANIMATION_SCALE, 0.2f),
                Actions.scaleTo(1, 1, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // A null onFinish is allowed and simply skipped.
                        if (onFinish == null) return;
                        onFinish.run();
                    }
                })
        ));
    }


    public void hide(final Runnable onFinish) {
        Logger.debug("\u4f1a\u8a71\u5439\u304d\u51fa\u3057 hide ballooon");
        // The arrow is hidden first. The layer swells to 1.3, shrinks to 0 and is hidden, then its
        // scale goes back to 1 while it is invisible.
        this.contentLayer.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        arrow.getColor().a = 0;
                    }
                }),
                Actions.scaleTo(1 + ANIMATION_SCALE, 1 + ANIMATION_SCALE, 0.1f),
                Actions.scaleTo(0, 0, 0.2f),
                Actions.hide(),
                Actions.scaleTo(1, 1),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish == null) return;
                        onFinish.run();
                    }
                })
        ));
    }

    /**
     * Font sizes for the name and talk lines; setText also gets alignment 5 and wrap widths of 280
     * and 340.
     */
    private static final int TEXT_SIZE_NAME = 21;
    private static final int TEXT_SIZE_CONTENT = 27;

    private static final Color TEXT_COLOR_NAME = new Color(0xF58377FF);
    private static final Color TEXT_COLOR_CONTENT = ColorConstants.TEXT_BASIC;

    public void showTalkText(String talkName, String talkContent, final Runnable onFinish) {
        Logger.debug("\u4f1a\u8a71\u5439\u304d\u51fa\u3057 show talk");
        // setContent clears the old text and hides the arrow before the new text is drawn. The
        // arrow becomes opaque only after the 0.5 fade-in ends.
        setContent();
        toName.setText(talkName + " :", TEXT_SIZE_NAME, 5, TEXT_COLOR_NAME, 280);
        toTalk.setText(talkContent, TEXT_SIZE_CONTENT, 5, TEXT_COLOR_CONTENT, 340);

        nameAndContent.addAction(Actions.sequence(
                Actions.fadeIn(0.5f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        arrow.getColor().a = 1;
                        if (onFinish == null) return;
                        onFinish.run();
                    }
                })
        ));
    }

    public void hideTalkText(final Runnable onFinish) {
        // The arrow is hidden at once, before the text fades out over 0.5.
        nameAndContent.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        arrow.getColor().a = 0;
                    }
                }),
                Actions.fadeOut(0.5f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish == null) return;
                        onFinish.run();
                    }
                })
        ));
    }

    /**
     * When flipped, the layer uses anchor 20 and the name and talk sit at x 70 and 35; otherwise
     * anchor 12 with x 85 and 65. Y is -45 and -80 either way, replacing the first placement from
     * makeNameAndContent.
     */
    private void setContent() {
        nameAndContent.getColor().a = 0;
        toName.setText("", TEXT_SIZE_NAME, 5, TEXT_COLOR_NAME, 280);
        toTalk.setText("", TEXT_SIZE_CONTENT, 5, TEXT_COLOR_CONTENT, 340);
        arrow.getColor().a = 0;

        if (balloon.isFlip()) {
            PositionUtil.setAnchor(contentLayer, 20, 0, 0);
            PositionUtil.setAnchor(toName, 10, 70, -45);
            PositionUtil.setAnchor(toTalk, 10, 35, -80);
        } else {
            PositionUtil.setAnchor(contentLayer, 12, 0, 0);
            PositionUtil.setAnchor(toName, 10, 85, -45);
            PositionUtil.setAnchor(toTalk, 10, 65, -80);
        }
    }

    /**
     * Backs the name and talk lines with 512x64 and 512x256 pixmaps, and both use font 1 so the
     * English font swap in setText applies to them.
     */
    private Group makeNameAndContent(float targetW, float targetH) {
        final Group group = new Group();
        group.setSize(targetW, targetH);

        this.toName = new TextObject(rootStage, 512, 64);
        toName.setFont(1);
        group.addActor(toName);
        PositionUtil.setAnchor(toName, 10, 70, -55);

        this.toTalk = new TextObject(rootStage, 512, 256);
        toTalk.setFont(1);
        group.addActor(toTalk);
        PositionUtil.setAnchor(toTalk, 10, 35, -80);
        return group;
    }
}
