/*
 * Holds one character's display data for the character house: its static Chara, its reward and
 * bonus settings, and its rarity and levels. It also keeps a friendship status read from
 * collection progress when the model is built. Star icons are picked by comparing the current
 * status against a target status, and models sort by the Chara's orders value.
 */
package com.quatera.school.scene.characterhouse.model;

import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.CollectionManager.CharaStatus;
import com.quatera.school.scene.collection.layout.Star;

public class CharacterHouseCharaModel implements Comparable<CharacterHouseCharaModel> {
    private final GameData gameData;
    public final int rarity;
    public final int level;
    public final int limitLevel;
    public final Chara chara;
    public final SelectionCharacterModel.Bonus bonus;
    public final SelectionCharacterModel.Reward reward;
    public final CharaStatus status;

    public CharacterHouseCharaModel(Chara chara, SelectionCharacterModel.Reward reward, SelectionCharacterModel.Bonus bonus, int rarity, int level, int limitLevel, GameData gameData) {
        this.gameData = gameData;
        this.rarity = rarity;
        this.level = level;
        this.limitLevel = limitLevel;
        this.chara = chara;
        this.bonus = bonus;
        this.reward = reward;
        // The status is fixed at construction and stays null when collection progress is 0, so
        // isVisible returns false for a character with no progress.
        this.status = getStatus(CollectionManager.getCharaProgress(gameData, chara.id));
    }

    private CharaStatus getStatus(int progress) {
        if (progress == 0) {
            return null;
        } else {
            return CollectionManager.getCharaStatus(gameData, chara.id);
        }
    }

    /**
     * 星を取得する
     *
     * @param newStatus 比較するステータス
     * @return 小星(黄）、小星(透明）
     */
    public Star getStar(RootStage rootStage, CharaStatus newStatus) {
        // This reads the status again instead of using the cached field, so a change since
        // construction counts. Ordinals decide the result: a current ordinal of 2 against a target
        // of 1 gives a yellow star.
        if (CollectionManager.getCharaStatus(gameData, chara.id).ordinal() >= newStatus.ordinal()) {
            return Star.smallYellow(rootStage);
        } else {
            return Star.smallSilhouette(rootStage);
        }
    }

    public boolean isBgFill(int i) {
        // This maps i into a cycle of 12 in which rows of four flip parity. For example, i=1 gives
        // 0 != 1, which is true; i=5 gives 1 != 1, which is false; and i=4 gives 1 != 0, which is
        // true.
        i = i % 12;
        return ((i / 4) % 2) != (i % 2);
    }

    public boolean isVisible() {
        return status == CharaStatus.GOOD_FRIEND || status == CharaStatus.CLOSE_FRIEND || status == CharaStatus.BEST_FRIEND;
    }

    public String getCharaName(RootStage rootStage){
        return chara.getName(rootStage.gameData.sessionData.lang);
    }

    @Override
    public int compareTo(final CharacterHouseCharaModel o) {
        // Models sort ascending by orders: 3 against 7 gives -4, so the first model sorts earlier.
        return this.chara.orders - o.chara.orders;
    }
}
