/*
 * Supplies the icon for each way of paying for a gacha run, taken from the common texture atlas.
 * Each call creates a new AtlasImage whose draw paints a drop shadow first and then calls
 * super.draw, so the icon sits on top of its shadow. The atlas must already be loaded in the
 * AssetManager, since get only returns loaded assets.
 */
package com.quatera.school.scene.gacha.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.logic.ShadowUtils;

public enum GachaRunCostType {
    DIA {
        @Override
        public AtlasImage getIconImage(AssetManager assetManager) {
            // Both constants differ only in the atlas region they look up.
            final TextureAtlas atlas = assetManager.get("image/common.txt", TextureAtlas.class);
            return new AtlasImage(atlas.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
        }
    },
    TICKET {
        @Override
        public AtlasImage getIconImage(AssetManager assetManager) {
            final TextureAtlas atlas = assetManager.get("image/common.txt", TextureAtlas.class);
            return new AtlasImage(atlas.findRegion("common_icon_ticket")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
        }
    };

    public abstract AtlasImage getIconImage(AssetManager assetManager);
}
