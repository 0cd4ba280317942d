/*
 * A tab where the player picks owned decorations, one category at a time, to recycle into tickets,
 * with a progress bar showing what the current selection is worth. The constructor only creates
 * the model and empty maps, and init builds the layout, so init must run before showDecoList,
 * refreshAppearance or reload, which use okButton and recycleAnimation. Deco lists and "nothing to
 * recycle" labels are built lazily per category on first display and cached. refreshAppearance is
 * the shared redraw: it syncs the button's touchability, which list or label is shown, and the
 * switch-button icon. Confirming recycles through the model, then runs a fly animation and a
 * completion dialog under the parent scene's block layer before reloading.
 */
package com.quatera.school.scene.recycleshop.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.recycleshop.RecycleShopScene;
import com.quatera.school.scene.recycleshop.recycle.component.RecyclableDecoComponent;
import com.quatera.school.scene.recycleshop.recycle.component.RecyclableDecoList;
import com.quatera.school.scene.recycleshop.recycle.component.RecycleCompleteDialog;
import com.quatera.school.scene.recycleshop.recycle.component.RecycleConfirmationDialog;
import com.quatera.school.scene.recycleshop.recycle.component.RecycleProgressAnimation;
import com.quatera.school.scene.recycleshop.recycle.model.RecyclableDecoPresentationLogic;
import com.quatera.school.scene.recycleshop.recycle.model.RecyclableDecoType.RecyclableDecoTypeCategory;
import com.quatera.school.scene.recycleshop.recycle.model.RecycleTabModel;

import java.util.HashMap;
import java.util.Map;

public class RecycleTabContent extends RecycleShopTabContent {

    final Group rootGroup;
    final RecycleTabModel model;
    /**
     * Filled lazily by getDecoList, so it holds only the categories shown so far, one list each.
     */
    final Map<RecyclableDecoTypeCategory, RecyclableDecoList> decoLists;
    RecycleProgressAnimation recycleAnimation;
    VisibleTouchableStateButton okButton;
    /**
     * Created only when a shown category turns out to have no recyclable decos.
     */
    private final Map<RecyclableDecoTypeCategory, LabelObject> noRecyclableDecoTexts;
    /**
     * One icon per category, all stacked on the switch button; refreshAppearance makes just one
     * visible.
     */
    private final Map<RecyclableDecoTypeCategory, Actor> switchButtonIconImages;
    /**
     * Holds okButton and the switch button so dispose can release them.
     */
    private final Array<Disposable> disposables;

    /**
     * Lists wider than this are scaled down uniformly, e.g. a list 1000 wide gets scale 867.5 /
     * 1000 = 0.8675.
     */
    private static final float MAX_DECOLIST_WIDTH = 867.5f;

    /**
     * Starts from the parent scene's default category and changes only through showDecoList.
     */
    private RecyclableDecoTypeCategory showingDecoCategory;

    public RecycleTabContent(final RecycleShopScene parentScene) {
        super(parentScene);
        rootGroup = new Group();
        model = new RecycleTabModel(rootStage.gameData);

        decoLists = new HashMap<>();
        noRecyclableDecoTexts = new HashMap<>();
        switchButtonIconImages = new HashMap<>();
        disposables = new Array<>();

        this.showingDecoCategory = parentScene.recycleTabDefaultCategory;
    }

    protected RecyclableDecoTypeCategory getShowingDecoType() {
        return this.showingDecoCategory;
    }

