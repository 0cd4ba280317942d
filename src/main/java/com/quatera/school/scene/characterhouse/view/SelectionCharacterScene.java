/*
 * Shows a character-house scene where the player picks which character to place behind a door, or
 * removes the current one. init builds the background, a localized header, a close button, a grid
 * of candidate characters, a decide button and a remove button, and registers each disposable
 * piece in autoDisposables so dispose can release them. The candidates come from
 * CharacterHouseLogic's sorted list and are turned into CharacterHouseCharaModel objects. refresh
 * passes a chosen model on to the grid, the door and the selected-character board. While a
 * particular story is active, the back key and the remove button are blocked, and the decide
 * button advances that story.
 */
package com.quatera.school.scene.characterhouse.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.SearchCharacter;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.scene.characterhouse.CharacterHouseRefreshable;
import com.quatera.school.scene.characterhouse.layout.CharacterHouseBackground;
import com.quatera.school.scene.characterhouse.layout.house.CharacterHouseOpenDoorComponent;
import com.quatera.school.scene.characterhouse.layout.house.SelectionCharacter;
import com.quatera.school.scene.characterhouse.layout.selection.FavoriteSelectionCharaGridComponent;
import com.quatera.school.scene.characterhouse.layout.selection.SelectedCharaBoard;
import com.quatera.school.scene.characterhouse.model.CharacterHouseCharaModel;
import com.quatera.school.scene.characterhouse.model.SelectionCharacterModel;
import com.quatera.school.scene.farm.FarmScene;

/**
 * Holds the door it was opened from, so that decide and remove can change that door's state before
 * the scene closes.
 */
public class SelectionCharacterScene extends SceneObject implements CharacterHouseRefreshable<CharacterHouseCharaModel> {
    public final FarmScene farmScene;
    public SelectedCharaBoard selectedChara;
    public final SelectionCharacter selectionCharacter;
    private final CharacterHouseOpenDoorComponent door;
    private FavoriteSelectionCharaGridComponent grid;
    private final Group headerGroup = new Group();
    private AtlasImage headerImage;

    public SelectionCharacterScene(final RootStage rootStage, final FarmScene farmScene, final CharacterHouseOpenDoorComponent door) {
        super(rootStage, false);
        this.farmScene = farmScene;
        this.door = door;
        selectionCharacter = door.character;
    }

    @Override
    protected void init(final Group contentLayer) {
        // Any language other than Japanese loads the "_en" variant of the header artwork from the
        // same atlas.
        String suffix = "";
        if (rootStage.getEnvironment().getLang() != Lang.JA) {
            suffix = "_en";
        }
        final TextureAtlas atlas = rootStage.assetManager.get("image/expedition.txt");
        // headerImage has to be assigned here, before setHeaderGroup runs, because setHeaderGroup
        // scales it and adds it to the header without checking it.
        headerImage = new AtlasImage(atlas.findRegion("expeditionhouse_font_favourite" + suffix));

        final CharacterHouseBackground bg = new CharacterHouseBackground(rootStage, true, false);
        contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);
        autoDisposables.add(bg);

        final String headerTitle = LocalizeHolder.INSTANCE.getText("house_text6");
        this.setHeaderGroup(headerTitle);

        CharacterHouseLayoutDrawer.drawCloseButton(this, rootStage, farmScene, contentLayer);

        // The grid gets this scene as its refreshable, so a pick in the grid can call refresh,
        // which updates the grid, the door and the selected board together.
        grid = new FavoriteSelectionCharaGridComponent(rootStage, door.spaceId, this.serachCharacterCharacters(), this);
        contentLayer.addActor(grid);
        PositionUtil.setCenter(grid, 0, -10);
        autoDisposables.add(grid);

