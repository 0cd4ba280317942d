/*
 * Shows an exploration backdrop with a side-view character that walks into view. The constructor
 * picks the backdrop atlas set for the given Explore and queues it for loading. init blocks until
 * loading finishes, builds the background from the atlas's first region and places the character
 * hidden. walkIn then slides the character and reports completion through a callback, and dispose
 * unloads the same atlas set.
 */
package com.quatera.school.scene.travel.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.SideViewChara;
import com.quatera.school.entity.staticdata.Explore;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.travel.logic.TravelLogic;
import com.quatera.school.scene.travel.model.TravelCharacterModel;

public class TravelDialog extends AbstractComponent {
    private final RootStage rootStage;
    private final ResourceManager.TextureAtlasSet bg;
    private final SideViewChara chara;

    public TravelDialog(final RootStage rs, final Explore explore, final Array<TravelCharacterModel> models) {
        this.rootStage = rs;
        this.bg = TravelLogic.getBgAtlasName(explore);
        ResourceManager.INSTANCE.loadTextureAtlas(bg);

        // Inside this anonymous subclass, this.chara is the SideViewChara's own inherited field,
        // not the dialog's; both images are assigned before super.init() so they exist when the
        // inherited init runs.
        this.chara = new SideViewChara(rs, 1) {
            @Override
            public void init() {
                walkingImage = new CharaImage(rootStage.assetManager, this.chara, 116);
                standingImage = new CharaImage(rootStage.assetManager, this.chara, 117);
                super.init();
            }
        };
    }

    @Override
    public void init() {
        // Completes the load queued in the constructor so the atlas is available to the get call
        // below.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get(bg.assetNames[0], TextureAtlas.class);
        AtlasImage img = new AtlasImage(atlas.getRegions().first());
        addActor(img);
        setSize(img.getWidth(), img.getHeight());

        addActor(chara);
        chara.setWalking(true);
        chara.setFlip(true);
        chara.setVisible(false);
        PositionUtil.setAnchor(chara, 12, -90, 62);
        // Runs every frame and keeps the character hidden until its x passes 0, so it appears only
        // once a move such as walkIn carries it past that edge.
        chara.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (chara.getX() > 0) {
                    chara.setVisible(true);
                }
            }
        })));
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(bg);
    }

    /**
     * Moves the character horizontally by distance over sec seconds with fade easing, then ends
     * its walking state and runs onFinish, which must not be null because it is called
     * unconditionally.
     */
    public void walkIn(float distance, float sec, final Runnable onFinish) {
        chara.addAction(Actions.sequence(Actions.moveBy(distance, 0, sec, Interpolation.fade), Actions.run(new Runnable() {
            @Override
            public void run() {
                chara.setWalking(false);
                onFinish.run();
            }
        })));
    }
}
