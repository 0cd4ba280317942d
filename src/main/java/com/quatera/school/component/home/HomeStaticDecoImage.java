/*
 * Draws one still decoration sprite chosen by the home's tab. Tabs 2 and 4 take an indexed
 * thumbnail; the rest take a deco region named by the id.
 */
package com.quatera.school.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.framework.Logger;

public class HomeStaticDecoImage extends HomeDecoImage {
    TextureAtlas.AtlasRegion region;
    TextureAtlas.AtlasSprite sprite;

    public HomeStaticDecoImage(final AssetManager assetManager, final RoomShop home) {
        super(assetManager, home);
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_DECO);
        final String key;
        final int index;
        if (home.tab_number == 2 || home.tab_number == 4) {
            atlas = assetManager.get(TextureAtlasConstants.HOME_THUMBNAIL);
            index = home.id;
            key = "thum";
        } else {
            // An index of -1 matches a region packed without an index number, so only the name
            // decides the lookup.
            index = -1;
            key = String.valueOf(home.id);
        }
        region = atlas.findRegion(key, index);
        if (region == null) {
            Logger.debug("[ERROR] texture not found /region=" + key);
            // The constructor stops here, sprite stays null, and draw paints nothing.
            return;
        }
        this.sprite = new TextureAtlas.AtlasSprite(region);

        setSize(region.originalWidth, region.originalHeight);
        // Thumbnails keep their scale; only deco images get BASE_SCALE.
        if ((home.tab_number != 2) && (home.tab_number != 4)) setScale(BASE_SCALE);
        setOrigin(Align.bottomLeft);

    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        if (sprite == null) return;
        sprite.setScale(getScaleX(), getScaleY());
        // Converts the actor's origin into the sprite's own size, e.g. origin x 50 on a 100-wide
        // actor becomes 100 on a 200-wide sprite.
        sprite.setOrigin(sprite.getWidth() * getOriginX() / getWidth(), sprite.getHeight() * getOriginY() / getHeight());
        sprite.setColor(getColor());
        sprite.setPosition(getX(), getY());
        sprite.setFlip(isFlip, false);
        sprite.draw(batch, parentAlpha);
    }
}
