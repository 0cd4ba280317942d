/*
 * The detail panel for the character chosen in the selection scene: background, name, walking
 * sprite, level text, rarity stars, a level-up button, bonus and period boards, and an event
 * banner when the character is a ranking-event bonus character. init builds everything inside
 * outerGroup, then sizes this component to it and centres it; with a null model only the
 * background is shown. refresh takes a new model, rewrites the level text, rebuilds both boards
 * and brightens or dims the button to match the level limit. The button opens
 * LevelUpCharacterDialog below the limit, which may start the level-up story tutorial once shown,
 * or a notice dialog at the limit, and does nothing in the gacha character tutorial mode.
 */
package com.quatera.school.scene.characterhouse.layout.selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.RareStarStatus;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationChara;
import com.quatera.school.entity.staticdata.AnimationCharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.characterhouse.CharacterHouseRefreshable;
import com.quatera.school.scene.characterhouse.layout.CharacterHouseCommonDialog;
import com.quatera.school.scene.characterhouse.layout.powerup.CloseButtonAdapter;
import com.quatera.school.scene.characterhouse.model.CharacterHouseCharaModel;
import com.quatera.school.scene.characterhouse.view.LevelUpCharacterDialog;
import com.quatera.school.scene.characterhouse.view.SelectionCharacterScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;
import java.util.Locale;

public class SelectedCharaBoard extends AbstractComponent implements CharacterHouseRefreshable<CharacterHouseCharaModel> {
    /**
     * Walking sprite shown on the board; passed to the level-up dialog together with chara.
     */
    CharaImage charaImage;
    /**
     * Current character data; refresh replaces it, and the button's click handler reads this field
     * at click time.
     */
    public CharacterHouseCharaModel model;
    /**
     * Photo-shooting sprite that is not added to this board; it is scaled to 1.5 on each click and
     * handed to the level-up dialog.
     */
    private CharaImage chara;
    protected LevelUpButton levelUpButton;
    /**
     * Level label created in init only when a model is present and rewritten by refresh.
     */
    private LabelObject lo;
    private final RootStage rootStage;
    private BonusBoardComponent bonus;
    private PeriodBoardComponent period;
    /**
     * Base y for the walking sprite before the atlas offset and a further 100 px drop are
     * subtracted.
     */
    private static final float LEFT_CHARA_Y = 280;

    /**
     * Sprite anchor position recorded by characterLayout and passed to the level-up dialog.
     */
    private float charaX;
    private float charaY;
    /**
     * Animation id used to build the walking sprite.
     */
    private static final int WALKING = 1;
    private final SelectionCharacterScene selectionCharacterScene;

    public SelectedCharaBoard(RootStage rootStage,
                              CharacterHouseCharaModel model,
                              SelectionCharacterScene scene) {
        this.rootStage = rootStage;
        this.model = model;
        this.selectionCharacterScene = scene;
    }

    private final Array<Disposable> disposeItems = new Array<>();

    /**
     * Holds every child of this board; init replaces it with a new group, and refresh anchors
     * against its height.
     */
    Group outerGroup = new Group();

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
        outerGroup = new Group();
        AtlasImage chara_background = new AtlasImage(atlas.findRegion("collection_window_detail1"));
        // The group takes the background's size, so all later anchors and the final size of this
        // component follow the background.
        outerGroup.setSize(chara_background.getWidth(), chara_background.getHeight());
        outerGroup.addActor(chara_background);
        PositionUtil.setCenter(chara_background, 0, 0);

        // Without a model only the background is laid out; the level label, button and boards are
        // created after this point, so refresh relies on init having run with a model.
        if (model == null) {
            setSize(outerGroup.getWidth(), outerGroup.getHeight());
            addActor(outerGroup);
            PositionUtil.setCenter(outerGroup, 0, 0);
            return;
        }

        LabelObject loc = new LabelObject(LabelObject.FontType.DEFAULT, 40, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());
        loc.setAlignment(1);
        // Character name in the default font at size 40, centred, anchored with code 3 and moved
        // 100 px down.
        loc.setText(model.getCharaName(rootStage));
        outerGroup.addActor(loc);
        PositionUtil.setAnchor(loc, 3, 0, -100);

        characterLayout();


