/*
 * Fills a BONUS board with a character's reward details, looked up by charaId in static data and
 * in game state through CharacterHouseLogic. The header shows a localized title. The content shows
 * an XP or money icon, the income text, and the bonus items unlocked at a given level. With
 * isDialog false it describes the current level; with isDialog true it previews the next level,
 * shows the next income in its own colour, and marks new bonus items.
 */
package com.quatera.school.scene.characterhouse.layout.selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.SearchCharacter;
import com.quatera.school.entity.staticdata.SearchCharacterHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;

public class BonusBoardComponent extends AbstractBoardComponent {
    private final int charaId;
    /**
     * Switches the content between the current-level view and the next-level preview. The
     * two-argument constructor always sets it to false.
     */
    private final boolean isDialog;

    public BonusBoardComponent(RootStage rootStage, int charaId) {
        super(rootStage, Type.BONUS);
        this.charaId = charaId;
        this.isDialog = false;
    }

    public BonusBoardComponent(RootStage rootStage, int charaId, boolean isDialog) {
        super(rootStage, Type.BONUS);
        this.charaId = charaId;
        this.isDialog = isDialog;
    }

    @Override
    void onBoardHeaderLayout(Group group) {
        String bonusTitleText = LocalizeHolder.INSTANCE.getText("house_text7");
        LabelObject bonusTitle = new LabelObject(LabelObject.FontType.DEFAULT, 22, Color.WHITE,
                null, rootStage.getEnvironment().getLang());
        bonusTitle.setText(bonusTitleText);
        bonusTitle.setColor(Color.WHITE);
        group.addActor(bonusTitle);
        PositionUtil.setAnchor(bonusTitle, 2, -80, 60);
    }

    @Override
    void onBoardLayout(AtlasImage image) {
        // The sheet sits 20 pixels below the group's centre, leaving room for the header above it.
        PositionUtil.setCenter(image, 0, -20);
    }

