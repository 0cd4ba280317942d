/*
 * Lets callers start or end a decoration's tap animation, read its state, and query a link's
 * animation length.
 */
package com.quatera.school.component.deco;

import com.quatera.school.entity.staticdata.AnimationLink;

public interface Effect4Interface {
    void setState(final int state, final AnimationLink animationLink, final Runnable callback);
    int getState();
    float getAnimationTime(final AnimationLink link);
}
