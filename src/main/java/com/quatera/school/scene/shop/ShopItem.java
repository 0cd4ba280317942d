/*
 * Builds one libGDX scene2d shop card showing a decoration for sale. The card contains an optional
 * ribbon with remaining time, a backdrop sheet with the scaled decoration and badges, a name
 * shrunk to fit, a cost row, an invisible touch area and an optional info button. init must run
 * after the card has a parent, because it scales itself against the parent's height. Touches on
 * the touch area go through ShopItemClickListener, which clears the new badge and hands the click
 * to model.status with the shared ShopCallback. The TextObjects built in init are collected for
 * dispose, and a repeating 60-second action refreshes the ribbon time.
 */
package com.quatera.school.scene.shop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.EmoObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.component.home.HomeAnimationDecoImage;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.shop.model.ShopItemModel;
import java.util.Locale;

public class ShopItem extends AbstractComponent {
    /**
     * Holds the backdrop, the decoration and the badges, anchored just above the name and cost
     * rows.
     */
    private final Group decoGroup;
    private final RootStage rootStage;
    public final ShopItemModel model;
    private final ShopCallback shopCallback;
    /**
     * Left null until init; the click listener on it drives purchases.
     */
    public Actor touchArea;
    /**
     * Stays null when the item is locked or not functional, since init then skips createIcon.
     */
    Actor infoIcon;
    private AtlasImage saleIcon;
    private AtlasImage limitedIcon;
    private AtlasImage newIcon;
    /**
     * Null until init, so refresh must not be called before init.
     */
    private TextObject cost;
    /**
     * Only created when the ribbon is built; updateRestTime returns early while it is null.
     */
    private TextObject restTime;
    /**
     * Receives only the TextObjects made in init (ribbon time, name, cost and the optional
     * discount); the images are not released here.
     */
    private Array<Disposable> autoDisposables = new Array<>();
    /**
     * Compared with model.id in HOME mode to pick PlanetariumDecoImage instead of HomeDecoImage.
     */
    private int PLANETARIUM = 600034;

    ShopItem(RootStage rootStage, ShopItemModel model, ShopCallback shopCallback) {
        this.decoGroup = new Group();
        this.rootStage = rootStage;
        this.model = model;
        this.shopCallback = shopCallback;
    }

