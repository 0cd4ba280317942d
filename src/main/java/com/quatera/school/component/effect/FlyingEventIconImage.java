/*
 * Non-touchable floating icon that shows a signed count. The icon region is chosen once in init,
 * based on whether a ranking event is active at that moment. The count is drawn twice: a white
 * text, and a black copy offset 3 px right and 3 px down as a shadow. Removing the group from its
 * parent calls dispose(), which frees both text objects.
 */
package com.quatera.school.component.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;

public class FlyingEventIconImage extends AbstractComponent {

    private final RootStage rootStage;
    private final int count;

    AtlasImage image;
    BitmapTextObject countText;
    BitmapTextObject countShadow;

    public FlyingEventIconImage(RootStage rootStage, int count) {
        this.rootStage = rootStage;
        this.count = count;
        setOrigin(Align.center);
        setScale(0.66f);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(Group parent) {
        // libGDX calls setParent(null) when an actor is removed from its group, so removal is what
        // releases the texts.
        if (parent == null) {
            dispose();
        }
        super.setParent(parent);
    }

    @Override
    public void init() {
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        final boolean isRankingEvent = RankingEventManager.isRankingEvent(rootStage.gameData, System.currentTimeMillis());
        // Evaluated only in init. If the event state changes later, the icon is not swapped.
        final TextureAtlas.AtlasRegion region = commonAtlas.findRegion(isRankingEvent ? "common_icon_event2" : "event_button");
        image = new AtlasImage(region);
        addActor(image);
        image.setPosition(-4f, 0, Align.center);

        countText = new BitmapTextObject(rootStage, 128, 32);
        countText.setScale(1.5f);
        countShadow = new BitmapTextObject(rootStage, 128, 32);
        countShadow.setScale(1.5f);

        // A count of -3 gives "-3", 0 gives "+0" and 5 gives "+5".
        String countStr = count < 0 ? Integer.toString(count) :  "+" + count;

        countText.setFont(2);
        countText.setText(countStr, 35, Align.bottom, Color.WHITE, -1);
        countShadow.setText(countStr, 35, Align.bottom, Color.WHITE, -1);
        countShadow.setColor(0, 0, 0, 1f);
        // The shadow is added first, so it is drawn beneath the white text.
        addActor(countShadow);
        addActor(countText);
        // packedWidth / 2 is integer division. A 61-pixel region gives 30, so the text sits at
        // x=34 and the shadow at x=37, y=-33.
        countText.setPosition(region.packedWidth / 2 + 4, -30, Align.left);
        countShadow.setPosition(region.packedWidth / 2 + 4 + 3, -33, Align.left);
    }

    @Override
    public void dispose() {
        // Null only when init never ran, so dispose on an uninitialised object does nothing.
        if (countText != null) {
            Logger.debug("xp dispose");
            countText.dispose();
            countShadow.dispose();
        }
    }

}
