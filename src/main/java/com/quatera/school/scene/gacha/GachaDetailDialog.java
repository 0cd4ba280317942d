/*
 * Builds and runs the gacha detail screen: a background, a title, a horizontally scrolling row of
 * prize items, one run button per payment type the gacha allows, a period label and a close
 * button. Item components report info-icon and plain clicks back here, and these show or hide one
 * shared balloon. A run button checks that the gacha is being held and can be paid for, then asks
 * for confirmation. On OK the model runs the gacha and reports to onSuccessInGacha or
 * onFailureInGacha, which play the result dialog or close this dialog and the gacha scene. In
 * tutorial mode arrows guide the player, the back key is ignored and closing waits for the model's
 * quit phase.
 */
package com.quatera.school.scene.gacha;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.TutorialArrow;
import com.quatera.school.scene.gacha.component.DiscountBalloon;
import com.quatera.school.scene.gacha.component.GachaConfirmationDialog;
import com.quatera.school.scene.gacha.component.InfoBalloon;
import com.quatera.school.scene.gacha.component.ItemComponent;
import com.quatera.school.scene.gacha.model.GachaModel;
import com.quatera.school.scene.gacha.model.GachaRunCostType;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.model.presentation.GachaDetailDialogModel;
import com.quatera.school.scene.purchase.PurchaseScene;

/**
 * Serves as the listener for every item component it creates and as the run callback handed to the
 * model, so item clicks and gacha results both come back to this class.
 */
public class GachaDetailDialog extends SceneObject implements ItemComponent.ItemComponentListener, GachaDetailDialogModel.GachaRunCallback {

    /**
     * Parent scene, closed together with this dialog on failure and asked to open the inbox from
     * the purchase flow.
     */
    final GachaScene gachaScene;
    /**
     * Supplies the story manager for tutorial arrows and is passed into run requests and child
     * dialogs.
     */
    final FarmScene farmScene;
    /**
     * Built per dialog from the GachaModel; costs, phases, run requests and created actors all
     * come from it.
     */
    final GachaDetailDialogModel model;

    /**
     * Stays null unless the first-discount price applied when the buttons were built, which is why
     * refreshPrice checks it.
     */
    private DiscountBalloon discountBalloon;
    private ScrollPaneH scrollPane;
    /**
     * Content inside the scroll pane; the info balloon is added here so it scrolls with the items,
     * and balloon positions are worked out in its coordinates.
     */
    private Group scrollContent;
    /**
     * Kept so the items can be refreshed later and so the last item can be checked for an info
     * icon.
     */
    private final Array<ItemComponent> itemComponents;

    /**
     * Each run button is created only when its gacha type check passes, so any of the three may
     * stay null.
     */
    private CommonGachaRunButton runSingleButton;
    private CommonGachaRunButton runMultipleButton;
    private CommonGachaRunButton runSingleByTicketButton;

    /**
     * Package-visible; after the tutorial result dialog closes, a rotated arrow is attached to it.
     */
    CloseButton closeButton;

    //アイテム詳細表示
    private InfoBalloon infoBalloon;

    /**
     * Only stores collaborators and builds the model; actors are created later in init.
     */
    public GachaDetailDialog(final RootStage stage, FarmScene farmScene, GachaScene gachaScene, GachaModel gachaModel) {
        super(stage, false);
        this.farmScene = farmScene;
        this.gachaScene = gachaScene;
        this.model = new GachaDetailDialogModel(gachaModel, stage);
        this.itemComponents = new Array<>();
    }

    private GachaModel getGachaModel() {
        return this.model.getGachaModel();
    }

    public boolean isTutorialMode() {
        return getGachaModel().isTutorial;
    }

    @Override
    protected void init(Group container) {
        // Actors are drawn in the order they are added, so the background goes first and the close
        // button last to sit above everything.
        initBackground();
        initTitle();
        initGachaItemsScrollPane();
        initRunButtons();
        if (!isTutorialMode()) {
            initPeriod();
        }
        initCloseButton();
    }

