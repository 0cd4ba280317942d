/*
 * Shows a full-screen detail view of gacha characters, one screen-wide page per model, scrolled
 * horizontally and opened at the page for the given index. init puts one empty wrapper group per
 * model into a HorizontalGroup inside a ScrollPaneH and jumps the scroll to that index. It then
 * fills only the requested page and its two neighbours through setupWindow, so every other wrapper
 * stays empty. A filled page has a shadowed panel, a name ribbon that widens to fit the name, the
 * character image shrunk into the panel, and a close button that closes the scene. The constructor
 * loads the DECO_PREVIEW atlas set and dispose unloads it.
 */
package com.quatera.school.scene.collection.component.gacha;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.ShadowUtils;

public class CharaWindow extends SceneObject {

    private ScrollPaneH scroll;

    /**
     * One wrapper per model, in the same order as models. setupWindow(i) adds its page to
     * wrappers.get(i), so init must create all wrappers before the first setupWindow call.
     */
    private final Array<Group> wrappers = new Array<Group>();

    private final Array<? extends GachaCharaItemModel> models;
    /**
     * Index of the model shown on opening. The scroll offset is GAME_WIDTH times this value: index
     * 2 opens at x = 2 * GAME_WIDTH.
     */
    private int position;

    public CharaWindow(RootStage rootStage, Array<? extends GachaCharaItemModel> models, int pos) {
        super(rootStage);
        this.models = models;
        this.position = pos;
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
    }


    @Override
    protected void init(Group mainGroup) {
        final HorizontalGroup group = new HorizontalGroup();
        for (GachaCharaItemModel model : models) {
            Group wrapper = new Group();
            // Each wrapper is exactly one screen wide, so page i starts at i * GAME_WIDTH. The
            // scroll offset set below depends on this.
            wrapper.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            group.addActor(wrapper);
            wrappers.add(wrapper);
        }
        // Sizes the group to its preferred size so the scroll pane sees the full width of all
        // pages.
        group.setSize(group.getPrefWidth(), group.getPrefHeight());
        scroll = new ScrollPaneH(rootStage, group);
        scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT / RootStage.WIDE_SCALE);
        scroll.setFlickScroll(false);
        mainGroup.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);
        // Lays the pane out before setting the offset so the pane already knows its content size,
        // then jumps the visual scroll straight to the target.
        scroll.layout();
        scroll.setScrollX(RootStage.GAME_WIDTH * (position));
        scroll.updateVisualScroll();
        // The neighbours are built first and the current page last. An index outside 0..size-1 is
        // skipped in setupWindow, so the first and last pages need no special case.
        setupWindow(position - 1);
        setupWindow(position + 1);
        setupWindow(position);
    }

    private void setupWindow(int i) {
        // Blocks until all queued assets are loaded, so the atlas lookups below find their
        // atlases.
        rootStage.assetManager.finishLoading();

        if (i > models.size - 1) return;
        if (i < 0) return;

        final GachaCharaItemModel model = models.get(i);
        Group root = new Group();

        TextureAtlas.AtlasRegion bg = rootStage.assetManager.get("image/collection_window_detail2_1.txt", TextureAtlas.class).findRegion("collection_window_detail2");

        final AtlasImage bgImage = new AtlasImage(bg) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
                super.draw(batch, parentAlpha);
            }
        };
        // Shrinks the panel to 75% and sizes root to the scaled bounds, so later anchors use the
        // panel's visible size.
        bgImage.setScale(bgImage.getScaleX() * 0.75f);
        root.setSize(bgImage.getWidth() * bgImage.getScaleX(),
                bgImage.getHeight() * bgImage.getScaleY());
        PositionUtil.setCenter(root, 0, -26);
        root.addActor(bgImage);
        PositionUtil.setCenter(bgImage, 0, 0);

        Group charaRoot = new Group();
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion charaBg = common.findRegion("common_window_ribon");
        final AtlasImage ribbonImage = new AtlasImage(charaBg) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.35f, 4, -4);
                super.draw(batch, parentAlpha);
            }
        };
        ribbonImage.setScale(0.8f, 0.6f);
        // Stores the ribbon width before any stretch, and the name test below compares against
        // this value.
        float ribbonWidth = ribbonImage.getWidth() * ribbonImage.getScaleX();
        charaRoot.setSize(ribbonImage.getWidth() * ribbonImage.getScaleX(),
                ribbonImage.getHeight() * ribbonImage.getScaleY());
        charaRoot.addActor(ribbonImage);
        PositionUtil.setAnchor(ribbonImage, Align.center, 0, -5);

        final TextObject charaName = new TextObject(rootStage, 512, 64);
        autoDisposables.add(charaName);
        charaName.setFont(1);
        // Wraps the name at half the panel width. Index 0 of the returned size is used below as
        // the name's width.
        int[] charaNameSize = charaName.setText(model.getName(rootStage.gameData.sessionData.lang), 30, 0, ColorConstants.TEXT_RIBBON, (int) (root.getWidth() * root.getScaleX() * 0.5f));

        charaRoot.addActor(charaName);
        PositionUtil.setAnchor(charaName, Align.center, 0, 5);

        // stretch the ribbon when the name is wider than 70% of it
        if (ribbonWidth * 0.7f < charaNameSize[0]) {
            // Stretches the ribbon by the ratio of name width to 70% of the ribbon. For a 300-wide
            // ribbon the limit is 210, and a 252-wide name gives 1.2, so scaleX becomes 0.8 * 1.2
            // = 0.96.
            float scaleX = charaNameSize[0] / (ribbonWidth * 0.7f);
            ribbonImage.setScaleX(ribbonImage.getScaleX() * scaleX);
        }


        root.addActor(charaRoot);
        PositionUtil.setAnchor(charaRoot, Align.top, 0, 35);

        Actor charaImage = model.getCharaImage(rootStage);
        float workWidth = root.getWidth() * 0.75f;
        // The image must fit in 75% of the panel width and 75% of its height minus 30.
        float workHeight = root.getHeight() * 0.75f - 30;

        // Scales the image so its unscaled height fits workHeight. A base height of 400 against a
        // workHeight of 300 gives scale 0.75.
        if (workHeight < charaImage.getHeight() / getScaleY()) {
            float baseHeight = (charaImage.getHeight() / charaImage.getScaleY());
            charaImage.setScale(workHeight / baseHeight);
        }
        if (workWidth < charaImage.getWidth() / getScaleX()) {
            float baseWidth = (charaImage.getWidth() / charaImage.getScaleX());
            float newScale = workWidth / baseWidth;
            // The width check can only lower the scale set by the height check, never raise it.
            if (newScale < charaImage.getScaleX()) {
                charaImage.setScale(newScale);
            }
        }
        root.addActor(charaImage);
        PositionUtil.setAnchor(charaImage, Align.bottom, 0, 30);

        closeButton(root);
        // Puts the page into its wrapper and re-centres it there.
        wrappers.get(i).addActor(root);
        PositionUtil.setCenter(root, 0, 0);
    }

    private void closeButton(Group group) {
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                CharaWindow.this.closeScene();
            }
        };
        // The close button is drawn at 3/4 of its own scale and pinned to the panel's top-right
        // corner.
        float scaleX = closeButton.getScaleX() * 3 / 4f;
        closeButton.setScale(scaleX);
        group.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 20, 20);
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
    }
}