    @Override
    public void dispose() {
        // Releases each TextObject collected in init, so dispose is meant to be called once the
        // card has been built.
        for (final Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    @Override
    public void init() {
        // Every band scales with WIDE_SCALE and the int casts truncate; at WIDE_SCALE 1 the card
        // is 280 wide and 30+320+30+30 = 410 tall.
        final int width = (int) (RootStage.WIDE_SCALE * 280);
        final int ribbonHeight = (int) (RootStage.WIDE_SCALE * 30);
        final int decoHeight = (int) (RootStage.WIDE_SCALE * 320);
        final int nameHeight = (int) (RootStage.WIDE_SCALE * 30);
        final int costHeight = (int) (RootStage.WIDE_SCALE * 30);
        setSize(width, ribbonHeight + decoHeight + nameHeight + costHeight);
        // Fits the card to the parent's height but never above 0.9; a parent 300 tall gives
        // 300/410 ≈ 0.73. getParent() must not be null here.
        this.setScale(Math.min(getParent().getHeight() / getHeight(), 0.9f));

        // AssetManager.get throws if these atlases are not loaded yet, so they must be loaded
        // before init.
        final TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        // The ribbon is skipped during the limited tutorial even for limited or sale items, which
        // leaves restTime null.
        if (!ShopLogic.isLimitedTutorial(model.gameData)
                && (model.isLimitedDeco() || model.isSale())) {
            Group limitGroup = new Group();
            limitGroup.setSize(width, ribbonHeight);
            this.addActor(limitGroup);
            PositionUtil.setAnchor(limitGroup, Align.top, 0, 0);

            // Ribbon
            TextureAtlas.AtlasRegion ribbonRegion = commonAtlas.findRegion("common_window_ribon");
            AtlasImage ribbonImage = new AtlasImage(ribbonRegion);
            // Stretches the ribbon to the group's width and to 1.8 times its height, so it
            // overhangs the 30-unit band.
            ribbonImage.setScale(limitGroup.getWidth() / ribbonImage.getWidth(), (limitGroup.getHeight() / ribbonImage.getHeight()) * 1.8f);
            limitGroup.addActor(ribbonImage);
            PositionUtil.setAnchor(ribbonImage, Align.center, 0, -2);

            // 残り時間表示
            restTime = new TextObject(rootStage, 256, 32);
            restTime.setFont(1);
            limitGroup.addActor(restTime);
            PositionUtil.setAnchor(restTime, Align.center, 0, 4);
            // Fills the label at once; later updates come from the repeating action at the end of
            // init.
            updateRestTime();

            autoDisposables.add(restTime);
        }

        decoGroup.setSize(width, decoHeight);
        this.addActor(decoGroup);
        PositionUtil.setAnchor(decoGroup, Align.bottom, 0, nameHeight + costHeight);
        // FARM and HOME each use their own backdrop sheet region.
        final String atlasIndex = model.mode == IconLayer.Mode.FARM ? "shop_sheet" : model.mode == IconLayer.Mode.HOME ? "submap_shop_sheet" : "";
        // The backdrop is stretched on both axes to fill the deco area exactly.
        AtlasImage stage = new AtlasImage(shopAtlas.findRegion(atlasIndex));
        stage.setScale(decoGroup.getWidth() / stage.getWidth(), decoGroup.getHeight() / stage.getHeight());
        decoGroup.addActor(stage);
        PositionUtil.setAnchor(stage, Align.center, 0, 0);

        // deco is used without a null check below, so init relies on mode being FARM or HOME.
        Actor deco = null;
        if (model.mode == IconLayer.Mode.FARM) {
            deco = DecoImage.create(rootStage.assetManager, model.id);
        } else if (model.mode == IconLayer.Mode.HOME && model.id == PLANETARIUM) {
            deco = new PlanetariumDecoImage(rootStage.assetManager);
        } else if (model.mode == IconLayer.Mode.HOME) {
            deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.id);
        }

        // The box a decoration must fit in is 30 narrower and 35 shorter than the deco area.
        float iconWidth = width - 30;
        float iconHeight = decoHeight - 35;
        float decoY = 0;
        // Tab 4 stretches in any mode, and tab 2 stretches only in HOME mode.
        boolean isPhotoPapers = model.tabNumber == 4;
        boolean isPhoto = model.tabNumber == 2;
        if ((model.mode == IconLayer.Mode.HOME && isPhoto)
                || isPhotoPapers) {
            // 写真/壁紙の場合はシート全体に広げる
            float higScale = decoHeight / deco.getHeight();
            deco.setScale(width / deco.getWidth(), higScale);
        } else if (model.mode == IconLayer.Mode.HOME && model.id != PLANETARIUM) {
            // 大きい場合は縮小
            decoY = 20;
            // Compares the already scaled size with the box and multiplies the current scale by
            // the smaller ratio, which keeps the aspect ratio. A 500x300 image at scale 1 in a
            // 250x285 box gives ratios 0.95 and 0.5, so the scale becomes 0.5.
            if (iconHeight < (deco.getHeight() * deco.getScaleY()) || iconWidth < (deco.getWidth() * deco.getScaleX())) {
                final float higScale = iconHeight / (deco.getHeight() * deco.getScaleY());
                final float widthScale = iconWidth / (deco.getWidth() * deco.getScaleX());
                deco.setScale(deco.getScaleX() * (higScale < widthScale ? higScale : widthScale));
            }

        } else if (model.mode == IconLayer.Mode.FARM) {
            decoY = 20;
            // Unlike HOME, this tests the unscaled size and replaces the scale. It then applies
            // the 6 / TextureAtlasConstants.SCALE factor, and only when the image was too large;
            // smaller FARM images keep the scale DecoImage.create gave them.
            if (iconHeight < deco.getHeight()
                    || iconWidth < deco.getWidth()) {
                final float higScale = iconHeight / deco.getHeight();
                final float widthScale = iconWidth / deco.getWidth();
                deco.setScale(higScale < widthScale ? higScale : widthScale);
                deco.setScale(deco.getScaleX() * 6 / TextureAtlasConstants.SCALE);
            }
        }

        // Keeps the decoration from catching touches meant for touchArea.
        deco.setTouchable(Touchable.disabled);
        this.decoGroup.addActor(deco);
        PositionUtil.setAnchor(deco, Align.bottom, 0, decoY);

        // Gray-out only tints the decoration; the badges and the cost keep their colours.
        if (model.isGrayOut()) {
            deco.setColor(Color.GRAY);
        }

        if (model.isNew()) {
            newIcon = new AtlasImage(commonAtlas.findRegion("shop_icon_new3"));
            newIcon.setScale(0.65f);
            decoGroup.addActor(newIcon);
            // The new and limited badges share the same top-left anchor; the one added later draws
            // on top.
            PositionUtil.setAnchor(newIcon, Align.topLeft, 0, -3);
        }

        // Japanese uses the base region names and every other language appends "_en".
        final String langSuffix = rootStage.getEnvironment().getLang() == Lang.JA ? "" : "_en";
        if (model.isLimitedDeco()) {
            limitedIcon = new AtlasImage(shopAtlas.findRegion("shop_icon_limit" + langSuffix));
            limitedIcon.setScale(0.65f);
            decoGroup.addActor(limitedIcon);
            PositionUtil.setAnchor(limitedIcon, Align.topLeft, 0, -3);
        }

        if (model.isSale()) {
            saleIcon = new AtlasImage(shopAtlas.findRegion("shop_icon_sale1"));
            saleIcon.setScale(0.65f);
            decoGroup.addActor(saleIcon);
            PositionUtil.setAnchor(saleIcon, Align.topRight, -15, -15);
        }

        final boolean bonusFarmDeco = RankingEventManager.isBonusFarmDeco(rootStage.gameData, model.id);
        final boolean bonusRoomDeco = RankingEventManager.isBonusRoomDeco(rootStage.gameData, model.id);
        if (bonusFarmDeco || bonusRoomDeco) {
            // The shadow is drawn before the image so it appears beneath it; the same pattern is
            // used for the cost icon and the info base.
            AtlasImage bonusIcon = new AtlasImage(commonAtlas.findRegion("common_event_bonus" + langSuffix)) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            bonusIcon.setScale(0.65f);
            decoGroup.addActor(bonusIcon);
            PositionUtil.setAnchor(bonusIcon, Align.topLeft, 0, 15);
        }

        // 名前
        TextObject itemName = new TextObject(rootStage, 256, 32);
        itemName.setFont(1);
        itemName.setScale(RootStage.WIDE_SCALE);
        Color nameColor = model.status.getNameColor();
        // setText returns the rendered size with the width in [0]; the loop below keeps shrinking
        // the glyph size from 22 until the name fits within width - 20 or the size reaches 0.
        int[] size = itemName.setText(model.getName(rootStage.gameData.sessionData.lang), 22, 0, nameColor, -1);
        int glyphSize = 22;
        // Pre-decrement means the first retry uses 21, so a name 300 wide at 22 is tried again at
        // 21, 20 and lower until it fits within 260.
        while (size[0] > width - 20 && (--glyphSize) > 0) {
            size = itemName.setText(model.getName(rootStage.gameData.sessionData.lang), glyphSize, 0, nameColor, -1);
        }
        addActor(itemName);
        PositionUtil.setAnchor(itemName, Align.bottom, 0, (costHeight - (itemName.getHeight() - nameHeight)) / RootStage.WIDE_SCALE);
        autoDisposables.add(itemName);

        // 金額情報
        Group itemCost = new Group();
        itemCost.setHeight(costHeight);
        itemCost.setScale(RootStage.WIDE_SCALE);
        addActor(itemCost);

        float costWidth = 0;
        TextureAtlas.AtlasRegion rsRegion = model.status.getIconRegion(rootStage.assetManager);
        if (rsRegion != null) {
            AtlasImage costIcon = new AtlasImage(rsRegion) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            // A bottom-left origin keeps the icon's left edge at its anchor when it is scaled to
            // 34 units wide, whatever the region's size.
            costIcon.setOrigin(Align.bottomLeft);
            costIcon.setScale(34 / costIcon.getWidth());
            itemCost.addActor(costIcon);
            PositionUtil.setAnchor(costIcon, Align.left, 0, 0);
            costWidth += costIcon.getWidth() * costIcon.getScaleX() + 5 + 0;
        }

        cost = new TextObject(rootStage, 256, 32);
        String value = model.status.getLabel(rootStage.gameData, model.price, model.unlockedLv, model.storageCount);
        final String condition = LocalizeHolder.INSTANCE.getText("roulette_text9");
        // Font 1 is used for sold-out items or when the label equals the localized
        // "roulette_text9" text; every other label uses font 2.
        if (condition.equals(value) || model.status == ShopItemModel.Status.soldout) {
            cost.setFont(1);
        } else {
            cost.setFont(2);
        }
        // 限定チュートリアルの時だけ文字色を強制変更
        final Color textColor = ShopLogic.isLimitedTutorial(rootStage.gameData) && model.id == 2003
                ? ColorConstants.TEXT_BASIC
                : this.model.status.getLabelColor(rootStage.gameData, this.model.price);
        final int[] costSize = cost.setText(value, 22.f, 4, textColor, -1);
        itemCost.addActor(cost);
        PositionUtil.setAnchor(cost, Align.left, costWidth, -3);

        costWidth += (costSize[0] + 5);
        autoDisposables.add(cost);

        // セール時の割引表記
        if ((model.status == ShopItemModel.Status.ruby
                || model.status == ShopItemModel.Status.shell)
                && model.isSale()) {
            TextObject discount = new TextObject(rootStage, 256, 32);
            discount.setFont(2);
            final String discountText = LocalizeHolder.INSTANCE.getText("sh_text21", model.limitedModel.discount);
            final int[] sizes = discount.setText(discountText, 22.f, 4, ShopItemModel.SHORT_COLOR, -1);

            itemCost.addActor(discount);
            PositionUtil.setAnchor(discount, Align.left, costWidth, -3);

            autoDisposables.add(discount);

            costWidth += sizes[0];
        }

        itemCost.setWidth(costWidth);
        PositionUtil.setAnchor(itemCost, Align.bottom, 0, 0);

        // The hit area is inset 40 * WIDE_SCALE on each axis and raised 20 * WIDE_SCALE above the
        // name and cost rows, so only the middle of the deco area reacts to taps.
        touchArea = new Actor();
        touchArea.setSize(this.getWidth() - RootStage.WIDE_SCALE * 40, decoHeight - RootStage.WIDE_SCALE * 40);
        addActor(touchArea);
        PositionUtil.setAnchor(touchArea, Align.bottom, 0, nameHeight + costHeight + RootStage.WIDE_SCALE * 20);
        touchArea.addListener(new ShopItemClickListener());

        // ロック状態ではicon不要
        if (model.status != ShopItemModel.Status.locked
                && model.isFunctional()) {
            infoIcon = createIcon();
            addActor(infoIcon);
            // Anchored at the deco area's bottom-right corner, just above the name row and partly
            // outside the card.
            PositionUtil.setAnchor(infoIcon, Align.bottomRight, 10, nameHeight + costHeight - 10);
        }

        if (model.isRoomQuest()) {
            final TextureAtlas charaAtlas
                    = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
            // Locale.ROOT keeps the ids in ASCII digits whatever the device locale, so the region
            // name matches the atlas.
            TextureAtlas.AtlasRegion region = charaAtlas.findRegion(
                    String.format(Locale.ROOT, "%d-%d-%d"
                            , model.getRoomQuestCharaId(), 8, 1));

            AtlasImage img = new AtlasImage(region);
            img.setFlip(true);
            // Flips the character and scales it by 0.6 on top of the same 6 / SCALE atlas factor
            // used for FARM decorations.
            img.setScale(img.getScaleX() * 0.6f * 6 / TextureAtlasConstants.SCALE);
            this.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomLeft, -35, nameHeight + costHeight - 10);

            EmoObject emo = new EmoObject(rootStage, EmoObject.EmoType.HEART);
            emo.setScale(emo.getScaleX() * 0.6f);
            addActor(emo);
            // Places the heart from the character's scaled width and region height so it sits near
            // the character's upper right.
            PositionUtil.setAnchor(emo, Align.bottomLeft
                    , -35 + img.getWidth() * img.getScaleX() - 60, (nameHeight + costHeight - 10) + region.getRegionHeight() * img.getScaleY());
        }

        // Refresh every minute if it is a time-limited item or sale item.
        if (this.model.isLimitedDeco()
                || this.model.isSale()) {
            // Runs every 60 seconds for as long as the card is on stage. During the limited
            // tutorial it still runs, but updateRestTime returns at once because no ribbon was
            // built.
            this.addAction(Actions.forever(Actions.delay(60, Actions.run(new Runnable() {
                @Override
                public void run() {
                    updateRestTime();
                }
            }))));
        }
    }

