/*
 * A star icon drawn from one atlas region in a fixed color and size. Static factories choose the
 * color, large (1.0) or small (0.333) scale, and a normal or long shadow; the private constructors
 * only store these values. init stacks a 1.2-scaled copy that draws a shadow behind a tinted copy.
 * Orange skips the shadow copy, and silhouette skips the tinted copy and darkens the shadow copy
 * instead. The whole component is scaled last, so its children are laid out at full size.
 */
package com.quatera.school.scene.collection.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

@SuppressWarnings("ConstantConditions")
public class Star extends AbstractComponent {
	/**
	 * Each length is passed to drawShadow as the x offset and its negative as the y offset, so 2
	 * gives (2, -2).
	 */
	private static final float NORMAL_SHADOW = 2;
	private static final float LONG_SHADOW = 5;
	private static final float LARGE_SCALE = 1.0f;
	private static final float SMALL_SCALE = 0.333f;
	private static final String REGION = "collection_icon_star";
	private static final Color YELLOW = new Color(1, 0.8f, 0.18823529f, 1);
	private static final Color RED = new Color(1, 0.42745098f, 0.42745098f, 1);
	private static final Color GREEN = new Color(0.13333334f, 0.6745098f, 0.21960784f, 1);
	private static final Color PURPLE = new Color(0.8392157f, 0.4745098f, 0.9764706f, 1);
	private static final Color BLUE = new Color(0.3647059f, 0.85882354f, 0.9490196f, 1);
	private static final Color PINK = new Color(0.91764706f, 0.7058824f, 0.76862746f, 1);
	private static final Color ORANGE = new Color(0.84705883f, 0.69411767f, 0.5137255f, 1);
	/**
	 * Half-transparent black. It both marks silhouette mode in init and tints the shadow copy.
	 */
	private static final Color SILHOUETTE = new Color(0, 0, 0, 0.5f);
	private final RootStage rootStage;
	private final Color color;
	private final float scale;
	private final float shadowLength;

	private Star(RootStage rootStage, Color color, float scale, float shadowLength) {
		this.rootStage = rootStage;
		this.color = color;
		this.scale = scale;
		this.shadowLength = shadowLength;
	}

	private Star(RootStage rootStage, Color color, float scale) {
		this(rootStage, color, scale, NORMAL_SHADOW);
	}

	@SuppressWarnings("SameParameterValue")
	public static Star largeRed(RootStage rootStage) {
		return new Star(rootStage, RED, LARGE_SCALE);
	}

	public static Star largeRed(RootStage rootStage, boolean isLong) {
		// With isLong false, the result is the same as the one-argument factory.
		if (isLong) {
			return new Star(rootStage, RED, LARGE_SCALE, LONG_SHADOW);
		} else {
			return new Star(rootStage, RED, LARGE_SCALE);
		}
	}
	public static Star largeYellow(RootStage rootStage) {
		return new Star(rootStage, YELLOW, LARGE_SCALE);
	}

	public static Star largeYellow(RootStage rootStage, boolean isLong) {
		if (isLong) {
			return new Star(rootStage, YELLOW, LARGE_SCALE, LONG_SHADOW);
		} else {
			return new Star(rootStage, YELLOW, LARGE_SCALE);
		}
	}

	public static Star largeGreen(RootStage rootStage) {
		return new Star(rootStage, GREEN, LARGE_SCALE);
	}

	public static Star largeGreen(RootStage rootStage, boolean isLong) {
		if (isLong) {
			return new Star(rootStage, GREEN, LARGE_SCALE, LONG_SHADOW);
		} else {
			return new Star(rootStage, GREEN, LARGE_SCALE);
		}
	}

	public static Star largePurple(RootStage rootStage) {
		return new Star(rootStage, PURPLE, LARGE_SCALE);
	}

