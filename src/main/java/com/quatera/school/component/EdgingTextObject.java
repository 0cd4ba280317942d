/*
 * Draws text with an outline. The text sprite is drawn four times under a single-colour shader in
 * the edge colour, shifted left, right, down and up. It is then drawn once more in place in the
 * actor's own colour. The shift grows with the font size last passed to setText.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.framework.RootStage;

public class EdgingTextObject extends TextObject {
    private Color edgeColor = Color.BLACK;
    /**
     * Remembered from the last setText call to scale the outline thickness; it stays 0 until text
     * is set.
     */
    float size;
    /**
     * Set to true only by the width/height constructor, which creates the pixmap itself.
     */
    protected boolean pmapDispose;

    public EdgingTextObject(RootStage rootStage, Pixmap pixmap) {
        super(rootStage, pixmap);
    }

    public EdgingTextObject(RootStage rootStage, int width, int height) {
        // This constructor creates an alpha-only pixmap of the given size.
        this(rootStage, new Pixmap(width, height, Pixmap.Format.Alpha));
        this.pmapDispose = true;
    }

    @Override
    public int[] setText(String text, float size, int align, int width) {
        this.size = size;
        return super.setText(text, size, align, width);
    }

    @Override
    public int[] setText(String text, float size, int align, Color color, int width) {
        this.size = size;
        return super.setText(text, size, align, color, width);
    }

    public void setEdgeColor(Color edgeColor) {
        this.edgeColor = edgeColor;
    }

    /**
     * The four unit offsets for the outline, scaled by s in draw.
     */
    protected float[][] edgePositions = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shader stays set for the final in-place draw too, and is cleared only at the end.
        ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();
        batch.setShader(shader);

        textSprite.setScale(getScaleX(), getScaleY());
        textSprite.setOrigin(getOriginX(), getOriginY());
        textSprite.setRotation(getRotation());
        textSprite.setColor(edgeColor);
        // The outline's alpha is the edge colour's alpha multiplied by the actor's alpha, so
        // fading the actor fades the outline too.
        textSprite.setAlpha(edgeColor.a * this.getColor().a);

        // Example: a size of 30 gives an offset of 1.98 px. A size of 0 gives no offset, so the
        // outline sits under the text.
        float s = size * 0.066f;
        for (float[] edgePosition : edgePositions) {
            textSprite.setPosition(getX() + edgePosition[0] * s, getY() + edgePosition[1] * s);
            textSprite.draw(batch, parentAlpha);
        }
        textSprite.setPosition(getX(), getY());
        textSprite.setColor(getColor());
        textSprite.draw(batch, parentAlpha);

        // Passing null returns the batch to its default shader for the actors drawn after this
        // one.
        batch.setShader(null);
    }
}
