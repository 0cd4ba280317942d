/*
 * iOS variant of the invite tab. A scaled group holds a background image and one share button for
 * each SnsType, in declaration order. Each button posts a localized invite message with the
 * player's ID through the matching social manager call. The invite text, ID row and copy button
 * come from InviteTab, and the ID row and copy button shift left when a right content margin is
 * reported.
 */
package com.quatera.school.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.QuestManager;

public class InviteTabIOS extends InviteTab {
    public InviteTabIOS(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void init() {
        super.init();
        TextureAtlas textureAtlas = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);

        Group group = new Group();

        AtlasImage code = new AtlasImage(textureAtlas.findRegion("social_sns_ios"));
        // The group is scaled 0.64 and sized to the background image, so the image and buttons
        // scale together and the group is anchored by the image's full area.
        group.setScale(0.64f);
        group.setSize(code.getWidth(), code.getHeight());
        group.addActor(code);
        PositionUtil.setCenter(code, 0, 0);

        // One button per enum constant in declaration order (Mail, Facebook, Twitter, LINE), so
        // adding a constant adds a button to the row.
        for (int i = 0; i < SnsType.values().length; i++) {
            SnsType snsType = SnsType.values()[i];
            SocialSnsButton button = new SocialSnsButton(rootStage, snsType);
            button.setScale(0.97f);
            group.addActor(button);
            // Left edge x = i × (width × 0.97 + 14) + 30 in group coordinates; for example, a 100
            // px wide button gives 30, 141, 252 and 363 for the four buttons.
            PositionUtil.setAnchor(button, Align.left, button.getWidth() * button.getScaleX() * i + i * 14 + 30, 0);
        }
        this.addActor(group);
        PositionUtil.setAnchor(group, Align.center, -20, 5);

        Actor inviteText = createInviteText();
        this.addActor(inviteText);
        PositionUtil.setAnchor(inviteText, Align.center, -200, 35);

        Actor idGroup = createIdGroup();
        this.addActor(idGroup);
        PositionUtil.setAnchor(idGroup, Align.bottomRight, -140, 110);

        Actor copyButton = createCopyButton();
        this.addActor(copyButton);
        PositionUtil.setAnchor(copyButton, Align.bottomRight, -100, 25);
        // Shifts by 20 px here, against 15 px in the Android tab.
        if (rootStage.environment.getContentAreaMargin().getRight() > 0) {
            idGroup.moveBy(-20, 0);
            copyButton.moveBy(-20, 0);
        }
    }

    private Actor createInviteText() {
        // A taller 512×128 text area than the Android one, with 180 as the last setText argument
        // where the other texts pass -1.
        TextObject label = new TextObject(rootStage, 512, 128);
        autoDisposables.add(label);
        label.setFont(1);
        label.setText(LocalizeHolder.INSTANCE.getText("s_text6"), 22, 4, new Color(-2006503425), 180);
        return label;
    }

    /**
     * Each constant pairs a SocialManager call with the atlas region for its button; post receives
     * the already localized invite message, not the bare ID.
     */
    private enum SnsType {
        Mail {
            @Override
            public void post(RootStage rootStage, String code) {
                // The subject template is filled with an empty argument, and the message is passed
                // as sendMail's second argument.
                String subject = LocalizeHolder.INSTANCE.getText("s_code_text10", "");
                rootStage.environment.getSocialManager().sendMail(subject, code);
            }

            @Override
            public String getIconRegionName() {
                return "social_sns_mail";
            }
        },
        Facebook {
            @Override
            public void post(RootStage rootStage, String code) {
                rootStage.environment.getSocialManager().postMessageToFaceBook(code);
            }

            @Override
            public String getIconRegionName() {
                return "social_sns_facebook";
            }
        },
        Twitter {
            @Override
            public void post(RootStage rootStage, String code) {
                rootStage.environment.getSocialManager().tweet(code);
            }

            @Override
            public String getIconRegionName() {
                return "social_sns_twitter";
            }
        },
        LINE {
            @Override
            public void post(RootStage rootStage, String code) {
                rootStage.environment.getSocialManager().postMessageToLine(code);
            }

            @Override
            public String getIconRegionName() {
                return "social_sns_line";
            }
        },
        ;

        public abstract void post(RootStage rootStage, String code);

        public abstract String getIconRegionName();
    }

    /**
     * A button whose background is its SnsType's icon region; a click records quest progress and
     * then posts the invite.
     */
    private static class SocialSnsButton extends AbstractButton {
        private final SnsType snsType;

        public SocialSnsButton(RootStage rootStage, SnsType snsType) {
            // getBgRegion is static because it runs inside the super call, before this instance's
            // fields, snsType included, are assigned.
            super(rootStage, getBgRegion(rootStage, snsType));
            this.snsType = snsType;
        }

        @Override
        public void init() {
            super.init();
        }

        @Override
        public void onClick() {
            QuestManager.progressQuestType31(rootStage.gameData);
            // The ID goes straight in as the template argument, so the text matches the Android
            // message for the same player.
            String code = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
            snsType.post(rootStage, code);
        }

        private static TextureAtlas.AtlasRegion getBgRegion(RootStage rootStage, SnsType snsType) {
            // Looks the region up by name in the social atlas, which must already be loaded in the
            // asset manager, or get throws.
            return rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class).findRegion(snsType.getIconRegionName());
        }
    }
}
