package com.quatera.school.scene.farm.farmlayer.deco;

import com.quatera.school.component.DecoImage;
import com.quatera.school.component.EmoObject;
import com.quatera.school.component.deco.Func3DecoImage;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.scene.farm.FarmLayer;

/**
 * Function type 3: makes one item at a time. While the item is made the active animation runs;
 * a finished item waits in a balloon until the deco is tapped.
 */
public class Func3Object extends FunctionDecoObject {

    public Func3Object(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage image) {
        super(rootStage, farmLayer, td, image);
        refresh();
    }

    /**
     * Image states of Func3DecoImage: 0 level 0 or being set up, 2 making, 1 idle or finished.
     */
    @Override
    public void refresh() {
        if (animating || refreshClosed()) {
            return;
        }
        final Func3DecoImage image = (Func3DecoImage) decoImage;
        final long now = System.currentTimeMillis();
        if (FunctionLogic.isFinished(gameData, td, now)) {
            setMarker(EmoObject.EmoType.EXCLAMATION, td.item_id);
            image.setState(gameData, 0, 1);
        } else if (FunctionLogic.isProducing(td)) {
            setMarker(null, 0);
            image.setState(gameData, 0, 2);
        } else {
            setMarker(null, 0);
            image.setState(gameData, 0, 1);
        }
    }

    @Override
    protected boolean tapAction(long now) {
        if (!FunctionLogic.isFinished(gameData, td, now)) {
            return false;
        }
        final Item item = ItemHolder.INSTANCE.findById(td.item_id);
        if (giveItem(item, 1, 0)) {
            td.item_id = 0;
            td.set_time = 0;
            gameData.sessionData.isModifySaveData = true;
            QuestManager.progressQuestType10(gameData, item.id);
            refresh();
        }
        return true;
    }

    /**
     * A character living on the farm comes to work (start animation), then the state follows the
     * tile again.
     */
    @Override
    protected void playStartAnimation() {
        playStartAnimation(1);
    }

    @Override
    String getStatusText(long now) {
        if (FunctionLogic.isFinished(gameData, td, now)) {
            return LocalizeHolder.INSTANCE.getText("function_text_ready");
        }
        return getProductionText(now);
    }
}
