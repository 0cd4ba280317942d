/*
 * Builds one gacha card for the gacha list. init stacks the gacha artwork, a preview of its first
 * item, a ribbon with the title and, when the player's data qualifies, an event-bonus badge, then
 * calls refresh. refresh reads the GachaModel and GameData to decide whether a discount balloon, a
 * new mark and an expire-soon mark are shown. Each of those three is built only the first time it
 * has to be shown and is afterwards just toggled visible, so refresh can be called again whenever
 * the data changes.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.gacha.GachaLogic;
import com.quatera.school.scene.gacha.model.GachaModel;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.model.presentation.GachaPresentationLogic;

/** GachaImage + GachaName */
public class GachaComponent extends AbstractComponent {
    /**
     * Fixed card height; only the width comes from the gacha artwork.
     */
    public static final float HEIGHT = 500;
    /**
     * Base vertical offset shared by the artwork, ribbon and marks; the item preview is placed at
     * offsetY + 140 and the title at offsetY + 62.5.
     */
    private final float offsetY = 50;
    //setup
    private final GachaModel gacha;
    private final GameData gameData;
    private final AssetManager assetManager;
    private final Lang lang;
    //component
    private Actor gachaImage;
    private DiscountBalloon discountBalloon;
    private AtlasImage newMark;
    private AtlasImage expiredSoonMark;

    public GachaComponent(final GachaModel gacha, final GameData gameData, final AssetManager assetManager, final Lang lang) {
        this.gacha = gacha;
        this.gameData = gameData;
        this.assetManager = assetManager;
        this.lang = lang;
    }

    public GachaModel getGachaModel() {
        return gacha;
    }

    public Actor getGachaImage() {
        return gachaImage;
    }

    @Override
    public void init() {
        // Order matters: the artwork fixes the card width before the preview is scaled against it,
        // and refresh runs last so the lazily built marks are added after, and drawn over, the
        // static parts.
        setupGachaImages();
        setupGachaName();
        setupEventBonusBalloon();
        refresh();
    }

    private void setupGachaImages() {
        gachaImage = GachaPresentationLogic.createGachaImage(gacha, assetManager, lang);
        gachaImage.setTouchable(Touchable.enabled);
        addActor(gachaImage);
        // Must come before the preview scaling below, which reads getWidth and getHeight as its
        // limits.
        setSize(gachaImage.getWidth(), HEIGHT);
        PositionUtil.setAnchor(gachaImage, 2, 0, offsetY);

        // A gacha with no items gets no preview; otherwise only the first item is shown.
        if (gacha.items.length != 0) {
            final ItemModel item = gacha.items[0];
            final Actor it = GachaPresentationLogic.createItemImage(item, assetManager);
            addActor(it);
            float typeScale = 1;
            if (gacha.gachaType == GachaType.FARM_DECO) {
                //FARM_DECOは拡大して表示
                typeScale = 6f / TextureAtlasConstants.SCALE;
            }

            final float w = getWidth();
            final float h = getHeight();
            // The preview is fitted to 85% of the card width and 80% of its height, then capped at
            // the scale it was created with so it never grows: a 200x200 item at scale 1 on a
            // 400-wide card gives min(1.7, 2.0) = 1.7, capped to 1, while an 800x400 item gives
            // min(0.425, 1.0) = 0.425.
            float remakeScale = w / it.getWidth() * 0.85f * typeScale;
            remakeScale = Math.min(remakeScale, h / it.getHeight() * 0.8f * typeScale);
            final float minScale = it.getScaleX();
            final float scale = Math.min(remakeScale, minScale);

            it.setScale(scale);
            // The preview ignores touches so taps fall through to the touchable artwork beneath.
            it.setTouchable(Touchable.disabled);
            PositionUtil.setAnchor(it, 4, 0, offsetY + 140);
        }
    }

    private void setupGachaName() {
        final TextureAtlas atlas = assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage ribbon = new AtlasImage(atlas.findRegion("common_window_ribon"));
        ribbon.setScale(0.575f);
        addActor(ribbon);
        PositionUtil.setAnchor(ribbon, 4, 0, offsetY);
        final LabelObject name = new LabelObject(LabelObject.FontType.DEFAULT, 20, lang);
        addActor(name);
        name.setText(gacha.title);
        name.setAlignment(Align.center);
        name.setColor(Color.WHITE);
        PositionUtil.setAnchor(name, 4, 0, offsetY + 62.5f);
    }