    /**
     * Converts the current time from milliseconds to seconds and lets ShopLogic format what
     * remains before limitedModel.endDate.
     */
    private void updateRestTime() {
        if (restTime == null) {
            return;
        }
        final String text = ShopLogic.getRestTime(ShopLogic.msToSecond(System.currentTimeMillis()), model.limitedModel.endDate);
        restTime.setText(text, 20, 0, ColorConstants.TEXT_RIBBON, -1);
    }

    /**
     * The button shows the "common_icon_i" region, and its init also inserts an InfoIcon group at
     * a scale of 20/7. Clicking it logs the English popup text and reports this card through
     * shopCallback.onClickInfoIcon.
     */
    private Actor createIcon() {
        final InfoIcon infoIcon = new InfoIcon(createFunctionalIcon());
        final AbstractButton icon = new AbstractButton(rootStage
                , rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_i")) {
            @Override
            public void init() {
                super.init();
                infoIcon.setScale(20 / 7f);
                imageGroup.addActor(infoIcon);
                PositionUtil.setCenter(infoIcon, -1, 8);
            }

            @Override
            public void onClick() {
                Logger.debug("popup_text " + model.getPopupText(Lang.EN));
                shopCallback.onClickInfoIcon(ShopItem.this);
            }
        };
        icon.se = "se/ok_mes.wav";
        icon.setDefaultScale(0.66f);
        // The size is set before centring imageGroup and touchArea, because both are centred
        // within it.
        icon.setSize(65, 90);
        PositionUtil.setCenter(icon.imageGroup, 0, 0);
        // The touch target is 30 larger than the button on each axis so the small icon is easier
        // to hit.
        icon.setTouchSize(icon.getWidth() + 30, icon.getHeight() + 30);
        PositionUtil.setCenter(icon.touchArea, 0, 0);
        return icon;
    }

