/*
 * Decides and shows the dialogs for trading roulette tickets for one item: a confirmation when the
 * balance covers the price, otherwise a failure notice. The constructor captures the item's
 * entity, and dispatch checks the balance each time it is called. The confirmation's OK closes it,
 * then records the trade through TicketTradeManager as a single bonus row. It then subtracts the
 * price from the displayed ticket status, refreshes the item, opens a bonus dialog on the shop
 * scene, and finally refreshes the badge.
 */
package com.quatera.school.scene.recycleshop.ticket.trade.logic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.BonusDialog;
import com.quatera.school.component.dialog.BonusItemRow;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TicketType;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.TicketTradeManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.recycleshop.RecycleShopScene;
import com.quatera.school.scene.recycleshop.ticket.trade.component.TicketTradeItem;
import com.quatera.school.scene.recycleshop.ticket.trade.model.TicketTradeEntity;

public class TicketTradeDialogDispatcher {

    private final RootStage rootStage;
    private final RecycleShopScene parent;
    private final FarmScene farmScene;
    private final TicketTradeItem item;
    private final TicketTradeEntity entity;
    /**
     * Assigned in dispatch before the dialog is shown, so the OK handler inside that dialog finds
     * it set when clicked.
     */
    private CommonMessageDialog confirmDialog;

    /**
     * The entity is read from the item's model once, here; a later change to item.model is not
     * seen by this dispatcher.
     */
    public TicketTradeDialogDispatcher(RootStage rootStage, RecycleShopScene parent, FarmScene farmScene, TicketTradeItem ticketTradeItem) {
        this.rootStage = rootStage;
        this.parent = parent;
        this.farmScene = farmScene;
        this.item = ticketTradeItem;
        this.entity = item.model.entity;
    }

    /**
     * True when the price is at most the roulette ticket balance, so an exact balance passes. A
     * price of 10 trades with 10 tickets and fails with 9.
     */
    private boolean isTicketEnough() {
        return entity.getPrice() <= UserDataManager.getTicket(rootStage.gameData, TicketType.roulette);
    }

