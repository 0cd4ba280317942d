/*
 * Ruby reward holding the amount granted by the level. It is always shown and drawn from a fixed
 * icon in the common atlas, and it has no name, description or id.
 */
package com.quatera.school.scene.levelup.model;

import com.quatera.school.constant.Lang;
import com.quatera.school.scene.levelup.LevelUpMainComponent;

public class RewardRuby implements Reward {
    private final int ruby;

    public RewardRuby(int ruby) {
        this.ruby = ruby;
    }

    @Override
    public float getWidth() {
        return LevelUpMainComponent.getRewardItemWidth();
    }

    @Override
    public int getAmount() {
        // The amount is passed through unchanged, so a level granting 0 rubies still shows a
        // reward of 0 because canShow is always true.
        return ruby;
    }

    @Override
    public String getName(Lang lang) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("ruby has no name");
    }

    @Override
    public String getDetail(Lang lang) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("ruby has no description");
    }

    @Override
    public int getId() {
        // Unlike cropland, ruby has no id, so any caller reading ids across rewards must skip ruby
        // or catch this exception.
        throw new UnsupportedOperationException("ruby has no id");
    }

    @Override
    public boolean canShow() {
        return true;
    }

    @Override
    public String getAtlas() {
        return "image/common.txt";
    }

    @Override
    public String getRegion() {
        return "common_icon_money2";
    }

    @Override
    public int getType() {
        return RUBY;
    }

    @Override
    public boolean hasPop() {
        return false;
    }

    @Override
    public boolean isGetEffect() {
        return true;
    }

    @Override
    public boolean isNewItem() {
        return false;
    }
}
