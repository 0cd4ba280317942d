package com.quatera.school.scene.farm;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.EmoObject;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Ai;
import com.quatera.school.entity.staticdata.AiHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.TileUtil;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.scene.farm.farmlayer.DecoLayer;
import com.quatera.school.scene.farm.farmlayer.MoveDecoLayer;
import com.quatera.school.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.school.scene.farm.farmlayer.chara.RandomWalkChara;
import com.quatera.school.scene.farm.farmlayer.deco.FarmExpansion;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.party.PartyScene;

/**
 * The player's own farm: the layers of AbstractFarmLayer over rootStage.gameData, plus the layer
 * of the deco being placed, taps on the ground (character house, expansion boards, room
 * buildings), the way into the rooms and the balloons of the walking characters.
 */
public class FarmLayer extends AbstractFarmLayer {
    private static final EmoObject.EmoType[] EMOTIONS = {
            EmoObject.EmoType.NOTE, EmoObject.EmoType.SUN, EmoObject.EmoType.HEART, EmoObject.EmoType.LIGHT};

    public FarmScene farmScene;
    public MoveDecoLayer moveDecoLayer;

    public FarmLayer(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, farmScene.farmLogic);
        this.farmScene = farmScene;
        this.currentUserData = rootStage.gameData;
        moveDecoLayer = new MoveDecoLayer(rootStage, this);
    }

    @Override
    protected FarmScroll getScroll() {
        return farmScene.scroll;
    }

    @Override
    protected FarmLayer getWalkLayer() {
        return this;
    }

    /**
     * Adds the layer of the deco being placed above the decos, routes ground taps, and starts at
     * the scale kept in the session (the base init sets 0.75 first).
     */
    @Override
    public void init() {
        final float keptScale = rootStage.gameData.sessionData.farmScale;
        super.init();
        addActorAfter(decoLayer, moveDecoLayer);
        decoLayer.setGroundTapListener(new DecoLayer.GroundTapListener() {
            @Override
            public void onGroundTap(float x, float y) {
                tapGround(x, y);
            }
        });
        setFarmScale(MathUtils.clamp(keptScale, PositionUtil.MIN_SCALE, PositionUtil.MAX_SCALE));
    }

    /**
     * Also scales the move layer and keeps the scale in the session for the next farm.
     */
    @Override
    public void setFarmScale(final float scale) {
        super.setFarmScale(scale);
        moveDecoLayer.setScale(scale);
        rootStage.gameData.sessionData.farmScale = scale;
    }

    /**
     * Builds the farm once the scroll pane exists: deco objects for the placed tiles, function-deco
     * numbers, walking characters, the draw order, the buildings, the view centred, and the balloon
     * lotteries.
     */
    void showFarm() {
        final GameData gameData = rootStage.gameData;
        // putTile writes blocker tiles into the grid, so the placed tiles are collected first.
        final Array<TileData> placed = new Array<>();
        for (final TileData[] column : gameData.tiles) {
            for (final TileData td : column) {
                if (td != null && td.blocker == 0) {
                    placed.add(td);
                }
            }
        }
        for (final TileData td : placed) {
            TileUtil.putTile(rootStage, gameData.tiles, this, td);
        }
        farmLogic.calcFunc2Position(gameData);
        setupFarmChara(true);
        refresh();
        bgLayer.updateGameData(gameData);

        final FarmScroll scroll = getScroll();
        scroll.layout();
        scroll.setScrollPercentX(0.5f);
        scroll.setScrollPercentY(0.5f);
        scroll.updateVisualScroll();
        // StoryManager's story start reads startScale as the current scale.
        beginFarmScale();

        startBalloonLotteries();
    }

    /**
     * With randomPosition the walkers go to random free tiles and start walking; without it they
     * are created unplaced.
     */
    public void setupFarmChara(final boolean randomPosition) {
        createFarmCharas(rootStage.gameData, randomPosition);
    }

    /**
     * A character just met on a travel joins the farm (in the costume of its group's favourite).
     */
    public void newLiveChara(int charaId) {
        final RandomWalkChara chara = new RandomWalkChara(rootStage, rootStage.assetManager, rootStage.gameData, farmLogic,
                this, CharacterHouseLogic.getCostumeId(rootStage.gameData, charaId));
        farmCharas.add(chara);
        chara.randomPosition();
        refreshChara();
    }

    /**
     * Opens the room over the farm. With showParty the party scene of that room follows (the
     * party balloon and its tutorial step send the player there).
     */
    public void gotoSubMap(final int roomId, final boolean showParty) {
        if (farmScene.homeScene != null) {
            return;
        }
        // A popup that sends the player here (the party balloon) may still be closing: the room
        // waits for it, as scenes leave the back stack in the reverse order of showing.
        if (rootStage.popupLayer.getQueueSize() > 0) {
            addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    gotoSubMap(roomId, showParty);
                }
            })));
            return;
        }
        new HomeScene(rootStage, farmScene, roomId).showScene(farmScene.contentLayer);
        if (showParty) {
            new PartyScene(rootStage, farmScene.homeScene).showQueue();
        }
    }

    /**
     * A tap on bare ground: the character house first (it also answers in its story), then, when
     * the farm takes touches, an expansion board or the building of an open room.
     */
    private void tapGround(float x, float y) {
        if (characterHouseDecoLayer.tap(farmScene, x, y)) {
            return;
        }
        if (!farmLogic.canTouch()) {
            return;
        }
        final int expansionId = expansionLayer.findBoard(x, y);
        if (expansionId != 0) {
            FarmExpansion.onTapBoard(rootStage, farmScene, expansionId, new Runnable() {
                @Override
                public void run() {
                    expansionLayer.refresh(rootStage.gameData);
                }
            });
            return;
        }
        final int roomId = bgLayer.bgGroup7.findSubMapAt(x, y);
        if (roomId != 0 && farmLogic.isRoomUnlocked(rootStage.gameData, roomId)) {
            gotoSubMap(roomId, false);
        }
    }

    /**
     * The Ai settings (seconds): every chara_icon_interval one walker without a balloon gets an
     * xp icon; every emo_lottery_time each walker without a balloon shows an emotion for
     * emo_display_time with emo_display_percentage percent, while fewer than emo_display_limit
     * walkers carry a balloon.
     */
    private void startBalloonLotteries() {
        final Ai ai = AiHolder.INSTANCE.select();
        if (ai == null) {
            return;
        }
        if (ai.chara_icon_interval > 0) {
            addAction(Actions.forever(Actions.delay(ai.chara_icon_interval, Actions.run(new Runnable() {
                @Override
                public void run() {
                    drawIcon(ai);
                }
            }))));
        }
        if (ai.emo_lottery_time > 0) {
            addAction(Actions.forever(Actions.delay(ai.emo_lottery_time, Actions.run(new Runnable() {
                @Override
                public void run() {
                    drawEmotions(ai);
                }
            }))));
        }
    }

    private void drawIcon(Ai ai) {
        if (farmScene.storyManager.isActive()) {
            return;
        }
        final int xp = farmLogic.rollIconXp(rootStage.gameData, ai);
        if (xp <= 0) {
            return;
        }
        final Array<RandomWalkChara> free = walkers(false);
        if (free.size > 0) {
            free.random().showXpIcon(xp);
        }
    }

    private void drawEmotions(Ai ai) {
        if (farmScene.storyManager.isActive()) {
            return;
        }
        int shown = walkers(true).size;
        for (final RandomWalkChara chara : walkers(false)) {
            if (shown >= ai.emo_display_limit) {
                return;
            }
            if (MathUtils.random(1, 100) <= ai.emo_display_percentage) {
                chara.showEmo(EMOTIONS[MathUtils.random(EMOTIONS.length - 1)], ai.emo_display_time);
                shown++;
            }
        }
    }

    /**
     * The walkers with (or without) a balloon.
     */
    private Array<RandomWalkChara> walkers(boolean withBalloon) {
        final Array<RandomWalkChara> result = new Array<>();
        for (final FarmChara chara : farmCharas) {
            if (chara instanceof RandomWalkChara && ((RandomWalkChara) chara).hasBalloon() == withBalloon) {
                result.add((RandomWalkChara) chara);
            }
        }
        return result;
    }
}
