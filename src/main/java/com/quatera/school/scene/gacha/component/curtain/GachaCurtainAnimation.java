/*
 * Plays a full-screen curtain show: the curtain frames appear one by one to close, pause, then
 * disappear in reverse order to open, with a sound on each step. Alongside the curtain, a
 * character frame sequence runs, plus a second one for rare draws. init builds everything and
 * starts the combined parallel action. When the open step ends, the onOpenAnimationComplete hook
 * runs and the component removes itself. Subclasses hook into the closed state, the start of
 * opening and completion by overriding the three protected methods.
 */
package com.quatera.school.scene.gacha.component.curtain;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class GachaCurtainAnimation extends AbstractComponent {

    /**
     * Number of curtain frames; the frame regions are numbered 1 to 5.
     */
    private static final int MAIN_CURTAIN_FRAME_SIZE = 5;
    /**
     * Delay between curtain frame steps. With the 6× pause, a close and open takes 1.0 + 1.2 + 1.0
     * = 3.2 s, plus any time the hooks add.
     */
    private static final float baseDuration = 0.2f;

    private Array<AtlasImage> curtainList = new Array<AtlasImage>(MAIN_CURTAIN_FRAME_SIZE);
    JackieAnimation jackieAnimation;
    BearsAnimation bearsAnimation;

    /**
     * One sound per curtain frame slot. Closing plays the sounds from the last entry to the first,
     * and opening plays them from the first to the last.
     */
    private final String SOUND[] = new String[]{"se/curtain_1.wav", "se/curtain_2.wav", "se/curtain_2.wav", "se/curtain_2.wav", "se/curtain_3.wav"};
    final RootStage rootStage;
    private final boolean isRare;
    private final String curtainBaseName;

    public GachaCurtainAnimation(RootStage rootStage, boolean isRare) {
        this.rootStage = rootStage;
        this.isRare = isRare;
        if (isRare) {
            curtainBaseName = "roulette_curtain_rare";
        } else {
            curtainBaseName = "roulette_curtain_normal";
        }
    }

    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        final Group curtainGroup = new Group();
        curtainGroup.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(curtainGroup);
        PositionUtil.setCenter(curtainGroup, 0, 0);

        // Frames are added from 5 down to 1, so curtainList index 0 holds frame 5 and index 4
        // holds frame 1, and frame 1 is the last child, drawn on top.
        for (int i = MAIN_CURTAIN_FRAME_SIZE; i > 0; i--) {
            final AtlasImage curtain = getCurtainImage(i);
            curtainList.add(curtain);
            curtainGroup.addActor(curtain);
            PositionUtil.setAnchor(curtain, Align.topLeft, 0, 0);
            curtain.setVisible(false);
        }

        jackieAnimation = new JackieAnimation(rootStage.assetManager);
        addActor(jackieAnimation);
        final ParallelAction allAnimations = Actions.parallel(
                createCurtainCloseOpenAction(),
                createJackieAnimationAction()
        );
        // The bears exist only for rare draws, so bearsAnimation stays null otherwise; dispose
        // relies on this null check.
        if (isRare) {
          bearsAnimation = new BearsAnimation(rootStage.assetManager);
          addActor(bearsAnimation);
          allAnimations.addAction(createBearsAnimationAction());
        }

        addAction(allAnimations);
    }

    private AtlasImage getCurtainImage(int i) {
        final TextureAtlas atlas = rootStage.assetManager.get("image/gacha_roulette_anime_1.txt", TextureAtlas.class);
        final AtlasImage image = new AtlasImage(atlas.findRegion(curtainBaseName, i));
        // The frame is stretched separately on each axis to cover the whole game area.
        image.setScale(RootStage.GAME_WIDTH / image.getWidth(), RootStage.GAME_HEIGHT / image.getHeight());
        return image;
    }

    private Action createCurtainCloseOpenAction() {
        final SequenceAction curtainCloseOpen = Actions.sequence();
        curtainCloseOpen.addAction(closeAction());
        curtainCloseOpen.addAction(closedCurtainAction());
        curtainCloseOpen.addAction(Actions.delay(baseDuration * 6));
        curtainCloseOpen.addAction(onOpenAnimation());
        curtainCloseOpen.addAction(openAction());
        curtainCloseOpen.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                onOpenAnimationComplete();
                // The hook runs before the component detaches itself from its parent.
                remove();
            }
        }));
        return curtainCloseOpen;
    }

    private SequenceAction closeAction() {
        final SequenceAction closeAction = Actions.sequence();
        // i runs from 5 to 1, so index 4 (frame 1, playing SOUND[4]) appears first and index 0
        // (frame 5, playing SOUND[0]) appears last, 0.2 s apart.
        for (int i = MAIN_CURTAIN_FRAME_SIZE; i > 0; i--) {
            final AtlasImage image = curtainList.get(i - 1);
            final String sound = SOUND[i - 1];
            closeAction.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    GachaCurtainAnimation.this.rootStage.seManager.play(sound);
                    image.setVisible(true);
                }
            }));
            closeAction.addAction(Actions.delay(baseDuration));
        }
        return closeAction;
    }

    private SequenceAction openAction() {
        final SequenceAction openAction = Actions.sequence();
        // Opening hides from index 0 (frame 5) up to index 4 (frame 1), the reverse of the close
        // order.
        for (int i = 0; i < MAIN_CURTAIN_FRAME_SIZE; i++) {
            final AtlasImage image = curtainList.get(i);
            final String sound = SOUND[i];
            openAction.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    GachaCurtainAnimation.this.rootStage.seManager.play(sound);
                    image.setVisible(false);
                }
            }));
            openAction.addAction(Actions.delay(baseDuration));
        }
        return openAction;
    }


    /**
     * Hook called when the curtain is fully open, just before removal; empty by default.
     */
    protected void onOpenAnimationComplete() {
    }

    /**
     * Hook placed between the closed pause and the opening frames. A returned action with a
     * duration delays the opening by that amount.
     */
    protected Action onOpenAnimation() {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                //override me
            }
        });
    }

    /**
     * Hook run right after the last curtain frame appears, before the 1.2 s pause.
     */
    protected Action closedCurtainAction() {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                //override me
            }
        });
    }

    /**
     * Each parallel step calls showNext at once and then waits for its delay. After a 0.2 s lead,
     * six 0.2 s steps, one 0.8 s step and three 0.2 s steps end at 2.8 s. The eleventh, final call
     * clears the tenth frame.
     */
    private Action createJackieAnimationAction() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jackieAnimation.showNext();
            }
        };

        SequenceAction jackie = Actions.sequence();
        float delay = 0.2f;
        final float longDelay = 0.8f;
        jackie.addAction(Actions.delay(delay));
        jackie.addAction(Actions.parallel(
                Actions.delay(delay),
                Actions.run(runnable)));
        jackie.addAction(Actions.parallel(
                Actions.delay(delay),
                Actions.run(runnable)));
        jackie.addAction(Actions.parallel(
                Actions.delay(delay),
                Actions.run(runnable)));
        jackie.addAction(Actions.parallel(
                Actions.delay(delay),
                Actions.run(runnable)));
        jackie.addAction(Actions.parallel(
                Actions.delay(delay),
                Actions.run(runnable)));
        jackie.addAction(Actions.parallel(
                Actions.delay(delay),
                Actions.run(runnable)));
        jackie.addAction(Actions.parallel(
                Actions.delay(longDelay),
                Actions.run(runnable)));
        jackie.addAction(Actions.parallel(
                Actions.delay(delay),
                Actions.run(runnable)));
        jackie.addAction(Actions.parallel(
                Actions.delay(delay),
                Actions.run(runnable)));
        jackie.addAction(Actions.parallel(
                Actions.delay(delay),
                Actions.run(runnable)));
        jackie.addAction(Actions.run(runnable));

        return jackie;
    }

    /**
     * The first frame shows at time 0. The waits of 0.4, 0.2, 1.6, 0.2, 0.2 and 0.2 s also end at
     * 2.8 s, and the seventh call clears the last frame.
     */
    private Action createBearsAnimationAction() {
      final Runnable runnable = new Runnable() {
        @Override
        public void run() {
          bearsAnimation.showNext();
        }
      };

      SequenceAction bears = Actions.sequence();
      float delay = 0.2f;
      final float longDelay = 0.8f;
      bears.addAction(Actions.parallel(
              Actions.delay(delay*2),
              Actions.run(runnable)));
      bears.addAction(Actions.parallel(
              Actions.delay(delay),
              Actions.run(runnable)));
      bears.addAction(Actions.parallel(
              Actions.delay(longDelay*2),
              Actions.run(runnable)));
      bears.addAction(Actions.parallel(
              Actions.delay(delay),
              Actions.run(runnable)));
      bears.addAction(Actions.parallel(
              Actions.delay(delay),
              Actions.run(runnable)));
      bears.addAction(Actions.parallel(
              Actions.delay(delay),
              Actions.run(runnable)));
      bears.addAction(Actions.run(runnable));

      return bears;
    }

    @Override
    public void dispose() {
        super.dispose();
        // jackieAnimation is assigned in init, so dispose expects init to have run.
        jackieAnimation.dispose();
        if (bearsAnimation != null) bearsAnimation.dispose();
    }

    private static class BearsAnimation extends AbstractComponent {

        /**
         * Maps call counts 1 to 6 to region suffixes 1, 3, 4, 3, 2, 1. Entry 0 is never read
         * because currentIndex is incremented before it is used.
         */
        private static final int[] mapToImageIndex = new int[] {-1, 1, 3, 4, 3, 2, 1};

        private static final int frameSize = 6;
        private int currentIndex = 0;
        private TextureAtlas gachaAtlas;
        private AtlasImage currentImage;

        BearsAnimation(AssetManager assetManager) {
            gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
        }

        @Override
        public void init() {}

        public void showNext() {
            if (currentImage != null) {
                removeActor(currentImage);
            }

            currentIndex++;
            // Once the calls go past the frame count, the image is removed and nothing new is
            // added, so further calls leave the component empty.
            if (currentIndex > frameSize) {
              currentImage = null;
              return;
            }

            final String regionName = "roulette_curtain_br" + mapToImageIndex[currentIndex];
            currentImage = new AtlasImage(gachaAtlas.findRegion(regionName));
            currentImage.setX(355f);
            // The 0.9 scale is applied about the bottom-right corner, so the drawn image shrinks
            // toward that corner.
            currentImage.setOrigin(Align.bottomRight);
            currentImage.setScale(0.9f);
            addActor(currentImage);
        }
    }

    private static class JackieAnimation extends AbstractComponent {

        private static final int frameSize = 10;
        private int currentIndex = 0;
        private TextureAtlas gachaAtlas;
        private AtlasImage currentImage;

        JackieAnimation(AssetManager assetManager) {
            gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
        }

        @Override
        public void init() {

        }

        public void showNext() {
            if (currentImage != null) {
                removeActor(currentImage);
            }

            // Calls 1 to 10 show regions ja1 to ja10, and the 11th call leaves nothing shown.
            currentIndex++;
            if (currentIndex > frameSize) {
                currentImage = null;
                return;
            }

            currentImage = new AtlasImage(gachaAtlas.findRegion("roulette_curtain_ja" + currentIndex));
            // Both the vertical offset and the scale follow RootStage.WIDE_SCALE.
            currentImage.setY(-95 * RootStage.WIDE_SCALE);
            currentImage.setOrigin(Align.bottomLeft);
            currentImage.setScale(RootStage.WIDE_SCALE * 0.9f);
            addActor(currentImage);
        }
    }

}
