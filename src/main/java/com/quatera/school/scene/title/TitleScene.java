/*
 * Builds and runs the title screen. init makes sure the title atlas is loaded, calls drawTitle to
 * stack the sky, clouds, background, logo and bottom buttons, starts the title music and schedules
 * a 45-second switch to the movie scene. A tap on the full-screen touch area, or the debug skip
 * button, goes through clickStartButton. That method hides the title and gives a GameStarter to
 * the save data manager, which either begins a new game or loads saved data. The delete-data
 * dialog chain sets userDataDeleted from its callback, and act picks that flag up on a later frame
 * to refresh the ID text and rearrange the bottom buttons.
 */
package com.quatera.school.scene.title;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.RoundButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.TwoButtonDialog;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.LocalSaveData;
import com.quatera.school.entity.staticdata.AnimationTitle;
import com.quatera.school.entity.staticdata.AnimationTitleHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PackageType;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.DebugLogic;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.title.model.TitleModel;
import com.quatera.school.scene.transfer.input.TransferCodeInputScene;
import java.util.Locale;

public class TitleScene extends SceneObject {
    /**
     * Reference width of the title artwork: drawTitle divides RootStage.GAME_WIDTH by it to scale
     * the animation layer and the logo images.
     */
    private static final float BASE_WIDTH = 1590.4f;
    private static final float BASE_HEIGHT = 1075.2f;
    /**
     * Applied to the offsets and scales of the small bottom buttons in drawTitle and
     * updateButtonPosition.
     */
    private static final float FIT_SCALE = RootStage.WIDE_SCALE * 1.0f;

    /**
     * Packed RGBA8888 value, as read by libGDX's Color(int) constructor; used for the labels on
     * the small bottom buttons.
     */
    private static final Color TEXT_COLOR = new Color(0x8E6628FF);

    /**
     * Ids looked up in AnimationTitleHolder for subtitle artwork; drawTitle uses SUBTITLE_JA.
     */
    private static final int SUBTITLE_JA = 301;
    private static final int SUBTITLE_EN = 302;

    private final TitleModel model;

    private TextureAtlas titleAtlas;

    private AtlasImage bg;
    private Group animeLayer;

    private AtlasImage copyright;
    private TextObject userCode;
    private AbstractButton faq;
    private AbstractButton changeDeviceButton;
    private AbstractButton privacyPolicyButton;

    private Group iconGroup;
    private Actor touchArea;

    private FillRectObject fo;
    /**
     * Delayed movie-switch action created in init, kept so that removeAction can cancel it when a
     * dialog, another scene or a game start takes over.
     */
    private Action playMovieAction;
    private Group titleGroup;

    /**
     * Guards clickStartButton against a second start while one is in progress; failToStartGame
     * clears it again.
     */
    private boolean isGameStarted;
    private AtlasImage sky;

    public TitleScene(RootStage rootStage) {
        super(rootStage);
        this.model = new TitleModel(rootStage.gameData);
    }

    /**
     * Set when the delete-data dialog opens, so the delayed movie switch does nothing when it
     * fires; this class never sets it back to false.
     */
    private boolean openedDialog = false;

    @Override
    protected void init(Group parent) {

        // The title atlas is queued only if absent, and finishLoading then blocks until every
        // queued asset is loaded, so the assetManager.get calls in drawTitle find their textures.
        ResourceManager.INSTANCE.beforeTitle();
        if(!rootStage.assetManager.isLoaded("image/title.txt")){
            ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TITLE);
        }
        rootStage.assetManager.finishLoading();

        drawTitle();

        rootStage.bgmManager.play("title");



