/*
 * Plays a full-screen curtain built from five numbered atlas frames. To close it, the frames are
 * revealed one by one, each with a sound, and to open it they are hidden again in the reverse
 * order. init builds the frames and queues one action sequence: close, the onOpenAnimation hook, a
 * hold of eight steps, the closedCurtainAction hook, open, and then the completion hook followed
 * by removal of this component. Instances come only from the withoutMy factory, which supplies the
 * two hook actions.
 */
package com.quatera.school.component.curtain;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class CurtainAnimation extends AbstractComponent {
    private static final String CURTAIN = "roulette_curtain";
    public static final int FRAME_SIZE = 5;
    private final RootStage rootStage;
    private final float totalDuration;
    /**
     * Filled from frame FRAME_SIZE down, so index 0 holds frame 5 and index 4 holds frame 1.
     */
    private Array<AtlasImage> curtainList = new Array<>(FRAME_SIZE);

    /**
     * Indexed in step with curtainList. Closing plays index 4 first and index 0 last, and opening
     * plays them in the reverse order.
     */
    private final String[] SOUND = new String[]{
            "se/curtain_1.wav",
            "se/curtain_2.wav",
            "se/curtain_2.wav",
            "se/curtain_2.wav",
            "se/curtain_3.wav",
    };

    /**
     * Private, so the factory's anonymous subclass is the only way to create an instance.
     */
    private CurtainAnimation(RootStage rootStage, float totalDuration) {
        this.rootStage = rootStage;
        this.totalDuration = totalDuration;
    }

    /**
     * The given actions are returned unchanged by the hooks, and init places each of them into the
     * sequence once.
     */
    public static CurtainAnimation withoutMy(RootStage rootStage, float totalDuration, final Action closedCurtain, final Action onOpen) {
        return new CurtainAnimation(rootStage, totalDuration) {
            @Override
            public Action closedCurtainAction() {
                return closedCurtain;
            }

            @Override
            public Action onOpenAnimation() {
                return onOpen;
            }
        };
    }

    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        {
            final Group layer = new Group();
            layer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            addActor(layer);
            PositionUtil.setCenter(layer, 0, 0);
            for (int i = FRAME_SIZE; i > 0; i--) {
                AtlasImage curtain = curtain(i);
                curtainList.add(curtain);
                layer.addActor(curtain);
                PositionUtil.setAnchor(curtain, 10, 0, 0);
                // Every frame starts hidden; closeAction reveals them.
                curtain.setVisible(false);
            }
        }

        SequenceAction sequenceAction = Actions.sequence();
        // The sequence is attached before it is filled; the actions added afterwards still run
        // because it is the same sequence object.
        addAction(sequenceAction);
        // Each frame step lasts totalDuration / 10000. For totalDuration 5000, a step is 0.5,
        // closing and opening take 2.5 each, the hold takes 4.0, and the whole sequence takes 9.0.
        float duration = totalDuration / 10000f;
        sequenceAction.addAction(closeAction(duration));
        sequenceAction.addAction(onOpenAnimation());
        sequenceAction.addAction(Actions.delay(8f * duration));
        sequenceAction.addAction(closedCurtainAction());
        sequenceAction.addAction(openAction(duration));
        sequenceAction.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The completion hook runs before the component removes itself from its parent.
                onOpenAnimationComplete();
                remove();
            }
        }));
    }

    private AtlasImage curtain(int num) {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class);
        // The index argument picks the numbered frame of the curtain region.
        AtlasImage curtainAtlas = new AtlasImage(atlas.findRegion(CURTAIN, num));
        // Each axis is scaled separately, so the frame fills exactly GAME_WIDTH by GAME_HEIGHT
        // whatever its aspect ratio.
        curtainAtlas.setScale(RootStage.GAME_WIDTH / curtainAtlas.getWidth(), RootStage.GAME_HEIGHT / curtainAtlas.getHeight());
        return curtainAtlas;
    }

    private SequenceAction closeAction(float duration) {
        SequenceAction action = Actions.sequence();
        // Walks curtainList from index 4 to 0, revealing frame 1 first and frame 5 last.
        for (int i = FRAME_SIZE; i > 0; i--) {
            final AtlasImage image = curtainList.get(i - 1);
            final String sound = SOUND[i - 1];
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    rootStage.seManager.play(sound);
                    image.setVisible(true);
                }
            }));
            // A delay follows every frame, including the last, so the whole phase lasts FRAME_SIZE
            // steps.
            action.addAction(Actions.delay(duration));
        }
        return action;
    }

    private SequenceAction openAction(float duration) {
        SequenceAction action = Actions.sequence();
        // Walks curtainList from index 0 to 4, hiding frame 5 first and frame 1 last.
        for (int i = 0; i < FRAME_SIZE; i++) {
            final AtlasImage image = curtainList.get(i);
            final String sound = SOUND[i];
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    rootStage.seManager.play(sound);
                    image.setVisible(false);
                }
            }));
            action.addAction(Actions.delay(duration));
        }
        return action;
    }

    /**
     * The default hook is an empty run action; the factory subclass replaces it.
     */
    public Action onOpenAnimation() {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    public Action closedCurtainAction() {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Does nothing here; it is called once, at the end of the sequence, before removal.
     */
    public void onOpenAnimationComplete() {

    }
}
