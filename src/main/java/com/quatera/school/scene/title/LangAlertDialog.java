/*
 * Shows a language notice as a dialog. During init it loads the LANG_ALERT atlas synchronously,
 * picks a Japanese or English notice image from the session language, and adds a shrunken OK
 * button that closes the dialog. The atlas is unloaded in dispose, so the regions taken from it
 * are only valid between init and dispose.
 */
package com.quatera.school.scene.title;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;

class LangAlertDialog extends CommonMessageDialog {

    public LangAlertDialog(RootStage rootStage) {
        // Title and content are passed as empty strings because the notice text is drawn from the
        // atlas image instead.
        super(rootStage, "", "", false);
    }

    protected void init(final Group group) {
        super.init(group);

        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LANG_ALERT);
        // finishLoading blocks until the queued atlas is loaded, so the get on the next line finds
        // the asset already available.
        rootStage.assetManager.finishLoading();
        TextureAtlas textureAtlas = rootStage.assetManager.get("image/lang_alert_1.txt", TextureAtlas.class);

        String regionName = null;
        // Only JA picks the Japanese region; EN and every other language fall through to the
        // English region.
        switch (rootStage.gameData.sessionData.lang) {
                case JA:
                        regionName = "common_language_pop";
                        break;
                case EN:
        default:
                regionName = "common_language_pop_en";
                break;
        }
        AtlasImage logo = new AtlasImage(textureAtlas.findRegion(regionName));
        window.addActor(logo);
        // Shrinks the notice image to 90% of its current scale before it is anchored 65 units
        // below the window top.
        logo.setScale(logo.getScaleX() * 0.9f);
        PositionUtil.setAnchor(logo, Align.top, 0, -65);

        CommonButton buttonOk = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                LangAlertDialog.this.closeScene();
            }
        };
        window.addActor(buttonOk);
        buttonOk.setScale(1.0f);
        // The button is narrowed to 65% and flattened to 80%, and the same two factors are applied
        // to its image group, image, shadow and touch area so that all its parts keep matching
        // sizes.
        buttonOk.setSize(buttonOk.getWidth() * 0.65f, buttonOk.getHeight() * 0.8f);
        buttonOk.imageGroup.setSize(buttonOk.imageGroup.getWidth() * 0.65f, buttonOk.imageGroup.getHeight() * 0.8f);
        buttonOk.image.setScale(buttonOk.image.getScaleX() * 0.65f, buttonOk.image.getScaleY() * 0.8f);
        buttonOk.shadow.setScale(buttonOk.shadow.getScaleX() * 0.65f, buttonOk.shadow.getScaleY() * 0.8f);
        buttonOk.touchArea.setScale(buttonOk.touchArea.getScaleX() * 0.65f, buttonOk.touchArea.getScaleY() * 0.8f);
        // The children are re-centred because resizing moved their centres; the shadow is offset
        // by (5, -5) so it shows below and to the right.
        PositionUtil.setCenter(buttonOk.imageGroup, 0, 0);
        PositionUtil.setCenter(buttonOk.image, 0, 0);
        PositionUtil.setCenter(buttonOk.shadow, 5, -5);
        PositionUtil.setCenter(buttonOk.touchArea, 0, 0);
        PositionUtil.setAnchor(buttonOk, Align.bottom, -4, 65);

        // The OK label is added inside the button's image group, so it moves and scales with the
        // button and sits 3 units above centre.
        AtlasImage imgButtonOk = new AtlasImage(textureAtlas.findRegion("common_butt_OK"));
        buttonOk.imageGroup.addActor(imgButtonOk);
        PositionUtil.setCenter(imgButtonOk, 0, 3);
    }

    public void dispose() {
        super.dispose();
        // The atlas is unloaded only after the base dispose has run.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LANG_ALERT);
    }

    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
    }
}
