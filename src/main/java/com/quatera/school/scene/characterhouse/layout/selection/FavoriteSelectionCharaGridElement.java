/*
 * Draws one character tile: a highlight mark, a character image, a level label, rarity stars and,
 * for ranking-event bonus characters, a badge. The constructor builds the highlight from a first
 * character image; init later builds the visible image, labels and click listener. init reads the
 * enabled flag at that moment to dim the tile. The visibility of selectBase serves as the tile's
 * selected state. A click plays a sound and reports the tap through the callback, or reports a
 * disabled tap when the tile is not enabled.
 */
package com.quatera.school.scene.characterhouse.layout.selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.RareStarStatus;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationChara;
import com.quatera.school.entity.staticdata.AnimationCharaHolder;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.characterhouse.CharacterHouseRefreshable;
import com.quatera.school.scene.characterhouse.model.CharacterHouseCharaModel;
import com.quatera.school.scene.characterhouse.view.SelectionCharacterScene;
import java.util.Locale;

public class FavoriteSelectionCharaGridElement extends AbstractComponent implements CharacterHouseRefreshable<CharacterHouseCharaModel>{
    private final RootStage rootStage;
    /**
     * Its visibility is the selection state that isSelected, select and unselect read and write.
     */
    private ChoosingMark selectBase;
    private CharacterHouseCharaModel model;
    private final SelectionCharacterScene parent;
    private final FavoriteSelectionCharaGridComponent.RecommendCharaCallback callback;
    private final int position;
    private final int spaceId;
    private final Array<Disposable> disposeItems = new Array<>();
    private AtlasImage charaImage;
    private LabelObject levelObject;
    /**
     * Read when init runs to dim the visuals, and on every click to pick a callback.
     */
    public boolean enabled = true;

    /**
     * Tile size, 182 wide by 215 high, which the grid's row and page sizes are built from.
     */
    static final float HEIGHT = 215;
    static final float WIDTH  = 182;

