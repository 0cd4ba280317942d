/*
 * Holds a FreeType generator, a bitmap font and a label style together in final fields, so the
 * three can be stored and passed around as one unit.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

class FontData {
    FontData(FreeTypeFontGenerator fontGenerator, BitmapFont bitmapFont, Label.LabelStyle labelStyle) {
        this.fontGenerator = fontGenerator;
        this.bitmapFont = bitmapFont;
        this.labelStyle = labelStyle;
    }

    final FreeTypeFontGenerator fontGenerator;
    final BitmapFont bitmapFont;
    final Label.LabelStyle labelStyle;
}