    @Override
    public void init() {
        setSize(rootStage.getWidth(), rootStage.getHeight());

        rootGroup.setSize(getWidth(), getHeight() - 50.f);
        addActor(rootGroup);
        // Children of rootGroup inherit this WIDE_SCALE; actors added directly to this tab do not.
        rootGroup.setScale(RootStage.WIDE_SCALE);
        PositionUtil.setAnchor(rootGroup, 1, 0, 0);
        {
            final Group bottomGroup = new Group();
            // The bottom group gets the game width left over beside a deco list, at the list's
            // height.
            bottomGroup.setSize(RootStage.GAME_WIDTH - RecyclableDecoList.WIDTH, RecyclableDecoList.HEIGHT);
            rootGroup.addActor(bottomGroup);
            PositionUtil.setAnchor(bottomGroup, 8, 0, 0);
            {
                VerticalGroup group = new VerticalGroup();
                {
                    // The animation is told how many tickets one percent of the bar is worth.
                    recycleAnimation = new RecycleProgressAnimation(rootStage, model.getTicketPerPercentage());
                    group.addActor(recycleAnimation);
                    final int currentRecyclePercentage = model.getRecycleBarPercentage();
                    // Both the target and the shown value get the model's current figure, whereas
                    // a selection change sets only setPercentage.
                    recycleAnimation.setPercentage(currentRecyclePercentage);
                    recycleAnimation.setShowingPercentage(currentRecyclePercentage);

                    // A click only opens the confirmation dialog; recycling happens only when that
                    // dialog's OK is chosen.
                    okButton = new VisibleTouchableStateButton(rootStage) {
                        @Override
                        public void onClick() {
                            new RecycleConfirmationDialog(rootStage, RecycleTabContent.this.model) {
                                @Override
                                public void onOk() {
                                    RecycleTabContent.this.recycleSelectingDecos();
                                }
                            }.showScene(RecycleTabContent.this.parentScene);
                        }
                    };

                    disposables.add(okButton);
                    // Size is shrunk by the same 0.66 factor as the scale, so the size the group
                    // packs around matches the smaller drawn button.
                    okButton.setScale(okButton.getScaleX() * 0.66f);
                    okButton.setSize(okButton.getWidth() * 0.66f, okButton.getHeight() * 0.66f);
                    // With a bottom-left origin the scaled button shrinks toward its lower-left
                    // corner.
                    okButton.setOrigin(Align.bottomLeft);
                    group.addActor(okButton);
                }
                group.space(5f);
                // pack sizes the vertical group to the bar and button plus the 5 unit gap before
                // it is anchored.
                group.pack();
                bottomGroup.addActor(group);
                PositionUtil.setAnchor(group, 1, 5, -16);
            }

            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            // Each click moves to the category after the one showing and shows it, so repeated
            // clicks cycle through the categories.
            final AbstractButton switchCategoryButton = new AbstractButton(rootStage, atlas.findRegion("common_button_square", -1)) {
                @Override
                public void onClick() {
                    final RecyclableDecoTypeCategory nextCategory = RecyclableDecoPresentationLogic.getNextType(RecycleTabContent.this.getShowingDecoType());
                    RecycleTabContent.this.showDecoList(nextCategory);
                }
            };
            addActor(switchCategoryButton);
            // This button is added to the tab itself, not rootGroup, so WIDE_SCALE has to be
            // applied here by hand.
            switchCategoryButton.setScale(switchCategoryButton.getScaleX() * 0.91f * RootStage.WIDE_SCALE);
            disposables.add(switchCategoryButton);
            PositionUtil.setAnchor(switchCategoryButton, 18, -150, -3.5f);
            {
                // Every category's icon is added; refreshAppearance then shows only the next
                // category's icon, so the button previews where a click leads.
                for (RecyclableDecoTypeCategory type : RecyclableDecoTypeCategory.values()) {
                    final Actor iconImage = RecyclableDecoPresentationLogic.getIconImageOf(type, rootStage.assetManager);
                    switchButtonIconImages.put(type, iconImage);
                    iconImage.setScale(1.75f);
                    switchCategoryButton.imageGroup.addActor(iconImage);
                    PositionUtil.setCenter(iconImage, 0, -3);
                }
            }
        }

        // Runs after okButton and recycleAnimation exist, since refreshAppearance uses both.
        showDecoList(showingDecoCategory);

        if (model.hasNotFinishedRecycleTutorial()) {
            startRecycleTutorial();
        }
    }

    /**
     * Hides every built list and label, then refreshAppearance shows only the one for the new
     * category; hidden lists stay built and keep their state.
     */
    public void showDecoList(final RecyclableDecoTypeCategory category) {
        for (RecyclableDecoList decoList : decoLists.values()) {
            decoList.setVisible(false);
        }

        for (LabelObject text : noRecyclableDecoTexts.values()) {
            text.setVisible(false);
        }

        this.showingDecoCategory = category;

        refreshAppearance();
    }

