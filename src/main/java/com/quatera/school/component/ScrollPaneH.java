/*
 * Scroll pane that scrolls only horizontally, with a fixed-size knob drawn twice from the common
 * atlas so it carries a drop shadow. It can also build a pair of arrow images once and cache them.
 * The arrows bob sideways forever and hide themselves when the scroll position reaches the end
 * nearest to them. addArrows places the cached AtlasImage arrows into the pane's parent, so the
 * pane must already have a parent when it is called. getArrows is a separate, deprecated
 * Image-based variant with its own cache.
 */
package com.quatera.school.component;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

public class ScrollPaneH extends ScrollPane {
  private final RootStage root;
  private final Sprite sprite;

  public ScrollPaneH(RootStage root, Actor widget) {
    super(widget);

    this.root = root;

    // Only the y axis is disabled. Passing false for bottom puts the horizontal bar along the top
    // edge, drawn over the content.
    setScrollingDisabled(false, true);
    setFadeScrollBars(true);
    setScrollBarPositions(false, true);
    setScrollbarsOnTop(true);
    setVariableSizeKnobs(false);
    // The arguments are the fade duration and the delay before the bars fade, both in seconds.
    setupFadeScrollBars(1.0f, 0.2f);

    final ScrollPaneStyle style = new ScrollPaneStyle();
    final AtlasRegion texture = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_bar_scroll");
    sprite = new Sprite(texture);
    // The knob is 77% of the region's size, so a 100x20 region gives a 77x15.4 knob.
    sprite.setSize(texture.getRegionWidth() * 0.77f, texture.getRegionHeight() * 0.77f);
    // With variable-size knobs off, the pane sizes the knob from getMinWidth, so its width always
    // equals the sprite's width.
    style.hScrollKnob = new BaseDrawable() {
      @Override
      public float getMinWidth() {
        return sprite.getWidth();
      }

      @Override
      public void draw(Batch batch, float x, float y, float width, float height) {
        // This is a two-pass draw. First comes a black shadow at 60% alpha, tinted by the batch
        // colour and offset 3 right and 2 down. Then the sprite is drawn in the batch colour at
        // the true position. The width and height passed in are ignored.
        Color oldColor = batch.getColor();
        sprite.setColor(new Color(0, 0, 0, 0.6f).mul(oldColor));
        sprite.setPosition(x + 3, y - 2);
        sprite.draw(batch);
        sprite.setColor(oldColor);
        sprite.setPosition(x, y);
        sprite.draw(batch);
      }
    };
    this.setStyle(style);
  }

  /**
   * Holds the cached arrows for the deprecated getArrows, kept apart from arrows2.
   */
  private Image[] arrows;

  @Deprecated
  public Image[] getArrows() {
    // The arrows are built lazily, so every later call returns the same two instances.
    if (arrows != null) return arrows;
    arrows = new Image[2];

    final AtlasRegion texture = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_scroll");
    arrows[0] = new Image(texture) {
      @Override
      public void act(float delta) {
        super.act(delta);
        // This check runs every frame. The left-hand arrow hides at the start position (0), and
        // also when the percentage is NaN.
        float x = getScrollPercentX();
        if (x == 0.0f || Float.isNaN(x)) {
          this.setVisible(false);
        } else {
          this.setVisible(true);
        }
      }

      public void draw(Batch batch, float parentAlpha) {
        // The shadow is drawn before super.draw so the arrow is painted on top of it.
        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2.0f, -2.0f);
        super.draw(batch, parentAlpha);
      }
    };
    // This variant shrinks the actor itself to 80%, where getAtlasImageArrows uses setScale
    // instead.
    arrows[0].setSize(arrows[0].getWidth() * 0.8f, arrows[0].getHeight() * 0.8f);
    // Each cycle moves the arrow 8 px right and then 8 px back over one second in total, so it
    // never drifts from its place.
    arrows[0].addAction(
        forever(
            sequence(
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2))));

    // The region is copied before flipping, so the mirror does not change the region used by
    // arrows[0].
    final AtlasRegion flipTexture = new AtlasRegion(texture);
    flipTexture.flip(true, false);
    arrows[1] = new Image(flipTexture) {
      @Override
      public void act(float delta) {
        super.act(delta);
        float x = getScrollPercentX();
        // The second arrow hides at the far end (1) or on NaN.
        if (x == 1.0f || Float.isNaN(x)) {
          this.setVisible(false);
        } else {
          this.setVisible(true);
        }
      }

      public void draw(Batch batch, float parentAlpha) {
        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2.0f, -2.0f);
        super.draw(batch, parentAlpha);
      }
    };
    arrows[1].setSize(arrows[1].getWidth() * 0.8f, arrows[1].getHeight() * 0.8f);
    // This is the mirror of the first arrow's bob, starting leftward.
    arrows[1].addAction(
        forever(
            sequence(
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2))));
    return arrows;
  }

  /**
   * Holds the cached arrows returned by getAtlasImageArrows and placed by addArrows.
   */
  private AtlasImage[] arrows2;

  public AtlasImage[] getAtlasImageArrows() {
    if (arrows2 != null) return arrows2;
    arrows2 = new AtlasImage[2];

    final AtlasRegion texture = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_scroll");
    arrows2[0] = new AtlasImage(texture) {
      @Override
      public void act(float delta) {
        super.act(delta);
        float x = getScrollPercentX();
        if (x == 0.0f || Float.isNaN(x)) {
          this.setVisible(false);
        } else {
          this.setVisible(true);
        }
      }

      public void draw(Batch batch, float parentAlpha) {
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2.0f, -2.0f);
        super.draw(batch, parentAlpha);
      }
    };
    // Scaling to 80% keeps the actor's own width and height unchanged.
    arrows2[0].setScale(0.8f);
    arrows2[0].addAction(
        forever(
            sequence(
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2))));

    final AtlasRegion flipTexture = new AtlasRegion(texture);
    flipTexture.flip(true, false);
    arrows2[1] = new AtlasImage(flipTexture) {
      @Override
      public void act(float delta) {
        super.act(delta);
        float x = getScrollPercentX();
        if (x == 1.0f || Float.isNaN(x)) {
          this.setVisible(false);
        } else {
          this.setVisible(true);
        }
      }

      public void draw(Batch batch, float parentAlpha) {
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2.0f, -2.0f);
        super.draw(batch, parentAlpha);
      }
    };
    arrows2[1].setScale(0.8f);
    arrows2[1].addAction(
        forever(
            sequence(
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2))));
    return arrows2;
  }

  /**
   * The default insets are 5 px in from each side with no vertical offset.
   */
  public void addArrows() {
    addArrows(5, 0, 5, 0);
  }

  public void addArrows(float arrowsX, float arrowsY, float arrowsX2, float arrowsY2) {
    // The arrows go into the parent rather than the pane, so they sit beside the scrolled content
    // instead of scrolling with it. Repeat calls add the same cached actors again.
    final Group parent = getParent();
    final AtlasImage[] img = getAtlasImageArrows();
    parent.addActor(img[0]);
    parent.addActor(img[1]);

    ContentAreaMargin margin = root.getEnvironment().getContentAreaMargin();
    // anchors: 8 = left, 16 = right
    PositionUtil.setAnchor(img[0], 8, arrowsX + margin.getLeft(), arrowsY);
    // The right-hand offset is negated. For example, arrowsX2 5 with a right margin of 10 gives
    // -15.
    PositionUtil.setAnchor(img[1], 16, -arrowsX2 - margin.getRight(), arrowsY2);
  }
}
