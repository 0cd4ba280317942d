/*
 * Shows a text badge: an info icon from the common atlas with a bitmap text label centred over it.
 * init builds the icon and places the label once the badge is attached, and updateText redraws the
 * label only when the text changes. dispose releases the label.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class BadgeObject extends AbstractComponent {
    private final RootStage rootStage;
    private final BitmapTextObject label;

    String currentText = "";

    public BadgeObject(RootStage rootStage) {
        this.rootStage = rootStage;
        // The label is created here so updateText can be called before init.
        label = new BitmapTextObject(rootStage, 128, 64);
    }

    @Override
    public void init() {
        // 54.4 by 2 on each side; the icon below is also doubled.
        setSize(54.4f * 2, 54.4f * 2);

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        final AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_icon_info"));
        addActor(image);
        image.setScale(2);
        // Scaled 2x and centred at (40, 52) inside the badge.
        image.setPosition(20 * 2, 26 * 2, Align.center);

        addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    public void updateText(String text) {
        // null is treated as empty, which matches the initial currentText, so it draws nothing
        // new.
        if (text == null) {
            text = "";
        }
        // Skips the label redraw when the text has not changed.
        if (text.equals(currentText)) {
            return;
        }
        label.setText(text, 60, 0, Color.WHITE, -1);
        // After each redraw the label is centred again with a 5-unit shift to the left.
        PositionUtil.setCenter(label, -5, 0);
        currentText = text;
    }

    @Override
    public void dispose() {
        // The label is created in the constructor, so it is released here even if init never ran.
        label.dispose();
    }
}