        // 動画タイトル移動処理
        ResourceManager.INSTANCE.beforeGame();
        // After 45 seconds the scene hands over to the movie scene unless the delete-data dialog
        // was opened; the other interruptions cancel this action with removeAction instead.
        parent.addAction(playMovieAction = Actions.delay(45.0f, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (openedDialog) return;
                rootStage.fadeLayer.goToMovieScene(rootStage);
            }
        })));


        // Added after drawTitle, so these buttons lie above the touch area and get taps first.
        addDebugButtons();
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TITLE);
    }

    @Override
    protected boolean onBack() {
        if (rootStage.loadingLayer.isVisible()) {
            return false;
        }
        if (isGameStarted) {
            return false;
        }
        if (rootStage.popupLayer.getQueueSize() == 0) {
            contentLayer.removeAction(playMovieAction);
            new QuitDialog(rootStage).showQueue();
        }
        return true;
    }

    /**
     * Written by the deleteAndCreateUserData success callback and read in act, so the screen
     * updates on the next frame after the deletion finishes.
     */
    private boolean userDataDeleted = false;
    @Override
    public void act(float delta) {
        super.act(delta);
        if (userDataDeleted) {
            // Runs once per deletion: the ID line is dropped, the delete button is hidden and a
            // confirmation message opens. The buttons are then restacked and the flag is cleared
            // so this block doesn't repeat.
            resetUserCode();
            userDeleteButton.setVisible(false);
            new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("data_delete_text8"), LocalizeHolder.INSTANCE.getText("data_delete_text9")) {
                @Override
                public void onOk() {
                    closeScene();
                }
            }.showQueue();
            updateButtonPosition();
            userDataDeleted = false;
        }
    }

    /**
     * Checks run in order. A user marked as deleted gets a message and nothing starts. A repeated
     * tap is ignored because isGameStarted is set before any asynchronous work. If the language
     * changed, the title is rebuilt through failToStartGame and an alert opens. Otherwise the
     * loading layer shows and an empty or null save code begins a new game, while any other code
     * loads existing data.
     */
    private void clickStartButton(GameStarter.StartParameter param) {
        if (checkUserDeletedAndOpenDialog()) return;
        if (isGameStarted) return;
        isGameStarted = true;
        // The title actors are removed, the start sound plays and the movie switch is cancelled
        // before the language check, so that path has to redraw the title.
        hideTitle();
        ResourceManager.INSTANCE.startGame();
        rootStage.seManager.play("se/game_start.mp3");

        contentLayer.removeAction(playMovieAction);

        if (model.isLangChanged()) {
            failToStartGame();
            new LangAlertDialog(rootStage).showQueue();
            return;
        }
        rootStage.loadingLayer.showGameStartMode();
        GameStarter gameStarter = new GameStarter(this, param);
        if (rootStage.gameData.localSaveData.code == null || rootStage.gameData.localSaveData.code.isEmpty()) {
            rootStage.saveDataManager.beginGame(rootStage, gameStarter);
        } else {
            rootStage.saveDataManager.loadSaveData(rootStage, gameStarter);
        }
    }

    /**
     * Only debug-mode packages get these buttons; each one polls every frame and is visible only
     * while bit value 2 of rootStage.debugMode is set.
     */
    private void addDebugButtons() {
        if (!PackageType.isDebugModePackage()) return;
        RoundButton skipButton = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                // Same start path as a normal tap, except that the parameter asks GameStarter to
                // skip the tutorial.
                GameStarter.StartParameter param = new GameStarter.StartParameter();
                param.skipTutorial = true;
                clickStartButton(param);
            }
        };
        contentLayer.addActor(skipButton);
        // Shrinks the round button to 70% of its current scale.
        skipButton.setScale(skipButton.getScaleX() * 0.7f);
        PositionUtil.setAnchor(skipButton, 16, -5, 185);
        {
            // ボタンラベル
            BitmapTextObject text = new BitmapTextObject(rootStage, 64, 64);
            autoDisposables.add(text);
            text.setScale(2.5f);
            text.setText("Skip\ntutorial", 16, 0, Color.BLACK, -1);
            skipButton.imageGroup.addActor(text);
            PositionUtil.setAnchor(text, 1, 0, 0);
        }
        skipButton.addAction(forever(run(new Runnable() {
            @Override
            public void run() {
                skipButton.setVisible((rootStage.debugMode & 2) != 0);
            }
        })));

        RoundButton deleteAssetsButton = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                DebugLogic.deleteAssets(rootStage);
            }
        };
        contentLayer.addActor(deleteAssetsButton);
        deleteAssetsButton.setScale(deleteAssetsButton.getScaleX() * 0.7f);
        PositionUtil.setAnchor(deleteAssetsButton, 16, -5, 120);
        {
            // ボタンラベル
            BitmapTextObject text = new BitmapTextObject(rootStage, 64, 64);
            autoDisposables.add(text);
            text.setScale(2.5f);
            text.setText("Delete\nassets", 16, 0, Color.BLACK, -1);
            deleteAssetsButton.imageGroup.addActor(text);
            PositionUtil.setAnchor(text, 1, 0, 0);
        }
        deleteAssetsButton.addAction(forever(run(new Runnable() {
            @Override
            public void run() {
                deleteAssetsButton.setVisible((rootStage.debugMode & 2) != 0);
            }
        })));
    }

    /**
     * drawTitle creates fresh actors on every call, so this relies on hideTitle having removed the
     * previous set first; otherwise the title would be stacked twice.
     */
    void failToStartGame() {
        isGameStarted = false;
        drawTitle();
    }

    private void drawTitle() {
        titleAtlas = rootStage.assetManager.get("image/title.txt");

        // 動画上にタイトル画面を移動させる
        titleGroup = new Group();
        titleGroup.setSize(contentLayer.getWidth(), contentLayer.getHeight());
        contentLayer.addActor(titleGroup);

        { // 空
            Texture asset = (Texture) rootStage.assetManager.get("image/title102-1.png");
            sky = new AtlasImage(new TextureAtlas.AtlasRegion(asset, 0, 0, asset.getWidth(), asset.getHeight()));
            // Stretches the sky horizontally to the game width but leaves its height unscaled; the
            // bottom-left origin keeps it pinned to the group's corner.
            float scale = RootStage.GAME_WIDTH / sky.getWidth();
            sky.setScale(scale, 1);
            sky.setOrigin(Align.bottomLeft);
            titleGroup.addActor(sky);
        }

        { // 雲の動画
            // ys[1] is overwritten to sit three fifths of the way from ys[0] to ys[2]; if
            // GAME_HEIGHT were 640, ys[2] = 300 and ys[1] = -80 + 380 × 0.6 = 148.
            float[] ys = {-80, 0, RootStage.GAME_HEIGHT/4 + 140};

            float[] seconds = {24, 21, 17};
            ys[1] = ys[0] + (ys[2]-ys[0])/5f*3;
            for (int i=0;i<3;i++) {
                final float time = seconds[i];
                final float yPos = ys[i];
                // Index 0 uses kumo-3 with a 24-second crossing, and index 2 uses kumo-1 with 17
                // seconds, so the highest cloud moves fastest.
                String assetKey = String.format(Locale.ROOT, "kumo-%d", 3-i);
                AtlasImage cloud = new AtlasImage(titleAtlas.findRegion(assetKey)) {
                    @Override
                    public void act(float delta) {
                        super.act(delta);
                        // Each frame moves the center left by delta × (GAME_WIDTH + width) / time,
                        // so a cloud covers the screen plus its own width in time seconds. Once
                        // the center passes -width/2 it wraps to GAME_WIDTH + width/2, just off
                        // the right edge.
                        float x = getX(Align.center) - delta * (RootStage.GAME_WIDTH+getWidth())/time;
                        if (x < -getWidth()/2) x = RootStage.GAME_WIDTH + getWidth()/2;
                        setPosition(x, yPos + RootStage.GAME_HEIGHT/2, Align.center);
                    }
                };
                cloud.setScale(0.75f);
                titleGroup.addActor(cloud);
                cloud.setOrigin(Align.center);
                // Starting centers at x = 100, 400 and 700 stagger the clouds before their act
                // methods take over.
                cloud.setPosition(i*300+100, yPos + RootStage.GAME_HEIGHT/2, Align.center);
            }
        }

        { // 背景画像
            Texture asset = (Texture) rootStage.assetManager.get("image/title100-1.png");
            // Linear filtering smooths the background when it is scaled to the game width.
            asset.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            bg = new AtlasImage(new TextureAtlas.AtlasRegion(asset, 0, 0, asset.getWidth(), asset.getHeight()));
            float scale = RootStage.GAME_WIDTH / bg.getWidth();
            bg.setScale(scale);
            bg.setOrigin(Align.bottomLeft);
            titleGroup.addActor(bg);
        }

        //アニメーション部品
        animeLayer = new Group();
        // If GAME_WIDTH were 1136, the layer would scale by 1136 / 1590.4 ≈ 0.714; setCenter then
        // puts it in the middle of the content layer.
        float animeScale = RootStage.GAME_WIDTH / BASE_WIDTH;
        animeLayer.setScale(animeScale);
        contentLayer.addActor(animeLayer);
        PositionUtil.setCenter(animeLayer, 0, 0);

        float defScale1 = 0.76f;
        {
            AnimationTitle animationTitle = AnimationTitleHolder.INSTANCE.findById(1);
            Actor image = TitleImage.create(rootStage, animationTitle);
            animeLayer.addActor(image);
            float dx1 = animationTitle.x_position*0.70f;
            float dy1 = animationTitle.y_position*0.70f;
            // Divides by defScale1 (0.76) and multiplies by WIDE_SCALE; the data positions are
            // shrunk to 70% in the lines above.
            image.setScale(image.getScaleX()/defScale1 * RootStage.WIDE_SCALE);
            PositionUtil.setCenter(image, dx1, dy1);
            // The image is lifted 25 units, then moves down 50 over 3 s and back up over 3 s
            // forever, so it bobs between +25 and -25 around its data position.
            if (animationTitle.id == 1) {
                // キャラアニメーション
                PositionUtil.setCenter(image, dx1, dy1+25);
                image.addAction(forever(sequence(Actions.moveBy(0, -50, 3, Interpolation.fade), Actions.moveBy(0, 50, 3, Interpolation.fade))));
            }
        }


        float titleBaseScale = RootStage.GAME_WIDTH / BASE_WIDTH;
        AnimationTitle atShadow = AnimationTitleHolder.INSTANCE.findById(101);
        // Average of WIDE_SCALE and 1, used to stretch the y positions of the logo pieces; with
        // WIDE_SCALE 1.2 it is 1.1, so dy1 = 300 becomes 330.
        float scaleX = (RootStage.WIDE_SCALE + 1) / 2f;
        {
            {
                Actor image = TitleImage.create(rootStage, atShadow);
                titleGroup.addActor(image);
                float dx1 = atShadow.x_position * 0.70f + 600;
                float dy1 = atShadow.y_position * 0.70f + 210;
                image.setScale(image.getScaleX() * titleBaseScale / defScale1 * RootStage.WIDE_SCALE);
                image.setOrigin(Align.center);
                // The first copy becomes a drop shadow: it is shifted right and down by 30 ×
                // titleBaseScale × 0.7 and tinted black at 35% alpha. With titleBaseScale 0.7 the
                // shift is 14.7. It is added before the second copy so it is drawn underneath.
                final float shadowDiff = 30 * titleBaseScale * 0.70f;
                image.setPosition((dx1 + shadowDiff), (dy1 - shadowDiff) * scaleX, Align.center);
                image.setColor(0, 0, 0, 0.35f);
            }
            {
                Actor image = TitleImage.create(rootStage, atShadow);
                titleGroup.addActor(image);
                float dx1 = atShadow.x_position * 0.70f + 600;
                float dy1 = atShadow.y_position * 0.70f + 210;
                image.setScale(image.getScaleX() * titleBaseScale / defScale1 * RootStage.WIDE_SCALE);
                image.setOrigin(Align.center);
                image.setPosition(dx1, (dy1) * scaleX, Align.center);
            }
        }

        {//title
            // Uses the same atShadow-derived x as the backing image, with a y offset of 240
            // instead of 210, so it sits 30 units higher before the scaleX stretch.
            AnimationTitle atTitle = AnimationTitleHolder.INSTANCE.findById(201);
            Actor image = TitleImage.create(rootStage, atTitle);
            titleGroup.addActor(image);
            float dx2 = atShadow.x_position * 0.70f + 600;
            float dy2 = atShadow.y_position * 0.70f + 240;
            image.setScale(image.getScaleX() * titleBaseScale / defScale1 * RootStage.WIDE_SCALE);
            image.setOrigin(Align.center);
            image.setPosition(dx2, (dy2) * scaleX, Align.center);
        }


        {//sub title
            AnimationTitle atSubTitle = AnimationTitleHolder.INSTANCE.findById(SUBTITLE_JA);
            Actor image = TitleImage.create(rootStage, atSubTitle);
            titleGroup.addActor(image);
            float dx2 = atShadow.x_position * 0.70f + 600;
            // Offset 170 puts the subtitle 40 units below the backing image's y before the scaleX
            // stretch.
            float dy2 = atShadow.y_position * 0.70f + 170;
            image.setScale(image.getScaleX() * titleBaseScale / defScale1 * RootStage.WIDE_SCALE);
            image.setOrigin(Align.center);
            image.setPosition(dx2, (dy2) * scaleX, Align.center);
        }

        //コピーライト
        copyright = new AtlasImage(titleAtlas.findRegion("title_letter_C"));
        copyright.setScale(0.92105263f * RootStage.WIDE_SCALE);
        contentLayer.addActor(copyright);
        // Devices flagged isIPhoneX get a 35-unit horizontal inset instead of 5.
        PositionUtil.setAnchor(copyright, 18, RootStage.isIPhoneX ? -35 : -5.0f, -5.0f);

        //はじめる！
        iconGroup = new Group();

        // Japanese picks the region title_icon_start; any other language picks
        // title_icon_start_en.
        String ext = rootStage.getEnvironment().getLang() == Lang.JA ? "" : "_en";
        AtlasImage startIcon = new AtlasImage(titleAtlas.findRegion("title_icon_start" + ext)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the icon so that it appears beneath it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        final float startIconScale = 0.8f;
        startIcon.setScale(startIconScale);
        startIcon.setOrigin(Align.center);

        // Sizing the group to the icon's scaled size lets setPosition with Align.center center the
        // visible icon at (280, 250).
        iconGroup.setSize(startIcon.getWidth() * startIcon.getScaleX(), startIcon.getHeight() * startIcon.getScaleY());
        iconGroup.addActor(startIcon);
        PositionUtil.setCenter(startIcon, 0, 0);

        contentLayer.addActor(iconGroup);
        iconGroup.setPosition(280, 250, Align.center);
        // Pulses the start prompt's alpha, one second in and one second out, forever.
        iconGroup.addAction(forever(sequence(fadeIn(1.0f, Interpolation.fade), fadeOut(1.0f, Interpolation.fade))));

        StringBuilder text = new StringBuilder();
        LocalSaveData localSaveData = rootStage.gameData.localSaveData;
        // The ID line appears only for a non-empty code that is not marked deleted; the version is
        // always shown, and debug packages add /DEBUG plus /SMALL when large textures are off.
        if (localSaveData != null && localSaveData.code != null && !localSaveData.code.isEmpty() && !rootStage.gameData.localSaveData.user_data_delete) {
            text = text.append(String.format("ID:%s\n", rootStage.gameData.localSaveData.code));
        }
        text.append("ver ").append(rootStage.environment.getAppVersion());

        if (PackageType.isDebugModePackage()) {
            text.append(" /DEBUG");
            if (!RootStage.isLargeTexture) text.append(" /SMALL");
        }
        userCode = new TextObject(rootStage, 256, 64);
        autoDisposables.add(userCode);
        userCode.setFont(1);
        userCode.setText(text.toString(), 20.0f, 5, Color.WHITE, -1);
        userCode.setColor(0, 0.25f, 0, 1);
        userCode.setScale(RootStage.WIDE_SCALE);
        contentLayer.addActor(userCode);
        PositionUtil.setAnchor(userCode, 10, RootStage.isIPhoneX ? + 35 : + 5.0f, -5.0f);

        // Covers the whole scene so a tap anywhere starts the game. Scene2d checks children from
        // the last added to the first, so the buttons added later take their own taps before this
        // actor sees them.
        touchArea = new Actor();
        touchArea.setSize(getWidth(), getHeight());
        contentLayer.addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);
        touchArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Ignores every touch except the first pointer, so a second finger cannot start
                // the game again.
                if (event.getPointer() > 0) {
                    return;
                }
                GameStarter.StartParameter param = new GameStarter.StartParameter();
                clickStartButton(param);
            }
        });

        //FAQ&privacy
        ContentAreaMargin margin = rootStage.getEnvironment().getContentAreaMargin();
        // With side margins the buttons are inset by the left margin; otherwise by 5 units.
        float deleteButtonFaqV = margin.hasSideMargin() ? margin.getLeft() : 5;
        float rightMargin = margin.hasSideMargin() ? margin.getRight() : 5;
        final float faqMlt = FIT_SCALE;

        faq = new CommonSmallButton(rootStage, 2) {
            @Override
            public void onClick() {
                Gdx.net.openURI(Url.getSupportUrl(rootStage));
            }
        };
        contentLayer.addActor(faq);
        PositionUtil.setAnchor(faq, 12, deleteButtonFaqV * faqMlt, 70f * faqMlt);
        faq.setScale(faq.getScaleX() * 0.66f * faqMlt);
        // Shrinks the tappable area by 5 units in each dimension.
        faq.touchArea.setSize(faq.touchArea.getWidth() - 5, faq.touchArea.getHeight() - 5);

        TextObject faqLabel = new TextObject(rootStage, 128, 64);
        autoDisposables.add(faqLabel);
        faqLabel.setFont(1);
        faqLabel.setColor(TEXT_COLOR);
        faqLabel.setText(LocalizeHolder.INSTANCE.getText("top_faq"), 20.0f, 0, -1);
        faq.imageGroup.addActor(faqLabel);
        PositionUtil.setCenter(faqLabel, 0, 0);
        // Dividing by the button's scale cancels the scale the label inherits from its parent, so
        // the label ends up at its own scale times WIDE_SCALE.
        faqLabel.setScale(faqLabel.getScaleX() / faq.getScaleX() * RootStage.WIDE_SCALE);

        changeDeviceButton = new CommonSmallButton(rootStage, 2) {
            @Override
            public void onClick() {
                // The movie switch is cancelled first, so it cannot fire while the transfer-code
                // scene is open.
                contentLayer.removeAction(playMovieAction);
                new TransferCodeInputScene(rootStage).showQueue();
            }
        };
        contentLayer.addActor(changeDeviceButton);
        PositionUtil.setAnchor(changeDeviceButton, 12, deleteButtonFaqV * faqMlt, 135f * faqMlt);
        changeDeviceButton.setScale(changeDeviceButton.getScaleX() * 0.66f * faqMlt);
        changeDeviceButton.touchArea.setSize(faq.touchArea.getWidth() - 5, faq.touchArea.getHeight() - 5);

        TextObject changeLabel = new TextObject(rootStage, 128, 64);
        autoDisposables.add(changeLabel);
        changeLabel.setFont(1);
        changeLabel.setColor(TEXT_COLOR);
        changeLabel.setText(LocalizeHolder.INSTANCE.getText("model_change_12"), 20.0f, 0, -1);
        changeDeviceButton.imageGroup.addActor(changeLabel);
        PositionUtil.setCenter(changeLabel, 0, 0);
        changeLabel.setScale(changeLabel.getScaleX() / changeDeviceButton.getScaleX() * RootStage.WIDE_SCALE);

        privacyPolicyButton = new CommonSmallButton(rootStage, 2) {
            @Override
            public void onClick() {
                contentLayer.removeAction(playMovieAction);
                new TransferCodeInputScene(rootStage);
                Gdx.net.openURI(Url.getPrivacyPolicyUrl(rootStage));
            }
        };

        contentLayer.addActor(privacyPolicyButton);
        // Anchored on the right, using the negated right margin, unlike the left-stacked buttons.
        PositionUtil.setAnchor(privacyPolicyButton, 20, -rightMargin * faqMlt, 5.0f * faqMlt);

        privacyPolicyButton.setScale(privacyPolicyButton.getScaleX() * 0.66f * faqMlt);
        privacyPolicyButton.touchArea.setSize(faq.touchArea.getWidth() - 5, faq.touchArea.getHeight() - 5);

        TextObject policy = new TextObject(rootStage, 128, 64);
        autoDisposables.add(policy);
        policy.setFont(1);
        policy.setColor(TEXT_COLOR);
        policy.setText(LocalizeHolder.INSTANCE.getText("top_privacy"), 17.0f, 0, 105);
        privacyPolicyButton.imageGroup.addActor(policy);
        PositionUtil.setCenter(policy, 0, 0);
        policy.setScale(policy.getScaleX() / privacyPolicyButton.getScaleX() * RootStage.WIDE_SCALE);

        // When the user is already marked as deleted the button is never created and stays null,
        // which is why hideTitle and updateButtonPosition check for null.
        if (!rootStage.gameData.localSaveData.user_data_delete) {
            userDeleteButton = new CommonSmallButton(rootStage, 2) {
                @Override
                public void onClick() {
                   if (checkUserDeletedAndOpenDialog()) return;
                    openedDialog = true;
                    // Two confirmations are needed: the first dialog's ok closes it and opens the
                    // second, and the second's ok calls deleteAndCreateUserData. Only onSuccess
                    // sets userDataDeleted; onFailure leaves it unchanged.
                    new TwoButtonDialog(rootStage, LocalizeHolder.INSTANCE.getText("data_delete_text2"), LocalizeHolder.INSTANCE.getText("data_delete_text3")) {
                        @Override
                        protected String getNoButtonText() {
                            return "data_delete_text4";
                        }

                        @Override
                        protected String getOkButtonText() {
                            return "data_delete_text5";
                        }

                        @Override
                        protected void ok() {
                            closeScene();
                            new TwoButtonDialog(rootStage, LocalizeHolder.INSTANCE.getText("data_delete_text6"), LocalizeHolder.INSTANCE.getText("data_delete_text7")) {
                                @Override
                                protected String getNoButtonText() {
                                    return "data_delete_text4";
                                }

                                @Override
                                protected String getOkButtonText() {
                                    return "data_delete_text5";
                                }

                                @Override
                                protected void ok() {
                                    closeScene();
                                    rootStage.saveDataManager.deleteAndCreateUserData(rootStage, new SaveDataManager.SaveDataCallback() {
                                        @Override
                                        public void onSuccess() {
                                            userDataDeleted = true;
                                        }

                                        @Override
                                        public void onFailure(int code) {

                                        }
                                    });
                                }
                            }.showQueue();
                        }
                    }.showQueue();
                }
            };
            // Hidden when no save code exists; updateButtonPosition also makes this decision on
            // each call.
            userDeleteButton.setVisible(localSaveData != null && localSaveData.code != null && !localSaveData.code.isEmpty());
            userDeleteButton.se = "se/dialog1.wav";
            contentLayer.addActor(userDeleteButton);
            PositionUtil.setAnchor(userDeleteButton, 12, deleteButtonFaqV * faqMlt, 5.0f * faqMlt);
            userDeleteButton.setScale(userDeleteButton.getScaleX() * 0.66f * faqMlt);
            userDeleteButton.touchArea.setSize(userDeleteButton.touchArea.getWidth() - 5, userDeleteButton.touchArea.getHeight() - 5);

            TextObject deleteDataLabel = new TextObject(rootStage, 128, 64);
            autoDisposables.add(deleteDataLabel);
            deleteDataLabel.setFont(1);
            deleteDataLabel.setColor(TEXT_COLOR);
            deleteDataLabel.setText(LocalizeHolder.INSTANCE.getText("data_delete_text1"), 17.0f, 0, 105);
            userDeleteButton.imageGroup.addActor(deleteDataLabel);
            PositionUtil.setCenter(deleteDataLabel, 0, 0);
            deleteDataLabel.setScale(deleteDataLabel.getScaleX() / userDeleteButton.getScaleX() * RootStage.WIDE_SCALE);
        }

        // Final placement: updateButtonPosition re-anchors the delete, FAQ and device-change
        // buttons, overriding the anchors set above.
        updateButtonPosition();



    }

    /**
     * Removes each actor drawTitle added to contentLayer; the debug buttons from addDebugButtons
     * stay.
     */
    private void hideTitle() {
        animeLayer.remove();
        copyright.remove();
        iconGroup.remove();
        userCode.remove();
        touchArea.remove();
        if (userDeleteButton != null) userDeleteButton.remove();
        faq.remove();
        changeDeviceButton.remove();
        privacyPolicyButton.remove();
        titleGroup.remove();
    }

    private void resetUserCode() {
        // Writes only the version string, without the ID line or the debug suffixes drawTitle
        // adds.
        userCode.setText("ver " + rootStage.environment.getAppVersion(), 20.0f, 5, new Color(0, 0.25f, 0, 1), -1);
    }

    /**
     * Returns true after queueing a message when the save data is marked deleted; callers return
     * at once on true.
     */
    private boolean checkUserDeletedAndOpenDialog() {
        if (rootStage.gameData.localSaveData.user_data_delete){
            new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("data_delete_text11"), LocalizeHolder.INSTANCE.getText("data_delete_text12")) {
                @Override
                public void onOk() {
                    closeScene();
                }
            }.showQueue();
            return true;
        }
        return false;
    }

    private AbstractButton userDeleteButton;

    /**
     * Stacks the left buttons upward from the bottom. With a visible delete button it sits at 5,
     * FAQ at 70 and device change at 135; without it, FAQ is at 5 and device change at 70. All
     * offsets are multiplied by FIT_SCALE.
     */
    private void updateButtonPosition() {

        // Returns early if drawTitle has not yet created these buttons.
        if (privacyPolicyButton == null) return;
        if (changeDeviceButton == null) return;
        ContentAreaMargin margin = rootStage.getEnvironment().getContentAreaMargin();
        float deleteButtonFaqV = margin.hasSideMargin() ? margin.getLeft() : 5;

        float YADJUST = 5;
        if (userDeleteButton != null) {
            LocalSaveData localSaveData = rootStage.gameData.localSaveData;
            if (localSaveData != null && localSaveData.code != null && !localSaveData.code.isEmpty() && !rootStage.gameData.localSaveData.user_data_delete){
                userDeleteButton.setVisible(true);
                userDeleteButton.setEnabled(true);
                PositionUtil.setAnchor(userDeleteButton, 12, deleteButtonFaqV * FIT_SCALE, 5 * FIT_SCALE);
                YADJUST += 65F;
            } else {
                userDeleteButton.setVisible(false);
                userDeleteButton.setEnabled(false);
            }
        }
        PositionUtil.setAnchor(faq, 12, deleteButtonFaqV * FIT_SCALE, YADJUST * FIT_SCALE);
        PositionUtil.setAnchor(changeDeviceButton, 12, deleteButtonFaqV * FIT_SCALE, (YADJUST + (65)) * FIT_SCALE);
    }
}
