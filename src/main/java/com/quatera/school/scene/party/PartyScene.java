/*
 * Builds the party screen shown over the home scene and runs the hand-off to the party flow. The
 * constructor queues the PARTY atlas, and init blocks until it has loaded before it lays out the
 * background, the ribbons, the requested items, the reward board, the OK and cancel buttons and
 * two walking characters. The OK button opens PartyCharaSelectScene. executeParty walks the
 * characters off screen and then shows PartyEffectScene, either after five seconds or on a tap.
 * The sessionData party lock is set in init and cleared in closeScene, and dispose unloads the
 * atlas that the constructor loaded.
 */
package com.quatera.school.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.EventBalloon;
import com.quatera.school.component.GeneralIcon;
import com.quatera.school.component.ItemInformationBalloon;
import com.quatera.school.component.SquareButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.party.model.PartyModel;

public class PartyScene extends SceneObject {
    /**
     * Character ids passed to PartyWalkingChara, which resolves them through CharaHolder.
     */
    private static int CHARA_JAKKY = 1;
    private static int CHARA_CHAKKY = 2;
    /**
     * Filled in init in creation order; executeParty gives each entry the same walk-off action.
     */
    final Array<PartyWalkingChara> characters = new Array<>();
    final PartyModel model;
    private Group buttonGrp;
    private final Actor touchArea = new Actor();
    /**
     * One entry per requested item, built in init; shotDialogAfterUpdate calls update on each to
     * re-read warehouse counts.
     */
    private Array<RequestItem> requestItemList;
    /**
     * Created only when canOpenParty is false at the time the OK button is initialised; it dims
     * that button.
     */
    private AtlasImage grayOut;
    private AtlasImage buttonIcon;
    private TextObject restTime;
    /**
     * True from the start of executeParty until the effect scene is shown; while it is set, onBack
     * returns false without delegating to super.
     */
    private boolean killBackKey;
    HomeScene homeScene;
    private CloseButton closeButton;

    public PartyScene(RootStage rootStage, HomeScene homeScene) {
        super(rootStage, false);
        this.homeScene = homeScene;
        this.model = new PartyModel(rootStage.gameData);

        // Only queues the atlas; init calls finishLoading before fetching any atlas.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY);
    }

