/*
 * Android variant of the invite tab. One share button passes a localized invite message containing
 * the player's ID to the platform social manager's sendMessage. Beside it sit an illustration, the
 * invite text, and the ID row and copy button from InviteTab. Everything is placed at fixed
 * offsets from anchors, and the ID row and copy button are nudged left when a right content margin
 * is reported.
 */
package com.quatera.school.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.SquareButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.QuestManager;

public class InviteTabAndroid extends InviteTab {
    public InviteTabAndroid(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void init() {
        // Runs the base sizing before any child is placed.
        super.init();
        TextureAtlas textureAtlas = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);

        AtlasImage code = new AtlasImage(textureAtlas.findRegion("social_sns_android"));
        code.setScale(0.63f);
        this.addActor(code);
        PositionUtil.setAnchor(code, Align.center, -150, -15);

        // Style 2 square button; its label is added to imageGroup afterwards, and clicks go to
        // onClickSelection.
        SquareButton setSnsButton = new SquareButton(rootStage, 2) {
            @Override
            public void onClick() {
                onClickSelection();
            }
        };
        setSnsButton.setScale(0.55f);
        this.addActor(setSnsButton);
        PositionUtil.setCenter(setSnsButton, 120, -25);

        TextObject setSnsLabel = new TextObject(rootStage, 128, 128);
        autoDisposables.add(setSnsLabel);
        setSnsLabel.setScale(2);
        setSnsLabel.setFont(1);
        setSnsLabel.setText(LocalizeHolder.INSTANCE.getText("s_code_text15"), 26, 0, Color.WHITE, -1);
        setSnsButton.imageGroup.addActor(setSnsLabel);
        PositionUtil.setCenter(setSnsLabel, 0, 0);

        Actor inviteText = createInviteText();
        this.addActor(inviteText);
        PositionUtil.setAnchor(inviteText, Align.left, 145, 65);

        Actor idGroup = createIdGroup();
        this.addActor(idGroup);
        PositionUtil.setAnchor(idGroup, Align.bottomRight, -140, 110);

        Actor copyButton = createCopyButton();
        this.addActor(copyButton);
        PositionUtil.setAnchor(copyButton, Align.bottomRight, -100, 25);

        // When the right margin is greater than zero, the ID row and copy button both shift 15 px
        // left so they stay aligned with each other; with zero margin they keep their anchor
        // offsets.
        if (rootStage.environment.getContentAreaMargin().getRight() > 0) {
            idGroup.moveBy(-15, 0);
            copyButton.moveBy(-15, 0);
        }
    }

    /**
     * A 512×32 invite text, tracked for disposal like the other labels.
     */
    private Actor createInviteText() {
        TextObject label = new TextObject(rootStage, 512, 32);
        autoDisposables.add(label);
        label.setFont(1);
        label.setText(LocalizeHolder.INSTANCE.getText("s_text6"), 22, 4, new Color(-2006503425), -1);
        return label;
    }

    private void onClickSelection() {
        // Quest progress is recorded on every tap, before the message is handed off, whatever the
        // player then does in the share screen.
        QuestManager.progressQuestType31(rootStage.gameData);
        String title = LocalizeHolder.INSTANCE.getText("s_code_text14");
        // The ID is inserted as the template argument of the invite message.
        String message = LocalizeHolder.INSTANCE.getText("s_code_text11", String.valueOf(rootStage.gameData.coreData.code));

        rootStage.environment.getSocialManager().sendMessage(title, message);
    }
}
