/*
 * Drives the limited-period story (story id 6) through StoryManager callbacks. init is called
 * once, then onProgram is called for each program, and the program's target_id picks a step. Each
 * step sets up on-screen guidance, grants rubies, or adds or removes a story character, and then
 * saves that target_id as the story's progress in the game data. The steps are keyed by the
 * progress constants 10, 20, 22, 25, 30 and 35, and by 100. The final step removes the character,
 * saves 100, flags the save data as modified and advances the script.
 */
package com.quatera.school.scene.levelup.script;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.school.scene.farm.farmlayer.chara.StoryChara;

import java.util.Iterator;

public class LimitedScriptListener implements StoryManager.ScriptListener {
    /**
     * Chara id of the story character that progress25 adds and progress100 removes again.
     */
    private static final int LINKAGE_CHARA = 1;
    /**
     * 期間限定ストーリーのID
     */
    public static final int UNLOCK_LIMITED_LV = 6;
    /**
     * Final progress value; the literal case 100 in onProgram matches it, and progress100 saves
     * it.
     */
    public static final int PROGRESS_LIMITED_END = 100;

    /**
     * ショップを開く
     */
    public static final int PROGRESS_TAP_SHOP = 10;
    /**
     * 期間限定タブを開く
     */
    public static final int PROGRESS_TAP_LIMITED_TAB = 20;
    /**
     * ダイアモンドを受け取る
     */
    public static final int PROGRESS_GET_DIAMOND = 22;
    /**
     * 装飾品ショップを開く
     */
    public static final int PROGRESS_TAP_DECO_SHOP = 25;
    /**
     * 装飾品を購入
     */
    public static final int PROGRESS_DEPLOY_SHOP = 30;
    /**
     * 装飾品をタップ
     */
    public static final int PROGRESS_TAP_DECO = 35;

    /**
     * 期間限定チュートリアルで購入させる装飾品のid
     */
    public static final int TUTORIAL_DECO_ID = 2003;

    private final RootStage rootStage;
    private final FarmScene farmScene;

    public LimitedScriptListener(FarmScene farmScene) {
        this.rootStage = farmScene.rootStage;
        this.farmScene = farmScene;
    }

    @Override
    public void init() {
        // Progress 1 is saved as soon as the story starts, before any program step, so a stored 1
        // means started but no step reached yet.
        Logger.debug("limited story init");
        // 期間限定レベル開放ストーリー開始 => セーブパラメータを進める
        UserDataManager.setStoryProgress(rootStage.gameData, UNLOCK_LIMITED_LV, 1);
    }

    @Override
    public void onProgram(StoryScript currentProgram) {
        // Chooses the step by target_id alone; a target_id with no case, such as 15, does nothing
        // here. Only the 22 and 100 steps call nextAction from this class.
        switch (currentProgram.target_id) {
            case PROGRESS_TAP_SHOP:
                progress10(currentProgram);
                break;
            case PROGRESS_TAP_LIMITED_TAB:
                progress20(currentProgram);
                break;
            case PROGRESS_GET_DIAMOND:
                progress22(currentProgram);
                break;
            case PROGRESS_TAP_DECO_SHOP:
                progress25(currentProgram);
                break;
            case PROGRESS_DEPLOY_SHOP:
                progress30(currentProgram);
                break;
            case PROGRESS_TAP_DECO:
                progress35(currentProgram);
                break;
            case 100:
                progress100(currentProgram);
                break;
            default:
        }
    }

    @Override
    public void onComplete() {
        Logger.debug("limited story onComplete");
    }


    /**
     * ショップボタンを点滅させる
     *
     * @param currentProgram
     */
    private void progress10(StoryScript currentProgram) {
        // Blinks the shop button, then adds an untouchable child group of the same size, centred
        // on the button, as the arrow target. The arrow follows the button without catching taps
        // meant for it.
        farmScene.iconLayer.farmIconLayer.shopButton.setBlink(true);

        final Group touchArea = new Group();
        final Group shopButton = farmScene.iconLayer.farmIconLayer.shopButton;
        touchArea.setTouchable(Touchable.disabled);
        touchArea.setSize(shopButton.getWidth(), shopButton.getHeight());
        shopButton.addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);
        farmScene.storyManager.addArrow(touchArea);
        // With side margins the target is turned 90 degrees and the arrow is centred with offsets
        // -10, 100. Otherwise the arrow's bottom is placed at 90, 100.
        if (rootStage.environment.getContentAreaMargin().hasSideMargin()) {
            touchArea.setRotation(90);
            PositionUtil.setCenter(farmScene.storyManager.currentArrow, -10, 100);
        } else {
            farmScene.storyManager.currentArrow.setPosition(90, 100, Align.bottom);
        }

