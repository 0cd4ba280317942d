package com.quatera.school.scene.farm.farmlayer.deco;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.deco.Func2DecoImage;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.scene.farm.FarmLayer;

/**
 * Picking spot (function type 2). All copies share one function level; copy func2Index (set by
 * FarmLogic.calcFunc2Position) is open while the level is above it, as in ViewFunc2Object. An
 * open spot is ready required_sec seconds after its last pick; a tap then gives one of the
 * function's items while a character plays the pick animation.
 */
public class Func2Object extends FunctionDecoObject {

    public Func2Object(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage image) {
        super(rootStage, farmLayer, td, image);
        refresh();
    }

    private boolean isOpenSpot() {
        return getLevel() > td.func2Index;
    }

    /**
     * Image states of Func2DecoImage: 0 closed or being set up, 1 waiting, 2 ready.
     */
    @Override
    public void refresh() {
        if (animating) {
            return;
        }
        final Func2DecoImage image = (Func2DecoImage) decoImage;
        if (refreshRepairMarker()) {
            image.setState(gameData, 0, 0);
            return;
        }
        setMarker(null, 0);
        if (!isOpenSpot()) {
            image.setState(gameData, 0, 0);
        } else if (FunctionLogic.isSpotReady(td, func, System.currentTimeMillis())) {
            image.setState(gameData, 0, 2);
        } else {
            image.setState(gameData, 0, 1);
        }
    }

    @Override
    protected boolean tapAction(long now) {
        if (!isOpenSpot() || !FunctionLogic.isSpotReady(td, func, now)) {
            return false;
        }
        final Item item = FunctionLogic.choosePickItem(gameData, func);
        if (item == null) {
            return false;
        }
        if (!giveItem(item, 1, 0)) {
            return true;
        }
        td.set_time = now;
        gameData.sessionData.isModifySaveData = true;
        QuestManager.progressQuestType7(gameData);
        QuestManager.progressQuestType32(gameData, func.id);

        final int charaId = findStartChara(AnimationLinkHolder.INSTANCE.findPick(shop.id));
        if (charaId < 0) {
            refresh();
            return true;
        }
        final Func2DecoImage image = (Func2DecoImage) decoImage;
        animating = true;
        image.setState(gameData, charaId, 3);
        addAction(Actions.delay(image.getAnimationTime() + 0.25f, Actions.run(new Runnable() {
            @Override
            public void run() {
                animating = false;
                refresh();
            }
        })));
        return true;
    }

    @Override
    String getStatusText(long now) {
        if (!isOpenSpot()) {
            return LocalizeHolder.INSTANCE.getText("function_text_spot_closed");
        }
        return LocalizeHolder.INSTANCE.getText("function_text_spot_next",
                DatetimeUtils.toTimeFormat(td.set_time + func.required_sec * 1000L - now));
    }
}
