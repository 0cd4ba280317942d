/*
 * Records a character placed in a house room: the Chara, its level, its starting rarity, and
 * nested Reward and Bonus holders. Each constructor copies its arguments into fields one to one,
 * with no checks. The outer fields are final, while the Reward and Bonus fields stay public and
 * writable.
 */
package com.quatera.school.scene.characterhouse.model;

import com.quatera.school.entity.staticdata.Chara;

/** 部屋のキャラクターモデル */
public class SelectionCharacterModel {

    /** キャラクターレベル */
    public final int level;
    /** 初期のレアリティ */
    public final int rarity;
    /** 報酬 */
    public final Reward reward;
    /** ボーナス */
    public final Bonus bonus;

    public SelectionCharacterModel(Chara chara, int level, int rarity, Reward reward, Bonus bonus) {
        this.chara = chara;
        this.level = level;
        this.rarity = rarity;
        this.reward = reward;
        this.bonus = bonus;
    }

    /**
     * This field is declared after the constructor, but it is still final and is assigned there
     * like the others.
     */
    public final Chara chara;

    /**
     * キャラの報酬
     */
    public static class Reward {
        /**
         * The parameter order matches the field order: count, type, up rate, then interval.
         */
        public Reward(int reward_num, int reward_type, int reward_up_rate, int reward_interval) {
            this.reward_num = reward_num;
            this.reward_type = reward_type;
            this.reward_up_rate = reward_up_rate;
            this.reward_interval = reward_interval;
        }

        public int reward_num;
        public int reward_type;
        public int reward_up_rate;
        public int reward_interval;
    }

    /** キャラのボーナス */
    public static class Bonus {
        /**
         * The four item ids are kept as separate fields rather than an array, so each one is set
         * by its own constructor argument.
         */
        public int bonus_up_rate;
        public int bonus_item_rate;
        public int bonus_item_id1;
        public int bonus_item_id2;
        public int bonus_item_id3;
        public int bonus_item_id4;

        public Bonus(int bonus_up_rate, int bonus_item_rate, int bonus_item_id1, int bonus_item_id2, int bonus_item_id3, int bonus_item_id4) {
            this.bonus_up_rate = bonus_up_rate;
            this.bonus_item_rate = bonus_item_rate;
            this.bonus_item_id1 = bonus_item_id1;
            this.bonus_item_id2 = bonus_item_id2;
            this.bonus_item_id3 = bonus_item_id3;
            this.bonus_item_id4 = bonus_item_id4;
        }
    }


}
