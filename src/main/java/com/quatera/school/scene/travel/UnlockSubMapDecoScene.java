/*
 * Announces newly unlocked home decorations in a popup. The constructor first records the given
 * decorations as unlocked in save data. When the scene is built, a curtain animation plays while a
 * hidden window waits; the curtain's callbacks then reveal the window and scale it up. The window
 * holds a horizontal scroll of the decoration images and shared artwork. Long-pressing an item
 * shows one shared balloon with its name and unlock text, and releasing or ending a drag hides it.
 * Closing clears the session's pending submap id and refreshes the room-shop badge with the
 * current count of new decorations.
 */
package com.quatera.school.scene.travel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.ItemBalloon;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.curtain.CurtainAnimation;
import com.quatera.school.component.effect.KiraKiraEffectObject;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.farm.home.HomeScene;

public class UnlockSubMapDecoScene extends SceneObject {
    private static final int BG_WIDTH = 720;
    private static final int BG_HEIGHT = 450;
    private static final int SCROLL_WIDTH = 600;

    /**
     * Parent of all window content. It is hidden at half scale until the curtain's callbacks show
     * it and grow it.
     */
    private Group windowGroup = new Group();
    /**
     * A single balloon serves every item; each long press hides it, moves it and shows it again.
     */
    private ItemBalloon balloon;

    private Array<RoomShop> decos;
    private HomeScene homeScene;

    public UnlockSubMapDecoScene(RootStage rootStage, Array<RoomShop> decos, HomeScene homeScene) {
        super(rootStage);
        balloon = new ItemBalloon(rootStage);
        // The entrance effect here comes from the curtain actions built in init, so the base
        // class's animation flag is turned off.
        useAnimation = false;
        this.decos = decos;
        this.homeScene = homeScene;
        // The unlock is saved as soon as the scene is constructed, before init runs or anything is
        // drawn.
        updateSaveData();
    }

