/*
 * Lets callers switch a decoration between still (0) and tap-animated states.
 */
package com.quatera.school.component.home;

public interface HomeEffect3Interface {
    void setState(final int type, final Runnable onFinished);
    int getState();
}
