/*
 * Builds a pressable image button from one atlas region: a half-transparent black shadow and the
 * image sit inside imageGroup, and a padded invisible touchArea takes input. The constructor sets
 * up sizes and the listener through setImage, and init places the shadow and image once the button
 * gets a parent. Press, drag and release scale imageGroup between defaultScale and defaultScale
 * times pressScale, and the on flag tracks whether it is currently shrunk. A completed tap calls
 * the subclass onClick and then plays the se sound.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

/**
 * ボタンの基底クラス。
 */
public abstract class AbstractButton extends AbstractComponent {
    /**
     * Used in the click handler to play the sound effect.
     */
    protected final RootStage rootStage;
    public AtlasImage shadow;
    public AtlasImage image;
    /**
     * Scaling this group, not the button itself, gives the press animation, so it never changes
     * the touch area.
     */
    public Group imageGroup = new Group();
    public Actor touchArea;
    /**
     * True while the image is shown shrunk; onRelease only plays the bounce when this is set.
     */
    private boolean on = false;
    private TextureAtlas.AtlasRegion atlasRegion;
    /**
     * ボタンの活動サウンド
     */
    public String se = "se/ok.wav";
    /**
     * The resting scale of imageGroup; every press animation is computed relative to it.
     */
    private float defaultScale = 1f;
    /**
     * Multiplier applied to defaultScale while pressed; for example 1 times 0.7 shrinks the image
     * to 70 percent.
     */
    private float pressScale = DEFAULT_PRESS_SCALE;
    private static final float DEFAULT_PRESS_SCALE = 0.7f;
    private boolean enabled = true;

    /**
     * コンストラクタ。
     */
    public AbstractButton(RootStage rootStage, TextureAtlas.AtlasRegion atlasRegion) {
        this.rootStage = rootStage;
        this.atlasRegion = atlasRegion;

        // The whole button, touch area included, is drawn at half its region size.
        setScale(0.5f);
        imageGroup.setSize(atlasRegion.originalWidth, atlasRegion.originalHeight);
        addActor(imageGroup);
        // Centring the origin makes the press animation shrink toward the middle instead of the
        // corner.
        imageGroup.setOrigin(Align.center);

        image = new AtlasImage(atlasRegion);
        // The shadow reuses the same region, tinted black at half alpha.
        shadow = new AtlasImage(atlasRegion);
        shadow.setColor(0, 0, 0, 0.5f);

        // setImage needs image and shadow to exist already, so it runs after they are created.
        setImage(atlasRegion);
    }

    /**
     * 初期化。
     */
    @Override
    public void init() {
        // With an integer region size of 100 by 60, the image is centred at (50, 30) and the
        // shadow at (55, 25), 5 units right and below. The shadow is added first so the image
        // draws over it.
        shadow.setPosition(atlasRegion.originalWidth / 2 + 5, atlasRegion.originalHeight / 2 - 5, Align.center);
        imageGroup.addActor(shadow);
        image.setPosition(atlasRegion.originalWidth / 2, atlasRegion.originalHeight / 2, Align.center);
        imageGroup.addActor(image);
    }

