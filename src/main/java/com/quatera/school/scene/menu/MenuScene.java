/*
 * Builds a ribbon-window menu with two stacked layers in the window: mainLayer, which holds one
 * button group per MenuItem constant, and settingLayer, which holds the options view. Each
 * MenuItem constant carries its label key, font size, anchor offsets and atlas region, and
 * implements its own click action, which receives this scene and the farm scene. Closing, whether
 * from the close button or the back key, first fades settings out and the main layer back in when
 * settings are visible, and only otherwise closes the window. The MENU atlas set is loaded
 * synchronously in init and unloaded after super.dispose.
 */
package com.quatera.school.scene.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.api.user.model.ModelChangeReq;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BadgeObject;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.FramedWebViewScene;
import com.quatera.school.component.RoundButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.component.dialog.RibbonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.transfer.TransferManager;
import com.quatera.school.scene.transfer.issue.TransferScene;

public class MenuScene extends RibbonWindow {
    private final Group mainLayer = new Group();
    public final FarmScene farmScene;
    /**
     * Built in the constructor and added to autoDisposables, so it is disposed with the window's
     * other registered objects.
     */
    private final MenuSettingLayer settingLayer;

    public MenuScene(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        this.settingLayer = new MenuSettingLayer(rootStage, this);
        this.autoDisposables.add(settingLayer);
    }

