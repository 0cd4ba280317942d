/*
 * Wraps an actor in a group sized to the actor's scaled bounds and scales that group down to fit a
 * box. Callers chain wrap(image).to(parent).scale(fitTo(w, h)): scale creates the wrapper, adds it
 * to the parent and anchors it. init then adds the image, sizes the wrapper and applies the
 * adjuster.
 */
package com.quatera.school.scene.levelup.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.framework.PositionUtil;

public class DecoImageWrapper extends AbstractComponent {
	private static final float DECO_BASE_SCALE = 0.857142857f;
	private final Actor image;
	private final ScaleAdjuster fittingTo;

	private DecoImageWrapper(Actor image, ScaleAdjuster fittingTo) {
		this.image = image;
		this.fittingTo = fittingTo;
	}

	@Override
	public void init() {
		this.addActor(image);
		// Measures the image with its own scale applied, so an image already scaled to 0.5 counts
		// at half size.
		setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
		setScale(fittingTo.adjust(getWidth(), getHeight()));
		PositionUtil.setAnchor(image, 12, 0, 0);
	}

	public interface ScaleAdjuster {
		float adjust(float width, float height);
	}

	public interface DecoImageScale {
		DecoImageWrapper scale(ScaleAdjuster adjuster);
	}

	public interface Parent {
		DecoImageScale to(Group parent);
	}

	public static Parent wrap(final Actor image) {
		return new Parent() {
			@Override
			public DecoImageScale to(final Group parent) {
				return new DecoImageScale() {
					@Override
					public DecoImageWrapper scale(ScaleAdjuster adjuster) {
						DecoImageWrapper wrapper = new DecoImageWrapper(image, adjuster);
						parent.addActor(wrapper);
						PositionUtil.setAnchor(wrapper, 4, 0, 0);
						return wrapper;
					}
				};
			}
		};
	}

	/**
	 * Only ever shrinks, never enlarges: for a 100x100 box and a 200x50 image, x is 0.5 and y
	 * stays 1, so it returns 0.5. A non-positive box size is rejected immediately.
	 */
	public static ScaleAdjuster fitTo(final float tow, final float toh) {
		if (tow <= 0 || toh <= 0) {
			throw new IllegalArgumentException(String.format("width/height should be larger than 0. [width:%6.2f, height:%6.2f]", tow, toh));
		}
		return new ScaleAdjuster() {
			@Override
			public float adjust(float width, float height) {
				float x = 1, y = 1;
				if (tow < width) x = tow / width;
				if (toh < height) y = toh / height;
				return x < y ? x : y;
			}
		};
	}
}
