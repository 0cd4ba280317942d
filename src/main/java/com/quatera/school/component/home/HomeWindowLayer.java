/*
 * Places animated window sprites over a 1024×768 room. Rooms 1, 4 and 5 get one window, room 3
 * gets two, and other ids get none. Each window loads its frame names and speed from the room
 * list, loops them, and swaps the displayed sprite to the current frame on every act.
 */
package com.quatera.school.component.home;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.RoomList;
import com.quatera.school.entity.staticdata.RoomListHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class HomeWindowLayer extends Group {
    public HomeWindowLayer(final RootStage rootStage, final int roomId) {
        setSize(1024, 768);
        if (roomId == 1) {
            final AnimationHomeWindow window = new AnimationHomeWindow(rootStage, roomId);
            // Each window scale is divided by TextureAtlasConstants.SCALE, so the window shrinks
            // as that constant grows.
            window.setScale(5.1000004f / TextureAtlasConstants.SCALE);
            addActor(window);
            PositionUtil.setCenter(window, -500, -180);
        } else if (roomId == 3) {
            final AnimationHomeWindow window = new AnimationHomeWindow(rootStage, roomId);
            window.setScale(5.1000004f / TextureAtlasConstants.SCALE);
            addActor(window);
            PositionUtil.setCenter(window, -460, -120);

            // The second window in room 3 is built the same way and placed 220 units to the right
            // of the first.
            final AnimationHomeWindow window2 = new AnimationHomeWindow(rootStage, roomId);
            window2.setScale(5.1000004f / TextureAtlasConstants.SCALE);
            addActor(window2);
            PositionUtil.setCenter(window2, -240, -120);
        } else if (roomId == 4) {
            final AnimationHomeWindow window = new AnimationHomeWindow(rootStage, roomId);
            window.setScale(5.04f / TextureAtlasConstants.SCALE);
            addActor(window);
            PositionUtil.setCenter(window, -400, -145);
        } else if (roomId == 5) {
            final AnimationHomeWindow window = new AnimationHomeWindow(rootStage, roomId);
            window.setScale(5.04f / TextureAtlasConstants.SCALE);
            addActor(window);
            PositionUtil.setCenter(window, 20, -85);
        }
    }

    /**
     * A window actor whose AtlasImage child shows one looping frame sequence. time keeps growing,
     * and the LOOP play mode wraps it.
     */
    private static class AnimationHomeWindow extends AbstractComponent {
        private final int roomId;
        private AtlasImage image;
        private TextureRegionAnimation animation;
        private float time = 0F;
        private Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
        private final RootStage rootStage;

        AnimationHomeWindow(RootStage rootStage, final int roomId){
            this.rootStage = rootStage;
            this.roomId = roomId;
        }

        @Override
        public void init() {
            final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.HOME_WINDOW, TextureAtlas.class);
            final Array<TextureAtlas.AtlasRegion> regions = new Array<>();
            final RoomList list = RoomListHolder.INSTANCE.findById(roomId);
            // Frame names come from the room list. With no names, init returns before the
            // animation and image are built.
            final String[] region_names = list.anime_file_name;
            if (region_names.length == 0) return;
            for (String name : region_names) {
                final TextureAtlas.AtlasRegion region = atlas.findRegion(name);
                // sprites and regions are filled in the same order, so an animation frame index
                // picks the matching sprite.
                sprites.add(new TextureAtlas.AtlasSprite(region));
                regions.add(region);
            }
            // anime_speed is milliseconds per frame, e.g. 100 becomes 0.1 s.
            final float animation_speed = list.anime_speed / 1000F;
            this.animation = new TextureRegionAnimation(animation_speed, regions, Animation.PlayMode.LOOP);
            // The image shows the first frame until act updates it.
            this.addActor(image = new AtlasImage(regions.first()));
        }

        @Override
        public void act(final float delta) {
            super.act(delta);
            time += delta;
            // Only the frame index is read from the animation; the displayed sprite is the
            // pre-built one at that index.
            final int index = animation.getKeyFrameIndex(time);
            image.updateAtlasSprite(sprites.get(index));
        }
    }
}
