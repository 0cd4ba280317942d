package com.quatera.school.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.FarmBgDeco;
import com.quatera.school.entity.FarmBgDecoHolder;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.scene.farm.FarmLogic;
import com.quatera.school.scene.party.PartyManager;

/**
 * The sub-map buildings of the background (FarmBgDecoHolder: rooms 2 to 6). Room 1 is a deco on
 * the tile grid instead. A building of an open room plays its animation; a closed one shows its
 * initial state. A flag stands at flagPosition while a party is held in the room.
 */
public class FarmBgGroup7 extends Group {
    private final FarmLogic farmLogic;
    private final IntMap<SubMapDecoObject> objects = new IntMap<>();
    private GameData gameData;

    public FarmBgGroup7(AssetManager assetManager, FarmLogic farmLogic) {
        this.farmLogic = farmLogic;
        final TextureAtlas atlas = assetManager.get(TextureAtlasConstants.BGDECO_SUBMAP, TextureAtlas.class);
        for (final FarmBgDeco data : FarmBgDecoHolder.INSTANCE.findAll()) {
            final SubMapDecoObject object = new SubMapDecoObject(atlas, data);
            objects.put(data.roomListId, object);
            addActor(object);
        }
        // Parties open and end with time, so the flags are checked every second.
        addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                updateFlags();
            }
        }))));
    }

    public void refresh(GameData gameData) {
        this.gameData = gameData;
        for (final SubMapDecoObject object : objects.values()) {
            object.setOpen(farmLogic.isRoomUnlocked(gameData, object.data.roomListId));
        }
        updateFlags();
    }

    /**
     * The building of a room (2 to 6), or null for any other id.
     */
    public Actor getFarmBgSubMapDecoObject(int subMapId) {
        return objects.get(subMapId);
    }

    /**
     * The room whose building contains the point (this group's coordinates, the same as the farm
     * layers'), or 0.
     */
    public int findSubMapAt(float x, float y) {
        for (final SubMapDecoObject object : objects.values()) {
            if (object.getX() <= x && x <= object.getX() + object.getWidth()
                    && object.getY() <= y && y <= object.getY() + object.getHeight()) {
                return object.data.roomListId;
            }
        }
        return 0;
    }

    private void updateFlags() {
        if (gameData == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        for (final SubMapDecoObject object : objects.values()) {
            object.flag.setVisible(PartyManager.openPartyByRoom(gameData, now, object.data.roomListId));
        }
    }

    /**
     * One building: the body (fileName), the animation layer above it (animeData frames, or
     * baseName while the room is closed) and the party flag. Its bottom centre stands on the
     * bottom corner of the building's front tile (tileX, tileY), moved by (x, y).
     */
    private class SubMapDecoObject extends Group {
        final FarmBgDeco data;
        final AtlasImage body;
        final AtlasImage anime;
        final AtlasImage flag;
        private final TextureAtlas atlas;

        SubMapDecoObject(TextureAtlas atlas, FarmBgDeco data) {
            this.atlas = atlas;
            this.data = data;
            body = new AtlasImage(atlas.findRegion(data.fileName));
            body.setOrigin(0, 0);
            body.setScale(DecoImage.BASE_SCALE);
            setSize(body.getWidth() * DecoImage.BASE_SCALE, body.getHeight() * DecoImage.BASE_SCALE);
            addActor(body);

            anime = new AtlasImage(0, 0);
            anime.setOrigin(0, 0);
            anime.setScale(DecoImage.BASE_SCALE);
            addActor(anime);

            flag = new AtlasImage(atlas.findRegion("party_flag"));
            addActor(flag);
            PositionUtil.setCenter(flag, data.flagPosition[0], data.flagPosition[1]);
            flag.setVisible(false);

            final float[] pos = PositionUtil.getFarmPosition(data.tileX, data.tileY);
            setPosition(pos[0] + data.x, pos[1] + data.y, Align.bottom);
        }

        void setOpen(boolean open) {
            anime.clearActions();
            anime.clearSprite();
            if (open && data.animeData != null) {
                anime.addAction(Actions.forever(animation()));
            } else if (data.baseName != null) {
                anime.updateAtlasRegion(atlas.findRegion(data.baseName));
            }
        }

        /**
         * One pass over the frames, each shown for its time. Built anew for every start, since
         * removed actions go back to their pools.
         */
        private SequenceAction animation() {
            final SequenceAction animation = Actions.sequence();
            for (final FarmBgDeco.BgAnime frame : data.animeData) {
                final TextureAtlas.AtlasRegion region = atlas.findRegion(frame.key);
                animation.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        anime.updateAtlasRegion(region);
                    }
                }));
                animation.addAction(Actions.delay(frame.time));
            }
            return animation;
        }
    }
}
