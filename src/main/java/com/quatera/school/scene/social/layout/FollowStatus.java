/*
 * Shows a star icon for the follow relation with one user, and a tap follows or unfollows that
 * user through SocialDataManager. The relation is held in followModel. init builds the three icon
 * variants and picks one, then starts a repeating one-second action that rebuilds followModel from
 * the stored following and follower code lists and redraws the star. A tap branches on followModel
 * and runs the server call behind the loading layer. When the call finishes, the icon is refreshed
 * and a result or error dialog is shown. updateStarIcon swaps in icons created by init, so update
 * is only meaningful after init has run.
 */
package com.quatera.school.scene.social.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.scene.social.SocialDataManager;
import com.quatera.school.scene.social.model.FollowModel;

public class FollowStatus extends AbstractComponent {
    private final RootStage rootStage;

    /**
     * The three star variants are created once in init and reused; updateStarIcon moves one of
     * them into place rather than building new images.
     */
    private AtlasImage followIcon;
    private AtlasImage friendIcon;
    private AtlasImage otherIcon;

    /**
     * The variant currently attached as a child, or null before the first updateStarIcon; it is
     * kept so the old one can be removed before the next is added.
     */
    private AtlasImage starIcon;

    /**
     * Decides both the icon and whether a tap follows or unfollows; overwritten by update and
     * again by the refresh action every second.
     */
    private FollowModel followModel;
    private String targetCode;
    /**
     * Daily cap compared with SocialDataManager's per-day counter in follow; unfollowing has no
     * cap.
     */
    private static final int FOLLOW_COUNT_MAX_PER_DAY = 60;


    public FollowStatus(RootStage rootStage, FollowModel followModel, String targetCode) {
        this.rootStage = rootStage;
        this.followModel = followModel;
        this.targetCode = targetCode;
    }

    @Override
    public void init() {
        this.setSize(50, 50);

        TextureAtlas textureAtlas = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);
        followIcon = new AtlasImage(textureAtlas.findRegion("social_star1"));
        otherIcon = new AtlasImage(textureAtlas.findRegion("social_star2"));
        friendIcon = new AtlasImage(textureAtlas.findRegion("social_star3"));
        updateStarIcon();
        // Repeats forever: wait one second, then recompute. Because the stored lists are re-read
        // on each tick, a change to them reaches the star within about a second, and any
        // followModel passed to update or the constructor is replaced at the next tick.
        this.addAction(Actions.forever(Actions.delay(1.0f, Actions.run(new Runnable() {
            @Override
            public void run() {
                Array<String> followings = SocialDataManager.loadFollowingCodeArray(rootStage.gameData);
                Array<String> followers = SocialDataManager.loadFollowerCodeArray(rootStage.gameData);

                boolean isFollowed = false;
                boolean isFollowing = false;
                // A match in the following list sets the first flag and a match in the follower
                // list sets the second; both lists are scanned in full, and duplicate matches
                // change nothing, so a code in neither list yields valueOf(false, false).
                for (String x : followings) {
                    if (x.equals(targetCode)) {
                        isFollowed = true;
                    }
                }
                for (String y : followers) {
                    if (y.equals(targetCode)) {
                        isFollowing = true;
                    }
                }
                followModel = FollowModel.valueOf(isFollowed, isFollowing);
                updateStarIcon();
            }
        }))));

