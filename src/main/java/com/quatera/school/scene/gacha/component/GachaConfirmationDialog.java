/*
 * Confirmation window shown before a gacha draw. It titles the window, states how many draws are
 * about to be made, and puts the total cost and an OK label inside the OK button. Subclasses
 * supply onClickOKButton, which the button forwards to. In tutorial mode both the close button and
 * the back action are blocked, leaving OK as the only control that acts.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.gacha.model.GachaType;

/** 確認ダイアログ */
public abstract class GachaConfirmationDialog extends CommonWindow {
    //gacha
    private final int totalCost;
    private final int count;
    private final GachaType gachaType;
    private final boolean tutorial;
    //component
    protected CommonSmallButton okButton;

    /**
     * Non-tutorial form of the full constructor.
     */
    public GachaConfirmationDialog(final RootStage rootStage, final int totalCost, final int count, final GachaType gachaType) {
        this(rootStage, totalCost, count, gachaType, false);
    }

    public GachaConfirmationDialog(final RootStage rootStage, final int totalCost, final int count, final GachaType gachaType, final boolean tutorial) {
        super(rootStage);
        this.totalCost = totalCost;
        this.count = count;
        this.gachaType = gachaType;
        this.tutorial = tutorial;
    }

    public boolean isTutorialMode() {
        return tutorial;
    }

    @Override
    protected void init(final Group area) {
        super.init(area);
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        final LabelObject lblTitle = new LabelObject(LabelObject.FontType.DEFAULT, 32, rootStage.getEnvironment().getLang());
        lblTitle.setText(LocalizeHolder.INSTANCE.getText("roulette_text2"));
        lblTitle.pack();
        window.addActor(lblTitle);
        PositionUtil.setAnchor(lblTitle, 2, 0, -80);

        final LabelObject lblCount = new LabelObject(LabelObject.FontType.DEFAULT, 32, rootStage.getEnvironment().getLang());
        // The draw count picks the message: above 1, character gachas use roulette_text20 and
        // every other type roulette_text4, both filled with the count; 1 or less, including 0,
        // uses roulette_text3 with no number.
        if (count > 1) {
            if (gachaType == GachaType.CHARA) {
                lblCount.setText(LocalizeHolder.INSTANCE.getText("roulette_text20", count));
            } else {
                lblCount.setText(LocalizeHolder.INSTANCE.getText("roulette_text4", count));
            }
        } else {
            lblCount.setText(LocalizeHolder.INSTANCE.getText("roulette_text3"));
        }
        lblCount.pack();
        window.addActor(lblCount);
        PositionUtil.setAnchor(lblCount, 2, 0, -130);

        //決定ボタン
        okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // Forwards to the subclass; okButton is protected so subclasses can also reach the
                // button itself.
                onClickOKButton();
            }
        };
        okButton.setScale(0.8f);
        window.addActor(okButton);
        PositionUtil.setAnchor(okButton, 4, 0, 60);

        //ガチャ価格
        final HorizontalGroup priceHgroup = new HorizontalGroup();
        priceHgroup.space(5);

        //通貨アイコン
        final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.3f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        img.setScale(0.4f);
        // HorizontalGroup lays out by actor size, not scale, so the size is shrunk by the same 0.4
        // and the origin moved to bottom-left so the scaled drawing fills exactly that footprint.
        img.setSize(img.getWidth() * 0.4f, img.getHeight() * 0.4f);
        img.setOrigin(Align.bottomLeft);
        priceHgroup.addActor(img);

        final LabelObject costLabel;
        // A total cost of 0 shows roulette_text22 in a smaller 23 font instead of the digit; any
        // other cost is printed as a plain number at 28.
        if (totalCost == 0) {
            costLabel = new LabelObject(LabelObject.FontType.DEFAULT, 23, Color.WHITE, null, rootStage.getEnvironment().getLang());
            costLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text22"));
        } else {
            costLabel = new LabelObject(LabelObject.FontType.DEFAULT, 28, Color.WHITE, null, rootStage.getEnvironment().getLang());
            costLabel.setText(String.valueOf(totalCost));
        }
        costLabel.pack();
        priceHgroup.addActor(costLabel);
        // Packing after both children are added gives the group its final width, which the anchor
        // below relies on.
        priceHgroup.pack();
        // Price and OK label go into the button's imageGroup so they move and scale together with
        // the button.
        okButton.imageGroup.addActor(priceHgroup);
        PositionUtil.setAnchor(priceHgroup, 2, 0, -15);

        final String okStr = LocalizeHolder.INSTANCE.getText("w_ok");
        final LabelObject lblOk = new LabelObject(LabelObject.FontType.DEFAULT, 30, Color.WHITE, null, rootStage.getEnvironment().getLang());
        lblOk.setText(okStr);
        lblOk.pack();
        okButton.imageGroup.addActor(lblOk);
        PositionUtil.setAnchor(lblOk, 4, 0, 15);

        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // During the tutorial the click is swallowed and closeScene is never reached.
                if (isTutorialMode()) {
                    return;
                }
                closeScene();
            }
        };
        closeButton.setScale(0.45f);
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, 5, 5);
    }

    protected abstract void onClickOKButton();

    @Override
    protected boolean onBack() {
        //back禁止
        if (isTutorialMode()) {
            // Returns false instead of deferring to CommonWindow, so its back handling is skipped
            // during the tutorial.
            return false;
        }
        return super.onBack();
    }
}
