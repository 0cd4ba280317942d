/*
 * Builds a scene2d group of seven stacked farm layers and keeps them scaled and depth-sorted
 * together. init creates and orders the layers, hooks pinch zoom onto the deco layer and starts at
 * scale 0.75; refresh rebuilds deco objects from currentUserData's tiles, and act re-sorts the
 * walking characters among those decos on every act call. Zoom takes two steps: beginFarmScale
 * records scroll and scale when a gesture starts, then setFarmScale(rate, ...) multiplies the
 * recorded scale, clamps it, and rescrolls so the farm point at the view center stays centered.
 * Subclasses supply the scroll pane and, optionally, the layer the characters report to.
 */
package com.quatera.school.scene.farm;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.TileUtil;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.scene.farm.farmlayer.ButterflyLayer;
import com.quatera.school.scene.farm.farmlayer.CharacterHouseDecoLayer;
import com.quatera.school.scene.farm.farmlayer.DecoLayer;
import com.quatera.school.scene.farm.farmlayer.ExpansionLayer;
import com.quatera.school.scene.farm.farmlayer.FarmBgLayer;
import com.quatera.school.scene.farm.farmlayer.LandLayer;
import com.quatera.school.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.school.scene.farm.farmlayer.chara.RandomWalkChara;

import java.util.Comparator;
import java.util.Map;

/**
 * Holds the stacked layers of a farm: the player's own (FarmLayer) and a viewed one
 * (ViewFarmLayer). Every layer shares the 6552 x 3500 base size, and all of them are scaled
 * together by setFarmScale.
 */
public abstract class AbstractFarmLayer extends AbstractComponent {
    public FarmBgLayer bgLayer;
    public ExpansionLayer expansionLayer;
    public LandLayer landLayer;
    public DecoLayer decoLayer;
    public CharacterHouseDecoLayer characterHouseDecoLayer;
    public Group mysteryBoxLayer;
    public Group butterflyLayer;
    /**
     * Scale currently applied to every layer; the zoom path keeps it between 0.4 and 1, while
     * setFarmScale(float) sets any value it is given.
     */
    public float farmScale = 1;

    //画面表示用
    public Array<TileData> decoSort = new Array<>();
    public Array<FarmChara> farmCharas = new Array<>();
    /**
     * Scratch list for refreshChara: the characters not yet inserted among the decos.
     */
    private Array<FarmChara> addCharas = new Array<>();