    @Override
    protected void init(final Group gr) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LEVELUP);
        // Blocks until the queued atlas is loaded, so the get calls below find their atlases.
        rootStage.assetManager.finishLoading();
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas quest = rootStage.assetManager.get(TextureAtlasConstants.QUEST, TextureAtlas.class);
        TextureAtlas detail = rootStage.assetManager.get("image/collection_window_detail2_1.txt", TextureAtlas.class);

        // A black overlay at 30% alpha; the 1/WIDE_SCALE scale makes the full game size fit the
        // scene's scaled coordinates.
        FillRectObject darken = new FillRectObject(0.f, 0.f, 0f, 0.3f);
        darken.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        darken.setScale(1f / RootStage.WIDE_SCALE);
        gr.addActor(darken);
        PositionUtil.setCenter(darken, 0, 0);

        // ウィンドウを表示推移のアニメーションを実行
        windowGroup.setVisible(false);
        windowGroup.setSize(BG_WIDTH, BG_HEIGHT);
        windowGroup.setScale(0.5f);
        gr.addActor(windowGroup);
        PositionUtil.setCenter(windowGroup, 0, -30);
        // This runs as a curtain callback: it tweens the window to full scale over 1.2 seconds and
        // adds a sparkle effect at the centre.
        RunnableAction openAction = Actions.run(new Runnable() {
            public void run() {
                KiraKiraEffectObject kiraKira = new KiraKiraEffectObject(rootStage);
                windowGroup.addAction(Actions.scaleTo(1f, 1f, 1.2f, Interpolation.fade));
                gr.addActor(kiraKira);
                PositionUtil.setCenter(kiraKira, 0, 0);
            }
        });
        // This callback makes the window visible at 0.75 scale and plays the success sound.
        RunnableAction showAction = Actions.run(new Runnable() {
            public void run() {
                windowGroup.setScale(0.75f, 0.75f);
                windowGroup.setVisible(true);
                rootStage.seManager.play("se/success3.mp3");
            }
        });
        CurtainAnimation curtain = CurtainAnimation.withoutMy(rootStage, 2000, openAction, showAction);
        curtain.setScale(1f / RootStage.WIDE_SCALE);
        gr.addActor(curtain);
        PositionUtil.setCenter(curtain, 0, 0);

        AtlasImage detailBg = new AtlasImage(detail.findRegion("collection_window_detail2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Drawing the shadow before the image keeps it underneath; it is offset 5 right
                // and 5 down at 0.55 alpha.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        detailBg.setScale(0.7f);
        windowGroup.addActor(detailBg);
        PositionUtil.setCenter(detailBg, 0, 0);

        // デコスクロール表示
        final Group detailGr = new Group();
        // Each item takes a 190-wide slot: 180 for the item and a 10 gap. Three decorations give
        // 570, which fits inside the 600-wide scroll.
        detailGr.setSize(decos.size * 190, 250);
        final ScrollPaneH detailScl = new ScrollPaneH(rootStage, detailGr);
        for (int i = 0; i < decos.size; i++) {
            final RoomShop shop = decos.get(i);
            final Group group = new Group();
            group.setSize(180, 250);
            // This is the left edge of the slot inside the scrolled content; for example, the
            // third item (i = 2) starts at 380.
            final float xPos = i * 190;
            // The arguments are the tap square half-size, the tap count interval, the long-press
            // delay and the fling delay, so a hold of 0.2 seconds counts as a long press.
            group.addListener(new ActorGestureListener(15f, 0.1f, 0.2f, 1f) {
                @Override
                public boolean longPress(Actor actor, float x, float y) {
                    if(balloon.isVisible()) {
                        balloon.hide();
                    }
                    // バルーンを画面内に収める
                    final float edgePadding = 5;
                    final float leftEdge = (RootStage.GAME_WIDTH - 700) / 2 + edgePadding;
                    final float rightEdge = RootStage.GAME_WIDTH - leftEdge;
                    final float balloonWidth = balloon.getWidth();
                    final float balloonHeight = balloon.getHeight();
                    final float xPercentage = 0.5f;
                    // Converts the touch into a screen x from the slot offset, half the local x
                    // and the current scroll. For example, with xPos 380, x 100, scale 1 and
                    // scroll 190, the result is leftEdge + 380 + 50 - 190 - 5, which is leftEdge +
                    // 235.
                    float posX = leftEdge + xPos + x * xPercentage * actor.getScaleX() - detailScl.getScrollX() - edgePadding;
                    // Keeps the balloon's whole width between leftEdge and rightEdge.
                    posX = posX < leftEdge ? leftEdge
                            : posX > rightEdge - balloonWidth ? rightEdge - balloonWidth : posX;
                    final float topEdge = (RootStage.GAME_HEIGHT + BG_HEIGHT) / 2 - 40;
                    final float bottomEdge = (RootStage.GAME_HEIGHT - 250f) / 2 + 70;
                    final float yPercentage = 1f;
                    float posY = bottomEdge + y * yPercentage * actor.getScaleY();
                    // Only the top is limited: posY is pulled down so the balloon's top stays
                    // under topEdge.
                    posY = posY > topEdge - balloonHeight ? topEdge - balloonHeight : posY;
                    final Lang lang = rootStage.gameData.sessionData.lang;
                    // The -160 and -60 shifts are applied after clamping, so the clamp bounds
                    // apply to the unshifted point.
                    balloon.show(shop.getName(lang), shop.getUnlockText(lang), posX - 160, posY - 60);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Hiding on release means the balloon stays only while the finger is held
                    // down.
                    balloon.hide();
                }
            });
            group.addListener(new DragListener() {
                @Override
                public void dragStop(InputEvent event, float x, float y, int pointer) {
                    // A drag that scrolls the list also hides the balloon when it ends.
                    balloon.hide();
                }
            });
            HomeDecoImage item = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, shop.id);
            final float iw = 250;
            final float ih = 190;
            // One ratio caps the height at 190 and the other the width at 250; the smaller one
            // wins. A 380-high, narrow image gets scale 0.5, and smaller images keep 1.0.
            float scale1 = item.getHeight() > ih ? ih / item.getHeight(): 1.0f;
            float scale2 = item.getWidth() > iw ? iw / item.getWidth() : 1.0f;
            scale1 = scale1 < scale2 ? scale1 : scale2;
            // The image takes the smaller of the two ratios, so it stays within both limits
            // without distortion.
            item.setScale(scale1);
            group.addActor(item);
            PositionUtil.setAnchor(item, 4, 0, 0);
            AtlasImage newIcon = buildShopIconNew();
            group.addActor(newIcon);
            // The badge uses the same anchor call as the image, so it sits over the image.
            PositionUtil.setAnchor(newIcon, 4, 0, 0);
            detailGr.addActor(group);
            PositionUtil.setAnchor(group, 8, xPos, 0);
        }
        // The content is centred only after every slot is added, because its size was fixed
        // beforehand from decos.size.
        PositionUtil.setCenter(detailGr, 0, 0);
        detailScl.setSize(SCROLL_WIDTH, 250);
        windowGroup.addActor(detailScl);
        PositionUtil.setCenter(detailScl, 0, 10);

        // The arrows come from the scroll pane but are added to windowGroup, so they are placed
        // against the window edges rather than the scrolled content.
        AtlasImage[] arrows = detailScl.getAtlasImageArrows();
        AtlasImage left = arrows[0];
        windowGroup.addActor(left);
        PositionUtil.setAnchor(left, 8, 0, 0);

        AtlasImage right = arrows[1];
        windowGroup.addActor(right);
        PositionUtil.setAnchor(right, 16, 0, 0);

        // 花と女の子
        AtlasImage chara = new AtlasImage(common.findRegion("LvUP_illust_chara"));
        chara.setScale(0.625f);
        windowGroup.addActor(chara);
        PositionUtil.setAnchor(chara, 12, -30, -30);

        AtlasImage flower1 = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
        flower1.setScale(0.7f);
        windowGroup.addActor(flower1);
        PositionUtil.setAnchor(flower1, 10, -30, 15);

        AtlasImage flower2 = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
        // The second flower is mirrored so the pair faces each other on opposite sides.
        flower2.setFlip(true);
        flower2.setScale(0.7f);
        windowGroup.addActor(flower2);
        PositionUtil.setAnchor(flower2, 18, 30, 15);

        // リボン群
        AtlasImage ribon = new AtlasImage(common.findRegion("common_window_ribon"));
        ribon.setScale(0.7f);
        windowGroup.addActor(ribon);
        PositionUtil.setAnchor(ribon, 2, 0, 60);
        AtlasImage unlock = new AtlasImage(quest.findRegion("LvUP_font_unlock"));
        // Dividing by QUEST_SCALE cancels the quest atlas's own scale before applying the 0.7 and
        // 0.8 factors.
        unlock.setScale(0.7f / TextureAtlasConstants.QUEST_SCALE * 0.8f);
        windowGroup.addActor(unlock);
        PositionUtil.setAnchor(unlock, 2, 0, 40);

        String string = LocalizeHolder.INSTANCE.getText("room_text3");
        TextObject sprite = new TextObject(rootStage, 1024, 64);
        // Each text object is registered in autoDisposables; the empty dispose below releases
        // nothing itself.
        autoDisposables.add(sprite);
        sprite.setFont(1);
        sprite.setText(string, 30, 0, ColorConstants.TEXT_BASIC, -1);
        windowGroup.addActor(sprite);
        PositionUtil.setAnchor(sprite, 2, 0, -30);

        CommonButton ok = new CommonButton(rootStage, 3) {
            @Override
            public void onClick() {
                // Closing here runs this class's closeScene override, which resets the session id
                // and updates the badge.
                closeScene();
            }
        };
        ok.setScale(0.6f);
        windowGroup.addActor(ok);
        PositionUtil.setAnchor(ok, 4, 0, 35);
        string = LocalizeHolder.INSTANCE.getText("button_ok");
        sprite = new TextObject(rootStage, 256, 64);
        autoDisposables.add(sprite);
        sprite.setFont(2);
        // The literal is RGBA8888, with the final FF giving full opacity.
        sprite.setText(string, 35, 0, new Color(0xFEEA74FF), -1);
        ok.imageGroup.addActor(sprite);
        PositionUtil.setCenter(sprite, 0, 0);

        // The balloon is added last so it draws above every other window child.
        windowGroup.addActor(balloon);
    }

    /**
     * Builds the small "new" badge from the common atlas, which init has already fetched, at half
     * scale.
     */
    private AtlasImage buildShopIconNew() {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion region = common.findRegion("shop_icon_new1");
        AtlasImage image = new AtlasImage(region);
        image.setScale(0.5f);
        return image;
    }

    /**
     * Passes the session's game data and this scene's decorations to the home data manager.
     */
    private void updateSaveData() {
        HomeDataManager.updateUnlockedNewDecos(rootStage.gameData, decos);
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // The pending submap id is cleared only after the base close has run.
        rootStage.gameData.sessionData.addQuestSubmapId = 0;
        // Passes the current size of the new-decoration list, as it stands after the save update,
        // to the badge.
        homeScene.farmScene.iconLayer.showRoomShopBadge(rootStage.gameData.homeData.new_home_deco.size());
    }

    @Override
    protected boolean onBack() {
        // クエスト追加時はバック操作を処理しない
        return homeScene.farmScene.isAddSubmapQuest()
                ? false : super.onBack();
    }

    @Override
    protected void dispose() {
    }
}
