/*
 * Shows one page per collection tab in a horizontally paged view, and can play an animation that
 * reveals stars earned since they were last shown. The constructor fixes the tab list and builds
 * each tab's star-count text and item models. init then lays out the pages, arrows and an
 * input-blocking layer. With animation on, init builds every window at once, and initAnimation
 * chains scroll, star, bonus and dialog actions into one sequence on this scene. Otherwise only
 * the current page is built at once and the rest follow on later frames. Paging updates
 * currentType and, after one second, tells the collection scene to switch to the matching tab.
 */
package com.quatera.school.scene.collection.component.reward;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.ScrollPaneV;
import com.quatera.school.component.effect.KiraKiraEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.CollectionData;
import com.quatera.school.entity.staticdata.CollectionDataHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.collection.CollectionLogic;
import com.quatera.school.scene.collection.CollectionModel;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.collection.layout.NextButton;
import com.quatera.school.scene.collection.layout.Star;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Windows and star-count texts are registered in autoDisposables as they are created, including
 * the windows built later by queued actions.
 */
public class RewardScene extends SceneObject {

    private final CollectionScene collectionScene;
    /**
     * Tab of the page in view. Its index in enabledTabTypes times the page width gives the scroll
     * X, and the arrows, paging and the delayed tab switch all read it.
     */
    private CollectionTab.Type currentType = CollectionTab.Type.CHARA;
    private ScrollPaneH scroll;
    private final CollectionLogic logic;
    public final CollectionModel model;
    private NextButton leftArrow;
    private NextButton rightArrow;
    /**
     * Set while the reveal sequence runs so onBack refuses to leave; the sequence's last step
     * clears it.
     */
    private boolean killBackButton = false;

    /**
     * Filled at once in animation mode; otherwise only the current tab is present until the
     * actions queued by setupScrollWithDelay add the rest, so get for another tab returns null
     * until then.
     */
    private final Map<CollectionTab.Type, RewardWindow> windows = new HashMap<>();

    /**
     * Full-screen group added after the scroll and arrows, so while visible it is the hit target
     * for touches over them and the user cannot page during the reveal.
     */
    private final Group blockLayer = new Group();
    /**
     * True: build all windows and run the reveal. False: build the other windows lazily and skip
     * the reveal.
     */
    private final boolean animation;

    /**
     * One counter text per tab, rewritten as each star is revealed.
     */
    public final Map<CollectionTab.Type, BitmapTextObject> starCountTexts = new HashMap<>();

    /**
     * Per-tab item models for star slots 1..max, built in the constructor so they exist before
     * init creates any window.
     */
    public final Map<CollectionTab.Type, Array<RewardItemModel>> modelsMap = new HashMap<>();

    /**
     * Page order for paging, filled in collectionScene.tabs iteration order; indexOf on it gives a
     * page index.
     */
    private final List<CollectionTab.Type> enabledTabTypes = new ArrayList<>();

    /**
     * Items holding newly earned bonus stars; initAnimation fills it and getBonusDialogAction
     * turns it into the dialog's models.
     */
    private final Array<RewardItem> bonusItems = new Array<>();

    /**
     * enabledTabTypes must be filled before initModels, which iterates it. Each counter text uses
     * font 2 in a 128x64 area and is released with the scene.
     */
    public RewardScene(CollectionScene collectionScene, CollectionTab.Type type, CollectionModel model, boolean animation) {
        super(collectionScene.rootStage);
        this.collectionScene = collectionScene;
        this.currentType = type;
        this.logic = new CollectionLogic(rootStage);
        this.model = model;
        this.animation = animation;
        collectionScene.tabs.entrySet().forEach(entry -> {
            final CollectionTab.Type key = entry.getKey();
            this.enabledTabTypes.add(key);
            BitmapTextObject text = new BitmapTextObject(rootStage, 128, 64);
            text.setFont(2);
            autoDisposables.add(text);
            starCountTexts.put(key, text);
        });
        this.initModels();
    }

