/*
 * Shortfall dialog whose shortfall count is shown and priced directly, with no conversion. It
 * hands ShortDialog a localized title, empty content and a one-entry map that pairs the
 * common_icon_money2 region with that count. init writes the count into the ruby text and adds a
 * scaled label to the button. A click opens a PurchaseScene. When that scene finishes its close
 * animation, this dialog closes as well.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.PurchaseScene;

public class ShortRubyDialog extends ShortDialog {

    private final int shortCount;

    public ShortRubyDialog(RootStage rootStage, FarmScene farmScene, int shortCount) {
        // super() must run before any field is set, so the title, content and map come from static
        // helpers, and shortCount is stored only afterwards.
        super(rootStage, farmScene, getTitleParam(), getContent(), getMap(rootStage.assetManager, shortCount));
        this.shortCount = shortCount;
    }

    private static String getTitleParam() {
        return LocalizeHolder.INSTANCE.getText("rb_text10", "");
    }

    private static String getContent() {
        return "";
    }

    /**
     * The needMoney parameter receives shortCount. The map always holds exactly one entry.
     * AssetManager.get throws if "image/common.txt" has not been loaded.
     */
    private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getMap(AssetManager assetManager, int needMoney) {
        final ObjectMap<TextureAtlas.AtlasRegion, Integer> map = new ObjectMap<>();
        TextureAtlas commonAtlas = assetManager.get("image/common.txt");
        map.put(commonAtlas.findRegion("common_icon_money2"), needMoney);
        return map;
    }

    /* 不足分を表示する*/
    @Override
    protected void init(final Group window) {
        super.init(window);
        // The shortfall is shown unchanged. ShortShellDialog instead shows a converted cost.
        setRubyText(Integer.toString( shortCount ));

        final TextObject titleText = new TextObject(rootStage, 256, 32);
        titleText.setFont(1);
        titleText.setText(LocalizeHolder.INSTANCE.getText("rb_text12", ""), 27, 0, Color.WHITE, -1);
        autoDisposables.add(titleText);
        button.imageGroup.addActor(titleText);
        // Multiplies the current scale, so the label ends at 1.3 times whatever scale TextObject
        // set up.
        titleText.setScale(titleText.getScaleX() * 1.3f);
        PositionUtil.setCenter(titleText, 0, -20);
    }

    @Override
    protected void onClick() {
        // An anonymous subclass hooks the end of the shop's close animation so that this dialog
        // closes together with the shop.
        PurchaseScene shopDialog = new PurchaseScene(rootStage, farmScene) {
            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                ShortRubyDialog.this.closeScene();
                // closeSe is cleared only after closeScene() has been called for this dialog.
                ShortRubyDialog.this.closeSe = null;
            }
        };
        shopDialog.showScene(ShortRubyDialog.this);
    }

    @Override
    protected boolean canPay() {
        return true;
    }
}
