/*
 * Vertical counterpart of the horizontal scroll pane: it scrolls only on y and draws a knob that
 * is the scroll-bar sprite turned upright with the same shadow pass. It can build a pair of arrows
 * once, rotated to point vertically, which bob up and down and hide when the scroll position
 * reaches their end. There is no placement helper, so callers add and position the returned arrows
 * themselves.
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
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

public class ScrollPaneV extends ScrollPane {
  private final RootStage root;
  private final Sprite sprite;

  public ScrollPaneV(RootStage root, Actor widget) {
    super(widget);

    this.root = root;

    // Only the x axis is disabled. The vertical bar sits on the right, drawn over the content.
    setScrollingDisabled(true, false);
    setFadeScrollBars(true);
    setScrollBarPositions(true, true);
    setScrollbarsOnTop(true);
    setVariableSizeKnobs(false);
    setupFadeScrollBars(1.0f, 0.2f);

    final ScrollPaneStyle style = new ScrollPaneStyle();
    final AtlasRegion texture = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_bar_scroll");
    sprite = new Sprite(texture);
    // The sprite is rotated a quarter turn, so width and height are swapped when sizing. For
    // example, a 100x20 region gives a knob 15.4 wide and 77 tall.
    sprite.rotate90(true);
    sprite.setSize(texture.getRegionHeight() * 0.77f, texture.getRegionWidth() * 0.77f);
    style.vScrollKnob = new BaseDrawable() {
      @Override
      public float getMinHeight() {
        return sprite.getHeight();
      }

      @Override
      public void draw(Batch batch, float x, float y, float width, float height) {
        // The shadow goes down first, in black at 60% alpha offset 3 right and 2 down. The knob is
        // then drawn on top in the batch colour.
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

  private AtlasImage[] arrows2;

  public AtlasImage[] getAtlasImageArrows() {
    if (arrows2 != null) return arrows2;
    arrows2 = new AtlasImage[2];

    final AtlasRegion texture = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_scroll");
    arrows2[0] = new AtlasImage(texture) {
      @Override
      public void act(float delta) {
        super.act(delta);
        // The first arrow hides when the pane is at scroll percentage 0, and also when the value
        // is NaN.
        float y = getScrollPercentY();
        if (y == 0.0f || Float.isNaN(y)) {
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
    arrows2[0].setScale(0.8f);
    // A -90 degree rotation turns the horizontal arrow art into a vertical one.
    arrows2[0].setRotation(-90);
    // Each second the arrow moves 8 px up and then back, so its resting place never drifts.
    arrows2[0].addAction(
        forever(
            sequence(
                Actions.moveBy(0, 8, 0.5f, Interpolation.pow2),
                Actions.moveBy(0, -8, 0.5f, Interpolation.pow2))));

    // The region is copied before flipping so the original region stays unmirrored for arrows2[0].
    final AtlasRegion flipTexture = new AtlasRegion(texture);
    flipTexture.flip(true, false);
    arrows2[1] = new AtlasImage(flipTexture) {
      @Override
      public void act(float delta) {
        super.act(delta);
        float y = getScrollPercentY();
        // The second arrow hides at scroll percentage 1, or on NaN.
        if (y == 1.0f || Float.isNaN(y)) {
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
    arrows2[1].setRotation(-90);
    arrows2[1].addAction(
        forever(
            sequence(
                Actions.moveBy(0, -8, 0.5f, Interpolation.pow2),
                Actions.moveBy(0, 8, 0.5f, Interpolation.pow2))));
    return arrows2;
  }
}
