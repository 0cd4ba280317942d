package com.quatera.school.scene.farm.farmlayer.deco;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.EmoObject;
import com.quatera.school.component.deco.DecoState;
import com.quatera.school.component.deco.Func3DecoImage;
import com.quatera.school.component.deco.Func4DecoImage;
import com.quatera.school.component.dialog.ShortItemDialog;
import com.quatera.school.component.dialog.ShortShellDialog;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.AnimationLink;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.FarmLayer;
import com.quatera.school.scene.warehouse.layout.WarehouseExpansionConfirmDialog;

/**
 * Base of the farm's function decos (crop field and function types 2 to 4). The state is read
 * again from the tile data every 0.5 seconds. A tap first finishes a set-up whose time is over,
 * then does the type's direct work (harvest, take products, pick); otherwise it opens the
 * FunctionWindow, which calls unlock, upgrade and produce.
 */
public abstract class FunctionDecoObject extends DecoObject {
    protected final GameData gameData;
    /**
     * True while a character animation plays; refresh leaves the image state alone meanwhile.
     */
    protected boolean animating;
    private EmoObject marker;
    private EmoObject.EmoType markerType;
    private int markerItemId;

    public FunctionDecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage image) {
        super(rootStage, farmLayer, td, image);
        this.gameData = rootStage.gameData;
        addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    /**
     * The direct work of a tap; false lets the tap open the function window.
     */
    protected abstract boolean tapAction(long now);

    /**
     * One line about what the deco is doing, for the function window.
     */
    abstract String getStatusText(long now);

    @Override
    protected void onTapDeco() {
        if (animating) {
            return;
        }
        startTouchAnime();
        final long now = System.currentTimeMillis();
        if (FunctionLogic.isRepairing(td)) {
            if (now >= FunctionLogic.getRepairEndTime(td, func)) {
                FunctionLogic.finishRepair(gameData, td, func);
                refresh();
                playStartAnimation();
            } else {
                openWindow();
            }
            return;
        }
        if (!tapAction(now)) {
            openWindow();
        }
    }

    /**
     * Whether the window offers the items to make: an idle crop field or type 3 function of
     * level 1 or more, a type 4 function with a free spot. Type 2 spots take no orders.
     */
    boolean canProduce() {
        switch (func.function_type) {
            case 1:
                return !FunctionLogic.isProducing(td);
            case 2:
                return false;
            case 4:
                return getLevel() > 0 && !FunctionLogic.isRepairing(td) && FunctionLogic.canQueue(gameData, td, func);
            default:
                return getLevel() > 0 && td.item_id == 0;
        }
    }

    int getLevel() {
        return UserDataManager.getFunctionLevel(gameData, func.id);
    }

    void openWindow() {
        new FunctionWindow(rootStage, this).showQueue();
    }

    /**
     * Starts the set-up of a level-0 function, buying the missing shells first when needed.
     */
    void unlock() {
        final int cost = func.repair_cost;
        if (gameData.coreData.shell < cost) {
            final ApiCause cause = new ApiCause(ApiCause.CauseType.FUNC_UNLOCK, "short shell function_id=" + func.id);
            new ShortShellDialog(rootStage, getFarmScene(), cost - gameData.coreData.shell, cause) {
                @Override
                protected void afterPaid() {
                    super.afterPaid();
                    unlock();
                }
            }.showQueue();
            return;
        }
        FunctionLogic.startRepair(gameData, td, func, System.currentTimeMillis());
        getFarmScene().mainStatus.addShell(-cost);
        refresh();
    }

    void upgrade() {
        final int cost = FunctionLogic.getUpgradeCost(func, getLevel() + 1);
        if (gameData.coreData.shell < cost) {
            final ApiCause cause = new ApiCause(ApiCause.CauseType.FUNC_UPGRADE, "short shell function_id=" + func.id);
            new ShortShellDialog(rootStage, getFarmScene(), cost - gameData.coreData.shell, cause) {
                @Override
                protected void afterPaid() {
                    super.afterPaid();
                    upgrade();
                }
            }.showQueue();
            return;
        }
        FunctionLogic.upgrade(gameData, func, cost);
        getFarmScene().mainStatus.addShell(-cost);
        final Vector2 center = getEffectPosition();
        rootStage.effectLayer.showKirakira(center.x, center.y, 1f);
        refresh();
    }

    /**
     * Starts the item, buying missing ingredients with rubies first when needed.
     */
    void produce(final Item item) {
        final IntIntMap lack = FunctionLogic.getShortIngredients(gameData, item);
        if (lack.size > 0) {
            final ApiCause cause = new ApiCause(ApiCause.CauseType.HARVEST, "short item item_id=" + item.id);
            new ShortItemDialog(rootStage, getFarmScene(), "", lack, cause) {
                @Override
                protected void afterPaid() {
                    super.afterPaid();
                    produce(item);
                }
            }.showQueue();
            return;
        }
        final long now = System.currentTimeMillis();
        if (func.function_type == 1) {
            FunctionLogic.startProduction(gameData, td, item, now);
            QuestManager.progressQuestType2(gameData);
        } else {
            if (func.function_type == 4) {
                FunctionLogic.queue(gameData, td, func, item, now);
            } else {
                FunctionLogic.startProduction(gameData, td, item, now);
            }
            QuestManager.progressQuestType8(gameData);
            QuestManager.progressQuestType25(gameData, func);
        }
        refresh();
        playStartAnimation();
    }

    /**
     * A character plays the function's start animation where the type has one; here the state is
     * only read again.
     */
    protected void playStartAnimation() {
        refresh();
    }

    /**
     * Start animation of the type 3 and 4 images: a character living on the farm comes to work
     * (the start links of animationType, image state 3), then the state follows the tile again.
     */
    protected void playStartAnimation(int animationType) {
        final int charaId = findStartChara(AnimationLinkHolder.INSTANCE.findStartFunc(shop.id, animationType));
        if (charaId < 0) {
            refresh();
            return;
        }
        final float time = decoImage instanceof Func3DecoImage ? ((Func3DecoImage) decoImage).getAnimationTime(charaId)
                : ((Func4DecoImage) decoImage).getAnimationTime(charaId);
        animating = true;
        ((DecoState) decoImage).setState(gameData, charaId, 3);
        addAction(Actions.delay(time + 0.25f, Actions.run(new Runnable() {
            @Override
            public void run() {
                animating = false;
                refresh();
            }
        })));
    }

    /**
     * Puts made items into the warehouse and flies them (and the xp) to the status. A full
     * warehouse offers its expansion instead and returns false.
     */
    protected boolean giveItem(Item item, int count, float delay) {
        if (!WarehouseManager.isAddableItem(gameData, item.id, count)) {
            new WarehouseExpansionConfirmDialog(rootStage, getFarmScene(), WarehouseManager.itemIdToType(item.id)).showQueue();
            return false;
        }
        FunctionLogic.receive(gameData, item, count);
        final Vector2 center = getEffectPosition();
        rootStage.effectLayer.showGetItem(getFarmScene(), item.id, count, center.x, center.y, delay);
        if (item.reward_xp > 0) {
            rootStage.effectLayer.showGetXp(getFarmScene(), item.reward_xp, (int) center.x, (int) center.y, delay + 0.5f);
        }
        return true;
    }

    /**
     * First character of the links that lives on the farm (met, as the farm walkers), or -1.
     */
    protected int findStartChara(Array<AnimationLink> links) {
        for (AnimationLink link : links) {
            if (CollectionManager.getCharaProgress(gameData, link.chara_id) >= CollectionManager.CharaStatus.GOOD_FRIEND.threshold) {
                return link.chara_id;
            }
        }
        return -1;
    }

    /**
     * Balloon above the deco: BUILD while set up, EXCLAMATION with the item when something is
     * ready; null removes it.
     */
    protected void setMarker(EmoObject.EmoType type, int itemId) {
        if (type == markerType && itemId == markerItemId) {
            return;
        }
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        markerType = type;
        markerItemId = itemId;
        if (type == null) {
            return;
        }
        marker = new EmoObject(rootStage, type);
        addActor(marker);
        PositionUtil.setAnchor(marker, Align.bottom, 0, getHeight());
        marker.startAnimation(0.8f);
        if (itemId > 0) {
            marker.addItemBlinkAction(itemId);
        }
    }

    /**
     * Marker for the set-up state; true when the function is being set up.
     */
    protected boolean refreshRepairMarker() {
        if (FunctionLogic.isRepairing(td)) {
            setMarker(EmoObject.EmoType.BUILD, 0);
            return true;
        }
        return false;
    }

    /**
     * Image state 0 of a function that does not work yet: being set up (BUILD balloon) or level 0
     * (no balloon). False when it works and the type sets its own state.
     */
    protected boolean refreshClosed() {
        if (!refreshRepairMarker()) {
            if (getLevel() > 0) {
                return false;
            }
            setMarker(null, 0);
        }
        ((DecoState) decoImage).setState(gameData, 0, 0);
        return true;
    }

    /**
     * "Item hh:mm" for a running item, or "" when nothing runs.
     */
    protected String getProductionText(long now) {
        if (!FunctionLogic.isProducing(td)) {
            return "";
        }
        final Item item = ItemHolder.INSTANCE.findById(td.item_id);
        return LocalizeHolder.INSTANCE.getText("function_text_making", item.getName(gameData.sessionData.lang),
                DatetimeUtils.toTimeFormat(FunctionLogic.getFinishTime(gameData, td) - now));
    }
}
