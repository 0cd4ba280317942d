/*
 * Base for round buttons whose face region comes from the common atlas according to the chosen
 * Type, with a shadow image built from the same atlas's round-shadow region.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.framework.RootStage;

public abstract class RoundButton extends AbstractButton {

	public RoundButton(RootStage root) {
		this(root, Type.DEFAULT);
	}

	public RoundButton(RootStage root, Type type) {
		// findRegion must be static because it runs as an argument to the super call, before this
		// instance exists.
		super(root, findRegion(root, type));
		TextureAtlas.AtlasRegion shadow = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_round_shadow");
		this.shadow = new AtlasImage(shadow);
	}

	static final TextureAtlas.AtlasRegion findRegion(RootStage root, Type type) {
		TextureAtlas.AtlasRegion texture = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion(type.getRegionName());
		return texture;
	}

	/**
	 * Each constant supplies the name of its face region in the common atlas, and DEFAULT is the
	 * one used by the one-argument constructor.
	 */
	public enum Type {
		DEFAULT {
			@Override
			public String getRegionName() {
				return "common_button_round";
			}
		},
		BLUE {
			@Override
			public String getRegionName() {
				return "common_button_round_blue";
			}
		};

		public abstract String getRegionName();
	}
}
