/*
 * Shows a one-button notice for a room that a character opens. The constructor queues the room
 * atlas, and init waits for it before building the title, the "new" badge, the message naming the
 * character and room, an OK button that closes the dialog, and the character's face rising from
 * below. Each text made through createText is kept in texts, so dispose can free them all and then
 * unload the atlas queued in the constructor. The constructor must therefore run before init, and
 * dispose must follow it exactly once, so each load has one unload.
 */
package com.quatera.school.scene.farm.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.NewIcon;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomList;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.FarmScene;
import java.util.Locale;

/**
 * Announces the room (sub-map) that a newly met character opens, with the character's face.
 * Queued by TravelScene after the collection scene of that character; OK closes it.
 */
public class UnlockRoomDialog extends CommonWindow {
    /**
     * Row that supplies the room name and required_character_id; it is read only in init.
     */
    private final RoomList room;
    /**
     * Every TextObject made by createText, freed together in dispose.
     */
    private final Array<Disposable> texts = new Array<>();

    public UnlockRoomDialog(RootStage rootStage, FarmScene farmScene, RoomList room) {
        super(rootStage);
        this.room = room;
        // The room dialogs share the home quest atlas (window and faces); released in dispose.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_UNLOCK_ROOM_DECO);
    }

    @Override
    protected void init(Group content) {
        // Blocks until every queued asset is loaded, including the atlas queued in the
        // constructor, so the assetManager.get below finds it.
        rootStage.assetManager.finishLoading();
        super.init(content);
        final TextureAtlas atlas = rootStage.assetManager.get("image/home_quest.txt", TextureAtlas.class);
        // The character provides both the name in the message and the id that picks the face
        // region.
        final Chara chara = CharaHolder.INSTANCE.findById(room.required_character_id);
        final String roomName = room.getName(rootStage.gameData.sessionData.lang);

        // Made through createText so that dispose frees it.
        final TextObject title = createText(512, 64);
        title.setFont(1);
        title.setText(LocalizeHolder.INSTANCE.getText("room_text3"), 34, 0, ColorConstants.TEXT_BASIC, -1);
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -40);

        final NewIcon newIcon = new NewIcon(rootStage);
        newIcon.setScale(0.7f);
        window.addActor(newIcon);
        PositionUtil.setAnchor(newIcon, Align.topLeft, 40, -40);

        final TextObject message = createText(512, 128);
        message.setFont(1);
        // The character name and room name fill the localized "room_unlock_text1" text, both in
        // the session language.
        message.setText(LocalizeHolder.INSTANCE.getText("room_unlock_text1", chara.getName(rootStage.gameData.sessionData.lang),
                roomName), 24, 0, ColorConstants.TEXT_BASIC, 480);
        window.addActor(message);
        PositionUtil.setCenter(message, 0, 10);

        final CommonSmallButton button = new CommonSmallButton(rootStage, 3) {
            @Override
            public void onClick() {
                // Closing the scene is the dialog's only exit.
                UnlockRoomDialog.this.closeScene();
            }
        };
        button.setScale(0.75f);
        window.addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, 0, 30);
        final TextObject buttonText = createText(512, 64);
        buttonText.setFont(1);
        buttonText.setText(LocalizeHolder.INSTANCE.getText("button_ok"), 34, 0, Color.WHITE, -1);
        // Added to the button's imageGroup, so the label follows the button's scale.
        button.imageGroup.addActor(buttonText);
        PositionUtil.setCenter(buttonText, 0, 0);

        // The face ("face" + two-digit chara id, as PartyUnlockRoomDecoDialog reads it) rises from
        // the bottom left edge.
        final AtlasImage face = new AtlasImage(atlas.findRegion(String.format(Locale.ROOT, "face%1$02d", chara.id)));
        // Scales the face to one third of the game height. For example, a face 300 high in a game
        // 900 high gets scale 300 / 300 = 1.
        face.setScale((RootStage.GAME_HEIGHT / 3f) / face.getHeight());
        content.addActor(face);
        // The negative offset is the scaled height, so the face starts just below the bottom edge
        // of the content.
        PositionUtil.setAnchor(face, Align.bottomLeft, 0, -face.getHeight() * face.getScaleY());
        // After 0.3 seconds it rises by its full scaled height, then dips 10 and returns 10. The
        // moves add up to the offset, so it ends flush with the edge.
        face.addAction(Actions.sequence(
                Actions.delay(0.3f),
                Actions.moveBy(0, face.getHeight() * face.getScaleY(), 0.2f),
                Actions.moveBy(0, -10, 0.15f),
                Actions.moveBy(0, 10, 0.15f)));
    }

    @Override
    public void dispose() {
        // Texts are freed after the window's own dispose, and the atlas is unloaded last.
        super.dispose();
        for (Disposable text : texts) {
            text.dispose();
        }
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_UNLOCK_ROOM_DECO);
    }

    /**
     * Every text goes through here so that none is missed in dispose.
     */
    private TextObject createText(int width, int height) {
        final TextObject text = new TextObject(rootStage, width, height);
        texts.add(text);
        return text;
    }
}
