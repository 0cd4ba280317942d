/*
 * Draws a speech balloon for a character: a shadowed balloon image with a name line and a talk
 * text laid over it. init builds the content layer hidden and turns off touch for the component.
 * show makes the layer visible with a pop scale animation, and hide shrinks it and hides it again.
 * showTalkText fills in the name and talk and fades them in; hideTalkText fades them out. show and
 * showTalkText both call initComponent first, which clears the text, makes it transparent and
 * re-anchors everything for the current flip state. Every animation method queues actions and runs
 * an optional onFinish callback at the end.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

/**
 * ないてるキャラクタのふきだし
 */
public class CryTalkBalloon extends AbstractComponent {
    /**
     * Created in makeNameAndContent and released in dispose, together with toTalk.
     */
    private TextObject toName;
    private TextObject toTalk;
    /**
     * This is the layer that show and hide scale; it is invisible until show runs.
     */
    private Group contentLayer;
    /**
     * Holds both text objects so their alpha can be faded as one group.
     */
    private Group nameAndContent;
    private AtlasImage balloon;
    private final RootStage rootStage;

    private static final float ANIMATION_SCALE = 0.3f;
    private static final int TEXT_SIZE_CONTENT = 30;

    private static final int TEXT_SIZE_NAME = 16;

    /**
     * Built from an RGBA8888 packed int.
     */
    private static final Color TEXT_COLOR_NAME = new Color(0xf58377ff);
    private static final Color TEXT_COLOR_CONTENT = ColorConstants.TEXT_BASIC;

    public CryTalkBalloon(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        // Every other public method reads fields assigned during this call, so init must run
        // first.
        contentLayer = makeContentLayer();
        contentLayer.setVisible(false);
        addActor(contentLayer);
        contentLayer.setPosition(0, 0);

        // The component takes the size of the balloon region.
        setSize(contentLayer.getWidth(), contentLayer.getHeight());
        setTouchable(Touchable.disabled);
    }

    private Group makeContentLayer() {
        Group result = new Group();

        TextureAtlas atlas = rootStage.assetManager.get("image/tutorial_1.txt");
        TextureAtlas.AtlasRegion bg = atlas.findRegion("tutori_window_serifu2");

        // サイズ設定
        result.setSize(bg.getRegionWidth(), bg.getRegionHeight());

        // backgroundの設定
        balloon = new AtlasImage(bg) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        result.addActor(balloon);
        // The image is centred on the result group, whose size equals the region size.
        PositionUtil.setAnchor(balloon, Align.center, 0f, 0f);

        // 名前と会話の配置
        nameAndContent = makeNameAndContent(result.getWidth(), result.getHeight());
        // The text group starts fully transparent; only showTalkText fades it in.
        nameAndContent.getColor().a = 0f;
        result.addActor(nameAndContent);
        PositionUtil.setCenter(nameAndContent, 0, 0);

        return result;
    }

    /**
     * ふきだしの反転
     * @param isFlip
     */
    public void setFlip(boolean isFlip) {
        // Only the image flips here. The layer and text anchors follow on the next initComponent,
        // which runs in show or showTalkText.
        balloon.setFlip(isFlip);
    }


    @Override
    public void dispose() {
        // Releases the two TextObjects that this class created.
        toName.dispose();
        toTalk.dispose();
    }