    public void setEnabled(boolean set) {
        this.enabled = set;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setImage(TextureAtlas.AtlasRegion atlasRegion) {
        this.atlasRegion = atlasRegion;

        image.updateAtlasRegion(atlasRegion);
        shadow.updateAtlasRegion(atlasRegion);
        shadow.setColor(0, 0, 0, 0.5f);

        setSize(atlasRegion.originalWidth, atlasRegion.originalHeight);
        setOrigin(Align.center);
        image.setOrigin(Align.center);
        shadow.setOrigin(Align.center);


        // Swapping the image detaches the old touch area so only one listener stays active.
        if (touchArea != null && touchArea.getParent() != null) {
            touchArea.remove();
        }
        touchArea = new Actor();
        // Pads the hit box by 15 units over the image size to make the button easier to hit.
        touchArea.setSize(image.getWidth() + 15, image.getHeight() + 15);
        addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);

        touchArea.addListener(new ClickListener() {
            {
                // Lets the finger drift up to 25 units from the touch-down point and still count
                // as a tap.
                setTapSquareSize(25);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the primary button (0) drives the press state; other mouse buttons are
                // ignored.
                if (event.getButton() > 0) return false;

                // Returning false when disabled means this touch is not tracked, so no release,
                // drag or click follows for it.
                if (!enabled) return false;

                onPress();
                // Returning the parent's result lets the listener keep tracking this touch for
                // touchUp, touchDragged and clicked.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The parent runs first so its pressed state is updated before the release
                // animation.
                super.touchUp(event, x, y, pointer, button);

                if (event.getButton() > 0) return;

                onRelease();
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);

                if (event.getButton() > 0) return;

                // Leaving the hit area restores the resting scale, and coming back shrinks it
                // again, so the look matches whether a release would click.
                if (!this.isOver(event.getListenerActor(), x, y)) {
                    dragExit();
                } else {
                    dragEnter();
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // enabled is checked again in case it changed while the finger was down.
                if (!enabled) return;

                // Ignores second and later fingers, so only pointer 0 clicks.
                if (event.getPointer() > 0) return;

                AbstractButton.this.onClick();
                // The sound plays after onClick, so it still plays if onClick changes the button's
                // state.
                rootStage.seManager.play(se);
            }
        });
    }

    /**
     * 表示されたボタンが押された時の処理。
     */
    private void onPress() {
        on = true;
        // Shrinks over 0.1 seconds; a later scale action can run alongside it.
        imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.1f));
    }

    /**
     * 表示されたボタンが離された時の処理。
     */
    private void onRelease() {
        if (on) {
            // Snaps straight to the pressed size, then bounces back to defaultScale over 0.3
            // seconds. If a drag already cleared on, nothing plays here, because dragExit has
            // already restored the scale.
            imageGroup.addAction(Actions.sequence(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale),
                    Actions.scaleTo(defaultScale, defaultScale, 0.3f, new Interpolation.BounceOut(3))));
        }
        on = false;
    }

    /**
     * 表示されたボタン上からのドラッグアウト。
     */
    private void dragExit() {
        on = false;
        imageGroup.addAction(Actions.scaleTo(defaultScale, defaultScale, 0.1f));
    }

    /**
     * 表示されたボタン上での移動検知。
     */
    private void dragEnter() {
        // Only starts the shrink when moving back over the button from outside, so repeated drag
        // events inside do not stack actions.
        if (!on) {
            imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.1f));
        }
        on = true;
    }

    /**
     * ボタンが押下された時。
     */
    public abstract void onClick();

    /**
     * Applies the new rest scale right away; later presses scale relative to this value.
     */
    public void setDefaultScale(float scale) {
        this.defaultScale = scale;
        this.imageGroup.setScale(this.defaultScale);
    }

    public void setPressScale(float scale) {
        this.pressScale = scale;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }

    /**
     * Bounds are in the button's local coordinates and replace the padded default area.
     */
    public void setTouchArea(float x, float y, float width, float height) {
        touchArea.setBounds(x, y, width, height);
    }

    /**
     * Keeps the area centred on the button; for a 100 by 60 button and a 120 by 80 area, the area
     * sits at (-10, -10).
     */
    public void setTouchSize(float width, float height) {
        float tw = this.getWidth();
        float th = this.getHeight();
        touchArea.setSize(width, height);
        touchArea.setPosition(tw / 2 - width / 2, th / 2 - height / 2);
    }

    /**
     * Blocks touches on the area and greys out the image; unselect restores both.
     */
    public void select() {
        touchArea.setTouchable(Touchable.disabled);
        image.setColor(Color.LIGHT_GRAY);
    }

    public void unselect() {
        touchArea.setTouchable(Touchable.enabled);
        image.setColor(Color.WHITE);
    }
}