    public FavoriteSelectionCharaGridElement(RootStage rootStage, CharacterHouseCharaModel model, int position, int spaceId, SelectionCharacterScene parent, FavoriteSelectionCharaGridComponent.RecommendCharaCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.parent = parent;
        this.callback = callback;
        this.position = position;
        this.spaceId = spaceId;

        // This image only feeds the highlight mark; init calls getCharaInfo again for the image
        // that is actually shown.
        CharaInfo charaInfo = getCharaInfo();
        this.selectBase = new ChoosingMark(rootStage, charaInfo.image);
        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        addActor(selectBase);
        // Shrinks the mark to 0.73 of its scale and lifts it 30 above centre.
        selectBase.setScale(selectBase.getScaleX() * 0.73f);
        PositionUtil.setCenter(selectBase, 0, 30f);
        Group levelGroup = new Group();
        levelObject = new LabelObject(LabelObject.FontType.ALPHABET, 25, ColorConstants.TEXT_BASIC, Color.WHITE, 4, rootStage.getEnvironment().getLang());
        // Dimming halves the RGB channels and keeps alpha, while the stars below also halve their
        // alpha.
        if (!enabled) {
        	Color c = levelObject.getColor();
        	levelObject.setColor(c.r / 2, c.g / 2, c.b / 2, c.a);
        }
        levelGroup.setSize(getWidth(), levelObject.getHeight());
        levelGroup.addActor(levelObject);
        String lv = LocalizeHolder.INSTANCE.getText("w_lv");
        levelObject.setText(lv + model.level);
        PositionUtil.setAnchor(levelObject, Align.left, 0, -10);

        CharaInfo charaInfo = getCharaInfo();
        charaImage = charaInfo.image;
        if (!enabled) {
        	Color c = charaImage.getColor();
        	charaImage.setColor(c.r / 2, c.g / 2, c.b / 2, c.a);
        }
        addActor(charaImage);
        // Subtracting the scaled region offset lines up trimmed atlas regions at the same
        // baseline, 52 up from the bottom.
        PositionUtil.setAnchor(charaImage, Align.bottom, -5, -charaInfo.offset + 12f + 40f);

        RareStarStatus rareStar = new RareStarStatus(rootStage, model.rarity);
        if (!enabled) {
        	Color c = rareStar.getColor();
        	rareStar.setColor(c.r / 2, c.g / 2, c.b / 2, c.a / 2);
        }
        rareStar.setScale(0.7f);
        levelGroup.addActor(rareStar);
        // Places the stars 55 to the right of the level text.
        PositionUtil.setAnchor(rareStar, Align.left, levelObject.getWidth() + 55, -10);
        addActor(levelGroup);
        PositionUtil.setAnchor(levelGroup, Align.bottomLeft, 0, 60f);

        boolean isBest = RankingEventManager.isBestChara(rootStage.gameData, model.chara.id);
        boolean isGood = RankingEventManager.isGoodChara(rootStage.gameData, model.chara.id);

        // The bonus badge appears if the character is either a best or a good character in the
        // ranking event.
        if (isBest || isGood) {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            AtlasImage bonusMark = new AtlasImage(atlas.findRegion("common_event_bonus_pop")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the sprite, so it appears underneath it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            bonusMark.setScale(0.9f);
            addActor(bonusMark);
            PositionUtil.setAnchor(bonusMark, Align.topRight, 0, 0);
        }



        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer counts, so extra touches in a multi-touch are ignored.
                if (event.getPointer() > 0) return;
                if (enabled) {
                	rootStage.seManager.play("se/ok_mes.wav");
                	// The highlight is shown at once; the callback then re-applies select or
                	// unselect to every tile.
                	selectBase.setVisible(true);
                    callback.onCharaItemTapped(position, model);
                } else {
                	callback.onDisableCharaItemTapped(position, model);
                }
            }
        });
    }
    
    public boolean isSelected () {
    	return selectBase.isVisible();
    }
    
    /**
     * Ignored while disabled, so a disabled tile never shows a highlight through select; unselect
     * always hides it.
     */
    public void select() {
		if (enabled) {
			selectBase.setVisible(true);
		}
    }

    public void unselect() {
    	selectBase.setVisible(false);
    }

    public boolean canSelectCharacter() {
    	Logger.debug("canSelectCharacter");
    	Logger.debug("groupId = " + model.chara.group_character_id);
    	Logger.debug("status = " + CollectionManager.getCharaStatus(rootStage.gameData, model.chara.group_character_id));

    	// Selectable when the character is the scene's current one, or when CharacterHouseLogic
    	// allows it for this space.
    	boolean isSelected = model.chara.id == parent.getCharacterId();
    	boolean canSet = CharacterHouseLogic.canSetFavoriteChara(rootStage.gameData, spaceId, model.chara.id);

    	return isSelected || canSet;
    }

    /**
     * Sets only the flag; the colours are applied when init runs, so a call after init changes
     * click handling but not the dimming.
     */
    public void enebled(boolean enabled) {
    	this.enabled = enabled;
    }

    private CharaInfo getCharaInfo() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        // Uses animation 6 for the character, falling back to character 1's animation 6 when none
        // is found.
        AnimationChara animationChara = AnimationCharaHolder.INSTANCE.findAnimation(model.chara.id, 6);

        if (animationChara == null) {
        	Logger.debug("[WARN][AnimationChara not found id = ]" + model.chara.id);
        	animationChara = AnimationCharaHolder.INSTANCE.findAnimation(1, 6);
        }

        Logger.debug("getCharaInfo");
        Logger.debug("String.format(\"%d-%d-%d\", animationChara.character_id, animationChara.animation_id, animationChara.layer1[0]) = " + String.format("%d-%d-%d",animationChara.character_id,animationChara.animation_id,animationChara.layer1[0]));
        // The region name joins character id, animation id and first layer as "a-b-c". Locale.ROOT
        // keeps the digits ASCII, and a missing region falls back to "1-6-1".
        TextureAtlas.AtlasRegion region = atlas.findRegion(
                String.format(Locale.ROOT, "%d-%d-%d", animationChara.character_id, animationChara.animation_id,
                        animationChara.layer1[0]));

        if (region == null) {
        	Logger.debug("[WARN]region not found id = " + String.format("%d-%d-%d", animationChara.character_id, animationChara.animation_id, animationChara.layer1[0]));
            int NO_IMAGE_ID = 1;
            int NO_IMAGE_ANIMATION_ID = 6;
            region = atlas.findRegion(
                    String.format(Locale.ROOT, "%d-%d-%d", NO_IMAGE_ID, NO_IMAGE_ANIMATION_ID, NO_IMAGE_ID));
        }

        AtlasImage charaImage = new AtlasImage(region);

        // scale
        float scale = 5.5f / TextureAtlasConstants.SCALE;
        float maxHeight = getHeight() - 50f;
        charaImage.setScale(scale);

        if (region.getRegionHeight() * scale > maxHeight) {
            charaImage.setScale(maxHeight / region.getRegionHeight());
        }

        // 横幅チェック
        float maxWidth = getWidth();
        // The width test uses the base scale but only ever lowers the current one: a 400-wide
        // region gives a cap of 182/400 = 0.455, which leaves 0.4125 unchanged.
        if (region.getRegionWidth() * scale > maxWidth) {
            float maxScaleX = maxWidth / region.getRegionWidth();
            if (charaImage.getScaleX() > maxScaleX) {
                charaImage.setScale(maxScaleX);
            }
        }

        // offset
        float offset = region.offsetY * charaImage.getScaleY();

        return new CharaInfo(charaImage, offset);
    }

    public Chara getChara() {
        return model.chara;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void dispose() {
        for (Disposable d : disposeItems) {
            d.dispose();
        }
    }

    @Override
    public String toString() {
        // Returns the Japanese name regardless of the language setting.
        return model.chara.name_ja;
    }

    @Override
    public void refresh(CharacterHouseCharaModel model) {
        this.model = model;
        String lv = LocalizeHolder.INSTANCE.getText("w_lv");
        levelObject.setText(lv + model.level);
    }

    /**
     * Pairs a scaled character image with its scaled vertical offset for positioning.
     */
    private static class CharaInfo {
        public final AtlasImage image;
        public final float offset;

        public CharaInfo(AtlasImage image, float offset) {
            this.image = image;
            this.offset = offset;
        }
    }
}
