/*
 * Builds the level-up screen as a scene2d actor tree inside one full-screen component. The tree
 * holds a decorated window, up to three reward icons with "+amount" labels, and a horizontally
 * scrolling strip of characters and decorations unlocked at this level. It also holds scroll
 * arrows, a character illustration, the level number with a sparkle effect, and a receive button
 * that runs the scene's action. Nothing is built until init() runs, and init() adds the single
 * shared ItemBalloon last. Long presses on reward icons and decoration cells move and show that
 * balloon, and touch-up or drag events hide it. Disposable children are gathered in
 * autoDisposables and released together by dispose().
 */
package com.quatera.school.scene.levelup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.ItemBalloon;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.levelup.layout.DecoImageWrapper;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.levelup.model.LevelUp;
import com.quatera.school.scene.levelup.model.Reward;
import com.quatera.school.scene.levelup.model.UnlockedDeco;
import java.util.Locale;

public class LevelUpMainComponent extends AbstractComponent {

    private static final float INFO_WIDTH = 840;
    private static final float INFO_HEIGHT = RootStage.GAME_HEIGHT;
    private static final float BACKGROUND_WIDTH = 720;
    private static final float BACKGROUND_HEIGHT = 450;
    private static final float BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER = 20;
    /**
     * Distance from the top of the full-height info area down to the top edge of a 450-tall window
     * whose center sits 20 below the area's center: 20 + (INFO_HEIGHT - 450) / 2.
     */
    private static final float BACKGROUND_TOP = BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER + (INFO_HEIGHT - BACKGROUND_HEIGHT) / 2;
    private static final float BORDER_WIDTH = 40;
    private static final String TOP_FLOWER = "LvUP_illust_flower1";
    public static final float BALLOON_MARGIN = 5;

    private static final float SCROLL_WIDTH = 570;
    public static final float AVAILABLE_ITEM_WIDTH = 190;
    public static final float AVAILABLE_ITEM_HEIGHT = 250;
    public static final float AVAILABLE_ITEM_MARGIN = 10;

    private static final float REWARD_WIDTH = 360;
    private static final float REWARD_HEIGHT = 95;
    private static final float REWARD_ITEM_WIDTH = 50;
    private static final float REWARD_ITEM_HEIGHT = 50;

    private static final float FLOWER_HORIZONTAL_POSITION = 324;
    private static final float ARROW_WIDTH = 72;
    private static final float ARROW_HEIGHT = 45;

    private final RootStage rootStage;
    private final LevelUp levelUp;
    private final Runnable receiveAction;
    /**
     * Every object added here is disposed in dispose(); the balloon is registered at construction
     * and the others while init() builds the layers.
     */
    private final Array<Disposable> autoDisposables = new Array<>();
    private final ItemBalloon balloon;
    /**
     * Filled by rewardLayer with reward images whose Reward asks for a get effect; each image
     * carries its Reward as user object and is exposed through getEffectTarget().
     */
    private Array<Actor> effectTarget = new Array<>();

    /**
     * The scene supplies the stage and level data, and is itself passed as the Runnable the
     * receive button runs.
     */
    LevelUpMainComponent(LevelUpScene scene) {
        this(scene.getRootStage(), scene.getLevelUp(), scene);
    }

    /**
     * Only the balloon is created here; all other actors are created when init() runs.
     */
    private LevelUpMainComponent(RootStage rootStage, LevelUp levelUp, Runnable receiveAction) {
        this.rootStage = rootStage;
        this.levelUp = levelUp;
        this.receiveAction = receiveAction;
        balloon = new ItemBalloon(rootStage);
        autoDisposables.add(balloon);
    }

