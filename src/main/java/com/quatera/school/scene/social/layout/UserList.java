/*
 * Shows a horizontally scrolling row of user cards for a fixed list of user codes, fetched in
 * pages of up to PAGING_UNIT. init builds the scroll pane and requests the first page, and
 * scrolling to the right end requests the next codes that have no loaded user. Each page goes
 * through SocialCacheUtil; results are converted to UserModel objects on the game thread and added
 * one per frame at the index the subclass chooses, keeping userModels and the row's actors in the
 * same order. isCallbackRunning blocks a scroll-triggered request until the previous page is fully
 * added or fails.
 */
package com.quatera.school.scene.social.layout;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.school.api.social.model.SocialUser;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.SocialCacheUtil;
import com.quatera.school.scene.social.SocialDataManager;
import com.quatera.school.scene.social.model.UserModel;

public abstract class UserList extends AbstractComponent {
    /**
     * Maximum number of codes sent in one request.
     */
    protected static final int PAGING_UNIT = 20;
    /**
     * Loaded users in display order; its size compared with codeArray decides whether more pages
     * exist.
     */
    private final Array<UserModel> userModels = new Array<>();
    private final Array<Disposable> autoDisposables = new Array<>();
    private final RootStage rootStage;
    private final SocialComponent socialComponent;
    private final Array<String> codeArray;
    private ScrollPaneH scrollPaneH;
    private HorizontalGroup horizontalGroup;
    /**
     * Set when scrolling triggers a page request and cleared when that page's cards are all added,
     * the request fails or onRightEnd gives up; while set, further scrolling starts no request.
     */
    private boolean isCallbackRunning = false;

    public UserList(final RootStage rootStage, final SocialComponent socialComponent, final Array<String> codeArray) {
        this.rootStage = rootStage;
        this.socialComponent = socialComponent;
        this.codeArray = codeArray;
    }

    @Override
    public void init() {
        setSize(SocialComponent.WIDTH, SocialComponent.HEIGHT);
        final ContentAreaMargin margin = rootStage.environment.getContentAreaMargin();

        {
            horizontalGroup = new HorizontalGroup();
            horizontalGroup.setTouchable(Touchable.enabled);
            horizontalGroup.space(10);
            // Padding keeps the first and last cards clear of the environment's content margins,
            // with 10 extra pixels on the left.
            horizontalGroup.padLeft(margin.getLeft() + 10);
            horizontalGroup.padRight(margin.getRight());
            scrollPaneH = new ScrollPaneH(rootStage, horizontalGroup) {
                @Override
                protected void visualScrollX(float pixelsX) {
                    // Load the next page once the list is scrolled to its right end
                    if (isRightEnd() && hasUnloadUsers() && !isCallbackRunning) {
                        // Set before the call so scroll events arriving while the page loads do
                        // not start a second request.
                        isCallbackRunning = true;
                        onRightEnd();
                    }
                    super.visualScrollX(pixelsX);
                }
            };
            scrollPaneH.setSize(SocialComponent.WIDTH, SocialComponent.HEIGHT);
            scrollPaneH.setupFadeScrollBars(0f, 0f);
            addActor(scrollPaneH);
        }

        this.initUsers();
    }

    private void initUsers() {
        Array<String> userCodes = new Array<>();
        // Math.min keeps the range inside codeArray: 45 codes give the first 20, 5 codes give all
        // 5.
        userCodes.addAll(this.codeArray, 0, Math.min(PAGING_UNIT, this.codeArray.size));
        loadUsers(userCodes);
    }

    public void loadUsers(final Array<String> userCodes) {
        SocialCacheUtil.loadUsers(rootStage.gameData, rootStage.connectionManager, userCodes, new SocialCacheUtil.CacheCallback<Array<SocialUser>>() {
            @Override
            public void onSuccess(final Array<SocialUser> value) {
                // Results are passed to the game thread before they touch actors or the flag.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        final Array<UserModel> userModels = SocialDataManager.convertUsers(rootStage.gameData, value);
                        addUsers(userModels);
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag lets a later scroll to the right end retry the page.
                        isCallbackRunning = false;
                        new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
                    }
                });
            }

            @Override
            public void onStart() {
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();
            }

            @Override
            public void onEnd() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }
                );
            }
        });
    }

    private boolean isRightEnd() {
        // Treats 99 percent of the scroll range as the end, so a value of 0.995 triggers loading.
        return this.scrollPaneH.getVisualScrollPercentX() >= 0.99f;
    }

    private boolean hasUnloadUsers() {
        return this.userModels.size < this.codeArray.size;
    }

    public void onRightEnd() {
        // Nothing is requested while the loading layer is visible; the flag is cleared so the next
        // scroll to the end can try again.
        if (rootStage.loadingLayer.isVisible()) {
            isCallbackRunning = false;
            return;
        }

        final ObjectSet<String> alreadyLoadedCodes = new ObjectSet<>();
        for (UserModel userModel : this.userModels) {
            alreadyLoadedCodes.add(userModel.code);
        }

        Array<String> userCodes = new Array<>();
        // Walks codeArray in order and takes the first PAGING_UNIT codes with no loaded user; with
        // 45 codes and the first 20 loaded, it asks for codes 21 to 40.
        for (String code : this.codeArray) {
            if (userCodes.size >= PAGING_UNIT) {
                break;
            }
            if (!alreadyLoadedCodes.contains(code)) {
                userCodes.add(code);
            }
        }

        loadUsers(userCodes);
    }

    private void addUsers(final Array<UserModel> newUserModels) {
        // Add one user per frame, then allow the next page to be requested
        addAction(Actions.sequence(
                Actions.repeat(newUserModels.size,
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Each step takes the next model from the front; the repeat count
                                // was fixed from the page size, so a duplicate code that returns
                                // early still uses up its step without adding a card.
                                final UserModel userModel = newUserModels.removeIndex(0);
                                for (UserModel model : userModels) {
                                    if (model.code.equals(userModel.code)) {
                                        return;
                                    }
                                }
                                // The same index is used for the model list and the row, so card
                                // order always matches userModels.
                                final int insertIndex = getInsertIndex(userModels, userModel);
                                userModels.insert(insertIndex, userModel);

                                final UserStatus userStatus = new UserStatus(rootStage, socialComponent, userModel) {
                                    @Override
                                    public void onTap(UserModel userModel) {
                                        socialComponent.showFarm(userModel);
                                    }
                                };

                                horizontalGroup.addActorAt(insertIndex, userStatus);
                                // Resizing to the preferred size and laying out at once gives the
                                // scroll pane the new width before its next right-end check.
                                horizontalGroup.setSize(horizontalGroup.getPrefWidth(), horizontalGroup.getPrefHeight());
                                horizontalGroup.layout();
                                autoDisposables.add(userStatus);
                                onAddUser(userStatus);
                            }
                        }))
                ,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isCallbackRunning = false;
                    }
                })
        ));
    }

    @Override
    public void dispose() {
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
    }

    /**
     * Subclasses return where a new user belongs in the loaded, ordered list; the value must lie
     * between 0 and userModels.size, since it is used for both insert calls.
     */
    protected abstract int getInsertIndex(Array<UserModel> userModels, UserModel userModel);

    /**
     * Hook called after each card is inserted and laid out; does nothing by default.
     */
    public void onAddUser(final UserStatus userStatus) {
    }
}
