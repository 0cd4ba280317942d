/*
 * Wraps a static Chara for the gacha collection. It supplies the localized name, a CharaImage for
 * the detail window and the per-cell box rule. Sorting uses the chara's orders value.
 */
package com.quatera.school.scene.collection.component.gacha;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.component.CharaImage;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.RootStage;

public class GachaCharaItemModel implements Comparable<GachaCharaItemModel> {
    public final Chara chara;

    public GachaCharaItemModel(Chara chara) {
        this.chara = chara;
    }

    // the last column of each page has no background box
    public boolean isBgFill(int position) {
        // With 18 items per page and 6 columns, position 23 gives 23 % 18 = 5 and 5 % 6 = 5, so
        // the result is false; position 4 gives true.
        return ((position % GachaComponent.ITEMS_PER_PAGE) % GachaComponent.COLUMN) - (GachaComponent.COLUMN - 1) != 0;
    }

    public String getName(Lang lang) {
        return chara.getName(lang);
    }

    public Actor getCharaImage(RootStage rootStage) {
        // Looks the Chara up again in CharaHolder by id before building the image.
        Chara chara1 = CharaHolder.INSTANCE.findById(chara.id);
        return new CharaImage(rootStage.assetManager, chara1, 1);
    }

    @Override
    public int compareTo(GachaCharaItemModel another) {
        // Sorts in ascending orders by subtracting one value from the other.
        return this.chara.orders - another.chara.orders;
    }
}
