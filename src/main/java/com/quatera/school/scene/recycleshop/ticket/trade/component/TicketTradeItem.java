/*
 * Builds one scene2d card in the ticket trade shop. The card shows a product image over a backing
 * sheet chosen by material, a rarity star, an optional quantity label and a trade button priced in
 * roulette tickets. It may also show an info icon that opens a popup and a new-lineup badge. The
 * constructor stores the model and callback and reads whether the product is already traded. init
 * then creates and lays out every child and ends with refresh, which re-reads traded status and
 * the ticket balance. Taps on the button or the card area go to the shared callback. The info icon
 * hands itself to the shared CurrentInfoWindow, and infoWindowLayout moves its popup into an outer
 * group.
 */
package com.quatera.school.scene.recycleshop.ticket.trade.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.NewIcon;
import com.quatera.school.component.RareStarStatus;
import com.quatera.school.component.RoundButton;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TicketType;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.TicketTradeManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.recycleshop.tab.TradeShopTabContent;
import com.quatera.school.scene.recycleshop.ticket.trade.model.CurrentInfoWindow;
import com.quatera.school.scene.recycleshop.ticket.trade.model.TicketTradeItemModel;
import com.quatera.school.scene.recycleshop.ticket.trade.model.TicketTradeType;

public class TicketTradeItem extends AbstractComponent {
    protected static final int HEIGHT = 390;
    public final TicketTradeItemModel model;
    public final TextureAtlas.AtlasRegion imageRegion;
    public CommonSmallButton button;
    /**
     * Holds the children created in init and createIcon that must be released; dispose() walks
     * only this list, so the item image, labels and new badge are not disposed through it.
     */
    protected final Array<Disposable> autoDisposables = new Array<Disposable>();
    protected final RootStage rootStage;
    protected final TradeShopTabContent.TicketTradeCallback callback;
    /**
     * Fixed at zero, so every position that adds it is unchanged by it.
     */
    private final float offsetX = 0;
    private final CurrentInfoWindow currentInfoWindow;
    private NewIcon newIcon;
    private ItemState state;
    private LabelObject amount;
    private LabelObject priceText;
    private AtlasImage ticketIcon;
    private Actor itemImage;
    private InfoIcon icon;
    /**
     * Cached traded flag, set in the constructor and again in applyTradeState; the card-wide click
     * area reads it to ignore taps on a traded product.
     */
    private boolean isTraded;

    public TicketTradeItem(RootStage rootStage,
                           CurrentInfoWindow currentInfoWindow,
                           TicketTradeItemModel model,
                           TradeShopTabContent.TicketTradeCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.callback = callback;
        // Region is looked up eagerly but only crerateImage's non-DECO branch draws it.
        this.imageRegion = model.entity.getAtlasRegion(rootStage.assetManager, model.entity.getAtlasName());
        this.button = new CommonSmallButton(rootStage, 2) {
            @Override
            public void onClick() {
                TicketTradeItem.this.click();
            }
        };
        // Multiplies rather than sets the scale, so whatever base scale the button had is reduced
        // to 66% of it.
        button.setScale(button.getScaleX() * 0.66f);
        this.currentInfoWindow = currentInfoWindow;
        // Computed here so the flag is correct even before init and refresh run; the product id is
        // parsed with Integer.valueOf, which throws NumberFormatException for a non-numeric id.
        isTraded = TicketTradeManager.isAlreadyTraded(Integer.valueOf(model.entity.getProductId()), rootStage.gameData);
    }

