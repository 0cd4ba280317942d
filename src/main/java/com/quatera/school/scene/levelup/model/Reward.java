/*
 * Describes one level-up reward for display: its icon source, amount, type code and display flags.
 */
package com.quatera.school.scene.levelup.model;

public interface Reward extends LongTappable {
    int RUBY = 1;
    int CROPLAND = 2;
    int ITEM = 3;
    int DECO = 4;

    boolean canShow();

    String getAtlas();

    int getAmount();

    int getId();

    String getRegion();

    float getWidth();

    int getType();

    boolean hasPop();

    boolean isGetEffect();

    boolean isNewItem();
}
