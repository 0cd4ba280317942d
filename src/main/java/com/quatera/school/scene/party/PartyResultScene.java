/*
 * Shows the window after a party with the crown, XP and, during a ranking event, event-point
 * rewards plus any bonus, along with a receive button. Receiving, by button or back, runs
 * onReceive. It may advance the tutorial story. Then updateSaveData uses up the requested items,
 * grants the rewards, schedules the next party and updates the decoration milestone. Reward
 * effects are played next. The window then closes in one of three ways: it waits for the tutorial
 * to finish, opens a decoration unlock dialog, or fades out and closes this scene with its parent
 * scenes.
 */
package com.quatera.school.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.RibbonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.PartyData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.EffectLayer;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.party.model.PartyOpenInfo;

class PartyResultScene extends RibbonWindow {
    private final FarmScene farmScene;
    private final PartyEffectScene effectScene;

    /**
     * Holds the requested items, the reward values, the character id and whether a ranking event
     * is open.
     */
    private final PartyOpenInfo info;

    public PartyResultScene(RootStage rootStage, FarmScene farmScene, PartyEffectScene effectScene, PartyOpenInfo info) {
        super(rootStage, true);
        this.farmScene = farmScene;
        this.info = info;
        this.effectScene = effectScene;
    }

    @Override
    protected void init(Group root) {
        // Loading must finish so that the common atlas can be fetched below.
        rootStage.assetManager.finishLoading();
        super.init(root);

        String title = LocalizeHolder.INSTANCE.getText("di_text18", "");
        this.title.setText(title, 29, 0, Color.WHITE, -1);

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        // アイテム画像群
        Group crownLine = new Group();
        // Each icon takes a 120-pixel slot: three slots while a ranking event is open, otherwise
        // two.
        crownLine.setSize((info.isRankingEventOpening ? 3 : 2) * 120, 120);
        window.addActor(crownLine);
        PositionUtil.setAnchor(crownLine, 1, 0, 20);

        Icon haveCrown = new Icon(common.findRegion("common_icon_money1"), info.reward.crown);
        crownLine.addActor(haveCrown);
        PositionUtil.setAnchor(haveCrown, 8, 0, 0);
        Icon oilXP = new Icon(common.findRegion("common_icon_XP"), info.reward.xp);
        crownLine.addActor(oilXP);
        PositionUtil.setAnchor(oilXP, 8, 120, 0);
        if(info.isRankingEventOpening) {
        	int bonusPoint = RankingEventManager.getPartyBonusPoint(rootStage.gameData);
        	// The shown points are the base reward plus the bonus, the same sum that
        	// updateSaveData adds.
        	int point = info.reward.rankingEventPoint + bonusPoint;
	        Icon eventPoint = new Icon(common.findRegion("common_icon_event2"), point);
	        crownLine.addActor(eventPoint);
	        PositionUtil.setAnchor(eventPoint, 8, 240, 0);

	        if(bonusPoint != 0) {
				LabelObject t = new LabelObject(LabelObject.FontType.ALPHABET, 24, rootStage.getEnvironment().getLang());
		    	String text = RankingEventManager.getBonusText(bonusPoint);
		    	t.setText(text);
		    	t.setAlignment(8);
		    	t.setColor(ColorConstants.RANKING_EVENT_BONUS_TEXT);
		    	crownLine.addActor(t);
		    	PositionUtil.setAnchor(t, 8, 240, -60);
	        }
        }

        CommonSmallButton receiveBtn = new CommonSmallButton(rootStage, 3) {
            @Override
            public void init() {
                super.init();
                // Widens the button and its shadow by 1.2 horizontally, then centres them again,
                // with the shadow offset by 7, -7.
                image.setScaleX(image.getScaleX() * 1.2f);
                shadow.setScaleX(shadow.getScaleX() * 1.2f);
                PositionUtil.setCenter(image, 0, 0);
                PositionUtil.setCenter(shadow, 7, -7);
            }

            @Override
            public void onClick() {
                Logger.debug("Receive");
                onReceive();
            }
        };
        window.addActor(receiveBtn);
        receiveBtn.setDefaultScale(0.8f);

        TextObject statusText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(statusText);
        statusText.setFont(1);
        statusText.setText(LocalizeHolder.INSTANCE.getText("w_receive", ""), 36, 0, Color.WHITE, -1);
        receiveBtn.imageGroup.addActor(statusText);
        PositionUtil.setCenter(statusText, 0, 0);

        PositionUtil.setCenter(receiveBtn, 0, -100);

        rootStage.seManager.play("se/success1.mp3");
    }