    /**
     * Picks one of the two dialogs and shows it on the shop scene. All data changes happen later,
     * from the confirmation's OK button.
     */
    public void dispatch() {
        if (isTicketEnough()) {
            // 確認ダイアログ
            confirmDialog = new CommonMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("trade_text3"), "", true) {
                @Override
                protected void init(Group parent) {
                    super.init(parent);

                    // ×ボタン
                    CloseButton closeButton = new CloseButton(rootStage) {
                        @Override
                        public void onClick() {
                            closeScene();
                        }
                    };
                    // Shrinks the close button to 79% of its created scale, clears its se field,
                    // and pins it 5 units from the window's top-right corner.
                    closeButton.setScale(closeButton.getScaleX() * 0.79f);
                    closeButton.se = null;
                    window.addActor(closeButton);
                    PositionUtil.setAnchor(closeButton, Align.topRight,5, 5);

                    // OK button at 66% scale, placed 70 above the window's bottom edge, with a
                    // centered white label added to its imageGroup.
                    CommonButton ok = new CommonButton(rootStage) {
                        @Override
                        public void onClick() {
                            // This dialog closes first, silently and without animation (the
                            // back stack pops its last scene), then the trade runs and opens the
                            // bonus dialog, and the badge is refreshed last so it sees the reduced
                            // ticket count.
                            removeDialogCloseSe();  // ダイアログ自体のSEを鳴らさないようにcloseSeをnullで上書きしている
                            // Reads the outer field assigned before showScene, which refers to
                            // this same dialog instance.
                            confirmDialog.useAnimation = false;
                            closeScene();           // ダイアログを閉じる
                            onTrade();
                            farmScene.mainStatus.refreshBadge();
                        }
                    };
                    window.addActor(ok);
                    ok.setScale(0.66f);
                    PositionUtil.setAnchor(ok, Align.bottom, 0, 70);
                    {
                        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 35, rootStage.getEnvironment().getLang());
                        String txt = LocalizeHolder.INSTANCE.getText("trade_text2");
                        label.setAlignment(Align.center);
                        label.setColor(Color.WHITE);
                        label.setText(txt);
                        ok.imageGroup.addActor(label);
                        PositionUtil.setCenter(label, 0, 0);
                    }

                    // Item preview normalized to 120 high: a 240-high image gets scale 0.5, a
                    // 60-high one gets 2. It is placed 20 above center.
                    Actor image = item.crerateImage();
                    image.setScale(120f / image.getHeight());   // 縦120に統一
                    window.addActor(image);
                    PositionUtil.setCenter(image, 0, 20);
                }

                private void removeDialogCloseSe() {
                    closeSe = null;
                }

                // Builds a single reward row, commits the trade, updates the displayed state, then
                // opens the bonus dialog. The same row list goes to both TicketTradeManager and
                // BonusDialog.
                private void onTrade() {
                    com.quatera.school.component.dialog.BonusDialog dialog;
                    Array<BonusItemRow> rowList = Array.with(new BonusItemRow() {
                        @Override
                        public Actor getIconImage(RootStage rootStage) {
                            return item.crerateImage();
                        }

                        @Override
                        public int getId() {
                            // The id comes from the entity's product id through Integer.valueOf.
                            return Integer.valueOf(entity.getProductId());
                        }

                        @Override
                        public int getInfoRewardTypeId() {
                            // ITEM and any unlisted material report 0, while DECO and ROOM report
                            // the product id.
                            switch (entity.getTradeType().material) {
                                case ITEM:
                                    return 0;
                                case DECO:
                                case ROOM:
                                    return Integer.valueOf(entity.getProductId());
                                default:
                                    return 0;
                            }
                        }

                        @Override
                        public int getInfoRewardType() {
                            // Maps the material to the fixed codes 5, 6 and 15, with 0 for any
                            // other material.
                            switch (entity.getTradeType().material) {
                                case ITEM:
                                    return 5;
                                case DECO:
                                    return 6;
                                case ROOM:
                                    return 15;
                                default:
                                    return 0;
                            }
                        }

                        @Override
                        public int getRewardCount() {
                            // The reward count is the entity's amount, separate from the ticket
                            // price.
                            return entity.getAmount();
                        }

                        @Override
                        public String getBonusTitle() {
                            return LocalizeHolder.INSTANCE.getText("trade_text7");
                        }

                        @Override
                        public String getBonusNote() {
                            // The note text is formatted with the ticket price.
                            return LocalizeHolder.INSTANCE.getText("trade_text8", entity.getPrice());
                        }
                    });

                    // Commits the trade against the game data with the price and row list before
                    // the displayed count is touched.
                    TicketTradeManager.tradeToBonus(rootStage.gameData, TicketType.roulette, entity.getPrice(), rowList);
                    // Mirrors the deduction in the displayed ticket status by adding the negated
                    // price, then the item row is refreshed.
                    farmScene.mainStatus.ticketStatus.addTicket(TicketType.roulette, -entity.getPrice());
                    item.refresh();

                    // ボーナスダイアログ
                    dialog = new com.quatera.school.component.dialog.BonusDialog(rootStage, rowList, farmScene) {
                        @Override
                        protected void init(Group parent) {
                            // Sets its own texts after super.init, normalizes the icon to 120 high
                            // like the confirmation preview, and lowers the count label by 15.
                            super.init(parent);
                            title.setText(LocalizeHolder.INSTANCE.getText("trade_text4"), 34, 0, ColorConstants.TEXT_BASIC, -1);
                            label.setText(LocalizeHolder.INSTANCE.getText("trade_text5"), 24, 0, Color.WHITE, -1);
                            iconImage.setScale(120f / iconImage.getHeight());   // 縦120に統一
                            countLabel.moveBy(0, -15);
                        }
                    };
                    // The qualified this picks the dispatcher's RecycleShopScene field as the host
                    // scene.
                    dialog.showScene(TicketTradeDialogDispatcher.this.parent);
                }
            };
            confirmDialog.showScene(parent);
        } else {
            // 交換失敗ダイアログ
            com.quatera.school.component.dialog.MessageDialog dialog = new com.quatera.school.component.dialog.MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("trade_text6"), LocalizeHolder.INSTANCE.getText("trade_text12"), true) {
                @Override
                protected void init(Group parent) {
                    super.init(parent);

                    // ×ボタン
                    CloseButton closeButton = new CloseButton(rootStage) {
                        @Override
                        public void onClick() {
                            closeScene();
                        }
                    };
                    // Same close button setup as the confirmation: 79% of its created scale, se
                    // cleared, pinned 5 units from the top-right.
                    closeButton.setScale(closeButton.getScaleX() * 0.79f);
                    closeButton.se = null;
                    window.addActor(closeButton);

                    PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
                }

                @Override
                protected void showContent(final String text) {
                    // Content is a 1024 by 256 TextObject wrapped at 510 and placed 40 above
                    // center. It starts transparent and fades in over 0.3 seconds.
                    content = new TextObject(rootStage, 1024, 256);
                    content.setFont(1);
                    content.setText(text, 26, 0, ColorConstants.TEXT_BASIC, 510);
                    autoDisposables.add(content);
                    Color color = content.getColor();
                    color.a = 0.0f;
                    window.addActor(content);
                    PositionUtil.setAnchor(content, Align.center, 0, 40);

                    content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                }

                @Override
                public void onOk() {
                    // nop
                }
            };
            dialog.showScene(parent);
        }
    }
}