    /**
     * Builds the 0.68-scaled glyph placed over the info base inside InfoIcon.
     */
    private AtlasImage createFunctionalIcon() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_i"));
        icon.setScale(icon.getScaleX() * 0.68f);
        return icon;
    }

    /**
     * Updates only the cost colour, recomputed from the current gameData and price; the label text
     * and the icons are left unchanged.
     */
    void refresh() {
        cost.setColor(model.status.getLabelColor(rootStage.gameData, model.price));
    }

    /**
     * Size after scaling; at a scale of 0.73 a card 280 wide occupies about 204.
     */
    public float getActualWidth() {
        return getWidth() * getScaleX();
    }

    public float getActualHeight() {
        return getHeight() * getScaleY();
    }

    /**
     * Both handlers ignore pointers above 0, so only the first finger can buy an item or clear its
     * badge.
     */
    private class ShopItemClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (event.getPointer() > 0) {
                return;
            }

            Logger.debug("click:" + model.getName(Lang.EN));
            // What a click does, such as buying or showing a message, is decided by the current
            // status.
            model.status.onClicked(rootStage.gameData, ShopItem.this, shopCallback);
        }

        @Override
        public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
            // super.touchDown runs first even for extra pointers so ClickListener keeps tracking
            // the press, and its result is returned unchanged.
            final boolean isTouchDown = super.touchDown(event, x, y, pointer, button);
            if (event.getPointer() > 0) {
                return isTouchDown;
            }

            Logger.debug("touchDown:" + model.getName(Lang.EN));
            // In FARM mode, item id 10001 never clears its new badge on touch.
            if (model.mode == IconLayer.Mode.FARM && model.id != 10001) {
                // The badge is cleared once; the removal is saved through the mode's data manager
                // and passed to the model, and setting newIcon to null stops repeats.
                if (newIcon != null) {
                    newIcon.remove();
                    newIcon = null;
                    UserDataManager.removeNewDeco(rootStage.gameData, model.id);
                    model.onRemoveNewIcon();
                }
            } else if (model.mode == IconLayer.Mode.HOME) {
                if (newIcon != null) {
                    newIcon.remove();
                    newIcon = null;
                    HomeDataManager.HomeDecoStrage.removeNewDeco(rootStage.gameData, model.id);
                    model.onRemoveNewIcon();
                }
            }
            return isTouchDown;
        }
    }

    /**
     * The constructor calls setupImage after super. Layers 1, 3 and 4 of animation_link2 fill
     * animes slots 0, 1 and 2 in that order.
     */
    private class PlanetariumDecoImage extends HomeAnimationDecoImage {
        public PlanetariumDecoImage(final AssetManager assetManager) {
            super(assetManager, RoomShopHolder.INSTANCE.findById(PLANETARIUM));
            this.setupImage();
        }

        @Override
        public void setupImage() {
            if (animationLink2 == null) {
                Logger.debug("[ERROR] not found animation_link2/id=" + home.id);
                return;
            }

            final TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_DECO);

            final Array<String[]> linkedList = new Array<>();
            linkedList.add(animationLink2.layer1);
            linkedList.add(animationLink2.layer3);
            linkedList.add(animationLink2.layer4);

            TextureAtlas.AtlasSprite atlasSprite = null;
            int layerIndex = 0;

            for (final String[] things : linkedList) {
                if (things == null) {
                    // The index still advances for a missing layer so later layers keep their
                    // slots.
                    layerIndex += 1;
                    continue;
                }
                final Array sprites = new Array();
                for (final String thing : things) {
                    // Null names and missing regions add null frames so the remaining frames keep
                    // their place in the loop.
                    if (thing == null) {
                        sprites.add(null);
                        continue;
                    }

                    final TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(thing);
                    if (atlasRegion == null) {
                        Logger.debug("[ERROR] texture not found /region=" + thing);
                        sprites.add(null);
                        continue;
                    }

                    TextureAtlas.AtlasSprite sprite = new TextureAtlas.AtlasSprite(atlasRegion);
                    sprites.add(sprite);
                    // The first sprite found sets the actor's size below.
                    if (atlasSprite == null) {
                        atlasSprite = sprite;
                    }
                }

                if (sprites.size > 0) {
                    // anime_speed is in milliseconds and is converted to seconds per frame.
                    animes[layerIndex] = new TextureRegionAnimation(
                            animationLink2.anime_speed / 1000f, sprites
                            , Animation.PlayMode.LOOP);
                }

                layerIndex += 1;
            }

            // If no region was found, the method returns before refresh, sizing and the normal
            // action.
            if (atlasSprite == null) {
                return;
            }

            super.refresh();

            // The atlas scale factor is reduced by 60/82, then by a further 0.75 when it is
            // applied.
            float initScale = 7f / TextureAtlasConstants.SCALE * 60f / 82f;

            this.setSize(atlasSprite.getWidth(), atlasSprite.getHeight());
            this.setScale(initScale * 0.75f);
            this.setOrigin(Align.bottom);

            this.addNormalAction();
        }
    }

    /**
     * A non-touchable group, so taps pass through to the enclosing button. It is sized to the
     * shadowed base scaled by 0.7 plus 10 units of padding.
     */
    private class InfoIcon extends Group {
        private int currentIconIndex = 0;

        private InfoIcon(AtlasImage icon) {
            this.setTouchable(Touchable.disabled);
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage iconBase = new AtlasImage(atlas.findRegion("common_icon_info")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            iconBase.setScale(iconBase.getScaleX() * 0.7f);
            this.setSize(iconBase.getWidth() * iconBase.getScaleX() + 10, iconBase.getHeight() * iconBase.getScaleY() + 10);
            this.addActor(iconBase);
            PositionUtil.setCenter(iconBase, 0, 0);

            this.addActor(icon);
            // The glyph is shifted 4 units right and 1 down from the base's centre.
            PositionUtil.setCenter(icon, 4, -1);
        }
    }
}