        lo = new LabelObject(LabelObject.FontType.DEFAULT, 30, rootStage.getEnvironment().getLang());
        // For example level 12 with limit 40 gives "Lv 12/40".
        String l = "Lv " + model.level + "/" + model.limitLevel;
        outerGroup.addActor(lo);
        lo.setText(l);
        PositionUtil.setAnchor(lo, 12, 30, 145);

        // Rarity stars at 1.1 scale, anchored with code 12 beside the level text.
        RareStarStatus rss = new RareStarStatus(rootStage, model.rarity);
        rss.setScale(1.1f);
        outerGroup.addActor(rss);
        PositionUtil.setAnchor(rss, 12, 135, 125);

        final TextureAtlas house = rootStage.assetManager.get("image/expedition.txt", TextureAtlas.class);
        levelUpButton = new LevelUpButton(rootStage,
                house.findRegion("expeditionhouse_button1")) {
            @Override
            public void init() {
                super.init();
                // The image, shadow and button itself are all scaled to 1.1.
                this.image.setScale(1.1f);
                this.shadow.setScale(1.1f);
                this.setScale(1.1f);
                LabelObject loc = new LabelObject(LabelObject.FontType.DEFAULT, 24, rootStage.getEnvironment().getLang());
                String title = LocalizeHolder.INSTANCE.getText("house_text18");
                loc.setAlignment(1);
                loc.setText(title);
                loc.setColor(Color.WHITE);
                imageGroup.addActor(loc);
                PositionUtil.setCenter(loc, 0, 0);
            }

            @Override
            public void onClick() {
                if (selectionCharacterScene.isGachaCharaTutorialMode()) {
                    // 出現演出からチュートリアルの場合、レベルアップ画面にいけない
                    return;
                }

                // isMaxLevel is the state flipped by changeState in init and refresh, so it
                // matches whether the button was dimmed.
                if (isMaxLevel == false) {
                    chara.setScale(1.5f);
                    new LevelUpCharacterDialog(rootStage,
                            selectionCharacterScene,
                            model,
                            charaImage,
                            chara,
                            charaX,
                            charaY,
                            false) {
                        @Override
                        public void onShowAnimationComplete() {
                            super.onShowAnimationComplete();

                            // After the dialog's show animation, if shouldStartLevelUpTutorial
                            // holds, a story talk layer is added to the farm scene and story 20
                            // starts with the listener below.
                            if (CharacterHouseLogic.shouldStartLevelUpTutorial(rootStage.gameData)) {
                                final FarmScene farmScene = selectionCharacterScene.farmScene;
                                final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
                                farmScene.contentLayer.addActor(storyTalkLayer);

                                final StoryManager.ScriptListener listener = new StoryManager.ScriptListener() {
                                    @Override
                                    public void init() {
                                        // Story 20's progress is set to 1 when it starts and to
                                        // 100 when it completes.
                                        UserDataManager.setStoryProgress(rootStage.gameData, 20, 1);
                                        Logger.debug("gacha character levelup story init");
                                    }

                                    @Override
                                    public void onProgram(StoryScript script) {

                                    }

                                    @Override
                                    public void onComplete() {
                                        UserDataManager.setStoryProgress(rootStage.gameData, 20, 100);
                                        // Completion also marks the save data as modified in the
                                        // session data.
                                        rootStage.gameData.sessionData.isModifySaveData = true;
                                        Logger.debug("gacha character levelup story complete");

                                    }
                                };
                                farmScene.storyManager.start(storyTalkLayer, 20, listener);
                            }
                        }

                        @Override
                        public void closeScene() {
                            super.closeScene();
                        }
                    }.showScene(selectionCharacterScene);
                } else {
                    // At the limit a mini common dialog with a close button and its own title and
                    // content layout is shown instead of the level-up dialog.
                    CharacterHouseCommonDialog dialog = new CharacterHouseCommonDialog(rootStage
                            , LocalizeHolder.INSTANCE.getText("house_text61")
                            , LocalizeHolder.INSTANCE.getText("house_text62"), true) {
                        @Override
                        protected void init(Group root) {
                            super.init(root);
                            new CloseButtonAdapter(this, isMiniWindow).addCloseButton(rootStage, root, window);
                        }

                        @Override
                        public LabelObject crateTitleObject() {
                            return new LabelObject(LabelObject.FontType.DEFAULT
                                    , 28, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());
                        }

                        @Override
                        protected void titlePosition(LabelObject title) {
                            PositionUtil.setAnchor(title, 2, -200, -80 + getOffsetY());
                        }

                        @Override
                        protected LabelObject crateContentObject() {
                            return new LabelObject(LabelObject.FontType.DEFAULT
                                    , 27, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());
                        }

                        @Override
                        protected void contentPosition(LabelObject content) {
                            PositionUtil.setAnchor(content, 2, 0, -140 + getOffsetY());
                        }
                    };
                    dialog.showScene(selectionCharacterScene);
                }
            }
        };
        outerGroup.addActor(levelUpButton);
        PositionUtil.setAnchor(levelUpButton, 12, 180, 45);

