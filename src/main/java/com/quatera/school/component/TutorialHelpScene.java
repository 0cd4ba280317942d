/*
 * Builds a modal scene that pages through help windows, each pairing an atlas image with a ribbon
 * title and a message, laid end to end in a horizontal scroll pane. The constructor turns three
 * parallel arrays into WindowData entries. init then loads the help atlas for helpId
 * synchronously, builds one window per entry, and adds arrow, OK and Next buttons on top. The
 * index field is the only page state: flings and buttons change it through previous and next, and
 * updateWindow scrolls to match. Buttons re-read index every frame through forever actions to set
 * their alpha or visibility.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.ShadowUtils;
import java.util.Locale;

public class TutorialHelpScene extends SceneObject {
    /**
     * Bounding box that getFitScale fits each help image into while keeping its aspect ratio.
     */
    private final static float MAX_IMAGE_W = 498, MAX_IMAGE_H = 278;
    private static final float WINDOW_W = RootStage.GAME_WIDTH;
    private static final float WINDOW_H = RootStage.GAME_HEIGHT;
    private static final float FRAME_W = 600, FRAME_H = 443;
    private static final int TEXT_SIZE_L = 29;
    private static final int TEXT_SIZE_M = 24;
    private static final int TEXT_SIZE_S = 20;
    /**
     * Selects both the atlas set loaded in init and unloaded in dispose, and the atlas file name
     * "image/help/help-<id>.txt".
     */
    private final int helpId;

    private final Array<WindowData> windowDatas = new Array<>();

    private ScrollPaneH scroll;
    /**
     * Current page. previous clamps it at 0 and next clamps it at the last entry.
     */
    private int index = 0;

    private TextureAtlas helpAtlas;
    private TextureAtlas infoAtlas;
    /**
     * Visibility of the main status layer captured when the show animation ends, so
     * onCloseAnimation can put it back.
     */
    private boolean isShowMainStatus;

    public TutorialHelpScene(RootStage rootStage, int helpId, String[] imageNames, String[] title, String[] message) {
        super(rootStage);
        this.helpId = helpId;
        initData(imageNames, title, message);
    }

    private void initData(String[] imageName, String[] titles, String[] messages) {
        // The three arrays must be the same length. A mismatch throws before any entry is added.
        // Empty arrays give a scene with no pages.
        if (imageName.length != titles.length || titles.length != messages.length) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < titles.length; i++) {
            windowDatas.add(new WindowData(imageName[i], titles[i], messages[i]));
        }
    }

    @Override
    protected void init(Group cl) {
        ResourceManager.INSTANCE
                .loadTextureAtlas(ResourceManager.TextureAtlasSet.TUTORIAL_HELP,
                        helpId);
        // Blocks until the queued atlas is loaded, so the assetManager.get calls below find it.
        rootStage.assetManager.finishLoading();

        infoAtlas = rootStage.assetManager.get("image/info_1.txt", TextureAtlas.class);

        // Locale.ROOT keeps the formatted id in ASCII digits whatever the device's default locale.
        String helpAtlasName = String.format(Locale.ROOT, "image/help/help-%d.txt", helpId);
        helpAtlas = rootStage.assetManager.get(helpAtlasName, TextureAtlas.class);

        HorizontalGroup helpWindows = makeHelpWindows();

        scroll = new ScrollPaneH(rootStage, helpWindows);
        scroll.setSize(WINDOW_W, WINDOW_H / RootStage.WIDE_SCALE);
        scroll.setStyle(new ScrollPane.ScrollPaneStyle());
        cl.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);
        // Drag-scrolling is off, so the pane moves only through the fling listener below, which
        // always lands on a whole page.
        scroll.setFlickScroll(false);
        scroll.addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX,
                              float velocityY, int button) {
                // Only horizontal flings faster than 150 units per second change page. A leftward
                // fling (negative velocity) advances: -200 calls next, 200 calls previous, and
                // -100 does nothing.
                if (Math.abs(velocityX) > 150) {
                    if (velocityX < 0) {
                        next();
                    } else {
                        previous();
                    }
                }
            }
        });
        // These buttons go on contentLayer rather than inside the scroll pane, so they stay fixed
        // while the pages slide.
        deploySwitchingWindowButton();
        deplayOkButton();
        deplayNextButton();

    }

    private void previous() {
        index = Math.max(0, index - 1);
        updateWindow();
    }

    private void next() {
        index++;
        // On the last page this leaves index unchanged. With 3 pages, index 2 becomes 3 and is
        // clamped back to 2.
        index = Math.min(windowDatas.size - 1, index);
        updateWindow();
    }

    private void updateWindow() {
        // Every window is WINDOW_W wide, so page i starts at i * WINDOW_W. For example, index 2
        // scrolls to 2 * GAME_WIDTH.
        scroll.setScrollX(index * WINDOW_W);
    }

    private HorizontalGroup makeHelpWindows() {
        final HorizontalGroup group = new HorizontalGroup();
        for (WindowData windowData : windowDatas) {
            Group window = makeHelpWindow(windowData);
            group.addActor(window);
        }
        // Sizing the group to its preferred size gives the scroll pane a content width covering
        // every window laid end to end.
        group.setSize(group.getPrefWidth(), group.getPrefHeight());
        return group;
    }

    private Group makeHelpWindow(WindowData windowData) {
        Group window = new Group();
        window.setSize(WINDOW_W, WINDOW_H);
        {
            Group frame = makeFrame();
            window.addActor(frame);
            // Offsets are from the window centre: the frame sits at +15, the image at +60 and the
            // ribbon at +230, with the message placed below.
            PositionUtil.setCenter(frame, 0, 15);
        }

        {
            AtlasImage image = makeHelpImage(windowData);
            window.addActor(image);
            PositionUtil.setCenter(image, 0, 60);
        }
        {
            Group ribonGroup = new Group();

            TextureAtlas commonAtlas = rootStage.assetManager
                    .get("image/common.txt", TextureAtlas.class);
            AtlasRegion r = commonAtlas.findRegion("common_window_ribon");
            AtlasImage image = new AtlasImage(r);
            image.setScale(0.65f);
            // The group takes the ribbon's scaled size, so centring the group in the window
            // centres the image as it appears on screen.
            ribonGroup.setSize(
                    image.getWidth() * image.getScaleX(),
                    image.getHeight() * image.getScaleY());
            window.addActor(ribonGroup);
            PositionUtil.setCenter(ribonGroup, 0, 230);
            ribonGroup.addActor(image);
            PositionUtil.setCenter(image, 0, 0);
            {
                TextObject text = new TextObject(rootStage, 512, 64);
                autoDisposables.add(text);
                text.setFont(1);
                text.setText(windowData.title, TEXT_SIZE_M, 0,
                        ColorConstants.TEXT_RIBBON, 320);
                ribonGroup.addActor(text);
                PositionUtil.setAnchor(text, Align.center, 0, 15);
            }
        }
        {
            TextObject text = new TextObject(rootStage, 1024, 256);
            autoDisposables.add(text);
            text.setFont(1);
            text.setText(windowData.message, TEXT_SIZE_M, 5, ColorConstants.TEXT_BASIC, 540);
            window.addActor(text);
            PositionUtil.setCenter(text, 248, -220);
        }
        return window;
    }

    private Group makeFrame() {
        Group windowGroup = new Group();
        windowGroup.setSize(FRAME_W, FRAME_H);
        {
            AtlasImage patternImage = new AtlasImage(infoAtlas.findRegion("info_illust_pattern"));
            // The pattern is stretched to 7 units less than the frame on each axis and anchored 3
            // units in from the bottom-left, so it stays inside the frame border. With a 600x443
            // frame it covers 593x436.
            patternImage.setScale(
                    (windowGroup.getWidth() - 7) / patternImage.getWidth(),
                    (windowGroup.getHeight() - 7) / patternImage.getHeight());
            windowGroup.addActor(patternImage);
            PositionUtil.setAnchor(patternImage, Align.bottomLeft, 3, 3);
        }

        AtlasRegion r = infoAtlas.findRegion("info_window_frame");
        // Each 23-unit border stays unstretched, so the corners keep their shape when the patch is
        // sized to the frame.
        NinePatch np = new NinePatch(r, 23, 23, 23, 23);

        Image npImage = new Image(np) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so the frame paints over it.
                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        npImage.setSize(windowGroup.getWidth(), windowGroup.getHeight());
        windowGroup.addActor(npImage);
        PositionUtil.setCenter(npImage, 0, 0);
        return windowGroup;
    }

    @Override
    protected void dispose() {
        // Releases the same atlas set that init loaded for this helpId.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TUTORIAL_HELP, helpId);
    }

    private void deploySwitchingWindowButton() {
        // A single page, or none, needs no page arrows and no Next button.
        if (windowDatas.size <= 1) {
            return;
        }
        TextureAtlas commonAtlas = rootStage.assetManager
                .get("image/common.txt", TextureAtlas.class);
        AtlasRegion r = commonAtlas.findRegion("common_button_next");
        final AbstractButton btn = new AbstractButton(rootStage, r) {
            @Override
            public void onClick() {
                TutorialHelpScene.this.previous();
            }
        };
        contentLayer.addActor(btn);
        // Horizontal position -600 + 240 = -360 from centre; the next arrow mirrors it at +360.
        PositionUtil.setCenter(btn, -600 + 240, 0 + 15);
        btn.setDefaultScale(0.7f);
        // Runs every frame, showing the previous arrow at half alpha on the first page. This only
        // dims the arrow; clicking it there calls previous, which stays at 0.
        btn.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (index == 0) {
                    btn.getColor().a = 0.5f;
                } else {
                    btn.getColor().a = 1f;
                }
            }
        })));

        final AbstractButton btn2 = new AbstractButton(rootStage, r) {
            @Override
            public void onClick() {
                TutorialHelpScene.this.next();
            }
        };
        contentLayer.addActor(btn2);
        PositionUtil.setCenter(btn2, 600 - 240, 0 + 15);
        btn2.setDefaultScale(0.7f);
        // Flipping both the image and its shadow makes the shared region point the other way for
        // the next arrow.
        btn2.image.setFlip(true);
        btn2.shadow.setFlip(true);
        btn2.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (index == windowDatas.size - 1) {
                    btn2.getColor().a = 0.5f;
                } else {
                    btn2.getColor().a = 1f;
                }
            }
        })));
    }

    /**
     * The OK button closes the scene and is visible only on the last page. With a single page it
     * is visible from the start.
     */
    private void deplayOkButton() {
        final CommonSmallButton btn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                TutorialHelpScene.this.closeScene();
            }
        };
        btn.setVisible(false);
        contentLayer.addActor(btn);
        btn.setScale(0.66f);
        PositionUtil.setCenter(btn, 0, -245);

        TextObject text = new TextObject(rootStage, 256, 64);
        autoDisposables.add(text);
        text.setFont(1);
        // The font size is divided by the button scale so the label ends up near TEXT_SIZE_L on
        // screen: 29 / 0.66 is about 43.9, which the 0.66 scale brings back to about 29.
        text.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""), TEXT_SIZE_L / btn.getScaleX(), 0, Color.WHITE, -1);
        btn.imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 0);

        btn.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                btn.setVisible(index == (windowDatas.size - 1));
            }
        })));

    }

    /**
     * Occupies the same spot as the OK button, and its visibility test is the exact opposite, so
     * only one of the two shows on any page.
     */
    private void deplayNextButton() {
        if (windowDatas.size <= 1) {
            return;
        }
        final CommonSmallButton btn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                TutorialHelpScene.this.next();
            }
        };
        btn.setVisible(false);
        contentLayer.addActor(btn);
        btn.setScale(0.66f);
        PositionUtil.setCenter(btn, 0, -245);

        TextObject text = new TextObject(rootStage, 256, 64);
        autoDisposables.add(text);
        text.setFont(1);
        text.setText(LocalizeHolder.INSTANCE.getText("w_next", ""), TEXT_SIZE_S / btn.getScaleX(), 0, Color.WHITE, -1);
        btn.imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 0);

        btn.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                btn.setVisible(index != (windowDatas.size - 1));
            }
        })));

    }

    private static class WindowData {
        private final String imageName;
        private final String title;
        private final String message;

        private WindowData(String imageName, String title, String message) {
            this.imageName = imageName;
            this.title = title;
            this.message = message;
        }
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // The current state is read before hiding the layer, so closing restores what was there
        // rather than forcing it visible.
        isShowMainStatus = rootStage.mainStatusLayer.isVisible();
        rootStage.mainStatusLayer.setVisible(false);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        rootStage.mainStatusLayer.setVisible(isShowMainStatus);
    }

    private AtlasImage makeHelpImage(WindowData windowData) {
        // The suffix comes from the session language: "-ja" for JA and "-en" otherwise. The image
        // name is lowercased and ".png" is replaced, so "Step1.png" looks up "step1-en".
        String sub = "-";
        switch (rootStage.gameData.sessionData.lang) {
            case JA:
                sub += "ja";
                break;
            default:
                sub += "en";
                break;
        }

        AtlasRegion r = helpAtlas.findRegion(
                windowData.imageName.toLowerCase().replace(".png", sub));

        // Fall back to the English image, then to the Japanese one for English
        if (r == null) {
            r = helpAtlas.findRegion(
                    windowData.imageName.toLowerCase().replace(".png", "-en"));
        }

        if (rootStage.gameData.sessionData.lang == Lang.EN && r == null) {
            r = helpAtlas.findRegion(
                    windowData.imageName.toLowerCase().replace(".png", "-ja"));
        }

        AtlasImage image = new AtlasImage(r);
        image.setScale(getFitScale(image.getWidth(), image.getHeight()));

        return image;
    }

    private static float getFitScale(float image_w, float image_h) {
        // Compares aspect ratios: images wider than the 498:278 box fit by width, others by
        // height. A 996x400 image gets 498 / 996 = 0.5, and a 500x500 image gets 278 / 500 =
        // 0.556.
        if (MAX_IMAGE_W / MAX_IMAGE_H < image_w / image_h) {
            return MAX_IMAGE_W / image_w;
        } else {
            return MAX_IMAGE_H / image_h;
        }
    }

    @Override
    protected boolean onBack() {
        return false;
    }
}
