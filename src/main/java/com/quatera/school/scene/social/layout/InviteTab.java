/*
 * Base layout for the invite tab. Subclasses call init, then place the player's own ID row from
 * createIdGroup and a button from createCopyButton. That button copies the ID to the clipboard and
 * confirms with a dialog. Each TextObject made here or in a subclass goes into autoDisposables,
 * and dispose releases them after the component's own disposal.
 */
package com.quatera.school.scene.social.layout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class InviteTab extends AbstractComponent {
    protected final RootStage rootStage;
    /**
     * dispose releases only what is listed here, so every new TextObject label must be added to
     * this list.
     */
    protected final Array<Disposable> autoDisposables = new Array<>();

    public InviteTab(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        // Width matches the social panel; height is 90% of it.
        this.setSize(SocialComponent.WIDTH, SocialComponent.HEIGHT * 0.9f);
    }

    /**
     * Places the pair around the group's origin: the label's right edge sits 5 px left of x = 0
     * and the ID's left edge 5 px right of it, leaving a 10 px gap however long either text is.
     * The caller positions the whole group.
     */
    protected Actor createIdGroup() {
        Group idGroup = new Group();

        TextObject label = new TextObject(rootStage, 256, 32);
        autoDisposables.add(label);
        label.setFont(1);
        // Colors are given as packed RGBA8888 ints.
        label.setText(LocalizeHolder.INSTANCE.getText("s_text7"), 23, 8, new Color(-1165673473), -1);
        idGroup.addActor(label);
        label.setOrigin(Align.right);
        label.setPosition(-5, 0, Align.right);

        TextObject idCode = new TextObject(rootStage, 256, 32);
        autoDisposables.add(idCode);
        idCode.setFont(2);
        idCode.setText(String.valueOf(rootStage.gameData.coreData.code), 23, 4, new Color(-1238684673), -1);
        idGroup.addActor(idCode);
        idCode.setOrigin(Align.left);
        idCode.setPosition(5, 0, Align.left);

        return idGroup;
    }

    protected Actor createCopyButton() {
        // The label is added to the button's imageGroup during the button's own init; the button's
        // 0.6 scale applies on top of the label's scale of 2.
        CommonSmallButton copyButton = new CommonSmallButton(rootStage, 3) {
            @Override
            public void init() {
                super.init();
                TextObject label = new TextObject(rootStage, 128, 64);
                autoDisposables.add(label);
                label.setScale(2f);
                label.setFont(1);
                label.setText(LocalizeHolder.INSTANCE.getText("s_text8"), 20, 0, Color.WHITE, -1);
                imageGroup.addActor(label);
                PositionUtil.setAnchor(label, Align.center, 0, 0);
            }

            @Override
            public void onClick() {
                onClickCopy();
            }
        };
        copyButton.setScale(0.6f);
        return copyButton;
    }

    private void onClickCopy() {
        // Copies the bare ID rather than a message, then confirms with a dialog whose OK does
        // nothing more.
        Gdx.app.getClipboard().setContents(rootStage.gameData.coreData.code);

        String title = LocalizeHolder.INSTANCE.getText("s_code_text12");
        String message = LocalizeHolder.INSTANCE.getText("s_code_text13");
        new MessageDialog(rootStage, title, message, true) {
            @Override
            public void onOk() {
            }
        }.showScene(rootStage.popupLayer);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Each tracked text object is released after the component's own resources.
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
    }
}
