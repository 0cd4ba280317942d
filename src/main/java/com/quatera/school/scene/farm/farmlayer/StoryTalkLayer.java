package com.quatera.school.scene.farm.farmlayer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.school.component.CryTalkBalloon;
import com.quatera.school.component.TalkBalloon;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.FarmScene;

/**
 * Full-screen layer that shows the story talk balloons. While visible it takes every tap, and a tap
 * after a line has been shown runs that line's completion. Fades cover the whole screen through
 * the root stage's fade layer.
 */
public class StoryTalkLayer extends Group {
    /**
     * Balloon scale before the wide-screen factor, as in the travel meeting and the party scenes.
     */
    private static final float BALLOON_SCALE = 0.8f;

    private final RootStage rootStage;
    private final Group balloonLayer = new Group();
    private final TalkBalloon talkBalloon;
    private final CryTalkBalloon cryTalkBalloon;
    /**
     * The balloon of the current speaker: the crying one when the line was opened with anim true.
     */
    private boolean cry;
    /**
     * Completion of the shown line. Set once its text has faded in, run and cleared by the next tap.
     */
    private Runnable onTap;

    public StoryTalkLayer(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        setSize(rootStage.getWidth(), rootStage.getHeight());

        talkBalloon = new TalkBalloon(rootStage);
        talkBalloon.setScale(RootStage.WIDE_SCALE * BALLOON_SCALE);
        cryTalkBalloon = new CryTalkBalloon(rootStage);
        cryTalkBalloon.setScale(RootStage.WIDE_SCALE * BALLOON_SCALE);
        // Each balloon builds its content when it gets a parent, so they are added only once.
        balloonLayer.addActor(talkBalloon);
        balloonLayer.addActor(cryTalkBalloon);
        addActor(balloonLayer);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (onTap == null) {
                    return;
                }
                Runnable r = onTap;
                onTap = null;
                r.run();
            }
        });
    }

    /**
     * Pops a balloon whose tail sits at (x, y) in this layer, then fades in the name and the text.
     * Unflipped, the balloon opens to the right of the point; flipped, to its left. anim selects
     * the crying character's balloon.
     */
    public void showBaloon(Actor chara, float x, float y, boolean flip, String name, String text, final Runnable complete, boolean anim) {
        balloonLayer.setVisible(true);
        cry = anim;
        onTap = null;
        place(x, y, flip);
        final Runnable showText = textRunnable(name, text, complete);
        if (cry) {
            cryTalkBalloon.show(showText);
        } else {
            talkBalloon.show(showText);
        }
    }

    /**
     * Shows the next line of the same speaker in the balloon that is already open.
     */
    public void updateBaloonText(Actor chara, float x, float y, boolean flip, String name, String text, Runnable complete) {
        balloonLayer.setVisible(true);
        onTap = null;
        place(x, y, flip);
        textRunnable(name, text, complete).run();
    }

    public void hideTalkText(Runnable onFinish) {
        onTap = null;
        if (cry) {
            cryTalkBalloon.hideTalkText(onFinish);
        } else {
            talkBalloon.hideTalkText(onFinish);
        }
    }

    public void closeBalloon(Runnable onFinish) {
        onTap = null;
        if (cry) {
            cryTalkBalloon.hide(onFinish);
        } else {
            talkBalloon.hide(onFinish);
        }
    }

    public void setBaloonVisible(boolean visible) {
        balloonLayer.setVisible(visible);
    }

    /**
     * Uncovers the screen, then runs the callback.
     */
    public void fadeIn(Runnable onFinish) {
        rootStage.fadeLayer.fadeIn(onFinish);
    }

    /**
     * Covers the screen, then runs the callback while it is covered.
     */
    public void fadeOut(Runnable onFinish) {
        rootStage.fadeLayer.fadeOut(onFinish);
    }

    /**
     * Removes the layer and releases the balloon texts.
     */
    public void close() {
        onTap = null;
        remove();
        talkBalloon.dispose();
        cryTalkBalloon.dispose();
    }

    private void place(float x, float y, boolean flip) {
        Group balloon = cry ? cryTalkBalloon : talkBalloon;
        if (cry) {
            cryTalkBalloon.setFlip(flip);
        } else {
            talkBalloon.setFlip(flip);
        }
        float width = balloon.getWidth() * balloon.getScaleX();
        balloon.setPosition(flip ? x - width : x, y);
    }

    private Runnable textRunnable(final String name, final String text, final Runnable complete) {
        final Runnable textShown = new Runnable() {
            @Override
            public void run() {
                onTap = complete;
            }
        };
        return new Runnable() {
            @Override
            public void run() {
                if (cry) {
                    cryTalkBalloon.showTalkText(name, text, textShown);
                } else {
                    talkBalloon.showTalkText(name, text, textShown);
                }
            }
        };
    }
}
