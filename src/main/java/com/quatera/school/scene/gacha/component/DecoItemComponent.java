/*
 * Builds a gacha list cell for a decoration item: a scaled frame holding the item image, an
 * invisible tap area the size of the cell, and a table with rarity stars and the item name, plus
 * an info icon and an event-bonus balloon when they apply. init must run before anything else,
 * because setupItemImage fixes the cell size and the tap area and info table copy that size when
 * they are created. The new and expiring-soon marks are built the first time they are shown, and
 * after that they are only made visible or hidden. Subclasses supply the frame region, the image
 * scaling and whether the bonus balloon appears.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.InfoIcon;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.Lang;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.model.presentation.GachaPresentationLogic;

public abstract class DecoItemComponent extends ItemComponent {
    /**
     * Cell height; it equals the 300-unit frame area plus ITEM_INFO_GROUP_HEIGHT (24.5 + 45.5 =
     * 70).
     */
    public static final float HEIGHT = 370;
    private static final float STARS_HEIGHT = 24.5f;
    private static final float CHARA_NAME_HEIGHT = 45.5f;
    private static final float ITEM_INFO_GROUP_HEIGHT = STARS_HEIGHT + CHARA_NAME_HEIGHT;
    protected RootStage rootStage;
    /**
     * Item picture from the presentation logic; protected so subclasses can rescale it in
     * setupItemScaleAndSize.
     */
    protected Actor image;
    private Actor newMark;
    private Actor expiredSoonMark;
    private Table itemInfoGroup;
    private InfoIcon infoIcon;


    public DecoItemComponent(final ItemModel itemModel, final RootStage rootStage) {
        super(itemModel, rootStage.gameData, rootStage.assetManager);
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        setupItemImage();
        setupTapArea();
        setupItemInfoGroup();
        refresh();
    }

    private void setupItemImage() {
        final Group itemFrameImageGroup = new Group();
        final TextureAtlas textureAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
        final AtlasImage itemFrame = new AtlasImage(textureAtlas.findRegion(this.getItemFrameRegionName()));
        // With a bottom-left origin, scaling keeps the frame's drawn area starting at the group
        // origin, so the group size computed below matches what is drawn.
        itemFrame.setOrigin(Align.bottomLeft);
        itemFrameImageGroup.addActor(itemFrame);
        // The image is added after the frame, so it draws on top of it.
        itemFrameImageGroup.addActor(image = GachaPresentationLogic.createItemImage(itemModel, assetManager));
        addActor(itemFrameImageGroup);

        // itemFrameGroupの作成とアイテムの画像設定
        final float targetHeight = 300;
        // The frame is scaled to a fixed height of 300; for example, a region 400 high gives scale
        // 0.75, and a region 320 wide then becomes 240 wide. setScale does not change getWidth, so
        // the width is multiplied by hand.
        final float scale = targetHeight / itemFrame.getHeight();
        itemFrame.setScale(scale);
        final float targetWidth = itemFrame.getWidth() * scale;
        itemFrameImageGroup.setSize(targetWidth, targetHeight);

        // DecoItemComponent.setSize
        setSize(targetWidth, HEIGHT);

        // The subclass fits the image to the frame width and to a height 50 above the frame's.
        setupItemScaleAndSize(image, targetWidth, targetHeight + 50);

        // Anchors are set only after all sizes are final, because positions depend on them.
        PositionUtil.setAnchor(itemFrameImageGroup, 2, 0, 0);
        PositionUtil.setAnchor(image, 4, 0, 20);

        // イベントボーナス対象のアイテムにバルーンを表示する
        if (shouldShowEventBonusBallooon()) {
            final TextureAtlas commonAtlas = assetManager.get("image/common.txt", TextureAtlas.class);
            // Japanese uses the base region name; every other language uses the region with an _en
            // suffix.
            final String lang = rootStage.getEnvironment().getLang() == Lang.JA ? "" : "_en";
            final AtlasImage eventBonusImage = new AtlasImage(commonAtlas.findRegion("common_event_bonus" + lang)) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    // The shadow is drawn before the sprite, so the balloon covers its own offset
                    // shadow.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            eventBonusImage.setScale(0.65f);
            // The balloon goes into the frame group rather than the cell, so its anchor is
            // relative to the frame.
            itemFrameImageGroup.addActor(eventBonusImage);
            PositionUtil.setAnchor(eventBonusImage, 10, 0, 15);
        }
    }

    private void setupTapArea() {
        final Actor tapArea = new Actor();
        // The tap area copies the cell size set in setupItemImage. It is added after the image
        // group, so it lies above it and receives taps on the picture.
        tapArea.setSize(getWidth(), getHeight());
        tapArea.setTouchable(Touchable.enabled);
        tapArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onClick(DecoItemComponent.this);
                }
            }
        });
        addActor(tapArea);
    }

    private void setupItemInfoGroup() {
        itemInfoGroup = new Table();
        itemInfoGroup.setSize(getWidth(), ITEM_INFO_GROUP_HEIGHT);
        addActor(itemInfoGroup);
        // childrenOnly lets taps on the table's empty area fall through to the tap area beneath,
        // while its children can still be touched.
        itemInfoGroup.setTouchable(Touchable.childrenOnly);

        final HorizontalGroup rareStars = GachaPresentationLogic.createRareStars(itemModel.rarity, STARS_HEIGHT, assetManager);
        // Each row() ends a table row, so the stars sit above the name.
        itemInfoGroup.add(rareStars).height(STARS_HEIGHT).center().row();

        final LabelObject itemNameTextView = new LabelObject(LabelObject.FontType.DEFAULT, 24, rootStage.getEnvironment().getLang());
        itemNameTextView.setSize(itemInfoGroup.getWidth(), CHARA_NAME_HEIGHT);
        itemNameTextView.setText(itemModel.name);
        itemNameTextView.setAlignment(Align.top);
        itemInfoGroup.add(itemNameTextView).height(CHARA_NAME_HEIGHT).row();

        // ポップアップテキストがある場合のみインフォアイコンを表示する
        if (itemModel.popupText != null && !itemModel.popupText.equals("")) {

            infoIcon = new InfoIcon(rootStage) {
                @Override
                public void onClick() {
                    final Vector2 point = new Vector2(0f, 0f);
                    // Converts the icon's local origin into this cell's coordinates, so the
                    // listener learns where the icon sits within the cell.
                    localToAscendantCoordinates(DecoItemComponent.this, point);
                    if (DecoItemComponent.this.listener != null) {
                        DecoItemComponent.this.listener.onClickInfoButton(DecoItemComponent.this, point);
                    }
                }
            };
            infoIcon.setOrigin(Align.bottomLeft);
            infoIcon.setScale(0.6f);
            infoIcon.setSize(infoIcon.getWidth() * 0.6f, infoIcon.getHeight() * 0.6f);
            addActor(infoIcon);
            PositionUtil.setAnchor(infoIcon, 20, -25, 80);
        }
    }

    @Override
    public void showNewMark() {
        // Built only on the first show; later calls just toggle visibility, so the atlas lookup
        // and blink action happen once.
        if (newMark == null) {
            setupNewMark();
        }
        newMark.setVisible(true);
    }

    @Override
    public void hideNewMark() {
        // Hiding before any show does nothing, since the mark does not exist yet.
        if (newMark == null) {
            return;
        }
        newMark.setVisible(false);
    }

    @Override
    public void showExpireSoonMark() {
        if (expiredSoonMark == null) {
            setupExpireSoonMark();
        }
        expiredSoonMark.setVisible(true);
    }

    @Override
    public void hideExpireSoonMark() {
        if (expiredSoonMark == null) {
            return;
        }
        expiredSoonMark.setVisible(false);
    }

    private void setupNewMark() {
        final TextureAtlas atlas = assetManager.get("image/common.txt", TextureAtlas.class);
        newMark = new AtlasImage(atlas.findRegion("shop_icon_new1")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // 影
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 1.5f, -1.5f);
                super.draw(batch, parentAlpha);
            }
        };
        newMark.setScale(0.8f);
        addActor(newMark);
        PositionUtil.setAnchor(newMark, 10, 0, 0);

        // ブリンク処理
        final Action forever = Actions.forever(Actions.sequence(
                Actions.delay(1.4f),
                Actions.fadeOut(0.2f),
                Actions.delay(0.5f),
                Actions.fadeIn(0.2f)));
        // One blink cycle lasts 1.4 + 0.2 + 0.5 + 0.2 = 2.3 seconds: shown, fading out, hidden,
        // fading in, repeated until the actor is removed.
        newMark.addAction(forever);
    }

    /**
     * Same shape as the new mark but from the gacha atlas and slightly larger; it uses the same
     * anchor, so both marks share one spot.
     */
    private void setupExpireSoonMark() {
        final TextureAtlas atlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
        expiredSoonMark = new AtlasImage(atlas.findRegion("gacha_soon")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // 影
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 1.5f, -1.5f);
                super.draw(batch, parentAlpha);
            }
        };
        expiredSoonMark.setScale(0.85f);
        addActor(expiredSoonMark);
        PositionUtil.setAnchor(expiredSoonMark, 10, 0, 0);

        // ブリンク処理
        final Action forever = Actions.forever(Actions.sequence(
                Actions.delay(1.4f),
                Actions.fadeOut(0.2f),
                Actions.delay(0.5f),
                Actions.fadeIn(0.2f)));
        expiredSoonMark.addAction(forever);
    }

    @Override
    public boolean hasInfoIconButton() {
        return infoIcon != null;
    }

    /**
     * Atlas region in image/shop.txt used for the frame.
     */
    protected abstract String getItemFrameRegionName();

    /**
     * Must fit the image inside the given width and height; called after the cell size is known.
     */
    protected abstract void setupItemScaleAndSize(Actor image, float targetWidth, float targetHeight);

    protected abstract boolean shouldShowEventBonusBallooon();

    @Override
    public void dispose() {
        // The info icon is disposed separately, because it exists only when popup text was
        // present.
        super.dispose();
        if (infoIcon != null) {
            infoIcon.dispose();
        }
    }
}