    @Override
    public void init() {
        // Filling the whole game area lets the centered layers below be placed relative to the
        // screen center.
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        Group bl = backgroundLayer();
        addActor(bl);
        PositionUtil.setCenter(bl, 0, 0);
        {
            Group rl = rewardLayer();
            addActor(rl);
            PositionUtil.setCenter(rl, -30, 0);
        }
        {
            // The strip is centered on this component, not on bl; its two built-in arrow images
            // are wrapped and placed beside it at the flower positions.
            ScrollPaneH awl = availableLayer(this);
            ArrowGroups arrows = arrows(awl);
            arrows.to(this);
        }
        {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage img = new AtlasImage(atlas.findRegion("LvUP_illust_chara"));
            // Multiplies the image's current scale instead of replacing it.
            img.setScale(img.getScaleX() * 0.625f);
            addActor(img);
            PositionUtil.setAnchor(img, 1, -305, -167);
        }
        receiveButton(this);
        labelForLevel(bl);
        // scene2d draws children in the order they were added, so adding the balloon last keeps it
        // above every other actor.
        addActor(balloon);
    }

    /**
     * Groups the level text and a half-scale sparkle effect, both centered, and anchors the group
     * near the window's top edge using BACKGROUND_TOP less BALLOON_MARGIN.
     */
    private void labelForLevel(Group backgroundLayer) {
        Group group = new Group();

        BitmapTextObject levelLabel = new BitmapTextObject(rootStage, 128, 64);
        levelLabel.setFont(2);
        levelLabel.setText(levelUp.getLevelAsString(), 46, 0, ColorConstants.TEXT_BASIC, -1);
        group.addActor(levelLabel);
        PositionUtil.setCenter(levelLabel, 0, 5);
        autoDisposables.add(levelLabel);

        KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
        kira.setScale(0.5f);
        group.addActor(kira);
        PositionUtil.setCenter(kira, 0, 0);

        backgroundLayer.addActor(group);
        PositionUtil.setAnchor(group, 2, -110, -(BACKGROUND_TOP - BALLOON_MARGIN));
    }

