/*
 * Message dialog that adds a close button through CloseButtonAdapter once the base dialog has been
 * set up.
 */
package com.quatera.school.scene.characterhouse.layout.house;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.characterhouse.layout.powerup.CloseButtonAdapter;

public class CharacterShortageDialog extends CommonMessageDialog {
    public CharacterShortageDialog(final RootStage rootStage, final String titleText, final String message, final boolean isMiniWindow) {
        super(rootStage, titleText, message,isMiniWindow);
    }

    protected void init(final Group parent) {
        super.init(parent);

        // Called after super.init, so the adapter works on the window and parent the base dialog
        // set up.
        CloseButtonAdapter buttonAdapter = new CloseButtonAdapter(this,isMiniWindow);
        buttonAdapter.addCloseButton(rootStage, parent, window);
    }
}
