/*
 * Shows the character house screen on top of the farm scene. It loads the house atlas, draws the
 * background and header, builds a horizontally scrolling row of room doors, and adds gacha,
 * collection and close buttons. refreshCharaSpace rebuilds the row from CharacterHouseLogic in
 * three steps: open doors for enabled spaces with their favourite character, then closed doors for
 * unlocked spaces, then one door for the next level-locked space. Child scenes opened from the
 * buttons hide the farm and make this scene visible again when they close. While story 19 is
 * active, the buttons and back are ignored and only the first door responds. The story manager
 * advances when the scene opens and again when it is disposed.
 */
package com.quatera.school.scene.characterhouse.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.SearchCharacter;
import com.quatera.school.entity.staticdata.SearchCharacterHolder;
import com.quatera.school.entity.staticdata.SearchHouse;
import com.quatera.school.entity.staticdata.SearchHouseHolder;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.scene.characterhouse.layout.CharacterHouseBackground;
import com.quatera.school.scene.characterhouse.layout.house.CharacterHouseCloseDoorComponent;
import com.quatera.school.scene.characterhouse.layout.house.CharacterHouseOpenDoorComponent;
import com.quatera.school.scene.characterhouse.layout.house.SelectionCharacter;
import com.quatera.school.scene.characterhouse.model.CharacterHouseModel;
import com.quatera.school.scene.characterhouse.model.SelectionCharacterModel;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.gacha.GachaScene;
import com.quatera.school.scene.gacha.tutorial.GachaCharaScriptListener;

/** キャラクター部屋のシーン */
public class CharacterHouseScene extends SceneObject {
    /**
     * setHeaderGroup clears and refills this group, and it is positioned at anchor 2 on the
     * content layer.
     */
    private final Group headerGroup = new Group();

    private AtlasImage headerImage;

    private final RootStage rootStage;
    public final FarmScene farmScene;
    public CharacterHouseModel model;
    /**
     * Holds the open doors of the latest refresh, in order. Index 0 is the door the tutorial arrow
     * points at, and it is the only clickable door in tutorial mode.
     */
    private final Array<CharacterHouseOpenDoorComponent> doors = new Array<CharacterHouseOpenDoorComponent>(true, 64, CharacterHouseOpenDoorComponent.class);
    /**
     * Holds everything refreshCharaSpace builds, so one clear() removes the previous row before a
     * rebuild.
     */
    private final Group selectLayer = new Group();

