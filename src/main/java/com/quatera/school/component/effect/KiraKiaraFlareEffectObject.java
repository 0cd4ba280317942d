package com.quatera.school.component.effect;

import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

/**
 * One-shot flare with a sparkle burst on its centre. The flare part is FlareEffectObject, so the
 * whole effect removes itself when the flare has played; the sparkle ends with it at the latest.
 */
public class KiraKiaraFlareEffectObject extends FlareEffectObject {

    private final RootStage rootStage;

    public KiraKiaraFlareEffectObject(RootStage rootStage) {
        super(rootStage);
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        super.init();
        final KiraKiraEffectObject kiraKira = new KiraKiraEffectObject(rootStage);
        addActor(kiraKira);
        PositionUtil.setCenter(kiraKira, 0, 0);
    }
}
