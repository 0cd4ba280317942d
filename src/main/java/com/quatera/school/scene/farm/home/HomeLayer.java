package com.quatera.school.scene.farm.home;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.entity.HomeTileData;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.home.homelayer.HomeMoveDecoLayer;
import com.quatera.school.scene.farm.home.homelayer.deco.HomeStoryChara;
import com.quatera.school.scene.party.PartyEffectScene;

/**
 * The room inside HomeScene's scroll pane: the room picture (PartyEffectScene.createRoomBackground),
 * the placed decos sorted by HomeTileData order with the story charas put between them, and the
 * moving-deco layer. Every layer is ROOM_WIDTH x ROOM_HEIGHT and scaled together by setHomeScale;
 * the group itself takes the scaled size for the scroll pane.
 */
public class HomeLayer extends Group implements Disposable {
    public static final float ROOM_WIDTH = 1024;
    public static final float ROOM_HEIGHT = 768;
    /**
     * Largest zoom, relative to the smallest one (the room just covering the screen).
     */
    private static final float MAX_ZOOM = 2f;

    public HomeMoveDecoLayer homeMoveDecoLayer;
    public Array<HomeStoryChara> storyCharas = new Array<>();

    private final RootStage rootStage;
    private final HomeScene homeScene;
    private final Group roomLayer = new Group();
    private final Group decoLayer = new Group();
    private final Array<HomeTileData> decoSort = new Array<>();
    private Array<String> roomTextures = new Array<>();
    private float homeScale = 1;
    private float startScale;