    /**
     * Returns the cached list for the category, building and caching it on first request.
     */
    private RecyclableDecoList getDecoList(final RecyclableDecoTypeCategory category) {
        RecyclableDecoList decoList = decoLists.get(category);
        if (decoList != null) {
            return decoList;
        }

        setupDecoList(category);
        return decoLists.get(category);
    }

    private void setupDecoList(final RecyclableDecoTypeCategory category) {
        // The list is filled from the model's recyclable decos for this category and reports
        // selection changes back to the model.
        final RecyclableDecoList decoList = new RecyclableDecoList(rootStage, model.getRecyclableDecos(category)) {
            @Override
            protected void onChangeSelectedState(final RecyclableDecoComponent component) {
                // The model keeps the selection across all categories; after each change the bar
                // target and every list are refreshed.
                if (component.isSelected()) {
                    RecycleTabContent.this.model.addSelectingDeco(component.getRecyclableDecoModel());
                } else {
                    RecycleTabContent.this.model.removeSelectingDeco(component.getRecyclableDecoModel());
                }
                RecycleTabContent.this.recycleAnimation.setPercentage(RecycleTabContent.this.model.getRecycleBarPercentage());
                RecycleTabContent.this.refreshAppearance();
            }

            @Override
            protected boolean isIncreasable() {
                return RecycleTabContent.this.model.canIncreaseSelectingDeco();
            }
        };
        rootGroup.addActor(decoList);

        if (decoList.getWidth() > MAX_DECOLIST_WIDTH) {
            decoList.setScale(MAX_DECOLIST_WIDTH / decoList.getWidth());
        }

        PositionUtil.setAnchor(decoList, 16, 0, 0);
        // Refreshed once before caching so it matches the current selection when first shown.
        decoList.refreshAppearance();
        decoLists.put(category, decoList);
    }

    /**
     * okButton is untouchable while nothing is selected, which also shows its grey overlay.
     */
    void refreshAppearance() {
        if (model.getSelectingDecos().size == 0) {
            okButton.setTouchable(Touchable.disabled);
        } else {
            okButton.setTouchable(Touchable.enabled);
        }

        // Every built list is refreshed, since a selection in one category changes the shared
        // count and isIncreasable for all lists.
        for (RecyclableDecoList decoList : decoLists.values()) {
            decoList.refreshAppearance();
        }

        // May build the showing category's list on the spot.
        final RecyclableDecoList decoList = getDecoList(showingDecoCategory);

        // An empty category shows its label instead of the list; the label is built the first time
        // it is needed.
        if (decoList.getRecyclableDecoComponents().size == 0) {
            getNoRecyclableDecoText(showingDecoCategory).setVisible(true);
            decoList.setVisible(false);
        } else {
            final LabelObject noRecyclableText = noRecyclableDecoTexts.get(showingDecoCategory);
            if (noRecyclableText != null) {
                noRecyclableText.setVisible(false);
            }
            decoList.setVisible(true);
        }

        // Only the icon of the category a click would switch to is shown.
        RecyclableDecoTypeCategory nextType = RecyclableDecoPresentationLogic.getNextType(showingDecoCategory);
        for (RecyclableDecoTypeCategory type : RecyclableDecoTypeCategory.values()) {
            final boolean isVisible = type == nextType;
            switchButtonIconImages.get(type).setVisible(isVisible);
        }
    }

    /**
     * Returns the cached label for the category, building it on first request.
     */
    private LabelObject getNoRecyclableDecoText(final RecyclableDecoTypeCategory category) {
        LabelObject text = noRecyclableDecoTexts.get(category);
        if (text != null) {
            return text;
        }

        setupNoRecyclableDecoText(showingDecoCategory);
        return noRecyclableDecoTexts.get(category);
    }

