/*
 * A tab listing ticket trades in a horizontal scroll pane, plus a lineup button shown only while
 * the tab is selected. init builds the scroll, whose content createWidget lays out from the models
 * TicketTradeTabItems returns, and the lineup button. select and unselect show or hide the
 * roulette ticket status and the lineup button; unselect also marks the lineup as checked and
 * refreshes every item. Item clicks and tutorial requests go through the shared callback to the
 * parent scene or a dialog dispatcher.
 */
package com.quatera.school.scene.recycleshop.tab;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.constant.TicketType;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.TicketTradeManager;
import com.quatera.school.scene.recycleshop.RecycleShopScene;
import com.quatera.school.scene.recycleshop.ticket.trade.component.TicketTradeItem;
import com.quatera.school.scene.recycleshop.ticket.trade.component.TicketTradeLineupButton;
import com.quatera.school.scene.recycleshop.ticket.trade.logic.TicketTradeDialogDispatcher;
import com.quatera.school.scene.recycleshop.ticket.trade.model.TicketTradeItemModel;
import com.quatera.school.scene.recycleshop.ticket.trade.model.TicketTradeTabItems;

public class TradeShopTabContent extends RecycleShopTabContent {

    /**
     * An ordered, typed array with room for 512 items before growing.
     */
    private final Array<TicketTradeItem> items = new Array<>(true, 512, TicketTradeItem.class);
    private ScrollPaneH scroll;
    private Array<TicketTradeItemModel> models;
    public TicketTradeLineupButton lineupButton;
    private final RecycleShopScene parent;
    private Array<Disposable> disposables = new Array<>();

    public TradeShopTabContent(final RecycleShopScene parentScene) {
        super(parentScene);
        this.parent = parentScene;
    }

    @Override
    public void init() {
        addActor(scroll = getScroll());
        PositionUtil.setAnchor(scroll, 1, 0, -50);
        // Arrows are added once the pane is placed.
        scroll.addArrows(5, -50, 5, -50);

        addActor(lineupButton = createLineUpButton());
        PositionUtil.setAnchor(lineupButton, 18, -100, 0);
        // Hidden until select shows it.
        lineupButton.setVisible(false);
    }

    @Override
    public void dispose() {
        // Items are disposed and then cleared, so the array no longer refers to them.
        for (TicketTradeItem item : items) {
            item.dispose();
        }
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        items.clear();
    }

    /**
     * Returns the existing pane, or builds one sized to the full game width and the content's
     * height.
     */
    public ScrollPaneH getScroll() {
        if (scroll != null) {
            return scroll;
        }

        Group widget = createWidget();
        scroll = new ScrollPaneH(rootStage, widget);
        scroll.setWidth(RootStage.GAME_WIDTH);
        scroll.setHeight(widget.getHeight());
        return scroll;
    }

    /**
     * Clears the pane, removes and disposes every old item, then builds new content from fresh
     * models; it does nothing before the pane exists.
     */
    private void resetScroll() {
        if (scroll == null) {
            return;
        }
        scroll.clear();
        for (TicketTradeItem item : items) {
            item.remove();
            item.dispose();
        }
        items.clear();
        Group widget = createWidget();
        scroll.setActor(widget);
        scroll.setWidth(RootStage.GAME_WIDTH);
        scroll.setHeight(widget.getHeight());
    }

    /**
     * Items are laid out left to right: the width starts at the left margin plus 90, each item
     * widens it by its scaled width and sits at the new right edge, vertically centered, then an
     * 80 * WIDE_SCALE gap follows. With margins of 0, WIDE_SCALE 1 and two items 300 wide: 90,
     * item at 90, 470, item at 470, 850, then minus 40 gives 810.
     */
    private Group createWidget() {
        Group widget = new Group();
        widget.setHeight(RootStage.GAME_HEIGHT - 158 - 18);
        final ContentAreaMargin contentAreaMargin = rootStage.getEnvironment().getContentAreaMargin();
        widget.setWidth(contentAreaMargin.getLeft() + 90);

        models = new TicketTradeTabItems(rootStage.gameData).setup();
        for (TicketTradeItemModel model : models) {
            TicketTradeItem item = new TicketTradeItem(rootStage,
                    model.currentInfoWindow,
                    model,
                    callback);
            items.add(item);
            widget.addActor(item);
            item.setScale(item.getScaleY() * RootStage.WIDE_SCALE);
            float width = item.getWidth() * item.getScaleX();
            widget.sizeBy(width, 0);
            item.setX(widget.getWidth() - width);
            item.setY((widget.getHeight() / 2) - (item.getHeight() * item.getScaleY() / 2));
            widget.sizeBy(80 * RootStage.WIDE_SCALE, 0);
        }
        widget.sizeBy(-40, 0);
        widget.sizeBy(contentAreaMargin.getRight(), 0);

        // Done in a second pass, once the widget's final width is known.
        for (TicketTradeItem item : items) {
            item.infoWindowLayout(widget);
        }

        return widget;
    }

    @Override
    public void select() {
        // Tutorial 22 is requested through the same callback the items use.
        if (TicketTradeManager.hasNotFinishedTutorial(rootStage.gameData)) {
            callback.onRequestToStartTutorial(22);
        }
        parent.farmScene.mainStatus.showTicketStatus(TicketType.roulette);
        lineupButton.setVisible(true);
    }

    @Override
    public void unselect() {
        parent.farmScene.mainStatus.hideTicketStatus();
        // Leaving the tab marks the lineup as checked, and items are refreshed to reflect it.
        TicketTradeManager.checkedLineup(rootStage.gameData.sessionData, rootStage.gameData.userData);
        for (TicketTradeItem item : items) {
            item.refresh();
        }
        lineupButton.setVisible(false);
    }

    /**
     * Returns the existing button, or builds it scaled to 0.65.
     */
    public TicketTradeLineupButton createLineUpButton() {
        if (lineupButton != null) {
            return lineupButton;
        }
        lineupButton = new TicketTradeLineupButton(this, rootStage, parent.farmScene);
        lineupButton.setScale(0.65f);
        return lineupButton;
    }

    /**
     * Set by the field initializer, so it exists before init and createWidget pass it to items.
     */
    private TicketTradeCallback callback = new TicketTradeCallback() {

        @Override
        public void onClickTicketTrade(final TicketTradeItem item) {
            // The dispatcher decides which dialog to open for the clicked item.
            new TicketTradeDialogDispatcher(rootStage, parent, parent.farmScene, item).dispatch();
        }

        @Override
        public void onRequestToStartTutorial(int tutorialId) {
            Logger.debug("onRequestToStartTutorial");
            parent.startTutorial(tutorialId);
        }
    };

    public interface TicketTradeCallback {

        void onClickTicketTrade(final TicketTradeItem item);

        void onRequestToStartTutorial(int tutorialId);
    }
}
