package com.quatera.school.framework;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

/**
 * Align values are bit flags. CENTER (0) means no flag is set, and flags combine, for example
 * TOP|LEFT = 5.
 */
public interface TextRenderer {
    int ALIGN_CENTER = 0;
    int ALIGN_TOP = 1;
    int ALIGN_BOTTOM = 2;
    int ALIGN_LEFT = 4;
    int ALIGN_RIGHT = 8;

    int FONT_SYSTEM = 0;
    int FONT_NUKAMISO = 1;
    int FONT_JOSEFIN = 2;

    /**
     * 文字を描画します
     *
     * @param pixmap 描画先
     * @param text   文字列
     * @param size   フォントサイズ
     * @param color  色
     * @param font   フォントの種類
     * @param align  配置
     */
    void drawText(Pixmap pixmap, String text, float size, Color color, int font, int align, int width, int[] widthHolder);
}
