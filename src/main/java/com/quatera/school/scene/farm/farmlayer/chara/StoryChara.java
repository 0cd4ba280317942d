package com.quatera.school.scene.farm.farmlayer.chara;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.CharaImage;
import com.quatera.school.entity.staticdata.AnimationChara;
import com.quatera.school.entity.staticdata.AnimationCharaHolder;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

/**
 * A character placed and moved by a story script on the farm. It shows one CharaImage at a time and
 * sizes itself to it, keeping its bottom centre when the image changes. Modes: 0 stay, 1 wait,
 * 2 walk. A non-zero angle mirrors the images (facing right).
 */
public class StoryChara extends FarmChara {
    public static final int ANIME_WALK = 1;
    public static final int ANIME_STAY = 6;
    public static final int ANIME_WAIT = 701;

    public static final int MODE_STAY = 0;
    public static final int MODE_WAIT = 1;
    public static final int MODE_WALK = 2;

    /**
     * Walking speed in pixels per second, used when moveTo gets no duration.
     */
    private static final float DEFAULT_SPEED = 100f;

    private final AssetManager assetManager;
    private CharaImage current;
    private int angle;

    public StoryChara(RootStage rootStage, int charaId) {
        super(rootStage, CharaHolder.INSTANCE.findById(charaId));
        this.assetManager = rootStage.assetManager;
        showImage(ANIME_STAY, 0, 0);
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        current.setFlip(angle != 0);
    }

    /**
     * Any mode other than wait and walk shows the standing image.
     */
    public void setMode(int mode) {
        switch (mode) {
            case MODE_WAIT:
                showImage(ANIME_WAIT, 0, 0);
                break;
            case MODE_WALK:
                showImage(ANIME_WALK, 0, 0);
                break;
            default:
                showImage(ANIME_STAY, 0, 0);
                break;
        }
    }

    /**
     * Shows the animation offset by adjustPosition {x, y} (may be null) and runs onDone after one
     * loop of it. The image keeps looping until the mode is set again; clearActions cancels
     * onDone.
     */
    public void setAnimation(int animId, int[] adjustPosition, Runnable onDone) {
        if (adjustPosition != null && adjustPosition.length >= 2) {
            showImage(animId, adjustPosition[0], adjustPosition[1]);
        } else {
            showImage(animId, 0, 0);
        }
        AnimationChara anime = AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animId);
        // speed is milliseconds per frame, so 8 frames at 100 give 0.8 s.
        float duration = anime == null ? 0 : anime.layer1.length * anime.speed / 1000f;
        addAction(Actions.delay(duration, Actions.run(onDone)));
    }

    /**
     * Walks so that the actor's position ends at (x, y), facing the direction of travel. seconds of
     * 0 or less means DEFAULT_SPEED. The walking image stays until the caller sets the mode.
     */
    public void moveTo(float x, float y, float seconds, Runnable onDone) {
        // The target is given for the current width; the walking image may be wider or narrower.
        float centerX = x + getWidth() / 2;
        if (x != getX()) {
            setAngle(x > getX() ? 1 : 0);
        }
        setMode(MODE_WALK);
        float toX = centerX - getWidth() / 2;
        float duration = seconds > 0 ? seconds : Vector2.dst(getX(), getY(), toX, y) / DEFAULT_SPEED;
        addAction(Actions.sequence(Actions.moveTo(toX, y, duration), Actions.run(onDone)));
    }

    /**
     * x + y of the tile under the bottom centre, the scale TileData.sortValue uses.
     */
    @Override
    public int sortValue() {
        return (int) ((PositionUtil.BASE_Y - PositionUtil.GRID_H - getY()) * 2 / PositionUtil.GRID_H);
    }

    private void showImage(int animId, float offsetX, float offsetY) {
        float centerX = getX() + getWidth() / 2;
        if (current != null) {
            current.remove();
        }
        current = new CharaImage(assetManager, chara, animId);
        current.setFlip(angle != 0);
        current.setPosition(offsetX, offsetY);
        addActor(current);
        setSize(current.getWidth(), current.getHeight());
        setX(centerX - getWidth() / 2);
    }
}
