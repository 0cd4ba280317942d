package com.quatera.school.scene.title;

import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.framework.RootStage;

/**
 * EdgingTextObject with a thicker outline: the edge is drawn at eight offsets, the diagonals
 * included, instead of four.
 */
public class BoldEdgingTextObject extends EdgingTextObject {

    public BoldEdgingTextObject(RootStage rootStage, int width, int height) {
        super(rootStage, width, height);
        edgePositions = new float[][]{
                {-1, 0}, {1, 0}, {0, -1}, {0, 1},
                {-1, -1}, {-1, 1}, {1, -1}, {1, 1}
        };
    }
}