    @Override
    public void dispose() {
        // Disposes each tracked object in the order it was added.
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    public Array<Actor> getEffectTarget() {
        return effectTarget;
    }

    /**
     * Builds the 840 x full-height window group from three atlases, which must already be loaded,
     * because AssetManager.get throws for assets that are not loaded.
     */
    private Group backgroundLayer() {
        Group ret = new Group();
        ret.setSize(INFO_WIDTH, INFO_HEIGHT);

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas lvup = rootStage.assetManager.get("image/lvup_1.txt", TextureAtlas.class);
        TextureAtlas detailAtlas = rootStage.assetManager.get("image/collection_window_detail2_1.txt", TextureAtlas.class);

        {
            //ウィンドウ（本体）
            Image img = new Image(detailAtlas.findRegion("collection_window_detail2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn first so the window image covers it.
                    ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            ret.addActor(img);
            img.setSize(BACKGROUND_WIDTH, BACKGROUND_HEIGHT);
            PositionUtil.setAnchor(img, 1, 0, -BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER);
        }
        {
            //花（左）
            AtlasImage img = new AtlasImage(common.findRegion(TOP_FLOWER));
            ret.addActor(img);
            img.setScale(0.65f);
            PositionUtil.setAnchor(img, 1, -FLOWER_HORIZONTAL_POSITION, 165);
        }
        {
            //花（右）
            AtlasImage img = new AtlasImage(common.findRegion(TOP_FLOWER));
            ret.addActor(img);
            // A negative x scale mirrors the left flower to form the right one.
            img.setScale(-0.65f, 0.65f);
            PositionUtil.setAnchor(img, 1, FLOWER_HORIZONTAL_POSITION, 165);
        }
        {
            //ウィンドウ（背景）
            Image img = new Image(lvup.findRegion("LvUP_window_base", -1));
            // Width is forced to 650 while the texture's own height is kept.
            img.setSize(650, img.getHeight());
            ret.addActor(img);
            PositionUtil.setAnchor(img, 1, 0, -110);
        }
        {
            //リボン
            Image img = new Image(common.findRegion("common_window_ribon")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, batch, parentAlpha, 0.45f, 4, -4);
                    super.draw(batch, parentAlpha);
                }
            };
            ret.addActor(img);
            img.setScale(0.65f, 0.6f);
            PositionUtil.setAnchor(img, 1, 0, 200);
        }
        {
            //ロゴ
            AtlasImage img = new AtlasImage(lvup.findRegion("LvUP_font_logo"));
            ret.addActor(img);
            img.setScale(0.6f);
            PositionUtil.setAnchor(img, 1, 35, 208);
        }
        {
            //星（左）
            AtlasImage img = new AtlasImage(common.findRegion("collection_icon_masu1"));
            ret.addActor(img);
            img.setScale(0.45f);
            // Color tints multiply the region's pixels, giving the two overlapping stars different
            // shades.
            img.setColor(0.9921875f, 0.9921875f, 0.45703125f, 1);
            PositionUtil.setAnchor(img, 1, -110, 213);
        }
        {
            //星（右）
            AtlasImage img = new AtlasImage(common.findRegion("collection_icon_masu2"));
            ret.addActor(img);
            img.setScale(0.47f);
            img.setColor(0.90625f, 0.71875f, 0.390625f, 1);
            // Both stars share one anchor and offset, so the second, slightly larger one draws
            // over the first.
            PositionUtil.setAnchor(img, 1, -110, 213);
        }
        return ret;
    }

    /**
     * Lays out one cell per character, then one per decoration, with border images at group
     * changes. The whole row is wrapped in a 570-wide scroll pane added to the given group, and
     * the pane is returned so its arrows can be placed.
     */
    private ScrollPaneH availableLayer(Group backgroundLayer) {
        Group ret = new Group();
        Array<Chara> availableChara = getAvailableChara();
        Array<UnlockedDeco> decos = levelUp.getDecos();
        // Content width reserves room for two 40-wide borders; e.g. 2 characters and 3 decorations
        // give 5 * 190 + 80 = 1030, wider than the 570 viewport, so it scrolls.
        ret.setSize((availableChara.size + decos.size) * AVAILABLE_ITEM_WIDTH + (BORDER_WIDTH * 2), AVAILABLE_ITEM_HEIGHT);

        ScrollPaneH scroll = new ScrollPaneH(rootStage, ret);

        int index = 0;
        for (Chara chara : availableChara) {
            Group group = new Group();
            ret.addActor(group);
            group.setSize(AVAILABLE_ITEM_WIDTH - 10, AVAILABLE_ITEM_HEIGHT);
            // Cells are 180 wide at steps of 190, leaving a 10-pixel gap between neighbours.
            PositionUtil.setAnchor(group, 8, AVAILABLE_ITEM_WIDTH * index, 0);

            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
            // Locale.ROOT keeps the formatted digits ASCII whatever the device locale is.
            TextureAtlas.AtlasRegion ar = atlas.findRegion(String.format(Locale.ROOT, "%d-%d-%d", chara.id, 6, 1));
            AtlasImage charaImage = new AtlasImage(ar);
            float scale1 = 5.0f / TextureAtlasConstants.SCALE;
            // Starting from 5 / SCALE, each axis is capped so the scaled region fits 190 x 250,
            // and the smaller of the two scales is used. For example, if 5 / SCALE were 1, a 200 x
            // 300 region gives scaleY 250/300 ≈ 0.83 and scaleX 190/200 = 0.95, so it is drawn at
            // 0.83.
            float scaleY = ar.getRegionHeight() * scale1 > AVAILABLE_ITEM_HEIGHT ? AVAILABLE_ITEM_HEIGHT / ar.getRegionHeight() : scale1;
            float scaleX = ar.getRegionWidth() * scale1 > AVAILABLE_ITEM_WIDTH ? AVAILABLE_ITEM_WIDTH / ar.getRegionWidth() : scale1;
            float scale = scaleX > scaleY ? scaleY : scaleX;
            charaImage.setScale(scale);
            group.addActor(charaImage);
            PositionUtil.setAnchor(charaImage, 4, 0, 10);
            // Black tinting shows each character as a silhouette.
            charaImage.setColor(Color.BLACK);

            AtlasImage img = buildShopIconNew();
            group.addActor(img);
            PositionUtil.setAnchor(img, 4, 0, 0);
            index++;
        }

        // Counts borders placed so far; each one shifts every later decoration cell 40 to the
        // right.
        int borderIconIndex = 0;
        // A border separates characters from decorations only when both lists are non-empty; it
        // sits right after the last character cell.
        if (availableChara.size > 0 && decos.size > 0) {
            Group group = new Group();
            group.setWidth(BORDER_WIDTH);
            AtlasImage border = buildBorder();
            group.addActor(border);
            PositionUtil.setAnchor(border, 4, 0, 0);
            ret.addActor(group);
            PositionUtil.setAnchor(group, 12, AVAILABLE_ITEM_WIDTH * availableChara.size, 0);
            borderIconIndex++;
        }

        for (int i = 0; i < decos.size; i++) {

            final UnlockedDeco unlockedDeco = decos.get(i);
            if (i != 0) {
                // A further border goes between two neighbouring decorations whenever the mode
                // switches from FARM to HOME.
                if (decos.get(i - 1).mode == IconLayer.Mode.FARM && unlockedDeco.mode == IconLayer.Mode.HOME) {
                    Group group = new Group();
                    group.setWidth(BORDER_WIDTH);
                    AtlasImage border = buildBorder();
                    group.addActor(border);
                    PositionUtil.setAnchor(border, 4, 0, 0);
                    ret.addActor(group);
                    // E.g. with 2 characters and one border already placed, the border before
                    // decoration i = 3 lands at 190 * 5 + 40 = 990.
                    PositionUtil.setAnchor(group, 12, AVAILABLE_ITEM_WIDTH * (i + availableChara.size) + (BORDER_WIDTH * borderIconIndex), 0);
                    borderIconIndex++;
                }
            }


            Group group = new Group();
            group.setSize(AVAILABLE_ITEM_WIDTH - 10, AVAILABLE_ITEM_HEIGHT);
            // Same x the cell gets below; the long-press listener captures it to find the cell's
            // on-screen position.
            final float xPos = (AVAILABLE_ITEM_WIDTH * (i + availableChara.size)) + (BORDER_WIDTH * borderIconIndex);
            DecoImageWrapper wrapper = unlockedDeco.createImageWith(rootStage).to(group)
                    .scale(DecoImageWrapper.fitTo(AVAILABLE_ITEM_WIDTH - 10, AVAILABLE_ITEM_HEIGHT));
            // libGDX order is half tap square 15, tap interval 0.1 s, long-press time 0.2 s, max
            // fling delay 1 s.
            wrapper.addListener(new ActorGestureListener(15f, 0.1f, 0.2f, 1) {
                        @Override
                        public boolean longPress(Actor actor, float x, float y) {
                            // Hiding first lets a second long press move the balloon to the new
                            // item.
                            if (balloon.isVisible()) balloon.hide();
                            float leftLimit = (RootStage.GAME_WIDTH - BACKGROUND_WIDTH) / 2 + BALLOON_MARGIN;
                            float rightLimit = RootStage.GAME_WIDTH - leftLimit - balloon.getWidth();
                            // Converts the touch into screen x by adding the window's left edge
                            // and the cell's x, minus the current scroll. E.g. xPos 990, scrollX
                            // 600 and scaled touch x 100 give leftLimit + 50 + 990 - 600 - 5 =
                            // leftLimit + 435.
                            float xPosition = (x * actor.getScaleX()) / 2 + leftLimit + xPos - scroll.getScrollX() - BALLOON_MARGIN;
                            float bottomLimit = ((INFO_HEIGHT + BACKGROUND_HEIGHT) / 2) - 40 - balloon.getHeight();
                            float yPosition = ((INFO_HEIGHT - AVAILABLE_ITEM_HEIGHT) / 2) + 70 + y * actor.getScaleY();
                            // x is clamped into [leftLimit, rightLimit] so the balloon stays
                            // inside the window's margins; y is only capped from above by
                            // bottomLimit.
                            balloon.show(unlockedDeco, xPosition < leftLimit ? leftLimit : xPosition > rightLimit ? rightLimit : xPosition, yPosition > bottomLimit ? bottomLimit : yPosition);
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            balloon.hide();
                        }
                    });
            wrapper.addListener(new DragListener() {
                        @Override
                        public void dragStop(InputEvent event, float x, float y, int pointer) {
                            balloon.hide();
                        }
                    });

            AtlasImage img = buildShopIconNew();
            group.addActor(img);
            PositionUtil.setAnchor(img, 4, 0, 0);
            ret.addActor(group);
            PositionUtil.setAnchor(group, 8, (AVAILABLE_ITEM_WIDTH * (i + availableChara.size)) + (BORDER_WIDTH * borderIconIndex), 0);
        }
        scroll.setSize(SCROLL_WIDTH, AVAILABLE_ITEM_HEIGHT);
        // Starting to scroll hides the balloon so it does not float over moving cells.
        scroll.addListener(new DragListener() {
            @Override
            public void dragStart(InputEvent event, float x, float y, int pointer) {
                balloon.hide();
            }
        });
        backgroundLayer.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 40);
        return scroll;
    }

