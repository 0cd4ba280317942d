/*
 * Builds a 120x50 row showing an item's icon, the owned count and a "/required" count, with the
 * owned count in red when it is below the requirement. The icon only shrinks to fit the row
 * height. The two text objects are collected so that dispose releases them.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

public class InfomationItem extends AbstractComponent {
    private final RootStage rootStage;
    private final Item data;
    private final int nOwn;
    private final int nRequire;
    private TextureAtlas itemAtlas;


    /**
     * Only the two text objects go in here; the icon is not disposed by this component.
     */
    private final Array<Disposable> disposables = new Array<>();

    public InfomationItem(final RootStage rootStage, final Item data, final int nOwn, final int nRequire) {
        this.rootStage = rootStage;
        this.data = data;
        this.nOwn = nOwn;
        this.nRequire = nRequire;
    }

    @Override
    public void init() {
        itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

        setSize(120, 50);

        final String fileName = "item" + data.id;
        final AtlasRegion itemRegion = itemAtlas.findRegion(fileName);
        final AtlasImage icon = new AtlasImage(itemRegion) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        // setSize has already run, so the fit compares against the 50-unit row height.
        float scale = getFitScale(icon.getHeight());
        icon.setScale(scale);
        addActor(icon);
        PositionUtil.setAnchor(icon, 8, 0, 0);

        // 所持数
        final Color numColor = nOwn < nRequire ? Color.RED : ColorConstants.TEXT_BASIC;
        final BitmapTextObject own = new BitmapTextObject(rootStage, 64, 32);
        own.setFont(2);
        own.setText(String.valueOf(nOwn), 22, 8, numColor, -1);
        addActor(own);
        // The x offset from getPositionX keeps the owned count to the left of the "/required" text
        // and moves it further left as the required number gains digits.
        PositionUtil.setAnchor(own, 20, getPositionX(), -6);
        disposables.add(own);

        // 必要数
        final String strReqNum = "/" + String.valueOf(nRequire);
        final BitmapTextObject require = new BitmapTextObject(rootStage, 64, 32);
        require.setFont(2);
        require.setText(strReqNum, 22, 8, ColorConstants.TEXT_BASIC, -1);
        addActor(require);
        PositionUtil.setAnchor(require, 20, 0, -6);
        disposables.add(require);
    }

    private int getPositionX() {
        // 28 units left for one digit plus 12 more per extra digit: 5 gives -28, and 120 gives
        // -52.
        return (String.valueOf(nRequire).length() - 1) * -12 - 28;
    }

    private float getFitScale(final float imageHeight) {
        // Icons no taller than the row keep scale 1. Taller ones shrink to fit; a 100-tall icon in
        // the 50-tall row gets 0.5.
        if (imageHeight <= getHeight()) {
            return 1;
        }
        return getHeight() / imageHeight;
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
