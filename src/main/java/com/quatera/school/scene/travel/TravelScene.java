/*
 * Runs the travel screen: the player picks a destination, the main character walks off-screen, and
 * a reward flow plays. The constructor loads the travel atlas, builds the model and lays the
 * destination actors out in a row. init() then adds the background, grass, buildings, a wandering
 * character, the destinations, the close button and the letter. onExecute starts the departure,
 * and showNextScene branches to a meeting, a chance item or a plain result, each ending in a
 * TravelResultScene. That result scene either hands off to an event scene, closes travel, or calls
 * afterReceive to reset the screen for another trip; killBackButton and the touchArea listener are
 * switched along the way.
 */
package com.quatera.school.scene.travel;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.SideViewChara;
import com.quatera.school.component.SideViewCharaLayer;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Award;
import com.quatera.school.entity.staticdata.AwardHolder;
import com.quatera.school.entity.staticdata.RoomList;
import com.quatera.school.entity.staticdata.RoomListHolder;
import com.quatera.school.entity.staticdata.RoomQuest;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.RoomQuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.dialog.UnlockRoomDialog;
import com.quatera.school.scene.farm.home.NewRoomQuestWindow;
import com.quatera.school.scene.travel.layout.TravelDestination;
import com.quatera.school.scene.travel.layout.TravelLetterGroup;
import com.quatera.school.scene.travel.logic.TravelReward;
import com.quatera.school.scene.travel.model.TravelDestinationModel;
import com.quatera.school.scene.travel.model.TravelItemModel;
import com.quatera.school.scene.travel.model.TravelLetterModel;
import com.quatera.school.scene.travel.model.TravelMeetModel;
import com.quatera.school.scene.travel.model.TravelModel;

public class TravelScene extends SceneObject {

    private final FarmScene farmScene;
    private final TravelModel model;
    private final SideViewChara mainCharacter;
    private final Group dstGroup;
    /**
     * Filled in model order, so a position here is what onTapDestination compares against a
     * destination model's index; the two are expected to match.
     */
    private final Array<TravelDestination> destinations = new Array<>(true, 6, TravelDestination.class);
    private TravelLetterGroup letter;
    private final Group iconLayer = new Group();
    /**
     * Full-screen invisible actor placed under the character layer. onExecute gives it a listener
     * that lets a tap skip the walk-off, and later steps clear that listener before handing
     * control to other scenes.
     */
    private final Actor touchArea = new Actor();
    private CloseButton closeButton;
    /**
     * Set while the departure and result flows run so that onBack does nothing; afterReceive
     * clears it when the screen is reset for another trip.
     */
    private boolean killBackButton;