    /**
     * Decided once during init; refresh never adds or removes this badge, so it reflects the bonus
     * state at the time the card was built.
     */
    private void setupEventBonusBalloon() {
        if (GachaLogic.containsRankingEventBonusItem(gameData, gacha)) {
            final TextureAtlas commonAtlas = assetManager.get("image/common.txt", TextureAtlas.class);
            // Japanese uses the plain region name, every other language the _en variant.
            final String langSuffix = (lang == Lang.JA) ? "" : "_en";
            final Actor bonusImage = new AtlasImage(commonAtlas.findRegion("common_event_bonus" + langSuffix)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow pass is drawn first so the badge sprite is painted over it.
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            bonusImage.setScale(0.8f);
            addActor(bonusImage);
            PositionUtil.setAnchor(bonusImage, 20, 20, 130);
        }
    }

    /**
     * The three marks are toggled independently, so any combination can be visible; the hide
     * methods do nothing for a mark that was never built.
     */
    public void refresh() {
        if (gacha.canRunByFirstDiscountPrice()) {
            showDiscountBalloon();
        } else {
            hideDiscountBalloon();
        }

        if (GachaPresentationLogic.isNewGacha(gameData, gacha)) {
            showNewMark();
        } else {
            hideNewMark();
        }

        if (GachaPresentationLogic.willBeExpiredSoon(gacha)) {
            showExpireSoonMark(lang);
        } else {
            hideExpireSoonMark();
        }
    }

    protected void showDiscountBalloon() {
        // Builds the balloon on first show; later calls only change its visibility.
        if (discountBalloon == null) {
            initDiscountBalloon();
        }
        discountBalloon.setVisible(true);
    }

    protected void hideDiscountBalloon() {
        if (discountBalloon == null) {
            return;
        }
        discountBalloon.setVisible(false);
    }

    protected void showNewMark() {
        if (newMark == null) {
            initNewMark();
        }
        newMark.setVisible(true);
    }

    protected void hideNewMark() {
        if (newMark == null) {
            return;
        }
        newMark.setVisible(false);
    }

    protected void showExpireSoonMark(final Lang lang) {
        if (expiredSoonMark == null) {
            // The language passed here only matters on the first call, because later calls reuse
            // the mark already built.
            initExpireSoonMark(lang);
        }
        expiredSoonMark.setVisible(true);
    }

    protected void hideExpireSoonMark() {
        if (expiredSoonMark == null) {
            return;
        }
        expiredSoonMark.setVisible(false);
    }

    private void initDiscountBalloon() {
        discountBalloon = new DiscountBalloon(gacha, assetManager, lang);
        addActor(discountBalloon);

        // Flips the balloon's inner image before the balloon is anchored to the card.
        discountBalloon.balloon.setFlip(true);
        PositionUtil.setAnchor(discountBalloon, 10, -12.5f, -55);
    }

    private void initNewMark() {
        final TextureAtlas atlas = assetManager.get("image/common.txt", TextureAtlas.class);
        newMark = createAtlasImageWithShadow(atlas.findRegion("shop_icon_new1"));
        newMark.setScale(0.8f);
        addActor(newMark);

        PositionUtil.setAnchor(newMark, 4, 0, offsetY);
        // Endless blink with a 2.3-second cycle: 1.4 s fully shown, 0.2 s fade out, 0.5 s hidden,
        // 0.2 s fade in.
        newMark.addAction(Actions.forever(Actions.sequence(
                Actions.delay(1.4f),
                Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f))));
    }

    private void initExpireSoonMark(final Lang lang) {
        final TextureAtlas atlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
        final String sufix = (lang == Lang.JA) ? "" : "_en";
        expiredSoonMark = createAtlasImageWithShadow(atlas.findRegion("gacha_soon" + sufix));
        expiredSoonMark.setScale(0.85f);
        addActor(expiredSoonMark);

        PositionUtil.setAnchor(expiredSoonMark, 4, 0, offsetY);
        // Same 2.3-second blink as the new mark; each cycle starts when its mark is built, so
        // marks created in different refresh calls blink out of step.
        expiredSoonMark.addAction(Actions.forever(Actions.sequence(
                Actions.delay(1.4f),
                Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f))));
    }

    /**
     * Shared by the new and expire-soon marks: paints the shadow first and the region on top of
     * it.
     */
    private static AtlasImage createAtlasImageWithShadow(final TextureAtlas.AtlasRegion region) {
        return new AtlasImage(region) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 1.5f, -1.5f);
                super.draw(batch, parentAlpha);
            }
        };
    }
}
