package com.quatera.school.scene.farm;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

/**
 * Scroll pane over a farm or room layer, with the settings every farm view uses: smooth
 * scrolling, no overscroll, short flings. (While two fingers pinch, the pane's gesture detector
 * does not pan.)
 */
public class FarmScroll extends ScrollPane {

    public FarmScroll(Actor widget) {
        super(widget);
        setSmoothScrolling(true);
        setOverscroll(false, false);
        setFlingTime(0.33f);
    }
}