    private void initBackground() {
        FillRectObject bg1 = new FillRectObject(ColorConstants.GACHA_BG);
        bg1.setSize(getWidth(), getHeight());
        contentLayer.addActor(bg1);

        // Both atlases must already be loaded in the asset manager.
        final TextureAtlas gachaAtlas = rootStage.assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
        final TextureAtlas shop = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        AtlasImage top = new AtlasImage(gachaAtlas.findRegion("gacha_top", -1));
        // Stretches the banner horizontally to the dialog width through scaleX only, e.g. a 100
        // wide image in a 1000 wide dialog gets scaleX 10 while its height is unchanged.
        top.setScaleX(getWidth() / top.getWidth());
        contentLayer.addActor(top);
        PositionUtil.setAnchor(top, Align.top, 0, 0);

        AtlasImage dot1 = new AtlasImage(gachaAtlas.findRegion("gacha_dot"));
        dot1.setScaleX(getWidth() / dot1.getWidth());
        contentLayer.addActor(dot1);
        // Offsetting by the top banner's height puts the dot strip directly under it; the height
        // is unscaled because only X was scaled.
        PositionUtil.setAnchor(dot1, Align.top, 0, -top.getHeight());


        AtlasImage under = new AtlasImage(gachaAtlas.findRegion("gacha_under"));
        under.setScaleX(getWidth() / under.getWidth());
        contentLayer.addActor(under);
        PositionUtil.setAnchor(under, Align.bottom, 0, 0);

        AtlasImage dot2 = new AtlasImage(gachaAtlas.findRegion("gacha_dot"));
        dot2.setScaleX(getWidth() / dot2.getWidth());
        contentLayer.addActor(dot2);
        // Mirrors the top: the dot strip sits directly above the bottom banner.
        PositionUtil.setAnchor(dot2, Align.bottom, 0, under.getHeight());

        AtlasImage chara1 = new AtlasImage(shop.findRegion("shop_illust_chara1"));
        // The origin is the anchored corner, so shrinking the character keeps it pinned to the
        // bottom-left edge.
        chara1.setOrigin(Align.bottomLeft);
        chara1.setScale(chara1.getScaleX() * 0.63f);
        contentLayer.addActor(chara1);
        PositionUtil.setAnchor(chara1, Align.bottomLeft, 0, 0);

        AtlasImage chara2 = new AtlasImage(shop.findRegion("shop_illust_chara2"));
        chara2.setOrigin(Align.bottomRight);
        chara2.setScale(chara2.getScaleX() * 0.65f);
        contentLayer.addActor(chara2);
        PositionUtil.setAnchor(chara2, Align.bottomRight, 0, 0);
    }

    private void initTitle() {
        // Title is anchored 15 units below the top edge at 90 percent size.
        Actor tl = this.model.createTitleLabel();
        tl.setScale(0.9f);
        contentLayer.addActor(tl);
        PositionUtil.setAnchor(tl, Align.top, 0, -15);
    }

