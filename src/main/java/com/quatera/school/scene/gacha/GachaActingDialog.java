/*
 * Plays the gacha reveal for a batch of obtained items, one item at a time, starting from index 0
 * when init runs. For each item a result window is stacked under a curtain animation. The
 * curtain's open action shows the dimming background and the window. Closing the window either
 * opens a duplicate-conversion dialog or moves on to the next index, and the scene closes after
 * the last item. During story 19 the close button gets the tutorial arrow, and the story advances
 * when the curtain finishes opening.
 */
package com.quatera.school.scene.gacha;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.effect.KiraKiaraFlareEffectObject;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.gacha.component.DuplicatedResultDialog;
import com.quatera.school.scene.gacha.component.GachaResultWindow;
import com.quatera.school.scene.gacha.component.curtain.GachaCurtainAnimation;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.model.presentation.GachaActingDialogModel;

public class GachaActingDialog extends SceneObject {

    /**
     * Wraps the index array and items passed to the constructor; it supplies the item array,
     * ownership, rarity and duplicate decisions used by every step.
     */
    final GachaActingDialogModel model;
    protected final FarmScene farmScene;

    public GachaActingDialog(RootStage rootStage, FarmScene farmScene, Array<Integer> indexes, ItemModel... itemModels) {
        super(rootStage, false);
        this.model = new GachaActingDialogModel(indexes, itemModels);
        this.farmScene = farmScene;
    }

    protected FillRectObject background;

    @Override
    protected void init(Group group) {
        // Sized to the full game area and centered; each step hides it again until its curtain has
        // opened.
        background = new FillRectObject(0, 0, 0, 0.5f);
        background.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        autoDisposables.add(background);
        group.addActor(background);
        PositionUtil.setCenter(background, 0, 0);

        // Reads background, so it must follow its creation; init therefore assumes at least one
        // obtained item, since index 0 is read unconditionally.
        showActingAnimationOfIndex(0);
    }

    /**
     * index番目のアニメーションを表示する。
     */
    void showActingAnimationOfIndex(final int shownItemIndex) {
        // Callers pass only 0 or an index already checked against the array length.
        final ItemModel it = model.getObtaindedItems()[shownItemIndex];
        background.setVisible(false);

        // Evaluated before checkPossessed runs for this item at close, so it reflects ownership
        // before this draw is recorded.
        final boolean isNewItem = !model.hasAlreadyOwned(it);
        final GachaResultWindow gachaResultWindow = new GachaResultWindow(rootStage, it, isNewItem) {
            @Override
            protected void onClickedCloseButton() {
                remove();
                // Duplicates that should transform hand control to the duplicate dialog;
                // checkPossessed is skipped on this path and the dialog's OK handler does the
                // advancing.
                if (GachaActingDialog.this.model.shouldTransform(it)) {
                    showDuplicatedResultDialog(shownItemIndex);
                    return;
                }

                GachaActingDialog.this.model.checkPossessed(it.id);
                final int nextIndex = shownItemIndex + 1;
                if (nextIndex < GachaActingDialog.this.model.getObtaindedItems().length) {
                    showActingAnimationOfIndex(nextIndex);
                } else {
                    GachaActingDialog.this.closeScene();
                }
            }

            @Override
            public void init() {
                super.init();
                if (isTutorialMode()) {
                    farmScene.storyManager.addArrow(closeButton);
                    PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, closeButton.getHeight() / 2.0f);
                }
            }
        };
        gachaResultWindow.setSize(rootStage.getWidth(), rootStage.getHeight());
        // Stays hidden under the curtain until the open action makes it visible.
        gachaResultWindow.setVisible(false);
        // Fits the window to 80% of this object's height, e.g. a height of 600 and a window 750
        // high give a scale of 0.64.
        gachaResultWindow.setScale(getHeight() * 0.8f / gachaResultWindow.getHeight());
        gachaResultWindow.setY(-31.5f);

        contentLayer.addActor(gachaResultWindow);
        autoDisposables.add(gachaResultWindow);

        final boolean superRare = model.isSuperRare(it);
        // Added after the result window so it draws on top of it and covers the window until it
        // opens.
        GachaCurtainAnimation curtainAnimation = new GachaCurtainAnimation(rootStage, model.showsWithSuperRareAnimation(it)) {
            @Override
            protected Action onOpenAnimation() {
                return Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // superRare is captured once outside the Runnable; it only controls the
                        // extra flare effect, while the curtain style comes from
                        // showsWithSuperRareAnimation.
                        if (superRare) {
                            KiraKiaraFlareEffectObject kkf = new KiraKiaraFlareEffectObject(GachaActingDialog.this.rootStage);
                            GachaActingDialog.this.contentLayer.addActor(kkf);
                            PositionUtil.setCenter(kkf, 0, 0);
                        }
                        GachaActingDialog.this.background.setVisible(true);
                        gachaResultWindow.setVisible(true);
                    }
                });
            }

            @Override
            protected void onOpenAnimationComplete() {
                GachaActingDialog.this.rootStage.seManager.play("se/success3.mp3");
                // The story only advances once the reveal is fully open, after the tutorial arrow
                // was placed on the close button in init.
                if (isTutorialMode()) {
                    farmScene.storyManager.nextAction();
                }
            }
        };
        contentLayer.addActor(curtainAnimation);
        PositionUtil.setCenter(curtainAnimation, 0, 0);
        autoDisposables.add(curtainAnimation);
    }

    /**
     * Shows the duplicate-result dialog for the item at shownItemIndex and, on OK, continues the
     * sequence exactly like a normal close.
     */
    void showDuplicatedResultDialog(final int shownItemIndex) {
        final ItemModel it = model.getObtaindedItems()[shownItemIndex];
        DuplicatedResultDialog duplicatedResultDialog = new DuplicatedResultDialog(rootStage, it) {
            @Override
            protected void onClickedOkButton() {
                remove();
                final int nextIndex = shownItemIndex + 1;
                if (nextIndex < GachaActingDialog.this.model.getObtaindedItems().length) {
                    showActingAnimationOfIndex(nextIndex);
                } else {
                    GachaActingDialog.this.closeScene();
                }
            }
        };
        duplicatedResultDialog.setSize(rootStage.getWidth(), rootStage.getHeight());
        duplicatedResultDialog.setScale(getHeight() * 0.8f / duplicatedResultDialog.getHeight());
        duplicatedResultDialog.setY(-31.5f);
        contentLayer.addActor(duplicatedResultDialog);
        // The fitted scale is saved before being overwritten with 0.25, so the 0.5 s swingOut
        // grows the dialog back to that fitted size.
        float s = duplicatedResultDialog.getScaleX();
        duplicatedResultDialog.setScale(0.25f);
        duplicatedResultDialog.addAction(Actions.scaleTo(s, s, 0.5f, Interpolation.swingOut));
        autoDisposables.add(duplicatedResultDialog);
    }

    boolean isTutorialMode() {
        // Tutorial hooks apply only while a story is active and its id is 19.
        return farmScene.storyManager.isActive() && farmScene.storyManager.story_id == 19;
    }

    @Override
    protected boolean onBack() {
        // 閉じられないように
        return false;
    }

    @Override
    protected void dispose() {

    }
}
