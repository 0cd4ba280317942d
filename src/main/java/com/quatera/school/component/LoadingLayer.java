/*
 * Shows a full-screen dimmed loading overlay with a looping icon, a wait message and a random tip
 * unlocked at the player's level. init must run before any show call, because it creates the tips
 * group, the animation and the tip texts that setVisible and the periodic frame action use.
 * Showing records a start time and refreshes the tip. hideWaitTime then delays hiding until the
 * overlay has been up for at least one second. Hiding swaps the message to the network text, so
 * later shows display that text unless showGameStartMode restores the game text.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.Tips;
import com.quatera.school.entity.staticdata.TipsHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

/**
 * 画面中央に表示されるロード中画面
 */
public class LoadingLayer extends AbstractComponent {
    private final RootStage rootStage;
    private TextureAtlas lodingAtlas;
    private final Array<Disposable> disposables = new Array<>();
    private AtlasImage charaAnime;
    private Animation<TextureRegion> animation;
    /**
     * Animation clock in seconds; act advances it only while the layer is visible.
     */
    private float stateTime;

    private static final String gameWaitText = "Now loading…";
    private final String netWorkWaitText;

    private TextObject toText;
    private SpriteRegionObject progressBar;

    private static final float SCALE = 0.66f;
    private TextObject toTipsTitle;
    private TextObject toTipsContent;
    private Group tipsComp;
    private Action waitAction;

    /**
     * Set only by showAndInitWaitMode; hideWaitTime measures the minimum display time from it.
     */
    private long displayStartMillis = 0l;

    /**
     * ローディング画面の最低表示時間
     */
    private static final int WAIT_MILLIS = 1000;

