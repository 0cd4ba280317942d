/*
 * A character that wanders left and right inside its parent. It stacks walking, standing and
 * smiling images and shows one at a time. Movement is a chain of scene2d actions: randomWalkAction
 * runs one random step from nextAction and then queues itself again, so wandering continues until
 * the actor's actions are cleared. Move steps honour forceStopFlag, which freezes them in place
 * while it is set. init must run before any movement, because the bounds checks use the size it
 * sets.
 */
package com.quatera.school.component;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class SideViewChara extends AbstractComponent {
    /**
     * MathUtils.random(int, int) includes both ends. Stops therefore last 4 to 6 seconds, and
     * walks cover 3 to 6 units of 75 px at 1 second per unit.
     */
    public static final int STOP_AMOUNT_MIN = 4;
    public static final int STOP_AMOUNT_MAX = 6;
    public static final int MOVE_AMOUNT_MIN = 3;
    public static final int MOVE_AMOUNT_MAX = 6;
    public static final float MOVE_TIME_UNIT = 1f;
    public static final int MOVE_UNIT = 75;

    public final Chara chara;

    protected CharaImage walkingImage;
    protected CharaImage standingImage;
    protected CharaImage smileImage;

    /**
     * While this is true, every sequence built by stoppableSeqAction is frozen without advancing.
     */
    public boolean forceStopFlag = false;

    private final RootStage rootStage;

    public SideViewChara(RootStage root, int charaId) {
        this.rootStage = root;
        this.chara = CharaHolder.INSTANCE.findById(charaId);
        walkingImage = new CharaImage(root.assetManager, chara, 1);
        standingImage = new CharaImage(root.assetManager, chara, 6);
        smileImage = new CharaImage(root.assetManager, chara, 8);
    }

    @Override
    public void init() {
        // anchor 12 = bottom left
        walkingImage.setScale(0.73170733f);
        addActor(walkingImage);
        PositionUtil.setAnchor(walkingImage, 12, 0, 0);

        standingImage.setScale(0.73170733f);
        addActor(standingImage);
        PositionUtil.setAnchor(standingImage, 12, 0, 0);

        smileImage.setScale(0.73170733f);
        addActor(smileImage);
        PositionUtil.setAnchor(smileImage, 12, 0, 0);

        // The character starts out standing.
        setWalking(false);

        // The component's size is the scaled walking image. nextAction uses it for its right-edge
        // check.
        setSize(walkingImage.getWidth() * walkingImage.getScaleX(), walkingImage.getHeight() * walkingImage.getScaleY());
    }

    public void setWalking(boolean walking) {
        walkingImage.setVisible(walking);
        standingImage.setVisible(!walking);
        smileImage.setVisible(false);
    }

    public void setSmile() {
        walkingImage.setVisible(false);
        standingImage.setVisible(false);
        smileImage.setVisible(true);
    }

    public void setFlip(boolean flip) {
        walkingImage.setFlip(flip);
        standingImage.setFlip(flip);
    }

    /**
     * The trailing run adds a fresh randomWalkAction, so each cycle rechecks the current position
     * before choosing its next step.
     */
    public Action randomWalkAction() {
        return Actions.sequence(
                nextAction(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addAction(randomWalkAction());
                    }
                })
        );
    }

    public Action nextAction() {
        int stop = MathUtils.random(STOP_AMOUNT_MIN, STOP_AMOUNT_MAX);
        int move = MathUtils.random(MOVE_AMOUNT_MIN, MOVE_AMOUNT_MAX);
        // Stopping is always a candidate, while each move is added only if the full unscaled
        // distance stays inside the parent. For example, at x 400 with move 4 (300 px), width 100
        // and a parent 1000 wide, both 100 > 0 and 800 < 1000 hold. All three candidates are then
        // equally likely.
        Array<Action> actions = Array.with(stop(stop));
        if (getX() - (float) (move * MOVE_UNIT) > 0) {
            actions.add(moveLeft(move));
        }
        // The parent must be set, and its scaled width is the right-hand limit.
        if (getX() + (float) (move * MOVE_UNIT) + (getWidth() * getScaleX()) < (getParent().getWidth() * getParent().getScaleX())) {
            actions.add(moveRight(move));
        }
        return actions.random();
    }

    /**
     * Switching to the standing image happens first. The delay then holds it for time seconds.
     */
    public Action stop(int time) {
        return Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setWalking(false);
                    }
                }),
                Actions.delay(time)
        );
    }

    public Action moveRight(final int amount) {
        SequenceAction action = stoppableSeqAction();
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                setWalking(true);
                setFlip(true);
            }
        }));
        // The distance is amount × 75 × the speed factor and the duration is amount seconds. For
        // example, amount 4 with move_type 1 gives 150 px over 4 seconds, never further than the
        // bounds check allowed.
        action.addAction(
                Actions.moveBy((float) (amount * MOVE_UNIT * getMoveSpeed(chara.move_type)), 0, (float) (amount * MOVE_TIME_UNIT))
        );
        return action;
    }

    public Action moveLeft(final int amount) {
        SequenceAction action = stoppableSeqAction();

        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                setWalking(true);
                setFlip(false);
            }
        }));
        action.addAction(
                Actions.moveBy((float) (amount * -MOVE_UNIT * getMoveSpeed(chara.move_type)), 0, (float) (amount * MOVE_TIME_UNIT))
        );
        return action;
    }

    /**
     * This is a plain sequence, not a stoppable one, so it keeps running after setting
     * forceStopFlag. The flag therefore holds other stoppable moves for half a second before this
     * sequence clears it. The sequence first walks left 3 units over 3 seconds.
     */
    public Action firstMove() {
        final SequenceAction action = Actions.sequence();

        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                setWalking(true);
                setFlip(false);
            }
        }));
        action.addAction(Actions.moveBy(-3 * MOVE_UNIT * getMoveSpeed(chara.move_type), 0, 3f));
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                stop(2);
                setWalking(false);
                forceStopFlag = true;
            }
        }));
        action.addAction(Actions.delay(0.5f));
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                forceStopFlag = false;
            }
        }));
        return action;
    }

    /**
     * The duration is the straight-line distance divided by speed, so speed must be positive. For
     * example, going from (0,0) to (300,400) at speed 100 gives 500 / 100 = 5 seconds.
     */
    public Action moveAction(float toX, float toY, float speed) {
        final float deltaX = Math.abs(toX - getX());
        final float deltaY = Math.abs(toY - getY());
        final float distance = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
        return Actions.moveTo(toX, toY, distance / speed);
    }

    private SequenceAction stoppableSeqAction() {
        return new SequenceAction() {
            @Override
            public boolean act(float delta) {
                // The short-circuit skips super.act while the flag is set, so the sequence neither
                // advances nor reports itself finished until the flag is cleared.
                return !forceStopFlag && super.act(delta);
            }
        };
    }

    /**
     * move_type 1 gives 0.5 and move_type 2 gives 0.8. Any other value keeps full speed at 1.
     */
    private static float getMoveSpeed(int move_type) {
        float moveSpeed = 1f;
        switch (move_type) {
            case 1:
                moveSpeed = 0.5f;
                break;
            case 2:
                moveSpeed = 0.8f;
                break;
        }
        return moveSpeed;
    }
}
