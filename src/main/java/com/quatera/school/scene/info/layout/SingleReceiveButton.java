/*
 * Per-row receive button in the info scene. On click, it either receives one entry or, when there
 * is no room for it, opens the expansion dialog for the warehouse type matching the reward item.
 * Receiving uploads save data and then asks InfoManager to receive the entry. On success it shows
 * a SingleReceiveDialog with at most one power-up gain, hides the row, removes the entry from the
 * scene's list and slides later rows up. A failure in either step hides the loading layer and
 * closes the info scene.
 */
package com.quatera.school.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.InfoManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.info.InfoScene;
import com.quatera.school.scene.warehouse.layout.WarehouseExpansionConfirmDialog;

public class SingleReceiveButton extends CommonSmallButton {

    private TextObject textObject;
    private final InfoScene infoScene;
    /**
     * Row actor this button belongs to; it is hidden and used as the reference for sliding rows
     * after a successful receive.
     */
    private final Actor row;
    private final InfoData infoData;

    public SingleReceiveButton(RootStage rootStage, InfoScene scene, Actor row, InfoData data) {
        super(rootStage);
        this.infoScene = scene;
        this.row = row;
        this.infoData = data;
    }

    @Override
    public void onClick() {
        // The receivable check looks at this entry alone; when it fails, the expansion dialog is
        // shown over the info scene instead of being queued.
        if (WarehouseManager.isReceivable(rootStage.gameData, infoData)) {
            receive(row);
        } else {
            final WarehouseManager.WarehouseType warehouseType = WarehouseManager.itemIdToType(infoData.rewardId); //受け取るアイテムに対応する入れ物タイプ
            WarehouseExpansionConfirmDialog dialog = new WarehouseExpansionConfirmDialog(rootStage, infoScene.farmScene,
                    warehouseType);
            dialog.showScene(infoScene);
        }
    }

    @Override
    public void init() {
        super.init();

        setScale(1f);
        // Unlike the receive-all button, both axes shrink by the same 0.59375, so single-argument
        // setScale is enough for the children.
        setSize(getWidth() * 0.59375f, getHeight() * 0.59375f);

        imageGroup.setSize(imageGroup.getWidth() * 0.59375f, imageGroup.getHeight() * 0.59375f);
        image.setScale(image.getScaleX() * 0.59375f);
        shadow.setScale(shadow.getScaleX() * 0.59375f);
        touchArea.setScale(touchArea.getScaleX() * 0.59375f);

        PositionUtil.setCenter(imageGroup, 0, 0);
        PositionUtil.setCenter(image, 0, 0);
        PositionUtil.setCenter(shadow, 5, -5);
        PositionUtil.setCenter(touchArea, 0, 0);

        textObject = new TextObject(rootStage, 128, 32);
        imageGroup.addActor(textObject);
        textObject.setFont(1);
        textObject.setColor(Color.WHITE);
        final String text = LocalizeHolder.INSTANCE.getText("w_receive", "");
        int[] texts = textObject.setText(text, 30, 0, -1);
        // A label width over 75 is scaled down to fit, e.g. a measured width of 150 halves the
        // scale.
        if (texts[0] > 75f) {
            textObject.setScale(textObject.getScaleX() / texts[0] * 75f);
        }
        PositionUtil.setCenter(textObject, 0, 0);
    }

    @Override
    public void dispose() {
        textObject.dispose();
    }

    private void receive(final Actor row) {
        // This local takes the info scene's root stage and shadows the inherited field for the
        // rest of the method.
        final RootStage rootStage = infoScene.rootStage;
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();

        // Power-up counts are captured before the requests so createShownDialog can report what
        // this receive added.
        final int[] powerUpItemIds = new int[]{20001, 20002, 20003};

        // ダイアログのパワーアップアイテム描画用
        final IntIntMap previousPowerUpItems = new IntIntMap();
        for (int powerUpItemId : powerUpItemIds) {
            previousPowerUpItems.put(powerUpItemId,
                    WarehouseManager.getWarehouse(rootStage.gameData, powerUpItemId));
        }

        final InfoManager.InfoCallback infoCallback = new InfoManager.InfoCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                final SceneObject dialog = createShownDialog();
                                dialog.showScene(infoScene);

                                row.setVisible(false);
                                // removeValue with false matches by equals; the receive-all
                                // button's visibility is then refreshed for the shorter list.
                                infoScene.getArray().removeValue(infoData, false);
                                infoScene.refreshMultipleReceiveButtonVisible();
                                final Array<Actor> actorArray = infoScene.actorArray;
                                // Every actor after the hidden row moves up by 77; if the row is
                                // not in actorArray, indexOf gives -1 and all actors move.
                                final int rowIndex = actorArray.indexOf(row, false);
                                for (int i = 0; i < actorArray.size; i++) {
                                    if (i > rowIndex) {
                                        actorArray.get(i).addAction(Actions.moveBy(0, 77));
                                    }
                                }
                            }
                        });
                    }
                });
            }

            // Ids are checked in the order 20001, 20002, 20003, and only the first with a non-zero
            // change is passed on, e.g. 3 before and 5 after gives an entry with value 2; with no
            // change the dialog gets null.
            public SceneObject createShownDialog() {
                for (int powerUpItemId : powerUpItemIds) {
                    final int count = WarehouseManager.getWarehouse(rootStage.gameData, powerUpItemId)
                            - previousPowerUpItems.get(powerUpItemId, 0);
                    if (count != 0) {
                        final IntIntMap.Entry addedPowerUpItem = new IntIntMap.Entry();
                        addedPowerUpItem.key = powerUpItemId;
                        addedPowerUpItem.value = count;
                        return new SingleReceiveDialog(rootStage, infoData, infoScene, addedPowerUpItem);
                    }
                }
                return new SingleReceiveDialog(rootStage, infoData, infoScene, null);
            }

            @Override
            public void onFailure() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                infoScene.closeScene();
                            }
                        });
                    }
                });
            }
        };

        // Receiving starts only after the save upload succeeds and runs on the game thread; an
        // upload failure closes the info scene without calling InfoManager.receive.
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoManager.receive(rootStage, infoScene.farmScene, infoData, infoCallback);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                infoScene.closeScene();
                            }
                        });
                    }
                });
            }
        });
    }
}
