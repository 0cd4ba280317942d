/*
 * Draws one string with a BitmapFont as a scene2d actor, placed inside the actor's box by
 * alignment. setText looks the font up by id, turns its own alignment flags into libGDX Align
 * bits, lays the string out into a pooled GlyphLayout and stores draw offsets. draw then sets
 * color and scale on the font again and renders through the font's cache at those offsets. Each
 * scale, origin and size override recomputes the offsets, and the scale ones redo the layout
 * first, because both the layout height and the offsets depend on the current scale. Before the
 * first setText there is no layout, so these overrides only update the actor.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pools;
import com.quatera.school.framework.RootStage;

public class BitmapTextObject extends Actor implements Disposable {
    private final RootStage rootStage;
    private GlyphLayout layout;
    private BitmapFont font;
    private String text = "";
    /**
     * Character range of text that is laid out and drawn; setText sets end to the full length, and
     * start stays 0.
     */
    private int start = 0;
    private int end = 0;
    /**
     * Wrap width passed to the layout; it is 0 when setText gets no positive maxWidth.
     */
    private int targetWidth = -1;
    /**
     * Despite its name, this holds both the horizontal and the vertical Align bits, and it is
     * passed whole to the layout and the cache.
     */
    private int halign = Align.left;
    private boolean wrap = false;
    /**
     * The font's own scale, captured by setText; the scale applied to the font is this times the
     * actor's scale.
     */
    private float fontScale = 1f;
    /**
     * Offset from the actor's position to the text's drawing point, derived by getDrawOffsetX and
     * getDrawOffsetY.
     */
    private float drawOffsetX;
    private float drawOffsetY;

    public BitmapTextObject(RootStage rootStage, int w, int h) {
        this.rootStage = rootStage;
        setSize(w, h);
        // The actor is not a hit target for input events.
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (font == null) return;

        final Color color = this.getColor();
        // Color and scale are set on the font at every draw, so it renders with this actor's
        // current tint and scale whatever was last applied to it.
        font.setColor(color);
        font.getData().setScale(fontScale * getScaleX(), fontScale * getScaleY());
        final float x = getX() + drawOffsetX;
        final float y = getY() + drawOffsetY;

        BitmapFontCache cache = font.getCache();
        // Only this string is left in the cache; this actor keeps its own layout.
        cache.clear();
        // The cache takes y as the top of the text, which is why drawOffsetY includes the layout
        // height.
        cache.addText(text, x, y, start, end,
                targetWidth, halign, wrap);
        cache.draw(batch, parentAlpha * color.a);
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
        // This guard also covers font, because setText assigns font before it creates the layout.
        if (layout == null) return;
        // The layout is rebuilt because its size changes with the font scale, and the offsets
        // below read it.
        font.getData().setScale(fontScale * scaleXY);
        layout.setText(font, text, start, end, getColor(),
                targetWidth, halign, wrap, null);
        this.drawOffsetX = getDrawOffsetX();
        this.drawOffsetY = getDrawOffsetY();
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        if (layout == null) return;
        BitmapFont.BitmapFontData data = font.getData();
        data.setScale(fontScale * scaleX, fontScale * scaleY);
        layout.setText(font, text, start, end, getColor(),
                targetWidth, halign, wrap, null);
        this.drawOffsetX = getDrawOffsetX();
        this.drawOffsetY = getDrawOffsetY();
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        if (layout == null) return;
        BitmapFont.BitmapFontData data = font.getData();
        data.setScale(fontScale * scaleX, fontScale * this.getScaleY());
        layout.setText(font, text, start, end, getColor(),
                targetWidth, halign, wrap, null);
        this.drawOffsetX = getDrawOffsetX();
        this.drawOffsetY = getDrawOffsetY();
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        if (layout == null) return;
        font.getData().setScale(fontScale * this.getScaleX(), fontScale * scaleY);
        layout.setText(font, text, start, end, getColor(),
                targetWidth, halign, wrap, null);
        this.drawOffsetX = getDrawOffsetX();
        this.drawOffsetY = getDrawOffsetY();
    }

    @Override
    public void scaleBy(float scale) {
        super.scaleBy(scale);
        if (layout == null) return;
        font.getData().setScale(fontScale * this.getScaleX(), fontScale * this.getScaleY());
        layout.setText(font, text, start, end, getColor(),
                targetWidth, halign, wrap, null);
        this.drawOffsetX = getDrawOffsetX();
        this.drawOffsetY = getDrawOffsetY();
    }

    @Override
    public void scaleBy(float scaleX, float scaleY) {
        super.scaleBy(scaleX, scaleY);
        if (layout == null) return;
        font.getData().setScale(fontScale * this.getScaleX(), fontScale * this.getScaleY());
        layout.setText(font, text, start, end, getColor(),
                targetWidth, halign, wrap, null);
        this.drawOffsetX = getDrawOffsetX();
        this.drawOffsetY = getDrawOffsetY();
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        // The origin does not change the layout, only the point that scaling pivots on, so only
        // the offsets are recomputed.
        if (layout == null) return;

        this.drawOffsetX = getDrawOffsetX();
        this.drawOffsetY = getDrawOffsetY();
    }

    @Override
    public void setOriginX(float originX) {
        super.setOriginX(originX);
        if (layout == null) return;

        this.drawOffsetX = getDrawOffsetX();
    }

    @Override
    public void setOriginY(float originY) {
        super.setOriginY(originY);
        if (layout == null) return;

        this.drawOffsetY = getDrawOffsetY();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // setSize in the constructor reaches here before any setText; the guard keeps
        // getDrawOffsetY from reading a null layout.
        if (layout == null) return;
        this.drawOffsetX = getDrawOffsetX();
        this.drawOffsetY = getDrawOffsetY();
    }

    @Override
    public void setOrigin(int alignment) {
        super.setOrigin(alignment);
        if (layout == null) return;

        this.drawOffsetX = getDrawOffsetX();
        this.drawOffsetY = getDrawOffsetY();
    }

    /**
     * Starts from originX*(1-scaleX), which cancels the shift caused by scaling about the origin.
     * It then adds the scaled width for right alignment or half of it for center. Example: originX
     * 50, scaleX 2 and width 100 give -50, which becomes 150 for right, 50 for center and stays
     * -50 for left.
     */
    private float getDrawOffsetX() {
        final float parentX = getOriginX();
        final float parentScaleX = this.getScaleX();
        float ret = -(parentX * parentScaleX - parentX);
        if ((halign & Align.right) != 0) {
            ret += getWidth() * parentScaleX;
        } else if ((halign & Align.left) != 0) {
            return ret;
        } else {
            ret += getWidth() * parentScaleX / 2;
        }
        return ret;
    }

    /**
     * Starts at the layout height plus originY*(1-scaleY), which puts the text top that far above
     * the bottom for bottom alignment. Top alignment moves it to the scaled box top; otherwise the
     * text is centered. Example at scale 1, origin 0, height 64 and layout height 20: bottom gives
     * 20, top gives 64, middle gives 42.
     */
    private float getDrawOffsetY() {
        final float parentOriginY = this.getOriginY();
        final float parentScaleY = this.getScaleY();
        float ret = layout.height - (parentOriginY * parentScaleY - parentOriginY);
        if ((halign & Align.top) != 0) {
            ret += getHeight() * parentScaleY - layout.height;
        } else if ((halign & Align.bottom) != 0) {
            return ret;
        } else {
            ret += getHeight() * parentScaleY / 2 - layout.height / 2;
        }
        return ret;
    }

    // align uses its own flags: 4 left, 8 right, 2 bottom, 1 top
    public int[] setText(String text, int fontId, int align, Color color, int maxWidth) {
        // text must not be null, because its length is read below.
        this.font = rootStage.bitmapFontManager.get(fontId);
        this.fontScale = this.font.getScaleX();
        this.text = text;
        this.end = text.length();
        this.targetWidth = maxWidth > 0 ? maxWidth : 0;
        // Horizontal defaults to center when neither 4 nor 8 is set, and 4 wins if both are.
        // Vertically, 2 wins over 1, and with neither set the text stays centered. Example: align
        // 6 becomes Align.left | Align.bottom.
        this.halign = Align.center;
        if ((align & 4) != 0) {
            this.halign = Align.left;
        } else if ((align & 8) != 0) {
            this.halign = Align.right;
        }
        if ((align & 2) != 0) {
            this.halign |= Align.bottom;
        } else if ((align & 1) != 0) {
            this.halign |= Align.top;
        }
        this.wrap = maxWidth > 0;

        setColor(color);

        // One GlyphLayout is taken from the pool on first use and is reset and reused on later
        // calls.
        if (this.layout == null) {
            this.layout = Pools.obtain(GlyphLayout.class);
        } else {
            this.layout.reset();
        }

        // Scale is applied before layout so the measured width and height match the drawn size;
        // the offsets must come after, because getDrawOffsetY reads layout.height.
        font.getCache().clear();
        font.getData().setScale(fontScale * getScaleX(), fontScale * getScaleY());
        this.layout.setText(font, text, start, end, color, targetWidth, halign, wrap, null);
        this.drawOffsetX = getDrawOffsetX();
        this.drawOffsetY = getDrawOffsetY();
        // Returns the laid-out width and height truncated to ints.
        return new int[]{(int) layout.width, (int) layout.height};
    }

    /**
     * Keeps the actor's current color.
     */
    public int[] setText(String text, int fontId, int align, int maxWidth) {
        return setText(text, fontId, align, getColor(), maxWidth);
    }

    public void setFont(int fontId) {

    }

    @Override
    public void dispose() {
    }
}
