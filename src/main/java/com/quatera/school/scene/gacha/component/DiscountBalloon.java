/*
 * Shows a speech-balloon badge with a gacha's first-sale discount: a shadowed balloon image scaled
 * to 0.275 with a white, centred label over it. The constructor only stores the gacha, asset
 * manager and language; init builds both actors and sizes the component from the scaled balloon.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.gacha.model.GachaModel;

public class DiscountBalloon extends AbstractComponent {
    private final Lang lang;
    private GachaModel gacha;
    public AtlasImage balloon;
    private AssetManager assetManager;

    public DiscountBalloon(final GachaModel gacha, final AssetManager assetManager, final Lang lang) {
        this.gacha = gacha;
        this.assetManager = assetManager;
        this.lang = lang;
    }

    @Override
    public void init() {
        final TextureAtlas atlas = assetManager.get("image/social/social.txt", TextureAtlas.class);
        final float scale = 0.275f;
        balloon = new AtlasImage(atlas.findRegion("social_hukidasi")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // 影
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 1.5f, -1.5f);
                super.draw(batch, parentAlpha);
            }
        };
        balloon.setScale(scale);
        // The component takes the scaled balloon size, since setScale leaves getWidth unchanged;
        // the label later reuses this width.
        setSize(balloon.getWidth() * scale, balloon.getHeight() * scale);
        addActor(balloon);
        PositionUtil.setAnchor(balloon, 12, 0, 0);

        final LabelObject balloonLabel = new LabelObject(LabelObject.FontType.DEFAULT, 17, lang);
        balloonLabel.setColor(Color.WHITE);
        final int discountRatio = gacha.getDiscountPercentageOfFirstSale();
        // Exactly 100 switches to its own fixed text; any other value, for example 30, is passed
        // into the formatted text.
        if (discountRatio == 100) {
            balloonLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text22"));
        } else {
            balloonLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text5", discountRatio));
        }

        balloonLabel.setAlignment(Align.center);
        // Invalidated before getPrefHeight, so the preferred height reflects the text just set.
        balloonLabel.invalidate();
        balloonLabel.setSize(getWidth(), balloonLabel.getPrefHeight());
        addActor(balloonLabel);
        PositionUtil.setAnchor(balloonLabel, 1, 0, 0.75f);
    }

}