        // Only a tap gesture on the 50×50 component triggers the follow toggle.
        this.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                onClickStar();
            }
        });
    }

    /**
     * Rebinds the component to another target and redraws at once from the given model; the next
     * refresh tick recomputes the model from the stored lists for the new code.
     */
    public void update(String targetCode, FollowModel followModel) {
        this.targetCode = targetCode;
        this.followModel = followModel;
        updateStarIcon();
    }

    private void updateStarIcon() {
        AtlasImage icon;
        // FOLLOW and FRIEND get their own icons and every other value falls to otherIcon; a null
        // followModel would throw NullPointerException, as switching on a null enum does.
        switch (followModel) {
            case FOLLOW: {
                icon = followIcon;
                break;
            }
            case FRIEND: {
                icon = friendIcon;
                break;
            }
            default: {
                icon = otherIcon;
                break;
            }
        }
        // Detaching the previous star first keeps a single star as a child; if the same icon is
        // chosen again, it is removed and re-added.
        if (starIcon != null) {
            starIcon.remove();
        } // 入れ替え
        starIcon = icon;
        addActor(icon);
        PositionUtil.setCenter(starIcon, 0, 0);
    }

    private void onClickStar() {
        // Taps are ignored when the target code equals this fixed string, so no request is sent
        // for it.
        if ("@@@@@@".equals(this.targetCode)) {
            return;
        }

        // OTHERS and FOLLOWER lead to follow, FOLLOW and FRIEND to unfollow, and any other value
        // does nothing; followModel itself is not changed by the tap.
        switch (followModel) {
            case OTHERS:
            case FOLLOWER: {
                follow();
                break;
            }
            case FOLLOW:
            case FRIEND: {
                unfollow();
                break;
            }
        }
    }

    /**
     * フォローする
     */
    private void follow() {
        // 上限値チェック
        if (SocialDataManager.getFollowCountPerDay(rootStage.gameData) >= FOLLOW_COUNT_MAX_PER_DAY) {
            // Example: with 60 follows already counted today the request is never sent and only
            // this dialog appears; at 59 the call goes ahead, and success raises the count to 60,
            // which blocks the next attempt.
            showErrorDialogFollowMaxPerDay();
            return;
        }

        // The loading layer is shown before the request, and every callback path does its work
        // inside the Runnable handed to hideWaitTime.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();

        SocialDataManager.follow(rootStage, targetCode, new SocialDataManager.SocialCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // The daily counter rises only on success, so failed requests do not use
                        // up the cap. followModel still holds the old value here, so
                        // updateStarIcon redraws the old state until the refresh action rebuilds
                        // it.
                        SocialDataManager.addFollowCountPerDay(rootStage.gameData);
                        QuestManager.progressQuestType29(rootStage.gameData);
                        updateStarIcon();
                        showFollowDialog();
                        onFollow(targetCode);
                    }
                });

            }

            @Override
            public void onFailure(int code, ErrorRes errorRes, ApiResponse response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // With an error body, its code string is parsed as an int (a non-numeric
                        // code throws NumberFormatException) and mapped to a message; with no body
                        // the generic network error dialog is shown.
                        if (errorRes != null) {
                            int errorCode = Integer.parseInt(errorRes.code);
                            showErrorDialog(errorCode);
                        } else {
                            new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
                        }
                    }
                });
            }
        });
    }

    /**
     * Empty hook called last after a successful follow, once the counter, quest, icon and dialog
     * are handled; override it to react to the new follow.
     */
    public void onFollow(String targetCode) {
    }

    /**
     * フォロー完了ダイアログの配置
     */
    private void showFollowDialog() {
        String title = "";
        String message = LocalizeHolder.INSTANCE.getText("s_text24");
        new MessageDialog(rootStage, title, message, true) {
            @Override
            public void onOk() {

            }
        }.showScene(rootStage.popupLayer);
    }

    /**
     * エラーダイアログの配置
     */
    private void showErrorDialog(int errorCode) {
        String message;
        // Only codes 20 and 22 have their own texts; every other code falls back to the network
        // error text.
        switch (errorCode) {
            case 20: {
                message = LocalizeHolder.INSTANCE.getText("s_text1");
                break;
            }
            case 22: {
                message = LocalizeHolder.INSTANCE.getText("s_text2");
                break;
            }
            default: {
                message = LocalizeHolder.INSTANCE.getText("w_network_error");
            }
        }

        String title = "";
        new MessageDialog(rootStage, title, message, true) {
            @Override
            public void onOk() {

            }
        }.showScene(rootStage.popupLayer);
    }

    /**
     * フォロー上限エラーダイアログの配置
     */
    private void showErrorDialogFollowMaxPerDay() {
        String title = "";
        String message = LocalizeHolder.INSTANCE.getText("s_text5");
        new MessageDialog(rootStage, title, message, true) {
            @Override
            public void onOk() {

            }
        }.showScene(rootStage.popupLayer);
    }

    /**
     * フォロー解除
     */
    private void unfollow() {
        // Same loading pattern as follow, but no daily limit is checked and the per-day counter is
        // not touched.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();

        SocialDataManager.unfollow(rootStage, targetCode, new SocialDataManager.SocialCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // As after a follow, followModel is unchanged here; the refresh action
                        // picks up the new relation.
                        updateStarIcon();
                        showUnfollowDialog();
                    }
                });
            }

            @Override
            public void onFailure(int code, ErrorRes errorRes, ApiResponse response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure, with or without an error body, shows the generic network
                        // error dialog; errorRes is not inspected.
                        new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
                    }
                });
            }
        });
    }

    /**
     * フォロー解除完了ダイアログの配置
     */
    private void showUnfollowDialog() {
        String title = "";
        String message = LocalizeHolder.INSTANCE.getText("s_text28");
        new MessageDialog(rootStage, title, message, true) {
            @Override
            public void onOk() {

            }
        }.showScene(rootStage.popupLayer);
    }


}
