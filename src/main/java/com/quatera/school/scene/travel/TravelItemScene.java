/*
 * A scene that shows the result of a travel. A travel dialog plays a walk-in, then a reward icon
 * appears and bounces: a money icon if the reward has ruby, otherwise an item icon picked by the
 * expansion number. Tapping anywhere closes the scene only after the bounce has finished, while
 * the close button works from the start. The shared `touchArea` actor receives `closeListener`
 * only at the end of the bounce.
 */
package com.quatera.school.scene.travel;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.travel.layout.TravelDialog;
import com.quatera.school.scene.travel.model.TravelItemModel;

public class TravelItemScene extends SceneObject {

    private final TravelDialog dialog;

    private final TravelItemModel model;
    /**
     * An invisible actor sized to the whole scene. It exists only to catch taps once the close
     * listener has been attached.
     */
    private final Actor touchArea = new Actor();
    private final ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Only the first pointer closes the scene, so a second finger in a multi-touch gesture
            // is ignored.
            if (event.getPointer() > 0) {
                return;
            }
            closeScene();
        }
    };

    public TravelItemScene(RootStage rootStage, TravelItemModel model) {
        super(rootStage);
        this.model = model;
        dialog = new TravelDialog(rootStage, model.explore, model.team);
        // The dialog is built in the constructor and registered so that it is disposed together
        // with the scene.
        autoDisposables.add(dialog);
    }

    @Override
    protected void init(Group window) {
        window.addActor(dialog);
        PositionUtil.setCenter(dialog, 0, 0);
        // Blocks until every queued asset has loaded, so that the atlases fetched with `get` in
        // `onCharacterStop` are available by the time the walk-in ends.
        rootStage.assetManager.finishLoading();
        // The callback passed to `walkIn` runs `onCharacterStop`, which adds the reward icon.
        dialog.walkIn(450, 3.5f, new Runnable() {
            @Override
            public void run() {
                onCharacterStop();
            }
        });
        // `touchArea` is added before the close button. Scene2d hit-tests later children first, so
        // the button still receives its taps once the area starts listening.
        dialog.addActor(touchArea);
        touchArea.setSize(getWidth(), getHeight());
        PositionUtil.setCenter(touchArea, 0, 0);
        CloseButton touch = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                TravelItemScene.this.closeScene();
            }
        };
        touch.setScale(touch.getScaleX() * 0.79f);
        dialog.addActor(touch);
        PositionUtil.setAnchor(touch, 18, 15, 15);
    }

    @Override
    protected boolean onBack() {
        return super.onBack();
    }

    private void onCharacterStop() {
        AtlasImage base;
        // Any positive ruby amount wins over the item. Otherwise the region name is built from the
        // expansion number, so expansion 3 looks up "item3".
        if (model.reward.ruby > 0) {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            base = new AtlasImage(atlas.findRegion("common_icon_money2"));
        } else {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
            int expansion = model.reward.expansion;
            base = new AtlasImage(atlas.findRegion("item" + expansion));
        }
        rootStage.seManager.play("se/success2.mp3");
        dialog.addActor(base);
        base.setScale(base.getScaleX() * 0.7f);
        PositionUtil.setCenter(base, 0, 0);
        // 報酬アイコンが跳ね終わってから、タップで閉じられるようにする
        base.addAction(Actions.sequence(
                Actions.moveBy(0, 50, 0.8f, Interpolation.bounceOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the 0.8-second, 50-unit `bounceOut` move has finished.
                        touchArea.addListener(closeListener);
                    }
                })
        ));
    }

    /**
     * Left empty, so nothing beyond what this scene registers elsewhere is released here.
     */
    @Override
    protected void dispose() {}
}
