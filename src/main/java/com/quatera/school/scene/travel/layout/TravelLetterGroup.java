/*
 * Shows a letter button while no character has been sent a letter, and swaps it for a ribbon with
 * a localized message naming the character once one has. The owner calls initAfter to lay things
 * out; it runs update once and then polls the model every frame, calling update only when the sent
 * character changes. Subclasses react through onUpdate and onClickLetterButton, and dispose
 * releases the message text and the button.
 */
package com.quatera.school.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.travel.model.TravelLetterModel;

public abstract class TravelLetterGroup extends AbstractComponent {
    /**
     * Children this group disposes itself; the ribbon is not listed here.
     */
    private final Array<Disposable> autoDisposables = new Array<>(false, 8, Disposable.class);
    private final RootStage rootStage;
    private final TravelLetterModel model;
    private final LetterButton button;
    private final AtlasImage ribbon;
    private final TextObject sentMessage;
    /**
     * Last sent character seen by the poller; it starts null, so the first update shows the
     * button.
     */
    private Chara sentChara;

    public TravelLetterGroup(final RootStage rootStage, final TravelLetterModel model) {
        this.rootStage = rootStage;
        this.model = model;

        sentMessage = new TextObject(rootStage, 512, 64);
        autoDisposables.add(sentMessage);

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        ribbon = new AtlasImage(atlas.findRegion("common_window_ribon"));

        button = new LetterButton(rootStage);
        autoDisposables.add(button);
        button.se = null;
    }

    @Override
    public void init() {
    }

    public void initAfter() {
        setSize(350, 80);
        ribbon.setScale(0.52f);
        addActor(ribbon);
        PositionUtil.setAnchor(ribbon, 1, 0, -5);
        ribbon.setVisible(false);

        sentMessage.setFont(1);
        addActor(sentMessage);
        PositionUtil.setAnchor(sentMessage, 1, 0, 7);
        sentMessage.setVisible(false);

        addActor(button);
        button.setDefaultScale(1.15f);
        PositionUtil.setAnchor(button, 20, -70, 5);
        button.setVisible(false);
        update();
        // Compares by reference, so update and its text rebuild run only when getSentChara returns
        // a different object than on the previous frame.
        addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                final Chara sc = model.getSentChara();
                if (sc == sentChara) {
                    return;
                }
                sentChara = sc;
                update();
            }
        })));
    }

    /**
     * Ribbon and message are visible exactly when the button is hidden; onUpdate receives the new
     * state before the early return, so subclasses hear about both cases.
     */
    public void update() {
        final boolean visible = sentChara != null;
        ribbon.setVisible(visible);
        button.setVisible(!visible);
        sentMessage.setVisible(visible);
        onUpdate(visible);
        if (!visible) {
            return;
        }

        // The sent character's name in the session language fills the localized ep_text17
        // template.
        String msg = LocalizeHolder.INSTANCE.getText("ep_text17", sentChara.getName(rootStage.gameData.sessionData.lang));
        sentMessage.setText(msg, 15, 0, Color.WHITE, -1);
        sentMessage.setColor(ColorConstants.TEXT_RIBBON);
    }

    public abstract void onUpdate(boolean visible);

    public abstract void onClickLetterButton();

    @Override
    public void dispose() {
        Logger.debug("TravelLetterGroup # dispose()");
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    /**
     * Letter-icon button with a localized label; a click is forwarded to the enclosing group's
     * onClickLetterButton.
     */
    private class LetterButton extends CommonSmallButton {
        TextObject to;

        public LetterButton(RootStage rootStage) {
            super(rootStage);
            setScale(0.6f);
        }

        @Override
        public void init() {
            super.init();
            // Sets both axes of the touch area's scale to 1.1 times its current Y scale.
            touchArea.setScale(touchArea.getScaleY() * 1.1F);
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
            AtlasImage tegami = new AtlasImage(atlas.findRegion("travel_icon_letter"));
            tegami.setScale(1f);
            imageGroup.addActor(tegami);
            PositionUtil.setCenter(tegami, 30, -23);

            to = new TextObject(rootStage, 128, 128);
            String text = LocalizeHolder.INSTANCE.getText("ep_text25");
            to.setFont(1);
            to.setText(text, 26, 4, 150);
            imageGroup.addActor(to);
            PositionUtil.setCenter(to, 0, 0);
            // Each frame builds a fresh TravelLetterModel from the game data; while no letter has
            // been sent the button is visible only if that model lists at least one character, and
            // once one has been sent visibility is left to the group's update.
            addAction(Actions.forever(Actions.run(new Runnable() {
                @Override
                public void run() {
                    final TravelLetterModel m = new TravelLetterModel(rootStage.gameData);
                    final Chara sender = m.getSentChara();
                    if (sender == null) {
                        final boolean visible = m.charas.size > 0;
                        setVisible(visible);
                    }
                }
            })));
        }

        @Override
        public void onClick() {
            onClickLetterButton();
        }

        /**
         * Assumes init has run, since the label disposed here is created there.
         */
        @Override
        public void dispose() {
            Logger.debug("LetterButton # dispose()");
            super.dispose();
            to.dispose();
        }
    }
}