    @Override
    public void init() {
        // Copies the parent's height, so init needs the item to be inside a parent already; a null
        // parent here throws NullPointerException.
        setHeight(getParent().getHeight());
        addActor(state = new ItemState(model.entity.getTradeType()));
        autoDisposables.add(state);
        // Card width is the scaled backing width minus 68, clamped at zero; for example a state
        // 300 wide at scale 1 gives a card 232 wide.
        setWidth(Math.max(state.getWidth() * state.getScaleX() - 68, 0));
        PositionUtil.setCenter(state, 0, 20);

        itemImage = crerateImage();
        itemImage.setScale(itemImage.getScaleX() * 0.7f);
        addActor(itemImage);
        PositionUtil.setAnchor(itemImage, Align.center, 0, 35);

        // The invisible actor covering the whole card is added before the button, so the button
        // sits above it in hit order and gets its own touches first.
        Actor clickArea = new Actor();
        clickArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer (index 0) counts, so a second finger on a multi-touch
                // screen does not trigger a trade.
                if (event.getPointer() > 0) {
                    return;
                }
                // The button is disabled separately in applyTradeState; this check stops the
                // surrounding area from bypassing that.
                if (isTraded) {
                    return;
                }
                click();
            }
        });
        clickArea.setSize(getWidth(), getHeight());
        addActor(clickArea);
        PositionUtil.setCenter(clickArea, 0, 20);

        KiraEffectObject kiraEffectObject = new KiraEffectObject(rootStage.assetManager);
        addActor(kiraEffectObject);
        autoDisposables.add(kiraEffectObject);
        // Large-effect products get a 0.9 sparkle, others 0.55; the effect is made untouchable so
        // it never swallows taps meant for the click area.
        float effectScale = this.model.isLargeEffect() ? 0.9f : 0.55f;
        kiraEffectObject.setScale(kiraEffectObject.getScaleX() * effectScale);
        kiraEffectObject.setTouchable(Touchable.disabled);
        PositionUtil.setCenter(kiraEffectObject, 0, 20);

        // The label is always created because applyTradeState dims it unconditionally, but it is
        // only added for amounts above one; an amount of 3 shows "×3".
        amount = new LabelObject(LabelObject.FontType.ALPHABET, 30,
                Color.WHITE, new Color(0x7C3601FF), rootStage.getEnvironment().getLang());
        if (this.model.entity.getAmount() > 1) {
            amount.setAlignment(Align.center);
            amount.setText("×" + this.model.entity.getAmount());
            addActor(amount);
            PositionUtil.setCenter(amount, 80, -10);
        }

        addActor(button);
        autoDisposables.add(button);
        PositionUtil.setAnchor(button, Align.center, 0, -140);


        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        String tradeText = this.model.getPopupText(model.entity.getTradeType(), Integer.valueOf(model.entity.getProductId()), rootStage.gameData.sessionData.lang);
        // An empty popup text means no info icon is made, so the icon field stays null and
        // infoWindowLayout does nothing.
        if (!tradeText.isEmpty()) {
            RoundButton icon = createIcon();
            addActor(icon);
            autoDisposables.add(icon);

            PositionUtil.setAnchor(icon, Align.center, offsetX + icon.getWidth() * 1.5f + 10, -110);
        }

        // The badge is only created once the tutorial is finished and the lineup is new; applyNew
        // can later hide or show it but never creates it.
        if (!TicketTradeManager.hasNotFinishedTutorial(rootStage.gameData)) {
            if (TicketTradeManager.isNewLineup(rootStage.gameData.userData)) {
                newIcon = new NewIcon(rootStage);
                newIcon.setScale(0.7f);
                addActor(newIcon);
                PositionUtil.setCenter(newIcon, offsetX, -95);
            }
        }

        LabelObject lb_text = new LabelObject(LabelObject.FontType.DEFAULT, 25, rootStage.getEnvironment().getLang());
        lb_text.setAlignment(Align.center);
        lb_text.setText(LocalizeHolder.INSTANCE.getText("trade_text2"));
        // Placed in the button's imageGroup so the caption scales and moves with the button.
        button.imageGroup.addActor(lb_text);
        PositionUtil.setCenter(lb_text, offsetX, 15 + lb_text.getHeight() / 2);

        // The overridden draw re-colours the price after each draw, so it follows the ticket
        // balance; a change shows from the next frame.
        priceText = new LabelObject(LabelObject.FontType.ALPHABET, 30, rootStage.getEnvironment().getLang()) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                priceText.setColor(model.entity.getPrice() <= UserDataManager.getTicket(rootStage.gameData, TicketType.roulette) ? ColorConstants.TEXT_BASIC : Color.RED);
            }
        };
        priceText.setAlignment(Align.center);
        priceText.setText(this.model.entity.getPriceText());
        // Sets the colour up front so the very first frame is already right; a price equal to the
        // balance counts as affordable.
        if (model.entity.getPrice() <= UserDataManager.getTicket(rootStage.gameData, TicketType.roulette)) {
            priceText.setColor(ColorConstants.TEXT_BASIC);
        } else {
            priceText.setColor(Color.RED);
        }
        priceText.setScale(1.2f);
        // Stores the 1.2 scale in the size so the width used for the ticket icon's position is the
        // visible width; text 50 wide becomes 60 and puts the icon centre at -30 - 25 = -55.
        priceText.setSize(priceText.getWidth() * priceText.getScaleX(), priceText.getHeight() * priceText.getScaleY());
        ticketIcon = new AtlasImage(commonAtlas.findRegion("common_icon_ticket"));
        ticketIcon.setScale(ticketIcon.getScaleX() * 0.4f);
        button.imageGroup.addActor(ticketIcon);

        PositionUtil.setAnchor(ticketIcon, Align.center, offsetX - priceText.getWidth() / 2 - 25, -10);

        button.imageGroup.addActor(priceText);
        PositionUtil.setAnchor(priceText, Align.center, offsetX + ticketIcon.getWidth() * ticketIcon.getScaleX() / 2 + 5, -15);


        // All actors read by applyTradeState and applyNew exist only from here on, so refresh
        // before init would hit null fields such as itemImage.
        refresh();
    }

    @Override
    public void dispose() {
        // Disposes only what was registered in autoDisposables.
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    /**
     * Shared entry point for the button and the card-wide click area; the callback receives this
     * whole item.
     */
    void click() {
        callback.onClickTicketTrade(this);
    }

    /**
     * DECO products get a group of two DecoImages, a shadow behind a foreground copy. The group's
     * colour methods forward to the foreground image, so the dimming in applyTradeState leaves the
     * shadow alone. Other materials draw an atlas image whose shadow ShadowUtils paints just
     * before the sprite.
     */
    public Actor crerateImage() {
        if (model.entity.getTradeType().material == TicketTradeType.Material.DECO) {
            final DecoImage image = DecoImage.create(rootStage.assetManager, Integer.valueOf(model.entity.getProductId()));
            final DecoImage shadowImage = DecoImage.create(rootStage.assetManager, Integer.valueOf(model.entity.getProductId()));
            Group group = new Group() {
                @Override
                public void setColor(Color color) {
                    image.setColor(color);
                }

                @Override
                public void setColor(float r, float g, float b, float a) {
                    image.setColor(r, g, b, a);
                }

                @Override
                public Color getColor() {
                    return image.getColor();
                }
            };
            group.addActor(shadowImage);
            group.addActor(image);
            // Negative half of the extra width a scaled image takes; width 100 at scale 1.2 gives
            // -(120 - 100) / 2 = -10.
            float offsetX = -(image.getWidth() * image.getScaleX() - image.getWidth()) / 2;
            // Shadow sits 4 right and 8 below, the same offsets the non-DECO branch passes to
            // ShadowUtils.
            PositionUtil.setAnchor(shadowImage, Align.bottomLeft, offsetX + 4, -8);
            PositionUtil.setAnchor(image, Align.bottomLeft, offsetX, 0);

            // Shadow alpha is 55% of the image's alpha at creation time; later alpha changes on
            // the image do not reach the shadow.
            shadowImage.setColor(ColorConstants.TEXT_BASIC.r, ColorConstants.TEXT_BASIC.g, ColorConstants.TEXT_BASIC.b, image.getColor().a * 0.55f);
            group.setSize(image.getWidth(), image.getHeight());
            group.setOrigin(Align.center);

            return group;
        } else {
            return new AtlasImage(imageRegion) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4, -8);
                    super.draw(batch, parentAlpha);
                }
            };
        }
    }

    /**
     * Moves the popup into infoGroup and places it 50 above the scaled top of the info button. The
     * point is converted from this card's coordinates into infoGroup's with
     * localToAscendantCoordinates.
     */
    public void infoWindowLayout(Group infoGroup) {
        if (icon != null) {
            infoGroup.addActor(icon.infoWindow);
            Vector2 pos = new Vector2(icon.button.getX() * icon.button.getScaleX(), icon.button.getTop() * icon.button.getScaleY() + 50);
            localToAscendantCoordinates(infoGroup, pos);
            icon.infoWindow.setPosition(pos.x, pos.y);
        }
    }

    private RoundButton createIcon() {

        // Ordered array with room for three, but only one image is added, so InfoIcon takes its
        // single-image branch.
        Array<AtlasImage> iconImages = new Array<AtlasImage>(true, 3, AtlasImage.class);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        AtlasImage icon_i = new AtlasImage(commonAtlas.findRegion("common_icon_i"));
        icon_i.setScale(icon_i.getScaleX() * 0.68f);
        iconImages.add(icon_i);
        icon = new InfoIcon(iconImages);
        icon.button = new RoundButton(rootStage) {
            @Override
            public void init() {
                super.init();
                image.setVisible(false);
                shadow.setVisible(false);
                // 40/14 ≈ 2.86; the button's own image and shadow are hidden, so only this scaled
                // info icon is seen.
                float scale = 40f / 14f;
                icon.setScale(scale);
                imageGroup.addActor(icon);
                icon.infoWindow.setVisible(false);
                PositionUtil.setCenter(icon, 0, 0);
            }

            @Override
            public void onClick() {
                // Hands the icon to the shared window, blocks touches on it and fades the button
                // out; InfoIcon.onHideIcon reverses the touch and fade.
                currentInfoWindow.update(icon);
                icon.setTouchable(Touchable.disabled);
                this.addAction(Actions.fadeOut(0.1f));
            }
        };
        icon.button.se = "se/ok_mes.wav";
        icon.button.setDefaultScale(0.66f);
        icon.button.setSize(65, 90);


        PositionUtil.setCenter(icon.button.imageGroup, 0, 0);
        // Touch area is 30 larger than the 65 x 90 button in each dimension, centred on it.
        icon.button.setTouchSize(icon.button.getWidth() + 30, icon.button.getHeight() + 30);
        PositionUtil.setCenter(icon.button.touchArea, 0, 0);
        return icon.button;
    }

    public void refresh() {
        applyTradeState();
        applyNew();
    }

    /**
     * Only toggles an existing badge, hiding it once the lineup is no longer new.
     */
    private void applyNew() {
        if (newIcon != null) {
            newIcon.setVisible(TicketTradeManager.isNewLineup(rootStage.gameData.userData));
        }
    }

    /**
     * Dimming halves the RGB of each part while keeping alpha; white (1,1,1) becomes
     * (0.5,0.5,0.5). It runs only while the button is still enabled and then disables it, so
     * repeated refreshes never darken twice. The rarity mark's alpha is set to 0.5 outright.
     */
    private void applyTradeState() {
        isTraded = TicketTradeManager.isAlreadyTraded(Integer.valueOf(model.entity.getProductId()), rootStage.gameData);
        if (isTraded && button.isEnabled()) {
            button.setEnabled(false);
            button.setColor(button.getColor().r / 2, button.getColor().g / 2, button.getColor().b / 2, button.getColor().a);
            button.image.setColor(button.image.getColor().r / 2, button.image.getColor().g / 2, button.image.getColor().b / 2, button.image.getColor().a);
            itemImage.setColor(itemImage.getColor().r / 2, itemImage.getColor().g / 2, itemImage.getColor().b / 2, itemImage.getColor().a);
            amount.setColor(amount.getColor().r / 2, amount.getColor().g / 2, amount.getColor().b / 2, amount.getColor().a);
            ticketIcon.setColor(ticketIcon.getColor().r / 2, ticketIcon.getColor().g / 2, ticketIcon.getColor().b / 2, ticketIcon.getColor().a);
            state.bg.setColor(state.bg.getColor().r / 2, state.bg.getColor().g / 2, state.bg.getColor().b / 2, state.bg.getColor().a);
            state.mark.setColor(state.mark.getColor().r / 2, state.mark.getColor().g / 2, state.mark.getColor().b / 2, 0.5f);
        }

        // Price turns red only when the price is strictly above the roulette ticket balance.
        if (model.entity.getPrice() > UserDataManager.getTicket(rootStage.gameData, TicketType.roulette)) {
            priceText.setColor(Color.RED);
        } else {
            priceText.setColor(ColorConstants.TEXT_BASIC);
        }
    }

    /**
     * Backing sheet and rarity star for the card; its scaled size drives the card width in init.
     */
    private class ItemState extends AbstractComponent {
        final TicketTradeType type;
        private AtlasImage bg;
        private RareStarStatus mark;

        ItemState(TicketTradeType type) {
            this.type = type;
        }

        private RareStarStatus createMarkImage() {
            return new RareStarStatus(rootStage, type.rarity);
        }

        private AtlasImage createBackgroundImage() {
            TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
            TextureAtlas recycleAtlas = rootStage.assetManager.get("image/recycle_1.txt", TextureAtlas.class);
            // ROOM and DECO sheets start at 0.85 and become 0.68 after init's 0.8 multiplier; ITEM
            // starts at 1 and ends at 0.8.
            switch (type.material) {
                case ROOM:

                    TextureAtlas.AtlasRegion region = shopAtlas.findRegion("submap_shop_sheet");
                    AtlasImage item = new AtlasImage(region);
                    item.setScale(0.85f);
                    return item;
                case DECO:
                    region = shopAtlas.findRegion("shop_sheet");
                    item = new AtlasImage(region);
                    item.setScale(0.85f);
                    return item;
                case ITEM:
                    return new AtlasImage(recycleAtlas.findRegion("change_base_item"));
            }
            // Any material not handled above ends here as a runtime exception.
            throw new GdxRuntimeException("unexpected type");
        }

        @Override
        public void init() {
            bg = createBackgroundImage();
            bg.setScale(bg.getScaleX() * 0.8f);
            // Width adds 60 to the scaled sheet width; height is the scaled sheet height.
            setSize(bg.getWidth() * bg.getScaleX() + 60, bg.getHeight() * bg.getScaleY());
            addActor(bg);
            PositionUtil.setCenter(bg, 0, 0);

            addActor(mark = createMarkImage());
            mark.setScale(0.6f);
            PositionUtil.setAnchor(mark, Align.topLeft, 47, -20);
        }
    }

    /**
     * Round info badge plus the popup group it controls. createIcon assigns button after
     * construction, and onHideIcon uses it.
     */
    public class InfoIcon extends AbstractComponent {
        private final LabelObject desc = new LabelObject(LabelObject.FontType.DEFAULT, 21, rootStage.getEnvironment().getLang());
        private final Array<AtlasImage> iconImages;
        public Group infoWindow;
        public RoundButton button;
        private int currentIconIndex = 0;

        private InfoIcon(Array<AtlasImage> iconImages) {
            this.iconImages = iconImages;
        }

        @Override
        public void init() {
            setTouchable(Touchable.disabled);

            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            AtlasImage bgImage = new AtlasImage(commonAtlas.findRegion("common_icon_info")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            bgImage.setScale(bgImage.getScaleX() * 0.7f);
            setSize(bgImage.getWidth() * bgImage.getScaleX() + 10, bgImage.getHeight() * bgImage.getScaleY() + 10);

            addActor(bgImage);
            PositionUtil.setCenter(bgImage, 0, 0);

            final AtlasImage first = iconImages.first();
            // With several images, only the first is visible at the start, and the others begin
            // transparent and hidden so they can fade in in turn.
            if (iconImages.size > 1) {
                for (AtlasImage iconImage : iconImages) {
                    addActor(iconImage);
                    PositionUtil.setCenter(iconImage, 4, -1);
                    iconImage.setColor(Color.CLEAR);
                    iconImage.setVisible(false);
                }
                first.setColor(Color.WHITE);
                first.setVisible(true);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // Index wraps with modulo; with three images, 2 goes to 0. The runnable
                        // queues itself again through Actions.run(this), so the cycle repeats for
                        // as long as the actions run.
                        currentIconIndex++;
                        currentIconIndex %= iconImages.size;
                        AtlasImage currentIcon = iconImages.get(currentIconIndex);

                        currentIcon.addAction(Actions.sequence(
                                Actions.visible(true), Actions.fadeIn(0.5f), Actions.delay(3), Actions.fadeOut(0.5f), Actions.run(this), Actions.visible(false)));
                    }
                };
                // The first image skips the fade-in because it starts fully visible; after 3 s it
                // fades out and starts the cycle.
                first.addAction(Actions.sequence(Actions.delay(3), Actions.fadeOut(0.5f), Actions.run(r), Actions.visible(false)));
            } else {
                // A single image is shown statically with no animation.
                addActor(first);
                PositionUtil.setCenter(first, 4, -1);
            }

            infoWindow = new Group();
            TextureAtlas commonTexture = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage windowImage = new AtlasImage(commonTexture.findRegion("common_window_info")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };

            infoWindow.setSize(windowImage.getWidth(), windowImage.getHeight());
            // Popup scale is RootStage.WIDE_SCALE times 0.8, applied to the whole group.
            infoWindow.setScale(RootStage.WIDE_SCALE * 0.8f);
            infoWindow.addActor(windowImage);
            PositionUtil.setAnchor(windowImage, Align.center, 0, 10);

            infoWindow.addActor(desc);
            desc.setAlignment(Align.center);
            // Reads the same popup text that decided in TicketTradeItem.init whether this icon
            // exists.
            desc.setText(
                    model.getPopupText(model.entity.getTradeType(), Integer.valueOf(model.entity.getProductId()), rootStage.gameData.sessionData.lang));
            PositionUtil.setCenter(desc, 0, 20);

            // Tapping anywhere on the popup closes it and brings the info button back.
            infoWindow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onHideIcon();
                }
            });
        }

        /**
         * Restores the badge's colour and touchability, which the button's onClick had disabled,
         * and fades the button back in.
         */
        public void onHideIcon() {
            infoWindow.setVisible(false);
            button.setVisible(true);
            button.addAction(Actions.fadeIn(0.1f));
            setColor(Color.WHITE);
            setTouchable(Touchable.enabled);
        }

        /**
         * Makes the badge and its popup visible together.
         */
        public void onShowIcon() {
            setVisible(true);
            infoWindow.setVisible(true);
        }
    }
}