        // A character already at or above the limit gets a dimmed button: each colour channel is
        // halved and alpha kept, so white (1,1,1,1) becomes (0.5,0.5,0.5,1); the one toggle turns
        // isMaxLevel from false to true.
        if (model.level >= model.limitLevel) {
            Color colorOrigin = levelUpButton.image.getColor();
            levelUpButton.image.setColor(colorOrigin.r / 2, colorOrigin.g / 2, colorOrigin.b / 2, colorOrigin.a);
            levelUpButton.changeState();
        }

        // The button is shown only once the level-up tutorial is finished or the player holds any
        // power-up item.
        levelUpButton.setVisible(CharacterHouseLogic.finishedLevelupTutorial(rootStage.gameData) || CharacterHouseLogic.hasAnyPowerupItem(rootStage.gameData));

        bonus = new BonusBoardComponent(rootStage, model.chara.id);
        outerGroup.addActor(bonus);
        // The bonus board sits at height/2.8 below the anchor and the period board at height/1.5
        // plus the bonus height; with height 700 that is y -250 and y -466.7 minus the bonus
        // height.
        PositionUtil.setAnchor(bonus, 18, -170, -outerGroup.getHeight() / 2.8f);

        period = new PeriodBoardComponent(rootStage, model.chara.id);
        outerGroup.addActor(period);
        PositionUtil.setAnchor(period, 18, -170, -outerGroup.getHeight() / 1.5f - bonus.getHeight());


        // ランキングイベントのボーナスキャラ
        boolean isBestChara = RankingEventManager.isBestChara(rootStage.gameData, model.chara.id);
        boolean isGoodChara = RankingEventManager.isGoodChara(rootStage.gameData, model.chara.id);
        // The banner appears for both best and good characters; any language other than Japanese
        // uses the "_en" region.
        if (isBestChara || isGoodChara) {
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final String fileNameLang = (rootStage.getEnvironment().getLang() == Lang.JA) ? "" : "_en";
            AtlasImage rankingBanner = new AtlasImage(commonAtlas.findRegion("common_event_bonus" + fileNameLang)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the image, so it appears beneath it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            rankingBanner.setScale(1.1f);
            outerGroup.addActor(rankingBanner);
            PositionUtil.setAnchor(rankingBanner, 10, -15, 15);
        }
        // This component takes the background size and centres outerGroup in itself, as in the
        // null-model path.
        setSize(outerGroup.getWidth(), outerGroup.getHeight());
        addActor(outerGroup);
        PositionUtil.setCenter(outerGroup, 0, 0);

    }

    @Override
    public void dispose() {
        // Disposes each item held in disposeItems.
        for (Disposable d : disposeItems) {
            d.dispose();
        }
    }

    /**
     * Animation id 6 is the photo pose; GET_ANIMATION (1) also serves as the fallback character id
     * and as the animation_type threshold in getOffsetY, and GET_POSE is the frame of the
     * last-resort region.
     */
    private static final int PHOTO_SHOOTING_ANIMATION = 6;
    private static final int GET_ANIMATION = 1;
    private static final int GET_POSE = 1;

