/*
 * Base actor for room decorations, with a factory that picks the subclass from the item's effect
 * and animation values. Subclasses fill the five-slot layers array, which the drawing code shown
 * paints with index 0 on top, and read isFlip to mirror the image.
 */
package com.quatera.school.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.framework.Logger;

public abstract class HomeDecoImage extends Actor {
    public static final float HOME_SCALE = 0.73170733f;
    public static final float BASE_SCALE = 7f / TextureAtlasConstants.SCALE * 60f / 82f;
    public RoomShop home;
    /**
     * Five slots: four decoration layers plus one for the character layer the effect-4 animated
     * subclass inserts.
     */
    public TextureAtlas.AtlasSprite[] layers = new TextureAtlas.AtlasSprite[5];
    public boolean isFlip;
    protected AssetManager assetManager;

    /**
     * Used only by the empty anonymous actor that the factory returns for an unknown id.
     */
    private HomeDecoImage() {
    }

    HomeDecoImage(AssetManager assetManager, RoomShop home) {
        this.assetManager = assetManager;
        this.home = home;
    }

    public static HomeDecoImage createHomeDecoImage(AssetManager assetManager, int roomId) {
        RoomShop home = RoomShopHolder.INSTANCE.findById(roomId);
        // An unknown room id still returns an actor, but one with no home that draws nothing.
        if (home == null) {
            Logger.debug("[ERROR]not found home /id=" + roomId);
            return new HomeDecoImage() {
            };
        }

        // effect 3 and 4 take precedence over animation, and within them animation 1 picks the
        // tap-capable animated versions.
        if (home.effect == 3) {
            if (home.animation == 1) {
                HomeAnimationDecoEffect3Image decoImage = new HomeAnimationDecoEffect3Image(assetManager, home);
                decoImage.setupImage();
                return decoImage;
            } else {
                HomeEffect3DecoImage decoImage = new HomeEffect3DecoImage(assetManager, home);
                decoImage.setupImage();
                return decoImage;
            }
        } else if (home.effect == 4) {
            if (home.animation == 1) {
                HomeAnimationDecoEffect4Image decoImage = new HomeAnimationDecoEffect4Image(assetManager, home);
                decoImage.setupImage();
                return decoImage;
            } else {
                HomeEffect4DecoImage decoImage = new HomeEffect4DecoImage(assetManager, home);
                decoImage.setupImage();
                return decoImage;
            }
        } else if (home.animation == 0) {
            // Unlike the other typed branches, the factory calls no setupImage for this type.
            return new HomeStaticDecoImage(assetManager, home);
        } else {
            HomeAnimationDecoImage decoImage = new HomeAnimationDecoImage(assetManager, home);
            decoImage.setupImage();
            return decoImage;
        }
    }

    public void setupImage() {
    }

    public void setFlip(boolean isFlip) {
        this.isFlip = isFlip;
    }

    public boolean isFlip() {
        return isFlip;
    }
}