    @Override
    protected void init(Group gameStage) {
        // Raised for the whole life of the screen and lowered again in closeScene.
        rootStage.gameData.sessionData.isLockPartyData = true;
        // Blocks until every queued asset, including the PARTY atlas, is loaded, so the
        // assetManager.get calls below can find their atlases.
        rootStage.assetManager.finishLoading();
        // In the tutorial, story progress entry 12 at value 20 is advanced once, on entering this
        // screen.
        if (PartyManager.isPartyTutorial(rootStage.gameData)) {
            if (UserDataManager.getStoryProgress(rootStage.gameData, 12) == 20) {
                homeScene.farmScene.storyManager.nextAction();
            }
        }

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas party = rootStage.assetManager.get("image/party.txt", TextureAtlas.class);
        TextureAtlas main1 = rootStage.assetManager.get("image/party_main_1.txt", TextureAtlas.class);

        // 背景の設置
        AtlasImage background = new AtlasImage(main1.findRegion("party_main"));
        // Cover scaling: the larger ratio makes the background fill both axes and crops the
        // overflow. For a 1136x640 scene and a 1000x640 image, scaleW is 1.136 and scaleH is 1.0,
        // so 1.136 is used and the height overflows.
        float scaleW = getWidth() / background.getWidth();
        float scaleH = getHeight() / background.getHeight();
        background.setScale(scaleW > scaleH ? scaleW : scaleH);
        gameStage.addActor(background);
        PositionUtil.setAnchor(background, 1, 0, getBgOffsetYOfWideScale());

        // リボン
        Group ribbonS = new Group();
        ribbonS.setScale(RootStage.WIDE_SCALE);
        gameStage.addActor(ribbonS);
        PositionUtil.setAnchor(ribbonS, 2, 0, -70 * RootStage.WIDE_SCALE);
        // The shadow is drawn before super.draw so that it sits beneath the ribbon sprite.
        AtlasImage ribbonSAI = new AtlasImage(party.findRegion("party_ribbon2")) {
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 2f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        ribbonSAI.setScale(0.8f);
        ribbonS.addActor(ribbonSAI);
        PositionUtil.setAnchor(ribbonSAI, 1, 0, 0);
        // Stays empty until the repeating action at the end of init first fires, one second after
        // init.
        restTime = new TextObject(rootStage, 512, 32);
        autoDisposables.add(restTime);
        ribbonS.addActor(restTime);
        PositionUtil.setAnchor(restTime, 1, 0, -50);
        Group ribbonL = new Group();
        ribbonL.setScale(RootStage.WIDE_SCALE);
        gameStage.addActor(ribbonL);
        PositionUtil.setAnchor(ribbonL, 2, 0, -50 * RootStage.WIDE_SCALE);
        AtlasImage ribbonLAI = new AtlasImage(party.findRegion("party_ribbon1")) {
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 2f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        ribbonLAI.setScale(0.75f);
        ribbonL.addActor(ribbonLAI);
        PositionUtil.setAnchor(ribbonLAI, 1, 0, 0);
        // Japanese uses the base region name; every other language appends "_en".
        String ribbonLName = "party_tx1" + (rootStage.getEnvironment().getLang() == Lang.JA ? "" : "_en");
        AtlasImage ribbonLName2 = new AtlasImage(party.findRegion(ribbonLName));
        ribbonLName2.setScale(0.75f);
        ribbonL.addActor(ribbonLName2);
        PositionUtil.setAnchor(ribbonLName2, 1, 0, 0);

        // Maps item id to required count; the same map decides in canOpenParty whether the OK icon
        // or the NO icon is shown.
        IntIntMap reqItem = model.openInfo.requestItem;
        // body
        {
            {
                 Group bodyGrp = new Group();
                 bodyGrp.setSize(440, 220);
                 bodyGrp.setScale(RootStage.WIDE_SCALE);
                 gameStage.addActor(bodyGrp);
                 PositionUtil.setAnchor(bodyGrp, 1, -120, getBgOffsetYOfWideScale() - 20);
                 // 座標指定する値が不規則なのでべた書き
                 Vector2[] slots = {
                        new Vector2(1, 0),
                        new Vector2(2, 0),
                        new Vector2(1, 1),
                        new Vector2(2, 1),
                        new Vector2(0, 0),
                        new Vector2(3, 0),
                        new Vector2(0, 1),
                        new Vector2(3, 1),
                };
                // Index into slots for the next item; it also selects the vertical stagger.
                int len = 0;
                requestItemList = new Array<>();
                // slots holds eight slots, so a request of more than eight items would index past it
                // and throw.
                for (IntIntMap.Entry item : reqItem) {
                    final RequestItem r = new RequestItem(rootStage, item.key, item.value);
                    requestItemList.add(r);
                    bodyGrp.addActor(r);
                    // Items at indices 0, 2, 5 and 7 sit in columns 1 and 3 and are lowered by 20,
                    // which staggers alternate columns. Index 5 uses slots[5] = (3,0), which gives
                    // x = 330 and y = -20.
                    int staggerY = (len == 0 || len == 2 || len == 5 || len == 7) ? 20 : 0;
                    // Slots fill the two centre columns before the outer ones, so the order of
                    // items follows the map's iteration order.
                    r.setPosition(slots[len].x * RequestItem.WIDTH, slots[len].y * RequestItem.HEIGHT - staggerY);
                    len++;
                }
            }
        }

        // ダイアログ部分
        {
            Group bodyGrp = new Group();
            gameStage.addActor(bodyGrp);
            AtlasImage board = new AtlasImage(common.findRegion("common_board")) {
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 2f, -3f);
                    super.draw(batch, parentAlpha);
                }
            };

            board.setScale(0.37f, 0.36f);
            // The group takes the scaled board size, so anchors inside it are relative to the
            // visible board.
            bodyGrp.setSize(board.getWidth() * board.getScaleX(), board.getHeight() * board.getScaleY());
            PositionUtil.setAnchor(bodyGrp, 1, 300 - 40, 0);
            {
                // A half-transparent black copy of the triangle, offset a few pixels, is added
                // before the board so it is drawn beneath as a shadow; the untinted triangle is
                // added after the board.
                AtlasImage triangle = new AtlasImage(common.findRegion("common_board_triangle"));
                triangle.setColor(0, 0, 0, 0.5f);
                triangle.setScale(0.37f);
                bodyGrp.addActor(triangle);
                PositionUtil.setAnchor(triangle, 8, -40, -75);
            }
            bodyGrp.addActor(board);
            PositionUtil.setAnchor(board, 1, 0, 0);
            {
                AtlasImage triangle = new AtlasImage(common.findRegion("common_board_triangle"));
                triangle.setScale(0.37f);
                bodyGrp.addActor(triangle);
                PositionUtil.setAnchor(triangle, 8, -45, -70);
            }
            {
                AtlasImage rewardBack = new AtlasImage(party.findRegion("party_reward_base"));
                // Scales the reward base to 90% of the board's width, whatever the region's pixel
                // size.
                float ss = bodyGrp.getWidth() * 0.9f / rewardBack.getWidth();
                rewardBack.setScale(ss);
                bodyGrp.addActor(rewardBack);
                PositionUtil.setAnchor(rewardBack, 1, 0, 35);
                String giftName = "party_tx2" + (rootStage.getEnvironment().getLang() == Lang.JA ? "" : "_en");
                AtlasImage giftTitle = new AtlasImage(party.findRegion(giftName));
                giftTitle.setScale(0.75f);
                bodyGrp.addActor(giftTitle);
                PositionUtil.setAnchor(giftTitle, 2, 0, -20);
            }
            {
                Group rewardGrp = new Group();
                bodyGrp.addActor(rewardGrp);
                PositionUtil.setAnchor(rewardGrp, 1, 0, 40);
                // This row shows the reward's crown value beside a SHELL icon.
                GeneralIcon crownIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.SHELL, 0, 0.66f, false);
                rewardGrp.addActor(crownIcon);
                PositionUtil.setAnchor(crownIcon, 1, -50, 0);
                BitmapTextObject crownText = new BitmapTextObject(rootStage, 128, 32);
                crownText.setFont(2);
                crownText.setText(String.valueOf(model.openInfo.reward.crown), 28, 8, Color.WHITE, -1);
                rewardGrp.addActor(crownText);
                PositionUtil.setAnchor(crownText, 1, 0, 0);
                autoDisposables.add(crownText);
            }
            {
                Group rewardGrp = new Group();
                bodyGrp.addActor(rewardGrp);
                PositionUtil.setAnchor(rewardGrp, 1, 0, -5);
                // The second row shows the XP reward the same way as the row above.
                GeneralIcon crownIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.XP, 0, 0.66f, false);
                rewardGrp.addActor(crownIcon);
                PositionUtil.setAnchor(crownIcon, 1, -50, 0);
                BitmapTextObject crownText = new BitmapTextObject(rootStage, 128, 32);
                crownText.setFont(2);
                crownText.setText(String.valueOf(model.openInfo.reward.xp), 28, 8, Color.WHITE, -1);
                rewardGrp.addActor(crownText);
                PositionUtil.setAnchor(crownText, 1, 0, 0);
                autoDisposables.add(crownText);
            }
            buttonGrp = new Group();
            buttonGrp.setScale(1.1f);
            bodyGrp.addActor(buttonGrp);
            PositionUtil.setAnchor(buttonGrp, 4, 0, 0);
            {
                SquareButton button = new SquareButton(rootStage) {
                    @Override
                    public void init() {
                        super.init();
                        // canOpenParty is checked only here, at button init; shotDialogAfterUpdate
                        // later hides the overlay and swaps the icon without rebuilding the
                        // button.
                        if(!PartyManager.canOpenParty(rootStage.gameData, reqItem)) {
                            grayOut = new AtlasImage(common.findRegion("common_button_square"));
                            grayOut.setColor(0.25f, 0.25f, 0.25f, 0.2f);
                            imageGroup.addActor(grayOut);
                            PositionUtil.setCenter(grayOut, 0, 0);
                        }

                        buttonIcon = new AtlasImage(PartyManager.canOpenParty(rootStage.gameData, reqItem) ?
                                common.findRegion("common_icon_ok") : common.findRegion("common_icon_no"));
                        buttonIcon.setScale(1.1f);
                        imageGroup.addActor(buttonIcon);
                        PositionUtil.setCenter(buttonIcon, 0, 0);
                    }

                    @Override
                    public void onClick() {
                        // At tutorial step value 30 the story advances before the character
                        // selection scene opens.
                        if (PartyManager.isPartyTutorial(rootStage.gameData)) {
                            if (UserDataManager.getStoryProgress(rootStage.gameData, 12) == 30) {
                                homeScene.farmScene.storyManager.nextAction();
                            }
                        }
                        // This scene is both the constructor argument and the scene the selection
                        // screen is shown on.
                        new PartyCharaSelectScene(rootStage, PartyScene.this).showScene(PartyScene.this);
                    }
                };
                button.setDefaultScale(0.7f);
                buttonGrp.addActor(button);
                PositionUtil.setAnchor(button, 4, 35, 0);
                // Tutorial only: a non-touchable group the size of the button carries the story
                // arrow so it does not intercept clicks. The arrow sits 100 above the group's
                // centre, and rotating the group by 180 degrees turns the arrow with it.
                if (PartyManager.isPartyTutorial(rootStage.gameData)) {
                    Group group = new Group();
                    group.setTouchable(Touchable.disabled);
                    group.setSize(button.getWidth(), button.getHeight());
                    button.addActor(group);
                    PositionUtil.setCenter(group, 0, 0);
                    homeScene.farmScene.storyManager.addArrow(group);
                    PositionUtil.setCenter(homeScene.farmScene.storyManager.currentArrow, 0,  100);
                    group.setRotation(180);
                }
            }
            // The cancel button exists only outside the tutorial, so a tutorial player can only go
            // forward.
            if(!PartyManager.isPartyTutorial(rootStage.gameData)) {
                SquareButton button = new SquareButton(rootStage, 2) {
                    @Override
                    public void init() {
                        super.init();
                        AtlasImage cancelIcon = new AtlasImage(common.findRegion("travel_icon_cancell"));
                        cancelIcon.setScale(3);
                        imageGroup.addActor(cancelIcon);
                        PositionUtil.setCenter(cancelIcon, 0, 0);
                    }

                    @Override
                    public void onClick() {
                        // The dialog's cancel runs its own handling first and then closes this
                        // screen.
                        new PartyCancelDialog(rootStage) {
                            @Override
                            protected void cancel() {
                                super.cancel();
                                PartyScene.this.closeScene();
                            }
                        }.showScene(PartyScene.this);
                    }
                };
                button.setDefaultScale(0.7f);
                buttonGrp.addActor(button);
                PositionUtil.setAnchor(button, 4, -35, 0);
            }

