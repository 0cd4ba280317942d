/*
 * Starts a chosen animation link, resets a decoration to still, and reports a link's duration.
 */
package com.quatera.school.component.home;

import com.quatera.school.entity.staticdata.AnimationLink2;

public interface HomeEffect4Interface {
    void setState(final int type, final AnimationLink2 link2, final Runnable onFinished);
    int getState();
    float getAnimationTime(AnimationLink2 link2);
}