        // 確定ボタン
        final CommonSmallButton decideButton = new CommonSmallButton(rootStage) {
            @Override
            public void init() {
                super.init();
                setScale(0.65f);
                final String buttonText = LocalizeHolder.INSTANCE.getText("w_ok");
                final LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 40, rootStage.getEnvironment().getLang());
                label.setColor(Color.WHITE);
                imageGroup.addActor(label);
                label.setText(buttonText);
                PositionUtil.setCenter(label, -30, 0);

                // In tutorial mode a story arrow is attached to this button, shrunk to 0.75, and
                // placed above it at two thirds of the button height.
                if (SelectionCharacterScene.this.isGachaCharaTutorialMode()) {
                    farmScene.storyManager.addArrow(this);
                    farmScene.storyManager.currentArrow.setScale(0.75f);
                    PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, this.getHeight() / 1.5f);
                }
            }

            @Override
            public void onClick() {
                // With no selection, or a board with no model, the door keeps its current
                // character and the scene simply closes.
                if (selectedChara != null && selectedChara.model != null) {
                    door.attach(selectedChara.model);
                }
                closeScene();
                // The arrow's scale goes back to 1 after the 0.75 set in init, and only then does
                // the story move to its next action, after the scene has closed.
                if (SelectionCharacterScene.this.isGachaCharaTutorialMode()) {
                    farmScene.storyManager.currentArrow.setScale(1);
                    farmScene.storyManager.nextAction();
                }
            }
        };
        contentLayer.addActor(decideButton);
        PositionUtil.setAnchor(decideButton, 5, -80, 5);
        autoDisposables.add(decideButton);

        //外すボタン
        final CommonSmallButton cancelSelectButton = new CommonSmallButton(rootStage) {
            @Override
            public void init() {
                super.init();
                setScale(0.65f);
                final String buttonText = LocalizeHolder.INSTANCE.getText("house_text17");
                // Non-Japanese labels get size 35 instead of 40.
                final int fontSize = rootStage.getEnvironment().getLang() != Lang.JA ? 35 : 40;
                final LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, fontSize, rootStage.getEnvironment().getLang());
                label.setColor(Color.WHITE);
                label.setAlignment(Align.center);
                imageGroup.addActor(label);
                label.setText(buttonText);
                PositionUtil.setCenter(label, 0, 0);
            }

            @Override
            public void onClick() {
                // During the tutorial a click does nothing, so the player can't clear the door
                // while the story is guiding the choice.
                if (SelectionCharacterScene.this.isGachaCharaTutorialMode()) {
                    return;
                }
                door.detach();
                closeScene();
            }
        };
        contentLayer.addActor(cancelSelectButton);
        PositionUtil.setAnchor(cancelSelectButton, 5, 90, 5);
        autoDisposables.add(cancelSelectButton);
    }

    @Override
    protected void dispose() {
        // Releases the background, the grid and both buttons that init added to autoDisposables.
        for (final Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    private Array<CharacterHouseCharaModel> serachCharacterCharacters() {
        final int characterId = this.getCharacterId();
        // When the door already holds a character, its id goes to the overload that takes a
        // character id; -1 from getCharacterId selects the overload without one.
        final Array<SearchCharacter> searchCharacters = characterId != -1
                ? CharacterHouseLogic.getSortedExpeditionCharacters(rootStage.gameData, characterId)
                : CharacterHouseLogic.getSortedExpeditionCharacters(rootStage.gameData);
        final Array<CharacterHouseCharaModel> ret = new Array<>();
        for (final SearchCharacter searchModel : searchCharacters) {
            final Chara chara = CharaHolder.INSTANCE.findById(searchModel.id);
            // Search entries whose id has no static Chara are dropped, so the result can be
            // shorter than the search list.
            if (chara == null) {
                continue;
            }
            // Each model combines static character data, reward and bonus values from the search
            // entry, the player's current level and the global max level.
            ret.add(new CharacterHouseCharaModel(
                    chara,
                    new SelectionCharacterModel.Reward(searchModel.reward_num, searchModel.reward_type, searchModel.reward_up_rate, searchModel.reward_interval),
                    new SelectionCharacterModel.Bonus(searchModel.bonus_up_rate, searchModel.bonus_item_rate, searchModel.bonus_item_id1, searchModel.bonus_item_id2, searchModel.bonus_item_id3, searchModel.bonus_item_id4),
                    searchModel.rarity,
                    CharacterHouseLogic.getCurrentLevel(rootStage.gameData, searchModel.id),
                    CharacterHouseLogic.getMaxLevel(),
                    rootStage.gameData));
        }
        return ret;
    }

    private void setHeaderGroup(final String text) {
        if (headerGroup != null) {
            headerGroup.clear();
        }
        // The group starts at height 80 and width 0, then sizeBy widens it by
        // RootStage.GAME_WIDTH, so the header spans the full game width.
        headerGroup.setSize(0, 80);
        headerImage.setScale(0.9f);
        headerGroup.addActor(headerImage);
        headerGroup.sizeBy(RootStage.GAME_WIDTH, 0);
        PositionUtil.setAnchor(headerImage, 1, 0, 7);
        contentLayer.addActor(headerGroup);
        PositionUtil.setAnchor(headerGroup, 2, 0, 0);
    }

    /**
     * Returns -1 when the door has no character; otherwise it returns the id of the door
     * character's Chara.
     */
    public int getCharacterId() {
        if (selectionCharacter == null) {
            return -1;
        }
        return selectionCharacter.model.chara.id;
    }

    public boolean isGachaCharaTutorialMode() {
        // True only while the story manager is active and on story id 19.
        return farmScene.storyManager.isActive() && farmScene.storyManager.story_id == 19;
    }

    @Override
    protected boolean onBack() {
        // During the tutorial this returns false without calling super.onBack.
        if (this.isGachaCharaTutorialMode()) {
            return false;
        }
        return super.onBack();
    }

    @Override
    public void refresh(final CharacterHouseCharaModel model) {
        // Updates the grid first, then the door, then the selected board, all with the same model.
        grid.refresh(model);
        door.refresh(model);
        selectedChara.refresh(model);
    }
}
