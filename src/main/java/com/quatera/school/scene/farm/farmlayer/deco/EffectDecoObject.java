package com.quatera.school.scene.farm.farmlayer.deco;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.deco.Effect3Interface;
import com.quatera.school.component.deco.Effect4Interface;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.AnimationLink;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.FarmLayer;

/**
 * A deco whose image plays a tap animation (Effect3Interface or Effect4Interface). A tap starts
 * it; state 0 is the still image, to which the image returns by itself at the end.
 */
public class EffectDecoObject extends DecoObject {
    /**
     * Effect images need a callback for the return to state 0.
     */
    private final Runnable onStop = new Runnable() {
        @Override
        public void run() {
            Logger.debug("effect deco animation stopped/id=" + td.id);
        }
    };

    public EffectDecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
    }

    /**
     * An effect-4 deco plays with one of its linked characters that the player has met (chara
     * progress 100 or more, as for the farm characters), picked at random. With nothing to play,
     * the plain touch animation runs. A running animation is not restarted.
     */
    @Override
    public void startTouchAnime() {
        if (decoImage instanceof Effect3Interface) {
            Effect3Interface image = (Effect3Interface) decoImage;
            if (image.getState() == 0) {
                image.setState(1, onStop);
            }
            return;
        }
        if (decoImage instanceof Effect4Interface) {
            Effect4Interface image = (Effect4Interface) decoImage;
            if (image.getState() != 0) {
                return;
            }
            Array<AnimationLink> links = new Array<>();
            for (AnimationLink link : AnimationLinkHolder.INSTANCE.getCharas(td.id)) {
                Integer progress = rootStage.gameData.userData.collection_data.chara_progress.get(link.chara_id);
                if (progress != null && progress >= 100) {
                    links.add(link);
                }
            }
            if (links.size > 0) {
                image.setState(1, links.random(), onStop);
                return;
            }
        }
        super.startTouchAnime();
    }

    /**
     * Puts the image back to its still state (state 0).
     */
    public void cancelAnimation() {
        if (decoImage instanceof Effect3Interface) {
            ((Effect3Interface) decoImage).setState(0, onStop);
        } else if (decoImage instanceof Effect4Interface) {
            ((Effect4Interface) decoImage).setState(0, null, onStop);
        }
    }
}
