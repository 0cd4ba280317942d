/*
 * An actor that draws a decoration item from the deco texture atlas, built from up to five stacked
 * sprite layers. The static create method picks a subclass from the item's function-deco type, one
 * special shop id, the animation flag and the effect number, then calls setupImage on it.
 * setupImage fills layer 0, and layer 1 when a second file is given, and sizes the actor from
 * layer 0. draw renders the filled layers from the highest index down, each centred horizontally
 * on the actor and sharing its colour, scale, origin and flip.
 */
package com.quatera.school.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.component.deco.AnimationDecoEffect3Image;
import com.quatera.school.component.deco.AnimationDecoEffect4Image;
import com.quatera.school.component.deco.AnimationDecoImage;
import com.quatera.school.component.deco.Effect3DecoImage;
import com.quatera.school.component.deco.Effect4DecoImage;
import com.quatera.school.component.deco.Func2DecoImage;
import com.quatera.school.component.deco.Func3DecoImage;
import com.quatera.school.component.deco.Func4DecoImage;
import com.quatera.school.component.deco.StaticDecoImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;

public class DecoImage extends Actor {
    public static final float BASE_SCALE = 7f / TextureAtlasConstants.SCALE;

    /**
     * Null slots are skipped in draw. Higher indices are drawn first, so layer 0 ends up on top.
     */
    public AtlasSprite[] layers = new AtlasSprite[5];
    public Shop shop;

    protected final AssetManager assetManager;

    public FunctionDeco func;

    // 左右反転
    public boolean isFlip = false;

    protected DecoImage(AssetManager assetManager, Shop shop) {
        this.shop = shop;
        this.assetManager = assetManager;
        // A null result means the item has no function data, and setupImage then uses the shop id
        // as the region name.
        this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
    }

    /**
     * The checks run in order. Function types 2 to 4 win first, and any other function type falls
     * through to the shop checks. Id 10103 is static whatever its animation or effect. After that,
     * an animated shop with effect 3 gets AnimationDecoEffect3Image, while one with animation 0
     * and effect 4 gets Effect4DecoImage.
     */
    public static DecoImage create(AssetManager assetManager, int shopId) {
        Shop shop = ShopHolder.INSTANCE.findById(shopId);
        FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(shopId);

        if (func != null) {
            if (func.function_type == 2) {
                Func2DecoImage image = new Func2DecoImage(assetManager, shop);
                image.setupImage();
                return image;
            } else if (func.function_type == 3) {
                Func3DecoImage image = new Func3DecoImage(assetManager, shop);
                image.setupImage();
                return image;
            } else if (func.function_type == 4) {
                Func4DecoImage image = new Func4DecoImage(assetManager, shop);
                image.setupImage();
                return image;
            }
        }
        if (shop.id == 10103) {
            // このIDはエフェクト等に関係なく静的画像
            StaticDecoImage image = new StaticDecoImage(assetManager, shop);
            image.setupImage();
            return image;
        }
        if (shop.animation != 0) {
            if (shop.effect == 3) {
                AnimationDecoEffect3Image image = new AnimationDecoEffect3Image(assetManager, shop);
                image.setupImage();
                return image;
            } else if (shop.effect == 4) {
                AnimationDecoEffect4Image image = new AnimationDecoEffect4Image(assetManager, shop);
                image.setupImage();
                return image;
            }
            AnimationDecoImage image = new AnimationDecoImage(assetManager, shop);
            image.setupImage();
            return image;
        }
        if (shop.effect == 3) {
            Effect3DecoImage image = new Effect3DecoImage(assetManager, shop);
            image.setupImage();
            return image;
        }
        if (shop.effect == 4) {
            Effect4DecoImage image = new Effect4DecoImage(assetManager, shop);
            image.setupImage();
            return image;
        }
        StaticDecoImage image = new StaticDecoImage(assetManager, shop);
        image.setupImage();
        return image;
    }

    public void setupImage() {
        if (func != null) {
            // The region name is the lower-cased file name with ".png" removed, so "Chair_A.PNG"
            // becomes "chair_a". Lower-casing first lets an upper-case extension match too.
            String texName = func.default_asset_file1.toLowerCase().replace(".png", "");
            TextureAtlas textureAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
            layers[0] = new AtlasSprite(textureAtlas.findRegion(texName));

            String texName2 = func.default_asset_file2;
            // The second layer is optional; a null or empty name leaves layers[1] empty.
            if (texName2 != null && !texName2.isEmpty()) {
                texName2 = texName2.toLowerCase().replace(".png", "");
                TextureAtlas textureAtlas2 = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
                layers[1] = new AtlasSprite(textureAtlas2.findRegion(texName2));
            }
        } else {
            String texName = Integer.toString(shop.id);
            TextureAtlas textureAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
            layers[0] = new AtlasSprite(textureAtlas.findRegion(texName));
        }

        // Size and scale both come from layer 0 and BASE_SCALE: the actor's size already includes
        // the scale, and setScale applies it as the actor's scale as well.
        float w = layers[0].getWidth();
        float h = layers[0].getHeight();
        float scale = BASE_SCALE;
        setSize(w * scale, h * scale);
        // The origin is copied from the layer 0 sprite; draw pushes it back onto every layer.
        setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        setScale(scale);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] == null) continue;
            AtlasSprite sprite = layers[i];
            // Colour, scale and origin are copied onto each sprite every frame, so actor actions
            // such as fades and scaling reach all layers.
            sprite.setColor(getColor());
            sprite.setScale(getScaleX(), getScaleY());
            sprite.setOrigin(getOriginX(), getOriginY());

            // Centres each layer on the actor horizontally and aligns the bottoms. Example: x = 0,
            // width 70, scale 1 gives a centre of 35, so a sprite 50 wide starts at posX = 10.
            float posX = getX() + ((getWidth() / 2f) * getScaleX()) - ((sprite.getWidth() / 2f) * sprite.getScaleX());
            float posY = getY();

            // Flips horizontally only, and is applied to every layer alike.
            sprite.setFlip(isFlip, false);
            sprite.setPosition(posX, posY);
            sprite.draw(batch, parentAlpha);
        }
    }

    public void setFlip(boolean isFlip) {
        this.isFlip = isFlip;
    }

    public boolean isFlip() {
        return this.isFlip;
    }
}
