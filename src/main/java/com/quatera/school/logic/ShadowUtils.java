/*
 * Draws a black silhouette of an image at an offset. Its alpha is the image's alpha times the
 * given alpha and the parent alpha. One overload draws a scene2d Image through its Drawable on the
 * batch. The other draws an AtlasImage through a shared AtlasSprite and restores the sprite's
 * color and position afterwards.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.quatera.school.component.AtlasImage;

/**
 * Shadow画像に関連したユーティリティ
 */
public class ShadowUtils {
    private ShadowUtils() {
    }

    /**
     * x and y are an offset added to the image's own position. The batch color is left set to the
     * shadow color when the method returns.
     */
    public static void drawShadow(final Image image, final Batch batch, final float alpha, final float parentAlpha, float x,
                                  float y) {
        // Validate the layout
        image.validate();

        // Apply the color, combining with the parent alpha

        batch.setColor(0.0f, 0.0f, 0.0f, image.getColor().a * alpha * parentAlpha);
        final Drawable drawable = image.getDrawable();
        x += image.getX();
        y += image.getY();

        float imageX = image.getImageX();
        float imageY = image.getImageY();
        float imageWidth = image.getImageWidth();
        float imageHeight = image.getImageHeight();
        float scaleX = image.getScaleX();
        float scaleY = image.getScaleY();
        if (drawable instanceof TransformDrawable) {
            final float rotation = image.getRotation();
            // Scale or rotation is applied only through a TransformDrawable, with the origin made
            // relative to the image area. Otherwise the drawable is drawn at its scaled size,
            // unrotated.
            if (scaleX != 1 || scaleY != 1 || rotation != 0) {
                ((TransformDrawable) drawable).draw(batch, x + imageX, y + imageY, image.getOriginX() - imageX,
                        image.getOriginY() - imageY, imageWidth, imageHeight, scaleX, scaleY, rotation);
                return;
            }
        }
        if (drawable != null) {
            drawable.draw(batch, x + imageX, y + imageY, imageWidth * scaleX, imageHeight * scaleY);
        }
    }

    /**
     * Copies origin, scale and rotation from the image onto the sprite. These stay set after the
     * call.
     */
    public static void drawShadow(final AtlasImage image, final TextureAtlas.AtlasSprite sprite, final Batch batch,
                                  final float alpha, final float parentAlpha, final float x, final float y) {
        // Apply the color, combining with the parent alpha
        final Color c = image.getColor();

        float imageX = image.getX();
        float imageY = image.getY();

        // A new Color is used so the image's own color object is not changed.
        final Color drawColor = new Color(0.0f, 0.0f, 0.0f, c.a * alpha * parentAlpha);
        sprite.setColor(drawColor);

        sprite.setOrigin(image.getOriginX(), image.getOriginY());
        sprite.setScale(image.getScaleX(), image.getScaleY());
        sprite.setRotation(image.getRotation());
        sprite.setPosition(x + imageX, y + imageY);
        // Sprite.draw with an alpha modulation scales the already black, alpha-reduced sprite
        // color by alpha times the image alpha again.
        sprite.draw(batch, alpha * c.a);
        // Puts back the image color and the unshifted image position so the sprite can draw
        // normally afterwards.
        sprite.setColor(c);
        sprite.setPosition(imageX, imageY);
    }
}