            // イベントを開催中の場合
            if (model.openInfo.isRankingEventOpening) {
                int bonusPoint = RankingEventManager.getPartyBonusPoint(rootStage.gameData);
                int point = model.openInfo.reward.rankingEventPoint + bonusPoint;
                EventBalloon eventBalloon = new EventBalloon(rootStage, point, (bonusPoint != 0));
                autoDisposables.add(eventBalloon);
                eventBalloon.setScale(eventBalloon.getScaleX() * 0.7f, eventBalloon.getScaleY() * 0.7f);
                bodyGrp.addActor(eventBalloon);
                PositionUtil.setAnchor(eventBalloon, 2, 0, 30);
            }
        }

        // 歩くキャラクター
        {
            // Both characters are non-touchable so they never block touches on the items or
            // buttons.
            PartyWalkingChara jakky = new PartyWalkingChara(rootStage, CHARA_JAKKY);
            gameStage.addActor(jakky);
            PositionUtil.setAnchor(jakky, 12, -15, 0);
            jakky.setTouchable(Touchable.disabled);
            characters.add(jakky);
        }
        {
            PartyWalkingChara chakky = new PartyWalkingChara(rootStage, CHARA_CHAKKY);
            gameStage.addActor(chakky);
            PositionUtil.setAnchor(chakky, 12, 25, 0);
            chakky.setTouchable(Touchable.disabled);
            characters.add(chakky);
        }

        // Covers the whole scene but starts disabled. It is added after the characters and before
        // the close button, so it sits above the characters and below the close button once
        // executeParty enables it.
        touchArea.setSize(getWidth(), getHeight());
        gameStage.addActor(touchArea);
        touchArea.setTouchable(Touchable.disabled);

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                PartyScene.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 3 / 4);
        gameStage.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, -10, -10);
        // Hidden during the tutorial, which together with onBack leaves the tutorial player no way
        // out.
        closeButton.setVisible(!PartyManager.isPartyTutorial(rootStage.gameData));

        // Every second the ribbon text is rebuilt from the localized label plus
        // model.getRestTime(), so the countdown stays current.
        addAction(Actions.forever(
                Actions.delay(1, Actions.run(() -> {
                    String localize = LocalizeHolder.INSTANCE.getText("w_open_period") + model.getRestTime();
                    restTime.setText(localize, 24f, 0, Color.WHITE, -1);
                }))));
    }

    /**
     * Lifts the background on wide screens by 30 divided by WIDE_SCALE. With a WIDE_SCALE of 1.5,
     * for example, the offset is 20; on other screens it is 0.
     */
    private float getBgOffsetYOfWideScale() {
        if(RootStage.isWideScreen()) {
            return 1f / RootStage.WIDE_SCALE * 30f;
        } else {
            return 0f;
        }
    }

    /**
     * パーティ実行
     */
    public void executeParty() {
        // Hides every control, then arms the full-screen touch area so that a tap can skip the
        // walk-off animation.
        killBackKey = true;// バックキーは無効化
        closeButton.setVisible(false);
        buttonGrp.setVisible(false);
        touchArea.setTouchable(Touchable.enabled);

        for (PartyWalkingChara character : characters) {
            // Each character moves right by GAME_WIDTH plus the width of its scaled walking image
            // plus 1. With a GAME_WIDTH of 960 and an image width of 150, that is 1111 over five
            // seconds, which carries it fully past the right edge.
            float movePixel = character.walkingImage.getWidth() * character.getScaleX();
            character.addAction(Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            character.setWalking();
                        }
                    }),
                    Actions.moveBy(RootStage.GAME_WIDTH + movePixel + 1, 0, 5f, Interpolation.fade)));
        }

        // The five-second delay matches the walk duration; the scene is shown with useAnimation
        // set to false so that it follows straight on from the walk.
        addAction(Actions.delay(5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                killBackKey = false;
                PartyEffectScene scene = new PartyEffectScene(rootStage, homeScene.farmScene, PartyScene.this, model.openInfo);
                scene.useAnimation = false;// アニメーションを使用しない
                scene.showScene(PartyScene.this);
            }
        })));
        // Clearing first keeps a repeated executeParty from stacking a second skip listener.
        touchArea.clearListeners();
        touchArea.setSize(getWidth(), getHeight());
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer can skip.
                if (event.getPointer() > 0) {
                    return;
                }
                // clearActions removes this scene's own actions, which are the pending five-second
                // hand-off and the repeating rest-time update, so the effect scene is shown only
                // once. The characters' move actions live on their own actors and keep running.
                touchArea.setTouchable(Touchable.disabled);
                clearActions();

                PartyEffectScene scene = new PartyEffectScene(rootStage, homeScene.farmScene, PartyScene.this, model.openInfo);
                killBackKey = false;
                scene.showScene(PartyScene.this);
            }
        };
        touchArea.addListener(listener);
    }

    @Override
    protected void dispose() {
        // Releases the atlas that the constructor loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY);
    }

    /**
     * Re-reads every request item's counts, hides the grey overlay and switches the OK button icon
     * to the ok region.
     */
    void shotDialogAfterUpdate() {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        for (RequestItem item : requestItemList) {
            item.update();
        }
        grayOut.setVisible(false);
        buttonIcon.updateAtlasRegion(common.findRegion("common_icon_ok"));
    }

    @Override
    protected boolean onBack() {
        // The back key is refused while the walk-off runs and throughout the tutorial; otherwise
        // the base class handles it.
        if (killBackKey) {
            return false;
        }
        if(PartyManager.isPartyTutorial(rootStage.gameData)) {
            return false;
        }
        return super.onBack();
    }

    @Override
    public void closeScene() {
        // Before closing, the home party button is shown only if parties are unlocked and
        // partyByRoom allows one in the current room; the party data lock is then released.
        homeScene.farmScene.iconLayer.homeIconLayer.partyButton.setVisible(PartyManager.unlockParty(rootStage.gameData)
                && PartyManager.partyByRoom(rootStage.gameData, homeScene.currentRoom.id));
        rootStage.gameData.sessionData.isLockPartyData = false;
        super.closeScene();
    }

    /**
     * A character that shows either its walking animation or its waiting animation, switched by
     * toggling which of its two images is visible.
     */
    private static class PartyWalkingChara extends AbstractComponent {
        private static int ANIME_ID_WALK = 1;
        private static int ANIME_ID_WAIT_ANIME = 701;
        /**
         * About 0.73, shrinking a 205-unit character to 150.
         */
        private static final float CHARA_SCALE = 150f / 205f;
        public static final int WIDTH = 200;
        public static final int HEIGHT = 250;
        private final RootStage rootStage;
        private final int charaId;
        private CharaImage walkingImage;
        private CharaImage stoppingImage;

        public PartyWalkingChara(RootStage rootStage, int charaId) {
            this.rootStage = rootStage;
            this.charaId = charaId;
        }

        @Override
        public void init() {
            setSize(WIDTH, HEIGHT);
            final Chara c = CharaHolder.INSTANCE.findById(charaId);

            // Both images are flipped and scaled alike, so switching between them changes only the
            // animation.
            walkingImage = new CharaImage(rootStage.assetManager, c, ANIME_ID_WALK);
            walkingImage.setFlip(true);
            walkingImage.setScale(CHARA_SCALE);
            addActor(walkingImage);
            PositionUtil.setCenter(walkingImage, 0, 0);

            stoppingImage = new CharaImage(rootStage.assetManager, c, ANIME_ID_WAIT_ANIME);
            stoppingImage.setVisible(false);
            stoppingImage.setFlip(true);
            stoppingImage.setScale(CHARA_SCALE);
            addActor(stoppingImage);
            PositionUtil.setCenter(stoppingImage, 0, 0);

            // Characters start in the waiting pose; executeParty switches them to walking.
            setStopping();
        }

        public void setWalking() {
            walkingImage.setVisible(true);
            stoppingImage.setVisible(false);
        }

        public void setStopping() {
            walkingImage.setVisible(false);
            stoppingImage.setVisible(true);
        }
    }

    /**
     * An inner class rather than a static one, because it registers objects in the scene's
     * autoDisposables and reaches homeScene.farmScene from its listener.
     */
    private class RequestItem extends AbstractComponent {
        private RootStage rootStage;
        private int itemId;
        private BitmapTextObject own;
        private BitmapTextObject require;
        private int count;
        public static final int WIDTH = 110;
        public static final int HEIGHT = 110;

        public RequestItem(RootStage rootStage, int itemId, int count) {
            this.rootStage = rootStage;
            this.itemId = itemId;
            this.count = count;
            setSize(WIDTH, HEIGHT);
        }

        @Override
        public void init() {
            TextureAtlas party = rootStage.assetManager.get("image/party.txt", TextureAtlas.class);
            AtlasImage dish = new AtlasImage(party.findRegion("party_dish"));
            // The dish is scaled to the item's 110-unit width whatever the region's size.
            dish.setScale(getWidth() / dish.getWidth());
            addActor(dish);
            PositionUtil.setAnchor(dish, 1, 0, 0);
            GeneralIcon itemImage = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, itemId, 0.9f, false);
            addActor(itemImage);
            PositionUtil.setAnchor(itemImage, 1, 0, 15);
            own = new BitmapTextObject(rootStage, 32, 32);
            own.setFont(2);
            addActor(own);
            PositionUtil.setAnchor(own, 4, -25, 0);
            // Registered in the scene's autoDisposables list, not the item's.
            PartyScene.this.autoDisposables.add(own);

            require = new BitmapTextObject(rootStage, 32, 32);
            require.setFont(2);
            addActor(require);
            PositionUtil.setAnchor(require, 4, 10, 0);
            PartyScene.this.autoDisposables.add(require);
            KiraEffectObject kiraobj = new KiraEffectObject(rootStage.assetManager);
            kiraobj.setScale(0.37f);
            addActor(kiraobj);
            PositionUtil.setCenter(kiraobj, 0, 15);

            // The balloon goes on the popup layer rather than inside this item, so it is not
            // clipped or scaled with the request grid.
            final ItemInformationBalloon balloon = new ItemInformationBalloon(rootStage);
            PartyScene.this.autoDisposables.add(balloon);
            balloon.setVisible(false);
            addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    homeScene.farmScene.mainStatus.setVisible(true);
                    balloon.close();
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Item item = ItemHolder.INSTANCE.findById(itemId);
                    // itemImage's position is in this item's local coordinates, so it is converted
                    // through this actor to stage space.
                    Vector2 v = new Vector2(itemImage.getX(), itemImage.getY());
                    localToStageCoordinates(v);
                    balloon.show(v.x, v.y - 35, item);
                    homeScene.farmScene.mainStatus.setVisible(false);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
            rootStage.popupLayer.addActor(balloon);

            // Sets the initial counts; later refreshes come from shotDialogAfterUpdate.
            update();
        }

        /**
         * Shows the owned count in red when it is below the requirement, followed by "/required".
         * With 3 owned and 5 required the display is a red "3" then "/5". When owned reaches the
         * requirement, an ok icon is added.
         */
        public void update() {
            TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            int wh = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
            Color textColor = ColorConstants.TEXT_BASIC;
            if (wh < count) {
                textColor = Color.RED;
            }
            own.setText(String.valueOf(wh), 22, 8, textColor, -1);
            String str = "/" + String.valueOf(count);
            require.setText(str, 22, 4, ColorConstants.TEXT_BASIC, -1);
            if (count <= wh) {
                AtlasImage icon = new AtlasImage(common.findRegion("common_icon_ok"));
                icon.setScale(0.3f);
                addActor(icon);
                PositionUtil.setAnchor(icon, 1, 25, 0);
            }
        }
    }
}
