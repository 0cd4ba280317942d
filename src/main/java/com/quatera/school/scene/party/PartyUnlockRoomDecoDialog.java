/*
 * Shows a window announcing that a room decoration has been unlocked for a character. The window
 * holds a localized message with the character's name, the decoration image, a "new" badge and an
 * OK button, and the character's face slides up from below. The constructor only queues the
 * PARTY_UNLOCK_ROOM_DECO atlas. init then waits for loading to finish, reads the home_quest atlas
 * and builds every actor. Pressing OK fades out, closes this dialog, the effect scene and that
 * scene's party scene, then fades back in. dispose releases the collected text objects and unloads
 * the queued atlas.
 */
package com.quatera.school.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.NewIcon;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import java.util.Locale;

/**
 * 新しい部屋の装飾アイテムを解放の際の説明ダイアログ.
 */
public class PartyUnlockRoomDecoDialog extends CommonWindow {
    /** OKボタン */
    CommonSmallButton button;
    /**
     * Text objects created in init are collected here so that dispose can release them.
     */
    private Array<Disposable> autoDisposables = new Array<>();
    private int charaId;
    private int roomDecoId;
    private PartyEffectScene effectScene;

    public PartyUnlockRoomDecoDialog(final RootStage rootStage, final PartyEffectScene effectScene, int charaId, int roomDecoId) {
        super(rootStage);
        // init gives the window its own delayed scale-up action at its end.
        useAnimation = false;
        this.charaId = charaId;
        this.roomDecoId = roomDecoId;
        this.effectScene = effectScene;
        // This call only queues the load; init must call finishLoading before any atlas region is
        // read.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_UNLOCK_ROOM_DECO);
    }

    @Override
    protected void init(Group content) {
        // アトラスの読み込み終了を待機
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/home_quest.txt", TextureAtlas.class);
        // The result is dereferenced without a check, so charaId must name an existing character.
        Chara chara = CharaHolder.INSTANCE.findById(charaId);

        TextureAtlas.AtlasRegion window_region = atlas.findRegion("submap_pop");
        // The shadow is drawn first, at alpha 0.55 and offset (10, -10), so the window image
        // covers it.
        AtlasImage windowImage = new AtlasImage(window_region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
                super.draw(batch, parentAlpha);
            }
        };
        windowImage.setScale(windowImage.getScaleX() * 1.65f);
        // The window is sized to the scaled image, so anchoring children within the window uses
        // the 1.65x size.
        window.setSize(windowImage.getWidth() * windowImage.getScaleX(), windowImage.getHeight() * windowImage.getScaleY());
        content.addActor(window);
        PositionUtil.setCenter(window, 0f, -26f);
        window.addActor(windowImage);
        PositionUtil.setCenter(windowImage, 10f, 10f);

        TextObject text = new TextObject(rootStage, 512, 64);
        autoDisposables.add(text);
        text.setFont(1);
        // The party_text13 message is filled with the character's name in the session language, at
        // size 24.
        text.setText(LocalizeHolder.INSTANCE.getText("party_text13", chara.getName(rootStage.gameData.sessionData.lang)), 24, 0, ColorConstants.TEXT_BASIC, -1);
        window.addActor(text);
        PositionUtil.setAnchor(text, 2, 20, -35);

        Actor deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, roomDecoId);
        int MAX_SIZE = 240;
        // This caps the decoration's height at 240. For example, a height of 300 gives 240 / 300 =
        // 0.8. The new scale is computed from the unscaled height, so it replaces whatever scale
        // the factory set.
        if (MAX_SIZE < deco.getHeight() * deco.getScaleX()) {
            deco.setScale(MAX_SIZE / deco.getHeight());
        }
        window.addActor(deco);
        PositionUtil.setAnchor(deco, 1,10,10);

        NewIcon newIcon = new NewIcon(rootStage);
        window.addActor(newIcon);
        newIcon.setScale(0.7f);
        PositionUtil.setAnchor(newIcon, 1,10,-70);

        //OKボタン
        button = new CommonSmallButton(rootStage, 3) {
            @Override
            public void onClick() {
                // The scene changes run only after the fade-out completes, so the closing is
                // hidden behind the fade.
                rootStage.fadeLayer.fadeOut(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog closes first, then the effect scene, then the party scene
                        // behind it, and only after that does the screen fade back in.
                        PartyUnlockRoomDecoDialog.this.closeScene();
                        effectScene.closeScene();
                        effectScene.partyScene.closeScene();
                        rootStage.fadeLayer.fadeIn(null);
                    }
                });
            }
        };
        button.setScale(0.75f);
        window.addActor(button);
        PositionUtil.setAnchor(button, 1,10,-155);

        // ボタンテキスト
        TextObject buttonText = new TextObject(rootStage, 512, 64);
        final String text_str = LocalizeHolder.INSTANCE.getText("button_ok");
        buttonText.setFont(1);
        buttonText.setText(text_str, 34, 0, Color.WHITE, -1);
        // The label is added to the button's imageGroup so that it scales and moves together with
        // the button.
        button.imageGroup.addActor(buttonText);
        PositionUtil.setCenter(buttonText, 0f, 0f);
        autoDisposables.add(buttonText);

        // 初期アニメーション
        window.setOrigin(Align.bottomLeft);
        window.setScale(0f);
        SequenceAction modalOpenAction = Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.seManager.play("se/pop.wav");
                    }
                }),
                Actions.scaleTo(1f, 1f, 0.5f, Interpolation.pow2));
        window.addAction(modalOpenAction);

        // The region name is "face" plus the id padded to two digits, so id 7 becomes "face07".
        // Locale.ROOT keeps the digits ASCII.
        AtlasImage charaImage = new AtlasImage(atlas.findRegion(String.format(Locale.ROOT, "face%1$02d", chara.id)));
        // The scale makes the face's drawn height one third of GAME_HEIGHT.
        charaImage.setScale((RootStage.GAME_HEIGHT / 3) / charaImage.getHeight());
        content.addActor(charaImage);
        // The y offset pushes the face down by its scaled height minus 30, plus a margin derived
        // from the content height and WIDE_SCALE. The first moveBy below reverses exactly that
        // height minus 30.
        PositionUtil.setAnchor(charaImage, 12,0f, -((content.getHeight() - content.getHeight()*RootStage.WIDE_SCALE)/2f/RootStage.WIDE_SCALE) -charaImage.getHeight() * charaImage.getScaleY() + 30f);
        // After 0.3 s the face rises into place over 0.2 s, then dips 10 px and returns, each step
        // taking 0.15 s.
        charaImage.addAction(
                Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.moveBy(0f, charaImage.getHeight() * charaImage.getScaleY() -30f, 0.2f),
                        Actions.moveBy(0f, -10f, 0.15f),
                        Actions.moveBy(0f, 10f, 0.15f))
        );
    }

    @Override
    public void dispose() {
        super.dispose();
        // The texts are disposed after super.dispose, and the list is then emptied so no reference
        // to a disposed object remains.
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
        autoDisposables.clear();
        // This pairs with the load queued in the constructor.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_UNLOCK_ROOM_DECO);
    }
}
