package com.quatera.school.framework;

/**
 * Insets of the screen area that content must keep clear of (notch, rounded corners), in game
 * units.
 */
public class ContentAreaMargin {
	private final float left;
	/** Not read by any screen yet; kept so the four insets stay together. */
	private final float top;
	private final float right;
	private final float bottom;

	public ContentAreaMargin(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	/**
	 * True when the left or the right side has an inset.
	 */
	public boolean hasSideMargin() {
		return left > 0 || right > 0;
	}
}
