/*
 * Shows a button that spends rubies to refresh the ticket-trade lineup, and runs the confirm,
 * shortage and notice dialogs around that spend. init draws the face once and then redraws it
 * every two seconds. The face is a layer built lazily inside imageGroup, showing a label, a money
 * icon and the configured ruby cost. A click opens a confirmation whose OK either opens a shortage
 * dialog leading to the purchase scene, or deducts the cost, updates the lineup through
 * TicketTradeManager, reloads the parent tab and shows a notice.
 */
package com.quatera.school.scene.recycleshop.ticket.trade.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.TicketTradeManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.MainStatus;
import com.quatera.school.scene.purchase.PurchaseScene;
import com.quatera.school.scene.recycleshop.tab.TradeShopTabContent;

public class TicketTradeLineupButton extends CommonSmallButton {
    /**
     * Two alternative faces drawn inside imageGroup. Each stays null until its init method builds
     * it; refreshAppearance shows the only-ruby one and hides the other when it exists.
     */
    private Group updateByOnlyRubyLayer, updateByRubyOrVideoLayer;
    /**
     * Resources this button releases itself in dispose. The only-ruby layer adds its TextObject
     * here, while its LabelObject and images are not listed.
     */
    private Array<Disposable> disposables = new Array<>();
    /**
     * Its parentScene hosts the confirmation and notice dialogs, and its current tab is reloaded
     * after a lineup update.
     */
    TradeShopTabContent parentTab;
    /**
     * Supplies mainStatus, through which rubies are deducted, and is passed to the shortage
     * dialog.
     */
    private final FarmScene farmScene;

    public TicketTradeLineupButton(TradeShopTabContent parentTab, RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.parentTab = parentTab;
        this.farmScene = farmScene;
    }

    /**
     * Draws the face right away, then adds an endless action that reruns refreshAppearance every 2
     * seconds for as long as the action stays on this actor. Because the layer is built only once,
     * these reruns only reassert visibility.
     */
    @Override
    public void init() {
        super.init();
        refreshAppearance();
        addAction(Actions.forever(Actions.delay(2, Actions.run(new Runnable() {
            @Override
            public void run() {
                refreshAppearance();
            }
        }))));
    }

    /**
     * Can be called repeatedly, from the timer and from updateLineup, without stacking layers,
     * because the only-ruby layer is built only while its field is null. The cost text inside it
     * is not re-read on later calls.
     */
    public void refreshAppearance() {
        if (updateByOnlyRubyLayer == null) {
            initUpdateByOnlyRubyLayer();
        }

        updateByOnlyRubyLayer.setVisible(true);
        // The other layer starts null, so it is only hidden once it has been built.
        if (updateByRubyOrVideoLayer != null) {
            updateByRubyOrVideoLayer.setVisible(false);
        }
    }

    /**
     * Builds the alternative face: a base image at 75% scale, the same label text, and money and
     * video icons placed 26 units left and right of center, both 11 below.
     */
    private void initUpdateByRubyOrVideoLayer() {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        updateByRubyOrVideoLayer = new Group();
        updateByRubyOrVideoLayer.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        imageGroup.addActor(updateByRubyOrVideoLayer);
        PositionUtil.setCenter(updateByRubyOrVideoLayer, 0, 0);

        AtlasImage baseButton = new AtlasImage(common.findRegion("common_icon_base9"));
        baseButton.setScale(0.75f);
        updateByRubyOrVideoLayer.addActor(baseButton);
        PositionUtil.setCenter(baseButton, 0, 2);

        final LabelObject text = new LabelObject(LabelObject.FontType.DEFAULT, 24, rootStage.getEnvironment().getLang());
        text.setColor(Color.WHITE);
        text.setAlignment(Align.center);
        text.setText(LocalizeHolder.INSTANCE.getText("trade_text10"));
        updateByRubyOrVideoLayer.addActor(text);
        PositionUtil.setCenter(text, 0, 20);

        // Each icon draws its shadow before its own sprite, so the shadow ends up beneath it.
        AtlasImage iconMoney = new AtlasImage(common.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
                super.draw(batch, parentAlpha);
            }
        };