    private void initGachaItemsScrollPane() {
        //スクロールパネル
        ContentAreaMargin margin = rootStage.environment.getContentAreaMargin();
        // The items are laid out in a HorizontalGroup, wrapped in a Group, and the Group becomes
        // the ScrollPaneH content.
        HorizontalGroup container = new HorizontalGroup();
        // The row is the game height minus 180, leaving room for the banners and the buttons.
        container.setHeight(RootStage.GAME_HEIGHT - 180);
        container.space(RootStage.WIDE_SCALE * 25);
        // Padding adds the environment's content-area margins so the first and last items keep
        // clear of the screen edges.
        container.padLeft(margin.getLeft() + 55);
        container.padRight(margin.getRight() + 50);
        for (ItemComponent c : this.model.createItemImages()) {
            itemComponents.add(c);
            c.setListener(this);
            container.addActor(c);
            // Scaling from the left edge, and also multiplying the width, makes the group space
            // items by their visible size, e.g. width 200 at scale 1.2 is laid out as 240.
            c.setOrigin(Align.left);
            float s = GachaScene.getScaleForWideScreen();
            c.setScale(s);
            c.setWidth(c.getWidth() * s);
            autoDisposables.add(c);
        }

        // The size check avoids get on an empty array; when the last item has an info icon the
        // right padding is replaced by 130 to leave room for its balloon.
        if (itemComponents.size != 0) {
            if (itemComponents.get(itemComponents.size - 1).hasInfoIconButton()) {
                container.padRight(130);
            }
        }
        // Fixing the width at the preferred width makes the whole padded row the scrollable
        // length.
        container.setWidth(container.getPrefWidth());

        this.scrollContent = new Group();
        scrollContent.addActor(container);
        scrollContent.setSize(container.getWidth(), container.getHeight());
        // The wrapper group itself takes no touches; only the item components inside it do.
        scrollContent.setTouchable(Touchable.childrenOnly);

        this.scrollPane = new ScrollPaneH(rootStage, scrollContent);
        // The pane is capped at the game width; narrower content gets a pane of its own width,
        // e.g. content 900 with a game width of 1280 gives a 900 pane, centered with no arrows.
        float w = Math.min(RootStage.GAME_WIDTH, scrollContent.getWidth());
        float h = scrollContent.getHeight();
        scrollPane.setSize(w, h);
        contentLayer.addActor(scrollPane);
        PositionUtil.setAnchor(scrollPane, Align.center, 0, 0);

        // Width equals the game width only when the content is at least that wide, that is when
        // scrolling is possible.
        if (scrollPane.getWidth() == RootStage.GAME_WIDTH) {
            addScrollPaneArrows();
        }
    }

    private void addScrollPaneArrows() {
        AtlasImage[] arrows = scrollPane.getAtlasImageArrows();
        AtlasImage leftArrow = arrows[0];
        AtlasImage rightArrow = arrows[1];
        // Arrows come from the pane but are added to the content layer, so they stay fixed while
        // the items scroll.
        contentLayer.addActor(leftArrow);
        contentLayer.addActor(rightArrow);

        ContentAreaMargin margin = rootStage.environment.getContentAreaMargin();
        // Arrows sit 5 units inside the content-area margins on each side.
        PositionUtil.setAnchor(leftArrow, Align.left, 5 + margin.getLeft(), 0);
        PositionUtil.setAnchor(rightArrow, Align.right, -5 - margin.getRight(), 0);
    }

    private void initRunButtons() {
        // Buttons are added in the order multiple, single by dia, single by ticket, 90 apart.
        HorizontalGroup buttonGroup = new HorizontalGroup();
        buttonGroup.space(90);
        if (getGachaModel().isMultipleDiaGacha()) {
            // Shows continuityCount runs at the gacha's unit; calcPrice charges one fewer run than
            // the count shows.
            runMultipleButton = new CommonGachaRunButton(rootStage, this.model.getGachaModel().continuityCount, this.model.getGachaModel().unit, GachaRunCostType.DIA) {
                @Override
                public void onClick() {
                    GachaDetailDialog.this.runMultipleGacha();
                }
            };
            autoDisposables.add(runMultipleButton);
            buttonGroup.addActor(runMultipleButton);
        }

        if (getGachaModel().isDiaGacha()) {
            // Uses getNextUnit so the price reflects the next run; refreshPrice updates it after
            // each run.
            runSingleButton = new CommonGachaRunButton(rootStage, 1, this.model.getGachaModel().getNextUnit(), GachaRunCostType.DIA) {
                @Override
                public void onClick() {
                    // In the tutorial a click does anything only during the model's run phase.
                    if (!GachaDetailDialog.this.isTutorialMode()) {
                        GachaDetailDialog.this.runGacha(costType);
                    } else {
                        if (GachaDetailDialog.this.model.isTutorialGachaRunPhase()) {
                            GachaDetailDialog.this.runTutorialGacha();
                        }
                    }
                }
            };
            autoDisposables.add(runSingleButton);
            buttonGroup.addActor(runSingleButton);

            if (isTutorialMode()) {
                // The story arrow is moved up by the button's height so it points at the button
                // from above.
                farmScene.storyManager.addArrow(runSingleButton);
                PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, runSingleButton.getHeight());
            }
        }

