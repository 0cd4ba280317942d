/*
 * Builds a pulsing event badge: a shadowed icon with a localized label centered over it, inside a
 * group that scales between 75 % and full size forever. init sizes the component to that group and
 * places the group at the bottom-left. dispose frees the text object the group holds.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class EventIcon extends AbstractComponent {
    private final RootStage rootStage;

    public EventIcon(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        Group group = makeContentLayer();
        this.setSize(group.getWidth(), group.getHeight());
        this.addActor(group);
        group.setPosition(0, 0, Align.bottomLeft);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (this.to != null) {
            this.to.dispose();
        }
    }

    /**
     * Created in makeContentLayer and null until init runs, which is why dispose checks it.
     */
    private TextObject to;

    private Group makeContentLayer() {
        Group group = new Group();
        // The scale pivot is at x 95 on the bottom edge, set before the group's size is known.
        group.setOrigin(95, 0);
        TextureAtlas uiAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage eventIcon = new AtlasImage(uiAtlas.findRegion("event_icon", -1)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite,batch,parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        group.setSize(eventIcon.getWidth(), eventIcon.getHeight());
        group.addActor(eventIcon);
        PositionUtil.setCenter(eventIcon, 0, 0);

        this.to = new TextObject(this.rootStage, 128, 64);
        String str = LocalizeHolder.INSTANCE.getText("limited_event11");
        this.to.setFont(1);
        int[] ret = to.setText(str, 26, 0, 120);
        float fontSize = 26;
        // Shrinks the font one step at a time from 26 until ret[1] is at most 40, stopping at size
        // 1 at the lowest. For example, if sizes 26 and 25 give more than 40 and 24 does not, the
        // loop ends at 24 after three setText calls.
        while(ret[1] > 40) {
            fontSize -= 1;
            if(fontSize <= 0) {
                break;
            }
            ret = to.setText(str, fontSize, 0, 120);
        }
        group.addActor(this.to);
        PositionUtil.setCenter(to, 0, 5);

        group.addAction(forever(sequence(
                        scaleTo(0.75f, 0.75f, 0.75f, Interpolation.fade),
                        scaleTo(1f, 1f, 0.75f, Interpolation.fade)
                )
        ));

        return group;
    }
}