    /**
     * ふきだし吹き出すアクション
     * 
     * @param onFinish
     */
    public void show(Runnable onFinish) {
        Logger.debug("会話吹き出し show ballooon");

        // 吹き出しの音
        rootStage.seManager.play("se/pop.wav");

        // 吹き出しのコンポーネント調整
        initComponent();

        // ふきだし吹き出すアクション
        contentLayer.setOrigin(280, 0);
        // The pivot at (280, 0) is set just before. The scale is reset to 0 before the layer is
        // shown so it never flashes at full size, then overshoots to 1.3 over 0.2 s and settles at
        // 1 over 0.1 s. onFinish runs about 0.3 s after the call.
        contentLayer.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.show(),
                Actions.scaleTo(1.3f, 1.3f, 0.2f),
                Actions.scaleTo(1f, 1f, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed and skipped.
                        if (onFinish == null) return;
                        onFinish.run();
                    }
                })));
    }

    /**
     * ふきだし引っ込めるアクション
     * 
     * @param onFinish
     */
    public void hide(Runnable onFinish) {
        Logger.debug("会話吹き出し hide ballooon");

        // ふきだし引っ込めるアクション
        contentLayer.setOrigin(280, 0);
        // This reverses the pop: the layer grows to 1.3 over 0.1 s, shrinks to 0 over 0.2 s, and
        // is hidden. Its scale is then put back to 1 at once so the invisible layer keeps normal
        // scale.
        contentLayer.addAction(Actions.sequence(
                Actions.scaleTo(1.3f, 1.3f, 0.1f),
                Actions.scaleTo(0, 0, 0.2f),
                Actions.hide(),
                Actions.scaleTo(1f, 1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish == null) return;
                        onFinish.run();
                    }
                })));
    }

    /**
     * @param name チャラクタの名前
     * @param talk 会話文
     * @param onFinish　
     */
    public void showTalkText(String name, String talk, Runnable onFinish) {
        Logger.debug("会話吹き出し show talk");

        // ふきだし配置のリセット
        initComponent();

        // The name gets a " :" suffix. Because initComponent has just set the group's alpha to 0,
        // the fade below starts from transparent and takes 0.5 s.
        toName.setText(name + " :", TEXT_SIZE_NAME, 5, TEXT_COLOR_NAME, 280);

        toTalk.setText(talk, TEXT_SIZE_CONTENT, 5, TEXT_COLOR_CONTENT, 280);

        nameAndContent.addAction(Actions.sequence(
                Actions.fadeIn(0.5f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                })));
    }

    /**
     * @param onFinish
     */
    public void hideTalkText(Runnable onFinish) {
        // The text stays set while faded; it is cleared by the next initComponent.
        nameAndContent.addAction(Actions.sequence(
                Actions.fadeOut(0.5f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                })));
    }

    /**
     * ふきだしの位置調整
     */
    private void initComponent() {
        // nameAndContentの設定
        nameAndContent.getColor().a = 0f;

        // Clearing both texts first means the old dialogue never shows while the new layout is
        // applied.
        toName.setText("", TEXT_SIZE_NAME, 5, TEXT_COLOR_NAME, 280);
        toTalk.setText("", TEXT_SIZE_CONTENT, 5, TEXT_COLOR_CONTENT, 280);

        // When flipped, the layer is anchored bottom-right instead of bottom-left and the name
        // sits 5 px higher (-50 against -55). The talk offset is the same in both cases.
        if (balloon.isFlip()) {
            PositionUtil.setAnchor(contentLayer, Align.bottomRight, 0, 0);
            PositionUtil.setAnchor(toName, Align.topLeft, 85, -50);
            PositionUtil.setAnchor(toTalk, Align.topLeft, 85, -70);

        } else {
            PositionUtil.setAnchor(contentLayer, Align.bottomLeft, 0, 0);
            PositionUtil.setAnchor(toName, Align.topLeft, 85, -55);
            PositionUtil.setAnchor(toTalk, Align.topLeft, 85, -70);
        }
    }


    /**
     * width and height are the balloon region's size. The text pixmaps are fixed at 512x64 for the
     * name and 512x256 for the talk.
     */
    private Group makeNameAndContent(float width, float height) {
        Group result = new Group();
        result.setSize(width, height);

        toName = new TextObject(rootStage, 512, 64);
        toName.setFont(1);
        result.addActor(toName);
        // These starting anchors match the flipped case; initComponent overwrites them before the
        // text is shown.
        PositionUtil.setAnchor(toName, Align.topLeft, 85, -50);

        toTalk = new TextObject(rootStage, 512, 256);
        toTalk.setFont(1);
        result.addActor(toTalk);
        PositionUtil.setAnchor(toTalk, Align.topLeft, 85, -70);

        return result;
    }

}