    protected CharacterHouseScene(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage, false);
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    @Override
    protected void init(final Group contentLayer) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.CHARACTER_HOUSE);
        // Blocks until queued assets are loaded, so the atlas fetched from the asset manager just
        // below is available.
        rootStage.assetManager.finishLoading();

        final TextureAtlas textureAtlas = rootStage.assetManager.get("image/expedition.txt");
        // Japanese uses the base region name; every other language appends _en to it.
        final String house_font_exp = rootStage.getEnvironment().getLang() == Lang.JA ? "" : "_en";
        headerImage = new AtlasImage(textureAtlas.findRegion("expeditionhouse_font_expeditionhouse" + house_font_exp));

        //バックグラウンド
        CharacterHouseBackground characterHouseBackground = new CharacterHouseBackground(rootStage, false, true);
        contentLayer.addActor(characterHouseBackground);
        PositionUtil.setCenter(characterHouseBackground, 0, 0);
        // Registering the background in autoDisposables lets dispose() release it with the other
        // registered actors.
        autoDisposables.add(characterHouseBackground);

        // The order of addActor calls sets the draw order: background first, then header, then the
        // door row, then the buttons on top.
        setHeaderGroup();

        // Besides building the row, this leaves the model field holding the model of the last
        // enabled space.
        refreshCharaSpace();

        CommonButton gachaButton = new CommonButton(rootStage) {
            @Override
            public void init() {
                super.init();

                LabelObject gacha_text = new LabelObject(LabelObject.FontType.DEFAULT, 32, rootStage.getEnvironment().getLang());
                String text = LocalizeHolder.INSTANCE.getText("house_text2");
                gacha_text.setColor(Color.WHITE);
                gacha_text.setText(text);
                imageGroup.addActor(gacha_text);

                AtlasImage gachaIcon = new AtlasImage(textureAtlas.findRegion("expeditionhouse_icon_gacha"));
                gachaIcon.setScale(1.5f);
                imageGroup.addActor(gachaIcon);

                PositionUtil.setCenter(gacha_text, -25f, 0f);
                PositionUtil.setCenter(gachaIcon, -85, 0f);
            }

            @Override
            public void onClick() {
                if (isGachaCharaTutorialMode()) {
                    return;
                }
                // This anonymous subclass ties the gacha scene's show and close steps to the house
                // and farm scenes.
                final GachaScene gachaScene = new GachaScene(rootStage, farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        CharacterHouseScene.this.farmScene.setVisible(false);
                    }

                    @Override
                    public void showScene(final Group group) {
                        // Turns animation off for this show call only, and turns it back on
                        // afterwards.
                        useAnimation = false;
                        super.showScene(group);
                        useAnimation = true;
                    }

                    @Override
                    protected void onRequiredToOpenInbox() {
                        super.onRequiredToOpenInbox();
                        // When the gacha asks for the inbox, the house closes as well.
                        CharacterHouseScene.this.closeScene();
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                    }

                    @Override
                    public void closeScene() {
                        // Makes the house visible before the gacha closes. The farm stays hidden
                        // and its XP display stays off because the house remains on screen.
                        CharacterHouseScene.this.setVisible(true);
                        super.closeScene();

                        CharacterHouseScene.this.farmScene.setVisible(false);
                        CharacterHouseScene.this.farmScene.mainStatus.showXp = false;
                    }
                };
                gachaScene.useAnimation = false;
                gachaScene.showScene(CharacterHouseScene.this);
            }
        };
        contentLayer.addActor(gachaButton);
        PositionUtil.setAnchor(gachaButton, 20, -180, 10f);
        autoDisposables.add(gachaButton);

        CommonButton collectionButton = new CommonButton(rootStage) {
            // Set when the collection scene moves to the mailbox, and read in closeScene to decide
            // whether the house closes too.
            private boolean isSendBox = false;

            @Override
            public void init() {
                super.init();

                LabelObject collection_text = new LabelObject(LabelObject.FontType.DEFAULT, 32, rootStage.getEnvironment().getLang());
                // The whole button is drawn at half scale; the label and icon positions below are
                // in its local coordinates.
                this.setScale(0.5f);
                collection_text.setText(LocalizeHolder.INSTANCE.getText("house_text3"));
                collection_text.setColor(Color.WHITE);
                collection_text.setScale(1f);
                imageGroup.addActor(collection_text);
                PositionUtil.setCenter(collection_text, -70f, 0f);

                AtlasImage collectionIcon = new AtlasImage(textureAtlas.findRegion("expeditionhouse_icon_collection"));
                collectionIcon.setScale(1.5f);
                imageGroup.addActor(collectionIcon);
                PositionUtil.setCenter(collection_text, -70f, 0f);
                PositionUtil.setCenter(collectionIcon, -100, 0f);
            }

            @Override
            public void onClick() {
                if (isGachaCharaTutorialMode()) {
                    return;
                }

                // Opens the collection on its character tab, with the same show and close hooks as
                // the gacha scene.
                final CollectionScene collectionScene = new CollectionScene(rootStage, CollectionTab.Type.CHARA, farmScene){
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        farmScene.setVisible(false);
                    }

                    @Override
                    public void showScene(final Group group) {
                        useAnimation = false;
                        super.showScene(group);
                        useAnimation = true;
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                    }

                    @Override
                    public void closeScene() {
                        CharacterHouseScene.this.setVisible(true);
                        super.closeScene();

                        farmScene.setVisible(false);
                        farmScene.mainStatus.showXp = false;
                        // If the mailbox was requested, closing the collection also closes the
                        // house and brings back the farm with its XP display.
                        if (isSendBox) {
                            farmScene.setVisible(true);
                            CharacterHouseScene.this.closeScene();
                            farmScene.mainStatus.showXp = true;
                        }
                    }

                    @Override
                    public void onMoveMailBox() {
                        super.onMoveMailBox();
                        isSendBox = true;
                    }
                };

                collectionScene.showScene(CharacterHouseScene.this);
            }
        };
        contentLayer.addActor(collectionButton);
        autoDisposables.add(collectionButton);
        PositionUtil.setAnchor(collectionButton, 20, -20, 10f);

        // The no-character message is decided once here; refreshCharaSpace does not add or remove
        // it.
        if (CharacterHouseLogic.getSortedExpeditionCharacters(rootStage.gameData).size == 0) {
            LabelObject notChara = new LabelObject(LabelObject.FontType.DEFAULT, 28, Color.WHITE, null, rootStage.getEnvironment().getLang());
            notChara.setText(LocalizeHolder.INSTANCE.getText("house_text4"));
            contentLayer.addActor(notChara);
            PositionUtil.setAnchor(notChara, 12, 100, 100);
        }

        CharacterHouseLayoutDrawer.drawCloseButton(this, rootStage, farmScene, contentLayer);

        //チュートリアル
        if (isGachaCharaTutorialMode()) {
            // Advances the tutorial script as the house opens, and dispose() advances it once
            // more.
            farmScene.storyManager.nextAction();
            final StoryManager.ScriptListener gachaCharaScriptListener = farmScene.storyManager.scriptListener;
            // Only a GachaCharaScriptListener is told to close this scene when its script ends;
            // other listeners are left unchanged.
            if (gachaCharaScriptListener instanceof GachaCharaScriptListener) {
                ((GachaCharaScriptListener) gachaCharaScriptListener).setClosedSceneAtEnd(this);
            }
        }
    }

    /** キャラ部屋を再生成 */
    public void refreshCharaSpace() {
        // Clears the previous layer and doors before the house data is initialised and queried
        // again.
        selectLayer.clear();
        doors.clear();

        CharacterHouseLogic.initCharacterHouseData(rootStage.gameData);

        //選択場のキャラクター配置
        Array<Integer> enableCharaSpaces = CharacterHouseLogic.findEnableCharaSpaces(rootStage.gameData);

        for (int i = 0; i < enableCharaSpaces.size; i++) {
            final int id = CharacterHouseLogic.getFavoriteCharaId(rootStage.gameData, enableCharaSpaces.get(i));
            // An id of 0, or a failed static lookup, yields the shared EMPTY model, so that space
            // gets no SelectionCharacter and the door's last argument is false.
            model = searchFavoriteCharacterById(id);

            SelectionCharacterModel characterModel = null;
            if (model.charas.size > 0) {
                characterModel = model.charas.first();
            }

            SelectionCharacter selectionCharacter = null;
            if (model.charas.size > 0) {
                selectionCharacter = new SelectionCharacter(rootStage, characterModel);
            }

            final CharacterHouseOpenDoorComponent characterHouseDoorComponent = new CharacterHouseOpenDoorComponent(i, enableCharaSpaces.get(i), rootStage, farmScene, this, selectionCharacter, selectionCharacter != null) {
                @Override
                public void onClick() {
                    if (isGachaCharaTutorialMode()) {
                        // In tutorial mode, a click on any door other than the first is ignored.
                        if (doors.get(0) != this) {
                            return;
                        }
                    }
                    super.onClick();
                }
            };
            doors.add(characterHouseDoorComponent);
        }

        //     選択場のキャラクター配置
        final Group houseGroup = new Group();
        final ScrollPaneH scrollPaneH = new ScrollPaneH(rootStage, houseGroup);
        // The viewport is the scene's width and 460 tall, and the inner group gets the same
        // height.
        scrollPaneH.setSize(getWidth(), 460);
        houseGroup.setHeight(scrollPaneH.getHeight());
        final ContentAreaMargin margin = rootStage.getEnvironment().getContentAreaMargin();
        // Widens the group by both content margins, so door x positions can start at
        // margin.getLeft().
        houseGroup.sizeBy(margin.getLeft() + margin.getRight(), 0);
        PositionUtil.setAnchor(houseGroup, 4, 0, 100);
        // gap is the step between doors and charaGap is the leading offset; both scale with
        // WIDE_SCALE.
        final float gap = (250 * RootStage.WIDE_SCALE);
        final float charaGap = (80 * RootStage.WIDE_SCALE);
        for (int i = 0; i < doors.size; i++) {
            final CharacterHouseOpenDoorComponent block = doors.get(i);
            // Each door adds (gap - 50*WIDE_SCALE)*1.3 to the width: at WIDE_SCALE 1 that is
            // (250-50)*1.3 = 260, while doors step 250 apart.
            houseGroup.sizeBy((gap - 50 * RootStage.WIDE_SCALE) * 1.3f, 0);
            Logger.debug("group width = " + houseGroup.getWidth());
            houseGroup.addActor(block);
            autoDisposables.add(block);
            // x = left margin + charaGap + i*gap, so with WIDE_SCALE 1 and a margin of 0 the doors
            // sit at 80, 330, 580 and so on.
            PositionUtil.setAnchor(block, 8, margin.getLeft() + charaGap + i * gap, 60);
        }

        if (isGachaCharaTutorialMode()) {
            // Tutorial mode needs at least one open door here, because Array.get(0) on an empty
            // array throws.
            final CharacterHouseOpenDoorComponent first = doors.get(0);
            farmScene.storyManager.addArrow(first);
            farmScene.storyManager.currentArrow.setScale(0.5f);
            // Centres the half-scale arrow on the first door, raised by a quarter of its height.
            PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, first.getHeight() / 4f);
        }

        //選択場の鍵
        final Array<Integer> unlockedFavoriteCharaSpaces = CharacterHouseLogic.findUnlockedFavoriteCharaSpaces(rootStage.gameData);
        for (int i = 0; i < unlockedFavoriteCharaSpaces.size; i++) {
            final CharacterHouseCloseDoorComponent block = new CharacterHouseCloseDoorComponent(rootStage, SearchHouseHolder.INSTANCE.findById(unlockedFavoriteCharaSpaces.get(i)), this);
            houseGroup.sizeBy((gap - 50 * RootStage.WIDE_SCALE) * 1.3f, 0);
            houseGroup.addActor(block);
            autoDisposables.add(block);
            // Closed doors continue after the open ones: with two open doors, WIDE_SCALE 1 and a
            // margin of 0, they sit at 80+500 = 580, then 830, and so on.
            PositionUtil.setAnchor(block, 8, margin.getLeft() + (doors.size * gap + charaGap) + gap * i, 60);
        }

        int lv = CharacterHouseLogic.findLockedLvFavoriteCharaSpace(rootStage.gameData);
        // findById returning null means there is no level-locked space, and then no extra door is
        // drawn.
        SearchHouse searchHouse = SearchHouseHolder.INSTANCE.findById(lv);
        if (searchHouse != null) {
            final CharacterHouseCloseDoorComponent block = new CharacterHouseCloseDoorComponent(rootStage, searchHouse, this);
            // This door widens the group by gap*1.3, which is 325 at WIDE_SCALE 1, more than the
            // 260 the other doors add.
            houseGroup.sizeBy(gap * 1.3f, 0);
            houseGroup.addActor(block);
            autoDisposables.add(block);
            // Placed one gap after every open door and every unlocked closed door.
            PositionUtil.setAnchor(block, 8, margin.getLeft() + (charaGap + (doors.size * gap) + (unlockedFavoriteCharaSpaces.size * gap)), 60);
        }

        Group addActor = houseGroup;
        // The scroll pane wraps the group only when the content is wider than the viewport;
        // otherwise the group goes in directly and no arrows are shown.
        if (houseGroup.getWidth() > scrollPaneH.getWidth()) {
            addActor = scrollPaneH;
        }
        selectLayer.addActor(addActor);
        PositionUtil.setCenter(addActor, 0, -12);

        if (houseGroup.getWidth() > scrollPaneH.getWidth()) {
            final AtlasImage[] imageArrows = scrollPaneH.getAtlasImageArrows();

            selectLayer.addActor(imageArrows[0]);
            selectLayer.addActor(imageArrows[1]);

            // The first arrow is placed at -500 plus 1.2 times the left margin, and the second at
            // 500 minus 1.2 times the right margin.
            final float offsetLeft = margin.getLeft() * 1.2f;
            final float offsetRight = margin.getRight() * 1.2f;
            PositionUtil.setAnchor(imageArrows[0], 1, -500 + offsetLeft, 40);
            PositionUtil.setAnchor(imageArrows[1], 1, 500 - offsetRight, 40);
        }

        // Uses the inherited contentLayer field. scene2d's addActor first removes an actor from
        // its current parent, so repeated refreshes leave a single selectLayer in place.
        contentLayer.addActor(selectLayer);
        PositionUtil.setCenter(selectLayer, 0, -20);
    }

    private CharacterHouseModel searchFavoriteCharacterById(final int id) {
        // Builds a one-entry model from the SearchCharacter and Chara static data for the id. It
        // returns the shared EMPTY when the id is 0 or when either lookup returns null. The level
        // comes from CharacterHouseLogic.getCurrentLevel, keyed by searchCharacter.id.
        if (id == 0) return CharacterHouseModel.EMPTY;

        final CharacterHouseModel model = new CharacterHouseModel();
        Logger.debug("id = " + id);

        //お気に入りキャラクター部屋
        final SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(id);
        if (searchCharacter == null) return CharacterHouseModel.EMPTY;

        final Chara chara = CharaHolder.INSTANCE.findById(id);
        if (chara == null) return CharacterHouseModel.EMPTY;

        Logger.debug("charas" + model.charas);

        SelectionCharacterModel.Reward reward = new SelectionCharacterModel.Reward(searchCharacter.reward_num,
            searchCharacter.reward_type, searchCharacter.reward_up_rate, searchCharacter.reward_interval);
        SelectionCharacterModel.Bonus bonus = new SelectionCharacterModel.Bonus(
            searchCharacter.bonus_up_rate, searchCharacter.bonus_item_rate, searchCharacter.bonus_item_id1,
            searchCharacter.bonus_item_id2, searchCharacter.bonus_item_id3, searchCharacter.bonus_item_id4);
        final SelectionCharacterModel characterModel = new SelectionCharacterModel(chara,
            CharacterHouseLogic.getCurrentLevel(rootStage.gameData, searchCharacter.id),
            searchCharacter.rarity,
            reward,
            bonus);

        model.charas.add(characterModel);

        return model;
    }

    @Override
    protected void dispose() {
        // Disposes every registered actor, including door blocks from each refresh, then unloads
        // the house atlas and, in tutorial mode, advances the script.
        for (final Disposable disposable : autoDisposables) {
            disposable.dispose();
        }

        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.CHARACTER_HOUSE);
        if (isGachaCharaTutorialMode()) {
            farmScene.storyManager.nextAction();
        }
    }

    private void setHeaderGroup() {
        // Clearing first keeps repeated calls from stacking headers. The width starts at 0 and
        // grows by GAME_WIDTH, so the group ends GAME_WIDTH wide and 80 tall.
        headerGroup.clear();
        headerGroup.setSize(0, 80f);

        //ヘッダ画像
        headerGroup.addActor(headerImage);
        headerImage.setScale(0.9f);
        headerGroup.sizeBy(RootStage.GAME_WIDTH, 0);
        PositionUtil.setAnchor(headerImage, 1, 0, 7);

        // Adds to the inherited contentLayer field rather than to a parameter.
        contentLayer.addActor(headerGroup);
        PositionUtil.setAnchor(headerGroup, 2, 0, 0);
    }

    public boolean isGachaCharaTutorialMode() {
        // This story id 19 check decides every tutorial restriction in this scene.
        return farmScene.storyManager.isActive() && farmScene.storyManager.story_id == 19;
    }

    @Override
    protected boolean onBack() {
        // During the tutorial, back returns false and leaves the scene open; otherwise it shows
        // the farm, closes the scene and returns true.
        if (isGachaCharaTutorialMode()) {
            return false;
        }
        farmScene.setVisible(true);
        closeScene();
        return true;
    }
}
