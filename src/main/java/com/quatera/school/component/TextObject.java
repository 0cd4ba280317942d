/*
 * Actor that shows text drawn into a pixmap by the environment's text renderer. The pixmap is
 * uploaded to a texture through TextureManager and drawn with a single-color shader tinted by the
 * actor's color. Every setText redraws the whole pixmap, refreshes the texture and returns the
 * shared renderingSize array that the renderer fills. dispose frees the texture, and frees the
 * pixmap only when this object created it.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.constant.Lang;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.TextureManager;

public class TextObject extends Actor implements Disposable {
    private final RootStage rootStage;
    protected Texture tex;
    Sprite textSprite;
    /**
     * True only when the width/height constructor created the pixmap; a pixmap passed in is left
     * for the caller to dispose.
     */
    protected boolean pmapDispose = false;

    private final int w;
    private final int h;

    private Pixmap pmap;
    private int font = 1;

    /**
     * One output buffer reused by every setText; callers get this same array back, so its contents
     * change on the next call.
     */
    private final int[] renderingSize = new int[2];

    public TextObject(RootStage rootStage, Pixmap pmap) {
        this.rootStage = rootStage;
        this.w = pmap.getWidth();
        this.h = pmap.getHeight();
        this.pmap = pmap;
        this.tex = TextureManager.createTexture(pmap);
        this.textSprite = new Sprite(tex);
        this.setTouchable(Touchable.disabled);
    }

    public TextObject(RootStage rootStage, int w, int h) {
        // An alpha-only pixmap keeps just the glyph coverage; the color comes from the shader at
        // draw time.
        this(rootStage, new Pixmap(w, h, Pixmap.Format.Alpha));
        pmapDispose = true;
    }

    public int[] setText(String text, float fontSize, int hAlign, Color color, int lineWidth) {
        return setText(text, fontSize, hAlign, color, lineWidth, false);
    }

    public int[] setText(String text, float fontSize, int hAlign, Color color, int lineWidth, boolean disableJapaneseOnly) {
        int font = this.font;
        // For English sessions font 1 is swapped for font 2 at 90% size, so 27 becomes 24.3;
        // passing disableJapaneseOnly as true keeps the requested font and size.
        if (!disableJapaneseOnly && rootStage.gameData.sessionData.lang == Lang.EN && font == 1) {
            //英語用に少し小さくする
            font = 2;
            fontSize *= 0.9f;
        }
        // The text is drawn in white into the pixmap, and its color is applied later by the shader
        // from the actor color.
        rootStage.environment.getTextRenderer().drawText(
                pmap,
                text,
                fontSize,
                Color.WHITE,   //カラー反映はシェーダで行う
                lineWidth,
                hAlign,
                font,
                renderingSize
        );
        this.refresh();
        // Only this overload sets the actor color; the overloads without a color keep the current
        // one.
        setColor(color);
        return renderingSize;
    }

    public int[] setText(String text, float fontSize, int hAlign, int lineWidth) {
        return setText(text, fontSize, hAlign, lineWidth, false);
    }

    public int[] setText(String text, float fontSize, int hAlign, int lineWidth, boolean disableJapaneseOnly) {
        int font = this.font;
        if (!disableJapaneseOnly && rootStage.gameData.sessionData.lang == Lang.EN && font == 1) {
            //英語用に少し小さくする
            font = 2;
            fontSize *= 0.9f;
        }
        rootStage.environment.getTextRenderer().drawText(
                pmap,
                text,
                fontSize,
                Color.WHITE,   //カラー反映はシェーダで行う
                lineWidth,
                hAlign,
                font,
                renderingSize
        );
        this.refresh();
        return renderingSize;
    }

    public void refresh() {
        TextureManager.updateTexture(tex);
    }

    public void setFont(int font) {
        this.font = font;
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent != null) {
            init();
        }
    }

    public void init() {
        setSize(w,h);
    }

    @Override
    public void dispose() {
        tex.dispose();
        if (pmapDispose) {
            pmap.dispose();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The single-color shader is set only for this sprite and reset to the default after
        // drawing, so the actors drawn next use the normal shader.
        batch.setShader(ShaderProgramHolder.getSingleColorShader());
        textSprite.setColor(getColor());
        textSprite.setScale(getScaleX(), getScaleY());
        textSprite.setOrigin(getOriginX(), getOriginY());
        textSprite.setRotation(getRotation());
        textSprite.setPosition(getX(), getY());
        textSprite.draw(batch, parentAlpha);
        batch.setShader(null);
    }
}
