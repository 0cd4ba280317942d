/*
 * Holds one character's standing image inside a fixed 150 by 150 component and keeps the model it
 * was built from for callers to read. The image is created in the constructor but only scaled,
 * added and positioned in init.
 */
package com.quatera.school.scene.characterhouse.layout.house;

import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.CharaImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.characterhouse.model.SelectionCharacterModel;

public class SelectionCharacter extends AbstractComponent {
    private final RootStage rootStage;
    public final SelectionCharacterModel model;
    public final CharaImage image;
    /**
     * Pose passed to CharaImage for the standing picture.
     */
    private static final int STANDING = 6;

    public SelectionCharacter(final RootStage rootStage, final SelectionCharacterModel model) {
        final float charactereSize = 150;
        setSize(charactereSize, charactereSize);
        this.rootStage = rootStage;
        this.model = model;
        image = new CharaImage(rootStage.assetManager, model.chara, STANDING);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void init() {
        final float originalHeight = 330;
        image.setScale((1 * getScaleY()));
        // If the image at the component's Y scale is taller than 330, it is rescaled so its shown
        // height is (height - 20) * 2.1. With height 150 that is 130 * 2.1 = 273, so an image 400
        // tall gets a scale of about 0.68.
        if (originalHeight < (image.getHeight() * image.getScaleY())) {
            image.setScale((getHeight() - 20) / (image.getHeight() / 2.1f));
        }
        addActor(image);
        // Centred horizontally and lifted 40 units above the middle.
        PositionUtil.setCenter(image, 0, 40);
    }
}
