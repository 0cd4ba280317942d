package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.entity.FarmMode;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.TileUtil;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.farmlayer.MoveDecoLayer;

/**
 * Buttons shown while a deco is being placed or moved (cancel, flip, storage, OK), working on the
 * deco of farmLayer.moveDecoLayer. The farm buttons are hidden meanwhile.
 * <p>
 * startDeploy places a new deco (from the shop or from storage). With commitOnConfirm the tool
 * puts the tile itself on OK and then runs onSuccess; without it (limited and sale items) OK only
 * runs onSuccess and ShopScene puts the tile once the purchase went through, reading
 * moveDecoLayer.currentTd and clickStorage. startMove moves a deco already on the farm.
 */
public class MoveTool extends Group {
    /** Set when the deco went to storage instead of onto the farm. */
    public boolean clickStorage;

    private static final float GAP = 30;
    private static final int QUEST_DECO_ID = 10001;

    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final TopButton cancelButton;
    private final TopButton storageButton;
    private Runnable onSuccess;
    private Runnable onCancel;
    private boolean commitOnConfirm;
    private boolean moving;
    private int fromX;
    private int fromY;
    private boolean fromFlip;

    public MoveTool(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(rootStage.getWidth(), rootStage.getHeight());
        setTouchable(Touchable.childrenOnly);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion base = common.findRegion("common_button_round");
        cancelButton = createButton(base, common.findRegion("common_icon_no"), this::cancel);
        final TopButton flipButton = createButton(base, common.findRegion("common_icon_flip"), this::flip);
        storageButton = createButton(base, common.findRegion("common_icon_box"), this::store);
        final TopButton okButton = createButton(base, common.findRegion("common_icon_ok"), this::confirm);
        final TopButton[] buttons = {cancelButton, flipButton, storageButton, okButton};
        final float step = okButton.getWidth() * okButton.getScaleX() + GAP;
        for (int i = 0; i < buttons.length; i++) {
            PositionUtil.setAnchor(buttons[i], Align.bottom, (i - (buttons.length - 1) / 2f) * step, 20);
        }
        setVisible(false);
    }

    /**
     * Places a new deco: FarmScene.startDeployDeco hands over here. The deco starts at the free
     * place nearest to the middle of the screen. Storage is offered only for decos from the shop;
     * during the tutorials there is neither cancel nor storage.
     */
    public void startDeploy(int shopId, boolean fromShop, Runnable onSuccess, Runnable onCancel, boolean commitOnConfirm) {
        this.onSuccess = onSuccess;
        this.onCancel = onCancel;
        this.commitOnConfirm = commitOnConfirm;
        moving = false;
        clickStorage = false;
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NEW_DECO);
        final TileData td = new TileData();
        td.id = shopId;
        farmScene.farmLayer.moveDecoLayer.setDecoNearCenter(td);
        open(fromShop);
    }

    /**
     * Moves a deco already on the farm: it leaves the grid until OK puts it at its new place,
     * cancel puts it back, or storage keeps it in the warehouse storage.
     */
    public void startMove(TileData td) {
        onSuccess = null;
        onCancel = null;
        commitOnConfirm = true;
        moving = true;
        clickStorage = false;
        fromX = td.x;
        fromY = td.y;
        fromFlip = td.is_flip;
        rootStage.gameData.sessionData.setFarmMode(FarmMode.MOVE_DECO);
        final MoveDecoLayer layer = farmScene.farmLayer.moveDecoLayer;
        layer.takeOut(td);
        farmScene.farmLayer.refresh();
        layer.setDeco(td);
        open(true);
    }

    public void hide() {
        setVisible(false);
        setTouchable(Touchable.childrenOnly);
    }

    private void open(boolean storage) {
        final boolean tutorial = farmScene.isTutorial() || farmScene.isSecondTutorial();
        cancelButton.setVisible(!tutorial);
        storageButton.setVisible(storage && !tutorial);
        setTouchable(Touchable.childrenOnly);
        setVisible(true);
        toFront();
        farmScene.iconLayer.setVisible(false);
    }

    private void confirm() {
        final MoveDecoLayer layer = farmScene.farmLayer.moveDecoLayer;
        if (!layer.canPlace()) {
            rootStage.seManager.play("se/failed.wav");
            return;
        }
        final TileData td = layer.currentTd;
        clickStorage = false;
        if (moving) {
            put(td);
            close();
            return;
        }
        if (!commitOnConfirm) {
            // Waits for ShopScene.finishDeployFarmDeco, which puts the tile and hides the tool.
            setTouchable(Touchable.disabled);
            onSuccess.run();
            return;
        }
        // As ShopScene.finishDeployFarmDeco does: counted before the tile joins the grid.
        final GameData gameData = rootStage.gameData;
        if (td.id == QUEST_DECO_ID) {
            QuestManager.progressQuestType9(gameData);
        }
        QuestManager.progressQuestType21(gameData, td);
        QuestManager.progressQuestType24(gameData, td);
        put(td);
        close();
        onSuccess.run();
    }

    private void cancel() {
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
        if (moving) {
            final TileData td = farmScene.farmLayer.moveDecoLayer.currentTd;
            td.x = fromX;
            td.y = fromY;
            td.is_flip = fromFlip;
            put(td);
        }
        close();
        if (onCancel != null) {
            onCancel.run();
        }
    }

    private void flip() {
        farmScene.farmLayer.moveDecoLayer.flip();
    }

    /**
     * A bought deco is paid for by onSuccess as usual; without commitOnConfirm ShopScene adds it to
     * storage after the purchase.
     */
    private void store() {
        final MoveDecoLayer layer = farmScene.farmLayer.moveDecoLayer;
        final TileData td = layer.currentTd;
        clickStorage = true;
        final Vector2 pos = rootStage.effectLayer.stageToLocalCoordinates(layer.getDecoStagePosition(new Vector2()));
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
        if (moving || commitOnConfirm) {
            UserDataManager.addStorage(rootStage.gameData, td.id, 1);
        }
        close();
        rootStage.effectLayer.showStoreDeco(farmScene.iconLayer, td.id, (int) pos.x, (int) pos.y, 0);
        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    private void put(TileData td) {
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
        TileUtil.putTile(rootStage, rootStage.gameData.tiles, farmScene.farmLayer, td);
        rootStage.gameData.sessionData.isModifySaveData = true;
        farmScene.farmLayer.refresh();
    }

    private void close() {
        farmScene.farmLayer.moveDecoLayer.clearDeco();
        hide();
        farmScene.iconLayer.setVisible(true);
    }

    private TopButton createButton(TextureAtlas.AtlasRegion base, TextureAtlas.AtlasRegion icon, final Runnable onClick) {
        final TopButton button = new TopButton(rootStage, base, icon) {
            @Override
            public void onClick() {
                onClick.run();
            }
        };
        addActor(button);
        return button;
    }
}
