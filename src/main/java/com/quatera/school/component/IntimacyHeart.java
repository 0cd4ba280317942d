/*
 * Shows a character's intimacy points out of 100 as a heart whose overlay is sized by progress,
 * with a points label below it, and animates gains of points. Each public start call picks a mode
 * and goes through the private startEffect. That method plays a sound, shows a "+N" popup and adds
 * a per-frame action that raises currentPoint one step at a time, refreshing the heart and the
 * label on each step. When counting stops, a finish action, or a level-up action that ends in one,
 * clears the started flag and runs the caller's callback. The event variants chain two gains 1.3 s
 * apart, and the second gain works only because the first finish has already cleared started.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.effect.HaloEffectObject;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.component.effect.KiraKiaraFlareEffectObject;
import com.quatera.school.component.effect.KiraKiraEffectObject;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.title.BoldEdgingTextObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class IntimacyHeart extends AbstractComponent {
    /**
     * Lets callers of the two-stage event effect act after each stage: onFirstFinish runs before
     * the 1.3 s gap, and onSecondFinish runs once the second stage has finished.
     */
    public interface EventEffectCallback {
        void onFirstFinish();

        void onSecondFinish();
    }

    /**
     * The least time between the event popup's first act and the second stage's finish. It equals
     * the popup's 2 s rise and fade.
     */
    private static final long EVENT_FINISH_WAIT_MILLIS = 2000;
    private static final Color EDGE = Color.WHITE;
    private static final Color BASIC = Color.BLACK;
    private static final Color LVUPED = Color.BLACK;
    private static final Color EVENT_TEXT_COLOR = new Color(0xF58377FF);
    private final RootStage rootStage;
    private final Chara chara;
    private final int requirePoint;
    private int currentPoint;
    private AtlasImageRegionObject progressHeart;
    private EdgingTextObject currentProgress;
    private Group heart;
    private Action upAction;
    private Action finishAction;
    /**
     * Set when an effect begins and cleared only by the finish action, so any start call made
     * while an effect runs is ignored.
     */
    private boolean started = false;
    /**
     * A value of -1 means no event popup is timing. Otherwise it holds the wall-clock time of the
     * popup's first act, which createFinishAction reads to size its delay.
     */
    private long eventEffectStartMillis = -1;
    private final Array<Disposable> disposeComponent = new Array<>();

    public IntimacyHeart(RootStage rootStage, Chara chara) {
        this.rootStage = rootStage;
        this.chara = chara;
        // Fixed at 100. updateText and updateHeart clamp with a literal 100, so those must change
        // together with this value.
        requirePoint = 100;
        currentPoint = CollectionManager.getCharaProgressInStatus(rootStage.gameData, chara.id);
    }

    @Override
    public void init() {
        // Must run before any call to updateHeart, because makeHeart assigns progressHeart.
        heart = makeHeart();
        setSize(heart.getWidth(), heart.getHeight());
        addActor(heart);
        PositionUtil.setCenter(heart, 0, 0);

        currentProgress = new EdgingTextObject(rootStage, 256, 64);
        currentProgress.setFont(2);
        currentProgress.setEdgeColor(EDGE);
        // Padded to three digits only here, so 45 points shows " 45/100". Later updates from
        // updateText drop the padding.
        String pointText = String.format("%3d/%d", currentPoint, requirePoint);
        currentProgress.setText(pointText, 60, 0, BASIC, -1);
        currentProgress.setScale(1.2f);
        addActor(currentProgress);
        PositionUtil.setAnchor(currentProgress, 4, 0, -60);
        disposeComponent.add(currentProgress);
    }

    private Group makeHeart() {
        Group group = new Group();
        // Insertion order is kept, so heartA is handled first and gives the group its size.
        Map<String, Vector2> charaIds = new LinkedHashMap<>();

        charaIds.put("common_icon_heartA", new Vector2(0, 0));
        charaIds.put("common_icon_heartB", new Vector2(3, 1));
        TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        boolean flg = false;
        for (Map.Entry<String, Vector2> entry : charaIds.entrySet()) {
            // the progress part is added separately below
            if ("common_icon_heartB".equals(entry.getKey())) {
                continue;
            }
            TextureAtlas.AtlasRegion atlasRegion = common.findRegion(entry.getKey());
            if (!flg) {
                group.setSize(atlasRegion.originalWidth, atlasRegion.originalHeight);
                flg = true;
            }
            AtlasImage atlasImage = new AtlasImage(atlasRegion);
            group.addActor(atlasImage);
            PositionUtil.setCenter(atlasImage, entry.getValue().x, entry.getValue().y);
        }

        {
            TextureAtlas.AtlasRegion heartB = common.findRegion("common_icon_heartB");
            AtlasImageRegionObject heartB_image = new AtlasImageRegionObject(heartB);
            // Index 1 places the overlay right after heartA, so it draws on top of the base image.
            group.addActorAt(1, heartB_image);
            this.progressHeart = heartB_image;
            Vector2 position = charaIds.get("common_icon_heartB");
            PositionUtil.setAnchor(heartB_image, 1, position.x, position.y);

        }
        // Sizes the overlay for the loaded points before the heart is first shown.
        updateHeart();

        return group;
    }

    public void startEffect(final int point, final Runnable onFinish) {
        final EffectMode mode = EffectMode.NOMAL;
        startEffect(mode, point, onFinish);
    }

    /**
     * Needs at least two values. Reversing and then popping returns them in their original order,
     * so [10, 30] gives 10 to the first stage and 30 to the second. The caller's array is changed
     * by this.
     */
    public void startEventEffect(Array<Integer> addPoints, Runnable onFinish) {
        addPoints.reverse();
        int _addPoints = addPoints.pop();
        startEffect(EffectMode.EVENT_FIRST, _addPoints, new Runnable() {
            @Override
            public void run() {
                // Runs only after the first finish action has reset started, so the second
                // startEffect is not ignored.
                addAction(Actions.delay(1.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        int _addPoints = addPoints.pop();
                        startEffect(EffectMode.EVENT_SECOND, _addPoints, onFinish);
                    }
                })));
            }
        });
    }

    /**
     * Same order of steps as the Runnable variant, with a callback at the end of each stage.
     */
    public void startEventEffect(Array<Integer> addPoints, EventEffectCallback callback) {
        addPoints.reverse();
        int _addPoints = addPoints.pop();
        startEffect(EffectMode.EVENT_FIRST, _addPoints, new Runnable() {
            @Override
            public void run() {
                callback.onFirstFinish();
                addAction(Actions.delay(1.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        int _addPoints = addPoints.pop();
                        startEffect(EffectMode.EVENT_SECOND, _addPoints, new Runnable() {
                            @Override
                            public void run() {
                                callback.onSecondFinish();
                            }
                        });
                    }
                })));
            }
        });
    }

    private void startEffect(final EffectMode mode, int point, final Runnable onFinish) {
        if (started) {
            return;
        }
        started = true;
        rootStage.seManager.play("se/heart.mp3");
        // The target is fixed when the call is made, e.g. 95 + 10 gives 105.
        final int addedPoint = currentPoint + point;

        // counts up one point per frame until the target is reached
        addAction(upAction = Actions.forever(new SequenceAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The increment happens before the level-up check below. With 95 + 10 in a mode
                // other than the first event stage, counting therefore stops at 100 and takes the
                // level-up path instead of reaching 105.
                if (currentPoint < addedPoint) {
                    ++currentPoint;
                } else {
                    removeAction(upAction);
                    // The first event stage never levels up, so it always finishes here. Other
                    // modes finish here only when the target is reached without hitting 100.
                    if (mode == EffectMode.EVENT_FIRST || !isLevelUp()) {
                        finishAction = createFinishAction(onFinish);
                        addAction(finishAction);
                    }
                }
                Color color = BASIC;
                // Checked on every step, so reaching 100 ends counting early. The first event
                // stage skips this check and can count past 100.
                if (mode != EffectMode.EVENT_FIRST) {
                    if (isLevelUp()) {
                        color = LVUPED;
                        removeAction(upAction);
                        rootStage.seManager.play("se/success3.mp3");
                        finishAction = createLevelUpAction(onFinish);
                        addAction(finishAction);
                    }
                }
                updateHeart();
                updateText(color);
            }
        }))));
        // The popup starts at once, in parallel with counting. For the second event stage, the
        // popup's first act also records eventEffectStartMillis.
        showUpValueEffect(point, mode);
    }

    private void showUpValueEffect(final int point, final EffectMode mode) {
        switch (mode) {
            case NOMAL:
            case EVENT_FIRST:
                showNomalUpValueEffect(point);
                break;
            case EVENT_SECOND:
                showEventUpValueEffect(point);
                break;
        }
    }

    private void showNomalUpValueEffect(final int point) {
        EdgingTextObject text = new EdgingTextObject(rootStage, 256, 128);
        text.setFont(2);
        text.setEdgeColor(Color.WHITE);
        text.setText("+" + String.valueOf(point), 85, 0, Color.BLACK, -1);
        text.setScale(0.7f);
        addActor(text);
        PositionUtil.setAnchor(text, 2, 0, 0);
        // The popup rises 35 units and fades out over 2 s, while the heart pulse below takes 0.4
        // s.
        text.addAction(Actions.parallel(
                Actions.moveBy(0, 35, 2),
                Actions.fadeOut(2)
        ));
        disposeComponent.add(text);

        heart.addAction(Actions.sequence(
                Actions.scaleBy(0.2f, 0.2f, 0.2f),
                Actions.scaleBy(-0.2f, -0.2f, 0.2f)
        ));
        KiraKiaraFlareEffectObject flare = new KiraKiaraFlareEffectObject(rootStage);
        addActor(flare);
        PositionUtil.setCenter(flare, 0, 0);
    }

    private void showEventUpValueEffect(final int point) {
        final Group group = new Group();
        group.setSize(256, 256);
        addActor(group);
        PositionUtil.setCenter(group, 0, 0);
        // The run inside parallel fires on the group's first act, so the timestamp marks when the
        // 2 s rise and fade actually began.
        group.addAction(Actions.parallel(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        eventEffectStartMillis = System.currentTimeMillis();
                    }
                }),
                Actions.moveBy(0, 80, 2),
                Actions.fadeOut(2)
        ));

        BoldEdgingTextObject val = new BoldEdgingTextObject(rootStage, 256, 256);
        disposeComponent.add(val);
        val.setScale(1.2f);
        val.setFont(1);
        val.setEdgeColor(Color.WHITE);
        val.setText(LocalizeHolder.INSTANCE.getText("limited_event10") + "\n" + "+" + String.valueOf(point), 50, 0, EVENT_TEXT_COLOR, 500);
        group.addActor(val);
        PositionUtil.setAnchor(val, 2, 0, 0);

        KiraKiaraFlareEffectObject flare = new KiraKiaraFlareEffectObject(rootStage);
        group.addActor(flare);
        PositionUtil.setCenter(flare, 0, 0);

        heart.addAction(Actions.sequence(
                Actions.scaleBy(0.2f, 0.2f, 0.2f),
                Actions.scaleBy(-0.2f, -0.2f, 0.2f)
        ));
    }

    /**
     * The inner finish action is built now, so its event wait is measured at level-up time and not
     * after the 2 s delay.
     */
    private Action createLevelUpAction(final Runnable runnable) {
        return Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showLevelupEffect();
                    }
                }),
                Actions.delay(2),
                createFinishAction(runnable)
        );
    }

    /**
     * Without an event popup the delay is 1 s. Otherwise it is what remains of 2000 ms, e.g. a
     * popup that started 800 ms ago gives 1.2 s, and anything past 2000 ms gives 0.
     */
    private Action createFinishAction(final Runnable runnable) {
        // while an event effect is running, wait for the rest of its display time
        return Actions.sequence(
                Actions.delay(eventEffectStartMillis == -1 ? 1f :
                        ((Math.max(0, (EVENT_FINISH_WAIT_MILLIS - (System.currentTimeMillis() - eventEffectStartMillis)))) / 1000f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before the callback runs, so the callback can start another
                        // effect, as the event chain does.
                        started = false;
                        eventEffectStartMillis = -1;
                        if (runnable == null) {
                            return;
                        }
                        runnable.run();
                    }
                })
        );
    }

    @Override
    public void dispose() {
        // Removing these stops any pending counting or finish step, so the callback is not run
        // after disposal.
        removeAction(upAction);
        removeAction(finishAction);
        for (Disposable disposable : disposeComponent) {
            disposable.dispose();
        }
    }

    private void updateText(Color color) {
        // Clamped, so a first event stage that passes 100 still shows "100/100".
        String text = String.format("%d/%d", Math.min(100, currentPoint), requirePoint);
        currentProgress.setText(text, 60, 0, color, -1);

    }

    private void updateHeart() {
        // The second argument is the clamped progress fraction: 45 points gives 0.45, and 100 or
        // more gives 1.
        progressHeart.setTextureRegionSize(1, Math.min(100, currentPoint) * 1f / requirePoint);
    }

    private void showLevelupEffect() {
        final KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
        kirakira.setScale(1f);
        addActor(kirakira);
        PositionUtil.setCenter(kirakira, 0, 0);

        // This pulse never ends; it grows by 0.1 and shrinks back once per second.
        heart.addAction(Actions.forever(
                Actions.sequence(
                        Actions.scaleBy(0.1f, 0.1f, 0.5f),
                        Actions.scaleBy(-0.1f, -0.1f, 0.5f)
                )
        ));

        HaloEffectObject halo = new HaloEffectObject(rootStage);
        halo.setScale(0.9f);
        // Index 0 puts the halo behind every existing child, including the heart.
        addActorAt(0, halo);
        PositionUtil.setCenter(halo, 0, 0);

        final KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
        kira.setScale(1f);
        // Index 1 places kira between the halo and the heart, so [halo, heart, label] becomes
        // [halo, kira, heart, label].
        addActorAt(1, kira);
        PositionUtil.setCenter(kira, 0, 0);
    }

    /**
     * True at or above 100 points, including a count that was already there before counting began.
     */
    private boolean isLevelUp() {
        return requirePoint <= currentPoint;
    }

    /**
     * NOMAL is a single gain. EVENT_FIRST and EVENT_SECOND are the two stages of an event gain,
     * and only EVENT_SECOND shows the event banner.
     */
    private enum EffectMode {
        NOMAL,
        EVENT_FIRST,
        EVENT_SECOND
    }
}
