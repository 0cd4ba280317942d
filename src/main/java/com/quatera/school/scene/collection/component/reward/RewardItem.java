/*
 * One 181x180 cell of the reward grid. It shows a tinted base, an achievement edge, an optional
 * reward icon with a count, the position number and a star. The constructor only creates the base
 * images, and init adds and places every child. When the model has a newly earned star, the edge
 * and the star start hidden and a separate newStar is added hidden. This lets an animation
 * elsewhere reveal them through outerEdgeImage and the getters.
 */
package com.quatera.school.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.layout.Star;
import com.quatera.school.scene.title.BoldEdgingTextObject;

public class RewardItem extends AbstractComponent {
    /**
     * RewardComponent also uses these sizes to lay out rows and its viewport.
     */
    static final float WIDTH = 181.0f;
    static final float HEIGHT = 180.0f;

    private final AtlasImage baseImage;
    public final AtlasImage outerEdgeImage;
    private Actor iconImage;
    private final RootStage rootStage;
    private final RewardItemModel model;
    private final RewardComponent compo;
    private Star star;
    private Star newStar;

    /**
     * Collects the text objects created in init so that dispose can release them.
     */
    private final Array<Disposable> disposeItems = new Array<>();

    public RewardItem(RootStage rootStage, RewardItemModel model, RewardComponent compo) {
        this.rootStage = rootStage;
        this.model = model;
        this.compo = compo;

        // Only reward models get an icon, and init checks the same condition before adding it;
        // otherwise iconImage stays null.
        if (model.isReward()) {
            iconImage = model.getIconImage(rootStage);
        }
        baseImage = new AtlasImage(compo.baseRegion);
        outerEdgeImage = new AtlasImage(compo.edgeRegion);

        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        // 土台
        addActor(baseImage);
        PositionUtil.setCenter(baseImage, 0, 0);
        baseImage.setColor(model.getBgColor());

        // 達成外枠
        addActor(outerEdgeImage);
        PositionUtil.setCenter(outerEdgeImage, 0, 0);
        outerEdgeImage.setColor(model.getOuterEdgeColor());

        // 新しく達成していたら後でアニメーションさせるため初めは非表示にする
        if (!model.isComplete() || model.isNewStar()) {
            outerEdgeImage.setVisible(false);
        }

        // アイテム
        if (model.isReward()) {
            addActor(iconImage);
            switch (model.getRewardType()) {
                case shell:
                case ruby:
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
                case home:
                case deco: {
                    // Home and deco icons fill 66% of the cell height; for example, a 240-tall
                    // icon gets 180 x 0.66 / 240 = 0.495.
                    iconImage.setScale(getHeight() * .66f / iconImage.getHeight());
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
                }
                case item: {
                    // This multiplies by the icon's current scaleY; with scaleY 1 and a 90-tall
                    // icon, the scale is 180 x 0.5 / 90 = 1.0.
                    float scale = getHeight() * .5f / iconImage.getHeight() * iconImage.getScaleY();
                    iconImage.setScale(scale);
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
                }
            }

            //個数
            if (model.getRewardType() != RewardItemModel.RewardType.deco && model.getRewardType() != RewardItemModel.RewardType.home) {
                final TextObject text = new TextObject(rootStage, 256, 64);
                disposeItems.add(text);
                text.setFont(2);
                String item = "x" + model.collection.reward_number;

                // Shrinks the font from size 33 until the width in textWidth[0] is under 60% of
                // the cell (108.6 units); if no size fits, the text stays at size 1.
                for (int size = 33; size > 0; size--) {
                    int[] textWidth = text.setText(item, size, 0, ColorConstants.TEXT_BASIC, -1);
                    if (textWidth[0] < this.getWidth() * .6f) {
                        break;
                    }
                }
                addActor(text);
                PositionUtil.setAnchor(text, Align.bottom, 0, 5);
            }
        }

        // 取得位置
        {
            BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 128, 64);
            disposeItems.add(text);
            text.setEdgeColor(new Color(244 / 255.0f, 237 / 255.0f, 216 / 255.0f, 1));
            text.setText(Integer.toString(model.position), 40, 5, ColorConstants.TEXT_BROWN, -1);
            addActor(text);
            // The position number is anchored near the top-left corner.
            PositionUtil.setAnchor(text, Align.topLeft, 8, -10);
        }

        // スター
        star = model.getStar(rootStage);
        // Non-reward items always show their star; reward items show it only when complete and not
        // newly starred.
        if (model.isReward() && (!model.isComplete() || model.isNewStar())) {
            star.setVisible(false);
        }
        addActor(star);
        PositionUtil.setCenter(star, 0, 0);

        // 新しくもらえていたらアニメーションさせるのでもらえるスターを置いておく
        if (model.isNewStar()) {
            newStar = model.getNewStar(rootStage);
            addActor(newStar);
            PositionUtil.setCenter(newStar, 0, 0);
            newStar.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        for (Disposable d : disposeItems) {
            d.dispose();
        }
    }

    public RewardItemModel getModel() {
        return model;
    }

    public Star getStar() {
        return star;
    }

    public Star getNewStar() {
        return newStar;
    }

    public int getPosition() {
        return model.position;
    }

    /**
     * The copy shares the model and component but has no children until init is called on it.
     */
    public RewardItem copy() {
        return new RewardItem(rootStage, model, compo);
    }
}
