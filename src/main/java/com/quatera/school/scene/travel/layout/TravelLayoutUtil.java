/*
 * Static layout helpers for the travel screens: finding an actor's enclosing scene and shrinking a
 * text's font size until it fits a height.
 */
package com.quatera.school.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.component.TextObject;
import com.quatera.school.framework.SceneObject;

class TravelLayoutUtil {
    private TravelLayoutUtil() {
    }

    /**
     * Starts from the parent, so the actor itself is never returned; null when no ancestor is a
     * SceneObject.
     */
    static SceneObject getParentScene(Actor actor) {
        Actor p = actor.getParent();
        while (p != null) {
            if (p instanceof SceneObject) {
                return (SceneObject) p;
            }
            p = p.getParent();
        }
        return null;
    }

    /**
     * Sets the text again one size smaller while the first returned value exceeds fitHeight, e.g.
     * trying 20, 19, 18 and stopping at the first fit or after size 1.
     */
    static void fitTo(TextObject to, String text, float size, int lineSpace, Color color, int wrap, int fitHeight) {
        int[] result;
        while ((result = to.setText(text, size, lineSpace, color, wrap))[0] > fitHeight) {
            size--;
            if (size <= 0) {
                break;
            }
        }
    }

}
