/*
 * Builds one explore-destination card for the travel scene and keeps it in step with its
 * TravelDestinationModel. The card stacks two layers. ActiveGroup shows the destination name, two
 * reward values, the required items with owned counts, execute and cancel buttons and an event
 * balloon. WaitingGroup sits behind it and shows the remaining wait time and the ruby cost to skip
 * it. Both layers poll the model through repeating stage actions, ActiveGroup every frame and
 * WaitingGroup once a second, and they swap visibility with scale animations when the model enters
 * or leaves waiting. Text objects and the waiting layer are collected in one disposables list that
 * dispose() releases.
 */
package com.quatera.school.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.EventBalloon;
import com.quatera.school.component.ItemInformationBalloon;
import com.quatera.school.component.SquareButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.IconNumDialog;
import com.quatera.school.component.dialog.ShortItemDialog;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.travel.TravelCancelDialog;
import com.quatera.school.scene.travel.TravelScene;
import com.quatera.school.scene.travel.logic.TravelDataManager;
import com.quatera.school.scene.travel.model.TravelDestinationModel;
import com.quatera.school.scene.travel.model.TravelWindowModel;

import java.util.Comparator;

/** 探検アイテム */
public class TravelDestination extends AbstractComponent {

    /**
     * Text colour for whichever reward line the current event type highlights in
     * ActiveGroup.update(); the other line is reset to the basic text colour.
     */
    private static final Color EVENT_TEXT_COLOR = new Color(0.08627451f, 0.4117647f, 0.6901961f, 1.0f);
    /**
     * Colour of the owned count in the required-item list when the warehouse holds fewer items
     * than required.
     */
    private static final Color SHORT_ITEM_COLOR = new Color(0xff5151ff);

    /**
     * Resources owned by this card, created unordered with room for 16. ActiveGroup.init() adds
     * its text objects and event balloon here, the constructor adds waitGroup, and dispose()
     * releases every entry.
     */
    private final Array<Disposable> disposables = new Array<>(false, 16, Disposable.class);

    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final TravelScene travelScene;
    /**
     * Source of everything shown: waiting and canceled state, event type, rewards, rest time and
     * ruby costs. Both inner layers read it directly through the enclosing instance.
     */
    private final TravelDestinationModel model;
    private final ActiveGroup activeGroup;
    private final WaitingGroup waitGroup;