    private void onReceive() {
        if (PartyManager.isPartyTutorial(rootStage.gameData)) {
            int parttyProg = UserDataManager.getStoryProgress(rootStage.gameData, 12);
            // At tutorial progress 60, receiving moves the story to its next action.
            if (parttyProg == 60) {
                farmScene.storyManager.nextAction();
            }
        }
        updateSaveData();

        int x = (int) (RootStage.GAME_WIDTH / 2);
        int y = (int) (RootStage.GAME_HEIGHT / 2);
        EffectLayer effect = rootStage.effectLayer;

        // count gives each reward effect its index in the sequence; the event-point effect comes
        // last, so count is not increased after it.
        int count = 0;
        if (info.reward.xp > 0) {
            effect.showGetXp(farmScene, info.reward.xp, x, y, count);
            count++;
        }
        if (info.reward.crown > 0) {
            effect.showGetShell(farmScene, info.reward.crown, x, y, count);
            count++;
        }
        if (info.reward.rankingEventPoint > 0) {
        	int bonusPoint = RankingEventManager.getPartyBonusPoint(rootStage.gameData);
        	int point = info.reward.rankingEventPoint + bonusPoint;
            effect.showGetEventPoint(farmScene, point, x, y, count);
        }

        if (PartyManager.isPartyTutorial(rootStage.gameData)) {
            closeTutorial();
        } else {
            PartyData partyData = rootStage.gameData.userData.party_data;
            // total_party_count was already increased in updateSaveData, so the unlock dialog
            // appears once that total reaches the decoration's milestone.
            if(info.reward.roomDeco != 0 && info.reward.roomDecoCount <= partyData.total_party_count ) {
                closeScene();
                PartyUnlockRoomDecoDialog unlockDeco = new PartyUnlockRoomDecoDialog(rootStage, effectScene, info.charaId, info.reward.roomDeco);
                unlockDeco.showScene(effectScene);
            } else {
        	// The fade-out hides the closing of this scene, the effect scene and the party scene
        	// before fading back in.
        	rootStage.fadeLayer.fadeOut(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                        effectScene.closeScene();
                        effectScene.partyScene.closeScene();
                        rootStage.fadeLayer.fadeIn(null);
                    }
                });
            }
        }
    }

    private void updateSaveData() {
        ApiCause apiCause = new ApiCause(ApiCause.CauseType.DINNER, "execute party.");
        for (IntIntMap.Entry requestItem : info.requestItem.entries()) {
            // A negative amount takes the requested items out of the warehouse.
            WarehouseManager.addWarehouse(rootStage.gameData, requestItem.key, -requestItem.value);
        }
        UserDataManager.addXp(rootStage.gameData, info.reward.xp, apiCause);
        UserDataManager.addShell(rootStage.gameData, info.reward.crown, apiCause);
        CollectionManager.addCharaProgress(rootStage.gameData, info.charaId, info.reward.heart);

        // The next party is created first. The count is then increased, so updateRoomDeco compares
        // its milestone against the new total.
        PartyManager.createNextPartyData(rootStage.gameData, System.currentTimeMillis());
        PartyManager.incrementTotalPartyCount(rootStage.gameData);
        PartyManager.updateRoomDeco(rootStage.gameData);
        //イベントポイント
        int bonusPoint = RankingEventManager.getPartyBonusPoint(rootStage.gameData);
        int point = info.reward.rankingEventPoint + bonusPoint;
        RankingEventManager.addRankingPoint(rootStage.gameData, System.currentTimeMillis(), point);

        // Both milestone updates pass empty callbacks, so nothing follows their completion.
        RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.EVENT_POINT, 0, point, new Runnable() {
			@Override
			public void run() {
			}
        });
        //クラウン
        RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, info.reward.crown, new Runnable() {
			@Override
			public void run() {
			}
        });
    }

    private void closeTutorial() {
        // ストーリー進行が完了するまで待ってから閉じる
        addAction(Actions.forever(Actions.delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (UserDataManager.getStoryProgress(rootStage.gameData, 12) == 100) {
                            clearActions();
                            closeScene();
                            effectScene.closeScene();
                            effectScene.partyScene.closeScene();
                        }
                    }
                }))
        ));
    }

    @Override
    protected boolean onBack() {
        // Back does nothing during the party tutorial; otherwise it receives the rewards like the
        // button before closing.
        if (PartyManager.isPartyTutorial(rootStage.gameData)) return false;
        onReceive();
        return super.onBack();
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // Refreshes the room-shop badge with the number of new home decorations, which
        // updateRoomDeco may have increased.
        farmScene.iconLayer.showRoomShopBadge(rootStage.gameData.homeData.new_home_deco.size());
    }

    private class Icon extends Group {
        private final AtlasImage image;

        public Icon(TextureAtlas.AtlasRegion imageSrc, int count) {
            setSize(90, 100);

            image = new AtlasImage(imageSrc) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            // Scales the image to 70% of the 90-pixel group width, that is 63 pixels.
            image.setScale(getWidth() * 0.7f / image.getWidth());
            this.addActor(image);
            PositionUtil.setAnchor(image, 1, 0, 20);

            BitmapTextObject textObj = new BitmapTextObject(rootStage, 128, 32);
            autoDisposables.add(textObj);
            textObj.setFont(2);
            // Shows the amount as "+N", such as "+220".
            textObj.setText("+" + Integer.toString(count), 30, 0, ColorConstants.TEXT_BASIC, -1);
            this.addActor(textObj);
            PositionUtil.setAnchor(textObj, 4, 0, 0);
        }
    }

}
