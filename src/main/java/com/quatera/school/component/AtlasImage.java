/*
 * Draws one atlas sprite with this actor's colour, scale, origin, rotation and position, copied
 * onto the sprite on every draw. The sprite can be replaced through a region or a sprite, or
 * cleared, and a null sprite draws nothing. The flip methods act on the sprite directly, so they
 * need one to be set.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

/**
 * 画像コンポーネント。
 */
public class AtlasImage extends Actor {
    /**
     * Stays null after the size-only constructor until updateAtlasRegion or updateAtlasSprite
     * provides one.
     */
    protected com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite sprite;

    /**
     * コンストラクタ。
     */
    public AtlasImage(int width, int height) {
        // No sprite is set here, so draw skips this actor until a sprite is supplied.
        setSize(width, height);
        setOrigin(Align.center);
    }

    /**
     * コンストラクタ。
     */
    public AtlasImage(com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite sprite) {
        this.sprite = sprite;
        this.setSize(sprite.getWidth(), sprite.getHeight());
        // Sprite-built images ignore touches, so hits pass to the actors beneath them.
        this.setTouchable(Touchable.disabled);
        setOrigin(Align.center);
    }

    /**
     * コンストラクタ。
     */
    public AtlasImage(TextureAtlas.AtlasRegion region) {
        this(new TextureAtlas.AtlasSprite(region));
    }

    public void updateAtlasRegion(TextureAtlas.AtlasRegion atlasRegion) {
        // Wraps the region in a fresh sprite and resizes the actor to match. The old sprite's flip
        // state is not carried over.
        this.sprite = new TextureAtlas.AtlasSprite(atlasRegion);
        this.setSize(sprite.getWidth(), sprite.getHeight());
    }

    public void updateAtlasSprite(TextureAtlas.AtlasSprite sprite) {
        this.sprite = sprite;
        this.setSize(sprite.getWidth(), sprite.getHeight());
    }

    public void clearSprite() {
        this.sprite = null;
    }

    /**
     * 画像描画。
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Lets a cleared or empty image sit in the scene without drawing.
        if (sprite == null) {
            return;
        }

        Color color = getColor();
        // The batch colour is reset to white, so only the sprite's own colour tints this image.
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        sprite.setColor(color);
        // The actor's transform is copied onto the sprite each frame, so actions on the actor show
        // up when the sprite is drawn.
        sprite.setScale(getScaleX(), getScaleY());
        sprite.setOrigin(getOriginX(), getOriginY());
        sprite.setRotation(getRotation());
        sprite.setPosition(getX(), getY());

        // parentAlpha is passed to the sprite draw, so it also fades the image.
        sprite.draw(batch, parentAlpha);
    }

    /**
     * 画像のフリップ指定。
     */
    public void setFlip(boolean flip) {
        // Keeps the current vertical flip and sets only the horizontal one.
        this.sprite.setFlip(flip, this.sprite.isFlipY());
    }

    /**
     * 画像のフリップ取得。
     */
    public boolean isFlip() {
        return this.sprite.isFlipX();
    }

    /**
     * 画像の上下フリップ指定。
     */
    public void setVFlip(boolean flip) {
        this.sprite.setFlip(this.sprite.isFlipX(), flip);
    }

    /**
     * 画像の上下フリップ取得。
     */
    public boolean isVFlip() {
        return this.sprite.isFlipY();
    }
}
