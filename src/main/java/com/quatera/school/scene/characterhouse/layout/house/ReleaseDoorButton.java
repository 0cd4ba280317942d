/*
 * Implements a tappable image button with a half-transparent black drop shadow, a press animation
 * and a touch area larger than the image. The constructor builds the image, shadow and touch area
 * through setImage, while init places the shadow and image inside imageGroup. The click listener
 * drives a pressed state: touchDown shrinks imageGroup, dragging out and back restores or shrinks
 * it, and touchUp bounces it back. A completed click calls the subclass's onClick and then plays
 * the sound in se. The enabled flag blocks presses and clicks, while select and unselect switch
 * the touch area itself.
 */
package com.quatera.school.scene.characterhouse.layout.house;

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
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class ReleaseDoorButton extends AbstractComponent {
    protected final RootStage rootStage;
    /**
     * Pressed size as a fraction of the default scale; 0.7 with a default of 1 shrinks the image
     * to 70 percent.
     */
    private static final float DEFAULT_PRESS_SCALE = 0.7f;

    private float defaultScale = 1f;

    private float pressScale = DEFAULT_PRESS_SCALE;

    /**
     * True while the pressed look is shown; keeps onRelease and dragEnter from starting a scale
     * action when none is needed.
     */
    private boolean on = false;
    public String se = "se/ok.wav";
    public Actor touchArea;

    private boolean enabled = true;
    public Group imageGroup = new Group();
    public AtlasImage image;
    public AtlasImage shadow;

    private TextureAtlas.AtlasRegion atlasRegion;

    public ReleaseDoorButton(final RootStage rootStage, final TextureAtlas.AtlasRegion image) {
        this.rootStage = rootStage;
        atlasRegion = image;
        setScale(0.5f);
        // imageGroup has the region's original size and a centred origin, so the press scaling
        // shrinks toward the middle.
        imageGroup.setSize(image.originalWidth, image.originalHeight);
        addActor(imageGroup);
        imageGroup.setOrigin(Align.center);

        this.image = new AtlasImage(image);
        shadow = new AtlasImage(image);
        // The shadow is the same region tinted black at half opacity.
        shadow.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.5f);

        // Also sizes the component and creates touchArea, so the touch area exists right after
        // construction.
        setImage(image);
    }

    @Override
    public void init() {
        // The shadow sits 5 right of and 5 below the image centre and is added first, so the image
        // draws over it.
        shadow.setPosition(atlasRegion.originalWidth / 2 + 5, atlasRegion.originalHeight / 2 - 5, Align.center);
        imageGroup.addActor(shadow);
        image.setPosition(atlasRegion.originalWidth / 2, atlasRegion.originalHeight / 2, Align.center);
        imageGroup.addActor(image);
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Swaps the texture of image and shadow and rebuilds the touch area; the old area is removed
     * so only one listener set stays attached.
     */
    public void setImage(final TextureAtlas.AtlasRegion image) {
        atlasRegion = image;
        this.image.updateAtlasRegion(image);
        shadow.updateAtlasRegion(image);
        shadow.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.5f);
        setSize(image.originalWidth, image.originalHeight);
        this.setOrigin(Align.center);
        this.image.setOrigin(Align.center);
        shadow.setOrigin(Align.center);
        if (touchArea != null && touchArea.getParent() != null) {
            touchArea.remove();
        }
        touchArea = new Actor();
        // The touch area is the image size plus 15 in each dimension, centred on the button.
        touchArea.setSize(this.image.getWidth() + 15, this.image.getHeight() + 15);
        addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);

        touchArea.addListener(new ClickListener() {
            {//タップ領域拡張
                // A touch may drift up to 25 units from where it started and still count as a
                // click.
                setTapSquareSize(25);
            }

            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Non-primary mouse buttons are ignored, and returning false means this listener
                // gets no touchUp or clicked for that touch.
                if (event.getButton() > 0) return false;
                if (!enabled) return false;
                onPress();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // super runs first, so ClickListener fires clicked and onClick before the pressed
                // look is reset.
                super.touchUp(event, x, y, pointer, button);
                if (event.getButton() > 0) return;
                onRelease();
            }

            @Override
            public void touchDragged(final InputEvent event, final float x, final float y, final int pointer) {
                super.touchDragged(event, x, y, pointer);
                if (event.getButton() > 0) return;
                // isOver allows the tap square margin, so leaving the area by less than that keeps
                // the button pressed.
                if (!isOver(event.getListenerActor(), x, y)) {
                    dragExit();
                } else {
                    dragEnter();
                }
            }

            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                if (!enabled) return;
                // Only the first pointer triggers onClick; the sound plays after the subclass
                // handler.
                if (event.getPointer() > 0) return;
                onClick(x, y);
                rootStage.seManager.play(se);
            }
        });
    }

    public abstract void onClick(final float x, final float y);

    private void onPress() {
        on = true;
        imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.1f));
    }

    private void onRelease() {
        // Starts from the pressed scale and bounces back to the default over 0.3 seconds; a
        // release after dragging out only clears the flag.
        if (on)
            imageGroup.addAction(Actions.sequence(
                    Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale)
                    , Actions.scaleTo(defaultScale, defaultScale, 0.3f, new Interpolation.BounceOut(3))));
        on = false;
    }

    private void dragExit() {
        on = false;
        imageGroup.addAction(Actions.scaleTo(defaultScale, defaultScale, 0.1f));
    }

    private void dragEnter() {
        if (!on) imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.1f));
        on = true;
    }

    public void setDefaultScale(final float defaultScale) {
        // The new rest scale applies at once, and the press scale stays relative to it: a default
        // of 0.5 and press of 0.7 give 0.35 while pressed.
        this.defaultScale = defaultScale;
        imageGroup.setScale(defaultScale);
    }

    public void setPressScale(final float pressScale) {
        this.pressScale = pressScale;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }

    /**
     * Bounds are in the button's local coordinates.
     */
    public void setTouchArea(final float x, final float y, final float width, final float height) {
        touchArea.setBounds(x, y, width, height);
    }

    /**
     * Centres the touch area on the button: for a 100-wide button and a width of 140, x becomes 50
     * - 70 = -20.
     */
    public void setTouchSize(final float width, final float height) {
        final float originWidth = getWidth();
        touchArea.setSize(width, height);
        touchArea.setPosition((originWidth / 2) - width / 2, (getHeight() / 2) - height / 2);
    }

    /**
     * Disabling the touch area blocks all input until unselect; a later setImage creates a new,
     * touchable area.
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