    /**
     * Each call creates a new half-scale "new" badge; it is used for characters, decorations and
     * new reward items.
     */
    private AtlasImage buildShopIconNew() {
        TextureAtlas ta = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion ar = ta.findRegion("shop_icon_new1");
        AtlasImage img = new AtlasImage(ar);
        img.setScale(0.5f);
        return img;

    }

    private AtlasImage buildBorder() {
        TextureAtlas ta = rootStage.assetManager.get("image/lvup_1.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion ar = ta.findRegion("LvUP_window_base", 2);
        AtlasImage img = new AtlasImage(ar);
        img.setScale(0.75f);
        return img;
    }

    /**
     * Scans every character and keeps, in findAll order, those enabled with an unlock level
     * exactly equal to the current level; the result is empty if none match.
     */
    private Array<Chara> getAvailableChara() {
        Array<Chara> ret = new Array<>();
        for (Chara chara : CharaHolder.INSTANCE.findAll()) {
            if (chara.enable_flag == 1 && levelUp.getLevel() == chara.unlock_lv) {
                ret.add(chara);
            }
        }
        return ret;
    }

    /**
     * Each reward owns a slot one third of REWARD_WIDTH, 120 wide, at x = 120 * i. A reward whose
     * canShow() is false leaves its slot empty, because i still advances.
     */
    private Group rewardLayer() {
        Group ret = new Group();
        ret.setSize(REWARD_WIDTH, INFO_HEIGHT);
        {
            Group rg = new Group();
            rg.setSize(REWARD_WIDTH, REWARD_HEIGHT);

            ret.addActor(rg);
            PositionUtil.setCenter(rg, 0, -190);

            Array<Reward> rewards = levelUp.getRewards();
            for (int i = 0; i < rewards.size; i++) {
                Reward reward = rewards.get(i);
                if (reward.canShow()) {
                    float posX = REWARD_WIDTH / 3 * i;
                    float imgX = posX + 35;
                    {
                        //本体
                        TextureAtlas ta = rootStage.assetManager.get(reward.getAtlas(), TextureAtlas.class);
                        Image img = new Image(ta.findRegion(reward.getRegion())) {
                            @Override
                            public void draw(Batch batch, float parentAlpha) {
                                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.35f, 5, -5);
                                super.draw(batch, parentAlpha);
                            }
                        };
                        // Images wider than the reward's width are scaled down to it; narrower
                        // ones stay at scale 1 and are never enlarged.
                        float scale = 1;
                        if (img.getWidth() > reward.getWidth()) {
                            scale = reward.getWidth() / img.getWidth();
                        }
                        img.setScale(scale);
                        rg.addActor(img);
                        // Shifts left by half the excess of the reward's width over 50; e.g. a
                        // width of 70 puts the image at imgX - 10.
                        PositionUtil.setAnchor(img, 10, imgX - (reward.getWidth() - REWARD_ITEM_HEIGHT) / 2, 0);
                        if (reward.isGetEffect()) {
                            img.setUserObject(reward);
                            effectTarget.add(img);
                        }
                        if (reward.hasPop()) {
                            img.addListener(new ActorGestureListener(15f, 0.1f, 0.2f, 1) {
                                @Override
                                public boolean longPress(Actor actor, float x, float y) {
                                    if (balloon.isVisible()) balloon.hide();
                                    // The balloon's left edge is half its width left of the touch
                                    // point inside the slot, and its y sits 140 below the row's
                                    // vertical centering, plus the scaled touch y.
                                    balloon.show(reward, (RootStage.GAME_WIDTH - REWARD_WIDTH) / 2 + posX - balloon.getWidth() / 2 + x * actor.getScaleX(), ((INFO_HEIGHT - REWARD_HEIGHT) / 2) - 140 + y * actor.getScaleY());
                                    return true;
                                }

                                @Override
                                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                    balloon.hide();
                                }
                            });
                            img.addListener(new DragListener() {
                                @Override
                                public void dragStop(InputEvent event, float x, float y, int pointer) {
                                    balloon.hide();
                                }
                            });
                        }
                    }
                    if (reward.isNewItem()) {
                        //NEW
                        AtlasImage img = buildShopIconNew();
                        rg.addActor(img);
                        PositionUtil.setAnchor(img, 10, imgX, -40);
                    }

                    {
                        //数
                        TextObject text = new TextObject(rootStage, 512, 32);
                        text.setFont(1);
                        text.setText("+" + reward.getAmount(), 22f, 0, ColorConstants.TEXT_BASIC, -1);
                        rg.addActor(text);
                        // Offsets of (i - 1) * 120 give -120, 0 and 120 for slots 0, 1 and 2,
                        // centered on each slot.
                        PositionUtil.setAnchor(text, 1, (i - 1) * REWARD_WIDTH / 3, -31);
                        autoDisposables.add(text);
                    }
                }
            }
        }
        return ret;
    }

    private ReceiveButton receiveButton(Group backgroundLayer) {
        // The button runs receiveAction, which is the scene passed to the package constructor.
        ReceiveButton lupButton = new ReceiveButton(rootStage, receiveAction);
        backgroundLayer.addActor(lupButton);
        PositionUtil.setCenter(lupButton, 250, -170);
        autoDisposables.add(lupButton);
        return lupButton;
    }

    private static ArrowGroups arrows(ScrollPaneH scrollPane) {
        Arrows arrows = fetchArrowFrom(scrollPane);
        // Index 0 of the pane's arrow images is used as the left arrow and index 1 as the right
        // arrow.
        return new ArrowGroups(wrapArrow(arrows.getLeft()), wrapArrow(arrows.getRight()));
    }

    private static Arrows fetchArrowFrom(ScrollPaneH scrollPane) {
        AtlasImage[] atlasImageArrows = scrollPane.getAtlasImageArrows();
        return new Arrows(atlasImageArrows[0], atlasImageArrows[1]);
    }

    public static float getRewardItemWidth() {
        return REWARD_ITEM_WIDTH;
    }

    /**
     * Immutable left/right pair shared by the arrow image and arrow group holders.
     */
    private static class Holder<T> {
        private final T left;
        private final T right;

        Holder(T left, T right) {
            this.left = left;
            this.right = right;
        }

        public T getLeft() {
            return left;
        }

        public T getRight() {
            return right;
        }
    }

    private static class Arrows extends Holder<AtlasImage> {

        Arrows(AtlasImage left, AtlasImage right) {
            super(left, right);
        }
    }

    private static class ArrowGroups extends Holder<Group> {

        ArrowGroups(Group left, Group right) {
            super(left, right);
        }

        /**
         * Adds both arrow groups to the target and centers them at ±FLOWER_HORIZONTAL_POSITION,
         * the same horizontal offset as the two flowers.
         */
        void to(Group group) {
            Group left = getLeft();
            group.addActor(left);
            PositionUtil.setCenter(left, -FLOWER_HORIZONTAL_POSITION, 0);
            Group right = getRight();
            group.addActor(right);
            PositionUtil.setCenter(right, FLOWER_HORIZONTAL_POSITION, 0);
        }
    }

    /**
     * Gives an arrow a fixed 72 x 45 box with the image centered in it, so the arrow is positioned
     * by its box rather than by its own image size.
     */
    private static Group wrapArrow(AtlasImage arrow) {
        Group wrapper = new Group();
        wrapper.setSize(ARROW_WIDTH, ARROW_HEIGHT);
        wrapper.addActor(arrow);

        PositionUtil.setCenter(arrow, 0, 0);

        return wrapper;
    }
}
