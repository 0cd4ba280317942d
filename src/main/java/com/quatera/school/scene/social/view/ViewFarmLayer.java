/*
 * Farm layer for viewing another user's farm: it borrows farmLogic and the scroll pane from the
 * owning ViewFarmScene, and showUserData rebuilds tiles, characters and background from one
 * GameData, then recentres the view.
 */
package com.quatera.school.scene.social.view;

import com.quatera.school.entity.GameData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.TileUtil;
import com.quatera.school.scene.farm.AbstractFarmLayer;
import com.quatera.school.scene.farm.FarmScroll;

public class ViewFarmLayer extends AbstractFarmLayer {
    private final ViewFarmScene farmScene;

    public ViewFarmLayer(RootStage rootStage, ViewFarmScene farmScene) {
        super(rootStage, farmScene.farmLogic);
        this.farmScene = farmScene;
    }

    @Override
    protected FarmScroll getScroll() {
        return farmScene.scroll;
    }

    /**
     * Order matters: tiles are built and func2 positions computed before characters are placed and
     * refresh applies elements. The scale is set to 0.75 before the scroll is recentred at
     * 0.5/0.5, and mysteryBoxLayer is emptied last.
     */
    void showUserData(GameData gameData) {
        this.currentUserData = gameData;
        TileUtil.initViewTile(rootStage, this, gameData);
        farmScene.farmLogic.calcFunc2Position(currentUserData);
        setupFarmChara(currentUserData); //キャラクタを設置

        refresh(); //elements反映
        bgLayer.updateGameData(currentUserData);
        setFarmScale(0.75f);
        //スクロールを初期座標に設定
        farmScene.scroll.setScrollPercentX(0.5f);
        farmScene.scroll.setScrollPercentY(0.5f);
        farmScene.scroll.updateVisualScroll(); //これを呼ばないと設定値が反映されない

        mysteryBoxLayer.clear();
    }
}
