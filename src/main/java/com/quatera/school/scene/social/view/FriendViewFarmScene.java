/*
 * Shows another user's farm, using a status panel on top and data fetched through
 * SocialDataManager. showFarm resets the panel, raises the loading blocker and starts the request.
 * Both callbacks move onto the game thread: on success they render the farm, store currentData,
 * refresh the panel and may place a mystery box; on failure they show a network error dialog.
 * Tapping a placed box scrolls to it, blocks input for 1.5 seconds, removes it and opens
 * MBoxOpenScene. Closing that scene plays a reward effect and records the receipt with
 * MysteryBoxManager.
 */
package com.quatera.school.scene.social.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.component.LoadingLayer;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.MBoxData;
import com.quatera.school.entity.staticdata.BoxList;
import com.quatera.school.entity.staticdata.BoxListHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.MysteryBoxManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.FarmScroll;
import com.quatera.school.scene.social.SocialDataManager;
import com.quatera.school.scene.social.model.FollowModel;
import com.quatera.school.scene.social.model.UserModel;

public class FriendViewFarmScene extends ViewFarmScene {

    private static final String NETWORK_ERR_TITLE = "";
    private static final String NETWORK_ERR_CONTENT = "w_network_error";
    /**
     * Created in init, so showFarm and the callbacks rely on init having run first.
     */
    public FriendStatus friendStatus;
    private final FarmScene farmScene;


    public FriendViewFarmScene(final RootStage rootStage, final FarmScene farmScene, final UserModel userModel) {
        super(rootStage, userModel);
        useAnimation = false;
        this.farmScene = farmScene;
    }

    protected void init(final Group root) {
        super.init(root);

        // Registered with autoDisposables rather than disposed in this class's dispose.
        friendStatus = new FriendStatus(rootStage, this, userModel);
        autoDisposables.add(friendStatus);
        root.addActor(friendStatus);
        PositionUtil.setAnchor(friendStatus, 4, 0, 5);

        // Called last so that friendStatus exists before the first reset and fetch.
        showFarm(userModel);
    }

    protected void dispose() {
        super.dispose();
    }

    /**
     * Public and repeatable: each call clears the panel first, so the previous user's details are
     * not shown while the new farm loads.
     */
    @Override
    public void showFarm(final UserModel userModel) {
        // The OTHERS argument is not read, because update ignores followModel when the data is
        // null.
        friendStatus.update(null, FollowModel.OTHERS);//一旦リセット
        showWaitBlocker();
        loadAndShow(userModel);
    }

    private void loadAndShow(final UserModel userModel) {
        SocialDataManager.fetchFriendValley(rootStage, userModel.code, new SocialDataManager.SocialCallback<GameData>() {
            @Override
            public void onSuccess(final GameData response) {
                // UI changes are posted to the game thread because the callback may arrive on
                // another thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitBlocker(null);
                        farmLayer.showUserData(response);
                        // Must be assigned before setupMysteryBox, which reads
                        // currentData.coreData.code.
                        currentData = response;
                        // The follow state comes from the userModel passed in, not from the
                        // response.
                        friendStatus.update(currentData, userModel.followModel);
                        setupMysteryBox();
                    }
                });
            }

            @Override
            public void onFailure(final int status, final ErrorRes error, final GameData response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitBlocker(null);
                        // The dialog's OK handler does nothing, so after a failure the scene stays
                        // open with the placeholder panel.
                        shoeErrorDialog();
                    }
                });
            }
        });
    }

    private void shoeErrorDialog() {
        final String title = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
        final String body = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");
        new MessageDialog(rootStage, title, body, true) {
            @Override
            public void onOk() {
            }
        }.showScene(this);
    }

    private void showWaitBlocker() {
        LoadingLayer loadingLayer = rootStage.loadingLayer;
        loadingLayer.showAndInitWaitMode();
        loadingLayer.showNoTips();
    }

    /**
     * Wraps an optional callback for the loading layer; both callers here pass null.
     */
    private void hideWaitBlocker(final Runnable onHide) {
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                if (onHide != null) {
                    onHide.run();
                }
            }
        });
    }

    /**
     * Places a box only when the visited user's code matches mbox.last_user_id and enable_time
     * differs from get_time; for example, equal times mean the box has been taken and nothing is
     * added.
     */
    private void setupMysteryBox() {
        final MBoxData mbox = rootStage.gameData.userData.mbox;
        if (!currentData.coreData.code.equals(mbox.last_user_id)) {
            return;
        }
        if (mbox.enable_time == mbox.get_time) {
            return;
        }
        // Converts the stored position value into farm coordinates; pos[0] is x and pos[1] is y.
        final float[] pos = MysteryBoxManager.getPosition(mbox.position);
        MBoxObject boxObject = new MBoxObject(rootStage) {
            @Override
            public void onTap() {
                FarmScroll scroll = FriendViewFarmScene.this.scroll;
                // Box coordinates are multiplied by the farm scale, e.g. x 400 at scale 0.5
                // scrolls to 200.
                scroll.scrollTo(getX() * farmLayer.farmScale, getY() * farmLayer.farmScale, 100, 100, true, true);
                // The block layer stays visible for the 1.5 s delay, so no further input reaches
                // the farm before the box opens.
                rootStage.blockLayer.setVisible(true);
                FriendViewFarmScene.this.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.blockLayer.setVisible(false);
                        // The reward box id is chosen from game data at the moment of opening, not
                        // when the box was placed.
                        final int newBoxId = MysteryBoxManager.nextBoxId(rootStage.gameData);
                        final BoxList item = BoxListHolder.INSTANCE.findById(newBoxId);

                        // Resolves to the MBoxObject, removing it so it cannot be opened twice.
                        remove();

                        MBoxOpenScene scene = new MBoxOpenScene(rootStage, item) {
                            @Override
                            public void closeScene() {
                                // The reward effect and the receipt are recorded only after the
                                // scene closes.
                                super.closeScene();
                                receiveEffect(item);
                                MysteryBoxManager.receiveBox(rootStage.gameData);
                            }
                        };
                        scene.useAnimation = false;
                        scene.showScene(FriendViewFarmScene.this);
                    }
                })));
            }
        };
        farmLayer.mysteryBoxLayer.addActor(boxObject);
        boxObject.setPosition(pos[0], pos[1], Align.center);
    }

    /**
     * Item types 1 and 2 play currency effects with the value, types 3 to 5 play an item effect
     * keyed by id_specified, and any other type plays nothing; all are centred on the screen.
     */
    private void receiveEffect(final BoxList item) {
        switch (item.item_type) {
            case 1:
                rootStage.effectLayer.showGetShell(farmScene, item.value,RootStage.GAME_WIDTH/2, RootStage.GAME_HEIGHT/2, 1);
                break;
            case 2:
                rootStage.effectLayer.showGetRuby(farmScene, item.value, RootStage.GAME_WIDTH/2, RootStage.GAME_HEIGHT/2, 1);
                break;
            case 3:
            case 4:
            case 5:
                rootStage.effectLayer.showGetItem(farmScene, item.id_specified, item.value, RootStage.GAME_WIDTH/2, RootStage.GAME_HEIGHT/2, 1);
                break;
        }

    }
}
