/*
 * Builds the on-screen images, the category icon, the "nothing to recycle" text and the
 * next-category toggle for each recyclable deco category. Each constant supplies these through the
 * abstract methods, and the public static helpers pick a constant by category with getLogicOf and
 * delegate to it. Callers therefore never branch on the category themselves. Starting from either
 * category, getNextType alternates FARM and HOME.
 */
package com.quatera.school.scene.recycleshop.recycle.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;

public enum RecyclableDecoPresentationLogic {
  FARM_DECO {
    @Override
    Actor createDecoImage(RecyclableDecoModel model, AssetManager assetManager) {
      final DecoImage content = DecoImage.create(assetManager, model.id);
      // The wrapper forwards setColor to the inner image, because tinting the Group alone would
      // not recolor its child; this lets callers tint the returned Actor directly.
      Group wrap = new Group() {
        @Override
        public void setColor(Color color) {
          super.setColor(color);
          content.setColor(color);
        }
      };
      // The wrapper takes the image's unscaled size here, unlike the home variant below, which
      // multiplies by scale.
      wrap.setSize(content.getWidth(), content.getHeight());
      wrap.addActor(content);
      PositionUtil.setAnchor(content, 4, 0, 0);
      return wrap;
    }

    @Override
    Actor createIconImage(AssetManager assetManager) {
      Group wrap = new Group();

      // The atlas must already be loaded in the AssetManager; get does not load it.
      TextureAtlas atlas = assetManager.get("image/recycle_1.txt", TextureAtlas.class);
      AtlasImage icon = new AtlasImage(atlas.findRegion("home_button_out"));
      wrap.addActor(icon);

      // Only the region name and this offset differ from the HOME_DECO icon.
      PositionUtil.setCenter(icon, 0, 2);

      return wrap;
    }

    // FARM leads to HOME, and HOME_DECO's next leads back to FARM, so repeated calls toggle
    // between the two categories.
    @Override
    RecyclableDecoType.RecyclableDecoTypeCategory next() {
      return RecyclableDecoType.RecyclableDecoTypeCategory.HOME;
    }

    @Override
    String getNoRecyclableText() {
      return LocalizeHolder.INSTANCE.getText("recycle_text6");
    }
  },
  HOME_DECO {
    @Override
    Actor createDecoImage(RecyclableDecoModel model, AssetManager assetManager) {
      final HomeDecoImage content = HomeDecoImage.createHomeDecoImage(assetManager, model.id);
      Group wrap = new Group() {
        @Override
        public void setColor(Color color) {
          super.setColor(color);
          content.setColor(color);
        }
      };
      // The wrapper is sized to the image's scaled bounds, so anchoring content within it lines up
      // with what is actually drawn.
      wrap.setSize(content.getWidth() * content.getScaleX(), content.getHeight() * content.getScaleY());
      wrap.addActor(content);
      PositionUtil.setAnchor(content, 4, 0, 0);
      return wrap;
    }

    @Override
    Actor createIconImage(AssetManager assetManager) {
      Group wrap = new Group();

      TextureAtlas atlas = assetManager.get("image/recycle_1.txt", TextureAtlas.class);
      AtlasImage icon = new AtlasImage(atlas.findRegion("home_button_in"));
      wrap.addActor(icon);

      PositionUtil.setCenter(icon, 0, 3);

      return wrap;
    }

    @Override
    RecyclableDecoType.RecyclableDecoTypeCategory next() {
      return RecyclableDecoType.RecyclableDecoTypeCategory.FARM;
    }

    @Override
    String getNoRecyclableText() {
      return LocalizeHolder.INSTANCE.getText("recycle_text7");
    }
  };

  /**
   * FARM and HOME each map to their constant; only a null category reaches the final branch, which
   * returns null.
   */
  private static RecyclableDecoPresentationLogic getLogicOf(RecyclableDecoType.RecyclableDecoTypeCategory category) {
    if (RecyclableDecoType.RecyclableDecoTypeCategory.FARM == category) {
      return FARM_DECO;
    } else if (RecyclableDecoType.RecyclableDecoTypeCategory.HOME == category) {
      return HOME_DECO;
    } else {
      return null;
    }
  }

  public static Actor createDecoImageOf(RecyclableDecoModel model, AssetManager assetManager) {
    // The category comes from the model's type, so a LIMIT model is drawn by FARM_DECO and a
    // HOME_DECO model by HOME_DECO.
    return getLogicOf(model.type.category).createDecoImage(model, assetManager);
  }

  public static Actor getIconImageOf(RecyclableDecoType.RecyclableDecoTypeCategory category, AssetManager assetManager) {
    return getLogicOf(category).createIconImage(assetManager);
  }

  public static RecyclableDecoType.RecyclableDecoTypeCategory getNextType(RecyclableDecoType.RecyclableDecoTypeCategory currentType) {
    return getLogicOf(currentType).next();
  }

  public static String getNoRecyclaleText(RecyclableDecoType.RecyclableDecoTypeCategory currentType) {
    return getLogicOf(currentType).getNoRecyclableText();
  }

  abstract Actor createDecoImage(RecyclableDecoModel model, AssetManager assetManager);

  abstract Actor createIconImage(AssetManager assetManager);

  abstract RecyclableDecoType.RecyclableDecoTypeCategory next();

  abstract String getNoRecyclableText();
}