	public static Star largePurple(RootStage rootStage, boolean isLong) {
		if (isLong) {
			return new Star(rootStage, PURPLE, LARGE_SCALE, LONG_SHADOW);
		} else {
			return new Star(rootStage, PURPLE, LARGE_SCALE);
		}
	}

	public static Star largeBlue(RootStage rootStage) {
		return new Star(rootStage, BLUE, LARGE_SCALE);
	}

	public static Star largeBlue(RootStage rootStage, boolean isLong) {
		if (isLong) {
			return new Star(rootStage, BLUE, LARGE_SCALE, LONG_SHADOW);
		} else {
			return new Star(rootStage, BLUE, LARGE_SCALE);
		}
	}

	@SuppressWarnings("unused")
	public static Star largePink(RootStage rootStage) {
		return new Star(rootStage, PINK, LARGE_SCALE);
	}

	public static Star largePink(RootStage rootStage, boolean isLong) {
		if (isLong) {
			return new Star(rootStage, PINK, LARGE_SCALE, LONG_SHADOW);
		} else {
			return new Star(rootStage, PINK, LARGE_SCALE);
		}
	}

	@SuppressWarnings("unused")
	public static Star largeOrange(RootStage rootStage) {
		return new Star(rootStage, ORANGE, LARGE_SCALE);
	}

	/**
	 * A silhouette star gets only the darkened shadow copy and no colored face.
	 */
	public static Star largeSilhouette(RootStage rootStage) {
		return new Star(rootStage, SILHOUETTE, LARGE_SCALE);
	}

	public static Star smallRed(RootStage rootStage) {
		return new Star(rootStage, RED, SMALL_SCALE);
	}

	public static Star smallYellow(RootStage rootStage) {
		return new Star(rootStage, YELLOW, SMALL_SCALE);
	}

	public static Star smallGreen(RootStage rootStage) {
		return new Star(rootStage, GREEN, SMALL_SCALE);
	}

	public static Star smallPurple(RootStage rootStage) {
		return new Star(rootStage, PURPLE, SMALL_SCALE);
	}

	public static Star smallBlue(RootStage rootStage) {
		return new Star(rootStage, BLUE, SMALL_SCALE);
	}

	public static Star smallPink(RootStage rootStage) {
		return new Star(rootStage, PINK, SMALL_SCALE);
	}

	public static Star smallSilhouette(RootStage rootStage) {
		return new Star(rootStage, SILHOUETTE, SMALL_SCALE);
	}

	@SuppressWarnings("SuspiciousNameCombination")
	@Override
	public void init() {
		// 準備
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		// オレンジ以外は影をつける
		if (!color.equals(ORANGE)) {
			// 影
			AtlasImage shadowImage = new AtlasImage(atlas.findRegion(REGION)) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn before super.draw so the star covers its own shadow.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, shadowLength, -shadowLength);
					super.draw(batch, parentAlpha);
				}
			};
			if (color.equals(SILHOUETTE)) {
				// Only silhouette tints the shadow copy; for other colors its color is left as it
				// is.
				shadowImage.setColor(color.r, color.g, color.b, color.a);
			}
			shadowImage.setScale(1.2f);
			addActor(shadowImage);
			// 影の分サイズを大きく
			setSize(shadowImage.getWidth() * shadowImage.getScaleX(), shadowImage.getHeight() * shadowImage.getScaleY());
			PositionUtil.setCenter(shadowImage, 0, 0);
		}
		// 本体
		if (!color.equals(SILHOUETTE)) {
			AtlasImage image = new AtlasImage(atlas.findRegion(REGION));
			image.setColor(color.r, color.g, color.b, color.a);
			addActor(image);
			// Centered with zero offset like the shadow copy, so the 1.2-scaled copy surrounds it
			// evenly.
			PositionUtil.setCenter(image, 0, 0);
		}

		// Scaling the component scales both children together; a small star ends up at 0.333 of
		// this layout.
		setScale(scale);
	}

}
