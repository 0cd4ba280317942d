package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BadgeObject;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.MeterObject;
import com.quatera.school.constant.TicketType;
import com.quatera.school.entity.staticdata.Level;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.InfoManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.info.InfoScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.model.LevelUp;
import com.quatera.school.scene.purchase.PurchaseScene;

/**
 * Status HUD of the farm, kept in rootStage.mainStatusLayer: level and XP bar (top left), shell and
 * ruby counters with the ruby shop button (bottom right), the inbox button (top right) and the
 * ticket counter used by the ticket shops.
 * <p>
 * The counters show their own values. Callers change the data through UserDataManager first and
 * then move the display with addShell/addRuby/addXp, or let EffectLayer do it when its flight
 * lands, so the numbers change when the effect arrives.
 */
public class MainStatus extends Group {
    /** Scenes clear it while they cover the XP part and set it again on close. */
    public boolean showXp = true;
    /** Same as showXp, for scenes that are opened from inside another scene. */
    public boolean showXpStride = true;
    /** Shows the XP part whatever showXp and showXpStride say. */
    public boolean forceShowXpStatus;
    public TicketStatus ticketStatus;

    private static final float COUNTER_WIDTH = 200;
    private static final float COUNTER_HEIGHT = 56;
    private static final float PULSE_INTERVAL = 0.15f;

    private final RootStage rootStage;
    private final FarmScene farmScene;

    private final Group xpGroup = new Group();
    private final MeterObject xpMeter;
    private final BitmapTextObject levelText;
    private final BitmapTextObject xpText;
    private final AtlasImage xpIcon;
    private final float xpIconScale;
    private final Counter shellCounter;
    private final Counter rubyCounter;
    private final TopButton purchaseButton;
    private final BlinkButton infoButton;
    private final BadgeObject infoBadge;

    private int lv;
    private int xp;
    /** Shell additions not yet marked on the counter; each one gets a pulse of the shell icon. */
    private int addingShellCount;
    private float pulseTime;
    private float badgeTime;

