/*
 * Inbox screen that lists InfoData entries built by InfoManager, sorted by creation time and shown
 * as InfoModelAdapter rows inside a vertical scroll pane. Rows are created half a second after
 * init and added to the list one per short delay in a single action sequence, so the list fills in
 * gradually. A bulk-receive button, a close button and, while story 16 is unfinished, a one-step
 * tutorial are added as well. The XP display is hidden while the scene is open and shown again in
 * onCloseAnimation. The INFO texture atlas is loaded in the constructor and unloaded in dispose.
 */
package com.quatera.school.scene.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.ScrollPaneV;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.InfoManager;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.school.scene.info.layout.InfoModelAdapter;
import com.quatera.school.scene.info.layout.MultipleReceiveButton;

import java.util.Comparator;

public class InfoScene extends SceneObject {
    public final FarmScene farmScene;
    /**
     * Scroll pane size; the height leaves 100 units of the game height for the title and buttons.
     */
    private static final float SCROLL_WIDTH = 928;
    private static final float SCROLL_HEIGHT = RootStage.GAME_HEIGHT - 100;

    private MultipleReceiveButton multipleReceiveButton;
    /**
     * Built once in the constructor and shared with rows and MultipleReceiveButton through
     * getArray; sorted in place by the list's init.
     */
    private final Array<InfoData> array;

    /**
     * Rows are appended here only when their delayed action places them, so it stays empty for at
     * least the first half second.
     */
    public Array<Actor> actorArray = new Array<Actor>();