    public LoadingLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        this.stateTime = 0.0f;
        netWorkWaitText = LocalizeHolder.INSTANCE.getText("system_6");
        // Created at construction and registered for disposal; makeLoadingComponent attaches it to
        // the loading group later.
        toText = new TextObject(rootStage, 256, 64);
        disposables.add(toText);
    }

    @Override
    public void init() {
        lodingAtlas = rootStage.assetManager.get("image/loading_1.txt", TextureAtlas.class);

        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        {
            FillRectObject fro = new FillRectObject(0, 0, 0, 0.8156863f);
            fro.setSize(getWidth(), getHeight());
            addActor(fro);
            PositionUtil.setCenter(fro, 0, 0);
        }
        { // ロードっぽいものを出す
            Group group = makeLoadingComponent();
            addActor(group);
            PositionUtil.setCenter(group, 0, -20);
        }
        { // Tipsっぽいものを出す
            tipsComp = makeTipsComponent();
            addActor(tipsComp);
            tipsComp.setVisible(false);
            PositionUtil.setAnchor(tipsComp, Align.center, 0, -175);
        }

        // Every 0.05 s the icon takes the frame for the current stateTime. With 0.2 s frames, each
        // frame stays up for about four ticks. The cast holds because the animation is built only
        // from AtlasSprites.
        addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
            @Override
            public void run() {
                TextureRegion anim = animation.getKeyFrame(stateTime);
                if (anim != null) {
                    charaAnime.sprite = (TextureAtlas.AtlasSprite) anim;
                } else {
                    charaAnime.sprite = null;
                }
            }
        }))));
    }

    private void updateTipsTitle(String title) {
        // Japanese titles are wrapped in wave dashes and all others in hyphens, both centered
        // within a width of 460.
        if (rootStage.getEnvironment().getLang() == Lang.JA) {
            toTipsTitle.setText("〜" + title + "〜", 25, Align.center, Color.WHITE, 460);
        } else {
            toTipsTitle.setText("-" + title + "-", 25, Align.center, Color.WHITE, 460);
        }
    }

    private void updateTipsContent(String content) {
        toTipsContent.setText(content, 22, 0, Color.WHITE, 640);
    }

    /** ローディング中の文言を出す */
    private Group makeLoadingComponent() {
        Group group = new Group();
        group.setSize(250, 140);

        /* テキストを出す */
        group.addActor(toText);
        PositionUtil.setAnchor(toText, Align.center, 0, -20);
        setGameWaittingText();

        /* アイコンのアニメーションを出す */
        Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
        for (TextureAtlas.AtlasRegion region : lodingAtlas.findRegions("loading_icon")) {
            sprites.add(new TextureAtlas.AtlasSprite(region));
        }
        // Loops every loading_icon region at 0.2 s each. The first sprite is shown until the
        // periodic action starts swapping frames.
        animation = new Animation<>(0.2f, sprites, Animation.PlayMode.LOOP);
        charaAnime = new AtlasImage(sprites.first());
        charaAnime.setScale(SCALE);
        group.addActor(charaAnime);
        PositionUtil.setAnchor(charaAnime, Align.center, 0, 60);

        return group;
    }

    private void setGameWaittingText() {
        toText.setFont(2);
        toText.setText(
                gameWaitText, 30, Align.top, new Color(0.74509805f, 0.74509805f, 0.74509805f, 1), -1);
    }

    private void setNetworkWaitingText() {
        toText.setFont(1);
        toText.setText(
                netWorkWaitText, 30, Align.top, new Color(0.74509805f, 0.74509805f, 0.74509805f, 1), -1);
    }


    private Group makeTipsComponent() {
        Group group = new Group();
        TextureAtlas.AtlasRegion window = lodingAtlas.findRegion("loading_window");
        float apect = 0.7f;
        // Width is the window region's width at 0.7 scale. The same region is placed twice, above
        // and below, as backgrounds for the title and the content.
        group.setSize(window.getRegionWidth() * apect, 180);

        AtlasImage topWindow = new AtlasImage(window);
        topWindow.setScale(apect);
        group.addActor(topWindow);
        PositionUtil.setAnchor(topWindow, Align.top, 0, 70);

        AtlasImage bottomWindow = new AtlasImage(window);
        bottomWindow.setScale(apect);
        group.addActor(bottomWindow);
        PositionUtil.setAnchor(bottomWindow, Align.top, 0, -80);

        /* タイトルを表示 */
        toTipsTitle = new TextObject(rootStage, 1024, 128);
        toTipsTitle.setFont(1);
        disposables.add(toTipsTitle);
        group.addActor(toTipsTitle);
        PositionUtil.setCenter(toTipsTitle, 0, -15);

        /* コンテンツを表示 */
        toTipsContent = new TextObject(rootStage, 1024, 128);
        toTipsContent.setFont(1);
        disposables.add(toTipsContent);
        group.addActor(toTipsContent);
        PositionUtil.setCenter(toTipsContent, 0, -25);

        return group;
    }

    /** ゲーム開始時のローディング画面を使う場合にこの表示にする */
    public void showGameStartMode() {
        setGameWaittingText();
        showAndInitWaitMode();
    }

    public void showAndInitWaitMode() {
        // The start time is taken before setVisible, which also shows and refreshes the tips.
        displayStartMillis = System.currentTimeMillis();
        setVisible(true);
    }

    /** Tipsを出さずに表示する */
    public void showNoTips() {
        // Calls the superclass directly, which skips the override's tip refresh and text swap. It
        // also leaves displayStartMillis untouched, so a later hideWaitTime counts from the last
        // showAndInitWaitMode.
        tipsComp.setVisible(false);
        super.setVisible(true);
    }

    /** 表示を消す */
    public void hideWaitTime(final Runnable onFinish) {
        // If the layer is already hidden, the callback runs at once and no action is queued.
        if (!isVisible()) {
            if (onFinish != null) {
                onFinish.run();
            }
            return;
        }

        // ローディング画面が一定時間(WAIT_MILLIS)表示されるようにするための待ち時間の処理
        long waitMillis = Math.max(0, this.displayStartMillis + WAIT_MILLIS - System.currentTimeMillis());
        this.waitAction = Actions.sequence(
                Actions.delay(waitMillis / 1000f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                }),
                Actions.hide());
        addAction(waitAction);
    }

    /**
     * 待ち時間の処理を取り消す
     */
    public void clearWaitAction() {
        // There is nothing to cancel until hideWaitTime has run once. Removing the action stops
        // both the callback and the hide if they have not fired yet.
        if (waitAction == null) return;
        removeAction(waitAction);
    }

    @Override
    public void act(float delta) {
        // Returning early while hidden also pauses every queued action, including the frame
        // swapper.
        if (!isVisible()) return;
        stateTime += delta;
        if (Float.MAX_VALUE <= stateTime) stateTime = 0;
        super.act(delta);
    }

    public void setProgress(int percent) {
        // A percent from 0 to 100 maps to a 0 to 1 width fraction of the bar's region; for
        // example, 45 gives 0.45.
        progressBar.setTextureRegionSize((float) percent / 100f, 1);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            /* 表示時にTipsを表示して更新する */
            tipsComp.setVisible(true);
            updateTips();
        } else if (!visible) {
            /* 非表示にした時にはネットワーク通信したときの表示をONにする。 */
            setNetworkWaitingText();
        }
        super.setVisible(visible);
    }

    private void updateTips() {
        int lv = rootStage.gameData.coreData.lv;
        Array<Tips> tipList = TipsHolder.INSTANCE.getUnlockedTips(lv);
        // Picks one tip at random from those unlocked at the player's current level, with title
        // and text in the session language.
        Tips tips = tipList.random();
        String title = tips.getTitle(rootStage.gameData.sessionData.lang);
        String text = tips.getText(rootStage.gameData.sessionData.lang);
        updateTipsTitle(title);
        updateTipsContent(text);
    }

    @Override
    public void dispose() {
        // Releases the wait text and both tip texts. The atlas comes from the asset manager and is
        // not disposed here.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
