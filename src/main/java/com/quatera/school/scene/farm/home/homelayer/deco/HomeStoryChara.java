package com.quatera.school.scene.farm.home.homelayer.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.entity.staticdata.AnimationChara;
import com.quatera.school.entity.staticdata.AnimationCharaHolder;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.scene.farm.home.HomeScene;

/**
 * A chara acting in a room story (HomeStoryManager). The images live in charaLayer, which is
 * scaled to the room's chara size; exactly one of them, current, is shown. The group is sized like
 * the scaled current image, so callers place it by its bottom centre.
 */
public class HomeStoryChara extends Group {
    public static final int ANIME_WALK = 1;
    public static final int ANIME_STAY = 6;
    public static final int ANIME_WAIT = 701;
    public static final int MODE_STAY = 0;
    public static final int MODE_WAIT = 1;
    public static final int MODE_WALK = 2;
    /**
     * Walking speed in room units per second, used when moveTo gets no duration.
     */
    private static final float WALK_SPEED = 100f;

    public Chara chara;
    protected AssetManager assetManager;
    protected Actor stay, wait, current;
    protected Group charaLayer;
    private final Actor walk;
    private int angle;

    /**
     * Builds the stay, wait and walk images with stay as current, then runs setup(), which puts
     * current on charaLayer. The size is taken from current after setup(). homeScene is the room the
     * chara acts in; positions are room coordinates.
     */
    public HomeStoryChara(AssetManager assetManager, HomeScene homeScene, Chara chara) {
        this.assetManager = assetManager;
        this.chara = chara;
        charaLayer = new Group();
        charaLayer.setScale(HomeDecoImage.HOME_SCALE);
        addActor(charaLayer);
        stay = new CharaImage(assetManager, chara, ANIME_STAY);
        wait = new CharaImage(assetManager, chara, ANIME_WAIT);
        walk = new CharaImage(assetManager, chara, ANIME_WALK);
        current = stay;
        setup();
        charaLayer.setSize(current.getWidth(), current.getHeight());
        setSize(current.getWidth() * HomeDecoImage.HOME_SCALE, current.getHeight() * HomeDecoImage.HOME_SCALE);
        place(current);
    }

    /**
     * Hook run once by the constructor. By default it shows current (the stay image) on
     * charaLayer; subclasses may swap the images first.
     */
    protected void setup() {
        charaLayer.addActor(current);
    }

    /**
     * 0 faces left (images as drawn), any other value faces right (images mirrored).
     */
    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        applyFlip(stay);
        applyFlip(wait);
        applyFlip(walk);
        applyFlip(current);
    }

    /**
     * MODE_WAIT shows the wait image, MODE_WALK the walk image, anything else the stay image.
     */
    public void setMode(int mode) {
        if (mode == MODE_WAIT) {
            show(wait);
        } else if (mode == MODE_WALK) {
            show(walk);
        } else {
            show(stay);
        }
    }

    /**
     * Shows animation animId, shifted by adjustPosition (x, y in chara image units) when given.
     * onDone runs after one loop of the animation; the image keeps looping until setMode.
     */
    public void setAnimation(int animId, int[] adjustPosition, Runnable onDone) {
        final CharaImage image = new CharaImage(assetManager, chara, animId);
        show(image);
        if (adjustPosition != null && adjustPosition.length >= 2) {
            image.moveBy(adjustPosition[0], adjustPosition[1]);
        }
        float duration = 0;
        final AnimationChara animation = AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animId);
        if (animation != null && animation.layer1 != null) {
            duration = animation.layer1.length * animation.speed / 1000f;
        }
        addAction(Actions.delay(duration, Actions.run(onDone)));
    }

    /**
     * Walks to (x, y), the new bottom-left position, facing the direction of travel, then runs
     * onDone. A duration of 0 or less walks at WALK_SPEED.
     */
    public void moveTo(float x, float y, float duration, Runnable onDone) {
        if (x != getX()) {
            setAngle(x > getX() ? 1 : 0);
        }
        setMode(MODE_WALK);
        float time = duration;
        if (time <= 0) {
            final float dx = x - getX();
            final float dy = y - getY();
            time = (float) Math.sqrt(dx * dx + dy * dy) / WALK_SPEED;
        }
        addAction(Actions.sequence(Actions.moveTo(x, y, time), Actions.run(onDone)));
    }

    private void show(Actor image) {
        current.remove();
        current = image;
        applyFlip(current);
        charaLayer.addActor(current);
        place(current);
    }

    /**
     * Puts an image at the bottom centre of charaLayer.
     */
    private void place(Actor image) {
        image.setPosition((charaLayer.getWidth() - image.getWidth()) / 2, 0);
    }

    private void applyFlip(Actor image) {
        if (image instanceof CharaImage) {
            ((CharaImage) image).setFlip(angle != 0);
        }
    }
}
