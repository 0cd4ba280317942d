/*
 * Shows a point value on an event icon with a shadowed badge, pulsing the whole group between 75 %
 * and full scale. The constructor picks the text style: a bonus color with a white edge, or plain
 * white. init builds the actors, then refreshes the text and starts the pulse. setPoint updates
 * the number afterwards, and dispose releases the text object after the base class disposal.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.ShadowUtils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class EventBalloon extends AbstractComponent {
    private final RootStage rootStage;
    private int point;
    private final boolean bonusEnable;
    /**
     * Owned by this component, which adds it to the group in init and disposes it in dispose.
     */
    private final TextObject textObject;

    public EventBalloon(RootStage rootStage, int point, boolean bonusEnable) {
        this.rootStage = rootStage;
        this.point = point;
        this.bonusEnable = bonusEnable;
        if(bonusEnable) {
            EdgingTextObject textObject = new EdgingTextObject(rootStage, 128, 64);
            textObject.setColor(ColorConstants.RANKING_EVENT_BONUS_TEXT);
            textObject.setEdgeColor(Color.WHITE);
            this.textObject = textObject;
        } else {
            TextObject textObject = new TextObject(rootStage, 128, 64);
            textObject.setColor(Color.WHITE);
            this.textObject = textObject;
        }
    }

    public EventBalloon(RootStage rootStage, int point) {
        this(rootStage, point, false);
    }

    @Override
    public void init() {
        TextureAtlas uiAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        Group group = new Group();
        this.addActor(group);

        AtlasImage eventIcon = new AtlasImage(uiAtlas.findRegion("event_icon", -1)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite,batch,parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        group.addActor(eventIcon);
        // The component takes the icon's scaled size. The group is given the same size, so the
        // anchoring and centering below work within those bounds.
        setSize(eventIcon.getWidth() * eventIcon.getScaleX(), eventIcon.getHeight() * eventIcon.getScaleY());
        group.setSize(getWidth(), getHeight());
        PositionUtil.setCenter(eventIcon, 0, 0);

        // The badge is chosen once, from the current time, when init runs. It is not rechecked if
        // the ranking event starts or ends while the balloon is shown.
        boolean isRankingEvent = RankingEventManager.isRankingEvent(rootStage.gameData, System.currentTimeMillis());
        String imageName = isRankingEvent ? "common_icon_event2" : "event_button";
        AtlasImage texture = new AtlasImage(uiAtlas.findRegion(imageName)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite,batch,parentAlpha, 0.55f, 1, -1);
                super.draw(batch, parentAlpha);
            }
        };
        group.addActor(texture);
        if (isRankingEvent) {
            texture.setScale(texture.getScaleX() * 0.5f);
            PositionUtil.setAnchor(texture, Align.left, 10, 10);
        } else {
            // The non-ranking badge scale works out to about 0.422 of its region scale (0.35 × 0.7
            // / 0.58), against 0.5 for the ranking badge.
            texture.setScale(texture.getScaleX() * 0.35f * 0.7f / 0.58f);
            PositionUtil.setAnchor(texture, Align.left, 3, 10);
        }
        group.addActor(textObject);
        this.textObject.setFont(2);
        this.textObject.setScale(textObject.getScaleX() * 1.1f);

        PositionUtil.setCenter(textObject, 15, 0);

        this.refresh();
        // The pulse pivots on the bottom edge, 20 units in from the right, rather than on the
        // default origin.
        group.setOrigin(group.getWidth() - 20f, 0);
        group.addAction(forever(sequence(
                scaleTo(0.75f, 0.75f, 0.75f, Interpolation.fade),
                scaleTo(1f, 1f, 0.75f, Interpolation.fade)
                )
        ));
    }

    /**
     * Renders point in decimal at font size 36; for example, 1200 becomes "1200".
     */
    private void refresh() {
        this.textObject.setText(Integer.toString(point), 36, 0, -1);
    }

    public final void setPoint(int point) {
        this.point = point;
        this.refresh();
    }

    @Override
    public void dispose() {
        super.dispose();
        this.textObject.dispose();
    }
}
