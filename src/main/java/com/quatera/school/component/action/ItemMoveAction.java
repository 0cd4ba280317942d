package com.quatera.school.component.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

/**
 * Flies an item to a fixed point. The flight time follows the distance, read when the action
 * starts, and the motion speeds up towards the target. The alignment set on the action decides
 * which point of the actor lands on the target.
 */
public class ItemMoveAction extends MoveToAction {
	/** Distance covered per second, in stage units. */
	private static final float SPEED = 1200f;
	private static final float MIN_DURATION = 0.3f;
	private static final float MAX_DURATION = 0.8f;

	public ItemMoveAction(float toX, float toY) {
		setPosition(toX, toY);
		setInterpolation(Interpolation.pow2In);
	}

	@Override
	protected void begin() {
		super.begin();
		final float distance = Vector2.dst(getStartX(), getStartY(), getX(), getY());
		setDuration(Math.max(MIN_DURATION, Math.min(MAX_DURATION, distance / SPEED)));
	}
}
