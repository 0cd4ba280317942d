package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.BadgeObject;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.EventManager;
import com.quatera.school.logic.LimitedDecoManager;
import com.quatera.school.logic.MysteryBoxManager;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.event.EventScene;
import com.quatera.school.scene.gacha.GachaScene;
import com.quatera.school.scene.menu.MenuScene;
import com.quatera.school.scene.quest.QuestScene;
import com.quatera.school.scene.ranking.RankingEventScene;
import com.quatera.school.scene.shop.ShopScene;
import com.quatera.school.scene.social.SocialScene;
import com.quatera.school.scene.social.model.UserModel;
import com.quatera.school.scene.travel.TravelScene;
import com.quatera.school.scene.travel.logic.TravelDataManager;
import com.quatera.school.scene.warehouse.WarehouseScene;

/**
 * Farm buttons of the IconLayer: shop, quest, travel and gacha in the right column, menu, social
 * and warehouse along the bottom left, and the event and ranking-event buttons at the top right,
 * shown only while such an event runs. The tutorial scripts put their arrows on these buttons.
 */
public class FarmIconLayer extends Group {
    private static final float GAP = 10;
    private static final float CHECK_INTERVAL = 1f;

    public BlinkButton shopButton;
    public BlinkButton questButton;
    public BlinkButton travelButton;
    public BlinkButton gachaButton;
    public BlinkButton menuButton;
    public BlinkButton socialButton;
    public BlinkButton warehouseButton;
    public BlinkButton eventButton;
    public BlinkButton rankingButton;

    private final RootStage rootStage;
    private final IconLayer iconLayer;
    private final BadgeObject shopBadge;
    private final BadgeObject menuBadge;
    private float checkTime;

    public FarmIconLayer(RootStage rootStage, IconLayer iconLayer) {
        this.rootStage = rootStage;
        this.iconLayer = iconLayer;
        setSize(iconLayer.getWidth(), iconLayer.getHeight());
        setTouchable(Touchable.childrenOnly);

        final ContentAreaMargin margin = rootStage.environment.getContentAreaMargin();
        final TextureAtlas layout = rootStage.assetManager.get("image/layout_1.txt", TextureAtlas.class);
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final FarmScene farmScene = iconLayer.farmScene;

        shopButton = createButton(layout.findRegion("layout_button_shop"), () ->
                new ShopScene(rootStage, farmScene, IconLayer.Mode.FARM).showQueue());
        questButton = createButton(layout.findRegion("layout_button_quest"), () -> {
            // QuestScene clears the new-quest marks when it closes.
            questButton.setBlink(false);
            new QuestScene(rootStage, iconLayer).showQueue();
        });
        travelButton = createButton(layout.findRegion("layout_button_travel"), () ->
                new TravelScene(rootStage, farmScene).showQueue());
        gachaButton = createButton(layout.findRegion("layout_button_gacha"), () ->
                new GachaScene(rootStage, farmScene).showQueue());
        // Above the shell and ruby counters of MainStatus.
        float y = 110;
        for (BlinkButton button : new BlinkButton[]{shopButton, questButton, travelButton, gachaButton}) {
            PositionUtil.setAnchor(button, Align.bottomRight, -10 - margin.getRight(), y);
            y += button.getHeight() * button.getScaleY() + GAP;
        }

        menuButton = createButton(layout.findRegion("layout_button_menu"), () ->
                new MenuScene(rootStage, farmScene).showQueue());
        socialButton = createButton(layout.findRegion("layout_button_social"), () ->
                new SocialScene(rootStage) {
                    @Override
                    protected void showFarm(UserModel userModel) {
                        showFarm(farmScene, userModel);
                    }
                }.showQueue());
        warehouseButton = createButton(layout.findRegion("layout_button_warehouse"), () ->
                new WarehouseScene(rootStage, farmScene, WarehouseManager.WarehouseType.PRODUCT).showQueue());
        float x = 10 + margin.getLeft();
        for (BlinkButton button : new BlinkButton[]{menuButton, socialButton, warehouseButton}) {
            PositionUtil.setAnchor(button, Align.bottomLeft, x, 10);
            x += button.getWidth() * button.getScaleX() + GAP;
        }

        // The same images fly to these buttons from EffectLayer.showGetEventPoint.
        eventButton = createButton(common.findRegion("event_button"), () ->
                new EventScene(rootStage, farmScene).showQueue());
        rankingButton = createButton(common.findRegion("common_icon_event2"), () ->
                new RankingEventScene(rootStage, farmScene,
                        RankingEventManager.getEventStatus(rootStage.gameData, System.currentTimeMillis())).showQueue());
        // Below the inbox button of MainStatus.
        PositionUtil.setAnchor(eventButton, Align.topRight, -10 - margin.getRight(), -110);
        PositionUtil.setAnchor(rankingButton, Align.topRight,
                -20 - margin.getRight() - eventButton.getWidth() * eventButton.getScaleX(), -110);

        shopBadge = createBadge(rootStage, shopButton);
        menuBadge = createBadge(rootStage, menuButton);
        menuBadge.updateText("!");

        shopButton.setBlink(LimitedDecoManager.isNewLimitDeco(rootStage.gameData, IconLayer.Mode.FARM));
        questButton.setBlink(!rootStage.gameData.userData.questData.newQuest.isEmpty());
        checkEvents();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        checkTime += delta;
        if (checkTime >= CHECK_INTERVAL) {
            checkTime = 0;
            checkEvents();
        }
    }

    void showShopBadge(int count) {
        shopBadge.updateText(String.valueOf(count));
        shopBadge.setVisible(count > 0);
    }

    void showMenuBadge(boolean show) {
        menuBadge.setVisible(show);
    }

    /**
     * The event buttons follow the event periods, which pass while the farm is open; the social
     * button blinks while a mystery box waits, the travel button while a trip can start.
     */
    private void checkEvents() {
        final long now = System.currentTimeMillis();
        socialButton.setBlink(MysteryBoxManager.existsNewBox(rootStage.gameData));
        travelButton.setBlink(TravelDataManager.canTravel(rootStage.gameData));
        eventButton.setVisible(EventManager.isEventEnabled(rootStage.gameData, now));
        rankingButton.setVisible(RankingEventManager.getEventStatus(rootStage.gameData, now)
                != RankingEventManager.RankingEventStatus.NONE);
    }

    /**
     * The click is ignored unless the farm is the top scene, so a button cannot open a second
     * scene over one it already opened.
     */
    private BlinkButton createButton(TextureAtlas.AtlasRegion region, final Runnable onClick) {
        final BlinkButton button = new BlinkButton(rootStage, region) {
            @Override
            public void onClick() {
                if (IconLayer.isFarmTop(rootStage, iconLayer.farmScene)) {
                    onClick.run();
                }
            }
        };
        addActor(button);
        return button;
    }

    /**
     * Count badge at the top right corner of a button, hidden until it is given something to show.
     */
    static BadgeObject createBadge(RootStage rootStage, Group button) {
        final BadgeObject badge = new BadgeObject(rootStage);
        // The badge sits over the button and must not take its touches.
        badge.setTouchable(Touchable.disabled);
        badge.setScale(0.6f);
        button.addActor(badge);
        PositionUtil.setAnchor(badge, Align.topRight, 20, 20);
        badge.setVisible(false);
        return badge;
    }
}
