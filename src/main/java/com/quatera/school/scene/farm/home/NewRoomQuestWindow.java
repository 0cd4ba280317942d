/*
 * Shows a pop-up announcing a chara's room quests, then sends the farm view to the room's
 * building. The caller constructs the window, calls setTextFromCharaId, then shows it.
 * setTextFromCharaId fills chara, roomId and text, which init reads to build the window, message
 * and face. The OK button closes the scene and then scrolls the farm to roomId. The room quest
 * atlas is requested in the constructor, waited for in init and released in dispose.
 */
package com.quatera.school.scene.farm.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomList;
import com.quatera.school.entity.staticdata.RoomListHolder;
import com.quatera.school.entity.staticdata.RoomQuest;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.RoomQuestManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.farm.FarmScene;
import java.util.Locale;

/**
 * Announces that a chara asks for room quests, with the chara's face and the room the quests
 * belong to. OK closes it and scrolls the farm to that room's building.
 */
public class NewRoomQuestWindow extends SceneObject {
    private final FarmScene farmScene;
    private final boolean charaHasNoRoom;
    /**
     * Set by setTextFromCharaId; init reads its id to pick the face region.
     */
    private Chara chara;
    /**
     * Stays 0 when the chara has no quest set, which makes showRoomBuilding do nothing.
     */
    private int roomId;
    private String text = "";

    /**
     * charaHasNoRoom picks the text for a chara that has no room of its own, whose quests are in
     * another chara's room.
     */
    public NewRoomQuestWindow(RootStage rootStage, FarmScene farmScene, boolean charaHasNoRoom) {
        super(rootStage);
        this.farmScene = farmScene;
        this.charaHasNoRoom = charaHasNoRoom;
        // Requested here so that init only has to wait for it; dispose releases it.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ROOM_QUEST);
    }

    /**
     * Must be called before the window is shown. The room is the one of the chara's first enabled
     * quest.
     */
    public void setTextFromCharaId(int charaId) {
        final Lang lang = rootStage.gameData.sessionData.lang;
        chara = CharaHolder.INSTANCE.findById(charaId);
        String roomName = "";
        final Array<RoomQuest> quests = RoomQuestManager.getQuestSetByCharaId(rootStage.gameData, charaId);
        // With no quests, roomName stays empty and is still passed into the localized text.
        if (quests.size > 0) {
            roomId = quests.first().room_id;
            final RoomList room = RoomListHolder.INSTANCE.findById(roomId);
            if (room != null) {
                roomName = room.getName(lang);
            }
        }
        // Both keys take the same two arguments: the chara name, then the room name.
        final String key = charaHasNoRoom ? "room_quest_text2" : "room_quest_text1";
        text = LocalizeHolder.INSTANCE.getText(key, chara.getName(lang), roomName);
    }

    @Override
    protected void init(Group content) {
        // Blocks until every queued asset is loaded, so the atlas requested in the constructor is
        // ready before get is called.
        rootStage.assetManager.finishLoading();
        final TextureAtlas atlas = rootStage.assetManager.get("image/home_quest.txt", TextureAtlas.class);

        final Group window = new Group();
        final AtlasImage windowImage = new AtlasImage(atlas.findRegion("submap_pop")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the image so it lies underneath, offset 10 right and
                // 10 down at 0.55 alpha.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
                super.draw(batch, parentAlpha);
            }
        };
        // The window group takes the scaled size so centering and anchoring work on what is drawn;
        // for example, a 300x200 image at 1.65 gives a 495x330 window.
        windowImage.setScale(windowImage.getScaleX() * 1.65f);
        window.setSize(windowImage.getWidth() * windowImage.getScaleX(), windowImage.getHeight() * windowImage.getScaleY());
        content.addActor(window);
        PositionUtil.setCenter(window, 0f, -26f);
        window.addActor(windowImage);
        PositionUtil.setCenter(windowImage, 10f, 10f);

        final AtlasImage title = new AtlasImage(atlas.findRegion("submap_title"));
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 10f, 20f);

        final TextObject message = new TextObject(rootStage, 512, 128);
        // Added to autoDisposables so the text's resources are freed together with the scene.
        autoDisposables.add(message);
        message.setFont(1);
        message.setText(text, 24, 0, ColorConstants.TEXT_BASIC, 480);
        window.addActor(message);
        PositionUtil.setCenter(message, 20f, 10f);

        final CommonSmallButton button = new CommonSmallButton(rootStage, 3) {
            @Override
            public void onClick() {
                // The window closes first, so the scroll runs on the farm view with the pop-up
                // already on its way out.
                closeScene();
                showRoomBuilding();
            }
        };
        button.setScale(0.75f);
        window.addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, 10f, 30f);

        final TextObject buttonText = new TextObject(rootStage, 512, 64);
        autoDisposables.add(buttonText);
        buttonText.setFont(1);
        buttonText.setText(LocalizeHolder.INSTANCE.getText("button_ok"), 34, 0, Color.WHITE, -1);
        button.imageGroup.addActor(buttonText);
        PositionUtil.setCenter(buttonText, 0f, 0f);

        // The window pops in after 0.5 s, as PartyUnlockRoomDecoDialog does.
        window.setOrigin(Align.center);
        // The window starts at scale 0, so nothing is visible during the 0.5 s delay. With the
        // origin at its center, it then grows from the middle over 0.5 s with pow2 easing, and the
        // pop sound plays as the growth starts.
        window.setScale(0f);
        window.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.seManager.play("se/pop.wav");
                    }
                }),
                Actions.scaleTo(1f, 1f, 0.5f, Interpolation.pow2)));

        // The face (region "face" + two-digit chara id) rises from below the bottom-left corner.
        final AtlasImage face = new AtlasImage(atlas.findRegion(String.format(Locale.ROOT, "face%1$02d", chara.id)));
        // Scales the face so it is a third of the game height tall; for example, a 200 px face
        // with GAME_HEIGHT / 3 at 240 gets scale 1.2.
        face.setScale((RootStage.GAME_HEIGHT / 3) / face.getHeight());
        content.addActor(face);
        // Only the top 30 px stay on screen at first; for example, a scaled height of 240 gives
        // hidden = 210, so the face starts 210 below its anchor. After 0.3 s it rises by 210 to
        // the anchor, then dips 10 and comes back up in a small bounce.
        final float hidden = face.getHeight() * face.getScaleY() - 30f;
        PositionUtil.setAnchor(face, Align.bottomLeft, 0f, -hidden);
        face.addAction(Actions.sequence(
                Actions.delay(0.3f),
                Actions.moveBy(0f, hidden, 0.2f),
                Actions.moveBy(0f, -10f, 0.15f),
                Actions.moveBy(0f, 10f, 0.15f)));
    }

    /**
     * Scrolls the farm to the building of the quests' room, when the farm knows it.
     */
    private void showRoomBuilding() {
        if (roomId == 0) {
            return;
        }
        // The farm returns null when it has no tile for this room, and then no scroll happens.
        final int[] tile = farmScene.getSubmapTilePosition(roomId);
        if (tile != null) {
            farmScene.scrollTo(tile[0], tile[1], 1);
        }
    }

    @Override
    protected void dispose() {
        // Pairs with the load in the constructor, so each window releases exactly what it
        // requested.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ROOM_QUEST);
    }
}
