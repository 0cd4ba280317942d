/*
 * Acts as the top-level scene2d stage. It sets up an asset manager with custom loaders, builds the
 * shared game data and stacks fixed full-screen layers, then starts on a logo scene. setRootScene
 * swaps root scenes and disposes the old one, while scenes opened with SceneObject.showScene are
 * tracked on backStack so the back key can ask the top scene to close. The viewport is sized from
 * the static GAME_WIDTH and GAME_HEIGHT, so other code must set them before the constructor runs.
 * Each frame, act drives the stage and the connection manager, and drives the background music at
 * a lower rate.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.LoadingLayer;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.LocalSaveData;
import com.quatera.school.entity.SessionData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.UserData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.loaders.CryptoTextureAtlasLoader;
import com.quatera.school.framework.loaders.CryptoTextureAtlasLoader2;
import com.quatera.school.framework.loaders.CryptoTextureLoader;
import com.quatera.school.framework.loaders.CryptoTextureLoader2;
import com.quatera.school.logic.BgmManager;
import com.quatera.school.logic.SeManager;
import com.quatera.school.scene.farm.EffectLayer;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.logo.LogoScene;
import com.quatera.school.scene.purchase.callback.IapDefaultCallbackImpl;
import com.quatera.school.scene.social.view.ViewFarmScene;
import com.quatera.school.scene.title.TitleScene;

public class RootStage extends Stage {

    /**
     * Scenes in the order they were opened, with the last entry being the one back() asks.
     * setRootScene resets it to the new root alone, showScene pushes onto it and a closing scene
     * pops it.
     */
    public Array<SceneObject> backStack = new Array<>();
    public final Environment environment;
    public SaveDataManager saveDataManager;
    public static boolean isLargeTexture = true;
    public final GameData gameData;
    public AssetManager assetManager;
    /**
     * Millisecond time of the last back-refused toast. It starts at 0, so the first refusal always
     * shows a toast.
     */
    private long lastToastTime;
    /**
     * Holds the current root scene. It is added first, so every other layer draws above it and is
     * hit-tested before it.
     */
    public Group rootLayer = new Group();
    public PopupLayer popupLayer = new PopupLayer(this);
    public HelpLayer helpLayer = new HelpLayer(this);
    public Group mainStatusLayer = new Group();
    /**
     * Full-stage layer that, while visible, takes touches meant for the layers below. SceneObject
     * shows it during open and close animations.
     */
    public Group blockLayer = new Group();
    public LoadingLayer loadingLayer;
    public EffectLayer effectLayer;
    public DebugLayer debugLayer;
    public FadeLayer fadeLayer;
    public BgmManager bgmManager;
    public SeManager seManager;
    public final ConnectionManager connectionManager;
    public final BitmapFontManager bitmapFontManager;

    /**
     * Content scale for scenes that use wide scaling. Any value other than 1 marks a wide screen.
     */
    public static float WIDE_SCALE = 1;
    public static boolean isWideScreen() {
        return WIDE_SCALE != 1;
    }

    public static boolean isIPhoneX = false;

    public static volatile int DEBUG_TILE_MODE = 0;
    public static int GAME_WIDTH;
    public static int GAME_HEIGHT;
    public static float GAME_SCALE;
    public static ShapeRenderer SHAPE_RENDERER;
    public int debugMode = 1;

    public Environment getEnvironment() {
        return environment;
    }

    public RootStage(final Environment environment) {
        super(new FitViewport(GAME_WIDTH, GAME_HEIGHT));
        // Subclassed so that each finishLoading and unload also logs an estimate of texture memory
        // in debug packages.
        assetManager = new AssetManager() {
            private final Array<Texture> result = new Array<>(Texture.class);

            @Override
            public void finishLoading() {
                super.finishLoading();
                debugVram();
            }

            @Override
            public synchronized void unload(String fileName) {
                super.unload(fileName);
                debugVram();
            }

            // Estimates bytes as width times height times bytes per pixel. Pixmap textures count 2
            // for RGB565 and RGBA4444, 1 for Alpha, and 4 for RGBA8888 or any other format; other
            // texture data counts 1. For example, a 1024 by 1024 RGBA8888 texture adds 1024*1024*4
            // = 4,194,304 bytes and is logged as 4MB. The integer division drops remainders, so
            // totals under 1 MB print 0MB.
            private void debugVram() {
                if (PackageType.isDebugModePackage()) {
                    result.clear();
                    getAll(Texture.class, result);
                    Texture[] textures = result.toArray();
                    int memory = 0;
                    for (Texture temp : textures) {
                        int size = 4;
                        if (temp.getTextureData().getType() == TextureData.TextureDataType.Pixmap) {
                            switch (temp.getTextureData().getFormat()) {
                                case RGB565:
                                case RGBA4444:
                                    size = 2;
                                    break;
                                case Alpha:
                                    size = 1;
                                    break;
                                case RGBA8888:
                                    size = 4;
                                    break;
                                default:
                                    break;
                            }
                        } else {
// 自作
                            Logger.debug("@@@ found custom @@@");
                            size = 1;
                        }
                        memory += temp.getWidth() * temp.getHeight() * size;
                    }
                    Logger.debug("★texture memory:" + (memory / 1024 / 1024) + "MB");
                }
            }
        };
        // Gives the manager to libGDX so that managed textures it loaded can be reloaded through
        // it after a GL context loss.
        Texture.setAssetManager(assetManager);
        // Treats every asset name as an absolute file path, so names passed to the manager must be
        // full paths.
        final FileHandleResolver fileHandleResolver = new FileHandleResolver() {
            @Override
            public FileHandle resolve(String s) {
                return Gdx.files.getFileHandle(s, Files.FileType.Absolute);
            }
        };
        // Loaders are picked by asset type and file-name suffix. Atlases ending in .txt.dat or
        // .txt.dat2 and textures ending in .dat or .dat2 go through these loaders instead of the
        // defaults.
        CryptoTextureAtlasLoader textureAtlasLoader = new CryptoTextureAtlasLoader(fileHandleResolver);
        assetManager.setLoader(TextureAtlas.class, ".txt.dat", textureAtlasLoader);
        CryptoTextureLoader textureLoader = new CryptoTextureLoader(fileHandleResolver);
        assetManager.setLoader(Texture.class, ".dat", textureLoader);
        CryptoTextureAtlasLoader2 textureAtlasLoader2 = new CryptoTextureAtlasLoader2(fileHandleResolver);
        assetManager.setLoader(TextureAtlas.class, ".txt.dat2", textureAtlasLoader2);
        CryptoTextureLoader2 textureLoader2 = new CryptoTextureLoader2(fileHandleResolver);
        assetManager.setLoader(Texture.class, ".dat2", textureLoader2);
        this.environment = environment;
        saveDataManager = new SaveDataManager();

        CoreData coreData = new CoreData();
        UserData saveData = new UserData();
        SessionData sessionData = new SessionData();
        sessionData.lang = environment.getLang();

        LocalSaveData localSaveData = saveDataManager.getLocalSaveData();

        // A 78 by 78 grid whose cells all start as null.
        TileData[][] nowTileDatas = new TileData[78][78];
        gameData = new GameData(coreData, saveData, nowTileDatas, sessionData, localSaveData);
        // Runs before the logo scene below is initialised, because initInternal of every
        // SceneObject creates a FillRectObject.
        FillRectObject.initTexture();

        SHAPE_RENDERER = new ShapeRenderer();
        // Layers are added from bottom to top: root, popup, main status, help, effect, debug,
        // block, fade. Later actors draw above earlier ones and are hit-tested first.
        rootLayer.setSize(getWidth(), getHeight());
        addActor(rootLayer);
        addActor(popupLayer);
        popupLayer.setSize(getWidth(), getHeight());
        addActor(mainStatusLayer);
        mainStatusLayer.setSize(getWidth(), getHeight());
        // childrenOnly lets touches on empty parts of this full-stage group fall through to the
        // layers below.
        mainStatusLayer.setTouchable(Touchable.childrenOnly);
        addActor(helpLayer);
        helpLayer.setSize(getWidth(), getHeight());
        helpLayer.setTouchable(Touchable.childrenOnly);
        effectLayer = new EffectLayer(this);
        addActor(effectLayer);
        effectLayer.setSize(getWidth(), getHeight());
        debugLayer = new DebugLayer(this);
        addActor(debugLayer);
        blockLayer.setSize(getWidth(), getHeight());
        // The listener handles nothing, but the group itself becomes the hit target when visible,
        // so input under it never reaches lower layers.
        blockLayer.addListener(new InputListener());
        addActor(blockLayer);
        blockLayer.setVisible(false);
        fadeLayer = new FadeLayer(this);
        addActor(fadeLayer);
        fadeLayer.setVisible(false);

        ResourceManager.INSTANCE.init(this);
        ResourceManager.INSTANCE.beforeLogo();

        LogoScene logoScene = new LogoScene(this);
        // effectLayer must already exist here because setRootScene clears it. connectionManager
        // and bitmapFontManager are assigned only afterwards, so they are still null while the
        // logo scene's init runs.
        setRootScene(logoScene);
        // Backspace works as the back key. Every key, Backspace included, is also passed to zoom,
        // and returning true marks the key as handled.
        addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.BACKSPACE) {
                    back();
                }
                RootStage.this.zoom(event, keycode);
                return true;
            }
        });
        connectionManager = new ConnectionManager(this);
        bitmapFontManager = new BitmapFontManager();
    }

    @Override
    public void dispose() {
        // The stage is freed first, then the debug layer, the shared ShapeRenderer, the shaders,
        // the music and the fonts. The music is freed only if it was ever created. SHAPE_RENDERER
        // is left null, so nothing may draw with it afterwards.
        super.dispose();
        debugLayer.dispose();
        SHAPE_RENDERER.dispose();
        SHAPE_RENDERER = null;
        ShaderProgramHolder.dispose();
        if (bgmManager != null) {
            bgmManager.dispose();
        }
        bitmapFontManager.dispose();
        LabelObject.finish();
    }

    /**
     * Effects are cleared and every direct SceneObject child of rootLayer gets disposeInternal.
     * target is added before initInternal because initInternal sizes the scene from its parent.
     * backStack is then reset so that target is its only entry, which drops any scenes still
     * listed.
     */
    public void setRootScene(SceneObject target) {
        effectLayer.clearEffectLayer();
        for (Actor obj : rootLayer.getChildren()) {
            if (obj instanceof SceneObject) {
                ((SceneObject) obj).disposeInternal();
            }
        }
        rootLayer.clear();
        rootLayer.addActor(target);
        target.initInternal();
        backStack.clear();
        pushStack(target);
    }

    public void postQueue(SceneObject queue) {
        popupLayer.post(queue);
    }

    public void pushStack(SceneObject target) {
        backStack.add(target);
    }

    public SceneObject popStack() {
        return backStack.pop();
    }

    /**
     * Does nothing on an empty backStack. Otherwise the check runs on a later frame via
     * postRunnable, and a visible loading layer, or a top scene whose backInternal returns false,
     * leads to a toast instead.
     */
    public void back() {
        if (backStack.size > 0) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (loadingLayer != null && loadingLayer.isVisible()) {
                        showBackDisableToast();
                    } else {
                        if (!backStack.peek().backInternal()) {
                            showBackDisableToast();
                        }
                    }
                }

                // Allows at most one toast per 2500 ms: refusals at 0, 1000 and 2600 ms show
                // toasts at 0 and 2600 only.
                private void showBackDisableToast() {
                    long time = System.currentTimeMillis();
                    if (time - lastToastTime < 2500) {
                        return;
                    } else {
                        lastToastTime = time;
                        String message = LocalizeHolder.INSTANCE.getText("system_17", "");
                        getEnvironment().showToast(message);
                    }
                }
            });
        }
    }

    private void zoom(InputEvent event, int keycode) {
        zoomChildren(getRoot(), event, keycode);
    }

    /**
     * findActor searches every descendant of group by name, so the scenes must carry names
     * matching these strings. A HomeScene returns early, so farm scenes are not zoomed then;
     * FarmScene and ViewFarmScene are both checked and can both zoom. Left passes 0.9 and right
     * passes 1.1, each after a (-1, -1) call, and other keys change nothing.
     */
    private void zoomChildren(Group group, InputEvent event, int keycode) {
        if (group.findActor(HomeScene.class.getSimpleName()) instanceof HomeScene) {
            Actor actor = group.findActor(HomeScene.class.getSimpleName());

            if (actor instanceof HomeScene) {
                HomeScene _actor = (HomeScene) actor;

                switch (event.getKeyCode()) {
                    case Input.Keys.LEFT:
                        _actor.homeZoom(-1, -1);
                        _actor.homeZoom(1, 0.9f);
                        break;
                    case Input.Keys.RIGHT:
                        _actor.homeZoom(-1, -1);
                        _actor.homeZoom(1, 1.1f);
                        break;
                    default:
                        break;
                }
            }

            return;
        }

        if (group.findActor("FarmScene") instanceof FarmScene) {
            Actor actor = group.findActor("FarmScene");

            if (actor instanceof FarmScene) {
                FarmScene _actor = (FarmScene) actor;

                switch (event.getKeyCode()) {
                    case Input.Keys.LEFT:
                        _actor.farmZoom(-1, -1);
                        _actor.farmZoom(1, 0.9f);
                        break;
                    case Input.Keys.RIGHT:
                        _actor.farmZoom(-1, -1);
                        _actor.farmZoom(1, 1.1f);
                        break;
                    default:
                        break;
                }
            }
        }

        if (group.findActor("ViewFarmScene") instanceof ViewFarmScene) {
            Actor actor = group.findActor("ViewFarmScene");

            if (actor instanceof ViewFarmScene) {
                ViewFarmScene _actor = (ViewFarmScene) actor;

                switch (event.getKeyCode()) {
                    case Input.Keys.LEFT:
                        _actor.farmZoom(-1, -1);
                        _actor.farmZoom(1, 0.9f);
                        break;
                    case Input.Keys.RIGHT:
                        _actor.farmZoom(-1, -1);
                        _actor.farmZoom(1, 1.1f);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * An exception thrown while dispatching a touch is logged and ends the application. Otherwise
     * the result of the normal dispatch is returned.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        try {
            return super.touchDown(screenX, screenY, pointer, button);
        } catch (Exception ex) {
            Logger.debug("touch down ", ex);
            Gdx.app.exit();
        }
        return false;
    }

    /**
     * Same log-and-exit handling as touchDown.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        try {
            return super.touchDragged(screenX, screenY, pointer);
        } catch (Exception ex) {
            Logger.debug("touch dragged ", ex);
            Gdx.app.exit();
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        try {
            return super.touchUp(screenX, screenY, pointer, button);
        } catch (Exception ex) {
            Logger.debug("touch up ", ex);
            Gdx.app.exit();
        }
        return false;
    }

    /**
     * Seconds gathered since bgmManager last ran.
     */
    private float actTime;

    @Override
    public void act(float delta) {
        super.act(delta);
        this.connectionManager.act(delta);

        // The music manager runs once actTime passes 0.1 s, and it receives only this frame's
        // delta. At 60 fps, about 0.0167 s per frame, that happens on every 7th frame after 0.1167
        // s has gathered; the reset to 0 drops the overshoot.
        actTime += delta;
        if (actTime > 0.1f) {
            actTime = 0;
            if (bgmManager != null) {
                bgmManager.act(delta);
            }
        }
    }

    /**
     * Save data is sent before the title scene replaces the root scene and clears backStack.
     */
    public void goToTitle() {
        saveDataManager.sendSaveData(this);
        SceneObject scene = new TitleScene(this);
        setRootScene(scene);
    }

    /**
     * Scans all of backStack for scenes whose class is exactly FarmScene and keeps the last match.
     * farmScene stays null when there is no match or when the class cannot be loaded. The top of
     * backStack is passed as the current scene, so at least one scene must be on it.
     */
    public IapDefaultCallbackImpl createIapDefaultCallback() {
        FarmScene farmScene = null;
        Logger.debug("RootStage createIapDefaultCallback call");
        try {
            for (int i = 0, size = backStack.size; i < size; i++) {
                if (backStack.get(i).getClass() == getClass().getClassLoader().loadClass("com.quatera.school.scene.farm.FarmScene")) {
                    farmScene = (FarmScene) backStack.get(i);
                }
            }
        } catch (ClassNotFoundException e) {
            Logger.debug("createIapDefaultCallback ClassNotFoundException = " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        IapDefaultCallbackImpl callback = new IapDefaultCallbackImpl(farmScene, backStack.get(backStack.size - 1), this);
        return callback;
    }
}
