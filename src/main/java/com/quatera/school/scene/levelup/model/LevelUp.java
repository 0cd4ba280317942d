/*
 * Builds the data shown for reaching a level. The static level record supplies the ruby and
 * cropland amounts, and the decorations unlocked at that level are gathered from the shop tables.
 * The item unlocked at that level, if any, is wrapped in an Option. The instance never changes
 * after construction, and getRewards builds three new Reward objects on each call.
 */
package com.quatera.school.scene.levelup.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.Level;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.framework.RootStage;

public class LevelUp {
    private final int level;
    private final Array<UnlockedDeco> decos;
    private final int ruby;
    private final int cropland;
    private final Option<Item> item;

    private LevelUp(int level, Array<UnlockedDeco> decos, int ruby, int cropland, Option<Item> item) {
        this.level = level;
        this.decos = decos;
        this.ruby = ruby;
        this.cropland = cropland;
        this.item = item;
    }

    public static LevelUp to(RootStage rootStage, int levelId) {
        Level level = LevelHolder.INSTANCE.findById(levelId);
        Array<UnlockedDeco> decos = UnlockedDeco.getAvailableDecos(rootStage, levelId);
        // The item lookup may yield null; Option.of turns that into the empty Option, so
        // RewardItem reports it as not shown.
        Option<Item> item = Option.of(ItemHolder.INSTANCE.findByUnlockedLevel(levelId));
        return new LevelUp(levelId, decos, level.given_ruby, level.given_hateke, item);
    }

    public int getLevel() {
        return level;
    }

    public String getLevelAsString() {
        return String.format("%d", level);
    }

    /**
     * @return 解禁されたデコレーションのリスト
     */
    public Array<UnlockedDeco> getDecos() {
        return decos;
    }

    public Array<Reward> getRewards() {
        Array<Reward> ret = Array.of(true, 3, Reward.class);
        ret.add(new RewardRuby(ruby));
        ret.add(new RewardCropLand(cropland));
        ret.add(new RewardItem(item));
        return ret;
    }
}