    @Override
    protected void init(Group parent) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.MENU);
        // Blocks until every queued asset, including the MENU atlas set, is loaded. This is needed
        // because createMenu calls assetManager.get on each item's atlas straight away.
        rootStage.assetManager.finishLoading();

        super.init(parent);
        mainLayer.setSize(window.getWidth(), window.getHeight());
        settingLayer.setSize(window.getWidth(), window.getHeight());

        window.addActor(mainLayer);
        // Added after mainLayer, so the settings layer draws on top of the main buttons.
        window.addActor(settingLayer);

        title.setText(LocalizeHolder.INSTANCE.getText("pt_menu"), 32, 0, ColorConstants.TEXT_RIBBON, -1);

        // Buttons are placed in enum declaration order, and each one is anchored at its constant's
        // offsets. This gives two rows of four: y 70 on top and y -70 below, with x at -220, -75,
        // 75 and 220. For example, SETTING sits at (-220, 70) and TO_TITLE at (220, -70).
        for (final MenuItem i : MenuItem.values()) {
            Group group = createMenu(i);
            mainLayer.addActor(group);
            PositionUtil.setAnchor(group, 1, i.xAxis, i.yAxis);
        }

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeMenuScene();
            }
        };
        // Shrinks the button to 79% of whatever scale CloseButton already set.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = "se/dialog2.wav";
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, 5, 5);
    }

    @Override
    public void dispose() {
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.MENU);
    }

    @Override
    protected boolean onBack() {
        closeMenuScene();
        return true;
    }

    /**
     * Each cell is a 128x130 group: a 128x64 label anchored 19 up and an icon button anchored 32
     * down. The label is registered for automatic disposal.
     */
    private Group createMenu(MenuItem item) {
        Group group = new Group();
        group.setSize(128, 130);

        TextObject text = new TextObject(rootStage, 128, 64);
        text.setFont(1);
        text.setText(item.getTitle(), item.fontSize, 0, ColorConstants.TEXT_BASIC, -1);
        group.addActor(text);
        PositionUtil.setAnchor(text, 2, 0, 19);
        this.autoDisposables.add(text);

        TextureAtlas atlas = rootStage.assetManager.get(item.atlasName, TextureAtlas.class);

        MenuButton menu = new MenuButton(atlas.findRegion(item.regionName)) {
            @Override
            public void onClick() {
                // Clicks go to the enum constant's own onClick, which gets this scene and the farm
                // scene.
                item.onClick(MenuScene.this, farmScene);
            }
        };
        menu.setScale(0.525f);
        group.addActor(menu);
        PositionUtil.setAnchor(menu, 2, 0, -32);

        // The badge is only added when getBadgeText returns a non-null text.
        menu.setBadge(item);

        return group;
    }

    /**
     * While settings are visible, settings fade out over 0.3 seconds and are hidden. Only then is
     * a sequence queued on mainLayer that restores the menu title, shows the layer and fades it
     * in, so the two fades run one after another. Otherwise the whole window closes.
     */
    private void closeMenuScene() {
        if (settingLayer.isVisible() == true) {
            settingLayer.addAction(Actions.sequence(
                    Actions.fadeOut(0.3f, Interpolation.fade), Actions.hide(),
                    Actions.addAction(Actions.sequence(
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    title.setText(LocalizeHolder.INSTANCE.getText("pt_menu"), 32, 0, ColorConstants.TEXT_RIBBON, -1);
                                }
                            }),
                            Actions.show(),
                            Actions.fadeIn(0.3f, Interpolation.fade)),
                            mainLayer)));
        } else {
            closeScene();
        }
    }

    /**
     * A round button that draws its atlas region inside imageGroup at 1.2 scale, with a drop
     * shadow, and can carry a number badge.
     */
    private abstract class MenuButton extends RoundButton {
        private final AtlasRegion region;

        public MenuButton(AtlasRegion region) {
            super(MenuScene.this.rootStage);
            this.region = region;
            this.se = "se/dialog1.wav";
        }

        @Override
        public void init() {
            super.init();
            final AtlasImage item = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the sprite so the icon paints over it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(item);
            item.setScale(1.2f);
            PositionUtil.setCenter(item, 0, 0);
        }

        public void setBadge(MenuItem item) {
            String text = getBadgeText(item);
            if (text == null) {
                return;
            }
            BadgeObject badge = new BadgeObject(rootStage);
            badge.setScale(0.5f);
            imageGroup.addActor(badge);
            PositionUtil.setCenter(badge, 75, -60);

            badge.updateText(text);
        }

        /**
         * Only COLLECTION can get a badge, showing the count of stars not yet displayed. For
         * example, a count of 3 gives "3". A count of 0 or less falls through to default and
         * returns null, and so does every other item.
         */
        private String getBadgeText(MenuItem item) {
            switch (item) {
                case COLLECTION: {
                    int starCount = CollectionManager.getTotalStarNotDisplay(rootStage.gameData);
                    if (starCount > 0) {
                        return Integer.toString(starCount);
                    }
                }
                default:
                    return null;
            }
        }
    }

    /**
     * Constructor arguments are, in order: label key, font size, x offset, y offset, atlas path,
     * region name and an enable flag.
     */
    private enum MenuItem implements MenuClickHandler {
        SETTING("pt_option", 18, -220, 70, "image/menu_1.txt", "menu_icon_option", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                // Turns on the root block layer, then fades mainLayer out over 0.3 seconds. After
                // that it runs the settings layer's show action in the same sequence.
                scene.rootStage.blockLayer.setVisible(true);
                scene.mainLayer.addAction(Actions.sequence(
                        Actions.fadeOut(0.3f, Interpolation.fade),
                        scene.settingLayer.showAction()));
            }
        },
        NEWS("pt_news", 18, -75, 70, "image/menu_1.txt", "menu_icon_news", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                final String osName = scene.rootStage.environment.getOsName();
                // The news URL is built from the session language and the platform's OS name, and
                // opened in a framed web view shown over this menu.
                final String url = Url.getNewsUrl(scene.rootStage.gameData.sessionData.lang, osName);
                new FramedWebViewScene(scene.rootStage, url).showScene(scene);
            }
        },
        COLLECTION("pt_collection", 18, 75, 70, "image/menu_1.txt", "menu_icon_collection", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                // The collection opens without animation and hides the farm scene once its show
                // animation completes. The menu then closes with its close sound cleared.
                CollectionScene collection = new CollectionScene(scene.rootStage, CollectionTab.Type.CHARA, farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        farmScene.setVisible(false);
                    }
                };
                collection.useAnimation = false;
                collection.showQueue();

                scene.closeSe = null;
                scene.closeScene();
            }
        },
        CHANGE_NAME("pt_name_change", 18, 220, 70, "image/menu_1.txt", "menu_icon_name", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                new NameChangeScene(scene.rootStage).showScene(scene);
            }
        },
        CHANGE_MACHINE("pt_transfer", 18, -220, -70, "image/menu_1.txt", "menu_icon_modelchange", true) {
            @Override
            public void onClick(final MenuScene scene, FarmScene farmScene) {
                Logger.debug("機種変更-クリック");
                // A tokenStatus of -1 first confirms the token status through TransferManager,
                // with the loading layer in wait mode. Any other value opens TransferScene
                // directly.
                if (scene.rootStage.gameData.sessionData.tokenStatus == -1) {
                    scene.rootStage.loadingLayer.showAndInitWaitMode();
                    TransferManager.confirmTokenStatus(scene.rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {
                        @Override
                        public void onSuccess(ModelChangeReq arg) {
                            scene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    new TransferScene(scene.rootStage, scene).showScene(scene);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int status, byte[] body) {
                            scene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    // With two or more popups queued, the menu only closes.
                                    // Otherwise the error dialog is created, the menu closed and
                                    // the dialog queued, in that order.
                                    if (scene.rootStage.popupLayer.getQueueSize() >= 2) {
                                        scene.closeScene();
                                    } else {
                                        final NetworkErrorDialog errorDialog = new NetworkErrorDialog(scene.rootStage);
                                        scene.closeScene();
                                        errorDialog.showQueue();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    new TransferScene(scene.rootStage, scene).showScene(scene);
                }
            }
        },
        INFORMATION("pt_tips", 18, -75, -70, "image/menu_1.txt", "menu_icon_capture", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                Logger.debug("サポート-クリック");
                Gdx.net.openURI(Url.getSupportUrl(scene.rootStage));
            }
        },
        PRIVACY_POLICY("pt_privacy", 18, 75, -70, "image/menu_1.txt", "menu_icon_privacy", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                Logger.debug("プライバシーポリシー-クリック");
                Gdx.net.openURI(Url.getPrivacyPolicyUrl(scene.rootStage));
            }
        },
        TO_TITLE("pt_back_to_title", 15, 220, -70, "image/menu_1.txt", "menu_icon_title", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                // Closes without animation or sound.
                scene.useAnimation = false;
                scene.closeSe = null;
                scene.closeScene();
                // The title is reached only when the popup queue holds at most one entry after
                // closeScene.
                if (scene.rootStage.popupLayer.getQueueSize() <= 1) {
                    scene.rootStage.goToTitle();
                }
            }
        };

        private final int fontSize;
        private final String titleId;
        private final float xAxis;
        private final float yAxis;
        private final String atlasName;
        private final String regionName;
        private final boolean enable;

        MenuItem(final String titleId,
                 final int fontSize,
                 final float xAxis,
                 final float yAxis,
                 final String atlasName,
                 final String regionName,
                 final boolean enable) {
            this.titleId = titleId;
            this.fontSize = fontSize;
            this.xAxis = xAxis;
            this.yAxis = yAxis;
            this.atlasName = atlasName;
            this.regionName = regionName;
            this.enable = enable;
        }

        /**
         * Looks the text up again on each call rather than caching it.
         */
        public String getTitle() {
            return LocalizeHolder.INSTANCE.getText(titleId);
        }
    }

    /**
     * Each MenuItem constant overrides onClick in its own body.
     */
    private interface MenuClickHandler {
        void onClick(MenuScene scene, FarmScene farmScene);
    }

    /**
     * Package-private access to the same disposable list that the constructor and createMenu add
     * to.
     */
    Array<Disposable> getAutoDisposable() {
        return autoDisposables;
    }
}
