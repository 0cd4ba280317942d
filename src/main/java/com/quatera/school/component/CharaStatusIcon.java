/*
 * Shows a character's friendship status as a badge. The constructor resolves the localized label
 * for the status, and init places the badge image with a text object carrying that label centered
 * on it. dispose releases only the text object, the one item recorded for disposal.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;

public class CharaStatusIcon extends AbstractComponent {
    private final Array<Disposable> disposeItems = new Array<>();
    private final RootStage rootStage;
    private final String text;
    private final boolean isOpaque;

    public CharaStatusIcon(RootStage rootStage, CollectionManager.CharaStatus charaStatus) {
        this(rootStage, charaStatus, false);
    }

    public CharaStatusIcon(RootStage rootStage, CollectionManager.CharaStatus charaStatus, boolean isOpaque) {
        this.rootStage = rootStage;
        this.text = getText(charaStatus);
        this.isOpaque = isOpaque;
    }

    @Override
    public void init() {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage baseImg = new AtlasImage(common.findRegion("collection_icon_status"));
        // The component takes the badge's scaled size, so centering works on the size that is
        // drawn.
        this.setSize(baseImg.getWidth() * baseImg.getScaleX(), baseImg.getHeight() * baseImg.getScaleY());
        addActor(baseImg);
        PositionUtil.setCenter(baseImg, 0, 0);

        TextObject textObject = new TextObject(rootStage, 256, 64);
        textObject.setFont(1);
        textObject.setText(text, 21, 0, Color.WHITE, -1);
        addActor(textObject);
        PositionUtil.setCenter(textObject, -2, -1);
        disposeItems.add(textObject);

        // isOpaque lowers the group alpha to 100/255, about 0.39, which fades the whole badge.
        if (isOpaque) {
            this.getColor().a = 100f / 255f;
        }
    }

    private String getText(CollectionManager.CharaStatus charaStatus) {
        // BEST_FRIEND, CLOSE_FRIEND and GOOD_FRIEND each have their own key; any other status
        // falls back to w_friend2.
        switch (charaStatus) {
            case BEST_FRIEND:
                return LocalizeHolder.INSTANCE.getText("w_bestfriend2");
            case CLOSE_FRIEND:
                return LocalizeHolder.INSTANCE.getText("w_resident2");
            case GOOD_FRIEND:
                return LocalizeHolder.INSTANCE.getText("w_guest2");
            default:
                return LocalizeHolder.INSTANCE.getText("w_friend2");
        }
    }

    @Override
    public void dispose() {
        for (Disposable item : disposeItems) {
            item.dispose();
        }
    }
}
