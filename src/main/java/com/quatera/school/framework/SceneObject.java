/*
 * Base for full-screen scenes and popups. Each builds its content on contentLayer, above a
 * half-transparent black fill that takes its parent's size. A scene is installed by
 * RootStage.setRootScene or opened with showScene, which pushes it on the stage's backStack and
 * animates it in. closeScene animates it out, pops the stack, disposes it and then runs onClose.
 * isOpening and isClosed stop a scene from reopening mid-animation, closing twice or going back
 * while busy.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.effect.KiraKiraEffectObject;

public abstract class SceneObject extends Group {

    public final RootStage rootStage;
    protected final boolean useWideScale;
    /**
     * WIDE_SCALE when useWideScale is set, otherwise 1. contentLayer ends at this scale after
     * opening.
     */
    protected float contentScale;
    public final Group contentLayer;
    protected FillRectObject fill;
    private Runnable onClose;
    private boolean isOpening;
    boolean isClosed;
    public boolean useAnimation = true;
    public boolean useKiraEffect = false;

    /**
     * Each entry is disposed by disposeInternal before the subclass's dispose runs.
     */
    protected Array<Disposable> autoDisposables = new Array<>();

    public SceneObject(RootStage rootStage, boolean useWideScale) {
        this.rootStage = rootStage;
        this.useWideScale = useWideScale;
        this.contentScale = useWideScale ? RootStage.WIDE_SCALE : 1;
        this.contentLayer = new Group();
    }

    public SceneObject(RootStage rootStage) {
        this(rootStage, true);
    }

    /**
     * Throws so that children go onto contentLayer. Framework code uses super.addActor or
     * addActorInternal instead.
     */
    @Override
    public void addActor(Actor actor) {
        throw new RuntimeException("sceneobject#addactor Deprecated\nuse contentLayer#addActor");
    }

    /**
     * Requires a parent, since the scene and its fill take the parent's size. contentLayer is
     * added after fill so it sits above it, and init runs last with everything in place.
     */
    public final void initInternal() {
        setSize(getParent().getWidth(), getParent().getHeight());
        fill = new FillRectObject(0, 0, 0, 0.5f);
        fill.setSize(getParent().getWidth(), getParent().getHeight());
        super.addActor(fill);
        // Swallows clicks on the dimmed background
        fill.addListener(new ClickListener(0) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });
        super.addActor(contentLayer);
        contentLayer.setSize(getWidth(), getHeight());
        init(contentLayer);
    }

    public final void disposeInternal() {
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
        dispose();
    }

    protected abstract void init(Group parent);

    protected abstract void dispose();

    /**
     * A second call while the opening animation runs is ignored. A SceneObject parent needs
     * addActorInternal because its addActor throws.
     */
    public void showScene(Group parent) {
        if (isOpening) {
            return;
        }
        Logger.debug("showScene-" + getClass());
        if (parent instanceof SceneObject) {
            SceneObject sce = (SceneObject) parent;
            sce.addActorInternal(this);
        } else {
            parent.addActor(this);
        }
        initInternal();
        // The fill starts fully transparent and fades in to the 0.5 alpha set in initInternal.
        fill.setColor(0, 0, 0, 0);
        contentLayer.setOrigin(Align.center);
        rootStage.pushStack(this);
        // Without animation, content jumps straight to contentScale and onShowAnimationComplete
        // runs at once.
        if (!useAnimation) {
            contentLayer.setScale(1.0f * contentScale, 1.0f * contentScale);
            onShowAnimationComplete();
            return;
        }
        // Input stays blocked while content grows from 0.25 to contentScale over 0.5 s. The final
        // step of the sequence unblocks input, clears isOpening and calls onShowAnimationComplete.
        isOpening = true;
        rootStage.blockLayer.setVisible(true);
        contentLayer.setScale(0.25f);
        AlphaAction alpha = Actions.fadeIn(0.5f, Interpolation.fade);
        fill.addAction(alpha);
        Action scaleAction;
        scaleAction = Actions.scaleTo(1.0f * contentScale, 1.0f * contentScale, 0.5f, Interpolation.swingOut);
        // The sparkle effect is added at the start of the scale-up, in parallel with it, centred
        // on contentLayer.
        if (useKiraEffect) {
            KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
            kira.setScale(0.8f);
            scaleAction = Actions.parallel(Actions.scaleTo(1.0f * contentScale, 1.0f * contentScale, 0.5f, Interpolation.swingOut), Actions.run(new Runnable() {
                @Override
                public void run() {
                    contentLayer.addActor(kira);
                    PositionUtil.setCenter(kira, 0, 0);
                }
            }));
        }
        SequenceAction seq = Actions.sequence(scaleAction, Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.blockLayer.setVisible(false);
                isOpening = false;
                onShowAnimationComplete();
            }
        }));
        contentLayer.addAction(seq);
    }

    public void showQueue() {
        rootStage.postQueue(this);
    }

    /**
     * isClosed makes closing happen only once. Content is hidden at once while the fill fades over
     * 0.5 s, and closeImpl runs after the same 0.5 s delay.
     */
    public void closeScene() {
        if (isClosed) {
            return;
        }
        isClosed = true;
        Logger.debug("closeScene-" + getClass());
        onCloseAnimation();
        if (!useAnimation) {
            closeImpl();
            return;
        }
        rootStage.blockLayer.setVisible(true);
        AlphaAction alpha = Actions.fadeOut(0.5f, Interpolation.fade);
        fill.addAction(alpha);
        contentLayer.setVisible(false);
        addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                closeImpl();
            }
        })));
    }

    /**
     * popStack removes the top entry whatever it is, so this scene is expected to be the top of
     * backStack. onClose runs only after the scene is disposed and removed.
     */
    private void closeImpl() {
        rootStage.popStack();
        rootStage.blockLayer.setVisible(false);
        disposeInternal();
        this.remove();
        if (onClose != null) {
            onClose.run();
        }
    }

    public void addActorInternal(Actor actor) {
        super.addActor(actor);
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    /**
     * Returns false while closed or opening, and RootStage then shows its back-refused toast.
     */
    public boolean backInternal() {
        if (isClosed) {
            return false;
        }
        if (isOpening) {
            return false;
        }
        return onBack();
    }

    /**
     * By default closes the scene and reports the back press as handled. An override can return
     * false to refuse it.
     */
    protected boolean onBack() {
        closeScene();
        return true;
    }

    public void onCloseAnimation() {
    }

    public void onShowAnimationComplete() {
    }
}
