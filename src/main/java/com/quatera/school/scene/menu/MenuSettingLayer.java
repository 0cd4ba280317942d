/*
 * Builds and shows the menu's settings panel: on/off toggles for background music, sound effects
 * and a finish notification, plus a bottom row of buttons that open the credits and, in a Japanese
 * locale only, a RubyConfirmationScene. The layer starts transparent and hidden. showAction
 * returns an action that retitles the menu ribbon, builds the widgets on the first run only, then
 * shows and fades the layer in and hides the stage's block layer. Each toggle flips its own flag
 * on click and then passes the new value to MenuSettingModel together with the save data manager,
 * and for music also the BGM manager.
 */
package com.quatera.school.scene.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.credit.CreditScene;
import com.quatera.school.scene.menu.model.MenuSettingModel;
import com.quatera.school.scene.ruby.RubyConfirmationScene;

import java.util.Locale;

class MenuSettingLayer extends AbstractComponent {
    private final RootStage rootStage;
    private MenuScene scene;
    private final MenuSettingModel model;
    /**
     * Set once initLazy has built the widgets, so later runs of showAction reuse them instead of
     * adding a second set.
     */
    private boolean ready = false;

    MenuSettingLayer(RootStage rootStage, MenuScene scene) {
        this.rootStage = rootStage;
        this.scene = scene;
        // Alpha 0 together with the hidden state lets the fadeIn in showAction start from fully
        // transparent.
        setColor(new Color(1f, 1f, 1f, 0));
        setVisible(false);
        this.model = new MenuSettingModel(rootStage.gameData);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Drops the scene reference after base disposal; the run step in showAction and the button
        // callbacks read scene, so they must not run after this.
        this.scene = null;
    }

