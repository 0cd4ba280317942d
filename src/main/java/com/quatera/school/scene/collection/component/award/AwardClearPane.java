/*
 * Shows one award card as a popup that slides down, plays the card's progress count, and slides
 * back up. init first finds the award's display number, then queues a single action sequence on
 * the pane. Subclasses get two hooks: onShow fires just after counting starts, and onHide fires
 * after the pane has removed itself from its parent.
 */
package com.quatera.school.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.entity.staticdata.Award;
import com.quatera.school.entity.staticdata.AwardHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class AwardClearPane extends AbstractComponent {
    public static final float PANE_WIDTH = 380f;
    public static final float PANE_HEIGHT = 300f;
    private final RootStage rootStage;
    private final AwardItemModel model;

    public abstract void onShow(final AwardItemModel model);

    public abstract void onHide(final AwardItemModel model);

    public AwardClearPane(RootStage rootStage, AwardItemModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        this.setSize(PANE_WIDTH, PANE_HEIGHT);

        // Display number is the 1-based rank among enabled awards in findAll order. If the id is
        // not found, it ends one past the enabled count.
        int position = 1;
        for (Award award : AwardHolder.INSTANCE.findAll()) {
            if (award.enable_flag == 0) {
                continue;
            }
            if (award.id == model.award.id) {
                break;
            }
            position++;
        }
        AwardClearItem item = new AwardClearItem(rootStage, model, position);
        this.addActor(item);
        item.setScale(0.7f);
        PositionUtil.setCenter(item, 0, 0);

        float time = 0.25f;
        float waitTime = 2.7f;
        // Slide down 0.25s, wait 0.3s, start counting (returns immediately), onShow, wait 2.7s,
        // slide up, then remove and notify.
        Action action = Actions.sequence(
                Actions.moveBy(0, -PANE_HEIGHT, time),
                Actions.delay(0.3f),
                item.clearEffectAction(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        onShow(model);
                    }
                }),
                Actions.delay(waitTime),
                Actions.moveBy(0, PANE_HEIGHT, time),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Removed before onHide so the hook sees the pane already gone; the pane
                        // must still have a parent here.
                        AwardClearPane.this.getParent().removeActor(AwardClearPane.this);
                        onHide(model);
                    }
                })
        );
        this.addAction(action);
    }
}
