/*
 * Handles a receive-all button on the info scene. On click, it narrows the scene's info entries to
 * those that can be received now, uploads save data, and asks InfoManager to receive them. It then
 * shows a summary dialog that includes any power-up item gains. Entries held back by a character
 * lock or by an unfinished home tutorial raise a flag, which the summary dialog turns into a hint.
 * Each asynchronous callback moves to the game thread and hides the loading layer before it
 * touches any scene.
 */
package com.quatera.school.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.logic.InfoManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.info.InfoScene;
import com.quatera.school.scene.info.model.InfoModel;
import com.quatera.school.scene.warehouse.layout.WarehouseExpansionConfirmDialog;

public class MultipleReceiveButton extends CommonButton {
	
	private TextObject textObject;

	private final InfoScene infoScene;
	
	/**
	 * Set to true once any entry is held back by the character-lock filter or the home tutorial
	 * check; MultipleReceiveDialog uses it to decide whether its hint line is visible.
	 */
	private boolean remainDecoOrCharaInfoData = false;
	
	public MultipleReceiveButton(RootStage rootStage, InfoScene scene) {
		super(rootStage);
		this.infoScene = scene;
	}

	@Override
	public void init() {
		super.init();

		setScale(1f);
		// Width shrinks to 62.5% and height to 75%, so image, shadow and touch area are scaled per
		// axis to match; each child is then recentred, with the shadow offset by 5 and -5.
		setSize(getWidth() * 0.625f, getHeight() * 0.75f);
		imageGroup.setSize(imageGroup.getWidth() * 0.625f, imageGroup.getHeight() * 0.75f);
		image.setScale(image.getScaleX() * 0.625f, image.getScaleY() * 0.75f);
		shadow.setScale(shadow.getScaleX() * 0.625f, shadow.getScaleY() * 0.75f);
		touchArea.setScale(touchArea.getScaleX() * 0.625f, touchArea.getScaleY() * 0.75f);

		PositionUtil.setCenter(imageGroup, 0, 0);
		PositionUtil.setCenter(image, 0, 0);
		PositionUtil.setCenter(shadow, 5, -5);
		PositionUtil.setCenter(touchArea, 0, 0);

		textObject = new TextObject(rootStage, 256, 32);
		imageGroup.addActor(textObject);
		textObject.setFont(1);
		textObject.setColor(Color.WHITE);
		final String text = LocalizeHolder.INSTANCE.getText("in_text3", "");
		int[] texts = textObject.setText(text, 30, 0, -1);
		// texts[0] is the measured text width; anything over 145 is scaled down to fit, e.g. a
		// 290-wide label gets half its current scale.
		if (texts[0] > 145f) {
			textObject.setScale(textObject.getScaleX() / texts[0] * 145f);
		}
		PositionUtil.setCenter(textObject, 0, 0);
	}

	@Override
	public void onClick() {
		receiveAll();
	}
	
	@Override
	public void dispose() {
		textObject.dispose();
	}
	