    private void setupNoRecyclableDecoText(final RecyclableDecoTypeCategory category) {
        // Japanese uses the DEFAULT font and every other language the ALPHABET font, both at size
        // 24.
        final LabelObject.FontType fontType = rootStage.getEnvironment().getLang() == Lang.JA ? LabelObject.FontType.DEFAULT : LabelObject.FontType.ALPHABET;
        LabelObject text = new LabelObject(fontType, 24, rootStage.getEnvironment().getLang());
        text.setText(RecyclableDecoPresentationLogic.getNoRecyclaleText(category));
        text.pack();
        // Added to the tab, not rootGroup, so the label is not affected by rootGroup's WIDE_SCALE.
        addActor(text);
        PositionUtil.setAnchor(text, 1, 30, 0);
        noRecyclableDecoTexts.put(category, text);
    }

    /**
     * The model performs the recycle and returns the tickets gained. With a positive count, input
     * is blocked from the start of the fly animation until the completion dialog closes, when the
     * tickets are handed to the parent scene, the tab reloads and the fly animation resets. With
     * zero or less the tab simply reloads.
     */
    protected void recycleSelectingDecos() {
        final int actualTicket = model.recycleSelectingDecos();
        if (actualTicket > 0) {
            Runnable flyFinished = new Runnable() {
                @Override
                public void run() {
                    new RecycleCompleteDialog(RecycleTabContent.this.rootStage, actualTicket) {
                        @Override
                        public void onCloseAnimation() {
                            super.onCloseAnimation();
                            RecycleTabContent.this.parentScene.onGetTicket(actualTicket);
                            RecycleTabContent.this.reload();
                            RecycleTabContent.this.recycleAnimation.resetFlyingAnimation();
                            RecycleTabContent.this.parentScene.disableBlockLayer();
                        }
                    }.showScene(RecycleTabContent.this.parentScene);
                }
            };
            parentScene.enableBlockLayer();
            recycleAnimation.startFlyAnimation(flyFinished);
        } else {
            reload();
        }

    }

    /**
     * リサイクルが終わった時などで呼ぶ
     */
    public void reload() {
        // Only lists already built are reloaded; others are built fresh from the model when first
        // shown.
        for (RecyclableDecoTypeCategory type : RecyclableDecoTypeCategory.values()) {
            RecyclableDecoList decoList = decoLists.get(type);
            if (decoList != null) {
                decoList.reloadDecos();
            }
        }
        // Target and shown value are both reset to the model's figure, as in init.
        final int currentPercentage = model.getRecycleBarPercentage();
        recycleAnimation.setPercentage(currentPercentage);
        recycleAnimation.setShowingPercentage(currentPercentage);
        refreshAppearance();
    }

    private void startRecycleTutorial() {
        parentScene.startTutorial(21);
    }

    @Override
    public void dispose() {
        // Lists, then the progress animation, then the buttons held in disposables.
        for (RecyclableDecoList decoList : decoLists.values()) {
            decoList.dispose();
        }

        recycleAnimation.dispose();

        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }


    /**
     * A small button with a localized label and a grey overlay that shows exactly while the button
     * is untouchable.
     */
    private static abstract class VisibleTouchableStateButton extends CommonSmallButton {
        private AtlasImage white;

        public VisibleTouchableStateButton(final RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();

            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            LabelObject label = new LabelObject(LabelObject.FontType.ALPHABET, 36, rootStage.getEnvironment().getLang());
            label.setColor(Color.WHITE);
            label.setText(LocalizeHolder.INSTANCE.getText("recycle_text2", ""));
            label.pack();
            imageGroup.addActor(label);
            PositionUtil.setCenter(label, 0, 0);

            // The overlay is drawn through a single-color shader, and the batch shader is set back
            // to null afterwards so later draws use the batch's default.
            white = new AtlasImage(atlas.findRegion("common_button_halfsquare1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // Light grey at 0.66 alpha over the button.
            white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
            imageGroup.addActor(white);
            PositionUtil.setCenter(white, 0, 0);
            // Called after white is assigned, because the override below uses it; the button
            // starts disabled until a deco is selected.
            setTouchable(Touchable.disabled);
        }

        @Override
        public void setTouchable(Touchable touchable) {
            super.setTouchable(touchable);
            white.setVisible(touchable == Touchable.disabled);
        }

        @Override
        public void dispose() {
            super.dispose();
        }
    }
}
