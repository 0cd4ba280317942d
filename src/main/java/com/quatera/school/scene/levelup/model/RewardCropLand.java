/*
 * Cropland reward holding the count given by the level record, with a fixed id and region and no
 * name or description.
 */
package com.quatera.school.scene.levelup.model;

import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;

public class RewardCropLand implements Reward {
    private final int crop;

    public RewardCropLand(int crop) {
        this.crop = crop;
    }

    @Override
    public boolean canShow() {
        // canShow is false when the level grants no cropland, for example a count of 0.
        return crop > 0;
    }

    @Override
    public String getAtlas() {
        return TextureAtlasConstants.DECO;
    }

    @Override
    public int getAmount() {
        return crop;
    }

    @Override
    public String getName(Lang lang) throws UnsupportedOperationException {
        // Long-tap text is not available for cropland, so callers must expect this exception.
        throw new UnsupportedOperationException("crop has no name");
    }

    @Override
    public String getDetail(Lang lang) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("crop has no description");
    }

    @Override
    public int getId() {
        return 10001;
    }

    @Override
    public String getRegion() {
        // The region name is the id as text, matching getId.
        return "10001";
    }

    @Override
    public int getType() {
        return CROPLAND;
    }

    @Override
    public float getWidth() {
        // The width is fixed here, while the ruby and item rewards ask LevelUpMainComponent for
        // theirs.
        return 100;
    }

    @Override
    public boolean hasPop() {
        return false;
    }

    @Override
    public boolean isGetEffect() {
        return false;
    }

    @Override
    public boolean isNewItem() {
        return false;
    }
}