        AtlasImage iconVideo = new AtlasImage(common.findRegion("top_button_movie")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
                super.draw(batch, parentAlpha);
            }
        };
        iconMoney.setScale(0.375f);
        iconVideo.setScale(0.375f);
        updateByRubyOrVideoLayer.addActor(iconMoney);
        updateByRubyOrVideoLayer.addActor(iconVideo);
        PositionUtil.setCenter(iconMoney, -26, -11);
        PositionUtil.setCenter(iconVideo, 26, -11);
    }

    /**
     * Builds the face that refreshAppearance shows. It is sized to imageGroup and centered on it,
     * so the child offsets below are relative to the button's center.
     */
    private void initUpdateByOnlyRubyLayer() {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        updateByOnlyRubyLayer = new Group();
        updateByOnlyRubyLayer.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        imageGroup.addActor(updateByOnlyRubyLayer);
        PositionUtil.setCenter(updateByOnlyRubyLayer, 0, 0);

        // A 256 by 64 TextObject, listed in disposables so that dispose releases it.
        TextObject text = new TextObject(rootStage, 256, 64);
        text.setFont(1);
        text.setColor(Color.WHITE);
        text.setText(LocalizeHolder.INSTANCE.getText("trade_text10"), 24, 0, -1);
        updateByOnlyRubyLayer.addActor(text);
        disposables.add(text);
        PositionUtil.setCenter(text, 0, 20);

        // Same shadow-first drawing as the icons in the other layer.
        AtlasImage iconMoney = new AtlasImage(common.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
                super.draw(batch, parentAlpha);
            }
        };
        iconMoney.setScale(0.375f);
        updateByOnlyRubyLayer.addActor(iconMoney);
        // The money icon sits 15 left of center and the cost label starts 5 right of center, so
        // the icon and the number read as one pair.
        PositionUtil.setCenter(iconMoney, -15, -11);

        LabelObject rubyLabel = new LabelObject(LabelObject.FontType.ALPHABET, 32, rootStage.getEnvironment().getLang());
        // The cost is read from settings once, when the layer is built. It is the same setting
        // that updateLineupByUsingRuby later charges.
        rubyLabel.setText(String.valueOf(SettingHolder.INSTANCE.getSetting().change_trade_ruby));
        rubyLabel.setColor(Color.WHITE);
        rubyLabel.setAlignment(Align.left);
        updateByOnlyRubyLayer.addActor(rubyLabel);
        PositionUtil.setCenter(rubyLabel, 5, -10.5f);
    }

    @Override
    public void onClick() {
        // Opens the confirmation on the parent scene; nothing is charged until its OK is pressed.
        createConfirmationDialog().showScene(this.parentTab.parentScene);
    }

    private CommonWindow createConfirmationDialog() {
        return new ConsumptionRubyConfirmationDialog(rootStage) {
            @Override
            protected void onClickOK() {
                updateLineupByUsingRuby();
            }
        };
    }

    /**
     * Compares the configured cost against the stored ruby balance. With cost 30 and 20 rubies,
     * shortage is 10 and the shortage dialog opens with 10. With 30 rubies, shortage is 0, so an
     * exact balance is enough and the spend goes through.
     */
    void updateLineupByUsingRuby() {
        int consumptionRuby = SettingHolder.INSTANCE.getSetting().change_trade_ruby;
        int shortageRuby = consumptionRuby - rootStage.gameData.coreData.ruby;
        if (shortageRuby > 0) {
            new ShortRubyDialog(rootStage, farmScene, shortageRuby) {
                @Override
                protected void onClick() {
                    // Opens the purchase scene over the shop scene, then closes this shortage
                    // dialog.
                    PurchaseScene purchaseScene = new PurchaseScene(rootStage, parentTab.parentScene.farmScene);
                    purchaseScene.showScene(parentTab.parentScene);
                    closeScene();
                }
            }.showScene(this.parentTab);
        } else {
            MainStatus mainStatus = farmScene.mainStatus;
            // Deducts by adding the negated cost, so 30 becomes -30. The same negative value is
            // handed to updateLineup.
            int value = consumptionRuby * -1;
            mainStatus.addRuby(value);

            // The lineup is updated only after the rubies were deducted, and the notice dialog
            // follows it.
            updateLineup(value);

            showUpdatedDialog();
        }
    }

    /**
     * Takes the ruby change as a signed value, negative when spending, and passes it with the game
     * data to TicketTradeManager. It then reloads the parent's current tab so the new entries
     * show, and redraws this button.
     */
    void updateLineup(int addRubyValue) {
        TicketTradeManager.updateLineup(addRubyValue, rootStage.gameData);
        parentTab.parentScene.reloadCurrentTabContent();
        refreshAppearance();
    }

    /**
     * ラインナップ更新通知ダイアログ
     */
    void showUpdatedDialog() {
        // Title-only notice with empty content. showTitle is overridden to lower the title by 20,
        // and onOk adds no action of its own.
        final MessageDialog dialog = new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("trade_text11"), "", true) {
            @Override
            protected void showTitle(String message) {
                super.showTitle(message);
                title.moveBy(0, -20);
            }

            @Override
            public void onOk() {
            }
        };
        dialog.showScene(this.parentTab.parentScene);
    }

    @Override
    public void dispose() {
        super.dispose();

        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * Confirmation for the ruby spend with fixed title and content texts, a replaced label, an
     * added close button, and its own fading title and content. Subclasses supply onClickOK, which
     * onOk calls.
     */
    private static abstract class ConsumptionRubyConfirmationDialog extends MessageDialog {
        public ConsumptionRubyConfirmationDialog(RootStage rootStage) {
            super(rootStage, LocalizeHolder.INSTANCE.getText("trade_text9"), LocalizeHolder.INSTANCE.getText("trade_text13"), true);
        }

        @Override
        protected void init(Group parent) {
            super.init(parent);
            label.setFont(1);
            // Overwrites the label prepared by the base init, so it must run after super.init.
            label.setText(LocalizeHolder.INSTANCE.getText("trade_text10"), 32, 0, Color.WHITE, -1);

            CloseButton closeButton = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    closeScene();
                }
            };
            // Shrinks the close button to 79% of the scale it was created with, clears its se
            // field, and pins it 5 units from the window's top-right corner.
            closeButton.setScale(closeButton.getScaleX() * 0.79f);
            closeButton.se = null;
            window.addActor(closeButton);
            PositionUtil.setAnchor(closeButton, Align.topRight,5, 5);
        }

        @Override
        protected void showTitle(String text) {
            // Replaces the base title with a 512 by 128 TextObject wrapped at 460 and registered
            // in autoDisposables. It starts fully transparent and fades in over 0.3 seconds.
            title = new TextObject(rootStage, 512, 128);
            title.setFont(1);
            title.setText(text, 32, 0, ColorConstants.TEXT_BASIC, 460);
            autoDisposables.add(title);
            Color color = title.getColor();
            color.a = 0.0f;
            window.addActor(title);
            // The title sits 50 below the top edge, or 35 below in a mini window (15 - 50 = -35).
            float moveY = 0;
            if (isMiniWindow) {
                moveY += 15;
            }
            PositionUtil.setAnchor(title, Align.top, 0, moveY-50);

            title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        @Override
        protected void showContent(String text) {
            // Same fade-in as the title, using a 1024 by 256 TextObject wrapped at 480 and placed
            // 15 above center.
            content = new TextObject(rootStage, 1024, 256);
            content.setFont(1);
            content.setText(text, 27, 0, ColorConstants.TEXT_BASIC, 480);
            autoDisposables.add(content);
            Color color = content.getColor();
            color.a = 0.0f;
            window.addActor(content);
            PositionUtil.setAnchor(content, Align.center, 0, 15);

            content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        /**
         * Routes the base dialog's OK to the abstract hook so that the button can run its spend.
         */
        @Override
        public void onOk() {
            onClickOK();
        }

        protected abstract void onClickOK();
    }
}