    @Override
    void onBoardContentLayout(Group group) {
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage image = null;
        SearchCharacter searchCharacter = (SearchCharacter) SearchCharacterHolder.INSTANCE.findById(charaId);
        // reward type 1 shows the XP icon, 2 the money icon
        switch (searchCharacter.reward_type) {
            case 1:
                image = new AtlasImage(atlas.findRegion("common_icon_XP"));
                group.addActor(image);
                image.setScale(0.7f);
                break;
            case 2:
                image = new AtlasImage(atlas.findRegion("common_icon_money1"));
                group.addActor(image);
                image.setScale(0.6f);
                break;
        }
        // The dialog variant places the icon 20 pixels further left and 3 pixels lower than the
        // plain board.
        if (isDialog) {
            PositionUtil.setAnchor(image, 3, -image.getWidth() / 2 - 20, 32);
        } else {
            PositionUtil.setAnchor(image, 3, -image.getWidth() / 2, 35);
        }

        // Income is computed for both the current level and the one after it. For example, at
        // level 4 the labels use the reward counts for levels 4 and 5.
        int income = CharacterHouseLogic.getNormalRewardCount(charaId, CharacterHouseLogic.getCurrentLevel(rootStage.gameData, charaId));
        int nextIncome = CharacterHouseLogic.getNormalRewardCount(charaId, CharacterHouseLogic.getCurrentLevel(rootStage.gameData, charaId) + 1);
        String message = LocalizeHolder.INSTANCE.getText("house_text11", income);
        String nextMessage = LocalizeHolder.INSTANCE.getText("house_text12", income, "");
        // The dialog view places a separate nextIncome label in the NEXT_LEVEL colour 110 pixels
        // to the right of the text label. The plain view shows only the current income message, in
        // a larger font.
        if (isDialog) {
            LabelObject contentTextObject = new LabelObject(LabelObject.FontType.DEFAULT, 25, ColorConstants.CharaHouse.TEXT,
                    null, rootStage.getEnvironment().getLang());
            LabelObject nextText = new LabelObject(LabelObject.FontType.DEFAULT, 25, ColorConstants.CharaHouse.NEXT_LEVEL,
                    null, rootStage.getEnvironment().getLang());
            nextText.setText(String.valueOf(nextIncome));
            contentTextObject.setText(nextMessage);
            group.addActor(contentTextObject);
            group.addActor(nextText);
            PositionUtil.setAnchor(nextText, 2, 70, 10);
            PositionUtil.setAnchor(contentTextObject, 2, -40, 10);
        } else {
            LabelObject contentTextObject = new LabelObject(LabelObject.FontType.DEFAULT, 30, ColorConstants.CharaHouse.TEXT,
                    null, rootStage.getEnvironment().getLang());
            contentTextObject.setText(message);
            group.addActor(contentTextObject);
            PositionUtil.setAnchor(contentTextObject, 3, -20, 15);
        }

        String bonusTextObjectText = LocalizeHolder.INSTANCE.getText("house_text10");
        LabelObject bonusTextObject = new LabelObject(LabelObject.FontType.DEFAULT, 24, ColorConstants.CharaHouse.TEXT,
                null, rootStage.getEnvironment().getLang());
        bonusTextObject.setText(bonusTextObjectText);
        group.addActor(bonusTextObject);
        PositionUtil.setAnchor(bonusTextObject, 2, -85, -35);

        Group bonusGroup = new Group();
        // Keeps only the bonus items that are not locked at the level being shown: the next level
        // in the dialog, the current level otherwise.
        Iterable<Integer> select = CharacterHouseLogic.getBonusItemIds(charaId).select(new Predicate<Integer>() {
            @Override
            public boolean evaluate(Integer itemId) {
                if (isDialog) {
                    return !CharacterHouseLogic.isBonusItemLocked(rootStage.gameData, charaId,
                            itemId, CharacterHouseLogic.getCurrentLevel(rootStage.gameData, charaId) + 1);
                } else {
                    return !CharacterHouseLogic.isBonusItemLocked(rootStage.gameData, charaId,
                            itemId, CharacterHouseLogic.getCurrentLevel(rootStage.gameData, charaId));
                }
            }
        });
        // Copies the filtered view into an Array so the loop below can use its size and index
        // positions.
        Array<Integer> items = new Array<>();
        for (Integer item : select) {
            items.add(item);
        }

        TextureAtlas atlas2 = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        Logger.debug("charaId = " + charaId);
        for (int i = 0; i < items.size; i++) {
            int itemId = items.get(i);
            // An id of 0 gets no icon, but its index still counts toward the spacing of later
            // items.
            if (itemId == 0) {
                continue;
            }
            AtlasImage itemObj = new AtlasImage(atlas2.findRegion("item" + itemId));
            // The group width is set from the item at index 0 as four icon widths, and that width
            // is then used in the centring shift below.
            if (i == 0) {
                bonusGroup.setSize(itemObj.getWidth() * 4, itemObj.getHeight());
            }
            float offsetX = i * 140;
            PositionUtil.setAnchor(itemObj, 2, offsetX, 0);
            bonusGroup.addActor(itemObj);
            boolean bonusItemNew = CharacterHouseLogic.isBonusItemNew(rootStage.gameData, charaId, itemId);
            // Shifts every item left by width/9 for each item beyond the first. For example, three
            // items with 100-wide icons give a group width of 400 and a shift of 400/9*2 ≈ 88.9,
            // so the items sit at about -88.9, 51.1 and 191.1.
            float newOffsetX = offsetX - bonusGroup.getWidth() / 9 * (items.size - 1);
            PositionUtil.setAnchor(itemObj, 3, newOffsetX, 0);
            // The new-item badge appears only in the dialog view, anchored 40 pixels up from one
            // icon height below the item's offset.
            if (isDialog && bonusItemNew) {
                TextureAtlas atlas1 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage newObj = new AtlasImage(atlas1.findRegion("shop_icon_new1"));
                bonusGroup.addActor(newObj);
                PositionUtil.setAnchor(newObj, 2, newOffsetX, -itemObj.getHeight() + 40);
            }
        }
        // The whole item row is drawn at 40% scale, so the 140-pixel spacing shows as 56 pixels on
        // screen.
        bonusGroup.setScale(0.4f);
        group.addActor(bonusGroup);
        PositionUtil.setAnchor(bonusGroup, 3, 0, -50);
    }
}
