/*
 * Builds and runs the collection screen opened over the farm scene: a header, a row of tabs, a
 * reward button and a close button around one main component per tab, which is built lazily and
 * cached. init lays out the screen and selects the starting tab through switchComponent, which
 * swaps the main component, header and tab highlight together. Timed effects are queued as scene2d
 * action sequences: the optional character upgrade popups and status changes, a single reward page
 * for the first tab whose shown stars lag its earned stars, and tutorial story steps. While a
 * sequence runs, a full-screen block layer and the killBackButton flag stop touches and the back
 * key until its last step clears both.
 */
package com.quatera.school.scene.collection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.CharaStatusIcon;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.PlayGameServiceButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.action.ItemMoveAction;
import com.quatera.school.component.curtain.CurtainAnimation;
import com.quatera.school.component.effect.KiraKiraEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.collection.component.AbstractDecoItemModel;
import com.quatera.school.scene.collection.component.award.AwardComponent;
import com.quatera.school.scene.collection.component.chara.CharaComponent;
import com.quatera.school.scene.collection.component.chara.UpgradeCharaWindow;
import com.quatera.school.scene.collection.component.deco.DecoComponent;
import com.quatera.school.scene.collection.component.deco.DecoWindow;
import com.quatera.school.scene.collection.component.gacha.CharaWindow;
import com.quatera.school.scene.collection.component.gacha.GachaCharaItemModel;
import com.quatera.school.scene.collection.component.gacha.GachaComponent;
import com.quatera.school.scene.collection.component.limited.LimitedDecoComponent;
import com.quatera.school.scene.collection.component.reward.RewardScene;
import com.quatera.school.scene.collection.component.room.RoomDecoComponent;
import com.quatera.school.scene.collection.layout.CollectionBackground;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.collection.layout.Star;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.party.PartyManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionScene extends SceneObject {
    /**
     * Height of the header group; setHeaderGroup resets the header to zero width at this height
     * before measuring its parts.
     */
    public static final float EDGE_HEIGHT = 80;

    private final Group headerGroup = new Group();
    private EdgingTextObject headerTitle;
    private EdgingTextObject headerCount;
    private AbstractComponent main;
    /**
     * Cache of main components by tab, filled by createMainComponent; a component removed on a tab
     * switch stays here and is disposed with the scene.
     */
    private final ObjectMap<CollectionTab.Type, AbstractComponent> mainComponents = new ObjectMap<>(4);
    private CommonSmallButton rewardButton;
    /**
     * Full-screen layer added last to the content layer so it sits above everything; it is shown
     * only while animations or the reward popup delay run.
     */
    private final Group blockLayer = new Group();
    /**
     * Characters whose upgrade is played on open; it starts empty, so an open without characters
     * takes the plain animation path in init.
     */
    private Array<Chara> charasForUpgrade = new Array<>();
    /**
     * Set while an action sequence from initAnimations runs; onBack refuses to close the scene
     * while it is true.
     */
    private boolean killBackButton = false;
    private PlayGameServiceButton googlePlayService = null;
    private boolean isParty; // ケムペコパーティーから飛んだ時

    /**
     * Filled in tab order by init, so iteration follows the on-screen order.
     */
    public final Map<CollectionTab.Type, CollectionTab> tabs = new LinkedHashMap<>();

    private final Group base = new Group();
    private CloseButton closeButton;

    private CollectionTab.Type currentType;
    private final CollectionModel model;

    public final FarmScene farmScene;
    /**
     * When true, getUpgradeAction adds a star flight to the reward button and a 2 second pause
     * after each character's status change.
     */
    private boolean moveStar;

    public CollectionScene(final RootStage rootStage, final CollectionTab.Type type, final FarmScene farmScene) {
        this(rootStage, type, farmScene, false);
    }

    public CollectionScene(final RootStage rootStage, final Array<Chara> charasForUpgrade, final FarmScene farmScene) {
        this(rootStage, charasForUpgrade, farmScene, false);
    }
    /**
     * Upgrade entry point; it always opens on the CHARA tab and turns off the scene's opening
     * animation, since init plays a curtain instead.
     */
    public CollectionScene(final RootStage rootStage, final Array<Chara> charasForUpgrade, final FarmScene farmScene, final boolean isParty) {
        this(rootStage, CollectionTab.Type.CHARA, farmScene, false);
        this.charasForUpgrade = charasForUpgrade;
        useAnimation = false;
        this.isParty = isParty;
        if(rootStage.gameData.userData.second_tutorial_progress == 80) {
            // 2週目チュートリアルの場合、無条件で親友にキャラを開放させる。
            rootStage.gameData.userData.collection_data.chara_progress.put(4, CollectionManager.CharaStatus.CLOSE_FRIEND.threshold);
            // Runs after the progress write so the stored star display reflects the raised
            // character status before init reads star counts.
            CollectionManager.updateStarDisplay(rootStage.gameData);
        }
    }

    /**
     * Shared by all public constructors; the model is built here from the game data, before init,
     * so tabs and headers can read it.
     */
    private CollectionScene(final RootStage rootStage, final CollectionTab.Type type, final FarmScene farmScene, boolean moveStar) {
        super(rootStage, false);
        this.currentType = type;
        this.farmScene = farmScene;
        this.moveStar = moveStar;
        this.model = new CollectionModel(rootStage.gameData);
    }

    @Override
    protected void init(final Group contentLayer) {
        // The collection atlas is loaded here and unloaded in dispose, so both must stay paired.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.COLLECTION);

        headerTitle = new EdgingTextObject(rootStage, 256, 64);
        headerTitle.setFont(1);
        headerTitle.setColor(ColorConstants.SHOP_TITLE);
        headerTitle.setEdgeColor(ColorConstants.SHOP_TITLE_EDGE);
        // Registered so the scene disposes the header text objects; setHeaderGroup reuses these
        // two objects on every tab switch.
        autoDisposables.add(headerTitle);

        headerCount = new EdgingTextObject(rootStage, 256, 64);
        headerCount.setFont(2);
        headerCount.setColor(ColorConstants.SHOP_TITLE);
        headerCount.setEdgeColor(ColorConstants.SHOP_TITLE_EDGE);
        autoDisposables.add(headerCount);

        farmScene.iconLayer.showMenuBadge(false);

        // Blocks until queued assets, including the collection atlas, are loaded, because the
        // components built below draw from them.
        rootStage.assetManager.finishLoading();

        base.setSize(contentLayer.getWidth(), contentLayer.getHeight());
        contentLayer.addActor(base);
        PositionUtil.setCenter(base, 0, 0);

        // バック
        final CollectionBackground scrollBase = new CollectionBackground(rootStage);
        base.addActor(scrollBase);
        PositionUtil.setCenter(scrollBase, 0, 0);

        topLeftButton(base);

        // 以下ステータスパネル
        final Group statusPanel = new Group();
        final Vector2 statusSize = new Vector2(135, 60);
        // One 135 wide slot per tab type; for example, six types give an 810 by 60 panel, with tab
        // i placed at x = i * 135.
        statusPanel.setSize(statusSize.x * CollectionTab.Type.values().length, statusSize.y);
        base.addActor(statusPanel);
        PositionUtil.setAnchor(statusPanel, 4, -5, 5);

        for (int i = 0; i < CollectionTab.Type.values().length; i++) {
            // Tabs are looked up by order index rather than enum order, so the panel and the tabs
            // map follow the order each type declares.
            final CollectionTab.Type type = CollectionTab.Type.findByOrders(i);
            final CollectionTab tab = new CollectionTab(this.rootStage, type, this);
            statusPanel.addActor(tab);
            tabs.put(type, tab);
            PositionUtil.setAnchor(tab, 8, i * statusSize.x, 0);
        }

        // The starting tab is selected first because switchComponent unselects the tab of
        // currentType before selecting the new one; with the same type, both calls hit the same
        // tab.
        tabs.get(this.currentType).select();
        switchComponent(this.currentType);
        setHeaderGroup(this.currentType);

        // The play service button exists only when the environment reports OS 1; elsewhere it
        // stays null and updateGooglePlayService does nothing.
        if (rootStage.environment.getOS() == 1) {
            this.googlePlayService = new PlayGameServiceButton(rootStage);
            autoDisposables.add(googlePlayService);
            // The first switchComponent ran while the button was still null, so its visibility for
            // the starting tab is set here.
            updateGooglePlayService();
            contentLayer.addActor(googlePlayService);
            PositionUtil.setAnchor(googlePlayService, 18, -100f, -5f);
        }

        // Rebuilt after the play service button is added so the close button is drawn above it.
        closeButton(base);

        // 演出中のタッチを遮断する
        blockLayer.setVisible(false);
        // An empty listener is enough: a visible, sized group is the hit target for touches inside
        // it, so touches stop here instead of reaching the actors below.
        blockLayer.addListener(new InputListener());
        blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        contentLayer.addActor(blockLayer);
        PositionUtil.setCenter(blockLayer, 0, 0);

        if (charasForUpgrade.size > 0) {
            // Upgrades play only when the main component is the character list, which the upgrade
            // constructor ensures by opening on CHARA.
            if (main instanceof CharaComponent) {
                final CharaComponent charaComponent = (CharaComponent)main;
                final CurtainAnimation curtainAnimation = CurtainAnimation.withoutMy(this.rootStage, 2000, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The upgrade steps and any reward page run only once the curtain reaches
                        // this run action, after the popup sequence it was given.
                        initAnimations(getUpgradeAction(charaComponent));
                    }
                }), getPopupCharaActions(charaComponent));
                // The screen stays hidden behind the curtain until the first popup step in
                // getPopupCharaActions makes it visible again.
                base.setVisible(false);
                contentLayer.addActor(curtainAnimation);
                PositionUtil.setCenter(curtainAnimation, 0, 0);
            }
        } else {
            // Starts from an empty ordered array, so a sequence runs only if initAnimations adds a
            // reward page.
            initAnimations(Array.of(true, 64, Action.class));
        }

        if(farmScene.isTutorial() || farmScene.isSecondTutorial() || PartyManager.isPartyTutorial(rootStage.gameData)){
            // rewardButton is never null here because topLeftButton runs earlier in init.
            rewardButton.setVisible(false);
            statusPanel.setVisible(false);
        }

        QuestManager.progressQuestType26(rootStage.gameData);
    }

    /**
     * Appends the optional reward page and tutorial steps to the given actions, then runs them as
     * one sequence on the scene with input blocked. With nothing to run, no blocking and no
     * tutorial step happen.
     */
    private void initAnimations(final Array<Action> actions) {
        if (!isParty) {
            // Party openings skip this search; otherwise the first tab in order whose displayed
            // stars are fewer than its earned stars gets the reward page, and the break keeps it
            // to one page per opening.
            for (int i = 0; i < CollectionTab.Type.values().length; i++) {
                final CollectionTab.Type type = CollectionTab.Type.findByOrders(i);
                final int starCount = type.getStarCount(rootStage.gameData);
                if (type.getStarDisplayCount(rootStage.gameData) < starCount) {
                    actions.add(getRewardPageAction(type));
                    break;
                }
            }
        }
        if (actions.size > 0) {
            blockLayer.setVisible(true);
            killBackButton = true;

            // The three tutorial branches are exclusive and each adds the same steps: a 0.5 s
            // pause, one story advance, 1.2 s more, then the arrow on the close button. Only the
            // story manager that is advanced differs.
            if (rootStage.gameData.coreData.tutorial_progress == 35) {
                actions.add(Actions.delay(0.5f));
                actions.add(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.storyManager.nextAction();
                    }
                }));
                actions.add(Actions.delay(1.2f));
                actions.add(getSetTutorialArrowAction());
            } else if(rootStage.gameData.userData.second_tutorial_progress == 80) {
                actions.add(Actions.delay(0.5f));
                actions.add(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.homeScene.storyManager.nextAction();
                    }
                }));
                actions.add(Actions.delay(1.2f));
                actions.add(getSetTutorialArrowAction());
            } else if(PartyManager.isPartyTutorial(rootStage.gameData) && UserDataManager.getStoryProgress(rootStage.gameData, 12) == 40){
                actions.add(Actions.delay(0.5f));
                actions.add(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.storyManager.nextAction();
                    }
                }));
                actions.add(Actions.delay(1.2f));
                actions.add(getSetTutorialArrowAction());
            }

            // Always the last step, so blocking ends only after every queued step, including the
            // reward page trigger, has run.
            actions.add(Actions.run(new Runnable() {
                @Override
                public void run() {
                    blockLayer.setVisible(false);
                    killBackButton = false;
                }
            }));
            // Runs on the scene itself; for example, one upgraded character with no reward page
            // and no tutorial gives 3.5 s of curtain popup, then 2.5 s of status change before the
            // unblock step.
            addAction(Actions.sequence(actions.toArray()));
        }
    }

    /**
     * Any earlier close button is removed first, so repeated calls from switchComponent leave just
     * one, added last and so drawn above the new main component.
     */
    private void closeButton(final Group base) {
        if (closeButton != null) {
            closeButton.remove();
        }
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // The farm is shown again before the scene closes so it is visible behind the
                // closing animation.
                farmScene.setVisible(true);
                if (rootStage.gameData.coreData.tutorial_progress == 38) {
                    farmScene.storyManager.nextAction();
                }else if(rootStage.gameData.userData.second_tutorial_progress == 82) {
                    farmScene.homeScene.storyManager.nextAction();
                }
                // A separate if, not another else branch, so the party story check runs even when
                // one of the two checks above matched.
                if(PartyManager.isPartyTutorial(rootStage.gameData) && UserDataManager.getStoryProgress(rootStage.gameData, 12) == 50){
                    farmScene.storyManager.nextAction();
                }
                CollectionScene.this.closeScene();
            }
        };
        // Shrinks to three quarters of the button's current scale rather than a fixed value.
        closeButton.setScale(closeButton.getScaleX() * 3 / 4);
        base.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, -10f, -10f);
    }

    private void topLeftButton(final Group base) {
        // The button that opens the reward list; its label is built in init and handed to the
        // scene for disposal.
        rewardButton = new CommonSmallButton(rootStage, 2) {
            @Override
            public void init() {
                super.init();
                final TextObject label = new TextObject(rootStage, 256, 32);
                label.setFont(1);
                CollectionScene.this.autoDisposables.add(label);
                label.setText(LocalizeHolder.INSTANCE.getText("in_award", ""), 25, 0, ColorConstants.TEXT_BROWN, -1);
                imageGroup.addActor(label);
                PositionUtil.setCenter(label, 0, 0);
            }

            @Override
            public void onClick() {
                // Blocks input during the 0.3 s delay and while the reward list is open; the
                // list's onCloseAnimation unblocks it.
                CollectionScene.this.blockLayer.setVisible(true);
                addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Opened with the flag false, unlike the automatic reward page in
                        // getRewardPageAction, and without its own show animation.
                        RewardScene rewardScene = new RewardScene(CollectionScene.this, currentType, model,false) {
                            @Override
                            public void onCloseAnimation() {
                                CollectionScene.this.blockLayer.setVisible(false);
                            }
                        };
                        rewardScene.useAnimation = false;
                        rewardScene.showScene(CollectionScene.this);
                    }
                })));
            }
        };
        rewardButton.setScale(0.6f);
        base.addActor(rewardButton);
        PositionUtil.setAnchor(rewardButton, 10, 10, -10);
    }

    /**
     * Called by init and by the tabs and reward pages. It removes the old main component, updates
     * the header, moves the tab highlight from the old to the new type, updates the play service
     * button, then shows the cached or new component centred.
     */
    public void switchComponent(final CollectionTab.Type type) {
        if (main != null) {
            main.remove();
        }
        setHeaderGroup(type);
        // Must come before currentType is reassigned, or the previous tab would keep its
        // highlight.
        tabs.get(this.currentType).unselect();
        this.currentType = type;
        tabs.get(type).select();
        updateGooglePlayService();
        main = createMainComponent(this.currentType);
        base.addActor(main);
        PositionUtil.setCenter(main, 0, 0);

        // Rebuilt after the main component is added so the close button stays drawn on top of it.
        closeButton(base);
    }

    /**
     * Returns the cached component for a type, or builds and caches one from the shared model;
     * later calls for that type reuse the same instance and its scroll state.
     */
    private AbstractComponent createMainComponent(final CollectionTab.Type type) {
        if (mainComponents.containsKey(type)) {
            return mainComponents.get(type);
        }

        switch (type) {
            case CHARA:
                cacheComponent(type, new CharaComponent(this.rootStage, model.charaModels));
                break;
            case DECO:
                // Deco style tabs pass a callback that opens a detail window over the same list
                // the tab shows, with the tapped value forwarded as the window's start.
                cacheComponent(type, new DecoComponent(this.rootStage, model.decoModels, new CollectionCallback() {
                    @Override
                    public void onDecoItemTapped(final int startX) {
                        showDecoWindow(model.decoModels, startX);
                    }
                }));
                break;
            case AWARD:
                cacheComponent(type, new AwardComponent(this.rootStage, model.awardModels));
                break;
            case HOME:
                cacheComponent(type, new RoomDecoComponent(this.rootStage, model.homeDecoModels, new CollectionCallback() {
                    @Override
                    public void onDecoItemTapped(int startX) {
                        showDecoWindow(model.homeDecoModels, startX);
                    }
                }));
                break;
            case LIMITED_DECO:
                cacheComponent(type, new LimitedDecoComponent(this.rootStage, model.limitedDecoModels, new CollectionCallback() {
                    @Override
                    public void onDecoItemTapped(int startX) {
                        showDecoWindow(model.limitedDecoModels, startX);
                    }
                }));
                break;
            case GACHA:
                // The gacha tab holds two lists, so it gets one callback per list, opening a deco
                // window or a character window.
                cacheComponent(type, new GachaComponent(this.rootStage, model.gachaDecoModels, model.gachaCharaModels,
                    new CollectionCallback() {
                        @Override
                        public void onDecoItemTapped(int startX) {
                            showDecoWindow(model.gachaDecoModels, startX);
                        }
                }, new CollectionCallback() {
                    @Override
                    public void onDecoItemTapped(int startX) {
                        showGachaCharaWindow(model.gachaCharaModels, startX);
                    }
                }));
                break;
        }
        return mainComponents.get(type);
    }

    /**
     * Registering with autoDisposables means cached components are disposed with the scene, not
     * when a tab is switched away.
     */
    private void cacheComponent(final CollectionTab.Type type, final AbstractComponent component) {
        mainComponents.put(type, component);
        autoDisposables.add(component);
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.COLLECTION);
        tabs.clear();
    }

    @Override
    protected boolean onBack() {
        // Each check returns false to refuse the back key, so the scene stays open; only when all
        // pass does the farm reappear and the base class handle back.
        if (farmScene.isTutorial() || farmScene.isSecondTutorial()) {
            // チュートリアル中はバック無効
            return false;
        }
        if (PartyManager.isPartyTutorial(rootStage.gameData)) {
            // チュートリアル中はバック無効
            return false;
        }
        if (farmScene.isAddSubmapQuest()) {
            // サブマップ追加のクエストの場合は無効
            return false;
        }
        // True while an initAnimations sequence is running.
        if (killBackButton) {
            return false;
        }
        farmScene.setVisible(true);
        return super.onBack();
    }

    /**
     * Rebuilds the header for a tab, left to right, growing the group's width as each part is
     * added and anchoring each part at the new width minus its own width.
     */
    private void setHeaderGroup(final CollectionTab.Type type) {
        if(headerGroup != null){
            // Clearing drops the previous title, star and count so the reused text objects and a
            // fresh star are added again without duplicates.
            headerGroup.clear();
        }
        headerGroup.setSize(0, EDGE_HEIGHT);

        final String titleText = LocalizeHolder.INSTANCE.getText(type.getNowrapLocalizeKey());

        final int labelWidth = headerTitle.setText(titleText, 32f, 4, -1)[0];
        headerGroup.addActor(headerTitle);
        // The title takes its measured width plus a 20 gap; for example, a 200 wide title makes
        // the group 220 wide.
        headerGroup.sizeBy(labelWidth + 20, 0);
        PositionUtil.setAnchor(headerTitle, 8, 0, 7);

        final Star star = type.getStar(rootStage);
        headerGroup.addActor(star);
        star.setScale(0.35f);
        headerGroup.sizeBy(star.getWidth() * star.getScaleX(), 0);
        // The star is placed by its scaled width; for a 100 wide star at 0.35 scale the group
        // grows to 255 and the star sits at x 220.
        PositionUtil.setAnchor(star, 8, 0 + headerGroup.getWidth() - star.getWidth() * star.getScaleX(), 9);

        final int starCount = type.getStarCount(rootStage.gameData);
        final int maxStarCount = type.getMaxStar(this.model);

        // Tabs show earned over maximum stars; the limited deco tab shows only the earned count.
        String countText = String.format("%d/%d", starCount, maxStarCount);
        if (type == CollectionTab.Type.LIMITED_DECO) {
            countText = String.format("%d", starCount);
        }

        final int countTextWidth = headerCount.setText(countText, 30f, 4, Color.WHITE, -1)[0];
        headerGroup.addActor(headerCount);
        headerGroup.sizeBy(countTextWidth, 0);
        // Shifted 5 right of the star; with a 40 wide count, the group grows to 295 and the count
        // sits at x 260.
        PositionUtil.setAnchor(headerCount, 8,  0 + headerGroup.getWidth() - countTextWidth + 5, 7);

        base.addActor(headerGroup);
        PositionUtil.setAnchor(headerGroup, 2, 0, 0);
    }

    /**
     * Opens a deco detail window over this scene for the given list, starting from the given
     * value.
     */
    private void showDecoWindow(final Array<? extends AbstractDecoItemModel> items, final int i) {
        final DecoWindow scene = new DecoWindow(rootStage, items, i);
        scene.showScene(CollectionScene.this);
    }

    private void showGachaCharaWindow(final Array<? extends GachaCharaItemModel> items, final int i) {
        final CharaWindow scene = new CharaWindow(rootStage, items, i);
        scene.showScene(CollectionScene.this);
    }

    /**
     * Lets the tab components report a tapped item back to the scene, which picks the window to
     * open.
     */
    public interface CollectionCallback {
        void onDecoItemTapped(int startX);
    }

    /**
     * After a 1 s pause it opens the reward page for the given tab; once the page has finished
     * appearing, the scene switches to that tab behind it.
     */
    private Action getRewardPageAction(final CollectionTab.Type type) {
        return Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
            @Override
            public void run() {
                final RewardScene rewardScene = new RewardScene(CollectionScene.this, type, model,true) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        CollectionScene.this.switchComponent(type);
                    }
                };
                rewardScene.showScene(CollectionScene.this);
            }
        }));
    }

    /**
     * One status change per upgraded character in list order, each 2.5 s long, plus the star
     * flight and a 2 s pause when moveStar is set.
     */
    private Array<Action> getUpgradeAction(final CharaComponent charaComponent) {
        final Array<Action> actions = Array.of(true, 64, Action.class);
        for (final Chara chara : charasForUpgrade) {
            actions.add(getChangeCharaStatusAction(charaComponent, chara.id));
            if (moveStar) {
                actions.add(getMoveStarAction(charaComponent));
                actions.add(Actions.delay(2f));
            }
        }
        return actions;
    }

    /**
     * One popup per character: after 1 s it shows the screen and the window, closes the window 2.5
     * s later, so each character takes 3.5 s. Windows are built up front, when this method runs.
     */
    private Action getPopupCharaActions(final CharaComponent charaComponent) {
        final Array<Action> actions = Array.of(true, 32, Action.class);
        for (final Chara chara : charasForUpgrade) {
            final UpgradeCharaWindow charaWindow = new UpgradeCharaWindow(rootStage, chara);
            charaWindow.useKiraEffect = true;
            actions.add(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    base.setVisible(true);
                    farmScene.setVisible(false);

                    // Only the first character is prepared here, set to its original character
                    // with the previous status shown; getChangeCharaStatusAction skips this setup
                    // for the first character and does it for the others.
                    if (chara.id == charasForUpgrade.first().id) {
                        final int originalCharaId = CharacterHouseLogic.getOriginalCharaId(charasForUpgrade.first().id);
                        charaComponent.changeLeftCharaById(originalCharaId);
                        charaComponent.leftChara.setCurrentStatusOff();
                        charaComponent.leftChara.setPrevStatusOn();
                    }
                    charaWindow.showScene(CollectionScene.this);
                }
            }), Actions.delay(2.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    charaWindow.closeScene();
                }
            })));
        }

        return Actions.sequence(actions.toArray(Action.class));
    }

    /**
     * Flies a small star from the left character's best friend icon to the reward button, then
     * plays sparkles and a sound there.
     */
    private Action getMoveStarAction(final CharaComponent charaComponent) {
        // The target, 30 left of the reward button's centre, is fixed when the action is built,
        // not when it runs.
        final float toX = rewardButton.getX() + rewardButton.getWidth() / 2f - 30;
        final float toY = rewardButton.getY() + rewardButton.getHeight() / 2f;

        final ItemMoveAction itemMoveAction = new ItemMoveAction(toX, toY);
        itemMoveAction.setAlignment(Align.center);

        final Star star = Star.smallYellow(rootStage);
        star.setOrigin(Align.left);

        return Actions.run(new Runnable() {
            @Override
            public void run() {
                // The start point is read when the action runs, so it follows the left character
                // shown at that moment, converted from the icon's local coordinates to stage
                // coordinates.
                final CharaStatusIcon imageGroup = charaComponent.leftChara.getBestFriendIcon();
                final Vector2 fromPos = new Vector2(imageGroup.getWidth()/2 - 30, 0);
                imageGroup.localToStageCoordinates(fromPos);
                contentLayer.addActor(star);
                star.setPosition(fromPos.x, fromPos.y);
                // Scale up by 0.3 over 0.3 s, fly to the target, play the effect, then remove the
                // star from the stage.
                star.addAction(Actions.sequence(
                    Actions.scaleBy(0.3f, 0.3f, 0.3f, Interpolation.linear),
                    itemMoveAction,
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            showKirakira(toX, toY, 0.3f);
                            rootStage.seManager.play("se/kira.wav");
                        }
                    }), Actions.removeActor()
                ));
            }
        });
    }

    /**
     * Points the tutorial arrow at the close button through a helper group of the same size
     * attached to it.
     */
    private Action getSetTutorialArrowAction() {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                final Group dummy = new Group();
                // The helper is untouchable so taps still reach the close button beneath it.
                dummy.setTouchable(Touchable.disabled);
                dummy.setSize(closeButton.getWidth(), closeButton.getHeight());
                closeButton.addActor(dummy);
                PositionUtil.setCenter(dummy, 0, 0);

                farmScene.storyManager.addArrow(dummy);
                // Placement depends on the screen margin: with side margins, the arrow goes 200
                // off centre and the helper turns 90 degrees, otherwise 100 and 180 degrees.
                if (rootStage.environment.getContentAreaMargin().hasSideMargin()) {
                    PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 200f);
                    dummy.setRotation(90);
                } else {
                    PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100f);
                    dummy.setRotation(180);
                }
            }
        });
    }

    /**
     * Adds a sparkle effect to the content layer, centred on the given point.
     */
    public void showKirakira(final float posX, final float posY, final float scale) {
        final KiraKiraEffectObject object = new KiraKiraEffectObject(rootStage);
        object.setScale(scale);
        contentLayer.addActor(object);
        object.setPosition(posX, posY, Align.center);
    }

    /**
     * Plays one character's status change on the left panel: set up the character, wait 1 s,
     * switch from the previous to the current status with a sparkle on its icon, then wait 1.5 s.
     */
    private Action getChangeCharaStatusAction(final CharaComponent charaComponent, final int charaId) {
        // Created with the action, so each character's change gets its own sparkle object.
        final KiraKiraEffectObject kiraKiraEffectObject = new KiraKiraEffectObject(rootStage);
        kiraKiraEffectObject.setScale(0.3f);
        return Actions.sequence(
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The first character was already set up by its popup step, so only later
                    // characters are switched to here.
                    if (charaId != charasForUpgrade.first().id) {
                        final int originalCharaId = CharacterHouseLogic.getOriginalCharaId(charaId);
                        charaComponent.changeLeftCharaById(originalCharaId);
                        charaComponent.leftChara.setCurrentStatusOff();
                        charaComponent.leftChara.setPrevStatusOn();
                    }
                }
            }),
            Actions.delay(1f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    charaComponent.leftChara.setCurrentStatusOn();
                    charaComponent.leftChara.setPrevStatusOff();

                    final CharaStatusIcon currentStatusIcon = charaComponent.leftChara.getCurrentStatusIcon();
                    currentStatusIcon.addActor(kiraKiraEffectObject);
                    PositionUtil.setCenter(kiraKiraEffectObject, 0, 0);
                }
            }),
            Actions.delay(1.5f)
        );
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // The farm's main status bar is hidden while this screen is fully shown, and
        // onCloseAnimation shows it again.
        farmScene.mainStatus.setVisible(false);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        // XP display is turned on as the bar comes back when this scene closes.
        farmScene.mainStatus.showXp = true;
        farmScene.mainStatus.setVisible(true);
    }

    public void updateGooglePlayService(){
        // The play service button is shown only on the AWARD tab; it is null, and skipped, on
        // platforms where init did not create it.
        if(googlePlayService != null) googlePlayService.setVisible(currentType == CollectionTab.Type.AWARD);
    }
    public void onMoveMailBox() {}
}