    Action showAction() {
        // Actions.addAction attaches the sequence to this layer, so the layer is what gets shown
        // and faded whichever actor runs the returned action; the last step likewise sends a hide
        // action to the block layer.
        return Actions.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        scene.title.setText(LocalizeHolder.INSTANCE.getText("option"), 32, 0, ColorConstants.TEXT_RIBBON, -1);
                        // Widgets are built on the first show rather than in the constructor.
                        if (!ready) {
                            initLazy();
                        }
                    }
                }),
                Actions.show(),
                Actions.fadeIn(0.3f, Interpolation.fade),
                Actions.addAction(Actions.hide(), rootStage.blockLayer)),
                MenuSettingLayer.this);
    }

    private void initLazy() {
        {
            // Music row: the label gets a trailing ellipsis and sits at (-250, 125) from the
            // centre, with its toggle at (-110, 125).
            TextObject title = new TextObject(rootStage, 128, 32);
            scene.getAutoDisposable().add(title);
            title.setFont(1);
            title.setText(LocalizeHolder.INSTANCE.getText("op_text1", "") + "…", 30, Align.left, ColorConstants.TEXT_BASIC, -1);
            addActor(title);
            PositionUtil.setAnchor(title, Align.center, -250, 125);
            // The toggle starts from the saved bgm flag. The override calls super.onClick() first,
            // so enable already holds the flipped value when the model is updated; the farm icon
            // layer's current mode is passed along.
            SettingButton button = new SettingButton(rootStage.gameData.localSaveData.setting_data.bgm) {
                @Override
                public void onClick() {
                    super.onClick();
                    MenuSettingLayer.this.model.updateBgm(enable, rootStage.saveDataManager, rootStage.bgmManager, MenuSettingLayer.this.scene.farmScene.iconLayer.getMode());
                }
            };
            addActor(button);
            PositionUtil.setAnchor(button, Align.center, -110, 125);
        }

        {
            TextObject title = new TextObject(rootStage, 256, 32);
            scene.getAutoDisposable().add(title);
            title.setFont(1);
            title.setText(LocalizeHolder.INSTANCE.getText("op_text2", "") + "…", 30, Align.left, ColorConstants.TEXT_BASIC, -1);
            addActor(title);
            PositionUtil.setAnchor(title, Align.center, 10, 125);
            // Sound effect toggle, seeded from the saved se flag; same flip-then-update order as
            // the music toggle.
            SettingButton button = new SettingButton(rootStage.gameData.localSaveData.setting_data.se) {
                @Override
                public void onClick() {
                    super.onClick();
                    MenuSettingLayer.this.model.updateSe(enable, rootStage.saveDataManager);
                }
            };
            addActor(button);
            PositionUtil.setAnchor(button, Align.center, 210, 125);
        }

        {
            Group underlineGroup;
            FillRectObject underlineRect;
            // Non-touchable 470x290 container centred at (-70, -40) for the notification label,
            // its smaller note and the underline; because its children get no touch input, the
            // toggle and buttons are added to the layer itself.
            Group group = new Group();
            addActor(group);
            group.setTouchable(Touchable.disabled);
            group.setSize(470, 290);
            PositionUtil.setCenter(group, -70, -40);

            TextObject title = new TextObject(rootStage, 256, 32);
            scene.getAutoDisposable().add(title);
            title.setFont(1);
            // The first value returned by setText is kept as width and drives the horizontal
            // placement of the underline and the second label.
            float width = title.setText(LocalizeHolder.INSTANCE.getText("op_text3", ""), 30, Align.bottom, ColorConstants.TEXT_BASIC, -1)[0];
            group.addActor(title);
            PositionUtil.setAnchor(title, Align.topLeft, 0, -35);

            TextObject title2 = new TextObject(rootStage, 256, 32);
            scene.getAutoDisposable().add(title2);
            title2.setFont(1);
            title2.setText(LocalizeHolder.INSTANCE.getText("op_text4", ""), 22, Align.bottom, ColorConstants.TEXT_BASIC, -1);
            group.addActor(title2);
            // Skips the first label, the 90-wide underline group and gaps of 15 and 10: with a
            // width of 100 the underline group starts at 115 and this label at 215.
            PositionUtil.setAnchor(title2, Align.topLeft, width + 90 + 15 + 10, -39);

            underlineGroup = new Group();
            underlineGroup.setSize(90, 70);
            group.addActor(underlineGroup);
            PositionUtil.setAnchor(underlineGroup, Align.topLeft, width + 15, -51);

            underlineRect = new FillRectObject(0, 0, 0, 1);
            // A 2-unit-high line spanning the underline group's full 90 width, pinned to its top
            // edge.
            underlineRect.setSize(underlineGroup.getWidth(), 2);
            underlineGroup.addActor(underlineRect);
            PositionUtil.setAnchor(underlineRect, Align.top, 0, 0);

            {
                // Finish notification toggle, seeded from the saved flag and placed at (210, 50)
                // on the layer, outside the non-touchable group.
                SettingButton button = new SettingButton(rootStage.gameData.localSaveData.setting_data.finish_notification) {
                    @Override
                    public void onClick() {
                        super.onClick();
                        MenuSettingLayer.this.model.updateFinishNotification(enable, rootStage.saveDataManager);
                    }
                };
                addActor(button);
                PositionUtil.setAnchor(button, Align.center, 210, 50);
            }

            {
                // Ordered array of the bottom-row buttons in display order; its size drives the
                // layout loop below.
                Array<CommonButton> array = new Array<CommonButton>(true, 3, CommonButton.class);

                // Only a locale equal to ja_JP adds this button, so the row holds one or two
                // buttons.
                if (rootStage.environment.getLocale().equals(Locale.JAPAN)) {
                    CommonButton button = new CommonButton(rootStage) {
                        @Override
                        public void onClick() {
                            // A new confirmation scene is created on each click and shown over
                            // this layer.
                            RubyConfirmationScene buyScene = new RubyConfirmationScene(rootStage, MenuSettingLayer.this.scene);
                            buyScene.showScene(MenuSettingLayer.this);
                        }
                    };

                    array.add(button);
                    addActor(button);
                    TextObject text = new TextObject(rootStage, 256, 32);
                    scene.getAutoDisposable().add(text);
                    text.setFont(1);
                    text.setText(LocalizeHolder.INSTANCE.getText("op_text6", ""), 28, 0, Color.WHITE, -1);
                    button.imageGroup.addActor(text);
                    PositionUtil.setCenter(text, 0, 0);
                }

                CommonButton button = new CommonButton(rootStage) {
                    @Override
                    public void onClick() {
                        // The main status is hidden before the credits are shown, and the farm
                        // scene once the show animation completes; both become visible again in
                        // onCloseAnimation.
                        CreditScene creditScene = new CreditScene(rootStage) {
                            @Override
                            public void onShowAnimationComplete() {
                                super.onShowAnimationComplete();
                                MenuSettingLayer.this.scene.farmScene.setVisible(false);
                            }

                            @Override
                            public void onCloseAnimation() {
                                super.onCloseAnimation();
                                MenuSettingLayer.this.scene.farmScene.setVisible(true);
                                MenuSettingLayer.this.scene.farmScene.mainStatus.setVisible(true);
                            }
                        };
                        MenuSettingLayer.this.scene.farmScene.mainStatus.setVisible(false);
                        creditScene.showScene(MenuSettingLayer.this.scene);
                    }
                };
                array.add(button);
                addActor(button);
                TextObject text = new TextObject(rootStage, 256, 32);
                scene.getAutoDisposable().add(text);
                text.setFont(1);
                text.setText(LocalizeHolder.INSTANCE.getText("op_text7", ""), 28, 0, Color.WHITE, -1);
                button.imageGroup.addActor(text);
                PositionUtil.setCenter(text, 0, 0);


                // lay the buttons out in a row centred horizontally, 200 apart
                for (int i = 0; i < array.size; i++) {
                    CommonButton cb = array.get(i);
                    cb.setDefaultScale(1.25f);
                    cb.touchArea.setScale(1.3f);
                    // The size/2 term uses integer division. With two buttons the offsets are
                    // (0-1+0.5)*200 = -100 and (1-1+0.5)*200 = 100; with one button, (0-0+0)*200 =
                    // 0. The parity term adds half a step only for even counts.
                    PositionUtil.setAnchor(cb, Align.bottom, (i - array.size / 2 + (1 - array.size % 2) * 0.5f) * 200, 65);
                }
            }
        }

        ready = true;
    }

    /**
     * Nothing is built here; construction is deferred to initLazy on first show.
     */
    @Override
    public void init() {
    }

    /**
     * Toggle whose enable flag is inverted on every click and shown by swapping an on and an off
     * icon from the menu atlas.
     */
    private class SettingButton extends CommonSmallButton {
        protected boolean enable;
        private final AtlasImage onImage;
        private final AtlasImage offImage;

        public SettingButton(boolean enable) {
            super(MenuSettingLayer.this.rootStage);
            setScale(1f);
            this.enable = enable;
            // The atlas must already be loaded in the asset manager when a toggle is constructed.
            TextureAtlas textureAtlas = rootStage.assetManager.get("image/menu_1.txt", TextureAtlas.class);
            onImage = new AtlasImage(textureAtlas.findRegion("menu_icon_on"));
            offImage = new AtlasImage(textureAtlas.findRegion("menu_icon_off"));
        }

        @Override
        public void init() {
            super.init();

            image.setScale(0.65f);
            shadow.setScale(0.65f);
            touchArea.setScale(1f, 0.65f);
            // Sizes the group, and then the button, to the image at 0.65 scale, so layout matches
            // what is drawn.
            imageGroup.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
            setSize(imageGroup.getWidth(), imageGroup.getHeight());
            PositionUtil.setCenter(image, 0, 0);
            // The shadow is offset 5 right and 5 down from the image.
            PositionUtil.setCenter(shadow, 5, -5);
            PositionUtil.setCenter(imageGroup, 0, 0);
            PositionUtil.setCenter(touchArea, 0, 0);

            // Both icons sit stacked at the centre; refresh keeps exactly one of them visible.
            imageGroup.addActor(onImage);
            onImage.setScale(0.65f);
            PositionUtil.setCenter(onImage, 0, 0);
            imageGroup.addActor(offImage);
            offImage.setScale(0.65f);
            PositionUtil.setCenter(offImage, 0, 0);
            refresh();
        }

        @Override
        public void onClick() {
            // XOR with true inverts the flag; subclass overrides read it after calling this.
            enable ^= true;
            refresh();
        }

        private void refresh() {
            // The off state also tints the base image light grey.
            this.image.setColor(enable ? Color.WHITE : Color.LIGHT_GRAY);
            onImage.setVisible(enable);
            offImage.setVisible(!enable);
        }
    }

}