    @Override
    protected void init(Group parent) {
        // Children are inserted at each tab's getOrders index, so their place in the row comes
        // from that value.
        HorizontalGroup hGroup = new HorizontalGroup();

        if (animation) {
            enabledTabTypes.forEach(enabledTabType -> {
                final RewardWindow window = new RewardWindow(rootStage, enabledTabType, this);
                autoDisposables.add(window);
                windows.put(enabledTabType, window);
                hGroup.addActorAt(enabledTabType.getOrders(rootStage.gameData), window);
            });
        } else {
            this.setupScrollWithDelay(hGroup);
        }
        // Fixing the group at its preferred size gives the pane a content width of one page per
        // tab.
        hGroup.setSize(hGroup.getPrefWidth(), hGroup.getPrefHeight());

        scroll = new ScrollPaneH(rootStage, hGroup);
        // The viewport is exactly one page, so each scroll step of one page width shows one tab.
        scroll.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_HEIGHT / RootStage.WIDE_SCALE);
        // Built-in flick scrolling is off; the gesture listener below moves exactly one tab per
        // fling instead.
        scroll.setFlickScroll(false);
        scroll.addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                // Only flings faster than 150 in either direction page. A leftward fling (negative
                // X velocity) shows the next tab, e.g. velocityX -300 calls toRight.
                float velocity = Math.abs(velocityX);
                if (velocity > 150) {
                    if (velocityX < 0) {
                        toRight();
                    } else {
                        toLeft();
                    }
                }
            }
        });
        parent.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);
        // Layout first so the pane knows its scroll range; updateVisualScroll then jumps straight
        // to the current page, e.g. index 2 gives X = 2 page widths.
        scroll.layout();
        scroll.setScrollX(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE * enabledTabTypes.indexOf(currentType));
        scroll.updateVisualScroll();

        leftArrow = new NextButton(rootStage) {
            @Override
            public void onClick() {
                toLeft();
            }
        };
        leftArrow.setScale(0.3f);
        parent.addActor(leftArrow);
        PositionUtil.setAnchor(leftArrow, 8, 80, 0);

        rightArrow = new NextButton(rootStage) {
            @Override
            public void onClick() {
                toRight();
            }
        };
        rightArrow.setOrigin(Align.center);
        // Rotated 180 degrees about its centre so the same button graphic points the other way.
        rightArrow.setRotation(180);
        rightArrow.setScale(0.3f);
        parent.addActor(rightArrow);
        PositionUtil.setAnchor(rightArrow, 16, -140, 0);
        setVisibleArrows();

        // Hidden until a reveal starts; it spans the whole game area and carries an empty
        // InputListener.
        blockLayer.setVisible(false);
        blockLayer.addListener(new InputListener());
        blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        parent.addActor(blockLayer);
        PositionUtil.setCenter(blockLayer, 0, 0);

        if (animation) {
            this.initAnimation();
        } else {
            // Without animation the scene stays hidden for 0.05 seconds, then a delayed action
            // shows it.
            this.setVisible(false);
            this.addAction(Actions.delay(0.05f, Actions.visible(true)));
        }
    }

    /**
     * Puts the current tab's real window and sized placeholders for the others into the group,
     * then queues replacing each placeholder. A libGDX sequence advances at most one action per
     * act call, so the remaining windows are built one per frame rather than all at once.
     */
    private void setupScrollWithDelay(HorizontalGroup hGroup) {
        for (CollectionTab.Type tabType : enabledTabTypes) {
            if (tabType == currentType) {
                final RewardWindow window = new RewardWindow(rootStage, tabType, this);
                autoDisposables.add(window);
                windows.put(tabType, window);
                hGroup.addActorAt(tabType.getOrders(rootStage.gameData), window);
            } else {
                final Actor actor = new Actor();
                // Each placeholder is one page wide, so scroll offsets for the current tab are
                // right before the other windows exist.
                actor.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_HEIGHT);
                hGroup.addActorAt(tabType.getOrders(rootStage.gameData), actor);
            }
        }
        final Array<Action> actions = Array.of(true, 3, Action.class);
        for (CollectionTab.Type type : enabledTabTypes) {
            if (type == currentType) continue;
            actions.add(Actions.run(new Runnable() {
                @Override
                public void run() {
                    final RewardWindow window = new RewardWindow(rootStage, type, RewardScene.this);
                    autoDisposables.add(window);
                    windows.put(type, window);
                    // Removes the child now at the tab's order index and inserts the window there,
                    // so the number of pages stays the same.
                    hGroup.removeActor(hGroup.getChildren().get(type.getOrders(rootStage.gameData)));
                    hGroup.addActorAt(type.getOrders(rootStage.gameData), window);
                }
            }));
        }
        this.addAction(Actions.sequence(actions.toArray(Action.class)));
    }

    /**
     * For each tab with unseen stars, queues: scroll to its page if needed, reveal its stars,
     * pause one second, and note newly reached bonus stars. Then it optionally adds the bonus
     * dialog, stores the display state and unblocks input. It looks up every tab's window, which
     * only the animation branch of init builds.
     */
    private void initAnimation() {
        boolean animationFlag = false;
        final Array<Action> actions = Array.of(true, 64, Action.class);
        actions.add(Actions.delay(0.1f));
        for (final CollectionTab.Type type : enabledTabTypes) {
            final int currentCount = type.getStarCount(rootStage.gameData); //最新
            final int displayCount = type.getStarDisplayCount(rootStage.gameData); //表示する星の数
            // Only tabs whose shown star count is behind the current count are animated.
            if (displayCount < currentCount) {
                if (type != currentType) {
                    actions.add(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            scrollWithIndex(enabledTabTypes.indexOf(type));
                        }
                    }));
                }
                final RewardComponent component = windows.get(type).getComponent();
                final Array<RewardItem> animeItems = component.getAnimeItems();
                final int star = type.getStarDisplayCount(rootStage.gameData);
                final ScrollPaneV scroll;
                // From 15 shown stars on, the inner vertical scroll is preset near the current
                // row: 17 stars gives page 17/5+1 = 4 and scrollY (4-3)*180 = 180.
                if (15 <= star) {
                    final int page = star / 5 + 1;
                    scroll = component.getScroll();
                    scroll.layout();
                    scroll.setScrollY((page - 3) * 180f);
                    scroll.updateVisualScroll();
                    actions.add(this.getStarActionsOverOnePage(animeItems, type));
                } else {
                    actions.add(this.getStarActions(animeItems, type));
                }
                actions.add(Actions.delay(1.0f));

                // Star numbers of this tab's bonus entries in the collection data.
                final Array<Integer> bonusSet = new Array<>();
                for (CollectionData data : CollectionDataHolder.INSTANCE.findAll()) {
                    if (data.tab_id == type.index) {
                        bonusSet.add(data.star_number);
                    }
                }

                // Star numbers start at 1, so the new ones run from displayCount+1 to
                // currentCount; e.g. shown 3, current 6, bonus at 5 adds item 5.
                for (int i = displayCount + 1; i <= currentCount; i++) { //１から始まっている
                    if (bonusSet.contains(i, true)) {
                        final RewardItem item = component.getItemWithPosition(i);
                        bonusItems.add(item);
                    }
                }
                animationFlag = true;
            }
        }
        // When no tab has new stars, nothing is queued, input stays open and back works.
        if (animationFlag) {
            blockLayer.setVisible(true);
            killBackButton = true;
            if (bonusItems.size > 0) {
                actions.add(getBonusDialogAction());
            }
            // This runs only after every reveal and the dialog action. It calls
            // logic.updateStarDisplay, refreshes the farm status window, then reopens input and
            // back.
            actions.add(Actions.run(new Runnable() {
                @Override
                public void run() {
                    logic.updateStarDisplay();
					collectionScene.farmScene.iconLayer.refreshStatusWindow();
                    blockLayer.setVisible(false);
                    killBackButton = false;
                }
            }));
            this.addAction(Actions.sequence(actions.toArray(Action.class)));
        }
    }

    private void toRight() {
        final int next_pos = enabledTabTypes.indexOf(currentType) + 1;
        // On the last page the next index would leave the list, so nothing happens.
        if (enabledTabTypes.size() <= next_pos) return;
        scrollWithIndex(next_pos);
    }

    private void toLeft() {
        final int next_pos = enabledTabTypes.indexOf(currentType) - 1;
        // On the first page there is no earlier tab, so nothing happens.
        if (next_pos < 0) return;
        this.scrollWithIndex(next_pos);
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last, so a single tab
     * hides both. Either tutorial hides both regardless.
     */
    private void setVisibleArrows() {
        leftArrow.setVisible(true);
        rightArrow.setVisible(true);
        if (enabledTabTypes.indexOf(currentType) <= 0) {
            leftArrow.setVisible(false);
        }
        if (enabledTabTypes.indexOf(currentType) >= enabledTabTypes.size() - 1) {
            rightArrow.setVisible(false);
        }
        if (collectionScene.farmScene.isTutorial() || collectionScene.farmScene.isSecondTutorial()) {
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);
        }
    }

    @Override
    protected boolean onBack() {
        // Back is refused while the reveal runs or during either tutorial; otherwise SceneObject's
        // handling applies.
        if (killBackButton) return false;
        if (collectionScene.farmScene.isTutorial() || collectionScene.farmScene.isSecondTutorial()) {
            return false;
        }
        return super.onBack();
    }

    @Override
    public void dispose() {

    }

    //コレクションデータからモデルを作成する
    private void initModels() {
        // Builds one model per star slot. Example: max 3 with data only for star 2 gives star 2
        // its entry, and stars 1 and 3 models with null data.
        for (CollectionTab.Type tabType : enabledTabTypes) {
            final Array<RewardItemModel> models = new Array<>();
            final Map<Integer, CollectionData> collectionDataMap = this.getCollectionDataByTabId(tabType.index);
            // Slots run 1..getMaxStar, so a max of zero leaves the tab's array empty.
            final int maxStarCount = tabType.getMaxStar(model);
            for (int i = 1; i <= maxStarCount; i++) {
                if (collectionDataMap.containsKey(i)) {
                    models.add(new RewardItemModel(collectionDataMap.get(i), rootStage.gameData, tabType, i));
                } else {
                    //黒塗りのモデルを作成
                    models.add(new RewardItemModel(null, rootStage.gameData, tabType, i));
                }
            }
            modelsMap.put(tabType, models);
        }
    }

    /**
     * Keyed by star_number; if two entries of one tab share a number, the later entry in findAll
     * order wins.
     */
    private Map<Integer, CollectionData> getCollectionDataByTabId(int tabId) {
        final Map<Integer, CollectionData> collectionDataMap = new HashMap<>();
        for (CollectionData data : CollectionDataHolder.INSTANCE.findAll()) {
            if (data.tab_id == tabId) {
                collectionDataMap.put(data.star_number, data);
            }
        }
        return collectionDataMap;
    }

    /**
     * Sets currentType and the arrows at once, but moves the scroll inside a queued action. After
     * one second it switches the collection scene's component.
     */
    private void scrollWithIndex(int index) {
        if (index < 0) return;
        if (enabledTabTypes.size() <= index - 1) return;

        currentType = enabledTabTypes.get(index);
        setVisibleArrows();
        this.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        scroll.setScrollX(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE * index);
                    }
                }),
                Actions.delay(1),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // currentType is read when this runs, not when queued, so a page change
                        // within that second decides which component is shown.
                        collectionScene.setVisible(false);
                        collectionScene.switchComponent(currentType);
                        collectionScene.setVisible(true);
                    }
                })
        ));
    }


    /**
     * Reveals the items in order after a 0.4 s pause. Before an item, a page-scroll action is
     * added whenever startIndex+count is a positive multiple of 15; e.g. with 13 shown, the third
     * item (13+2 = 15) is preceded by a scroll. Bonus items use the bonus action with its own
     * delays and no 0.15 s gap.
     */
    private Action getStarActions(Array<RewardItem> items, CollectionTab.Type type) {
        final Array<Action> actions = Array.of(true, 128, Action.class);

        final int startIndex = type.getStarDisplayCount(rootStage.gameData);
        actions.add(Actions.delay(0.4f));
        int count = 0;
        for (RewardItem item : items) {
            if (startIndex + count > 0 && (startIndex + count) % 15 == 0) {
                final Action scrollAction = windows.get(type).getComponent().getScrollAction(item);
                actions.add(scrollAction);
            }
            if (item.getModel().isReward()) {
                actions.add(this.getBonusStarAction(type, item));
            } else {
                actions.add(this.getNormalStarAction(type, item));
                actions.add(Actions.delay(0.15f));
            }
            count++;
        }
        return Actions.sequence(actions.toArray(Action.class));
    }

    /**
     * Used from 15 shown stars. The first scroll comes when the current row of five is finished,
     * (startIndex % 5)+count == 5; count then restarts, and another scroll is added every 15
     * items. E.g. 17 shown: 17 % 5 = 2, so the scroll precedes the fourth item.
     */
    private Action getStarActionsOverOnePage(Array<RewardItem> items, CollectionTab.Type type) {
        final Array<Action> actions = Array.of(true, 128, Action.class);

        final int startIndex = type.getStarDisplayCount(rootStage.gameData);
        actions.add(Actions.delay(0.4f));
        int count = 0;
        boolean done = false;
        for (RewardItem item : items) {
            if ((startIndex % 5) + count == 5 && !done) {
                final Action scrollAction = windows.get(type).getComponent().getOnePageScrollAction();
                actions.add(scrollAction);
                done = true;
                count = 0;
            }
            if (count > 0 && count % 15 == 0 && done) {
                final Action scrollAction = windows.get(type).getComponent().getOnePageScrollAction();
                actions.add(scrollAction);
            }
            if (item.getModel().isReward()) {
                actions.add(this.getBonusStarAction(type, item));
            } else {
                actions.add(this.getNormalStarAction(type, item));
                actions.add(Actions.delay(0.15f));
            }
            count++;
        }
        return Actions.sequence(actions.toArray(Action.class));
    }

    /**
     * The effect object is made when the sequence is built; text, sound, effect and star animation
     * happen only when the action runs.
     */
    private Action getNormalStarAction(final CollectionTab.Type type, final RewardItem item) {
        final BitmapTextObject starNumberText = starCountTexts.get(type);
        final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
        kira.setScale(0.5f);
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                final int maxStar = type.getMaxStar(model);
                final String format = String.format("%d/%d", item.getPosition(), maxStar);
                // LIMITED_DECO shows only the position; other tabs show position/max, e.g. star 7
                // of 30 gives "7/30", or "7" for LIMITED_DECO.
                final String countTxt = type == CollectionTab.Type.LIMITED_DECO ? String.format("%d", item.getPosition()) : format;
                starNumberText.setText(countTxt, 32, 4, ColorConstants.TEXT_RIBBON, -1);
                rootStage.seManager.play("se/kira.wav");
                item.addActor(kira);
                PositionUtil.setCenter(kira, 0, 0);
                item.outerEdgeImage.setVisible(true);

                final Star newStar = item.getNewStar();
                newStar.setScale(1.5f);
                // The new star appears at 1.5x and bounces down to normal size over 0.7 s.
                newStar.addAction(Actions.sequence(
                        Actions.show(),
                        Actions.scaleTo(1f, 1f, 0.7f, new Interpolation.BounceOut(3))
                ));
            }
        });
    }

    /**
     * The overlay and layer are added to the window, hidden, while the sequence is built, not when
     * it runs. When run: wait 0.5 s, show both layers, wait 0.5 s, then play sound, text and
     * effect while placing a copy of the item above the overlay, its star popping from 1.7x to 1x
     * over 0.5 s. After 1 s both layers are removed.
     */
    private Action getBonusStarAction(final CollectionTab.Type type, final RewardItem item) {
        final RewardWindow window = windows.get(type);
        final RewardItem bonusItem = item.copy();
        //スケールを合わせる
        final RewardComponent component = window.getComponent();
        // The copy is placed in a layer of the window rather than inside the component, so it
        // takes the component's scale to match the original's size.
        bonusItem.setScale(component.getScaleX(), component.getScaleY());
        final FillRectObject fillLayer = new FillRectObject(0, 0, 0, 0.5f);
        fillLayer.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_HEIGHT / RootStage.WIDE_SCALE);
        window.addActor(fillLayer);
        fillLayer.setVisible(false);
        PositionUtil.setCenter(fillLayer, 0, 0);
        final Group bonusItemLayer = new Group();
        bonusItemLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        window.addActor(bonusItemLayer);
        bonusItemLayer.setVisible(false);
        PositionUtil.setCenter(bonusItemLayer, 0, 0);

        final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
        kira.setScale(0.5f);

        return Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fillLayer.setVisible(true);
                        bonusItemLayer.setVisible(true);
                    }
                }),
                Actions.delay(0.5f),
                Actions.parallel(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                bonusItem.addActor(kira);
                                PositionUtil.setCenter(kira, 0, 0);
                                rootStage.seManager.play("se/success2.mp3");
                                final int maxStar = type.getMaxStar(model);
                                final String format = String.format("%d/%d", item.getPosition(), maxStar);
                                final String countTxt = type == CollectionTab.Type.LIMITED_DECO ? String.format("%d", item.getPosition()) : format;
                                starCountTexts.get(type).setText(countTxt, 32, 4, ColorConstants.TEXT_RIBBON, -1);
                            }
                        }),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Converts the item's local origin to stage and then layer
                                // coordinates, so the copy lands exactly over the original even
                                // when the inner scroll has moved it.
                                final Vector2 vector2 = new Vector2(0, 0);
                                item.localToStageCoordinates(vector2);
                                bonusItemLayer.stageToLocalCoordinates(vector2);
                                bonusItemLayer.addActor(bonusItem);
                                bonusItem.setPosition(vector2.x, vector2.y);
                                bonusItem.outerEdgeImage.setVisible(true);

                                final Star newStar = bonusItem.getNewStar();
                                newStar.setScale(1.7f);
                                newStar.addAction(Actions.sequence(
                                        Actions.show(),
                                        Actions.scaleTo(1f, 1f, 0.5f, new Interpolation.BounceOut(3))
                                ));
                                // Also lights the original item so it stays revealed once the
                                // overlay and copy are removed.
                                item.getNewStar().setVisible(true);
                                item.outerEdgeImage.setVisible(true);
                            }
                        })
                ),//ボーナスアクション
                Actions.delay(1),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fillLayer.remove();
                        bonusItemLayer.remove();
                    }
                })
        );
    }


    /**
     * Models are gathered when this is built, after initAnimation has collected every tab's bonus
     * items. After 1 s the dialog opens over this scene, and logic.updateInfoData receives the
     * same models.
     */
    private Action getBonusDialogAction() {
        final Array<RewardItemModel> bonusItemModels = new Array<>();
        for (RewardItem bonusItem : bonusItems) {
            bonusItemModels.add(bonusItem.getModel());
        }
        return Actions.sequence(
                Actions.delay(1),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        final BonusDialog dialog = new BonusDialog(rootStage, bonusItemModels, collectionScene.farmScene);
                        dialog.showScene(RewardScene.this);
                        logic.updateInfoData(bonusItemModels);
                    }
                })
        );
    }
}