    /**
     * Creates both layers but adds neither to the actor tree; init() does that and chooses which
     * one starts visible.
     */
    public TravelDestination(RootStage rootStage, FarmScene farmScene, TravelScene travelScene, TravelDestinationModel model) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.travelScene = travelScene;
        this.model = model;
        this.activeGroup = new ActiveGroup();
        this.waitGroup = new WaitingGroup();
        disposables.add(waitGroup);
    }

    @Override
    public void init() {
        // activeGroup is added first and the card copies its size, so the card's size is set
        // before waitGroup is added. WaitingGroup.init() sizes itself from its parent.
        addActor(activeGroup);
        setSize(activeGroup.getWidth(), activeGroup.getHeight());
        // Enlarges the whole card by 5% on top of any scale already set.
        setScale(getScaleX() * 1.05f);
        // Inserted before activeGroup in child order, so the waiting layer draws underneath while
        // both are visible during the switch animations.
        addActorBefore(activeGroup, waitGroup);
        // Only one layer starts visible, chosen by the model's waiting state when the card is
        // built.
        if(model.isWaiting()) {
            activeGroup.setVisible(false);
        } else {
            waitGroup.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        Logger.debug("TravelDestination # dispose()");
        // Pending actions are cleared first, including the forever-repeating polling actions on
        // both layers, before the text objects they update are disposed.
        clearActions();
        activeGroup.clearActions();
        waitGroup.clearActions();
        for(Disposable d: disposables) {
            d.dispose();
        }
    }

    private void activate() {
        // A canceled destination ignores selection, so it plays no sound and shows no highlight.
        if(model.isCanceled()) return;
        rootStage.seManager.play("se/select.wav");
        // Selection is shown only by the selectedBase image from ActiveGroup.init(); deactivate()
        // hides it again.
        activeGroup.selectedBase.setVisible(true);
    }

    public void deactivate() {
        activeGroup.selectedBase.setVisible(false);
    }

    /**
     * Called by ActiveGroup's click listener after it has filtered out extra pointers and canceled
     * destinations.
     */
    public void onTap() {
        activate();
    }

    /**
     * Moves the card into waiting. The block layer is shown so input is stopped during the
     * animation, and the model starts waiting. The waiting layer is refreshed at once instead of
     * on its next one-second tick.
     */
    public void onCancel() {
        rootStage.blockLayer.setVisible(true);
        deactivate();
        model.startWaiting(rootStage.gameData);
        waitGroup.setVisible(true);
        waitGroup.update();
        // Resetting the cached event type to -2 makes the next ActiveGroup.update() reapply the
        // event styling, unless getEventType() itself returns -2.
        activeGroup.eventType = -2;
        activeGroup.setOrigin(Align.center);

        // The active layer grows to 1.3x over 0.2 s, then shrinks to zero over 0.3 s and is
        // hidden. The block layer is released only at the end, so taps are blocked for about 0.5
        // s.
        activeGroup.addAction(Actions.sequence(
                Actions.scaleTo(1.3f, 1.3f, 0.2f),
                Actions.scaleTo(0f, 0f, 0.3f),
                Actions.hide(),
                Actions.addAction(Actions.visible(false), rootStage.blockLayer),
                Actions.addAction(Actions.visible(false), activeGroup)
        ));
    }

    /**
     * Pays rubies to end the wait. The model takes the cost, the active layer's reveal animation
     * starts, and the shown balance drops by the same amount; a cost of 12 calls addRuby(-12).
     */
    private void onForceUpdate(int cost) {
        Logger.debug("Force activation index:" + model.index);
        model.forceUpdate(cost);
        waitGroup.showNewDestination();
        farmScene.mainStatus.addRuby(-cost);
    }

    /**
     * Clears the cached event type so the next ActiveGroup update restyles the rewards, then asks
     * the model to recompute its explore data.
     */
    public void refresh() {
        activeGroup.eventType = -2;
        model.updateExplore();
    }

    /**
     * Layer shown while the destination waits. It shows the rest time and the ruby cost to skip
     * it, plus a button that leads either to a ruby-shortage dialog or to a pay confirmation.
     */
    private class WaitingGroup extends AbstractGroup {
        /**
         * Text objects made in init() are kept here and released by this layer's dispose(), which
         * runs from TravelDestination.dispose() because waitGroup is in disposables.
         */
        private final Array<Disposable> autoDisposables = new Array<>(false, 16, Disposable.class);
        private final TextObject rest = new TextObject(rootStage, 64, 32);
        /**
         * Last shown rest string; update() compares against it so the text object is redrawn only
         * when the string changes.
         */
        private String restText = "";
        private final BitmapTextObject ruby = new BitmapTextObject(rootStage, 32, 32);
        /**
         * Last shown ruby cost, compared in update() the same way as restText.
         */
        private int rubyAmount = 0;

        @Override
        public void init() {
            // Rest string and cost both come from the same dt, so the two labels agree.
            long dt = model.getRestTime();
            restText = model.getRestString(dt);
            rubyAmount = model.getCostRuby(dt);

            // addBase also sets this group's size from the base image; the next line replaces that
            // with the parent's size so the layer matches the card.
            addBase(false);
            setSize(getParent().getWidth(), getParent().getHeight());
            addInnerBase(false);

            String sub1 = LocalizeHolder.INSTANCE.getText("ep_text1", "");
            TextObject to = new TextObject(rootStage, 128, 32);
            autoDisposables.add(to);
            to.setFont(1);
            to.setText(sub1, 22, 1, ColorConstants.TEXT_BASIC, 128);
            addActor(to);
            PositionUtil.setAnchor(to, 2, 0, -60);

            autoDisposables.add(rest);
            rest.setFont(1);
            rest.setText(restText, 24, 0, ColorConstants.TEXT_BASIC, -1);
            addActor(rest);
            PositionUtil.setAnchor(rest, 2, 0, -80);

            // scrollTipsGroup is sized to the scaled window image, so the ruby icon and amount are
            // anchored to the window rather than to the whole card.
            Group scrollTipsGroup = new Group();
            addActor(scrollTipsGroup);

            TextureAtlas windowAtlas = rootStage.assetManager.get("image/product_1.txt", TextureAtlas.class);
            // Overrides draw to paint a shadow through ShadowUtils before drawing the image
            // itself; the other shadowed images in this file do the same.
            AtlasImage window = new AtlasImage(windowAtlas.findRegion("product_window_mini")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            window.setScale(window.getScaleX() * 0.73f);
            // With a bottom-left origin the scaled image keeps its corner in place, so width times
            // scale, used for the group size below, matches what is drawn.
            window.setOrigin(Align.bottomLeft);
            scrollTipsGroup.addActor(window);
            scrollTipsGroup.setSize(window.getWidth() * window.getScaleX(), window.getHeight() * window.getScaleY());

            PositionUtil.setAnchor(scrollTipsGroup, 2, 0, -110);

            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setScale(rubyIcon.getScaleX() * 0.39f);
            scrollTipsGroup.addActor(rubyIcon);
            PositionUtil.setAnchor(rubyIcon, 1, -12, 0);

            autoDisposables.add(ruby);
            ruby.setFont(2);
            ruby.setText("" + rubyAmount, 28, 0, Color.WHITE, -1);
            ruby.setColor(ColorConstants.TEXT_BASIC);
            scrollTipsGroup.addActor(ruby);
            PositionUtil.setAnchor(ruby, 1, 22, 0);

            // Checks the shortfall first. A positive shortfall opens ShortRubyDialog with that
            // amount; zero or less goes to the pay confirmation.
            final SquareButton cutupButton = new SquareButton(rootStage) {
                @Override
                public void onClick() {
                    int shortAmount = model.getForceRubyShortCount();
                    if (shortAmount > 0) {
                        //ルビー不足ダイアログ
                        new ShortRubyDialog(rootStage, farmScene, shortAmount).showScene(TravelLayoutUtil.getParentScene(this));
                    } else {
                        showRubyConfirmDialog();
                    }
                }
            };
            cutupButton.setDefaultScale(0.7f);
            cutupButton.se = null;
            addActor(cutupButton);
            PositionUtil.setAnchor(cutupButton, 2, 0, -150);

            TextureAtlas travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
            AtlasImage timeIcon = new AtlasImage(travelAtlas.findRegion("time"));
            timeIcon.setScale(timeIcon.getScaleX() * 1.8f);
            cutupButton.imageGroup.addActor(timeIcon);
            PositionUtil.setCenter(timeIcon, -13, 25);

            // Runs once a second for the life of the layer, so the countdown and cost refresh at
            // one-second steps; TravelDestination.dispose() stops it through
            // waitGroup.clearActions().
            addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            }))));
        }

        @Override
        public void dispose() {
            for(Disposable d : autoDisposables) {
                d.dispose();
            }
        }

        /**
         * While waiting, redraws the rest time and the cost only when they change. Once waiting
         * ends, a canceled model is advanced by updateCanceled() and the active layer is revealed.
         * A model that is neither waiting nor canceled leaves this method with nothing to do.
         */
        private void update() {
            if(model.isWaiting()) {
                long dt = model.getRestTime();
                String nextRest = model.getRestString(dt);
                if(!nextRest.equals(restText)) {
                    restText = nextRest;
                    rest.setText(nextRest, 24, 0, ColorConstants.TEXT_BASIC, -1);
                }
                int cost = model.getCostRuby(dt);
                if(cost != rubyAmount) {
                    rubyAmount = cost;
                    ruby.setText("" + rubyAmount, 28, 0, Color.WHITE, -1);
                }
            } else {
                if(model.isCanceled()) {
                    model.updateCanceled();
                    showNewDestination();
                }
            }
        }

        /**
         * After a 0.1 s delay the active layer scales to 1.3x over 0.3 s and back to 1x over 0.2
         * s; after a cancel it starts from the zero scale left by onCancel. The block layer is
         * then released and the waiting layer hidden.
         */
        private void showNewDestination() {
            rootStage.blockLayer.setVisible(true);
            activeGroup.setOrigin(Align.center);
            activeGroup.addAction(Actions.sequence(
                    Actions.delay(0.1f),
                    Actions.scaleTo(1.3f, 1.3f, 0.3f),
                    Actions.scaleTo(1f, 1f, 0.2f),
                    Actions.addAction(Actions.visible(false), rootStage.blockLayer),
                    Actions.addAction(Actions.visible(false), waitGroup)
            ));
        }

        /**
         * Opens an IconNumDialog that shows the current ruby cost next to the ruby icon, with an
         * added button that pays and ends the wait.
         */
        private void showRubyConfirmDialog() {
            String title = LocalizeHolder.INSTANCE.getText("ep_text18", "");

            // A one-entry map from icon region to amount, which is the shape IconNumDialog takes.
            ObjectMap<TextureAtlas.AtlasRegion, Integer> changeMap = new ObjectMap<>(1);
            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            TextureAtlas.AtlasRegion icon = commonAtlas.findRegion("common_icon_money2");
            changeMap.put(icon, rubyAmount);

            IconNumDialog dialog = new IconNumDialog(rootStage, title, "", changeMap) {
                @Override
                protected void init(Group window) {
                    super.init(window);

                    final CommonButton button = new CommonButton(rootStage) {
                        @Override
                        public void onClick() {
                            // The cost is recomputed at click time instead of reusing the
                            // rubyAmount shown when the dialog opened, because the rest time keeps
                            // falling while the dialog stays open.
                            long dt = model.getRestTime();
                            int cost = model.getCostRuby(dt);
                            onForceUpdate(cost);
                            closeSe = null;
                            closeScene();
                        }
                    };
                    button.se = "se/ruby.wav";
                    window.addActor(button);
                    PositionUtil.setCenter(button, 0, -130);
                    // The scale is applied after positioning, so it multiplies whatever scale the
                    // button already has.
                    button.setScale(button.getScaleX() * 1.5f);
                    TextObject rub = new TextObject(rootStage, 256, 32);
                    rub.setFont(1);
                    rub.setText(LocalizeHolder.INSTANCE.getText("ep_text19",""), 24, 0, Color.WHITE, -1);
                    autoDisposables.add(rub);
                    button.imageGroup.addActor(rub);
                    PositionUtil.setCenter(rub, 0, 0);
                }

                @Override
                protected void showTitle(String title) {
                    // Replaces the default title with a 1024-wide text object that starts at zero
                    // alpha and fades in over 0.3 s.
                    this.title = new TextObject(rootStage, 1024, 64);
                    this.title.setFont(1);
                    this.title.setText(title, 28, 0, ColorConstants.TEXT_BASIC, -1);
                    autoDisposables.add(this.title);
                    this.title.getColor().a = 0;
                    window.addActor(this.title);
                    PositionUtil.setAnchor(this.title, 2, 0, -53);
                    this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                }
            };
            dialog.openSe = "se/ruby.wav";

            dialog.showScene(TravelLayoutUtil.getParentScene(this));
        }
    }


    /**
     * Layer for a destination that can be started. It shows the name, the money reward and the XP
     * or ruby reward, the required items, execute and cancel buttons, and event markers, and it
     * polls the model every frame.
     */
    private class ActiveGroup extends AbstractGroup {
        private AtlasImage selectedBase;
        private AtlasImage base;
        private AtlasImage baseImage;
        private AtlasImage tick;
        private TextObject nameText;
        private BitmapTextObject rewardText1;
        private BitmapTextObject rewardText2;
        private AtlasImage xpIcon;
        private AtlasImage rubyIcon;
        private AtlasImage eventArrow;
        private EventBalloon eventBalloon;
        private Group requiredItemGroup;
        private SquareButton okExecButton;
        private SquareButton ngExecButton;
        private Group materialGroup;

        /**
         * reward1, reward2 and name cache the last drawn values; update() redraws a label only
         * when the model's value differs.
         */
        private int reward1;
        private int reward2;
        private String name = "";
        /**
         * Starts at -2, and onCancel() and refresh() set it back to -2, so the styling switch in
         * update() runs again on the next poll.
         */
        private int eventType = -2;

        @Override
        public void init() {
            nameText = new TextObject(rootStage, 256, 32);
            nameText.setVisible(false);
            nameText.setFont(1);
            disposables.add(nameText);

            rewardText1 = new BitmapTextObject(rootStage, 128, 32);
            rewardText1.setFont(2);
            disposables.add(rewardText1);

            rewardText2 = new BitmapTextObject(rootStage, 128, 32);
            rewardText2.setFont(2);
            disposables.add(rewardText2);

            // Only pointer 0 counts, so a second finger in a multi-touch gesture doesn't select
            // the card. Canceled destinations ignore the click.
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(event.getPointer() > 0) return;
                    if(model.isCanceled()) {
                        return;
                    }
                    onTap();
                }
            });

            TextureAtlas travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            // The highlighted base is added first, so it sits under the normal base, and stays
            // hidden until activate().
            selectedBase = addBase(true);
            selectedBase.setVisible(false);

            // Each addBase call resets this group's size, so the normal base added here decides
            // the size that TravelDestination.init() copies.
            base = addBase(false);
            baseImage = addInnerBase(true);

            TextureAtlas commonAtlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            tick = new AtlasImage(commonAtlas2.findRegion("common_icon_ok")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            tick.setOrigin(Align.bottomLeft);
            tick.setScale(tick.getScaleX() * 0.33f);
            tick.setVisible(false);
            addActor(tick);
            PositionUtil.setAnchor(tick, 10, 6, 3);

            addActor(nameText);
            PositionUtil.setAnchor(nameText, 2, 0, -5);

            AtlasImage yenIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money1")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
            yenIcon.setOrigin(Align.bottomLeft);
            yenIcon.setScale(yenIcon.getScaleX() * 0.38f);
            addActor(yenIcon);
            PositionUtil.setAnchor(yenIcon, 10, 20, -25);
            addActor(rewardText1);
            PositionUtil.setAnchor(rewardText1, 10, 60, -25);

            // xpIcon and rubyIcon use the same anchor; update() shows one or the other depending
            // on the event type.
            xpIcon = new AtlasImage(commonAtlas.findRegion("common_icon_XP")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
            xpIcon.setOrigin(Align.bottomLeft);
            xpIcon.setScale(xpIcon.getScaleX() * 0.35f);
            addActor(xpIcon);
            PositionUtil.setAnchor(xpIcon, 10, 22, -62);
            addActor(rewardText2);
            PositionUtil.setAnchor(rewardText2, 10, 60, -60);

            rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setOrigin(Align.bottomLeft);
            rubyIcon.setScale(rubyIcon.getScaleX() * 0.35f);
            addActor(rubyIcon);
            PositionUtil.setAnchor(rubyIcon, 10, 22, -62);
            rubyIcon.setVisible(false);

            // The balloon starts with the event points plus the restaurant bonus and is flagged
            // when the bonus isn't zero; event point 50 and bonus 10 give 60. update() later
            // replaces the value, and only event type 100 adds the bonus again.
            int restaurantBonusPoint = RankingEventManager.getRestaurantBonusPoint(rootStage.gameData);
            int newPoint = model.getEventPoint() + restaurantBonusPoint;
            eventBalloon = new EventBalloon(rootStage, newPoint, restaurantBonusPoint != 0);
            disposables.add(eventBalloon);
            addActor(eventBalloon);
            eventBalloon.setScale(eventBalloon.getScaleX() * 0.7f);
            // The y offset uses the balloon's height after the 0.7 scale, minus 10, so the
            // position follows its drawn size.
            PositionUtil.setAnchor(eventBalloon, 10, 0,
                    eventBalloon.getHeight() * eventBalloon.getScaleY() - 10);
            eventBalloon.setVisible(false);

            eventArrow = new AtlasImage(commonAtlas2.findRegion("tutori_icon_arrow")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 1f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
            eventArrow.setVFlip(true);
            eventArrow.setScale(0.2f, 0.17f);
            addActor(eventArrow);
            eventArrow.setVisible(false);

            requiredItemGroup = new Group();
            requiredItemGroup.setSize(120, 135);
            addActor(requiredItemGroup);
            PositionUtil.setAnchor(requiredItemGroup, 2, 0, -95);
            // Built once here and rebuilt from scratch on every update() call.
            updateRequireItemGroup();

            // Both execute buttons exist at the same spot and one is visible, chosen by
            // canExecute(); update() swaps them as the model changes.
            okExecButton = addExecButton(true);
            okExecButton.setVisible(model.canExecute());
            ngExecButton = addExecButton(false);
            ngExecButton.setVisible(!model.canExecute());

            addCancelButton();
            // Runs every frame. A canceled model skips polling entirely; otherwise the event type
            // is recomputed before update() reads it. The tutorial branch attaches the guide arrow
            // to the OK button only once, because progress moves to 34 right after and the check
            // fails on later frames.
            addAction(Actions.forever(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if(model.isCanceled()) {
                        return;
                    }
                    model.updateEventType();
                    update();
                    if(farmScene.isTutorial() && rootStage.gameData.coreData.tutorial_progress == 33) {
                        farmScene.storyManager.addArrow(okExecButton);
                        farmScene.storyManager.currentArrow.setPosition(85, 110, Align.bottom);
                        rootStage.gameData.coreData.tutorial_progress = 34;
                    }
                }
            })));
        }

        /**
         * Starts the explore through travelScene only when no required item is short. Otherwise it
         * opens ShortItemDialog for the missing items, whose afterPaid() calls this method again
         * so the check reruns against the new stock. In the tutorial the guide arrow is removed
         * either way.
         */
        public void onExecute() {
            IntIntMap shortItems = TravelDataManager.getShortItems(rootStage.gameData, model.index);
            if (shortItems.size == 0) {
                travelScene.onExecute(model.index);
            } else {
                showShortItemDialog(shortItems);
            }
            if (farmScene.isTutorial()) {
                farmScene.storyManager.removeArrow();
            }
        }

        public void showShortItemDialog(final IntIntMap shortItems) {
            // The purchase is tagged as an explore cause carrying this destination's explore name.
            ApiCause cause = new ApiCause(ApiCause.CauseType.EXPLORE, "explore_name=" + model.getExploreName());
            new ShortItemDialog(rootStage, farmScene, "", shortItems, cause) {
                @Override
                protected void init(Group window) {
                    super.init(window);

                    TextObject to = new TextObject(rootStage, 256, 32);
                    autoDisposables.add(to);
                    to.setFont(1);
                    to.setText(LocalizeHolder.INSTANCE.getText("ep_text20"), 20, 0, Color.WHITE, -1);
                    button.imageGroup.addActor(to);
                    to.setScale(to.getScaleX() * 1.3f);
                    PositionUtil.setCenter(to, 0, -13);
                }

                @Override
                protected void afterPaid() {
                    // After a completed purchase the flow goes back into onExecute(), which starts
                    // the explore if the stock now covers every requirement.
                    super.afterPaid();
                    closeSe = null;
                    onExecute();
                }

                @Override
                protected boolean canPay() {
                    // Returns the parent's answer unchanged and only clears the button's se when
                    // payment can go through.
                    boolean canPay = super.canPay();
                    if(canPay) {
                        button.se = null;
                    }
                    return canPay;
                }

                @Override
                protected void showTitle(String title) {
                    // The title text is always the ep_text5 string, whatever title the dialog
                    // passes in, and it is redrawn at size 26 after the parent builds it.
                    String exec = LocalizeHolder.INSTANCE.getText("ep_text5", "");
                    super.showTitle(exec);
                    this.title.setText(exec, 26, 0, ColorConstants.TEXT_BASIC, -1);
                }
            }.showScene(TravelLayoutUtil.getParentScene(this));
        }


        /**
         * Builds the OK or the NG variant; the NG one puts a translucent dark square behind its
         * "no" icon. Both variants call onExecute() on click, so the NG button still leads to the
         * shortage dialog.
         */
        public SquareButton addExecButton(final boolean canExecute) {
            SquareButton button = new SquareButton(rootStage) {
                @Override
                public void init() {
                    super.init();

                    if(!canExecute) {
                        AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_button_square"));
                        image.setColor(0.25f, 0.25f, 0.25f, 0.2f);
                        imageGroup.addActor(image);
                        PositionUtil.setCenter(image, 0, 0);
                    }
                    TextureAtlas.AtlasRegion img = canExecute ? commonAtlas.findRegion("common_icon_ok") : commonAtlas.findRegion("common_icon_no");
                    AtlasImage image = new AtlasImage(img);
                    image.setScale(1.1f);
                    imageGroup.addActor(image);
                    PositionUtil.setCenter(image, 0, 0);
                }

                @Override
                public void onClick() {
                    onExecute();
                }
            };
            button.setDefaultScale(0.7f);
            addActor(button);
            PositionUtil.setAnchor(button, 4, 35, 0);
            return button;
        }

        public SquareButton addCancelButton() {
            // Inside this class the local model shadows the card's field, which is why the
            // destination index is read as TravelDestination.this.model.
            SquareButton cancelButton = new SquareButton(rootStage, 2) {
                @Override
                public void init() {
                    super.init();
                    AtlasImage image = new AtlasImage(commonAtlas.findRegion("travel_icon_cancell"));
                    image.setScale(3);
                    imageGroup.addActor(image);
                    PositionUtil.setCenter(image, 0, 0);
                }

                @Override
                public void onClick() {
                    // A fresh TravelWindowModel is built and filled for this destination's index
                    // on each click, and the dialog receives this card along with it.
                    TravelWindowModel model = new TravelWindowModel(rootStage.gameData);
                    model.update(TravelDestination.this.model.index);
                    TravelDestination window = TravelDestination.this;
                    new TravelCancelDialog(rootStage, window, model).showScene(travelScene);
                }
            };
            cancelButton.setDefaultScale(0.7f);
            addActor(cancelButton);
            PositionUtil.setAnchor(cancelButton, 4, -35, 0);

            // The cancel button stays hidden for the whole tutorial.
            if(farmScene.isTutorial()) {
                cancelButton.setVisible(false);
            }

            return cancelButton;
        }

        /**
         * Rebuilds the required-item grid from scratch. Entries are copied out of the IntIntMap
         * because its iterator reuses one Entry object. They are sorted by item id so the order
         * stays stable between rebuilds.
         */
        private void updateRequireItemGroup() {
            requiredItemGroup.clearChildren();

            TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
            IntIntMap requireItems = TravelDataManager.getRequired(rootStage.gameData, model.index);
            Array<IntIntMap.Entry> sorted = new Array<>();
            for (IntIntMap.Entry entry : requireItems) {
                IntIntMap.Entry e = new IntIntMap.Entry();
                e.key = entry.key;
                e.value = entry.value;
                sorted.add(e);
            }
            sorted.sort(new Comparator<IntIntMap.Entry>() {
                @Override
                public int compare(IntIntMap.Entry e1, IntIntMap.Entry e2) {
                    // Ascending by item id, using comparisons instead of subtraction so extreme
                    // ids can't overflow.
                    return e1.key < e2.key ? -1 : e1.key == e2.key ? 0 : 1;
                }
            });

            int require_index = 0;
            for (IntIntMap.Entry entry : sorted) {
                int itemId = entry.key;
                int itemsCount = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
                int required = entry.value;

                Group grp = new Group();
                grp.setSize(70, 70);
                grp.setScale(0.95f);
                requiredItemGroup.addActor(grp);

                // Items go two per row. Even indexes shift x by -25 and odd ones by +25, and each
                // row sits one scaled group height lower; index 3 gives x +25 and y -(1 × 70 ×
                // 0.95) = -66.5.
                int anchor_shift = -25 + 50 * (require_index % 2);
                PositionUtil.setAnchor(grp, 2, anchor_shift, -(require_index / 2) * (grp.getHeight() * grp.getScaleY()));

                Group itemIconGroup = new Group();
                itemIconGroup.setSize(40, 40);
                grp.addActor(itemIconGroup);
                PositionUtil.setCenter(itemIconGroup, 0, 10);

                // The item icon region name is "item" followed by the numeric item id.
                AtlasImage img = new AtlasImage(itemAtlas.findRegion("item" + itemId));
                img.setScale(0.3f);
                itemIconGroup.addActor(img);
                PositionUtil.setCenter(img, 0, 0);

                // A check mark is shown only when the warehouse count meets or exceeds the
                // requirement.
                if(itemsCount >= required) {
                    AtlasImage icon = new AtlasImage(commonAtlas.findRegion("common_icon_ok"));
                    // Sizes the check mark to 75% of the icon group's width, so the 40-wide group
                    // gives a 30-wide mark whatever the region's size.
                    icon.setScale(itemIconGroup.getWidth() * itemIconGroup.getScaleX() / icon.getWidth() * 0.75f);
                    itemIconGroup.addActor(icon);
                    PositionUtil.setAnchor(icon, 12, 0, 0);
                }

                BitmapTextObject slash = new BitmapTextObject(rootStage, 16, 32);
                BitmapTextObject have = new BitmapTextObject(rootStage, 64, 32);
                BitmapTextObject need = new BitmapTextObject(rootStage, 64, 32);
                slash.setFont(2);
                have.setFont(2);
                need.setFont(2);
                // Only the owned count turns the short colour; the slash and the required count
                // stay white.
                Color c = (itemsCount >= required) ? Color.WHITE : SHORT_ITEM_COLOR;
                int[] size_slash = slash.setText("/", 25, 0, Color.WHITE, -1);
                int[] size_have = have.setText("" + itemsCount, 25, 0, c, -1);
                int[] size_need = need.setText("" + required, 25, 0, Color.WHITE, -1);
                grp.addActor(slash);
                grp.addActor(have);
                grp.addActor(need);

                // The slash sits in the middle, and the counts are placed on either side using
                // half widths returned by setText. A slash width of 10 and an owned width of 30
                // put the owned count at -(5 + 15) = -20, with integer division.
                PositionUtil.setAnchor(slash, 4, 0, 0);
                PositionUtil.setAnchor(have, 4, -1 * (size_slash[0]/2 + size_have[0]/2), 0);
                PositionUtil.setAnchor(need, 4, size_slash[0]/2 + size_need[0]/2, 0);

                final Group touchTarget = new Group();
                // The touch area is 1.5 times the cell width and is anchored toward the side its
                // column is on.
                touchTarget.setSize(grp.getWidth() * 1.5f, grp.getHeight());
                grp.addActor(touchTarget);
                PositionUtil.setAnchor(touchTarget, anchor_shift > 0 ? 8 : 16, 0, 0);

                // touchDown opens an ItemInformationBalloon for this item and hides the main
                // status bar; touchUp closes that balloon and shows the bar again. The balloon
                // field holds the one from the latest touchDown.
                touchTarget.addListener(new ActorGestureListener(15, 0.2f, 0.1f, 0.0f) {
                    private ItemInformationBalloon balloon;
                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        balloon.close();
                        farmScene.mainStatus.setVisible(true);
                        super.touchUp(event, x, y, pointer, button);
                    }
                    @Override
                    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        Item item = ItemHolder.INSTANCE.findById(itemId);
                        balloon = new ItemInformationBalloon(rootStage);
                        travelScene.contentLayer.addActor(balloon);
                        // A point 35, 40 from the cell's corner in requiredItemGroup space is
                        // converted to stage coordinates for the balloon.
                        Vector2 v = new Vector2(grp.getX() + 35, grp.getY() + 40);
                        requiredItemGroup.localToStageCoordinates(v);
                        balloon.show(v.x, v.y, item);
                        farmScene.mainStatus.setVisible(false);
                        super.touchDown(event, x, y, pointer, button);
                    }
                });

                require_index++;
            }
        }

        /**
         * Called only while the model isn't canceled. Each call makes the layer visible, which
         * undoes the hide at the end of onCancel's animation once canceling ends.
         */
        private void update() {
            setVisible(true);
            String newName = model.getExploreName();
            if(!name.equals(newName)) {
                name = newName;
                TravelLayoutUtil.fitTo(nameText, newName, 20, 0, ColorConstants.TEXT_BASIC, -1, 150);
            }
            int new1 = model.getReward1();
            if(reward1 != new1) {
                reward1 = new1;
                rewardText1.setText(Integer.toString(new1), 30, 4, ColorConstants.TEXT_BASIC, -1);
            }
            int new2 = model.getReward2();
            if(reward2 != new2) {
                reward2 = new2;
                rewardText2.setText(Integer.toString(new2), 30, 4, ColorConstants.TEXT_BASIC, -1);
            }
            // The required-item grid is rebuilt on every call, that is every frame, so the owned
            // counts follow warehouse changes.
            updateRequireItemGroup();
            boolean canExecute = model.canExecute();
            okExecButton.setVisible(canExecute);
            ngExecButton.setVisible(!canExecute);

            // Event type 0 highlights reward1 with the XP icon and an arrow beside it. Type 1
            // highlights reward2 and swaps in the ruby icon. Type 100 highlights reward2, adds the
            // restaurant bonus and hides the arrow. Any other value resets colours and hides the
            // balloon and the arrow.
            int newEventType = model.getEventType();
            if(eventType != newEventType) {
                eventType = newEventType;
                switch (eventType) {
                    case 0:
                        eventBalloon.setPoint(model.getEventPoint());
                        rewardText1.setColor(EVENT_TEXT_COLOR);
                        rewardText2.setColor(ColorConstants.TEXT_BASIC);
                        xpIcon.setVisible(true);
                        rubyIcon.setVisible(false);
                        eventBalloon.setVisible(true);
                        eventArrow.setVisible(true);
                        // setText is called again to get the drawn width of reward1; the arrow
                        // goes 59 past it, so a width of 40 places it at x 99.
                        int bWidth = rewardText1.setText(Integer.toString(reward1), 30, 4, -1)[0];
                        PositionUtil.setAnchor(eventArrow, 10, bWidth + 59, -30);
                        break;

                    case 1:
                        eventBalloon.setPoint(model.getEventPoint());
                        rewardText2.setColor(EVENT_TEXT_COLOR);
                        rewardText1.setColor(ColorConstants.TEXT_BASIC);
                        xpIcon.setVisible(false);
                        rubyIcon.setVisible(true);
                        eventBalloon.setVisible(true);
                        eventArrow.setVisible(true);
                        // Same arrow placement as event type 0, measured from reward2's width and
                        // lower down to match reward2's line.
                        int tWidth = rewardText2.setText(Integer.toString(reward2), 30, 4, -1)[0];
                        PositionUtil.setAnchor(eventArrow, 10, tWidth + 59, -65);
                        break;

                    case 100:
                        int point = RankingEventManager.getRestaurantBonusPoint(rootStage.gameData) + model.getEventPoint();
                        eventBalloon.setPoint(point);
                        rewardText2.setColor(EVENT_TEXT_COLOR);
                        rewardText1.setColor(ColorConstants.TEXT_BASIC);
                        xpIcon.setVisible(true);
                        rubyIcon.setVisible(false);
                        eventBalloon.setVisible(true);
                        eventArrow.setVisible(false);
                        break;

                    default:
                        eventBalloon.setPoint(model.getEventPoint());
                        // Only this branch resets baseImage's colour; the event branches leave it
                        // as it is.
                        baseImage.setColor(Color.WHITE);
                        rewardText1.setColor(ColorConstants.TEXT_BASIC);
                        rewardText2.setColor(ColorConstants.TEXT_BASIC);
                        xpIcon.setVisible(true);
                        rubyIcon.setVisible(false);
                        eventBalloon.setVisible(false);
                        eventArrow.setVisible(false);
                        break;
                }
            }
        }
    }

    /**
     * Shared base for both layers. It looks up the travel and common atlases when constructed and
     * provides helpers for the outer and inner button backgrounds.
     */
    private class AbstractGroup extends AbstractComponent {
        final TextureAtlas travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        /**
         * Uses travel_button region 3 for the selected look and region 2 otherwise. The group is
         * resized to the image size times 0.72, the same factor as the image scale, so the group
         * matches what is drawn.
         */
        public AtlasImage addBase(boolean selected) {
            int index = selected ? 3 : 2;
            AtlasImage base = new AtlasImage(travelAtlas.findRegion("travel_button", index));
            base.setScale(base.getScaleX() * 0.72f);

            setSize(base.getWidth() * 0.72f, base.getHeight() * 0.72f);
            addActor(base);
            PositionUtil.setAnchor(base, 2, selected ? -3 : 1, 0);
            return base;
        }

        /**
         * Uses travel_button region 1 when selected and region 4 otherwise. Unlike addBase, it
         * leaves the group's size unchanged.
         */
        public AtlasImage addInnerBase(boolean selected) {
            int index = selected ? 1 : 4;
            AtlasImage base = new AtlasImage(travelAtlas.findRegion("travel_button", index));
            base.setScale(base.getScaleX() * 0.72f);
            addActor(base);
            PositionUtil.setAnchor(base, 2, 0, -3);
            return base;
        }

        /**
         * Left empty here; both layers override it to build their contents.
         */
        @Override
        public void init() {}
    }
}
