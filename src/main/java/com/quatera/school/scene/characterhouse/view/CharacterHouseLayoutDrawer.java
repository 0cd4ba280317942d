/*
 * Builds the close button shared by the character house. The button is a CloseButton shrunk and
 * anchored on the content layer. A click shows the farm scene again and closes the owning scene,
 * except while story 19 of the farm's story manager is active, when clicks do nothing.
 */
package com.quatera.school.scene.characterhouse.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.CloseButton;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.farm.FarmScene;

public class CharacterHouseLayoutDrawer {

    /** 閉じるボタンを配置する（チュートリアル中は閉じない） */
    static CloseButton drawCloseButton(final SceneObject sceneObject,
                                       final RootStage rootStage,
                                       final FarmScene farmScene,
                                       final Group contentLayer) {
        CloseButton closeButton = new CloseButton(rootStage) {

            @Override
            public void onClick() {
                // This is the same story id 19 that CharacterHouseScene.isGachaCharaTutorialMode
                // tests, written inline because only the farm scene is passed in.
                if (farmScene.storyManager.isActive() && farmScene.storyManager.story_id == 19) {
                    return;
                }
                farmScene.setVisible(true);
                sceneObject.closeScene();
            }
        };
        // Shrinks the button to three quarters of its current scale, so 1.0 becomes 0.75.
        closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
        contentLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, -10, -10);

        return closeButton;
    }

}
