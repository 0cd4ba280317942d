package com.quatera.school.scene.farm.farmlayer;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.EmoObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.CharacterHouseData;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.scene.characterhouse.view.CharacterHouseScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.TutorialArrow;

/**
 * The character house on the farm ("charahouse" of the BGDECO_SUBMAP atlas), shown once
 * CharacterHouseLogic enables it. While a favourite character has a present ready, a balloon floats
 * above the house; tapping the balloon receives every ready present, tapping the house opens
 * CharacterHouseScene.
 */
public class CharacterHouseDecoLayer extends Group {
    /**
     * Front tile of the house, outside the lower right edge of the map (no data places it).
     */
    private static final int HOUSE_TILE_X = 84;
    private static final int HOUSE_TILE_Y = 40;
    /**
     * The gacha character story whose step ENTER_CHARA_HOUSE_PHASE sends the player in here.
     */
    private static final int GACHA_CHARA_STORY_ID = 19;

    private final RootStage rootStage;
    private final Group house = new Group();
    private EmoObject balloon;
    private TutorialArrow arrow;

    public CharacterHouseDecoLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        // Presents become ready with time.
        addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                updateBalloon();
            }
        }))));
    }

    public void refresh() {
        house.clearChildren();
        house.remove();
        balloon = null;
        if (!CharacterHouseLogic.isEnabled(rootStage.gameData)) {
            return;
        }
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BGDECO_SUBMAP, TextureAtlas.class);
        final AtlasImage image = new AtlasImage(atlas.findRegion("charahouse"));
        image.setOrigin(0, 0);
        image.setScale(DecoImage.BASE_SCALE);
        house.setSize(image.getWidth() * DecoImage.BASE_SCALE, image.getHeight() * DecoImage.BASE_SCALE);
        house.addActor(image);
        final float[] pos = PositionUtil.getFarmPosition(HOUSE_TILE_X, HOUSE_TILE_Y);
        house.setPosition(pos[0], pos[1], Align.bottom);
        addActor(house);
        if (arrow != null) {
            placeArrow();
        }
        updateBalloon();
    }

    /**
     * Points the story arrow at the house. The house shows from this story step on, so it is
     * refreshed first.
     */
    public void showArrowOnDeco() {
        if (arrow == null) {
            arrow = new TutorialArrow(rootStage);
        }
        refresh();
    }

    public void hideArrowOnDeco() {
        if (arrow != null) {
            arrow.remove();
            arrow = null;
        }
    }

    /**
     * Answers a tap at (x, y), this layer's coordinates. Returns false when the house is not
     * there. In a story only the gacha character story may open the house.
     */
    public boolean tap(final FarmScene farmScene, float x, float y) {
        if (house.getParent() == null) {
            return false;
        }
        final Actor hit = house.hit(x - house.getX(), y - house.getY(), false);
        if (hit == null) {
            return false;
        }
        if (farmScene.storyManager.isActive()) {
            if (farmScene.storyManager.story_id == GACHA_CHARA_STORY_ID) {
                openHouse(farmScene);
            }
            return true;
        }
        if (balloon != null && hit.isDescendantOf(balloon)) {
            receivePresents(farmScene);
        } else {
            openHouse(farmScene);
        }
        return true;
    }

    private void placeArrow() {
        house.addActor(arrow);
        arrow.setPosition(house.getWidth() / 2, house.getHeight(), Align.bottom);
    }

    private void openHouse(final FarmScene farmScene) {
        new CharacterHouseScene(rootStage, farmScene) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                // The house covers the screen; the farm is shown again when it closes.
                farmScene.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                // Also when the gacha character story's end closes it, not its close button.
                farmScene.setVisible(true);
            }
        }.showQueue();
    }

    private boolean isPresentReady(GameData gameData, long now) {
        for (final Integer charaId : CharacterHouseLogic.getFavoriteCharaIds(gameData)) {
            if (CharacterHouseLogic.isRewardEnable(gameData, charaId, now)) {
                return true;
            }
        }
        return false;
    }

    private void updateBalloon() {
        if (house.getParent() == null) {
            return;
        }
        final boolean ready = isPresentReady(rootStage.gameData, System.currentTimeMillis());
        if (ready && balloon == null) {
            balloon = new EmoObject(rootStage, EmoObject.EmoType.COIN);
            house.addActor(balloon);
            PositionUtil.setAnchor(balloon, Align.bottom, 0, house.getHeight());
            balloon.startAnimation(1f);
        } else if (!ready && balloon != null) {
            balloon.remove();
            balloon = null;
        }
    }

    /**
     * Pays every ready present and draws the next one (initReward), one fly-in effect per part,
     * a second apart.
     */
    private void receivePresents(FarmScene farmScene) {
        final GameData gameData = rootStage.gameData;
        final long now = System.currentTimeMillis();
        final Vector2 from = house.localToStageCoordinates(new Vector2(house.getWidth() / 2, house.getHeight()));
        final int x = (int) from.x;
        final int y = (int) from.y;
        float delay = 0;
        for (final Integer charaId : CharacterHouseLogic.getFavoriteCharaIds(gameData)) {
            if (!CharacterHouseLogic.isRewardEnable(gameData, charaId, now)) {
                continue;
            }
            final CharacterHouseData.SearchCharaReward reward = CharacterHouseLogic.getGachaCharaReward(gameData, charaId);
            CharacterHouseLogic.receiveRewards(gameData, charaId, now);
            CharacterHouseLogic.initReward(gameData, charaId, now);
            if (reward == null) {
                continue;
            }
            if (reward.shell > 0) {
                rootStage.effectLayer.showGetShell(farmScene, reward.shell, x, y, delay++);
            }
            if (reward.xp > 0) {
                rootStage.effectLayer.showGetXp(farmScene, reward.xp, x, y, delay++);
            }
            if (reward.item_number > 0) {
                rootStage.effectLayer.showGetItem(farmScene, reward.item_id, reward.item_number, x, y, delay++);
            }
        }
        updateBalloon();
    }
}
