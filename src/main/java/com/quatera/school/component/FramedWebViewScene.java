/*
 * Shows a web page inside a framed window scene. The constructor creates the environment's web
 * view and hides it. `init` loads the WEBVIEW atlas set, builds the window from a clipped dot
 * pattern, a shadowed nine-patch frame and back/forward buttons, adds a close button and only then
 * shows the web view. Closing removes the web view before the base close, and `dispose` unloads
 * the atlas set. While the scene is up, the main status layer is hidden and its earlier visibility
 * comes back on the close animation. Each ControlButton polls the web view's history on the UI
 * thread every frame and applies the result on the game thread.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.ShadowUtils;

public class FramedWebViewScene extends SceneObject {
    /**
     * Only the first entry is read, in init, after the asset manager has finished loading.
     */
    private static final String[] atlases = {
        "image/info_1.txt"
    };

    private TextureAtlas infoAtlas;

    /**
     * Both sizes are scaled by WIDE_SCALE and then truncated to int; the height is the game height
     * less 79 before scaling.
     */
    private static final int WEB_VIEW_WIDTH = (int)(756f * RootStage.WIDE_SCALE);

    private static final int WEB_VIEW_HEIGHT = (int)((RootStage.GAME_HEIGHT - 79) * RootStage.WIDE_SCALE);

    private final Environment.WebView webView;

    public FramedWebViewScene(final RootStage rootStage, final String url) {
        super(rootStage);
        // The web view is created at x 0 and y -17 (scaled). It stays hidden until init has built
        // the window around it.
        webView = rootStage.environment.getWebView(url, 0, -17 * RootStage.WIDE_SCALE, WEB_VIEW_WIDTH, WEB_VIEW_HEIGHT);
        webView.setVisible(false);
    }

    @Override
    protected void init(final Group group) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WEBVIEW);

        // finishLoading blocks until every queued asset is loaded, so the get on the next line
        // finds the atlas instead of failing on an asset not yet loaded.
        rootStage.assetManager.finishLoading();

        infoAtlas = rootStage.assetManager.get(atlases[0], TextureAtlas.class);

        final Group window = createNewsWindow();
        group.addActor(window);
        PositionUtil.setAnchor(window, 4, 0, 0);

        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // This dispatches to this scene's closeScene override, so the web view is removed
                // as well.
                closeScene();
            }
        };
        window.addActor(closeButton);
        closeButton.setScale(0.375f);
        PositionUtil.setAnchor(closeButton, 18, 45, 30);

        webView.setVisible(true);
    }

    @Override
    public void closeScene() {
        // The web view is not a child of the scene's group, so it has to be removed explicitly
        // before the base close.
        webView.remove();
        super.closeScene();
    }


    @Override
    protected void dispose() {
        // Only the atlas set is released here; the web view is dealt with in closeScene.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WEBVIEW);
    }

    private Group createNewsWindow() {
        final Group result = new Group();
        // Window is 802 wide and the game height less 32 tall; the pattern and the frame both size
        // themselves from these values.
        result.setSize(802 , RootStage.GAME_HEIGHT - 32);

        final AbstractComponent dotPattern = new AbstractComponent() {
            // Both rectangles track the component's own bounds through sizeChanged and
            // positionChanged, so draw does not recompute them each frame.
            private final Rectangle localRect = new Rectangle();
            private final Rectangle scissor = new Rectangle();

            @Override
            protected void sizeChanged() {
                super.sizeChanged();
                localRect.setSize(getWidth(), getHeight());
                scissor.setSize(getWidth(), getHeight());
            }

            @Override
            protected void positionChanged() {
                super.positionChanged();
                localRect.setPosition(getX(), getY());
                scissor.setPosition(getX(), getY());
            }

            @Override
            public void init() {
                // Inset 5 units from the window size. The pattern is then stretched per axis by
                // component size over region size; for example, a width of 797 over a 100-wide
                // region gives an x scale of 7.97.
                setSize(result.getWidth() - 5, result.getHeight() - 5);

                final AtlasRegion dotPatternRegion = infoAtlas.findRegion("info_illust_pattern");
                final AtlasImage pattern = new AtlasImage(dotPatternRegion);
                pattern.setScale(getWidth() / pattern.getWidth(), getHeight() / pattern.getHeight());
                this.addActor(pattern);
                PositionUtil.setAnchor(pattern, 12, 0, 0);
            }

            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // Flushing first draws the sprites batched so far without the clip. Flushing again
                // before the pop forces the pattern's sprites out while the clip is still active.
                // If pushScissors returns false, nothing is drawn and nothing is popped.
                batch.flush();
                rootStage.calculateScissors(localRect, scissor);
                if(ScissorStack.pushScissors(scissor)) {
                    super.draw(batch, parentAlpha);
                    batch.flush();
                    ScissorStack.popScissors();
                }
            }
        };
        result.addActor(dotPattern);
        PositionUtil.setCenter(dotPattern, 0, 0);

        final AtlasRegion frameRegion = infoAtlas.findRegion("info_window_frame");
        // The 23-pixel border on each side stays unscaled when the frame is stretched to the
        // window size.
        final NinePatch frame = new NinePatch(frameRegion, 23, 23, 23, 23);
        final Image image = new Image(frame) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The shadow is drawn before the frame so the frame covers it.
                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        image.setSize(result.getWidth(), result.getHeight());
        result.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        // The common atlas is read directly and so must already be loaded by the asset manager.
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasRegion scrollRegion = commonAtlas.findRegion("common_icon_scroll");
        // Both buttons use the same scroll icon; the forward button flips it in its own init. The
        // scale is doubled relative to whatever scale the button already has.
        goBackButton = new ControlButton(rootStage, scrollRegion, webView, ControlButton.ButtonType.GOBACK);
        goBackButton.setScale(goBackButton.getScaleX() * 2);
        result.addActor(goBackButton);
        PositionUtil.setAnchor(goBackButton, 10, 0, 30);

        goForwardButton = new ControlButton(rootStage, scrollRegion, webView, ControlButton.ButtonType.GOFORWARD);
        goForwardButton.setScale(goForwardButton.getScaleX() * 2);
        result.addActor(goForwardButton);
        PositionUtil.setAnchor(goForwardButton, 10, 100, 30);

        return result;
    }

    /**
     * Package-private; assigned only in createNewsWindow.
     */
    AbstractButton goBackButton;
    AbstractButton goForwardButton;

    private boolean isShowMainStatus;

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();

        // The current visibility is saved before hiding, so onCloseAnimation restores it rather
        // than forcing the layer visible.
        isShowMainStatus = rootStage.mainStatusLayer.isVisible();
        rootStage.mainStatusLayer.setVisible(false);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        rootStage.mainStatusLayer.setVisible(isShowMainStatus);
    }

    private static class ControlButton extends AbstractButton {
        /**
         * Each constant pairs a history check with the matching navigation call on the web view.
         */
        public enum ButtonType {
            GOBACK {
                @Override
                void onTapped(final Environment.WebView webView) {
                    // Checked again at tap time because the history can change between the last
                    // poll in act and the tap.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }

                @Override
                boolean isEnabled(final Environment.WebView webView) {
                    return webView.canGoBack();
                }
            },
            GOFORWARD {
                @Override
                void onTapped(final Environment.WebView webView) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }

                @Override
                boolean isEnabled(final Environment.WebView webView) {
                    return webView.canGoForward();
                }
            };

            abstract void onTapped(Environment.WebView webView);
            abstract boolean isEnabled(Environment.WebView webView);
        }

        private final Environment.WebView webView;
        private final ButtonType type;
        private AtlasImage black;

        public ControlButton(final RootStage rootStage, final AtlasRegion region, final Environment.WebView webView, final ButtonType type) {
            super(rootStage, region);
            this.webView = webView;
            this.type = type;
        }

        @Override
        public void init() {
            // The dim overlay is a copy of the same icon drawn in a single colour at half alpha.
            // It is visible only while the button is disabled.
            super.init();
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasRegion scrollRegion = commonAtlas.findRegion("common_icon_scroll");

            setDefaultScale(0.7f);
            if (type == ButtonType.GOFORWARD) {
                image.setFlip(true);
                shadow.setFlip(true);
            }
            black = new AtlasImage(scrollRegion) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    // The single-colour shader is set only for this image and reset to null so the
                    // draws after it use the default shader.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            black.setColor(0, 0, 0, 0.5f);
            black.setScale(0.7f);
            addActor(black);
            if (type == ButtonType.GOFORWARD) {
                black.setFlip(true);
            }
            // Starts disabled until the first poll in act finds history in that direction.
            disable();
        }

        @Override
        public void onClick() {
            // The tap is handed to the UI thread, where the web view calls are made.
            rootStage.environment.runUiThread(new Runnable() {
                @Override
                public void run() {
                    type.onTapped(webView);
                }
            });
        }

        @Override
        public void act(final float delta) {
            super.act(delta);
            // Every frame posts one poll to the UI thread. The poll's result is applied back on
            // the game thread through enable or disable, because touchability and visibility are
            // scene state.
            rootStage.environment.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type.isEnabled(webView)) {
                        enable();
                    } else {
                        disable();
                    }
                }
            });
        }

        private void enable() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    ControlButton.this.setTouchable(Touchable.enabled);
                    black.setVisible(false);
                }
            });
        }

        private void disable() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    ControlButton.this.setTouchable(Touchable.disabled);
                    black.setVisible(true);
                }
            });
        }
    }
}
