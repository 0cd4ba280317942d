/*
 * Shows one door slot of the character house, which either holds a character with a name plate or
 * stays empty with a plus button. Two groups hold the two looks, and init, attach and detach
 * switch which one is visible. A tap on the occupied door's touch area or on the plus button runs
 * onClick. It filters the sorted expedition characters and opens a SelectionCharacterScene given
 * this component, or a shortage dialog when none can be picked. attach and detach also write the
 * slot's choice to game data under spaceId, and refresh rewrites the level label.
 */
package com.quatera.school.scene.characterhouse.layout.house;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.RareStarStatus;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.SearchCharacter;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.scene.characterhouse.CharacterHouseRefreshable;
import com.quatera.school.scene.characterhouse.model.CharacterHouseCharaModel;
import com.quatera.school.scene.characterhouse.model.SelectionCharacterModel;
import com.quatera.school.scene.characterhouse.view.CharacterHouseScene;
import com.quatera.school.scene.characterhouse.view.SelectionCharacterScene;
import com.quatera.school.scene.farm.FarmScene;

public class CharacterHouseOpenDoorComponent extends AbstractComponent implements CharacterHouseRefreshable<CharacterHouseCharaModel> {
    private final int index;
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final CharacterHouseScene parent;
    /**
     * Layer shown when the slot is empty: a door image and the plus button, both built by
     * detachLayout.
     */
    private Group detachDoorLayer = new Group();
    /**
     * Layer shown when a character is placed: door image, character, name plate and, above them,
     * the touch area.
     */
    private Group attachDoorLayer = new Group();
    public SelectionCharacter character;
    /**
     * True once attach has built a SelectionCharacter; attach and detach read it to decide whether
     * a character actor must be created or torn down. init goes by whether character is null, not
     * by this flag.
     */
    private boolean attacheCharacter;
    /**
     * Invisible actor that catches taps on the occupied door; other actors are inserted before it
     * so it stays the topmost child.
     */
    private Actor touchArea;
    public final int spaceId;
    /**
     * Group holding the current name plate; plateLayout makes a new one on each call that has a
     * model, and the old one is only hidden.
     */
    private Group plateLayer;
    /**
     * Level label on the latest plate, rewritten by refresh; null until a plate has been built.
     */
    private LabelObject levelText;

    public CharacterHouseOpenDoorComponent(int index, int spaceId,
                                           RootStage rootStage, FarmScene farmScene, CharacterHouseScene parent,
                                           SelectionCharacter selectionCharacter, boolean attacheCharacter) {
        this.index = index;
        this.spaceId = spaceId;
        this.rootStage = rootStage;
        this.character = selectionCharacter;
        this.farmScene = farmScene;
        this.attacheCharacter = attacheCharacter;
        this.parent = parent;
    }


    @Override
    public void init() {
        // libGDX's assetManager.get requires the atlas to be loaded already and throws otherwise.
        final TextureAtlas cm = rootStage.assetManager.get("image/expedition.txt");
        AtlasImage doorOpen = new AtlasImage(cm.findRegion("expeditionhouse_door_open"));
        touchArea = new Actor();

        doorOpen.setScale(0.68f);
        // getWidth and getHeight return the unscaled region size, so the 0.68 image scale does not
        // enter here; the component is half the image wide and as tall as it.
        setSize(doorOpen.getWidth() / 2, doorOpen.getHeight());
        setScale(RootStage.WIDE_SCALE);

        attachDoorLayer.setSize(getWidth(), getHeight());
        attachDoorLayer.addActor(doorOpen);
        PositionUtil.setCenter(doorOpen, 0, 0);
        // The tappable area covers the full width but only the middle half of the height, centred
        // on the door.
        touchArea.setSize(getWidth(), getHeight() / 2);
        attachDoorLayer.addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);
        // The starting look follows whether a character was passed in, and a non-null one is
        // placed right away.
        if (character != null) {
            detachDoorLayer.setVisible(false);
            attachDoorLayer.setVisible(true);
            attachCharacterLayout(character);
        } else {
            detachDoorLayer.setVisible(true);
            attachDoorLayer.setVisible(false);
        }


        touchArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                // Taps from a second finger are ignored, so only the first pointer opens the
                // selection.
                if (event.getPointer() > 0) {
                    return;
                }
                CharacterHouseOpenDoorComponent.this.rootStage.seManager.play("se/ok.wav");
                onClick();
            }
        });


        // Must run after setSize above, because the empty layer takes its size from this
        // component.
        detachLayout();

        // Both layers stay children for good; only their visibility changes the look.
        addActor(attachDoorLayer);
        addActor(detachDoorLayer);
    }

    private void attachCharacterLayout(SelectionCharacter selectionCharacter) {
        // attach relies on this assignment, since its local variable of the same name shadows the
        // field.
        this.character = selectionCharacter;
        // Inserting before touchArea keeps the touch area above the character, so taps still reach
        // it.
        attachDoorLayer.addActorBefore(touchArea, selectionCharacter);
        PositionUtil.setCenter(selectionCharacter, 0, 0);
        plateLayout(selectionCharacter);
    }

    public void plateLayout(SelectionCharacter selectionCharacter) {
        final TextureAtlas cm = rootStage.assetManager.get("image/keep_1.txt");
        SelectionCharacterModel model = selectionCharacter.model;
        // A previous plate is only hidden, not removed from the layer.
        if (plateLayer != null) {
            plateLayer.setVisible(false);
        }
        // Without a model no new plate is made, so the door shows no plate and levelText still
        // points at the old label.
        if(model == null){
            return;
        }
        plateLayer= new Group();
        AtlasImage panel = new AtlasImage(cm.findRegion("submap_title"));
        plateLayer.addActor(panel);
        // The plate is as wide as the component and 1/2.5 of its height.
        plateLayer.setSize(getWidth(), getHeight() / 2.5f);
        panel.setScale(0.3f, 0.5f);
        PositionUtil.setCenter(panel, 0, -50);

        RareStarStatus rareStatus = new RareStarStatus(rootStage, model.rarity);
        plateLayer.addActor(rareStatus);
        PositionUtil.setAnchor(rareStatus, Align.center, 0, 40);

        // Shrinks the font from 25 down to 1 until the name is at most 225 wide, removing each
        // label that is too wide before the next try. A name measuring 260 at size 25 is dropped
        // and retried at 24, and so on. If even size 1 is too wide, no name label remains.
        for (int size = 25; size > 0; size--) {

            LabelObject charaName = new LabelObject(LabelObject.FontType.DEFAULT, size, Color.WHITE, null, rootStage.getEnvironment().getLang());
            charaName.setText(selectionCharacter.model.chara.getName(rootStage.gameData.sessionData.lang));
            charaName.pack();
            charaName.setAlignment(Align.center);
            plateLayer.addActor(charaName);
            PositionUtil.setCenter(charaName, 0, 0);
            if (charaName.getWidth() > 225) {
                charaName.remove();
            } else {
                break;
            }
        }

        String lvStr = String.valueOf(model.level);
        levelText = new LabelObject(LabelObject.FontType.DEFAULT, 20, ColorConstants.CharaHouse.BG, null, rootStage.getEnvironment().getLang());
        levelText.setText(LocalizeHolder.INSTANCE.getText("w_lv") + lvStr);
        plateLayer.addActor(levelText);
        PositionUtil.setCenter(levelText, -20, -50);
        attachDoorLayer.addActorBefore(touchArea, plateLayer);
        // The plate is anchored at bottom centre and pushed down by a quarter of its own height;
        // it goes before touchArea so taps still reach the touch area.
        PositionUtil.setAnchor(plateLayer, Align.center | Align.bottom, 0, -(plateLayer.getHeight() / 4));
    }

    private void detachLayout() {
        // Shares the component size with the other layer, so this must follow setSize in init.
        detachDoorLayer.setSize(getWidth(), getHeight());
        final TextureAtlas cm = rootStage.assetManager.get("image/expedition.txt");
        AtlasImage doorClose = new AtlasImage(cm.findRegion("expeditionhouse_door_open"));
        detachDoorLayer.addActor(doorClose);
        doorClose.setScale(0.68f);
        PositionUtil.setCenter(doorClose, 0, 0);

        final TextureAtlas cm1 = rootStage.assetManager.get("image/common.txt");

        //プラスボタン
        AbstractButton addButton = new AbstractButton(rootStage, cm1.findRegion("common_button_square", 3)) {
            public void onClick() {
                CharacterHouseOpenDoorComponent.this.onClick();
            }
        };
        detachDoorLayer.addActor(addButton);
        addButton.setScale(0.3f);
        PositionUtil.setCenter(addButton, 0, 5);

        //プラスボタン内容
        TextureAtlas.AtlasRegion plusImage = cm1.findRegion("common_button_rubyshop");
        Image plusImaage = new Image(plusImage);
        addButton.imageGroup.addActor(plusImaage);
        plusImaage.setScale(2);
        PositionUtil.setCenter(plusImaage, 0, 5);

    }

    public void onClick() {
        // The candidate list is rebuilt on every click, so game data changes made since the last
        // click are seen.
        Array<SearchCharacter> enableCharacters = CharacterHouseLogic.getSortedExpeditionCharacters(rootStage.gameData);
        // Captured once per click and read by the filter for each candidate.
        final boolean isEmptyDoor = (character == null);

        Iterable<SearchCharacter> selectableCharacters = enableCharacters.select(new Predicate<SearchCharacter>() { //獲得済でお気に入りに未登録のキャラ
            @Override
            public boolean evaluate(final SearchCharacter character) {
                // True here means isGroupUsed reports the candidate as unused.
                boolean isFavorite = (!CharacterHouseLogic.isGroupUsed(rootStage.gameData, character.id));
                if (isEmptyDoor) { //お気に入り未登録の場合
                    return isFavorite;
                } else { //お気に入り登録済みの場合
                    // The qualified this reaches the field because the parameter shadows it; the
                    // character already on this door stays selectable.
                    return (CharacterHouseOpenDoorComponent.this.character.model.chara.id == character.id) || isFavorite;
                }
            }
        });

        //選択できるキャラクターが存在しない場合
        if (!selectableCharacters.iterator().hasNext()) {
            String title = LocalizeHolder.INSTANCE.getText("house_text51");
            String message = LocalizeHolder.INSTANCE.getText("house_text52");
            new CharacterShortageDialog(rootStage, title, message, true).showScene(parent);
            return;
        }

        // The scene is given this component, and the farm scene is hidden both after the show
        // animation completes and after the scene closes.
        new SelectionCharacterScene(rootStage, farmScene, this) {
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                farmScene.setVisible(false);
            }


            public void showScene(final Group parent) {
                // Animation is off only for this one showScene call and is turned back on
                // afterwards.
                useAnimation = false;
                super.showScene(parent);
                useAnimation = true;

            }

            @Override
            public void closeScene() {

                super.closeScene();
                farmScene.setVisible(false);
            }
        }.showScene(parent);
    }

    public void attach(CharacterHouseCharaModel charaModel) {
        // Picking the character already on this door returns at once, with no game data written
        // and no initReward call.
        if (this.character != null && this.character.model.chara.id == charaModel.chara.id) {
            return;
        }
        // Stores the choice for this slot, then passes the current time in milliseconds to
        // initReward for that character.
        CharacterHouseLogic.putFavoriteChara(rootStage.gameData, spaceId, charaModel.chara.id);
        CharacterHouseLogic.initReward(rootStage.gameData, charaModel.chara.id, System.currentTimeMillis());
        detachDoorLayer.setVisible(false);
        attachDoorLayer.setVisible(true);

        // This local shadows the field; attachCharacterLayout writes the new actor back to
        // this.character.
        SelectionCharacter character;
        // A first placement builds a SelectionCharacter with the current level from game data.
        // Switching to a different character hides and disposes the old actor before building the
        // replacement.
        if (!attacheCharacter) {
            attacheCharacter = true;
            SelectionCharacterModel selectionModel = new SelectionCharacterModel(charaModel.chara, CharacterHouseLogic.getCurrentLevel(rootStage.gameData, charaModel.chara.id), charaModel.rarity, charaModel.reward, charaModel.bonus);
            character = new SelectionCharacter(rootStage, selectionModel);
            attachCharacterLayout(character);
        } else {
            if (this.character != null && this.character.model.chara.id != charaModel.chara.id) {
                attacheCharacter = true;
                this.character.image.setVisible(false);
                this.character.dispose();
                SelectionCharacterModel selectionModel = new SelectionCharacterModel(charaModel.chara, CharacterHouseLogic.getCurrentLevel(rootStage.gameData, charaModel.chara.id), charaModel.rarity, charaModel.reward, charaModel.bonus);
                character = new SelectionCharacter(rootStage, selectionModel);
                attachCharacterLayout(character);
            }
        }
    }

    public void detach() {
        // Game data is always cleared for the slot and the empty look shown; the actor and plate
        // are torn down only when a character is attached.
        CharacterHouseLogic.removeFavoriteChara(rootStage.gameData, spaceId);
        attachDoorLayer.setVisible(false);
        detachDoorLayer.setVisible(true);
        if (attacheCharacter) {
            if (character != null) {
                attacheCharacter = false;
                character.image.setVisible(false);
                plateLayer.setVisible(false);
                character.dispose();
                // With the field null, the next onClick treats the door as empty.
                character = null;
            }
        }
    }

    @Override
    public void refresh(CharacterHouseCharaModel item) {
        // Only the level text changes; name and rarity stay as built, and nothing happens before a
        // plate exists.
        if (levelText != null) {
            String lvStr = String.valueOf(item.level);
            levelText.setText(LocalizeHolder.INSTANCE.getText("w_lv") + lvStr);
        }
    }
}
