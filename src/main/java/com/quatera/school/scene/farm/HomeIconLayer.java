package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.BadgeObject;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.LimitedDecoManager;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.party.PartyBalloonScene;
import com.quatera.school.scene.party.PartyManager;
import com.quatera.school.scene.party.PartyScene;
import com.quatera.school.scene.shop.ShopScene;

/**
 * Room buttons of the IconLayer, built when a room opens: the room shop and party buttons in the
 * right column and the way back to the farm at the bottom left. They act on farmScene.homeScene.
 */
public class HomeIconLayer extends Group {
    private static final float GAP = 10;

    public BlinkButton shopButton;
    public BlinkButton partyButton;
    public BlinkButton backButton;

    private final BadgeObject shopBadge;

    public HomeIconLayer(final RootStage rootStage, final IconLayer iconLayer) {
        setSize(iconLayer.getWidth(), iconLayer.getHeight());
        setTouchable(Touchable.childrenOnly);

        final ContentAreaMargin margin = rootStage.environment.getContentAreaMargin();
        final TextureAtlas atlas = rootStage.assetManager.get("image/home_ui_1.txt", TextureAtlas.class);
        final FarmScene farmScene = iconLayer.farmScene;

        shopButton = new BlinkButton(rootStage, atlas.findRegion("home_ui_button_shop")) {
            @Override
            public void onClick() {
                if (IconLayer.isFarmTop(rootStage, farmScene)) {
                    new ShopScene(rootStage, farmScene.homeScene, IconLayer.Mode.HOME).showQueue();
                }
            }
        };
        addActor(shopButton);
        PositionUtil.setAnchor(shopButton, Align.bottomRight, -10 - margin.getRight(), 110);

        partyButton = new BlinkButton(rootStage, atlas.findRegion("home_ui_button_party")) {
            @Override
            public void onClick() {
                if (!IconLayer.isFarmTop(rootStage, farmScene)) {
                    return;
                }
                // Before the party opens, its balloon by this button counts down and offers the
                // early opening for rubies; it leads here to the party scene.
                if (PartyManager.openParty(rootStage.gameData, System.currentTimeMillis())) {
                    new PartyScene(rootStage, farmScene.homeScene).showQueue();
                } else {
                    new PartyBalloonScene(rootStage, farmScene, PartyBalloonScene.Mode.PREPARATION).showQueue();
                }
            }
        };
        addActor(partyButton);
        PositionUtil.setAnchor(partyButton, Align.bottomRight, -10 - margin.getRight(),
                110 + shopButton.getHeight() * shopButton.getScaleY() + GAP);

        backButton = new BlinkButton(rootStage, atlas.findRegion("home_ui_button_back")) {
            @Override
            public void onClick() {
                if (IconLayer.isFarmTop(rootStage, farmScene)) {
                    // HomeScene switches the IconLayer back to FARM mode as it closes.
                    farmScene.homeScene.closeScene();
                }
            }
        };
        addActor(backButton);
        PositionUtil.setAnchor(backButton, Align.bottomLeft, 10 + margin.getLeft(), 10);

        shopBadge = FarmIconLayer.createBadge(rootStage, shopButton);

        final HomeScene homeScene = farmScene.homeScene;
        shopButton.setBlink(LimitedDecoManager.isNewLimitDeco(rootStage.gameData, IconLayer.Mode.HOME));
        // The same rule PartyScene applies when it closes.
        partyButton.setVisible(PartyManager.unlockParty(rootStage.gameData)
                && PartyManager.partyByRoom(rootStage.gameData, homeScene.currentRoom.id));
    }

    void showShopBadge(int count) {
        shopBadge.updateText(String.valueOf(count));
        shopBadge.setVisible(count > 0);
    }
}
