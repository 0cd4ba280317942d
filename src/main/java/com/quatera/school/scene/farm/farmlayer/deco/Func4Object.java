package com.quatera.school.scene.farm.farmlayer.deco;

import com.quatera.school.component.DecoImage;
import com.quatera.school.component.EmoObject;
import com.quatera.school.component.deco.Func4DecoImage;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmLayer;

import java.util.List;

/**
 * Function type 4: makes the running item and then the slot items (one slot per level) one after
 * another. Finished items gather in the function products; a tap takes them all.
 */
public class Func4Object extends FunctionDecoObject {

    public Func4Object(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage image) {
        super(rootStage, farmLayer, td, image);
        refresh();
    }

    /**
     * Moves finished items to the products, then sets the image: 0 level 0 or being set up, 2
     * making, 1 idle; a balloon shows the first waiting product.
     */
    @Override
    public void refresh() {
        if (animating || refreshClosed()) {
            return;
        }
        final Func4DecoImage image = (Func4DecoImage) decoImage;
        FunctionLogic.advanceQueue(gameData, td, func, System.currentTimeMillis());
        final List<Integer> products = UserDataManager.getFunctionProduct(gameData, func.id);
        if (products.isEmpty()) {
            setMarker(null, 0);
        } else {
            setMarker(EmoObject.EmoType.EXCLAMATION, products.get(0));
        }
        image.setState(gameData, 0, FunctionLogic.isProducing(td) ? 2 : 1);
    }

    /**
     * Takes the products oldest first until the warehouse is full.
     */
    @Override
    protected boolean tapAction(long now) {
        if (getLevel() == 0) {
            return false;
        }
        FunctionLogic.advanceQueue(gameData, td, func, now);
        final List<Integer> products = UserDataManager.getFunctionProduct(gameData, func.id);
        if (products.isEmpty()) {
            return false;
        }
        float delay = 0;
        for (int productId : products) {
            final Item item = ItemHolder.INSTANCE.findById(productId);
            if (!giveItem(item, 1, delay)) {
                break;
            }
            UserDataManager.takeFunctionProduct(gameData, func.id);
            QuestManager.progressQuestType10(gameData, item.id);
            delay += 0.3f;
        }
        refresh();
        return true;
    }

    @Override
    protected void playStartAnimation() {
        playStartAnimation(0);
    }

    @Override
    String getStatusText(long now) {
        final String slots = LocalizeHolder.INSTANCE.getText("function_text_slots",
                UserDataManager.getSlotItems(gameData, func.id).size(), getLevel());
        if (!FunctionLogic.isProducing(td)) {
            return slots;
        }
        return getProductionText(now) + " " + slots;
    }
}