    /**
     * Ascending y; the difference is cast to int, so characters less than one unit apart compare
     * equal (y 10.7 against 10.2 gives 0).
     */
    public final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
        @Override
        public int compare(final FarmChara o1, final FarmChara o2) {
            return (int) (o1.getY() - o2.getY());
        }
    };

    protected final RootStage rootStage;
    public final FarmLogic farmLogic;
    protected GameData currentUserData;

    /**
     * Snapshot written by beginFarmScale and read as the base of each zoom step.
     */
    public float startScale;
    protected float startX;
    protected float startY;

    protected AbstractFarmLayer(RootStage rootStage, FarmLogic farmLogic) {
        super();
        this.rootStage = rootStage;
        this.farmLogic = farmLogic;
        // Only the group's own size is set here; the layers do not exist until init.
        setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
    }

    /**
     * The scroll pane that holds this layer. It is null until the scene has created it.
     */
    protected abstract FarmScroll getScroll();

    /**
     * The farm layer that the walking characters belong to. Null for a viewed farm, whose
     * characters take no taps.
     */
    protected FarmLayer getWalkLayer() {
        return null;
    }

    @Override
    public void init() {
        expansionLayer = new ExpansionLayer(rootStage.assetManager);
        bgLayer = new FarmBgLayer(rootStage.gameData, rootStage.assetManager, farmLogic);
        landLayer = new LandLayer(rootStage);
        characterHouseDecoLayer = new CharacterHouseDecoLayer(rootStage);
        decoLayer = new DecoLayer(rootStage);
        butterflyLayer = new ButterflyLayer(rootStage);
        mysteryBoxLayer = new Group();

        // Each layer keeps the unscaled base size; only this group's size changes with the scale.
        expansionLayer.setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
        bgLayer.setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
        landLayer.setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
        characterHouseDecoLayer.setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
        decoLayer.setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
        butterflyLayer.setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
        mysteryBoxLayer.setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);

        // Adding order is drawing order: background at the bottom, butterflies on top.
        addActor(bgLayer);
        addActor(expansionLayer);
        addActor(landLayer);
        addActor(characterHouseDecoLayer);
        addActor(decoLayer);
        addActor(mysteryBoxLayer);
        addActor(butterflyLayer);

        // Disabled layers take no touches; childrenOnly lets boxes be tapped while the empty group
        // area passes touches to decoLayer below it.
        characterHouseDecoLayer.setTouchable(Touchable.disabled);
        mysteryBoxLayer.setTouchable(Touchable.childrenOnly);
        butterflyLayer.setTouchable(Touchable.disabled);
        //ズーム用ListenerはDecoLayerに設定
        decoLayer.addListener(new ActorGestureListener(15, 0.2f, 0.5f, 1f) {
            @Override
            public void touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Input.Buttons.RIGHT equals 1, so this fires when a second finger (pointer 1)
                // goes down, recording scale and scroll before zoom events arrive.
                if (pointer == Input.Buttons.RIGHT) {
                    AbstractFarmLayer.this.beginFarmScale();
                }
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void zoom(final InputEvent event, float initialDistance, final float distance) {
                AbstractFarmLayer.this.farmZoom(initialDistance, distance);
            }
        });

        // Initial zoom, inside the 0.4 to 1 range that pinching keeps.
        setFarmScale(0.75f);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        // Re-inserting the characters on each act call keeps their draw order in step with their
        // moving y.
        refreshChara();
    }

    /**
     * currentUserData must already be set. Tiles that are null or have no deco are skipped.
     */
    public void refresh() {
        decoSort.clear();
        for (final TileData[] tds1 : currentUserData.tiles) {
            for (final TileData td : tds1) {
                if (td != null && td.deco != null) {
                    decoSort.add(td);
                }
            }
        }

        // Uses TileData's natural ordering; this order is the draw order and the anchor order
        // refreshChara walks.
        decoSort.sort(); //Z-index
        // This also drops the characters from decoLayer; refreshChara below puts them back.
        decoLayer.clearChildren();
        for (final TileData td : decoSort) {
            TileUtil.addDecoObject(rootStage, decoLayer, landLayer, td);
            td.deco.setFlip(td.is_flip);
            td.deco.refresh();
        }
        refreshChara();

        expansionLayer.refresh(currentUserData);
        characterHouseDecoLayer.refresh();
    }

    public void refreshChara() {
        //一回全部remove
        addCharas.clear();
        addCharas.addAll(farmCharas);
        for (final FarmChara c : farmCharas) {
            // Removed without unfocus: this runs every frame, and a tap in progress on a character
            // must keep its touch focus.
            if (c.hasParent()) {
                c.getParent().removeActor(c, false);
            }
        }
        // Walking this list from its end handles the highest y first, and removeValue in that
        // direction leaves lower indices valid.
        addCharas.sort(charaComparator);

        for (final TileData td : decoSort) {
            // Decos with priority 1 never serve as anchors, so no character is slotted directly
            // before them.
            if (((Shop) ShopHolder.INSTANCE.findById(td.id)).priority == 1) {
                continue;
            }

            for (int i = addCharas.size - 1; i >= 0; i--) {
                final FarmChara c = addCharas.get(i);
                if (c.sortValue() <= td.sortValue()) {
                    // Goes directly before the deco, so it draws beneath it. Example: characters
                    // at y 300 and 100 both qualify for deco D; 300 gives [300, D], then 100 gives
                    // [300, 100, D], so the lower one is drawn in front.
                    decoLayer.addActorBefore(td.deco, c);
                    addCharas.removeValue(c, true);
                }
            }
            // Every character is placed, so the remaining decos need no check.
            if (addCharas.size == 0) {
                break;
            }
        }

        // These sort above every anchor deco, so they go to the top.
        for (final FarmChara c : addCharas) {
            decoLayer.addActor(c); //z-index最上位なので消されなかったやつ全部入れる
        }
    }

    public void setupFarmChara(final GameData gameData) {
        createFarmCharas(gameData, true);
    }

    /**
     * Body of setupFarmChara. With randomPosition false the characters are created but not
     * placed, so they stand still until the caller places them.
     */
    protected void createFarmCharas(final GameData gameData, final boolean randomPosition) {
        farmCharas.clear();
        for (final Map.Entry<Integer, Integer> entry : gameData.userData.collection_data.chara_progress.entrySet()) {
            final int characterId = entry.getKey();
            // Characters with progress under 100 are skipped; the costume id from
            // CharacterHouseLogic is what the character is built with.
            if (entry.getValue() < 100) { //未所持はスキップ
                continue;
            }
            try {
                final int costumeId = CharacterHouseLogic.getCostumeId(gameData, characterId);
                final RandomWalkChara chara =
                        new RandomWalkChara(rootStage, rootStage.assetManager, gameData, farmLogic, getWalkLayer(), costumeId);
                farmCharas.add(chara);
            } catch (final Exception e) {
                Logger.debug(e.getMessage(), e);
            }
        }

        //お気に入りキャラのうち抽選限定キャラを追加
        for (final Integer characterId : CharacterHouseLogic.getFavoriteCharaIds(gameData)) {
            try {
                if (CharacterHouseLogic.isOnlyLotteryChara(characterId)) {
                    final RandomWalkChara chara =
                            new RandomWalkChara(rootStage, rootStage.assetManager, gameData, farmLogic, getWalkLayer(), characterId);
                    farmCharas.add(chara);
                }
            } catch (Exception e) {
                Logger.debug(e.getMessage(), e);
            }
        }

        if (!randomPosition) {
            return;
        }
        // The cast holds because this method has just filled the list with RandomWalkChara objects
        // only.
        for (int i = 0; i < farmCharas.size; i++) {
            ((RandomWalkChara) farmCharas.get(i)).randomPosition();
        }
    }

    public void farmZoom(final float initialDistance, final float distance) {
        // A negative initial distance marks the start of a gesture: take the snapshot and do not
        // scale.
        if (initialDistance < 0) {
            beginFarmScale();
            return;
        }

        // Rate is the finger distance ratio: 200 to 300 pixels gives 1.5, so a start scale of 0.6
        // becomes 0.9.
        setFarmScale(distance / initialDistance, startScale, startX, startY);
    }

    public void setFarmScale(final float rate, final float startScale, final float startX, final float startY) {
        float before = this.farmScale;
        // The result comes from the startScale field recorded by beginFarmScale, multiplied by
        // rate.
        float scale = this.startScale * rate; //つかみ時点のスケール x 画面拡大倍率

        //拡大率の制限
        if (scale > 1) {
            // Already at the limit: return before any rescroll. Example: start 0.8 times 1.5 is
            // 1.2, clamped to 1 unless farmScale is already within 0.001 of 1.
            if (Math.abs(this.farmScale - 1) < 0.001f) {
                return;
            }
            scale = 1;
        } else if (scale < 0.4f) {
            if (Math.abs(this.farmScale - 0.4f) < 0.001f) {
                return;
            }
            scale = 0.4f;
        }

        // Relative to the current scale, not the start scale, because the center below is measured
        // at the current scale.
        final float delta = scale / before;

        final FarmScroll farmScroll = getScroll();
        //画面の中心位置のFarm上の座標を求める
        final float listWidth = farmScroll.getWidth();
        final float listHeight = farmScroll.getHeight();
        // Farm point at the view center. Example: view width 1000 and scrollX 500 give 1000; with
        // delta 1.25 it moves to 1250, and subtracting 500 gives the new scrollX of 750.
        float centerX = listWidth / 2 + farmScroll.getScrollX();
        float centerY = listHeight / 2 + farmScroll.getScrollY();

        //FarmをScale
        setFarmScale(scale);

        //centerXがscaleで何倍されるか調べて、centerXからlistWidth / 2を引いた値が真ん中の位置となる
        centerX = centerX * delta - listWidth / 2;
        centerY = centerY * delta - listHeight / 2;
        farmScroll.setScrollX(centerX);
        farmScroll.setScrollY(centerY);
        farmScroll.updateVisualScroll();
    }

    public void setFarmScale(final float scale) {
        this.farmScale = scale;
        // The group's size follows the scale so the scroll pane sees the scaled extent, while the
        // children keep base size and are scaled.
        setSize(PositionUtil.FARM_SIZE_WIDTH * scale
                , PositionUtil.FARM_SIZE_HEIGHT * scale);

        bgLayer.setScale(scale);
        expansionLayer.setScale(scale);
        landLayer.setScale(scale);
        decoLayer.setScale(scale);
        characterHouseDecoLayer.setScale(scale);
        butterflyLayer.setScale(scale);
        mysteryBoxLayer.setScale(scale);
        // Null while the scene has not made the pane yet, as during the setFarmScale call in init.
        if (getScroll() != null) {
            getScroll().layout();
        }
    }

    @Override
    public void dispose() {
        // Only these two layers are disposed here.
        bgLayer.dispose();
        expansionLayer.dispose();
    }

    public void beginFarmScale() {
        final FarmScroll scroll = getScroll();
        // Brought up to date first so the snapshot matches the shown position.
        scroll.updateVisualScroll();
        this.startX = scroll.getScrollX();
        this.startY = scroll.getScrollY();
        this.startScale = farmScale;
    }
}