    public TravelScene(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage, false);
        this.farmScene = farmScene;
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TRAVEL);
        model = new TravelModel(rootStage.gameData, farmScene.isTutorial(), rootStage.environment.getTimeZone());

        // The walking and standing images are assigned before super.init(), so they are already
        // set when the base initialisation runs.
        mainCharacter = new SideViewChara(rootStage, 1) {
            @Override
            public void init() {
                walkingImage = new CharaImage(rootStage.assetManager, this.chara, 116);
                standingImage = new CharaImage(rootStage.assetManager, this.chara, 117);
                super.init();
            }
        };
        dstGroup = new Group();
        dstGroup.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT * 0.6f);
        dstGroup.setScale(RootStage.WIDE_SCALE);
        // Blocks until every queued asset is loaded, so the destinations built below and init()
        // can fetch atlases with assetManager.get without waiting.
        rootStage.assetManager.finishLoading();
        final int size = model.destinations.size;
        for (int i = 0; i < size; i++) {
            final TravelDestinationModel dstModel = model.destinations.get(i);
            final TravelDestination destination = new TravelDestination(rootStage, farmScene, this, dstModel) {
                @Override
                public void onTap() {
                    super.onTap();
                    onTapDestination(dstModel);
                }
            };
            destination.setScale(0.85f);
            autoDisposables.add(destination);
            destinations.add(destination);
            dstGroup.addActor(destination);
            // Lays the destinations out symmetrically around the centre, one scaled width plus 10
            // apart. For 3 destinations the factor is -1, 0, 1; for 4 it is -1.5, -0.5, 0.5, 1.5.
            PositionUtil.setAnchor(destination, Align.center, (i - size / 2f + 0.5f) * ((destination.getWidth() * destination.getScaleX()) + 10f), 50f);
        }
        // Advances the tutorial script once the scene's destinations exist.
        if (farmScene.isTutorial()) {
            farmScene.storyManager.nextAction();
        }
    }

    @Override
    protected void init(final Group group) {
        if (farmScene.isTutorial()) {
            // Forced on only during the tutorial; onCloseAnimation turns it back off.
            farmScene.mainStatus.forceShowXpStatus = true;
        }

        // 背景
        final TextureAtlas backatlas = rootStage.assetManager.get("image/travel_illust_back0_1.txt", TextureAtlas.class);
        final AtlasImage backimg = new AtlasImage(backatlas.findRegion("travel_illust_back0"));
        group.addActor(backimg);
        // The background is scaled to fill the width first. If the scaled height then falls short
        // of GAME_HEIGHT, the height ratio is used instead. For example, a 1000×500 image in a
        // 1250-wide scene gets 1.25, and if 625 is below GAME_HEIGHT it is rescaled by height.
        float scale = this.getWidth() / backimg.getWidth();
        if (backimg.getHeight() * scale < RootStage.GAME_HEIGHT) {
            scale = this.getHeight() / backimg.getHeight();
        }
        backimg.setScale(scale);
        // Wide screens shift the background up by 20 units, divided by WIDE_SCALE to undo the
        // scene scaling.
        final float offsetY = RootStage.isWideScreen() ? 20f / RootStage.WIDE_SCALE : 0f;
        PositionUtil.setCenter(backimg, 0, 0f + offsetY);

        final float defaultSpace = 5;
        final float h1 = backimg.getHeight() * backimg.getScaleY();
        // d is half of how far the scaled background overflows the scene vertically. pos2 puts the
        // lower building a quarter of the way up the background, corrected by that overflow. For
        // h1=800 and a scene height of 600, d=100 and pos2=200-100-15+offsetY=85+offsetY.
        final float d = (h1 - this.getHeight() * this.getScaleY()) / 2f;
        float pos2 = h1 * 0.25f - d - defaultSpace * 3 + offsetY;

        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
        // 草
        final HorizontalGroup kusaGroup = new HorizontalGroup();
        for (int i = 0; i < 6; i++) {
            final AtlasImage kusa = new AtlasImage(atlas.findRegion("travel_illust_back0", 1));
            kusaGroup.addActor(kusa);
        }
        kusaGroup.space(defaultSpace);
        kusaGroup.setScale(RootStage.WIDE_SCALE * 0.65f);
        // The group is given its preferred size so the centring below uses the real extent of the
        // six grass tiles rather than a zero size.
        kusaGroup.setSize(kusaGroup.getPrefWidth(), kusaGroup.getPrefHeight());
        group.addActor(kusaGroup);
        PositionUtil.setCenter(kusaGroup, 0, -175f * RootStage.WIDE_SCALE);

        // 建物
        final AtlasImage b1 = new AtlasImage(atlas.findRegion("travel_illust_back0", 2));
        b1.setScale(0.65f);
        group.addActor(b1);
        PositionUtil.setAnchor(b1, Align.topRight, -50f, 0);

        final AtlasImage b2 = new AtlasImage(atlas.findRegion("travel_illust_back0", 3));
        b2.setScale(0.6f);
        group.addActor(b2);
        PositionUtil.setAnchor(b2, Align.bottomLeft, -65f, pos2);

        // メイン主人公
        touchArea.setSize(this.getWidth(), this.getHeight());
        group.addActor(touchArea);
        final SideViewCharaLayer charaLayer = new SideViewCharaLayer(rootStage);
        // Matches the id given to mainCharacter in the constructor. The id is moved from the
        // layer's candidate list to its current list before the character is added by hand.
        final Integer charaId = 1;
        charaLayer.currentCharacters.add(charaId);
        charaLayer.candidateCharacters.removeValue(charaId, false);
        charaLayer.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_HEIGHT);
        charaLayer.setScale(RootStage.WIDE_SCALE);
        group.addActor(charaLayer);
        PositionUtil.setAnchor(charaLayer, Align.bottom, 0, 0);
        charaLayer.addActor(mainCharacter);
        final float charaW = mainCharacter.getWidth() * mainCharacter.getScaleX();
        // A random X keeps the whole scaled sprite inside GAME_WIDTH; MathUtils.random(25) gives a
        // Y offset from 0 to 25 inclusive.
        final float charaPosX = MathUtils.random(0f, RootStage.GAME_WIDTH - charaW);
        final int nextPos = MathUtils.random(25);
        PositionUtil.setAnchor(mainCharacter, Align.bottomLeft, charaPosX, nextPos);
        mainCharacter.addAction(mainCharacter.randomWalkAction());

        // 各地の光
        group.addActor(dstGroup);
        PositionUtil.setCenter(dstGroup, 0, 0f);

        // メニューボタンレイヤー（手紙・閉じるなど）
        iconLayer.setSize(this.getWidth(), this.getHeight());
        // childrenOnly stops the full-screen layer itself from taking touches, so only its buttons
        // and letter react.
        iconLayer.setTouchable(Touchable.childrenOnly);
        group.addActor(iconLayer);

        // バツボタン
        closeButton = new CloseButton(this.rootStage) {
            @Override
            public void onClick() {
                TravelScene.this.closeScene();
            }
        };
        // Shrinks the button to three quarters of its default scale.
        closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
        iconLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10f, -10f);

        // チュートリアル中はバツボタンを押させない
        if (farmScene.isTutorial()) {
            closeButton.setVisible(false);
        }

        // 手紙モデルをセット
        final TravelLetterModel travelLetterModel = new TravelLetterModel(rootStage.gameData);
        // onUpdate is left empty. The letter button opens TravelLetterScene over this scene with
        // the model's current letter.
        letter = new TravelLetterGroup(rootStage, travelLetterModel) {
            @Override
            public void onUpdate(final boolean finished) {
            }

            @Override
            public void onClickLetterButton() {
                new TravelLetterScene(TravelScene.this.rootStage, TravelScene.this.farmScene, TravelScene.this, TravelScene.this.model.window.letter).showScene(TravelScene.this);
            }
        };
        autoDisposables.add(letter);
        // 手紙の位置合わせは少し遅らせて行う
        iconLayer.addActor(letter);
        // This runs through this scene's own actions, so initAfter and the anchoring happen only
        // once the scene is being acted on, 0.1 s later.
        addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                letter.initAfter();
                PositionUtil.setAnchor(letter, Align.topRight, -65f, 0f);
            }
        })));
        // The "event" track plays for the whole travel screen; closeScene switches back to "home".
        rootStage.bgmManager.play("event");
    }

    /**
     * Closes the scene; the false result is not used by onBack.
     */
    private boolean closeTravel() {
        closeScene();
        return false;
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TRAVEL);
        model.destinations.clear();
        dstGroup.clearActions();
    }

    @Override
    protected boolean onBack() {
        if (farmScene.isTutorial()) {
            return false;
        }
        if (killBackButton) {
            return false;
        }
        closeTravel();
        return true;
    }

    @Override
    public void closeScene() {
        super.closeScene();
        rootStage.bgmManager.play("home");
    }

    /**
     * Starts the trip to destination index: it locks back navigation and hides the status, icons
     * and destinations.
     */
    public void onExecute(final int index) {
        killBackButton = true;

        // UIを消す
        farmScene.mainStatus.setVisible(false);
        iconLayer.setVisible(false);
        dstGroup.setVisible(false);

        // キャラつっこみ
        mainCharacter.clearActions();
        mainCharacter.setFlip(true);
        mainCharacter.setWalking(true);
        final float charaW = mainCharacter.getWidth() * mainCharacter.getScaleX();
        // The move distance is the layer width plus the sprite width plus 1 over 6 s. From any
        // start X of 0 or more, the character therefore ends beyond the layer width, which the
        // polling check below relies on. For example, starting at x=0 it ends at width+charaW+1.
        mainCharacter.addAction(Actions.moveBy(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE + charaW + 1f, 0f, 6f, Interpolation.fade));

        // Polls every frame. Once the character passes the layer's right edge, clearActions
        // removes both the move and this poller, so showNextScene fires only once from here.
        final RepeatAction sceneAction = Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (mainCharacter.getX() >= RootStage.GAME_WIDTH / RootStage.WIDE_SCALE) {
                    Logger.debug("Go next scene");
                    mainCharacter.clearActions();
                    showNextScene(index);
                }
            }
        }));
        mainCharacter.addAction(sceneAction);
        touchArea.clearListeners();
        touchArea.setSize(this.getWidth(), this.getHeight());
        // A tap skips the rest of the walk. Only the first pointer counts, and the poller is
        // removed first so it cannot also call showNextScene.
        touchArea.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                if (event.getPointer() > 0) {
                    return;
                }
                mainCharacter.removeAction(sceneAction);
                // If the character has already reached GAME_WIDTH, the tap only cancels the poller
                // and does not show the next scene.
                if (mainCharacter.getX() >= RootStage.GAME_WIDTH) {
                    return;
                }
                showNextScene(index);
            }
        });
    }

    /**
     * Picks the reward, a fixed one in the tutorial. A meeting takes precedence over a chance
     * item, and with neither a plain result scene is shown. Every branch ends in a
     * TravelResultScene.
     */
    private void showNextScene(final int index) {
        mainCharacter.setVisible(false);
        final TravelReward reward = farmScene.isTutorial() ? model.createTutorialReward() : model.determineReward();

        if (reward.meet != null) {
            createMeetScene(model.createMeetModel(index, reward), index, reward).showScene(this);
        } else {
            if (reward.hasChanceItem()) {
                createItemScene(model.createItemModel(index, reward), index, reward).showScene(this);
            } else {
                new TravelResultScene(rootStage, farmScene, index, reward, model.team) {
                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        // An event scene takes over the rest of the flow. Otherwise afterReceive
                        // either closes travel (true, so the result scene skips its close
                        // animation) or resets for another trip.
                        if (eventScene != null) {
                            showEventScene(this);
                        } else {
                            if (afterReceive()) {
                                useAnimation = false;
                            }
                        }
                    }
                }.showScene(this);
            }
        }
    }

    /**
     * Closing the meeting scene skips its close animation and immediately shows the result scene
     * with the same index and reward.
     */
    private TravelMeetScene createMeetScene(final TravelMeetModel meetModel, final int index, final TravelReward reward) {
        return new TravelMeetScene(rootStage, meetModel) {
            @Override
            public void closeScene() {
                useAnimation = false;
                super.closeScene();
                createResultScene().showScene(TravelScene.this);
            }

            private TravelResultScene createResultScene() {
                return new TravelResultScene(rootStage, TravelScene.this.farmScene, index, reward, TravelScene.this.model.team) {
                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        if (eventScene != null) {
                            showEventScene(this);
                        } else {
                            // A completed meeting queues the collection scene and then closes
                            // travel instead of resetting. Outside the tutorial, the met character
                            // is also spawned on the farm.
                            if (meetModel.isComplete()) {
                                useAnimation = false;
                                TravelScene.this.touchArea.clearListeners();
                                // showCollectionSceneAction() is evaluated here, so its
                                // quest-submap side effect and the CollectionScene construction
                                // happen now; only showQueue is deferred into the action.
                                TravelScene.this.addAction(Actions.sequence(showCollectionSceneAction(), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        TravelScene.this.closeScene();
                                    }
                                })));
                                if (!TravelScene.this.farmScene.isTutorial()) {
                                    TravelScene.this.farmScene.farmLayer.newLiveChara(reward.meet.id);
                                }
                            } else {
                                if (afterReceive()) {
                                    useAnimation = false;
                                }
                            }
                        }
                    }
                };
            }

            // Outside the tutorial, when the character's room quest set is enabled and non-empty,
            // the first quest's room_id is recorded in session data. The returned action only
            // queues the prepared scene.
            private Action showCollectionSceneAction() {
                if (!TravelScene.this.farmScene.isTutorial()) {
                    if (RoomQuestManager.shouldEnableQuestSetByCharaId(rootStage.gameData, reward.meet.id)) {
                        final Array<RoomQuest> questSet = RoomQuestManager.getQuestSetByCharaId(rootStage.gameData, reward.meet.id);
                        if (questSet.size > 0) {
                            rootStage.gameData.sessionData.addQuestSubmapId = questSet.first().room_id;
                        }
                    }
                }

                final CollectionScene scene = new CollectionScene(rootStage, Array.with(reward.meet), TravelScene.this.farmScene) {
                    @Override
                    public void closeScene() {
                        super.closeScene();
                        final int charaId = reward.meet.id;
                        if (farmScene.isTutorial()) {
                            return;
                        }
                        RoomList room = RoomListHolder.INSTANCE.findByCharaId(charaId);
                        if (room != null) {
                            new UnlockRoomDialog(rootStage, farmScene, room).showQueue();
                        }
                        if (RoomQuestManager.shouldEnableQuestSetByCharaId(rootStage.gameData, reward.meet.id)) {
                            final NewRoomQuestWindow window = new NewRoomQuestWindow(rootStage, farmScene, room == null);
                            window.setTextFromCharaId(charaId);
                            window.showQueue();
                        }
                        QuestManager.progressQuestType49(rootStage.gameData, charaId);
                    }
                };
                scene.useAnimation = false;
                return Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        scene.showQueue();
                    }
                });
            }
        };
    }

    /**
     * Same hand-off as the meeting flow, without the collection step: closing the item scene shows
     * the result scene directly.
     */
    private TravelItemScene createItemScene(final TravelItemModel itemModel, final int index, final TravelReward reward) {
        return new TravelItemScene(rootStage, itemModel) {
            @Override
            public void closeScene() {
                useAnimation = false;
                super.closeScene();
                new TravelResultScene(rootStage, TravelScene.this.farmScene, index, reward, TravelScene.this.model.team) {
                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        if (eventScene != null) {
                            showEventScene(this);
                        } else {
                            if (afterReceive()) {
                                useAnimation = false;
                            }
                        }
                    }
                }.showScene(TravelScene.this);
            }
        };
    }

    /**
     * Disables the result scene's close animation and clears the tap listener. It then runs in
     * order: queue the event scene, hide travel while revealing the farm, status and block layer,
     * wait 2.5 s, and close travel.
     */
    private void showEventScene(final TravelResultScene resultScene) {
        resultScene.useAnimation = false;
        touchArea.clearListeners();
        addAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                resultScene.eventScene.showQueue();
            }
        }), Actions.run(new Runnable() {
            @Override
            public void run() {
                setVisible(false);
                farmScene.setVisible(true);
                farmScene.mainStatus.setVisible(true);
                rootStage.blockLayer.setVisible(true);
            }
        }), Actions.delay(2.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                closeScene();
            }
        })));
    }

    /**
     * A repeat tap on the already selected destination is ignored. Otherwise the window switches
     * to the new index and every other destination is deactivated, while the tapped one keeps the
     * state its own onTap set.
     */
    private void onTapDestination(final TravelDestinationModel model) {
        if (model.index == this.model.window.getIndex()) {
            Logger.debug("Already selected");
            return;
        }
        this.model.window.update(model.index);
        for (int i = 0; i < destinations.size; i++) {
            if (i != model.index) {
                destinations.get(i).deactivate();
            }
        }
    }

    /**
     * Returns true when travel is closing after a 0.1 s delay, which happens when a level-up is
     * possible or the award is already clear. Returns false after restoring the screen for another
     * trip.
     */
    private boolean afterReceive() {
        farmScene.mainStatus.setVisible(true);
        final DelayAction closeTravelAction = Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                TravelScene.this.closeScene();
            }
        }));
        if (UserDataManager.canLvUp(rootStage.gameData)) {
            addAction(closeTravelAction);
            return true;
        } else {

            // 追加報酬で実績が出ることも考慮して、ホームへの遷移処理を行う
            final Award award = AwardHolder.INSTANCE.findByType(3, 0);
            if (award != null && CollectionManager.isAwardClear(rootStage.gameData, award.id)) {
                addAction(closeTravelAction);
                return true;
            } else {
                iconLayer.setVisible(true);
                dstGroup.setVisible(true);
                for (final TravelDestination destination : destinations) {
                    destination.deactivate();
                    destination.refresh();
                }
                // -1 clears the selection, so the next tap on any destination with a non-negative
                // index is not treated as a repeat.
                model.window.update(-1);
                model.window.letter.refreshCharas();
                killBackButton = false;
                touchArea.clearListeners();
                mainCharacter.setVisible(true);
                // The character is placed just off the left edge, walks 250 units in over 3 s, and
                // then resumes random walking.
                mainCharacter.setX(0f - mainCharacter.getWidth() * mainCharacter.getScaleX());
                mainCharacter.clearActions();
                mainCharacter.addAction(Actions.sequence(
                        Actions.moveBy(250f, 0f, 3f, Interpolation.fade),
                        mainCharacter.randomWalkAction()));
                return false;
            }
        }
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();

        if (farmScene.isTutorial()) {
            farmScene.mainStatus.forceShowXpStatus = false;
        }
    }
}
