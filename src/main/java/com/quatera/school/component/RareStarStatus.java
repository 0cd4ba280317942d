/*
 * Lays out up to four rarity star images side by side, one per rarity level, 40 units apart at
 * scale 0.6. A rareType of 0 or less leaves the group empty with a null star list, and setColor
 * checks for that before tinting the stars.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class RareStarStatus extends Group {
	private final Array<AtlasImage> stars;
	
	public RareStarStatus(RootStage rootStage, int rareType) {
		if (rareType <= 0) {
			stars = null;
			return;
		}
		
		AtlasImage star1 = null;
		AtlasImage star2 = null;
		AtlasImage star3 = null;
		AtlasImage star4 = null;
		
		final TextureAtlas.AtlasRegion common_rarestar = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_rarestar_big");
		star1 = new AtlasImage(common_rarestar);
		// Stars beyond rareType stay null in the four-slot array, which is why setColor skips null
		// entries.
		star2 = rareType > 1 ? new AtlasImage(common_rarestar) : null;
		star3 = rareType > 2 ? new AtlasImage(common_rarestar) : null;
		star4 = rareType > 3 ? new AtlasImage(common_rarestar) : null;

		stars = Array.with(star1, star2, star3, star4);

		final float w = 40f;		
		// The width is 40 per star, so rareType 3 gives 120 before the group's 0.6 scale is
		// applied.
		setSize(w * rareType, star1.getHeight());
		setScale(0.6f);
		
		for(int i=0; i<rareType; i++){
			stars.get(i).setVisible(true);
			addActor(stars.get(i));
			PositionUtil.setAnchor(stars.get(i), 8, i * w, 0);
		}
	}
	
	@Override
	public void setColor(Color color) {
		super.setColor(color);
		if (stars == null) {
			return;
		}
		for (int i = 0; i < stars.size; i++) {
			if (stars.get(i) != null) {
				stars.get(i).setColor(color);
			}
		}
	}
}