    /**
     * Returns the atlas offsetY of the character's photo-shooting frame. If the character has no
     * such animation, character 1's is used. The region name is "character-animation-frame", where
     * frame is layer1[0], or animation_type plus layer1[0] when the type is above 1: id 25, type
     * 2, layer1[0] 3 gives "25-6-5", and type 1 gives "25-6-3". If the region is missing, "1-6-1"
     * is used instead.
     */
    private float getOffsetY() {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        AnimationChara animationChara = AnimationCharaHolder.INSTANCE.findAnimation(model.chara.id, PHOTO_SHOOTING_ANIMATION);
        if (animationChara == null) {
            Logger.debug("[WARN][AnimationChara not found id = ]" + model.chara.id);
            animationChara = AnimationCharaHolder.INSTANCE.findAnimation(GET_ANIMATION, PHOTO_SHOOTING_ANIMATION);
        }
        TextureAtlas.AtlasRegion region = atlas.findRegion(String.format(Locale.ROOT, "%d-%d-%d", animationChara.character_id, animationChara.animation_id,
                (animationChara.animation_type > GET_ANIMATION ? animationChara.animation_type + animationChara.layer1[0] : animationChara.layer1[0])));
        Logger.debug("region = " + region);
        if (region == null) {
            Logger.debug("[WARN][asset not found id = ]" + String.format("%d-%d-%d", animationChara.character_id, animationChara.animation_id,
                    (animationChara.animation_type > GET_ANIMATION ? animationChara.animation_type + animationChara.layer1[0] : animationChara.layer1[0])));
            region = atlas.findRegion(String.format(Locale.ROOT, "%d-%d-%d", GET_ANIMATION, PHOTO_SHOOTING_ANIMATION, GET_POSE));
        }
        return region.offsetY;
    }

    private void characterLayout() {
        float offsetY = getOffsetY();
        chara = new CharaImage(rootStage.assetManager, model.chara, PHOTO_SHOOTING_ANIMATION);

        charaImage = new CharaImage(rootStage.assetManager, model.chara, WALKING);
        // The walking sprite is scaled to 300 px tall; a 600 px sprite gets scale 0.5.
        charaImage.setScale(300f / charaImage.getHeight());
        outerGroup.addActor(charaImage);
        charaX = -150f;
        // With offsetY 30 this gives 280 - 30 - 100 = 150; the offset comes from the photo frame
        // even though it positions the walking sprite.
        charaY = LEFT_CHARA_Y - offsetY - 100;
        PositionUtil.setAnchor(charaImage, 4, -150, charaY);

    }

    @Override
    public void refresh(CharacterHouseCharaModel model) {
        this.model = model;
        String l = "Lv " + model.level + "/" + model.limitLevel;
        lo.setText(l);

        // The old bonus board is hidden and removed before a fresh one is built for the new
        // character, then anchored exactly as in init.
        bonus.setVisible(false);
        outerGroup.removeActor(bonus);
        bonus = new BonusBoardComponent(rootStage, model.chara.id);
        outerGroup.addActor(bonus);
        PositionUtil.setAnchor(bonus, 18, -170, -outerGroup.getHeight() / 2.8f);

        // Each of the two checks tests the current state first, so repeated refreshes at the same
        // level never dim or brighten twice: dimming halves the channels at the limit, and
        // brightening doubles them back below it, so 0.5 becomes 1.
        if (levelUpButton.currentState() == false
                && model.level >= model.limitLevel) {
            Color colorOrigin = levelUpButton.image.getColor();
            levelUpButton.image.setColor(colorOrigin.r / 2, colorOrigin.g / 2, colorOrigin.b / 2, colorOrigin.a);
            levelUpButton.changeState();
        }

        if (levelUpButton.currentState() == true
                && model.level < model.limitLevel) {
            Color colorOrigin = levelUpButton.image.getColor();
            levelUpButton.image.setColor(colorOrigin.r * 2, colorOrigin.g * 2, colorOrigin.b * 2, colorOrigin.a);
            levelUpButton.changeState();
        }

        // The period board is rebuilt after the bonus board so its anchor uses the new bonus
        // board's height.
        period.setVisible(false);
        outerGroup.removeActor(period);
        period = new PeriodBoardComponent(rootStage, model.chara.id);
        outerGroup.addActor(period);
        PositionUtil.setAnchor(period, 18, -170, -outerGroup.getHeight() / 1.5f - bonus.getHeight());
    }

    /**
     * The flag is toggled rather than set, so callers check currentState before changeState to
     * keep it in step with the button's dimmed colour.
     */
    private static abstract class LevelUpButton extends AbstractButton {

        boolean isMaxLevel = false;

        public LevelUpButton(RootStage rootStage, TextureAtlas.AtlasRegion region) {
            super(rootStage, region);
        }

        public void changeState(){
            isMaxLevel = !isMaxLevel;
        }

        public boolean currentState(){
            return isMaxLevel;
        }
    }
}
