/*
 * Subclass of libGDX Animation bound to TextureRegion frames, so it can be used without naming the
 * generic type; each constructor passes the frame duration, the frames and, in the third, the play
 * mode straight to the superclass.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class TextureRegionAnimation extends Animation<TextureRegion> {
    public TextureRegionAnimation(float frameDuration, TextureRegion[] keyFrames) {
        super(frameDuration, keyFrames);
    }

    public TextureRegionAnimation(float frameDuration, Array<? extends TextureRegion> keyFrames) {
        super(frameDuration, keyFrames);
    }

    public TextureRegionAnimation(float frameDuration, Array<? extends TextureRegion> keyFrames, PlayMode playMode) {
        super(frameDuration, keyFrames, playMode);
    }
}
