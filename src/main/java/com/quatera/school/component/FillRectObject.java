/*
 * Draws a solid rectangle by stretching one shared white sprite over the actor's bounds and
 * tinting it with the constructor's RGBA multiplied by the actor color. initTexture must run once
 * before any instance draws, because it creates the static sprite that every instance uses.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

public class FillRectObject extends AbstractComponent {

    /**
     * Fills a 4×4 RGBA4444 pixmap with white. The pixmap data is flagged as managed and is not
     * disposed, so the texture can be rebuilt from pmap.
     */
    public static void initTexture() {
        pmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
        pmap.setColor(Color.WHITE);
        pmap.fill();
        PixmapTextureData pixmapData = new PixmapTextureData(pmap, pmap.getFormat(), false, false, true);
        Texture tex = new Texture(pixmapData);
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sp = new Sprite(tex);
    }

    static Pixmap pmap;
    static Sprite sp;
    private float r, g, b, a;

    public FillRectObject(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public FillRectObject(Color color){
        this(color.r,color.g,color.b,color.a);
    }

    @Override
    public void init() {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!isVisible()) return;
        // Draws that would be nearly invisible are skipped. Otherwise the shared sprite's whole
        // state is rewritten on each draw, because every instance reuses it.
        if (parentAlpha <= 0.0001f) return;
        if (getColor().a <= 0.0001f) return;

        sp.setPosition(this.getX(), this.getY());
        sp.setSize(this.getWidth(), this.getHeight());
        sp.setRotation(this.getRotation());
        Color color = this.getColor();
        // For example, a constructor alpha of 0.5 with an actor alpha of 0.4 gives 0.2. sp.draw
        // then multiplies that again by parentAlpha.
        sp.setColor(this.r * color.r, this.g * color.g, this.b * color.b, this.a * color.a);
        sp.setOrigin(this.getOriginX(), this.getOriginY());
        sp.setScale(this.getScaleX(), this.getScaleY());
        sp.draw(batch, parentAlpha);
    }
}