    public MainStatus(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(rootStage.getWidth(), rootStage.getHeight());
        // Only the buttons take touches; the rest lets them through to the farm.
        setTouchable(Touchable.childrenOnly);

        final ContentAreaMargin margin = rootStage.environment.getContentAreaMargin();
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas layout = rootStage.assetManager.get("image/layout_1.txt", TextureAtlas.class);

        // Level and XP
        xpGroup.setSize(320, 80);
        xpGroup.setTouchable(Touchable.disabled);
        addActor(xpGroup);
        PositionUtil.setAnchor(xpGroup, Align.topLeft, 10 + margin.getLeft(), -10);
        {
            final FillRectObject bg = new FillRectObject(0, 0, 0, 0.35f);
            bg.setSize(xpGroup.getWidth(), xpGroup.getHeight());
            xpGroup.addActor(bg);

            xpIcon = new AtlasImage(layout.findRegion("layout_icon_xp"));
            xpIconScale = 70 / xpIcon.getHeight();
            xpIcon.setScale(xpIconScale);
            xpGroup.addActor(xpIcon);
            PositionUtil.setAnchor(xpIcon, Align.left, 5, 0);

            levelText = createText(120, 40);
            xpGroup.addActor(levelText);
            PositionUtil.setAnchor(levelText, Align.topLeft, 85, -2);

            final AtlasImage meterBase = new AtlasImage(layout.findRegion("layout_gauge_xp_base"));
            meterBase.setScale(220 / meterBase.getWidth(), 18 / meterBase.getHeight());
            xpGroup.addActor(meterBase);
            PositionUtil.setAnchor(meterBase, Align.bottomLeft, 85, 10);

            xpMeter = new MeterObject(layout.findRegion("layout_gauge_xp"));
            xpMeter.setScale(220 / xpMeter.getWidth(), 18 / xpMeter.getHeight());
            xpGroup.addActor(xpMeter);
            PositionUtil.setAnchor(xpMeter, Align.bottomLeft, 85, 10);

            xpText = createText(120, 40);
            xpGroup.addActor(xpText);
            PositionUtil.setAnchor(xpText, Align.topRight, -10, -2);
        }

        // Shell and ruby, with the ruby shop button at the right end, where ShopScene puts its own
        purchaseButton = new TopButton(rootStage, common.findRegion("common_button_square", 3), common.findRegion(
                "common_button_rubyshop")) {
            @Override
            public void onClick() {
                if (!IconLayer.isFarmTop(MainStatus.this.rootStage, MainStatus.this.farmScene)) {
                    return;
                }
                new PurchaseScene(MainStatus.this.rootStage, MainStatus.this.farmScene).showQueue();
            }
        };
        purchaseButton.setScale(0.18f);
        addActor(purchaseButton);
        purchaseButton.setIconScale(2.2f);
        purchaseButton.setIconOffset(0, 5);
        purchaseButton.setHitPadding(purchaseButton.getWidth() / 2, purchaseButton.getHeight() / 2);
        PositionUtil.setAnchor(purchaseButton, Align.bottomRight, -30 - margin.getRight(), 40);

        rubyCounter = new Counter(common.findRegion("common_icon_money2"), rootStage.gameData.coreData.ruby);
        addActor(rubyCounter);
        PositionUtil.setAnchor(rubyCounter, Align.bottomRight, -90 - margin.getRight(), 40);

        shellCounter = new Counter(common.findRegion("common_icon_money1"), rootStage.gameData.coreData.shell);
        addActor(shellCounter);
        PositionUtil.setAnchor(shellCounter, Align.bottomRight, -100 - COUNTER_WIDTH - margin.getRight(), 40);

        ticketStatus = new TicketStatus(rootStage);
        addActor(ticketStatus);
        PositionUtil.setAnchor(ticketStatus, Align.bottomRight, -110 - COUNTER_WIDTH * 2 - margin.getRight(), 40);
        ticketStatus.setVisible(false);

        // Inbox
        infoButton = new BlinkButton(rootStage, layout.findRegion("layout_button_info")) {
            @Override
            public void onClick() {
                if (!IconLayer.isFarmTop(MainStatus.this.rootStage, MainStatus.this.farmScene)) {
                    return;
                }
                new InfoScene(MainStatus.this.rootStage, MainStatus.this.farmScene).showQueue();
            }
        };
        addActor(infoButton);
        PositionUtil.setAnchor(infoButton, Align.topRight, -10 - margin.getRight(), -10);
        infoBadge = FarmIconLayer.createBadge(rootStage, infoButton);

        lv = rootStage.gameData.coreData.lv;
        xp = rootStage.gameData.coreData.xp;
        updateXp();
        refreshBadge();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        xpGroup.setVisible(forceShowXpStatus || (showXp && showXpStride));
        // The level changes only through LevelUpScene, which also takes the XP off with addXp.
        if (lv != rootStage.gameData.coreData.lv) {
            lv = rootStage.gameData.coreData.lv;
            updateXp();
        }
        final boolean farmTop = IconLayer.isFarmTop(rootStage, farmScene);
        infoButton.setVisible(farmTop);
        purchaseButton.setVisible(farmTop && !farmScene.storyManager.isActive());

        if (addingShellCount > 0) {
            pulseTime += delta;
            if (pulseTime >= PULSE_INTERVAL) {
                pulseTime = 0;
                addingShellCount--;
                shellCounter.pulse();
            }
        }
        // The inbox also fills from the server's mail list, so the badge is polled.
        badgeTime += delta;
        if (badgeTime >= 1f) {
            badgeTime = 0;
            refreshBadge();
        }
    }

    public void addRuby(int v) {
        rubyCounter.add(v);
        if (v > 0) {
            rubyCounter.pulse();
        }
    }

    public void addShell(int v) {
        shellCounter.add(v);
        if (v > 0) {
            addingShellCount++;
        }
    }

    /**
     * LevelUpScene passes minus the level's required XP after the level went up.
     */
    public void addXp(int v) {
        xp += v;
        updateXp();
        if (v > 0) {
            xpIcon.clearActions();
            xpIcon.setScale(xpIconScale);
            xpIcon.addAction(pulseAction(xpIconScale));
        }
    }

