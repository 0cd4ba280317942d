/*
 * Builds a shop screen, tied to a FarmScene, with a layered animated background, a localized
 * title, a close button and one horizontal row with an entry for each item of type 5. Confirming a
 * purchase on a row reads the price, records the purchase in the game data, deducts the price from
 * the farm's status display, plays the item-get effect, closes this scene, shows a success dialog
 * and refreshes every row's price. A row that reports a shortfall opens a dialog with the missing
 * amount instead. The shop atlas is loaded in the constructor and unloaded in dispose.
 */
package com.quatera.school.scene.expansionshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.component.WavyBorderObject;
import com.quatera.school.component.dialog.IconNumDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.farm.FarmScene;

public class ExpansionItemShopScene extends SceneObject {

    TextObject title;
    /**
     * Keeps every row created in init so refreshAllPrice can update all prices after a purchase.
     */
    Array<ExpansionItem> expansionItems = new Array<>();
    private final FarmScene farmScene;

    public ExpansionItemShopScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        // finishLoading blocks until the atlas is ready, so init can fetch regions from the asset
        // manager without waiting; dispose unloads the same atlas set.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.EXPANSION_ITEM_SHOP);
        rootStage.assetManager.finishLoading();
        this.useAnimation = false;
    }

    @Override
    protected void init(Group root) {
        initBg(root);

        title = new TextObject(rootStage, 512, 32);
        autoDisposables.add(title);
        String titleText = LocalizeHolder.INSTANCE.getText("sh_text8", "");
        title.setFont(1);
        title.setText(titleText, 26.0f, 1, -1);
        root.addActor(title);
        title.setPosition(getWidth() / 2 + 20, root.getHeight() - 40f, 1);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                ExpansionItemShopScene.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        root.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, -5f, -5f);

        HorizontalGroup hg = new HorizontalGroup();
        hg.space(10);
        hg.align(4);
        // Each item gets its own row, whose anonymous subclass captures the item for both the
        // confirm path and the shortfall path.
        for (final Item item : ItemHolder.INSTANCE.findByType(5)) {
            ExpansionItem expansionItem = new ExpansionItem(rootStage, item) {
                @Override
                public void onClick() {
                    new ExpansionItemShopConfirmDialog(ExpansionItemShopScene.this.rootStage, item) {
                        @Override
                        public void onSuccess() {
                            // Read before buyExpansionItem records the purchase, so the amount
                            // deducted is the price for this purchase; refreshAllPrice at the end
                            // picks up the prices that follow it.
                            int price = ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData);

                            ExpansionItemShopLogic.buyExpansionItem(rootStage.gameData, item);

                            ExpansionItemShopScene.this.farmScene.mainStatus.addShell(-price);

                            // アイテム獲得演出
                            float x = rootStage.effectLayer.getWidth() / 2;
                            float y = rootStage.effectLayer.getHeight() / 2;
                            rootStage.effectLayer.showGetItem(ExpansionItemShopScene.this.farmScene, item.id, 1, x, y, 1.0f);
                            // Set again just before closeScene so this close runs without the
                            // scene animation.
                            useAnimation = false;
                            closeScene();
                            new ExpansionItemShopSuccessDialog(rootStage, item).showScene(ExpansionItemShopScene.this);

                            refreshAllPrice();
                        }
                    }.showScene(ExpansionItemShopScene.this);
                }

                @Override
                public void onShort(int shortShell) {
                    String text = LocalizeHolder.INSTANCE.getText("sh_text11", "");
                    String text2 = LocalizeHolder.INSTANCE.getText("sh_text12", "");
                    // The dialog shows a single icon, the money icon, paired with the shortfall
                    // amount passed in.
                    ObjectMap<TextureAtlas.AtlasRegion, Integer> iconWithNum = new ObjectMap<>();
                    TextureAtlas atlas = ExpansionItemShopScene.this.rootStage.assetManager.get("image/common.txt");
                    iconWithNum.put(atlas.findRegion("common_icon_money1"), shortShell);
                    new IconNumDialog(ExpansionItemShopScene.this.rootStage, text, text2, iconWithNum) {
                        @Override
                        protected void showIcons() {
                            super.showIcons();
                            // Takes the window's last child as the OK button, so this relies on
                            // that button being the last actor added once super.showIcons()
                            // returns.
                            Actor okButton = window.getChildren().get(window.getChildren().size - 1);
                            PositionUtil.setCenter(okButton, 0, -50f);
                        }
                    }.showScene(ExpansionItemShopScene.this);
                }
            };
            hg.addActor(expansionItem);
            autoDisposables.add(expansionItem);
            expansionItems.add(expansionItem);
        }
        root.addActor(hg);
        hg.invalidate();
        // The row is sized to its preferred size first so getWidth reflects its content; for
        // example, a 1600-wide row in a 1280-wide root gets scale 0.8, while a narrower row keeps
        // scale 1.
        hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
        // A row wider than the scene (every item of type 5) is scaled down to fit it.
        hg.setScale(Math.min(1, root.getWidth() / hg.getWidth()));
        PositionUtil.setAnchor(hg, 1, 0, 0);
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.EXPANSION_ITEM_SHOP);
    }

    /**
     * Layers are added back to front: fill, background illustration, clouds, birds, two wavy
     * borders, then the two characters on top.
     */
    private void initBg(Group root) {
        //背景を塗りつぶし
        Color bgColor = ColorConstants.SHOP_BG;
        FillRectObject bg = new FillRectObject(bgColor.r, bgColor.g, bgColor.b, 1.0f);
        bg.setSize(getParent().getWidth(), getParent().getHeight());
        root.addActor(bg);

        TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
        AtlasImage chiku = new AtlasImage(shopAtlas.findRegion("shop_illust_background"));
        // getWidth is the unscaled width, so this is the scale that stretches the illustration
        // across GAME_WIDTH; for example, a 640-wide region with scale 1 and a game width of 1280
        // gives 2. The clouds and birds reuse it to match.
        float totalScale = chiku.getScaleX() * RootStage.GAME_WIDTH / chiku.getWidth();
        chiku.setScale(totalScale);
        root.addActor(chiku);
        PositionUtil.setCenter(chiku, 0, 0);

        AtlasImage cloud1 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud1"));
        cloud1.setScale(totalScale);
        root.addActor(cloud1);
        PositionUtil.setAnchor(cloud1, 16, cloud1.getWidth() * cloud1.getScaleX(), 90f);
        // The cloud's action is created after it is anchored, because createCloudAction freezes
        // its current y as the travel height. act(47) on a 50-second pass starts this cloud near
        // the end of its first crossing, and each cloud gets its own head start so they don't move
        // in step.
        cloud1.addAction(createCloudAction(cloud1, 50, 90));
        cloud1.act(47);

        AtlasImage cloud2 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud2"));
        cloud2.setScale(totalScale);
        root.addActor(cloud2);
        PositionUtil.setAnchor(cloud2, 16, cloud2.getWidth() * cloud2.getScaleX(), 50f);
        cloud2.addAction(createCloudAction(cloud2, 40, 50));
        cloud2.act(28);

        AtlasImage cloud3 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud2"));
        cloud3.setScale(totalScale);
        root.addActor(cloud3);
        PositionUtil.setAnchor(cloud3, 16, cloud3.getWidth() * cloud3.getScaleX(), 75f);
        cloud3.addAction(createCloudAction(cloud3, 40, 75));
        cloud3.act(1);

        AtlasImage cloud4 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud3"));
        cloud4.setScale(totalScale);
        root.addActor(cloud4);
        PositionUtil.setAnchor(cloud4, 16, cloud4.getWidth() * cloud4.getScaleX(), 150f);
        cloud4.addAction(createCloudAction(cloud4, 30, 150));
        cloud4.act(10);

        TextureRegion[] range = new TextureRegion[]{shopAtlas.findRegion("shop_illust_birds1"), shopAtlas.findRegion("shop_illust_birds2")};
        // Only used to choose a frame index: with 0.4 s frames and LOOP, the index is 0 for
        // stateTime 0 to 0.4, 1 for 0.4 to 0.8, then 0 again.
        TextureRegionAnimation birdsAnim = new TextureRegionAnimation(0.4f, range);
        birdsAnim.setPlayMode(Animation.PlayMode.LOOP);

        // Two sprites pre-sized with totalScale, one per animation frame; draw picks between them
        // instead of drawing the regions directly.
        final Sprite[] birds = new Sprite[2];
        for (int i = 0; i < birds.length; i++) {
            Sprite sprite = new Sprite(range[i]);
            sprite.setSize(sprite.getRegionWidth() * totalScale, sprite.getRegionHeight() * totalScale);
            birds[i] = sprite;
        }
        Actor birdsActor = new Actor() {
            float stateTime = 0;

            {
                this.setSize(birds[0].getWidth(), birds[0].getHeight());
            }

            @Override
            public void act(float delta) {
                super.act(delta);
                stateTime += delta;
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // stateTime is advanced only in act, so the frame shown follows the actor's own
                // elapsed time, including the 3-second head start given below.
                Sprite sprite = birds[birdsAnim.getKeyFrameIndex(stateTime)];
                sprite.setPosition(this.getX(), this.getY());
                sprite.draw(batch, parentAlpha);
                super.draw(batch, parentAlpha);
            }
        };

        root.addActor(birdsActor);
        PositionUtil.setAnchor(birdsActor, 8, -birdsActor.getWidth(), 110);
        // The birds cross to fully past the right edge in 25 s, jump back to their start off the
        // left edge, wait 1 s and repeat forever.
        birdsActor.addAction(Actions.forever(Actions.sequence(
                Actions.moveTo(getWidth() + birdsActor.getWidth(), birdsActor.getY(), 25, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // 左外側に再配置.
                        PositionUtil.setAnchor(birdsActor, 8, -birdsActor.getWidth(), 110);
                    }
                }),
                Actions.delay(1f))));
        birdsActor.act(3);

        // The first border is tinted black at 15% alpha and flipped vertically; the second keeps
        // its default color and position.
        WavyBorderObject wbo = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
        wbo.setColor(0f, 0f, 0f, 0.15f);
        wbo.setFlip(false, true);
        root.addActor(wbo);
        PositionUtil.setAnchor(wbo, 2, 0, 0);

        WavyBorderObject wbo2 = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
        root.addActor(wbo2);

        //キャラ
        AtlasImage chara1 = new AtlasImage(shopAtlas.findRegion("shop_illust_chara1"));
        // setOrigin takes a libGDX Align mask (12 is bottom and left, 20 below is bottom and
        // right), so the scale shrinks each character toward that corner instead of its center.
        chara1.setOrigin(12);
        chara1.setScale(chara1.getScaleX() * 0.63f);
        root.addActor(chara1);
        PositionUtil.setAnchor(chara1, 12, 0, 0);

        AtlasImage chara2 = new AtlasImage(shopAtlas.findRegion("shop_illust_chara2"));
        chara2.setOrigin(20);
        chara2.setScale(chara2.getScaleX() * 0.65f);
        root.addActor(chara2);
        PositionUtil.setAnchor(chara2, 20, 0, 0);
    }

    /**
     * Moves the image until it is fully off the left edge, at the y it had when this method ran,
     * over duration seconds; then re-anchors it off the right edge at yOffset, waits 1 s and loops
     * forever.
     */
    private RepeatAction createCloudAction(final AtlasImage img, float duration, final int yOffset) {
        RepeatAction action = Actions.forever(Actions.sequence(
                Actions.moveTo(-img.getWidth() * img.getScaleX(), img.getY(), duration, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // 右外側に再配置.
                        PositionUtil.setAnchor(img, 16, img.getWidth() * img.getScaleY(), yOffset);
                    }
                }),
                Actions.delay(1f)));
        return action;
    }

    /**
     * Called after a purchase so every row re-reads its price, not only the one that was bought.
     */
    private void refreshAllPrice() {
        for (ExpansionItem item : expansionItems) {
            item.updatePrice();
        }
    }
}
