/*
 * Shows the result of a recycle: a title built from the ticket count, the ticket icon with the
 * count below it, and one button, labelled from localized text, that closes the dialog. The title
 * text goes to the parent constructor, and showTitle is overridden to draw it. The icon, the count
 * and the button are added in init after super.init.
 */
package com.quatera.school.scene.recycleshop.recycle.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class RecycleCompleteDialog extends CommonMessageDialog {

    private final int numberOfTickets;
    private CommonSmallButton okButton;
    private LabelObject label;

    public RecycleCompleteDialog(RootStage rootStage, int numberOfTickets) {
        // The title comes from a static helper because the field cannot be read before the parent
        // constructor runs; the message is empty.
        super(rootStage, createTitleText(numberOfTickets), "", false);
        this.numberOfTickets = numberOfTickets;
    }

    private static String createTitleText(int numberOfTickets) {
        return LocalizeHolder.INSTANCE.getText("recycle_text5", numberOfTickets);
    }

    @Override
    public void init(Group parent) {
        super.init(parent);
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage ticket_image = new AtlasImage(atlas.findRegion("common_icon_ticket"));
        // The icon sits above the window center at +30 and the count below it at -25, so the two
        // stack.
        ticket_image.setScale(ticket_image.getScaleX() * 0.85f);
        window.addActor(ticket_image);
        PositionUtil.setCenter(ticket_image, 0, 30);

        TextObject ticketCount = new TextObject(rootStage, 128, 64);
        // Registered so it is disposed together with the dialog.
        autoDisposables.add(ticketCount);
        ticketCount.setFont(2);
        ticketCount.setText(String.valueOf(numberOfTickets), 27, 0,
                ColorConstants.TEXT_BASIC, -1);
        window.addActor(ticketCount);
        PositionUtil.setCenter(ticketCount, 0, -25);

        okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // closeSe is cleared before closing.
                closeSe = null;
                closeScene();
            }
        };
        autoDisposables.add(okButton);
        window.addActor(okButton);
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 90f);
        label = new LabelObject(LabelObject.FontType.ALPHABET, 36, rootStage.getEnvironment().getLang());
        label.setColor(Color.WHITE);
        label.setText(LocalizeHolder.INSTANCE.getText("recycle_text2"));
        label.pack();
        // The label sits in the button's image group, so it moves and scales with the button.
        okButton.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    @Override
    protected void showTitle(String title) {
        // Replaces the parent's title with a 1024 by 64 text object wrapped at 650, which starts
        // fully transparent and fades in over 0.3 seconds.
        this.title = new TextObject(rootStage, 1024, 64);
        this.title.setFont(1);
        this.title.setText(title, 27, 0,
                ColorConstants.TEXT_BASIC, 650);
        autoDisposables.add(this.title);
        this.title.getColor().a = 0;
        window.addActor(this.title);
        // In a mini window the top offset becomes -55 instead of -70.
        float offset = isMiniWindow ? 15 : 0;
        PositionUtil.setAnchor(this.title, Align.top, 0, offset + -70);
        this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }
}