        UserDataManager.setStoryProgress(rootStage.gameData, UNLOCK_LIMITED_LV, PROGRESS_TAP_SHOP);
    }

    /**
     * 進捗を保存するだけ
     *
     * @param currentProgram
     */
    private void progress20(StoryScript currentProgram) {
        UserDataManager.setStoryProgress(rootStage.gameData, UNLOCK_LIMITED_LV, PROGRESS_TAP_LIMITED_TAB);
    }

    /**
     * ダイアをプレゼント
     *
     * @param currentProgram
     */
    private void progress22(StoryScript currentProgram) {
        // The grant equals the shop price of the item with TUTORIAL_DECO_ID. With a price of 50,
        // the effect shows 50 at the centre of the game area and 50 rubies are added under a SHOP
        // cause.
        Shop shop = ShopHolder.INSTANCE.findById(TUTORIAL_DECO_ID);
        int get = shop.price;
        rootStage.effectLayer.showGetRuby(farmScene, get, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
        ApiCause cause = new ApiCause(ApiCause.CauseType.SHOP, "limited tutorial");
        UserDataManager.addRuby(rootStage.gameData, get, cause);
        // This step advances the script itself; the progress save below runs after nextAction.
        farmScene.storyManager.nextAction();

        UserDataManager.setStoryProgress(rootStage.gameData, UNLOCK_LIMITED_LV, PROGRESS_GET_DIAMOND);
    }

    /**
     * ストーリーキャラを登場させる
     *
     * @param currentProgram
     */
    private void progress25(StoryScript currentProgram) {
        // Registers the character twice: with StoryManager, keyed by its chara id, and in the farm
        // layer's character list. The layer is then refreshed, and the character is placed with
        // its bottom at a fixed farm position, facing the program's position_angle.
        final StoryChara script1Chara = new StoryChara(rootStage, LINKAGE_CHARA);
        farmScene.storyManager.storyCharas.put(script1Chara.chara.id, script1Chara);
        farmScene.farmLayer.farmCharas.add(script1Chara);
        farmScene.farmLayer.refresh();
        float[] ret = PositionUtil.getFarmPosition(22, 41);
        script1Chara.setPosition(ret[0], ret[1], Align.bottom);
        script1Chara.setAngle(currentProgram.position_angle);

        UserDataManager.setStoryProgress(rootStage.gameData, UNLOCK_LIMITED_LV, PROGRESS_TAP_DECO_SHOP);
    }

    /**
     * 進捗を保存するだけ
     *
     * @param currentProgram
     */
    private void progress30(StoryScript currentProgram) {
        UserDataManager.setStoryProgress(rootStage.gameData, UNLOCK_LIMITED_LV, PROGRESS_DEPLOY_SHOP);
    }

    /**
     * 装飾品2003までスクロールして矢印を表示する
     *
     * @param currentProgram
     */
    private void progress35(StoryScript currentProgram) {
        // Scrolls to the found tile's coordinates minus 2 on each axis; a tile at 30, 12 scrolls
        // to 28, 10. The arrow is then attached to the tile's deco with its bottom at 220, 250.
        TileData targetFarmTile = searchFarmTile();
        farmScene.scrollTo(targetFarmTile.x - 2, targetFarmTile.y - 2, 1);
        farmScene.storyManager.addArrow(targetFarmTile.deco);
        farmScene.storyManager.currentArrow.setPosition(220, 250, Align.bottom);

        UserDataManager.setStoryProgress(rootStage.gameData, UNLOCK_LIMITED_LV, PROGRESS_TAP_DECO);
    }

    /**
     * ストーリーキャラを消す
     *
     * @param currentProgram
     */
    private void progress100(StoryScript currentProgram) {
        Logger.debug("story progress100");

        // The map entry is removed by the same id key used in progress25; the farm layer's list is
        // cleaned separately below.
        farmScene.storyManager.storyCharas.remove(LINKAGE_CHARA);

        StoryChara chara = null;
        // Stops at the first StoryChara with that chara id. If none is found, the list is left
        // unchanged, but the layer is still refreshed.
        for (FarmChara fc : farmScene.farmLayer.farmCharas) {
            if (fc instanceof StoryChara) {
                if (fc.chara.id == LINKAGE_CHARA) {
                    chara = (StoryChara) fc;
                    break;
                }
            }
        }
        if (chara != null) {
            farmScene.farmLayer.farmCharas.removeValue(chara, true);
        }
        farmScene.farmLayer.refresh();

        UserDataManager.setStoryProgress(rootStage.gameData, UNLOCK_LIMITED_LV, PROGRESS_LIMITED_END);
        // Marks the save data as modified, then advances past this final program.
        rootStage.gameData.sessionData.isModifySaveData = true;
        farmScene.storyManager.nextAction();
    }

    /**
     * Scans every row for a non-null tile whose id equals TUTORIAL_DECO_ID and that has a deco.
     * The break leaves only the inner loop, so later rows are still scanned and a match there
     * replaces an earlier one. The result is null when no tile matches.
     */
    private TileData searchFarmTile() {
        TileData ret = null;
        TileData[][] tiles = rootStage.gameData.tiles;
        for (TileData[] tileRow : tiles) {
            for (TileData tile : tileRow) {
                if (tile == null) {
                    continue;
                }
                // deco_id=2003が見つかったタイルを返す
                if (TUTORIAL_DECO_ID == tile.id) {
                    if (tile.deco != null) {
                        ret = tile;
                        break;
                    }
                }
            }
        }
        return ret;
    }
}
