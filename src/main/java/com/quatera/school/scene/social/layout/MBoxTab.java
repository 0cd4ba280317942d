/*
 * Builds the social screen's mystery-box tab as a scene2d group: a help button and help caption,
 * plus one "letter" actor describing the user who last left a mystery box. init lays out the help
 * parts and then starts an asynchronous load through MysteryBoxManager. Its listener hops back to
 * the game thread, writes the result into rootStage.gameData, and only then builds the letter,
 * because createLetter reads the mbox data from that same gameData. Every text object the tab
 * creates is recorded in autoDisposables, and dispose releases exactly that list.
 */
package com.quatera.school.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.school.constant.Lang;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.api.social.model.SocialUser;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.FramedWebViewScene;
import com.quatera.school.component.RoundButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.MBoxData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.MysteryBoxManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.social.SocialDataManager;
import com.quatera.school.scene.social.SocialScene;
import com.quatera.school.scene.social.model.FollowModel;
import com.quatera.school.scene.social.model.UserModel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class MBoxTab extends AbstractComponent {
    private final RootStage rootStage;
    private final SocialComponent parent;
    /**
     * Collects the TextObject and EdgingTextObject instances made by init, createHelpGroup,
     * createEmptyLetter and createUserLetter so dispose can free them; images and actions are not
     * added here.
     */
    private final Array<Disposable> autoDisposables = new Array<>();


    public MBoxTab(final RootStage rootStage, final SocialComponent parent) {
        this.rootStage = rootStage;
        this.parent = parent;
    }

    @Override
    public void init() {
        // The tab takes the full SocialComponent width but only 90% of its height.
        setSize(SocialComponent.WIDTH, SocialComponent.HEIGHT * 0.9f);
        /*
        ヘルプボタン追加
         */
        final Group helpGroup = createHelpGroup();
        addActor(helpGroup);
        PositionUtil.setAnchor(helpGroup, Align.bottomLeft, 25, 15);

        final String help = LocalizeHolder.INSTANCE.getText("s_text17", "");
        final TextObject helpLabel = new TextObject(rootStage, 256, 64);
        helpLabel.setColor(new Color(0xBA853BFF));
        helpLabel.setText(help, 15, 0, 250);
        addActor(helpLabel);
        PositionUtil.setAnchor(helpLabel, Align.bottomRight, -10, 10);
        // Registered so dispose frees the label's resources together with the other text objects.
        autoDisposables.add(helpLabel);

        /*
        手紙追加
         */
        loadMboxUser();
    }

    /**
     * Builds a 100 by 105 group with a caption anchored to the top and a blue round button
     * anchored to the bottom that opens the web help.
     */
    private Group createHelpGroup() {
        Group ret = new Group();
        ret.setSize(100, 105);

        TextObject caption = new TextObject(rootStage, 64, 32);
        // Registered for disposal as soon as it is created, before its font and text are set.
        autoDisposables.add(caption);
        caption.setFont(1);
        caption.setText(LocalizeHolder.INSTANCE.getText("s_text26"), 20, 0, ColorConstants.TEXT_BASIC, -1);
        ret.addActor(caption);
        PositionUtil.setAnchor(caption, Align.top, 0, 0);
        RoundButton captureButton = new RoundButton(rootStage, RoundButton.Type.BLUE) {
            @Override
            public void init() {
                // super.init runs first, presumably setting up the imageGroup that the capture
                // icon is then added to and centred in at 1.5 times scale.
                super.init();

                TextureAtlas menuAtlas = rootStage.assetManager.get("image/menu_1.txt", TextureAtlas.class);
                AtlasImage message = new AtlasImage(menuAtlas.findRegion("menu_icon_capture"));
                message.setScale(1.5f);
                imageGroup.addActor(message);
                PositionUtil.setCenter(message, 0, 0);
            }

            @Override
            public void onClick() {
                showSocialHelp();
            }
        };
        // The current scale is multiplied rather than overwritten, so any scale the button already
        // carries is kept and then reduced to three quarters.
        captureButton.setScale(captureButton.getScaleX() * 0.75f, captureButton.getScaleY() * 0.75f);
        ret.addActor(captureButton);
        PositionUtil.setAnchor(captureButton, Align.bottom, 0, 0);

        return ret;
    }

    /**
     * Chooses the help URL from the session language and shows a framed web view on top of the
     * parent's social scene.
     */
    private void showSocialHelp() {
        final Lang lang = rootStage.gameData.sessionData.lang;
        final String url = Url.getSocialHelpUrl(lang);
        final FramedWebViewScene scene = new FramedWebViewScene(rootStage, url);
        scene.showScene(parent.getScene());
    }

    private void loadMboxUser() {
        // onStart shows the loading layer in wait mode without tips, and both result callbacks
        // hide it again; the callbacks post their work through runGameThread before they touch any
        // actors.
        final MysteryBoxManager.MysteryBoxListener listener = new MysteryBoxManager.MysteryBoxListener() {
            @Override
            public void onSuccess(final MysteryBoxManager.MysteryBoxListener.MysteryBoxResult result) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.setVisible(false);
                        // createLetter reads rootStage.gameData.userData.mbox, so the loaded
                        // result has to be stored there before the letter is built.
                        MysteryBoxManager.updateMboxUser(rootStage.gameData, result);
                        final Actor letter = createLetter();
                        addActor(letter);
                        // The letter's left edge sits 200 units in from the tab's left edge, clear
                        // of the help group in the bottom-left corner.
                        PositionUtil.setAnchor(letter, Align.left, 200, 0);
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.setVisible(false);
                        // On failure the error dialog is shown on the social scene, and the scene
                        // is then closed with its animation flag cleared, so the user leaves the
                        // social screen.
                        final SocialScene scene = parent.getScene();
                        new NetworkErrorDialog(rootStage).showScene(scene);
                        scene.useAnimation = false;
                        scene.closeScene();
                    }
                });
            }

            @Override
            public void onStart() {
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();
            }
        };
        MysteryBoxManager.loadMboxUser(rootStage, listener);
    }

    /**
     * Frees only what autoDisposables holds, and it does not clear the list, so a second call
     * would dispose the same objects again.
     */
    @Override
    public void dispose() {
        for (final Disposable d : autoDisposables) {
            d.dispose();
        }
    }

    /**
     * The cases are checked in this order. First, equal enable and get times with a six-character
     * id give the countdown letter. Next, the id "@@@@@@" gives a letter for the default game
     * data's user as a friend. Next, a cached user gives a letter at once. Otherwise a placeholder
     * is filled after a network fetch. Because "@@@@@@" also has six characters, the countdown
     * case wins over it whenever the two times are equal.
     */
    private Actor createLetter() {
        final MBoxData mbox = rootStage.gameData.userData.mbox;
        if (mbox.enable_time == mbox.get_time && mbox.last_user_id != null && mbox.last_user_id.length() == 6) {
            return createEmptyLetter();
        }

        Logger.debug("show MysteryBox:code=" + mbox.last_user_id);
        if ("@@@@@@".equals(mbox.last_user_id)) {
            try {
                final GameData defaultData = SocialDataManager.createDefaultGameData();
                return createUserLetter(new UserModel(defaultData.coreData.user_name, defaultData.coreData.code, defaultData.coreData.lv, FollowModel.FRIEND));
            } catch (final Exception e) {
                Logger.debug("load error : default user", e);
                return new Actor();
            }
        }

        final ObjectMap<String, SocialUser> cacheMap = SocialDataManager.loadUserCache(rootStage.gameData); // キャッシュデータ参照
        // Following and follower codes are put into sets so that FollowModel.valueOf receives two
        // membership flags, for followee and for follower, for the cached user.
        final ObjectSet<String> FOLLOWEE_SET = ObjectSet.with(SocialDataManager.loadFollowingCodeArray(rootStage.gameData).toArray());
        final ObjectSet<String> FOLLOWER_SET = ObjectSet.with(SocialDataManager.loadFollowerCodeArray(rootStage.gameData).toArray());

        SocialUser last_user = cacheMap.get(mbox.last_user_id);
        if (last_user != null) {
            return createUserLetter(new UserModel(last_user.name, last_user.code, last_user.lv, FollowModel.valueOf(FOLLOWEE_SET.contains(last_user.code), FOLLOWER_SET.contains(last_user.code))));
        } else {
            // The placeholder has the same 550 by 150 size as the finished letters, so anchoring
            // it at once in the success callback gives the same position the filled letter will
            // need.
            final Group group = new Group();
            group.setSize(550, 150);
            loadUser(group, mbox.last_user_id);
            return group;
        }
    }

    /**
     * Shows the waiting state: a shadowed tab image and a gray box, both at 0.66 scale, with a red
     * countdown text drawn at the tab's centre offset.
     */
    private Actor createEmptyLetter() {
        Group ret = new Group();
        ret.setSize(550, 150);
        final TextureAtlas socialAtlas = rootStage.assetManager.get("image/social/social.txt");
        final AtlasImage tabImage = new AtlasImage(socialAtlas.findRegion("social_friend_tab")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before super.draw so that the sprite itself paints over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        ret.addActor(tabImage);
        tabImage.setScale(0.66f);
        PositionUtil.setCenter(tabImage, -120, 9);

        final AtlasImage grayBox = new AtlasImage(socialAtlas.findRegion("social_box_gray"));
        ret.addActor(grayBox);
        grayBox.setScale(0.66f);
        PositionUtil.setCenter(grayBox, -120, 0);

        final EdgingTextObject leftTimeText = new EdgingTextObject(rootStage, 256, 128);
        leftTimeText.setColor(new Color(0xB62B2BFF));
        leftTimeText.setEdgeColor(Color.WHITE);
        // Starts empty, and the first countdown text appears when the update action's run step
        // executes, after its initial 0.2 second fade-out.
        leftTimeText.setText("", 20, 0, 200);
        ret.addActor(leftTimeText);
        PositionUtil.setCenter(leftTimeText, -120, 9);
        autoDisposables.add(leftTimeText);

        leftTimeText.addAction(createUpdateAction(leftTimeText));
        return ret;
    }

    private Actor createUserLetter(final UserModel userData) {
        final TextureAtlas socialAtlas = rootStage.assetManager.get("image/social/social.txt");

        final Group ret = new Group();
        ret.setSize(550, 150);
        // If UserStatus cannot be built, the error is only logged and the letter is still
        // returned, showing the box and bubble without the user panel.
        try {
            final UserStatus userStatus = new UserStatus(rootStage, parent, userData) {
                @Override
                public void onTap(final UserModel tapedUserData) {
                    // A tap on the user panel hands the tapped user to the parent, which opens
                    // that user's farm.
                    MBoxTab.this.parent.showFarm(tapedUserData);
                }
            };
            ret.addActor(userStatus);
            userStatus.setVisibleCode(false);
            PositionUtil.setCenter(userStatus, -140, 9);
        } catch (final Exception e) {
            Logger.debug(e.getMessage(), e);
        }

        // Frames 1 to 3 of "box_small" are swapped in turn on one image to animate the box.
        final TextureAtlas.AtlasRegion region2 = socialAtlas.findRegion("box_small", 1);
        final TextureAtlas.AtlasRegion region3 = socialAtlas.findRegion("box_small", 2);
        final TextureAtlas.AtlasRegion region4 = socialAtlas.findRegion("box_small", 3);
        final AtlasImage image2 = new AtlasImage(region2);
        ret.addActor(image2);
        image2.setScale(0.6f);
        PositionUtil.setCenter(image2, -145, -16);

        // One loop lasts 2.0 seconds. Frame 1 is held for 1 second, then frames 2, 3, 1, 2 and 3
        // are shown for 0.2 seconds each, and the loop restarts on frame 1.
        image2.addAction(forever(sequence(
                run(new Runnable() {
                    @Override
                    public void run() {
                        image2.updateAtlasRegion(region2);
                    }
                }),
                delay(1f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        image2.updateAtlasRegion(region3);
                    }
                }),
                delay(0.2f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        image2.updateAtlasRegion(region4);
                    }
                }),
                delay(0.2f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        image2.updateAtlasRegion(region2);
                    }
                }),
                delay(0.2f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        image2.updateAtlasRegion(region3);
                    }
                }),
                delay(0.2f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        image2.updateAtlasRegion(region4);
                    }
                }),
                delay(0.2f))));

        // A speech bubble on the right side, with the white message text centred 30 units further
        // right than the bubble.
        final AtlasImage image3 = new AtlasImage(socialAtlas.findRegion("social_hukidasi"));
        ret.addActor(image3);
        image3.setScale(0.66f);
        PositionUtil.setCenter(image3, 120, 0);

        final String message = LocalizeHolder.INSTANCE.getText("s_text16", "");
        final TextObject label = new TextObject(rootStage, 256, 128);
        label.setColor(Color.WHITE);
        label.setText(message, 20, 4, 200);
        ret.addActor(label);
        PositionUtil.setCenter(label, 150, 0);
        autoDisposables.add(label);

        return ret;
    }

    /**
     * Each cycle lasts 2.3 seconds: a 0.2 second fade-out, a text refresh while hidden, 0.5
     * seconds hidden, a 0.2 second fade-in and 1.4 seconds shown, so the text never changes while
     * it is visible.
     */
    private Action createUpdateAction(final TextObject leftTime) {
        return Actions.forever(sequence(
                fadeOut(0.2f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        // Reads enable_time on every cycle, so a later change to the mbox data
                        // shows up without rebuilding the letter.
                        long diff = rootStage.gameData.userData.mbox.enable_time - System.currentTimeMillis();
                        // 1分未満は1分として表示する
                        if (diff < 60_000) diff = 60_000;
                        // Worked example: a diff of 5,430,000 ms gives 5,430 seconds, which is
                        // hour 1 and minute (5430 minus 3600) divided by 60, so 30. Any diff under
                        // one minute, including a past time, shows 0 hours and 1 minute.
                        final long diffValueSeconds = (diff < 0 ? 0 : diff) / 1000;
                        final int hour = (int) (diffValueSeconds / 3600);
                        final int min = (int) (diffValueSeconds - (hour * 60 * 60)) / 60;

                        final String message = LocalizeHolder.INSTANCE.getText("s_text18", hour, min);
                        leftTime.setText(message, 20, 0, 200);
                    }
                }), delay(0.5f),
                fadeIn(0.2f),
                delay(1.4f)));
    }

    /**
     * Fetches the single user whose code is given, with the loading layer shown, and on success
     * fills the placeholder group that createLetter already anchored.
     */
    private void loadUser(final Group group, final String code) {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        SocialDataManager.fetchUsers(rootStage.gameData, rootStage.connectionManager, Array.with(code), new SocialDataManager.SocialCallback<Array<SocialUser>>() {
            @Override
            public void onSuccess(final Array<SocialUser> response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The letter is built only in the callback of hideWaitTime, after the
                        // loading layer has finished hiding.
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("load mbox user:" + response.first().code);
                                final UserModel userModel = SocialDataManager.convertUsers(rootStage.gameData, response).first();
                                // Stores the raw SocialUser in the map returned by loadUserCache,
                                // the same call createLetter reads, keyed by the converted model's
                                // code.
                                SocialDataManager.loadUserCache(rootStage.gameData).put(userModel.code, response.first());
                                group.addActor(MBoxTab.this.createUserLetter(userModel));
                            }
                        });

                    }
                });
            }

            @Override
            public void onFailure(final int status, final ErrorRes errorRes, final Array<SocialUser> response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // Only a 404 status whose error code parses to 23 is ignored
                                // without a dialog; any other failure, including one with a null
                                // errorRes, shows the network error dialog.
                                if (errorRes != null) {
                                    final int code = Integer.parseInt(errorRes.code);
                                    if (status == 404) {
                                        if (code == 23) {
                                            // 対象データがない場合はダイアログを出さない
                                            return;
                                        }
                                    }
                                }
                                // Unlike the load failure in loadMboxUser, this dialog goes on the
                                // root popup layer and the social scene stays open.
                                new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
                            }
                        });
                    }
                });
            }
        });
    }
}