        if (getGachaModel().isTicketGacha()) {
            // Ticket button priced in the gacha's ticket amount per run.
            runSingleByTicketButton = new CommonGachaRunButton(rootStage, 1, this.model.getGachaModel().ticket, GachaRunCostType.TICKET) {
                @Override
                public void onClick() {
                    GachaDetailDialog.this.runGacha(costType);
                }
            };
            autoDisposables.add(runSingleByTicketButton);
            buttonGroup.addActor(runSingleByTicketButton);
        }

        // pack sizes the group to its buttons before it is anchored 5 units above the bottom.
        buttonGroup.pack();
        contentLayer.addActor(buttonGroup);
        PositionUtil.setAnchor(buttonGroup, Align.bottom, 0, 5);

        // The discount balloon is attached to runSingleButton, so this branch needs the single dia
        // button to exist.
        if (this.model.getGachaModel().canRunByFirstDiscountPrice()) {
            initDiscountGroup();
        }
    }

    private void initDiscountGroup() {
        this.discountBalloon = new DiscountBalloon(getGachaModel(), rootStage.assetManager, rootStage.getEnvironment().getLang());
        discountBalloon.setScale(1.2f);
        // Placed inside the button's image group so it moves and scales with the button.
        runSingleButton.imageGroup.addActor(discountBalloon);
        autoDisposables.add(discountBalloon);
        PositionUtil.setAnchor(discountBalloon, Align.topRight, 120, 40);
    }

    //ガチャ実行後の価格表示更新
    void refreshPrice() {
        if (discountBalloon != null) {
            this.discountBalloon.setVisible(this.model.getGachaModel().canRunByFirstDiscountPrice());
        }
        this.runSingleButton.setUnit(this.model.getGachaModel().getNextUnit());
    }

    private void initPeriod() {
        // Period text appears only outside the tutorial, anchored near the top-right corner.
        LabelObject l = new LabelObject(LabelObject.FontType.DEFAULT, 17, new Color(0xb62b2bff), Color.WHITE, 5, rootStage.getEnvironment().getLang());
        l.setText(this.model.createPeriodText());
        l.setAlignment(Align.center);
        contentLayer.addActor(l);
        PositionUtil.setAnchor(l, Align.topRight, -212.5f, -35);
    }

    private void initCloseButton() {
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Goes through the overridden closeScene, so the tutorial phase gate applies to
                // this button too.
                GachaDetailDialog.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
        contentLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
        autoDisposables.add(closeButton);
    }

    void showGachaActingDialog(ItemModel... items) {
        // Hands the result dialog the item ids the model recorded before the run, together with
        // the drawn items.
        GachaActingDialog d = new GachaActingDialog(rootStage, this.farmScene, this.model.getPossessionItemIdsBeforeRunGacha(), items) {
            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                GachaDetailDialog.this.refreshPrice();
                // In the tutorial the story arrow is swapped for a flipped arrow placed half the
                // close button's height below its center, pointing the player at closing.
                if (GachaDetailDialog.this.isTutorialMode()) {
                    farmScene.storyManager.removeArrow();
                    TutorialArrow a = new TutorialArrow(rootStage);
                    a.setRotation(180);
                    GachaDetailDialog.this.closeButton.addActor(a);
                    PositionUtil.setCenter(a, 0, -GachaDetailDialog.this.closeButton.getHeight() / 2);
                }
            }
        };
        // Set before showScene so the result dialog opens without its animation.
        d.useAnimation = false;
        d.showScene(this);
    }

    public void refreshItemCompoments() {
        // Re-reads each prize item built for the scroll row.
        for (ItemComponent c : this.itemComponents) {
            c.refresh();
        }
    }

    @Override
    public void onClickInfoButton(ItemComponent component, Vector2 point) {
        // One balloon is created lazily and reused; its user object records which component it
        // currently describes.
        if (this.infoBalloon == null) {
            this.infoBalloon = new InfoBalloon(rootStage.assetManager.get("image/common.txt", TextureAtlas.class), 0.75f, rootStage.getEnvironment().getLang());
            this.scrollContent.addActor(this.infoBalloon);
        }

        // A second info click on the component already shown leaves the balloon as it is.
        if (this.infoBalloon.getUserObject() == component) {
            return;
        } else {
            this.infoBalloon.setVisible(true);
        }

        final float scale = GachaScene.getScaleForWideScreen();

        final float balloonX = point.x;
        final float balloonY = point.y;

        Vector2 v = new Vector2(balloonX, balloonY);
        // Centers the balloon over the point, then shifts it 40 right and 40 up; e.g. point (100,
        // 50) with a 200 wide balloon gives (40, 90).
        v.set(v.x - this.infoBalloon.getWidth() / 2 + 40, v.y + 40);
        // Scaled by the same wide-screen factor as the item components, then moved by the
        // component's position in scrollContent; e.g. (40, 90) at scale 1 over a component at
        // (300, 0) lands at (340, 90).
        v.set(v.x * scale, v.y * scale);

        Vector2 componentPos = component.localToAscendantCoordinates(scrollContent, new Vector2(0, 0));
        v.add(componentPos);

        this.infoBalloon.setX(v.x);
        this.infoBalloon.setY(v.y);
        this.infoBalloon.getLabelObject().setText(component.getItemModel().popupText);
        this.infoBalloon.setUserObject(component);
        this.infoBalloon.setScale(scale);
    }

    @Override
    public void onClick(ItemComponent component) {
        // Plain clicks before any balloon exists do nothing.
        if (this.infoBalloon == null) return;

        if (this.infoBalloon.getUserObject() == component) {
            return;
        }

        // A click on any other item hides the balloon; clearing the user object lets a later info
        // click on the same item show it again.
        this.infoBalloon.setVisible(false);
        this.infoBalloon.setUserObject(null);
    }

    void runGacha(GachaRunCostType costType) {
        // A gacha that is not being held is treated as a network error, checked before cost.
        if (!getGachaModel().isBeingHeld()) {
            //ガチャ開催していない場合、通信異常状態と見なす
            new NetworkErrorDialog(rootStage).showScene(this);
            return;
        }
        if (!this.model.canRunGachaBy(costType)) {
            // The shortage is the next single cost minus the player's ruby, e.g. cost 50 with 30
            // ruby shows 20.
            int shortAmount = this.model.getNextCostOfGachaRunSingle() - rootStage.gameData.coreData.ruby;
            createShortRubyDialog(shortAmount).showScene(this);
            return;
        }

        GachaConfirmationDialog d = new GachaConfirmationDialog(rootStage, this.model.getNextCostOfGachaRunSingle(), 1, getGachaModel().gachaType) {
            @Override
            protected void onClickOKButton() {
                // The wait overlay stays up until onSuccessInGacha or onFailureInGacha hides it;
                // closeScene here closes the confirmation, not this dialog.
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();
                closeScene();
                GachaDetailDialog.this.model.runGacha(GachaDetailDialog.this.farmScene, costType, GachaDetailDialog.this);
            }
        };
        d.showScene(this);
    }

    private ShortRubyDialog createShortRubyDialog(int shortAmount) {
        // Clicking through opens a purchase scene on top of the short-ruby dialog.
        return new ShortRubyDialog(rootStage, farmScene, shortAmount) {
            @Override
            protected void onClick() {
                // Kept because inside the anonymous PurchaseScene this refers to the purchase
                // scene, not the short-ruby dialog.
                ShortRubyDialog closeTarget = this;
                new PurchaseScene(rootStage, farmScene) {
                    @Override
                    public void onGotoInbox() {
                        super.onGotoInbox();
                        // Going to the inbox closes this dialog and lets the gacha scene open the
                        // inbox.
                        GachaDetailDialog.this.closeScene();
                        GachaDetailDialog.this.gachaScene.onRequiredToOpenInbox();
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        ((ShortRubyDialog) closeTarget).closeScene();
                        ((ShortRubyDialog) closeTarget).closeSe = null;
                    }
                }.showScene(this);
            }
        };
    }

    void runMultipleGacha() {
        // Same order as runGacha, using the multiple-run check and cost, and the confirmation
        // shows continuityCount runs.
        if (!getGachaModel().isBeingHeld()) {
            //ガチャ開催していない場合、通信異常状態と見なす
            new NetworkErrorDialog(rootStage).showScene(this);
            return;
        }
        if (!this.model.canMultiplyRunGacha()) {
            // E.g. a multiple cost of 300 with 120 ruby shows a shortage of 180.
            int shortAmount = this.model.getNextCostOfMultipleGachaRun() - rootStage.gameData.coreData.ruby;
            createShortRubyDialog(shortAmount).showScene(this);
            return;
        }

        GachaConfirmationDialog d = new GachaConfirmationDialog(rootStage, this.model.getNextCostOfMultipleGachaRun(), getGachaModel().continuityCount, getGachaModel().gachaType) {
            @Override
            protected void onClickOKButton() {
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();
                closeScene();
                GachaDetailDialog.this.model.runMultipleGacha(GachaDetailDialog.this.farmScene, GachaDetailDialog.this);
            }
        };
        d.showScene(this);
    }

    void runTutorialGacha() {
        // Skips the held and cost checks and the wait overlay used by the normal runs.
        GachaConfirmationDialog d = new GachaConfirmationDialog(rootStage, this.model.getNextCostOfGachaRunSingle(), getGachaModel().continuityCount, getGachaModel().gachaType,
                isTutorialMode()) {
            @Override
            protected void init(Group container) {
                // The story arrow is added after super.init, once okButton has been created.
                super.init(container);
                GachaDetailDialog.this.farmScene.storyManager.addArrow(okButton);
                PositionUtil.setCenter(GachaDetailDialog.this.farmScene.storyManager.currentArrow, 0, okButton.getHeight());
            }

            @Override
            protected void onClickOKButton() {
                closeScene();
                GachaDetailDialog.this.model.runTutorialGacha(GachaDetailDialog.this);
            }
        };
        d.showScene(this);
    }

    @Override
    public void onSuccessInGacha(final ItemModel[] result) {
        // Tutorial results are shown at once, without the game-thread hop or the wait overlay.
        if (isTutorialMode()) {
            showGachaActingDialog(result);
            return;
        }
        // Posts to the game thread, hides the wait overlay, and shows the result dialog only once
        // it is hidden.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        showGachaActingDialog(result);
                    }
                });
            }
        });
    }

    @Override
    public void onFailureInGacha(int code) {
        // Any failure code ends the same way: both this dialog and the gacha scene are asked to
        // close once the overlay is hidden.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        closeGachaScenes();
                    }
                });
            }
        });
    }

    @Override
    public void closeScene() {
        // In the tutorial every close request is ignored until the model reaches the quit phase,
        // including those from closeGachaScenes.
        if (isTutorialMode()) {
            if (!this.model.isTutorialQuitGachaScenePhase())
                return;
        }
        super.closeScene();
    }

    @Override
    protected boolean onBack() {
        // Returning false without calling super keeps the back key from closing the dialog in the
        // tutorial.
        if (isTutorialMode()) {
            return false;
        }
        return super.onBack();
    }

    void closeGachaScenes() {
        closeScene();
        // The gacha scene is closed even when the tutorial gate kept this dialog open.
        this.gachaScene.closeScene();
    }

    @Override
    protected void dispose() {

    }

    /**
     * Button body showing a run-count label above a cost icon and price; subclasses supply
     * onClick.
     */
    private static abstract class CommonGachaRunButton extends CommonSmallButton {
        /**
         * Protected so the anonymous subclasses can pass it to runGacha.
         */
        protected final GachaRunCostType costType;
        private final int count;
        /**
         * Mutable so setUnit can reprice the button after a run.
         */
        private int unit;

        private LabelObject runCountLabel;
        private HorizontalGroup consumptionItemGroup;

        private Group priceLabelWrapper;
        private LabelObject priceLabel;

        public CommonGachaRunButton(RootStage rootStage, int count, int unit, GachaRunCostType costType) {
            super(rootStage);
            this.count = count;
            this.unit = unit;
            this.costType = costType;
        }

        @Override
        public void init() {
            // Labels are built here rather than in the constructor; setUnit at the end needs
            // priceLabel to exist.
            super.init();
            // Widens the button image and its shadow by 10 percent.
            this.image.setScaleX(this.image.getScaleX() * 1.1f);
            this.shadow.setScaleX(this.shadow.getScaleX() * 1.1f);

            runCountLabel = new LabelObject(LabelObject.FontType.DEFAULT, 26, rootStage.getEnvironment().getLang());
            runCountLabel.setColor(Color.WHITE);
            runCountLabel.setText(getCountText());
            runCountLabel.setAlignment(Align.center);
            runCountLabel.setSize(getWidth(), runCountLabel.getPrefHeight());
            imageGroup.addActor(runCountLabel);
            PositionUtil.setAnchor(runCountLabel, Align.top, 0, -15);

            this.consumptionItemGroup = new HorizontalGroup();
            imageGroup.addActor(consumptionItemGroup);

            final Group iconGroup = new Group();
            final AtlasImage icon = costType.getIconImage(rootStage.assetManager);
            float iconSize = 37f;
            // Scales the icon so its height becomes 37, e.g. a 74 tall icon gets 0.5; setSize
            // makes the group see the scaled size, and the icon group is 10 wider for spacing.
            float v = iconSize / icon.getHeight();
            icon.setScale(v);
            icon.setSize(icon.getWidth() * v, icon.getHeight() * v);
            iconGroup.addActor(icon);
            iconGroup.setSize(icon.getWidth() + 10, icon.getHeight());
            icon.setPosition(-17, -17);
            this.consumptionItemGroup.addActor(iconGroup);

            this.priceLabelWrapper = new Group();
            this.priceLabel = new LabelObject(LabelObject.FontType.DEFAULT, 30, rootStage.getEnvironment().getLang());
            priceLabel.setColor(Color.WHITE);
            priceLabel.setAlignment(Align.left);
            priceLabelWrapper.addActor(this.priceLabel);
            priceLabel.setY(20);
            this.consumptionItemGroup.addActor(priceLabelWrapper);
            setUnit(unit);

            // The whole button is drawn at 80 percent.
            setScale(0.8f);
        }

        private String getCountText() {
            // Counts of two or more use the bonus text with count minus one, e.g. 11 passes 10.
            if (this.count >= 2) {
                return LocalizeHolder.INSTANCE.getText("w_spin_bonus", this.count - 1);
            } else {
                return LocalizeHolder.INSTANCE.getText("w_spin", this.count);
            }
        }

        /**
         * Stores the unit, shows the price or a localized text when it is 0, then re-lays out
         * because the price width changes.
         */
        public void setUnit(int unit) {
            this.unit = unit;
            int price = calcPrice();
            if (price == 0) {
                this.priceLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text9"));
            } else {
                this.priceLabel.setText(String.valueOf(price));
            }
            layout();
        }

        private int calcPrice() {
            int cnt;
            // Multiple runs charge one fewer run than shown: count 11 at unit 30 costs 300, count
            // 1 at unit 50 costs 50.
            if (this.count >= 2) {
                cnt = this.count - 1;
            } else {
                cnt = this.count;
            }
            return cnt * unit;
        }

        private void layout() {
            // Invalidating first lets the preferred sizes reflect the new text; the icon and price
            // group is then resized and anchored 8.5 above the bottom.
            this.consumptionItemGroup.invalidate();
            this.priceLabel.invalidate();
            this.priceLabelWrapper.setSize(priceLabel.getPrefWidth(), this.priceLabel.getPrefHeight());
            this.consumptionItemGroup.setSize(this.consumptionItemGroup.getPrefWidth(), this.consumptionItemGroup.getPrefHeight());
            PositionUtil.setAnchor(this.consumptionItemGroup, Align.bottom, 0, 8.5f);
        }
    }
}
