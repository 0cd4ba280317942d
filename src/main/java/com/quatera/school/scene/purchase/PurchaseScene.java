/*
 * Builds and runs the in-game shop screen, with tabs of purchasable items, a scrolling item list
 * for the selected tab, a campaign ribbon and close and reward buttons. The constructor loads the
 * platform's texture atlas and creates one tab per tab model, each with its own callback; init
 * then lays out the scene and checks the session's token status before any first-purchase dialog
 * is offered. showScene and showQueue first make sure store price strings are cached, so the scene
 * only appears once prices are known. Tab callbacks swap the shown scroll pane and route item
 * clicks to the ruby and shell purchase flows, which chain loading screens, server saves and
 * confirmation dialogs.
 */
package com.quatera.school.scene.purchase;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.api.user.model.ModelChangeReq;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.RewardButtons;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.AbstractAnnouncement;
import com.quatera.school.component.dialog.IconNumDialog;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PopupLayer;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.framework.iap.IapManager;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.callback.IapCallbackImpl;
import com.quatera.school.scene.purchase.callback.QueryCallbackImpl;
import com.quatera.school.scene.purchase.layout.PurchaseItem;
import com.quatera.school.scene.purchase.layout.PurchaseTab;
import com.quatera.school.scene.purchase.model.PurchaseModel;
import com.quatera.school.scene.purchase.model.PurchaseTabModel;
import com.quatera.school.scene.ranking.RankingEventScene;
import com.quatera.school.scene.transfer.TransferManager;

/**
 * Shop
 */
public class PurchaseScene extends SceneObject {
    private final EdgingTextObject title = new EdgingTextObject(rootStage, 512, 64);
    /**
     * Ordered array with room for three tabs; it is indexed by a tab type's index, so its order
     * must follow the order of model.tabs.
     */
    private final Array<PurchaseTab> tabs = new Array<>(true, 3, PurchaseTab.class);
    /**
     * Shop illustration that is visible only while no campaign is running, so it takes the place
     * of the campaign detail button.
     */
    private final AtlasImage nyoronyoro = new AtlasImage(0, 0);
    private final Ribbon ribbon;
    private final CommonButton campaignDetailButton;
    public final FarmScene farmScene;
    /**
     * Scroll pane of the currently selected tab; onTabSwitch replaces it, so it must always be the
     * one attached to the parent.
     */
    private ScrollPaneH scroll;
    /**
     * Left and right arrows that belong to the current scroll pane, re-added by addArrows each
     * time the pane changes.
     */
    private AtlasImage[] arrows;
    private final PurchaseModel model;
    /**
     * Remembered so that dispose unloads the same set that the constructor loaded.
     */
    private ResourceManager.TextureAtlasSet atlasSet;