    /**
     * For one shell effect that stands for n additions: the shell icon pulses n more times.
     */
    public void forceIncrementAddingShellCount(int n) {
        addingShellCount += n;
    }

    /**
     * Checks every second whether the XP reaches the next level and, when the farm (or the room)
     * is on top with no popup waiting and no story running, queues the level-up scene. Receiving
     * it raises the level, so the check stays quiet until the XP reaches the next one.
     */
    public Action checkLvUpAction() {
        return Actions.forever(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (!IconLayer.isFarmTop(rootStage, farmScene) || farmScene.storyManager.isActive()) {
                    return;
                }
                UserDataManager.checkLvUp(rootStage.gameData, new UserDataManager.LvUpListener() {
                    @Override
                    public void onLvUp(int lv) {
                        new LevelUpScene(rootStage, farmScene, LevelUp.to(rootStage, lv)).showQueue();
                    }
                });
            }
        })));
    }

    public void showTicketStatus(TicketType ticketType) {
        ticketStatus.setType(ticketType);
        ticketStatus.setVisible(true);
    }

    public void hideTicketStatus() {
        ticketStatus.setVisible(false);
    }

    /**
     * Inbox badge: the number of entries waiting in the inbox, hidden at zero.
     */
    public void refreshBadge() {
        final String text = InfoManager.getBadgeText(rootStage.gameData);
        infoBadge.updateText(text);
        infoBadge.setVisible(!text.isEmpty());
    }

    Actor getRubyIcon() {
        return rubyCounter.icon;
    }

    Actor getShellIcon() {
        return shellCounter.icon;
    }

    Actor getXpIcon() {
        return xpIcon;
    }

    /**
     * Target of a flying icon: bounces once where it lands.
     */
    static Action pulseAction(float baseScale) {
        return Actions.sequence(
                Actions.scaleTo(baseScale * 1.3f, baseScale * 1.3f, 0.08f),
                Actions.scaleTo(baseScale, baseScale, 0.12f));
    }

    private void updateXp() {
        levelText.setText(LocalizeHolder.INSTANCE.getText("w_lv") + lv, 28, 4, Color.WHITE, -1);
        final Level next = LevelHolder.INSTANCE.findById(lv + 1);
        // At the last level there is nothing left to fill, so the bar stays full.
        if (next == null || next.required_xp <= 0) {
            xpMeter.setPercent(100);
            xpText.setText(String.valueOf(xp), 20, 8, Color.WHITE, -1);
        } else {
            xpMeter.setPercent(xp * 100f / next.required_xp);
            xpText.setText(xp + "/" + next.required_xp, 20, 8, Color.WHITE, -1);
        }
    }

    private BitmapTextObject createText(int width, int height) {
        final BitmapTextObject text = new BitmapTextObject(rootStage, width, height);
        text.setTouchable(Touchable.disabled);
        return text;
    }

    /**
     * Icon and number on a dark plate.
     */
    private class Counter extends Group {
        final AtlasImage icon;
        private final BitmapTextObject text;
        private final float iconScale;
        private int value;

        Counter(TextureAtlas.AtlasRegion region, int value) {
            this.value = value;
            setSize(COUNTER_WIDTH, COUNTER_HEIGHT);
            setTouchable(Touchable.disabled);

            final FillRectObject bg = new FillRectObject(0, 0, 0, 0.35f);
            bg.setSize(COUNTER_WIDTH, COUNTER_HEIGHT);
            addActor(bg);

            icon = new AtlasImage(region);
            iconScale = COUNTER_HEIGHT / icon.getHeight();
            icon.setScale(iconScale);
            addActor(icon);
            PositionUtil.setAnchor(icon, Align.left, 4, 0);

            text = createText((int) (COUNTER_WIDTH - COUNTER_HEIGHT), (int) COUNTER_HEIGHT);
            addActor(text);
            PositionUtil.setAnchor(text, Align.right, 0, 0);
            update();
        }

        void add(int v) {
            value += v;
            update();
        }

        void pulse() {
            icon.clearActions();
            icon.setScale(iconScale);
            icon.addAction(pulseAction(iconScale));
        }

        private void update() {
            text.setText(String.valueOf(value), 30, 0, Color.WHITE, -1);
        }
    }
}
