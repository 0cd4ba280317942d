/*
 * Layout helpers and grid constants. They anchor an actor against its parent's bounds and convert
 * between tile coordinates and pixel positions, for an isometric farm grid and a rectangular home
 * grid. Farm tiles form a diamond layout around BASE_X. Home tiles form a plain grid from a fixed
 * origin, with rows going downward.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class PositionUtil {
	public static final int CHARA_WALKING_SPACE_HEIGHT = 30;

	public static final int HOME_BASE_X = 2;
	public static final int HOME_BASE_Y = 180;

	public static final int HOME_TILE_WIDTH = 17;
	public static final int HOME_TILE_HEIGHT = 5;

	public static final int FARM_SIZE_WIDTH = 6552;
	public static final int FARM_SIZE_HEIGHT = 3500;

	public static final int BASE_X = FARM_SIZE_WIDTH / 2;
	public static final int BASE_Y = 3276;

	public static final int GRID_W = 84;
	public static final int GRID_H = 42;

	public static final int HOME_GRID_W = 60;
	public static final int HOME_GRID_H = 30;

	public static final float MAX_SCALE = 1.0f;
	public static final float MIN_SCALE = 0.4f;

	public static void setCenter(Actor actor, float offsetX, float offsetY) {

		Group parent = actor.getParent();
		if (parent == null) return;

		setAnchor(actor, Align.center, offsetX, offsetY);

	}

	/**
	 * The align bits choose the parent point: the left or right edge, otherwise the horizontal
	 * center, and the bottom or top edge, otherwise the vertical center. The actor's point with
	 * the same alignment is placed there, plus the offsets. For example, top-right in a 100 by 50
	 * parent puts the actor's top-right corner at (100, 50). The origin follows the alignment, so
	 * scaling and rotation pivot there.
	 */
	public static void setAnchor(Actor actor, int align, float offsetX, float offsetY) {
		Group parent = actor.getParent();
		if (parent == null) return;

		float px;
		float py;
		if ((align & Align.left) > 0) {
			px = 0;
		} else if ((align & Align.right) > 0) {
			px = parent.getWidth();
		} else {
			px = parent.getWidth() / 2;
		}

		if ((align & Align.bottom) > 0) {
			py = 0;
		} else if ((align & Align.top) > 0) {
			py = parent.getHeight();
		} else {
			py = parent.getHeight() / 2;
		}

		actor.setOrigin(align);
		actor.setPosition(px + offsetX, py + offsetY, align);
	}

	public static float[] getFarmPosition(int x, int y) {
		return getFarmPosition(new float[2], x, y);
	}

	public static float[] getFarmPosition(float[] original, int x,
			int y) {
		// Uses integer arithmetic: tile (0,0) gives (3276, 3234) and tile (1,0) gives (3318,
		// 3213), so each x step moves 42 right and 21 down.
		float xx=GRID_W*x/2+BASE_X-GRID_W*y/2;
		float yy=GRID_H*(0-x-y)/2+BASE_Y-GRID_H;

		original[0]=xx;
		original[1]=yy;

		return original;
	}

	// Converts a scaled screen position to isometric tile coordinates, rounding negatives down.
	public static int[] getTilePosition(
			float x, float y, float scale) {

		float sx = x - BASE_X * scale;
		float sy = y - BASE_X * scale;

		sy = -sy * 2;

		float tx = (sx + sy) / (GRID_W * scale);
		float ty = (sy - sx) / (GRID_H * scale) / 2;

		tx = (sx + sy < 0) ? tx - 1 : tx;
		ty = ((sy - sx) < 0) ? ty - 1 : ty;

		return new int[] {
				(int) tx, (int) ty };
	}

	public static float[] getHomePosition(float[] original, int x,
			int y) {
		// Tile (2,1) gives (122, 150), and getHomeTilePosition maps that back to (2,1).
		original[0]=HOME_BASE_X+x*HOME_GRID_W;
		original[1]=HOME_BASE_Y-y*HOME_GRID_H;

		return original;
	}
	
	public static int[] getHomeTilePosition(
			float x, float y, float scale) {

		float sx = x - HOME_BASE_X;
		float sy = HOME_BASE_Y - y;

		float tx = sx / (HOME_GRID_W);
		float ty = sy / (HOME_GRID_H);

		// Casting truncates toward zero, so negative rows are first shifted down by one.
		ty = (ty < 0) ? ty - 1 : ty;

		return new int[] {
				(int) tx, (int) ty };
	}	
}
