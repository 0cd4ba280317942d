/*
 * A tab button for the recycle shop scene. It wraps a CommonButton whose click is forwarded to the
 * subclass's onClick, and it takes the button's scaled size as its own. The icon and label are
 * added in init, which must run before disable, since disable reorders the label that init
 * creates. enable and disable toggle touch and move the button's shadow between its remembered
 * original position and the button face. setBlink lazily adds a pulsing white overlay.
 */
package com.quatera.school.scene.recycleshop.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.recycleshop.RecycleShopScene;

public abstract class RecycleShopTabButton extends AbstractComponent {

  private final RootStage rootStage;

  protected final RecycleShopScene.RecycleShopTab tab;
  private final CommonButton button;

  private final float originShadowX;
  private final float originShadowY;

  private LabelObject buttonLabel;

  private AtlasImage blinkImage;

  public RecycleShopTabButton(RootStage rootStage, RecycleShopScene.RecycleShopTab tab) {
    this.rootStage = rootStage;
    this.tab = tab;

    button = new CommonButton(rootStage, 2) {
      @Override
      public void onClick() {
        RecycleShopTabButton.this.onClick();
      }
    };
    addActor(button);
    button.setOrigin(Align.bottomLeft);
    // Using the scaled size with a bottom-left origin keeps this component's bounds equal to the
    // drawn button.
    setSize(button.getWidth() * button.getScaleX(), button.getHeight() * button.getScaleY());

    // The shadow's starting position is saved so that enable can restore it after disable has
    // moved it to 0,0.
    originShadowX = button.shadow.getX();
    originShadowY = button.shadow.getY();
  }

  @Override
  public void init() {
    TextureAtlas atlas = rootStage.assetManager.get("image/recycle_1.txt", TextureAtlas.class);
    AtlasImage icon = new AtlasImage(atlas.findRegion(tab.iconRegionName));
    button.imageGroup.addActor(icon);

    PositionUtil.setAnchor(icon, 8, 15, 0);

    // The label is packed after its text is set, so its size fits the text before it is anchored.
    buttonLabel = new LabelObject(LabelObject.FontType.DEFAULT, 33, rootStage.getEnvironment().getLang());
    buttonLabel.setText(tab.tabName);
    buttonLabel.pack();

    button.imageGroup.addActor(buttonLabel);

    PositionUtil.setAnchor(buttonLabel, 1,
        (icon.getWidth() + 15) / 2.0f - 10, 0);
  }

  @Override
  public void dispose() {
    super.dispose();
    button.dispose();
  }

  public void disable() {
    button.shadow.setPosition(0, 0);
    // An index past the end of the child list places the actor last, so this draws the shadow
    // above the button's other children and the label above the imageGroup's.
    button.shadow.setZIndex(button.getChildren().size);

    buttonLabel.setZIndex(button.getChildren().size);

    setTouchable(Touchable.disabled);
  }

  public void enable() {
    button.shadow.setPosition(originShadowX, originShadowY);
    // Index 0 sends the shadow back behind the other children; the label keeps the order disable
    // gave it.
    button.shadow.setZIndex(0);

    setTouchable(Touchable.enabled);
  }

  protected abstract void onClick();

  /**
   * The overlay is built on the first call, even when hiding it, so later calls only toggle
   * visibility.
   */
  public void setBlink(boolean isBlink) {
    if (blinkImage == null) {
      setupBlinkImage();
    }
    blinkImage.setVisible(isBlink);
  }

  private void setupBlinkImage() {
    TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    blinkImage = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        // The shader is reset to the batch default after drawing, so actors drawn afterwards are
        // not rendered with the single-color shader.
        batch.setShader(ShaderProgramHolder.getSingleColorShader());
        super.draw(batch, parentAlpha);
        batch.setShader(null);
      }
    };

    // Scale, origin and position are copied from the button so the overlay covers the same area as
    // the button face.
    blinkImage.setScale(button.imageGroup.getScaleX(), button.imageGroup.getScaleY());
    blinkImage.setOrigin(button.getOriginX(), button.getOriginY());
    blinkImage.setPosition(button.getX(), button.getY());
    blinkImage.setColor(Color.WHITE);
    // Alpha fades to 0.85 and then to 0.1, taking 0.5 seconds each, giving a repeating one-second
    // pulse.
    blinkImage.addAction(Actions.forever(Actions.sequence(
        Actions.alpha(0.85f, 0.5f, Interpolation.fade),
        Actions.alpha(0.1f, 0.5f, Interpolation.fade)
    )));
    button.imageGroup.addActor(blinkImage);
    PositionUtil.setAnchor(blinkImage, 1, 0, 0);
  }
}
