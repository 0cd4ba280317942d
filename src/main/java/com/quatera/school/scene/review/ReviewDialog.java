/*
 * Shows a two-button dialog asking the player for a review, which ReviewManager.check queues when
 * the level matches. init builds the base message dialog and then adds an OK button and a No
 * button to its window, each with a centred label. OK sets the review flag through
 * ReviewManager.review, opens the store URL for the session language and closes the dialog. No
 * only closes it. Every TextObject built here goes into autoDisposables, so the labels and body
 * text are released along with the dialog.
 */
package com.quatera.school.scene.review;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.review.logic.ReviewLogic;

public class ReviewDialog extends CommonMessageDialog {
    public ReviewDialog(final RootStage rootStage) {
        // title() and content() are static because arguments to super(...) cannot call instance
        // methods before the superclass constructor has run.
        super(rootStage, title(), content(), true);
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("re_text1");
    }

    private static String content() {
        return LocalizeHolder.INSTANCE.getText("re_text2");
    }

    @Override
    protected void init(Group parent) {
        super.init(parent);
        // This runs after super.init, which builds the base dialog; the buttons are then attached
        // to its window group.
        deplayOkButton(window);
        deplayNoButton(window);
    }

    private void deplayOkButton(Group parent) {
        final CommonSmallButton okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click ReviewDialog ok button");
                ok();
            }
        };
        okButton.setScale(0.8f);
        parent.addActor(okButton);
        // The OK and No buttons use the same anchor 4 with mirrored offsets of -100 and +100 on x,
        // both at 50 on y, so they sit side by side.
        PositionUtil.setAnchor(okButton, 4, -100, 50);

        TextObject labelText = new TextObject(rootStage, 256, 64);
        // The label is registered for disposal with the dialog; the button itself is only added to
        // the actor tree.
        autoDisposables.add(labelText);
        labelText.setFont(1);
        labelText.setText(LocalizeHolder.INSTANCE.getText("re_text3"), 35, 0, Color.WHITE, -1);
        // The label goes inside the button's imageGroup, so it takes on the button's 0.8 scale and
        // is centred within it.
        okButton.imageGroup.addActor(labelText);
        PositionUtil.setCenter(labelText, 0, 0);

    }

    private void deplayNoButton(Group parent) {
        final CommonSmallButton noButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click ReviewDialog no button");
                no();
            }
        };
        noButton.setScale(0.8f);
        parent.addActor(noButton);
        PositionUtil.setAnchor(noButton, 4, 100, 50);

        TextObject labelText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(labelText);
        labelText.setFont(1);
        String text = LocalizeHolder.INSTANCE.getText("re_text4");
        // At the highest review-request level the No label switches from re_text4 to re_text5. For
        // example, if the level list were {5, 10, 20}, level 20 would show re_text5 and level 10
        // would show re_text4.
        text = ReviewLogic.isMaxLevel(rootStage.gameData) ? LocalizeHolder.INSTANCE.getText("re_text5") : text;
        labelText.setText(text, 35, 0, Color.WHITE, -1);
        noButton.imageGroup.addActor(labelText);
        PositionUtil.setCenter(labelText, 0, 0);
    }

    @Override
    protected void showContent(String text) {
        // This replaces the base body text with a larger 1024x256 TextObject and passes 480 where
        // the button labels pass -1. It starts fully transparent and fades in over 0.3 s.
        content = new TextObject(rootStage, 1024, 256);
        content.setFont(1);
        content.setText(text, 27, 0, ColorConstants.TEXT_BASIC, 480);
        autoDisposables.add(content);
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, 1, 0, 40);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    private void ok() {
        // The flag is set before the store opens, and because check returns early once isReviewed
        // is true, the dialog is not offered again.
        ReviewManager.review(rootStage.gameData);
        Gdx.net.openURI(Url.getStoreUrl(rootStage.gameData.sessionData.lang));
        // ダイアログ消去
        closeScene();
    }

    /**
     * No leaves the review flag unset, so check can show the dialog again the next time the level
     * is a target level.
     */
    private void no() {
        // ダイアログ消去
        closeScene();
    }

    @Override
    protected boolean onBack() {
        // onBack returns false for the back action.
        return false;
    }

}
