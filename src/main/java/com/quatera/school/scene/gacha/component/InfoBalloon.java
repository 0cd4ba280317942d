/*
 * Info balloon built entirely in the constructor: a balloon image and a centered text label sized
 * from it, so init has nothing to do and callers fill in the text through getLabelObject.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.Lang;
import com.quatera.school.framework.PositionUtil;

public class InfoBalloon extends AbstractComponent {
    private AtlasImage balloonImage;
    private LabelObject label;

    public InfoBalloon(final TextureAtlas atlas, float scale, Lang lang) {
        this.balloonImage = new AtlasImage(atlas.findRegion("common_window_info"));
        // The scale argument multiplies the region's existing scale, and the component takes the
        // scaled size: a 200x100 region at scale 1 with argument 0.5 gives a 100x50 balloon and an
        // 80x32.5 label box.
        balloonImage.setScale(this.balloonImage.getScaleX() * scale);
        setSize(this.balloonImage.getWidth() * this.balloonImage.getScaleX(), this.balloonImage.getHeight() * this.balloonImage.getScaleY());
        addActor(this.balloonImage);
        PositionUtil.setCenter(this.balloonImage, 0, 0);

        label = new LabelObject(LabelObject.FontType.DEFAULT, 20, lang);
        label.setSize(getWidth() * 0.8f, getHeight() * 0.65f);
        label.setAlignment(Align.center);
        addActor(label);
        PositionUtil.setCenter(label, 0, 10);
        // Turns off touch for the balloon and its children, so it never takes input from the
        // actors beneath it.
        setTouchable(Touchable.disabled);
    }

    @Override
    public void init() {

    }

    public LabelObject getLabelObject() {
        return label;
    }

    public AtlasImage getBalloonImage() {
        return balloonImage;
    }
}