    public InfoScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, false);
        this.farmScene = farmScene;
        this.array = InfoManager.createInfoList(rootStage.gameData);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.INFO);
    }

    @Override
    protected void init(final Group layer) {

        // Restored in onCloseAnimation.
        farmScene.mainStatus.showXp = false;

        TextObject text = new TextObject(this.rootStage, 512, 64);
        this.autoDisposables.add(text);

        text.setFont(1);
        text.setText(localizedText("pt_inbox"), 48, 0, Color.WHITE, -1);
        text.setColor(1, 1, 1, 1);
        layer.addActor(text);
        PositionUtil.setAnchor(text, Align.top, 0, 0);

        final AbstractComponent list = new AbstractComponent() {
            @Override
            public void init() {
                // Orders entries by ascending createDateTime (oldest first), reducing the
                // difference to -1, 0 or 1.
                array.sort(new Comparator<InfoData>() {
                    @Override
                    public int compare(InfoData o1, InfoData o2) {
                        long ret = o1.createDateTime * 1000L - o2.createDateTime * 1000L;
                        if (ret == 0) {
                            return 0;
                        }
                        return ret < 0 ? -1 : 1;
                    }
                });

                // Rows are ROW_HEIGHT tall with a 5-unit gap between them and none after the last:
                // 3 rows give 3 * 77 - 5 = 226; an empty list gets 0 instead of -5.
                setSize(InfoModelAdapter.ROW_WIDTH, array.size == 0 ? 0 : array.size * (InfoModelAdapter.ROW_HEIGHT + 5) - 5);
            }
        };
        final ScrollPaneV scrollPane = new ScrollPaneV(rootStage, list);
        layer.addActor(scrollPane);
        scrollPane.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
        PositionUtil.setCenter(scrollPane, 0, -40);

        // After 0.5 s every row is built at once, but attaching each one waits for its own ~1/60 s
        // delay inside one sequence, so rows appear top to bottom one step apart.
        this.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // A typed ordered array, so toArray yields an Action[] for Actions.sequence.
                Array<Action> actions = Array.of(true, array.size, Action.class);
                for (int i = 0; i < array.size; i++) {
                    final InfoData data = array.get(i);
                    final InfoModelAdapter row = new InfoModelAdapter(rootStage, InfoScene.this, data);
                    // Registered for disposal as soon as it is created, even before the delayed
                    // action attaches it.
                    autoDisposables.add(row);
                    // Row i sits i * 77 units below the top, e.g. row 2 at y = -154.
                    final float posY = -i * (InfoModelAdapter.ROW_HEIGHT + 5);
                    actions.add(Actions.delay(0.016666668f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            InfoScene.this.actorArray.add(row);
                            list.addActor(row);
                            PositionUtil.setAnchor(row, Align.topLeft, 0, posY);
                        }
                    })));
                }
                InfoScene.this.addAction(Actions.sequence(actions.toArray()));
            }
        })));

        // While second_tutorial_progress is below 100, the button appears only if some entry has a
        // rewardType other than 15; after that, any entry at all is enough.
        boolean showMultipleReceiveButton = false;

        if (rootStage.gameData.userData.second_tutorial_progress < 100) {
            for (InfoData infoData : this.getArray()) {
                if (infoData.rewardType == 15) {
                    continue;
                }
                showMultipleReceiveButton = true;
                break;
            }
        } else if (array.size >= 1) {
            showMultipleReceiveButton = true;
        }

        if (showMultipleReceiveButton) {
            multipleReceiveButton = new MultipleReceiveButton(rootStage, this);
            layer.addActor(multipleReceiveButton);
            this.autoDisposables.add(multipleReceiveButton);
            PositionUtil.setAnchor(multipleReceiveButton, Align.topRight, -130, -3);
            // Creation decides only whether the button exists; its visibility depends further on
            // the entries' lock state.
            refreshMultipleReceiveButtonVisible();
        }

        final CloseButton closeButton = new CloseButton(this.rootStage) {
            @Override
            public void onClick() {
                InfoScene.this.closeScene();
            }
        };
        // The close button is shrunk to three quarters of its current scale.
        closeButton.setScale(closeButton.getScaleX() * 3 / 4f);
        layer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10 , -10);

        if (shouldStartTutorial()) {
            this.startTutorial();
        }
    }

    public RootStage getRootStage() {
        return rootStage;
    }

    public Array<InfoData> getArray() {
        return array;
    }

    private String localizedText(String key) {
        return LocalizeHolder.INSTANCE.getText(key);
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.INFO);
    }

    @Override
    protected boolean onBack() {
        // Back is declined while the loading layer is visible or story 16 is below 100; otherwise
        // SceneObject decides.
        if (rootStage.loadingLayer.isVisible()) {
            return false;
        }
        if (UserDataManager.getStoryProgress(rootStage.gameData, 16) < 100) {
            return false;
        }
        return super.onBack();
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // Refreshes the shop badge with the count of new decorations, which may have changed
        // through rewards received here.
        farmScene.iconLayer.showShopBadge(this.rootStage.gameData.userData.new_decos.size());
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        farmScene.mainStatus.showXp = true;
    }

    /**
     * The tutorial runs only when no story is active and story 16 has not reached 100.
     */
    private boolean shouldStartTutorial() {
        if (farmScene.storyManager.isActive()) {
            return false;
        }
        boolean baseAvailable = UserDataManager.getStoryProgress(rootStage.gameData, 16) < 100;

        return baseAvailable;
    }

    private void startTutorial() {
        if (farmScene.storyManager.isActive()) {
            return;
        }

        // Overrides fadeIn so the callback runs immediately without any fade.
        StoryTalkLayer storyTalkLayer = new StoryTalkLayer(this.rootStage, farmScene) {
            @Override
            public void fadeIn(Runnable callback) {
                callback.run();
            }
        };
        farmScene.contentLayer.addActor(storyTalkLayer);
        farmScene.storyManager.start(storyTalkLayer, 16, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                Logger.debug("story init");
            }

            // Any program step marks story 16 as complete and advances, so the tutorial finishes
            // at its first program step.
            @Override
            public void onProgram(StoryScript script) {
                UserDataManager.setStoryProgress(rootStage.gameData, 16, 100);
                farmScene.storyManager.nextAction();
            }


            @Override
            public void onComplete() {
                Logger.debug("story onComplete");
                UserDataManager.setStoryProgress(rootStage.gameData, 16, 100);
            }
        });
    }

    /**
     * Hides the button unless at least one entry is not a locked character reward; does nothing if
     * init never created the button.
     */
    public void refreshMultipleReceiveButtonVisible() {
        if (multipleReceiveButton == null) {
            return;
        }

        multipleReceiveButton.setVisible(false);
        for (InfoData infoData : array) {
            if (!InfoManager.isBeingLockedCharaReward(infoData, rootStage.gameData)) {
                multipleReceiveButton.setVisible(true);
                break;
            }
        }
    }
}