    public PurchaseScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, false);
        this.farmScene = farmScene;

        // Android is the default; only the iOS application type switches to the iOS set.
        atlasSet = ResourceManager.TextureAtlasSet.PURCHASE_ANDROID;
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            atlasSet = ResourceManager.TextureAtlasSet.PURCHASE_IOS;
        }
        ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);
        this.model = new PurchaseModel(rootStage.getEnvironment(), rootStage.gameData);
        autoDisposables.add(title);

        // Each tab receives its own callback holding its tab model, so a switch can record which
        // model became current.
        for (PurchaseTabModel tabModel : model.tabs) {
            PurchaseCallbackImpl impl = new PurchaseCallbackImpl(tabModel);

            PurchaseTab tab = new PurchaseTab(rootStage, tabModel, impl);
            tabs.add(tab);
            autoDisposables.add(tab);
            // Shrinks every tab to two thirds of its current scale; init later uses this scale to
            // space the tabs and to size the campaign button.
            tab.setScale(tab.getScaleX() * 0.66f);
        }

        ribbon = new Ribbon();
        autoDisposables.add(ribbon);

        // The button is built here but only added to the stage in init when a campaign is active;
        // onTabSwitch still toggles its visibility.
        campaignDetailButton = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                clickCampaignDetail();
            }
        };
    }

    @Override
    protected void init(Group parent) {
        // Hides the XP display while the shop is open; onCloseAnimation turns it back on.
        setShowXPStatusFlg(false);

        // AssetManager.get throws for assets that are not loaded yet, so this blocks until every
        // queued asset has finished loading.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        initBg(parent);

        parent.addActor(nyoronyoro);
        nyoronyoro.updateAtlasRegion(atlas.findRegion("shop_illust_chara2"));
        nyoronyoro.setScale(nyoronyoro.getScaleX() * 0.65f);
        // Without a campaign the illustration fills the spot that the campaign detail button uses
        // otherwise.
        nyoronyoro.setVisible(model.campaign == PurchaseModel.Campaign.none);
        PositionUtil.setAnchor(nyoronyoro, 20, 0f, 0f);

        title.setFont(1);
        title.setEdgeColor(ColorConstants.SHOP_TITLE_EDGE);
        title.setColor(ColorConstants.SHOP_TITLE);
        title.setText(model.currentTab.title, 32f, 0, -1);
        parent.addActor(title);
        PositionUtil.setAnchor(title, 2, 0f, -2f);

        // Starts on the model's current tab, not always the first one, by looking its pane up
        // through the tab type's index.
        PurchaseTab first = tabs.get(model.currentTab.type.index);
        parent.addActor(scroll = first.getScroll());
        PositionUtil.setAnchor(scroll, 1, 0f, 0f);
        first.select();

        addArrows(parent);

        for (int i = 0; i < tabs.size; i++) {
            PurchaseTab tab = tabs.get(i);
            parent.addActor(tab);
            // Integer division centres the row: with three tabs size/2 is 1, so the multipliers
            // are -0.5, 0.5 and 1.5 times the scaled tab width plus a 15 gap.
            float tmp = (i - tabs.size / 2 + 0.5f) * (tab.getWidth() + 15f) * tab.getScaleX();
            PositionUtil.setAnchor(tab, 4, tmp, 7f);
        }

        parent.addActor(ribbon);
        ribbon.setScale(ribbon.getScaleX() * 0.8f);
        PositionUtil.setAnchor(ribbon, 2, 0f, -5f);

        RewardButtons rewardButtons = RewardButtons.create(rootStage, farmScene, this);
        parent.addActor(rewardButtons);
        PositionUtil.setAnchor(rewardButtons, 18, 0f, 0f);

        if (model.campaign != PurchaseModel.Campaign.none) {
            {
                campaignDetailButton.image.setScale(0.75f);
                campaignDetailButton.shadow.setScale(0.75f);
                parent.addActor(campaignDetailButton);

                TextObject text = new TextObject(rootStage, 256, 64);
                autoDisposables.add(text);
                campaignDetailButton.imageGroup.addActor(text);
                text.setFont(1);
                text.setText(LocalizeHolder.INSTANCE.getText("sale_text9"), 30f, 0, ColorConstants.TEXT_BASIC, -1);
                PositionUtil.setCenter(text, 0f, 0f);
            }
            PurchaseTab first2 = tabs.first();
            // Scales the button to the height of a scaled tab, e.g. a 100 high tab at 0.66 gives
            // 66, so a 132 high button gets scale 0.5.
            campaignDetailButton.setScale(first2.getHeight() * first2.getScaleX() / campaignDetailButton.getHeight());
            PositionUtil.setAnchor(campaignDetailButton, 20, -15f, 7f);
        }

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                PurchaseScene.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
        parent.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, -10f, -10f);

        // A false result means a token dialog or a server query has taken over, and checkDialog
        // then runs only from that query's callback if at all.
        boolean check = checkTokenStatus();
        if (!check) {
            return;
        }

        checkDialog();
    }

    /**
     * Decides from the session token status whether the shop may go on: 1 shows a blocking
     * message, -1 queries the server and retries, 2 returns true, and any other value returns
     * false without further action.
     */
    private boolean checkTokenStatus() {
        int tokenStatus = rootStage.gameData.sessionData.tokenStatus;

        switch (tokenStatus) {
            case 1:
                MessageDialog dialog = new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("model_change_18"), LocalizeHolder.INSTANCE.getText("model_change_19")) {
                    @Override
                    public void onOk() {
                        // The first call closes the message dialog itself; the second closes the
                        // shop behind it.
                        closeScene();
                        PurchaseScene.this.closeScene();
                    }

                    @Override
                    protected void showContent(String str) {
                        // Replaces the default content with a wrapped text 630 wide that fades in
                        // over 0.3 seconds.
                        content = new TextObject(rootStage, 1024, 256);
                        content.setFont(1);
                        content.setText(str, 27f, 0, ColorConstants.TEXT_BASIC, 630);
                        autoDisposables.add(content);
                        content.getColor().a = 0f;
                        window.addActor(content);
                        PositionUtil.setAnchor(content, 1, 0f, 40f);

                        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                    }
                };
                // Copies the shop's animation setting so the dialog opens the same way the shop
                // does.
                dialog.useAnimation = useAnimation;
                dialog.showScene(this);
                return false;
            case -1:
                // status not known yet: ask the server, then check again
                rootStage.loadingLayer.showAndInitWaitMode();
                // Both outcomes return to the game thread and wait for the loading layer to hide
                // before touching scene objects.
                TransferManager.confirmTokenStatus(rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {
                    @Override
                    public void onSuccess(ModelChangeReq response) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs the check again after the server reply, so a status
                                        // that is still -1 would start another query.
                                        boolean check = checkTokenStatus();
                                        if (!check) {
                                            return;
                                        }
                                        checkDialog();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] responseBody) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With two or more popups already queued the shop closes
                                        // itself rather than stacking an error dialog.
                                        if (rootStage.popupLayer.getQueueSize() >= 2) {
                                            closeScene();
                                            return;
                                        }

                                        NetworkErrorDialog error = new NetworkErrorDialog(rootStage);
                                        error.showScene(PurchaseScene.this);
                                    }
                                });
                            }
                        });
                    }
                });
                // Returns false at once; the rest of init's work continues only from the callback
                // above.
                return false;
            case 0:
            default:
                return tokenStatus == 2;
        }
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
    }

    @Override
    protected boolean onBack() {
        // Back presses are ignored while the loading layer covers the screen, so the shop can't be
        // closed in the middle of a request.
        if (rootStage.loadingLayer.isVisible()) {
            return false;
        }
        return super.onBack();
    }

    @Override
    public void showQueue() {
        // Cached price strings let the scene queue at once; otherwise prices for all product ids
        // are fetched first.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            super.showQueue();
            return;
        }

        rootStage.loadingLayer.setVisible(true);
        IapManager iapManager = rootStage.environment.getIapManager();
        QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {
            @Override
            protected void afterSuccess() {
                // Qualified super call runs the base implementation, so success does not re-enter
                // this override and query again.
                PurchaseScene.super.showQueue();
            }

            @Override
            protected void afterFail(NetworkErrorDialog networkErrorDialog) {
                // On failure the network error dialog is queued in place of the shop.
                networkErrorDialog.showQueue();
            }
        };
        iapManager.queryPriceStrings(rootStage.gameData.sessionData.rubyHolder.findAllProductIds(), callback);
    }

    @Override
    public void showScene(Group parent) {
        // Same price check as showQueue, but it shows into the given parent right away instead of
        // queuing.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            super.showScene(parent);
            return;
        }

        rootStage.loadingLayer.setVisible(true);
        IapManager iapManager = rootStage.environment.getIapManager();
        QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {
            @Override
            protected void afterSuccess() {
                PurchaseScene.super.showScene(parent);
            }

            @Override
            protected void afterFail(NetworkErrorDialog networkErrorDialog) {
                networkErrorDialog.showScene(parent);
            }
        };
        iapManager.queryPriceStrings(rootStage.gameData.sessionData.rubyHolder.findAllProductIds(), callback);
    }

    private void initBg(Group parent) {
        // The scene takes the fixed game size, which the top and bottom strips below use to
        // stretch across the full width.
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        FillRectObject bg = new FillRectObject(ColorConstants.SHOP_BG);
        bg.setSize(getParent().getWidth(), getParent().getHeight());
        parent.addActor(bg);

        AtlasImage top = new AtlasImage(atlas.findRegion("shop_top"));
        // Stretches horizontally to the scene width while the height is fixed at 0.65.
        top.setScale(getWidth() / top.getWidth(), 0.65f);
        parent.addActor(top);
        PositionUtil.setAnchor(top, 2, 0f, 0f);

        {
            AtlasImage bottom = new AtlasImage(atlas.findRegion("hooter"));
            bottom.setScale(getWidth() / bottom.getWidth(), 0.65f);
            parent.addActor(bottom);
            PositionUtil.setAnchor(bottom, 4, 0f, -5f);
        }

        {
            AtlasImage side = new AtlasImage(atlas.findRegion("shop_illust_chara1"));
            side.setOrigin(12);
            side.setScale(side.getScaleX() * 0.63f);
            parent.addActor(side);
            PositionUtil.setAnchor(side, 12, 0f, 0f);
        }
    }

    private void addArrows(Group parent) {
        // The arrows come from the current scroll pane, so this must run after scroll has been
        // assigned.
        parent.addActor((arrows = scroll.getAtlasImageArrows())[0]);
        parent.addActor(arrows[1]);
        ContentAreaMargin margin = rootStage.getEnvironment().getContentAreaMargin();
        // Insets each arrow 5 units plus the device's content margin, e.g. a left margin of 44
        // puts the left arrow 49 in.
        PositionUtil.setAnchor(arrows[0], 8, 5 + margin.getLeft(), 0f);
        PositionUtil.setAnchor(arrows[1], 16, -5 - margin.getRight(), 0f);
    }

    /**
     * Ruby purchase flow: checks the network, shows loading, saves game data to the server, and
     * only after a successful save starts the store purchase for the item's product id.
     */
    private void clickRuby(final PurchaseItem item) {
        if (!rootStage.environment.isConnectedNetwork()) {
            NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
            dialog.showScene(this);
            return;
        }

        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        // Waits half a second on the scene's own actions before starting the save request.
        addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                    @Override
                    public void onSuccess() {
                        String sku = item.model.entity.getProductId();
                        // Purchase results go to IapCallbackImpl, which is given both this scene
                        // and the item.
                        IapCallbackImpl iapCallback = new IapCallbackImpl(PurchaseScene.this, item);
                        rootStage.environment.getIapManager().buyProduct(sku, iapCallback);
                    }

                    @Override
                    public void onFailure(final int statusCode) {
                        // A failed save never reaches the store; it switches to the game thread,
                        // hides loading and then shows a network error.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                                        dialog.showScene(PurchaseScene.this);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        })));
    }

    /**
     * Shell purchase flow paid with ruby: a ruby shortfall opens a dialog pointing to the ruby
     * tab; otherwise a confirm dialog grants the shells, deducts the price and shows a completion
     * dialog.
     */
    private void clickShell(final PurchaseItem item) {
        final int price = item.model.entity.getPrice();
        // Clears the button's sound effect before any dialog opens.
        item.button.se = null;

        // A positive value means the player lacks that many ruby for this item.
        int beforeRuby = item.model.calcShortRubyCount();
        if (beforeRuby > 0) {
            final ShortRubyDialog shortRubyDialog = new ShortRubyDialog(rootStage, farmScene, beforeRuby) {
                @Override
                protected void onClick() {
                    // Switches the shop to the first tab, then closes only this dialog without its
                    // close sound.
                    tabs.get(0).onClick();
                    closeSe = null;
                    closeScene();
                }
            };
            shortRubyDialog.showScene(this);
            return;
        }

        PurchaseShellDialog confirmDialog = new PurchaseShellDialog(rootStage, item) {
            @Override
            void onClick() {
                // Shells are added and milestone progress is recorded before the ruby is deducted,
                // all on the in-memory game data.
                final int shellNum = item.model.entity.getAmount();
                final ApiCause cause = new ApiCause(ApiCause.CauseType.SHELL_SHOP, "shell_id=" + item.model.entity.getId());
                UserDataManager.addShell(rootStage.gameData, shellNum, cause);
                RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0,
                        shellNum, new Runnable() {
                            @Override
                            public void run() {
                                RankingEventManager.RankingEventStatus status = RankingEventManager.RankingEventStatus.EVENT;
                                // Passed to the milestone update as a callback, which opens the
                                // ranking event scene in the queue.
                                new RankingEventScene(rootStage, PurchaseScene.this.farmScene, status).showQueue();
                            }
                        });
                UserDataManager.addRuby(rootStage.gameData, -price,
                        new ApiCause(ApiCause.CauseType.SHELL_SHOP, "shell_id=" + item.model.entity.getId()));

                ObjectMap map = new ObjectMap<>(1);
                map.put(item.imageRegion, shellNum);
                final IconNumDialog compDialog =
                        new IconNumDialog(rootStage, LocalizeHolder.INSTANCE.getText("n6title", ""), LocalizeHolder.INSTANCE.getText("n6content", ""), map) {
                            @Override
                            public void onCloseAnimation() {
                                super.onCloseAnimation();
                                // The displayed ruby count is lowered only when the completion
                                // dialog finishes closing, although the game data was already
                                // changed.
                                PurchaseScene.this.farmScene.mainStatus.addRuby(-price);
                                rootStage.effectLayer.showGetShell(PurchaseScene.this.farmScene, shellNum, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f);
                            }

                            @Override
                            public void dispose() {
                                super.dispose();
                                long milestoneStartAt = System.currentTimeMillis();
                                // When the milestone is complete, closing the completion dialog
                                // also closes the shop.
                                if (RankingEventManager.isCompleteMilestone(rootStage.gameData, milestoneStartAt)) {
                                    PurchaseScene.this.closeScene();
                                }
                            }
                        };
                // This closeScene resolves to the confirm dialog, so the sequence closes it, waits
                // 0.1 seconds and then opens the completion dialog.
                Array<Action> seq = new Array<>(true, 4, Action.class);
                seq.add(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                    }
                }));
                seq.add(Actions.delay(0.1f));
                seq.add(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        compDialog.showScene(PurchaseScene.this);
                    }
                }));
                // Runs the sequence on the shop scene so it keeps going after the confirm dialog
                // has been removed.
                PurchaseScene.this.addAction(Actions.sequence((Action[]) seq.toArray()));
            }
        };
        confirmDialog.showScene(this);
    }

    /**
     * Campaign banner above the item list; it builds its children only when a sale or bonus
     * campaign is active, so with no campaign it stays an empty group.
     */
    private class Ribbon extends AbstractComponent {
        private final TextObject title = new TextObject(rootStage, 512, 32);
        private final TextObject term = new TextObject(rootStage, 256, 32);

        @Override
        public void init() {
            if (!shouldShow()) {
                return;
            }

            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            {
                AtlasImage ribon = new AtlasImage(atlas.findRegion("common_window_ribon"));
                ribbon.addActor(ribon);
                ribon.setScale(0.6f, 0.65f);
                // Sizes the ribbon group to the scaled image so anchoring the whole ribbon uses
                // its visible size.
                ribbon.setSize(ribon.getWidth() * ribon.getScaleX(), ribon.getHeight() * ribon.getScaleY());
                PositionUtil.setAnchor(ribon, 2, 0, 10f);
            }

            {
                ribbon.addActor(title);
                title.setFont(1);
                int[] result = title.setText(getTitle(), 20f, 0, Color.WHITE, -1);
                // Titles whose first returned measure exceeds 290 are shrunk to fit: 348 gives a
                // scale factor of about 0.83.
                if (result[0] > 290f) {
                    title.setScale(title.getScaleX() * 290f / result[0]);
                }
                PositionUtil.setAnchor(title, 1, 0, 32f);
            }

            {
                ribbon.addActor(term);
                term.setFont(1);
                term.setText(getTerm(), 20f, 0, Color.WHITE, -1);
                PositionUtil.setAnchor(term, 1, 0, 12f);
            }

            // Only a bonus campaign makes the ribbon touchable, so the click listener below only
            // fires for bonuses.
            ribbon.setTouchable(shouldTouchable());
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    new PurchaseBonusDialog(rootStage).showScene(PurchaseScene.this);
                }
            });
        }

        private Touchable shouldTouchable() {
            switch (model.campaign) {
                case bonus: {
                    return Touchable.enabled;
                }
                default: {
                    return Touchable.disabled;
                }
            }
        }

        /**
         * Sale and bonus end dates are both formatted in the device time zone and put into the
         * same localized template.
         */
        private String getTerm() {
            switch (model.campaign) {
                case sale: {
                    String date = model.formatSaleEndDate(rootStage.environment.getTimeZone());
                    return LocalizeHolder.INSTANCE.getText("w_time_2", date);
                }
                case bonus: {
                    String date = model.formatBonusEndDate(rootStage.environment.getTimeZone());
                    return LocalizeHolder.INSTANCE.getText("w_time_2", date);
                }
                default: {
                    return "";
                }
            }
        }

        private String getTitle() {
            switch (model.campaign) {
                case sale: {
                    return LocalizeHolder.INSTANCE.getText("sale_text4", "");
                }
                case bonus: {
                    // The bonus title comes from session data in the session's language, not from
                    // the localized text table.
                    return rootStage.gameData.sessionData.purchaseBonus.getTitle(rootStage.gameData.sessionData.lang);
                }
                default: {
                    return "";
                }
            }
        }

        @Override
        public void dispose() {
            super.dispose();
            title.dispose();
            term.dispose();
        }

        /**
         * Drives both init and onTabSwitch, where it decides whether the shop title is hidden
         * behind the ribbon.
         */
        private boolean shouldShow() {
            switch (model.campaign) {
                case sale:
                case bonus: {
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
    }

    /**
     * Per-tab callback bound to one tab model; it handles tab switches and forwards item clicks to
     * the shop's purchase flows.
     */
    private class PurchaseCallbackImpl implements PurchaseCallback {
        private final PurchaseTabModel tabModel;

        public PurchaseCallbackImpl(PurchaseTabModel tabModel) {
            this.tabModel = tabModel;
        }

        @Override
        public void onTabSwitch(PurchaseTab newTab) {
            // The previously selected tab is found by the current model's index, so this must run
            // before currentTab is replaced.
            PurchaseTab oldTab = tabs.get(model.currentTab.type.index);
            oldTab.unselect();

            model.currentTab = tabModel;
            newTab.select();

            arrows[0].remove();
            arrows[1].remove();

            Group parent = scroll.getParent();
            ScrollPaneH oldScroll = scroll;
            scroll = newTab.getScroll();
            // Inserts the new pane before the old one so it takes the same drawing order, then
            // removes the old pane.
            parent.addActorBefore(oldScroll, scroll);
            oldScroll.remove();
            PositionUtil.setAnchor(scroll, 1, 0f, 0f);
            // Arrows come from the new pane, so they are removed above and re-added only after the
            // pane swap.
            addArrows(parent);

            title.setText(model.currentTab.title, 29f, 0, Color.WHITE, -1);
            switch (model.currentTab.type) {
                case ruby:
                    // On the ruby tab the ribbon group is shown, and the title is hidden only when
                    // the ribbon actually has campaign content.
                    ribbon.setVisible(true);
                    title.setVisible(!ribbon.shouldShow());
                    boolean isValidCampaignDetailButton = model.campaign != PurchaseModel.Campaign.none;
                    campaignDetailButton.setVisible(isValidCampaignDetailButton);
                    nyoronyoro.setVisible(!isValidCampaignDetailButton);
                    break;
                default:
                    ribbon.setVisible(false);
                    title.setVisible(true);
                    campaignDetailButton.setVisible(false);
                    nyoronyoro.setVisible(true);
                    break;
            }
        }

        @Override
        public void onClickRuby(PurchaseItem item) {
            clickRuby(item);
        }

        @Override
        public void onClickShell(PurchaseItem item) {
            clickShell(item);
        }

        @Override
        public void onClickWelcomePackage() {
            WelcomePackagePurchaseDialog dialog = new WelcomePackagePurchaseDialog(rootStage, farmScene) {
                public boolean failed;

                @Override
                protected void onSuccess() {
                    // Runs on the game thread and removes the welcome package from each ruby tab,
                    // leaving other tab types untouched.
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            for (PurchaseTab tab : tabs) {
                                switch (tab.getType()) {
                                    case ruby:
                                        tab.removeWelcomePackage();
                                        break;
                                    default:
                                        // Nothing.
                                }
                            }
                        }
                    });
                }

                @Override
                protected void onFailure() {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the game thread and read when the dialog is disposed.
                            failed = true;
                        }
                    });
                }

                @Override
                public void dispose() {
                    super.dispose();
                    // A failed welcome package purchase also closes the shop once its dialog is
                    // disposed.
                    if (failed) {
                        PurchaseScene.this.closeScene();
                    }
                }
            };
            dialog.showScene(PurchaseScene.this);
        }
    }

    public void onGotoInbox() {
    }

    private void clickCampaignDetail() {
        AbstractAnnouncement dialog;
        // No campaign means there is nothing to show; sale and bonus each open their own
        // announcement.
        switch (model.campaign) {
            case none:
                // no-op
                return;
            case sale:
                dialog = new SaleDialog(rootStage);
                break;
            case bonus:
                dialog = new PurchaseBonusDialog(rootStage);
                break;
            default:
                // no-op
                return;
        }
        dialog.showScene(this);
        // Called after showScene so the announcement opens without its check box.
        dialog.hideCheckBox();
    }

    private void checkDialog() {
        // First-purchase offers are only considered while the ruby tab is current.
        if (model.currentTab.type != PurchaseTabModel.TabType.ruby) {
            return;
        }

        SceneObject dialog = null;
        if (model.shouldShowFirstPurchaseDialog()) {
            dialog = new FirstPurchaseCampaignDialog(rootStage, farmScene);
        }
        if (dialog == null) {
            return;
        }

        final SceneObject finalDialog = dialog;
        // Delays the dialog by 0.1 seconds through the scene's actions, so it opens after the
        // current frame's layout.
        addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                finalDialog.showScene(PurchaseScene.this);
            }
        })));
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        // Restores the XP display that init hid.
        setShowXPStatusFlg(true);
    }

    private void setShowXPStatusFlg(boolean value) {
        // Inside a popup layer the plain flag is used; anywhere else the stride flag is set
        // instead.
        if (getParent() instanceof PopupLayer) {
            farmScene.mainStatus.showXp = value;
        } else {
            farmScene.mainStatus.showXpStride = value;
        }
    }
}