    public HomeLayer(RootStage rootStage, HomeScene homeScene) {
        this.rootStage = rootStage;
        this.homeScene = homeScene;
        homeMoveDecoLayer = new HomeMoveDecoLayer(rootStage, homeScene);
        roomLayer.setSize(ROOM_WIDTH, ROOM_HEIGHT);
        decoLayer.setSize(ROOM_WIDTH, ROOM_HEIGHT);
        homeMoveDecoLayer.setSize(ROOM_WIDTH, ROOM_HEIGHT);
        // Drawing order: room picture, decos and charas, then the deco being moved.
        addActor(roomLayer);
        addActor(decoLayer);
        addActor(homeMoveDecoLayer);
        setSize(ROOM_WIDTH, ROOM_HEIGHT);

        addListener(new ActorGestureListener(15, 0.2f, 0.5f, 1f) {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The second finger starts a pinch from the current scale and scroll.
                if (pointer == Input.Buttons.RIGHT) {
                    beginHomeScale();
                }
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                homeZoom(initialDistance, distance);
            }
        });
    }

    /**
     * The current room's tile grid, indexed [y][x].
     */
    public HomeTileData[][] getCurrentTiles() {
        return homeScene.currentRoom.deco;
    }

    /**
     * Draws the room with the given wallpaper and floor. The new textures are loaded before the
     * previous ones are unloaded, so a texture used by both stays loaded.
     */
    public void showRoom(int wallpaperId, int floorId) {
        final Array<String> previous = roomTextures;
        roomTextures = new Array<>();
        roomLayer.clearChildren();
        roomLayer.addActor(PartyEffectScene.createRoomBackground(rootStage, homeScene.currentRoom.id, wallpaperId, floorId, roomTextures));
        unloadTextures(previous);
    }

    /**
     * Rebuilds the deco layer from the room's tile grid: every non-blocker tile gets its deco
     * (created when missing), flip and position, in sort order, and the story charas are put
     * between them.
     */
    public void refresh() {
        decoSort.clear();
        for (HomeTileData[] row : getCurrentTiles()) {
            for (HomeTileData td : row) {
                if (td != null && td.blocker == 0) {
                    td.refresh(rootStage, homeScene, td);
                    decoSort.add(td);
                }
            }
        }
        decoSort.sort();
        decoLayer.clearChildren();
        for (HomeTileData td : decoSort) {
            decoLayer.addActor(td.deco);
        }
        refreshChara();
    }

    /**
     * Each chara goes just below the first deco that sorts at or after its own tile, so decos in
     * front of it are drawn over it. Charas behind no deco go on top.
     */
    public void refreshChara() {
        for (HomeStoryChara chara : storyCharas) {
            chara.remove();
        }
        for (HomeStoryChara chara : storyCharas) {
            final int sort = sortValue(chara);
            HomeTileData front = null;
            for (HomeTileData td : decoSort) {
                if (td.sortValue() >= sort) {
                    front = td;
                    break;
                }
            }
            if (front != null) {
                decoLayer.addActorBefore(front.deco, chara);
            } else {
                decoLayer.addActor(chara);
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Story charas walk, so their place among the decos is updated every frame.
        if (storyCharas.size > 0) {
            refreshChara();
        }
    }

    /**
     * Sort value of the tile under the chara's feet, counted like a 1 x 1 deco there.
     */
    private int sortValue(HomeStoryChara chara) {
        final int[] tile = PositionUtil.getHomeTilePosition(chara.getX() + chara.getWidth() / 2,
                chara.getY() + PositionUtil.HOME_GRID_H / 2f, 1);
        return tile[0] + tile[1] - 2;
    }

    /**
     * The smallest scale at which the room covers the scroll pane.
     */
    public float getMinScale() {
        return Math.max(homeScene.scroll.getWidth() / ROOM_WIDTH, homeScene.scroll.getHeight() / ROOM_HEIGHT);
    }

    /**
     * Sets the scale, clamped to [getMinScale(), getMinScale() * MAX_ZOOM], and keeps it in
     * sessionData.homeScale for the next visit.
     */
    public void setHomeScale(float scale) {
        final float min = getMinScale();
        homeScale = Math.max(min, Math.min(min * MAX_ZOOM, scale));
        rootStage.gameData.sessionData.homeScale = homeScale;
        setSize(ROOM_WIDTH * homeScale, ROOM_HEIGHT * homeScale);
        roomLayer.setScale(homeScale);
        decoLayer.setScale(homeScale);
        homeMoveDecoLayer.setScale(homeScale);
        homeScene.scroll.layout();
    }

    /**
     * Snapshot for a zoom gesture. The visual scroll is updated first so the scroll position
     * matches the screen.
     */
    public void beginHomeScale() {
        homeScene.scroll.updateVisualScroll();
        startScale = homeScale;
    }

    /**
     * A negative initialDistance only takes a new start snapshot. Otherwise the scale becomes the
     * snapshot scale times distance / initialDistance, keeping the point at the centre of the
     * screen in place.
     */
    public void homeZoom(float initialDistance, float distance) {
        if (initialDistance < 0) {
            beginHomeScale();
            return;
        }
        final float before = homeScale;
        final float halfWidth = homeScene.scroll.getWidth() / 2;
        final float halfHeight = homeScene.scroll.getHeight() / 2;
        // The room point now at the centre of the screen, in scaled coordinates.
        final float centerX = homeScene.scroll.getScrollX() + halfWidth;
        final float centerY = homeScene.scroll.getScrollY() + halfHeight;
        setHomeScale(startScale * distance / initialDistance);
        final float delta = homeScale / before;
        homeScene.scroll.setScrollX(centerX * delta - halfWidth);
        homeScene.scroll.setScrollY(centerY * delta - halfHeight);
        homeScene.scroll.updateVisualScroll();
    }

    /**
     * Smallest scale, centred horizontally and scrolled to the bottom, where the floor is.
     */
    public void defaultCamera() {
        setHomeScale(getMinScale());
        homeScene.scroll.setScrollPercentX(0.5f);
        homeScene.scroll.setScrollPercentY(1f);
        homeScene.scroll.updateVisualScroll();
    }

    /**
     * Unloads the room textures.
     */
    @Override
    public void dispose() {
        unloadTextures(roomTextures);
        roomTextures = new Array<>();
    }

    private void unloadTextures(Array<String> textures) {
        for (String filePath : textures) {
            Logger.debug(String.format("ResourceManager#unloadHomeBgTexture %s", filePath));
            ResourceManager.INSTANCE.unloadHomeTexture(filePath);
        }
    }
}
