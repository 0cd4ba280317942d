/*
 * Builds a horizontal row of rare-star images from the common atlas, spaced 40 units apart and
 * drawn at 60 percent scale; a count of zero or less leaves the group empty and unsized.
 */
package com.quatera.school.scene.characterhouse.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class RareStarStatus extends Group {

  public RareStarStatus(RootStage rootStage, int starCnt) {
    if (starCnt > 0) {
      TextureAtlas.AtlasRegion rareStarRegion = ((TextureAtlas) rootStage.assetManager.get("image/common_1.txt")).findRegion("common_rarestar_big");

      AtlasImage star0 = new AtlasImage(rareStarRegion);
      // Only the first starCnt slots get images; the remaining slots stay null, and the loop never
      // reads them.
      AtlasImage star1 = starCnt > 1 ? new AtlasImage(rareStarRegion) : null;
      AtlasImage star2 = starCnt > 2 ? new AtlasImage(rareStarRegion) : null;
      AtlasImage star3 = starCnt > 3 ? new AtlasImage(rareStarRegion) : null;
      Array<AtlasImage> stars = Array.with(star0, star1, star2, star3);
      // Width is unscaled: for example, three stars give 3 * 40 = 120.
      setSize(starCnt * 40, star0.getHeight());

      setScale(0.6f);
      for (int i = 0; i < starCnt; i++) {
        stars.get(i).setVisible(true);
        addActor(stars.get(i));
        // Anchors each star with code 8 at x = i * 40, so the third star sits at 80.
        PositionUtil.setAnchor(stars.get(i), 8, i * 40, 0);
      }
    }
  }
}
