/*
 * Builds a reward-receipt dialog that shows the notice's main reward and an optional powerup item
 * in one row, each with a count when there is more than one. setUp uses shouldShowMainItem and
 * shouldShowPowerupItem to pick which item actors go into the row. When the dialog is tapped,
 * closeScene runs first and may also close the parent InfoScene, either when it has no entries
 * left or when a ranking milestone is complete. After that, a gain effect plays on the InfoScene's
 * farm scene for reward types 2, 4 and 3.
 */
package com.quatera.school.scene.info.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.scene.info.InfoScene;
import com.quatera.school.scene.info.model.InfoModel;
import java.util.Locale;

public class SingleReceiveDialog extends ReceiveDialog {

    private final InfoData infoData;
    private final InfoScene infoScene;
    private final InfoModel infoModel;
    private final IntIntMap.Entry powerupItem;

    /**
     * The InfoModel is built from the same InfoData and is used here only for the reward name in
     * the tap debug log.
     */
    public SingleReceiveDialog(RootStage rootStage, InfoData infoData, InfoScene infoScene,
                               IntIntMap.Entry powerupItem) {
        super(rootStage, infoScene);
        this.infoData = infoData;
        this.infoScene = infoScene;
        this.infoModel = new InfoModel(infoData, rootStage);
        this.useAnimation = infoScene.useAnimation;
        this.powerupItem = powerupItem;
    }

    @Override
    protected void setUp(Group root) {
        HorizontalGroup itemRow = new HorizontalGroup();
        // The main item is hidden only when a nonzero powerup count equals rewardCount. For
        // example, rewardCount 3 with powerup value 3 shows only the powerup, and rewardCount 3
        // with powerup value 2 shows both.
        if (shouldShowMainItem()) {
            itemRow.addActor(createMainItemActor());
        }
        if (shouldShowPowerupItem()) {
            itemRow.addActor(createPowerupItemActor());

            LabelObject powerupText = new LabelObject(LabelObject.FontType.DEFAULT, 20, rootStage.getEnvironment().getLang());
            powerupText.setText(LocalizeHolder.INSTANCE.getText("roulette_text19"));
            powerupText.pack();
            root.addActor(powerupText);
            // The powerup caption is anchored at 115, below the item row, which is anchored at
            // 160.
            PositionUtil.setAnchor(powerupText, 4, 0, 115f);
        }

        // Packing sizes the row from its children before it is anchored, so the anchor uses the
        // real width.
        itemRow.pack();
        root.addActor(itemRow);
        PositionUtil.setAnchor(itemRow, 4, 0, 160f);
    }

    private Actor createMainItemActor() {
        Group mainActor = new Group();
        mainActor.setSize(rowHeight(), rowHeight());
        Actor icon = new InfoModelAdapter(rootStage, infoScene, infoData).item();
        mainActor.addActor(icon);
        // The icon is scaled so that its longer side fits rowHeight() - 40, with the scale capped
        // at 2. If that size were 100, a 50x100 icon gets 1.0, and a 20x40 icon would get 2.5 but
        // is capped to 2.
        icon.setScale(Math.min(fitScale(icon.getWidth(), icon.getHeight(), rowHeight() - 40f), 2));
        PositionUtil.setAnchor(icon, 4, 0, 25f);
        // A count of 1 is never drawn, and reward type 16 (a character, looked up through
        // CharaHolder in InfoModel) never shows a count.
        if (infoData.rewardCount >= 2 && infoData.rewardType != 16) {
            // キャラ報酬は個数を表示しない
            TextObject count = new TextObject(rootStage, 256, 64);
            // The count text is registered in autoDisposables so the dialog releases it along with
            // its other resources.
            autoDisposables.add(count);
            count.setFont(1);
            count.setText(String.valueOf(infoData.rewardCount), 26f, 0, ColorConstants.TEXT_BASIC, -1);
            mainActor.addActor(count);
            PositionUtil.setAnchor(count, 4, 0, -25f);
        }
        return mainActor;
    }

    private Actor createPowerupItemActor() {
        // This returns an empty placeholder actor for a null entry, although setUp only calls this
        // method when shouldShowPowerupItem is true.
        if (powerupItem == null) {
            return new Actor();
        }
        Group actor = new Group();
        actor.setSize(rowHeight(), rowHeight());

        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        // The atlas region name comes from the item id, so key 7 gives "item7". Locale.ROOT keeps
        // the digits in ASCII under any default locale.
        String itemKey = String.format(Locale.ROOT, "item%d", powerupItem.key);
        Actor icon = new AtlasImage(atlas.findRegion(itemKey));
        actor.addActor(icon);
        icon.setScale(Math.min(fitScale(icon.getWidth(), icon.getHeight(), rowHeight() - 40f), 2));
        PositionUtil.setAnchor(icon, 4, 0, 25f);
        if (powerupItem.value >= 2) {
            TextObject count = new TextObject(rootStage, 256, 64);
            autoDisposables.add(count);
            count.setFont(1);
            count.setText(String.valueOf(powerupItem.value), 26f, 0, ColorConstants.TEXT_BASIC, -1);
            actor.addActor(count);
            // The powerup count sits at -20, slightly higher than the main item's -25.
            PositionUtil.setAnchor(count, 4, 0, -20);
        }
        return actor;
    }

    private boolean shouldShowMainItem() {
        return powerupItem == null
                || powerupItem.value == 0
                || infoData.rewardCount != powerupItem.value;
    }

    private boolean shouldShowPowerupItem() {
        return powerupItem != null && powerupItem.value != 0;
    }

    @Override
    protected void tapped() {
        Logger.debug("受け取るボタン tapped [id = '" + infoData.id + "', name = '" + infoModel.getName() + "', amount = " + infoData.rewardCount + "]");
        // The dialog is closed before the effect starts, so the effect plays on farmScene after
        // the info screens are gone.
        closeScene();
        // Reward types other than 2, 4 and 3 close the dialog without playing any effect.
        switch (infoData.rewardType) {
            case 2:
                rootStage.effectLayer.showGetXp(infoScene.farmScene, infoData.rewardCount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                break;
            case 4:
                rootStage.effectLayer.showGetRuby(infoScene.farmScene, infoData.rewardCount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                break;
            case 3:
                rootStage.effectLayer.showGetShell(infoScene.farmScene, infoData.rewardCount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                break;
        }
    }

    @Override
    public void closeScene() {
        super.closeScene();
        if (shouldCloseInfoScene()) {
            infoScene.closeScene();
        }
    }

    private boolean shouldCloseInfoScene() {
        // An empty notice list means nothing is left to show, so the InfoScene is closed as well.
        if (infoScene.getArray().size == 0) {
            return true; // お知らせ0件で終了
        }
        long now = System.currentTimeMillis();
        // The milestone is checked against the current wall-clock time in milliseconds.
        if (RankingEventManager.isCompleteMilestone(rootStage.gameData, now)) {
            return true; // マイルストーン達成で終了
        }
        return false;
    }

    /**
     * The scale is taken from the longer side, so the whole icon fits inside a square of side
     * fitSize.
     */
    private static float fitScale(float width, float height, float fitSize) {
        return width < height ? fitSize / height : fitSize / width;
    }
}