	private void receiveAll() {
		Logger.debug("すべて受け取るボタン - タップ");

		// Both warehouse capacity flags are taken from the scene's full array, not from the
		// filtered list.
		Array<InfoData> infoDatas = WarehouseManager.filterReceivable(rootStage.gameData, infoScene.getArray());
		boolean isCropWarehouseReceivable = WarehouseManager.isReceivable(rootStage.gameData,
				infoScene.getArray(), WarehouseManager.WarehouseType.CROP);
		boolean isProductWarehouseReceivable = WarehouseManager.isReceivable(rootStage.gameData,
				infoScene.getArray(), WarehouseManager.WarehouseType.PRODUCT);

		// A size drop after the character filter means at least one receivable entry is locked, so
		// the hint flag is raised.
		int originalSize = infoDatas.size;
		filterReceivableForCharacter(infoDatas);
		if (originalSize != infoDatas.size) {
			remainDecoOrCharaInfoData = true;
		}

		// With nothing receivable left, the expansion dialog is queued for CROP when the crop
		// warehouse can't receive and for PRODUCT otherwise, and the info scene closes without any
		// save or receive call.
		if (infoDatas.size == 0) {
			final WarehouseManager.WarehouseType type;
			if (!isCropWarehouseReceivable) {
				type = WarehouseManager.WarehouseType.CROP;
			} else {
				type = WarehouseManager.WarehouseType.PRODUCT;
			}
			WarehouseExpansionConfirmDialog dialog = new WarehouseExpansionConfirmDialog(rootStage, infoScene.farmScene,
					type);
			dialog.showQueue();

			infoScene.closeScene();
			return;
		}

		final Array<InfoModel> infoModels = Array.of(InfoModel.class);
		final Array<InfoData> gotDatas = new Array<>();
		final boolean finishHomeTutorial = InfoManager.isFinishHomeTutorial(rootStage);
		for (InfoData data : infoDatas) {
			// Type 15 entries are skipped rather than sent, so they stay in the scene's list and
			// only set the hint flag.
			if (data.rewardType == 15) {
				//ホームチュートリアルクリアまでは受け取れない
				if (!finishHomeTutorial) {
					remainDecoOrCharaInfoData = true;
					continue;
				}
			}
			infoModels.add(new InfoModel(data, rootStage));
			gotDatas.add(data);
		}

		// ダイアログのパワーアップアイテム描画用
		final IntIntMap previousPowerUpItems = new IntIntMap();
		// Counts of the three power-up ids are captured before any request, so the success path
		// can report the difference, e.g. 3 before and 5 after gives 2.
		final int[] powerUpItemIds = new int[]{20001, 20002, 20003};
		for (int powerUpItemId : powerUpItemIds) {
			previousPowerUpItems.put(powerUpItemId,
					WarehouseManager.getWarehouse(rootStage.gameData, powerUpItemId));
		}

		// The loading layer stays up through both asynchronous steps; each exit path hides it with
		// hideWaitTime and does its UI work inside that callback.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		final InfoManager.InfoCallback infoCallback = new InfoManager.InfoCallback() {
			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								final IntIntMap addedPowerUpItems = new IntIntMap();
								for (int powerUpItemId : powerUpItemIds) {
									final int count = WarehouseManager.getWarehouse(rootStage.gameData, powerUpItemId)
											- previousPowerUpItems.get(powerUpItemId, 0);
									addedPowerUpItems.put(powerUpItemId, count);
								}

								MultipleReceiveDialog dialog = new MultipleReceiveDialog(
										rootStage, gotDatas, infoScene,
										remainDecoOrCharaInfoData, addedPowerUpItems);
								dialog.showScene(infoScene);
								// At most one warning follows the summary: crop is checked first,
								// so product is warned about only when crop was fine.
								if (!isCropWarehouseReceivable) {
									showCannotReceiveDialog(WarehouseManager.WarehouseType.CROP);
								} else if (!isProductWarehouseReceivable) {
									showCannotReceiveDialog(WarehouseManager.WarehouseType.PRODUCT);
								}
							}
						});
					}
				});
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

		// Save data is sent first; InfoManager.receiveAll with gotDatas runs only once that upload
		// succeeds, and a failed upload just closes the info scene.
		rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						InfoManager.receiveAll(rootStage, infoScene.farmScene, gotDatas, infoCallback);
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

	private void filterReceivableForCharacter(Array<InfoData> datas) {
		// Iterates over a copy from toArray so that removing from datas mid-loop does not shift
		// the entries still to be visited; removal matches by identity.
		for (InfoData data : datas.toArray(InfoData.class)) {
			if (InfoManager.isBeingLockedCharaReward(data, rootStage.gameData)) {
				datas.removeValue(data, true);
			}
		}
	}

	/**
	 * Queues an expansion dialog whose title is replaced by a red localized line that embeds the
	 * warehouse type's name.
	 */
	private void showCannotReceiveDialog(WarehouseManager.WarehouseType warehouseType) {
		final WarehouseExpansionConfirmDialog dialog = new WarehouseExpansionConfirmDialog(rootStage,
				infoScene.farmScene, warehouseType) {
			@Override
			protected void showTitle() {
				final TextObject titleText = new TextObject(rootStage, 512, 64);
				autoDisposables.add(titleText);
				titleText.setFont(1);
				titleText.setText(LocalizeHolder.INSTANCE.getText("in_text12", warehouseType.getName()), 29,
						0, Color.RED, -1);
				window.addActor(titleText);
				PositionUtil.setCenter(titleText, 0, 100);
			}
		};
		dialog.showQueue();
	}
}
