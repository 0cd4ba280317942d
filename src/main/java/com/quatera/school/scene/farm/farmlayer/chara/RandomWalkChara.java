package com.quatera.school.scene.farm.farmlayer.chara;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.EmoObject;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmLayer;
import com.quatera.school.scene.farm.FarmLogic;

/**
 * A character that wanders over the walkable tiles: it stands for a while, then walks a few tiles
 * in one of the four grid directions. On the player's own farm it can carry a balloon; a tap on a
 * character with an xp icon gives that xp.
 */
public class RandomWalkChara extends FarmChara {
    private static final int ANIME_WALK = 1;
    private static final int ANIME_STAY = 6;
    private static final int ANIME_SMILE = 8;
    private static final float STAY_MIN = 2f;
    private static final float STAY_MAX = 6f;
    private static final int STEPS_MAX = 4;
    /**
     * Seconds per tile at normal speed.
     */
    private static final float STEP_TIME = 0.8f;
    private static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private final GameData gameData;
    private final FarmLogic farmLogic;
    /**
     * Null on a viewed farm.
     */
    private final FarmLayer farmLayer;
    private final CharaImage walkImage;
    private final CharaImage stayImage;
    private final CharaImage smileImage;
    private int tileX;
    private int tileY;
    private EmoObject balloon;
    private int balloonXp;

    public RandomWalkChara(RootStage rootStage, AssetManager assetManager, GameData gameData, FarmLogic farmLogic,
                           FarmLayer farmLayer, int costumeId) {
        super(rootStage, CharaHolder.INSTANCE.findById(costumeId));
        this.gameData = gameData;
        this.farmLogic = farmLogic;
        this.farmLayer = farmLayer;
        walkImage = new CharaImage(assetManager, chara, ANIME_WALK);
        stayImage = new CharaImage(assetManager, chara, ANIME_STAY);
        smileImage = new CharaImage(assetManager, chara, ANIME_SMILE);
        addActor(walkImage);
        addActor(stayImage);
        addActor(smileImage);
        setSize(stayImage.getWidth(), stayImage.getHeight());
        show(stayImage);

        if (farmLayer == null) {
            setTouchable(Touchable.disabled);
        } else {
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onTap();
                }
            });
        }
    }

    /**
     * Puts the character on a random walkable tile and starts its wandering. On a farm without a
     * walkable tile it keeps its place and only stands.
     */
    public void randomPosition() {
        final int[] tile = farmLogic.randomWalkableTile(gameData);
        clearActions();
        show(stayImage);
        if (tile == null) {
            return;
        }
        tileX = tile[0];
        tileY = tile[1];
        final float[] pos = PositionUtil.getFarmPosition(tileX, tileY);
        setPosition(pos[0], pos[1], Align.bottom);
        addAction(stayAction());
    }

    public boolean hasBalloon() {
        return balloon != null;
    }

    /**
     * Shows an xp icon that stays until the character is tapped.
     */
    public void showXpIcon(int xp) {
        showBalloon(EmoObject.EmoType.XP);
        balloonXp = xp;
    }

    /**
     * Shows an emotion balloon for the given seconds.
     */
    public void showEmo(EmoObject.EmoType type, float seconds) {
        final EmoObject emo = showBalloon(type);
        emo.addAction(Actions.delay(seconds, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (balloon == emo) {
                    hideBalloon();
                }
            }
        })));
    }

    private EmoObject showBalloon(EmoObject.EmoType type) {
        hideBalloon();
        balloon = new EmoObject(rootStage, type);
        addActor(balloon);
        PositionUtil.setAnchor(balloon, Align.bottom, 0, getHeight());
        balloon.startAnimation(1f);
        return balloon;
    }

    private void hideBalloon() {
        if (balloon != null) {
            balloon.remove();
            balloon = null;
        }
        balloonXp = 0;
    }

    /**
     * A tap makes the character smile; with an xp icon it also gives the xp, which flies from the
     * head to the status bar.
     */
    private void onTap() {
        if (!farmLogic.canTouch()) {
            return;
        }
        final int xp = balloonXp;
        hideBalloon();
        if (xp > 0) {
            UserDataManager.addXp(gameData, xp, new ApiCause(ApiCause.CauseType.CHARA_TAP, "chara_id=" + chara.id));
            final Vector2 head = localToStageCoordinates(new Vector2(getWidth() / 2, getHeight()));
            rootStage.effectLayer.showGetXp(farmLayer.farmScene, xp, (int) head.x, (int) head.y, 0);
        }
        clearActions();
        show(smileImage);
        addAction(Actions.sequence(Actions.delay(1.5f), stayAction()));
    }

    /**
     * Stands for a random time, then walks.
     */
    private Action stayAction() {
        return Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        show(stayImage);
                    }
                }),
                Actions.delay(MathUtils.random(STAY_MIN, STAY_MAX)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addAction(walkAction());
                    }
                }));
    }

    /**
     * Walks up to STEPS_MAX tiles straight on in a random direction whose next tile is walkable,
     * then stands again. With no such direction it only stands again.
     */
    private Action walkAction() {
        final SequenceAction seq = Actions.sequence();
        final int start = MathUtils.random(DIRECTIONS.length - 1);
        for (int d = 0; d < DIRECTIONS.length; d++) {
            final int[] dir = DIRECTIONS[(start + d) % DIRECTIONS.length];
            if (!farmLogic.isWalkable(gameData, tileX + dir[0], tileY + dir[1])) {
                continue;
            }
            // Moving +x goes right on screen and +y goes left; the images face left unflipped.
            final boolean right = dir[0] - dir[1] > 0;
            seq.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    show(walkImage);
                    setFlip(right);
                }
            }));
            final int steps = MathUtils.random(1, STEPS_MAX);
            final float stepTime = STEP_TIME / moveSpeed(chara.move_type);
            int x = tileX;
            int y = tileY;
            for (int i = 0; i < steps && farmLogic.isWalkable(gameData, x + dir[0], y + dir[1]); i++) {
                x += dir[0];
                y += dir[1];
                final int nx = x;
                final int ny = y;
                final float[] pos = PositionUtil.getFarmPosition(nx, ny);
                seq.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        tileX = nx;
                        tileY = ny;
                    }
                }));
                seq.addAction(Actions.moveToAligned(pos[0], pos[1], Align.bottom, stepTime));
            }
            break;
        }
        seq.addAction(stayAction());
        return seq;
    }

    private void show(CharaImage image) {
        walkImage.setVisible(image == walkImage);
        stayImage.setVisible(image == stayImage);
        smileImage.setVisible(image == smileImage);
    }

    private void setFlip(boolean flip) {
        walkImage.setFlip(flip);
        stayImage.setFlip(flip);
        smileImage.setFlip(flip);
    }

    /**
     * Same speeds as the side-view characters: move type 1 walks at half speed, 2 at 0.8.
     */
    private static float moveSpeed(int moveType) {
        switch (moveType) {
            case 1:
                return 0.5f;
            case 2:
                return 0.8f;
            default:
                return 1f;
        }
    }
}
