/*
 * Shows a dialog where the player picks one character from a row of portraits and pays a ruby cost
 * to send them a letter, then swaps to a confirmation view. Two layers share the window:
 * selectLayer holds the portraits and the send button, and sendLayer holds the OK button plus the
 * send animation, and both are filled by delayed actions after init. A per-frame action in init
 * compares the model's current character index with the cached index and calls update only when it
 * changes, which updates the send button's enabled state and each portrait's highlight. The send
 * button checks the ruby balance, sends through the model, deducts the cost, and then calls
 * showSendLayer.
 */
package com.quatera.school.scene.travel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.EventIcon;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.IconMasu;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationCharaHolder;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.PurchaseScene;
import com.quatera.school.scene.title.BoldEdgingTextObject;
import com.quatera.school.scene.travel.model.TravelLetterModel;

public class TravelLetterScene extends CommonMessageDialog {
    private static final int STANDING = 6;
    private static final Color SHORT_RUBY_COLOR = new Color(0xFEEA74FF);
    private static final Color EVENT_CHARA_STATUS_COLOR = new Color(0x3CA800FF);
    /**
     * One portrait per model character, added in model.charas order, so a model index is used
     * directly as a position in this array.
     */
    private final Array<LetterCharacter> charas = new Array<>(true, 64, LetterCharacter.class);
    /**
     * Last current-character index seen by the per-frame check; -1 means no character is selected.
     */
    private int index = -1;
    private final Group selectLayer = new Group();
    private final Group sendLayer = new Group();
    private final FarmScene farmScene;
    private final TravelScene travelScene;
    private final TravelLetterModel model;
    private final SendButton sendButton;

    /**
     * Title and body text come from localized keys; the portraits are built here, before init
     * attaches them to any layer.
     */
    public TravelLetterScene(RootStage rootStage, FarmScene farmScene, TravelScene travelScene, TravelLetterModel model) {
        super(rootStage, LocalizeHolder.INSTANCE.getText("ep_text21", ""),
                LocalizeHolder.INSTANCE.getText("ep_text14", ""));
        this.farmScene = farmScene;
        this.travelScene = travelScene;
        this.model = model;
        this.openSe = "se/dialog1.wav";
        this.sendButton = new SendButton(rootStage);

        for (TravelLetterModel.LetterCharacterModel model1 : model.charas) {
            this.charas.add(new LetterCharacter(model1));
        }
    }

    @Override
    protected void init(Group servicePanel) {
        super.init(servicePanel);

        // Both layers are attached at once but filled later by delayed actions, the select layer
        // at 0.43s and then the send layer at 0.45s.
        window.addActor(selectLayer);
        addAction(Actions.delay(0.43f, Actions.run(new Runnable() {
            @Override
            public void run() {
                initSelectLayer();
            }
        })));

        window.addActor(sendLayer);
        addAction(Actions.delay(0.45f, Actions.run(new Runnable() {
            @Override
            public void run() {
                initSendLayer();
            }
        })));

        CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        // The close button is shrunk to 0.79 of its scale and has no click sound; closing is left
        // to closeScene.
        close.setScale(close.getScaleX() * 0.79f);
        close.se = null;
        window.addActor(close);
        PositionUtil.setAnchor(close, 18, 5, 5);

        // Polls the model every frame rather than being notified: the refresh runs only when the
        // current index differs from the cached one, so unchanged frames cost only the comparison.
        addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                int index;
                TravelLetterModel.LetterCharacterModel current = model.getCurrent();
                if (current != null) {
                    index = current.index;
                } else {
                    index = -1;
                }
                if (TravelLetterScene.this.index == index) {
                    return;
                }
                TravelLetterScene.this.index = index;
                update();
            }
        })));
    }

    private void initSelectLayer() {
        // Each portrait adds its scaled width to the wrapper and is placed at width times its
        // position, which assumes every portrait has the same scaled width.
        selectLayer.setSize(window.getWidth(), window.getHeight());

        Group wrapper = new Group();
        ScrollPaneH scroll = new ScrollPaneH(rootStage, wrapper);
        scroll.setSize(600, 170);
        wrapper.setHeight(scroll.getHeight());

        for (int i = 0; i < charas.size; i++) {
            LetterCharacter chara = charas.get(i);
            float width = chara.getWidth() * chara.getScaleX();
            wrapper.sizeBy(width, 0);
            wrapper.addActor(chara);
            chara.setPosition(width * (float) i, 0);
        }
        Group add;
        // The scroll pane is only used when the row is wider than 600: five 150-wide portraits
        // give 750 and scroll with arrows, while three give 450 and the wrapper is centred without
        // a scroll pane.
        if (wrapper.getWidth() > scroll.getWidth()) {
            add = scroll;
        } else {
            add = wrapper;
        }
        selectLayer.addActor(add);
        PositionUtil.setCenter(add, 0, -12);

        if (wrapper.getWidth() > scroll.getWidth()) {
            AtlasImage[] atlasImages = scroll.getAtlasImageArrows();
            selectLayer.addActor(atlasImages[0]);
            selectLayer.addActor(atlasImages[1]);
            PositionUtil.setAnchor(atlasImages[0], 8, 60, 0);
            PositionUtil.setAnchor(atlasImages[1], 16, -70, 0);
        }
        selectLayer.addActor(sendButton);
        sendButton.setDefaultScale(1.3f);
        PositionUtil.setAnchor(sendButton, 4, 0, 80);
    }

    private void initSendLayer() {
        sendLayer.setSize(window.getWidth(), window.getHeight());
        // Hidden until a letter is sent; isReadyToShowSendLayer treats the size set just above as
        // the sign that this method has run.
        sendLayer.setVisible(false);

        LetterAbstractButton okButton = new LetterAbstractButton(rootStage) {
            @Override
            public void onClick() {
                // Clearing closeSe makes the OK button close the dialog without the close sound.
                closeSe = null;
                closeScene();
            }
        };
        sendLayer.addActor(okButton);
        okButton.setDefaultScale(1.3f);
        PositionUtil.setAnchor(okButton, 4, 0, 65);

        // The OK label is registered with autoDisposables so it is released along with the dialog.
        TextObject text = new TextObject(rootStage, 64, 32);
        autoDisposables.add(text);
        text.setFont(2);
        text.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""), 30, 0, Color.WHITE, -1);
        text.setScale(1.4f);
        okButton.imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 0);
    }

    @Override
    protected void showTitle(String text) {
        super.showTitle(text);
        // Re-sets the title with a 650 width limit after the base class has shown it.
        title.setText(text, 30, 0, ColorConstants.TEXT_BASIC, 650);
    }

    @Override
    protected void showContent(String text) {
        // Builds a new content text object instead of using the base one, registers it for
        // disposal, and starts it transparent so it can fade in over 0.3s; showSendLayer later
        // rewrites this same object.
        content = new TextObject(rootStage, 1024, 64);
        content.setFont(1);
        content.setText(text, 22, 1, ColorConstants.TEXT_BASIC, 600);
        autoDisposables.add(content);
        content.getColor().a = 0f;
        window.addActor(content);
        PositionUtil.setAnchor(content, 2, 0, -120);

        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    private void update() {
        // The send button is usable only while some character is selected.
        sendButton.setEnabled(index >= 0);
        for (LetterCharacter chara : charas) {
            chara.update();
        }
    }

    private boolean isReadyToShowSendLayer() {
        // sendLayer takes the window's size only inside initSendLayer, so send clicks that arrive
        // before that delayed step are ignored.
        return sendLayer.getWidth() == window.getWidth();
    }

    private void showSendLayer(Chara chara) {
        selectLayer.setVisible(false);
        sendLayer.setVisible(true);

        // Title and body are reworded with the selected character's name in the session language.
        String name = model.getCurrent().chara.getName(rootStage.gameData.sessionData.lang);
        String text = LocalizeHolder.INSTANCE.getText("ep_text15", name);
        title.setText(text, 30, 0, -1);

        text = LocalizeHolder.INSTANCE.getText("ep_text16", name);
        content.setText(text, 22, 1, 500);

        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
        AtlasImage sendIcon = new AtlasImage(atlas.findRegion("travel_icon_letter"));
        sendLayer.addActor(sendIcon);
        sendIcon.setScale(0.69f);
        PositionUtil.setCenter(sendIcon, -192, -10);
        Runnable playSe = new Runnable() {
            @Override
            public void run() {
                rootStage.seManager.play("se/production_end.wav");
            }
        };
        // After 0.3s the letter icon drifts 138 to the right over 0.8s, rising 30 and falling 20
        // along the way while shrinking to zero scale, and the end sound plays only after the
        // whole motion.
        sendIcon.addAction(Actions.sequence(Actions.delay(0.3f), Actions.parallel(Actions.moveBy(138, 0, 0.8f, Interpolation.fade),
                Actions.sequence(Actions.moveBy(0, 30, 0.4f, Interpolation.fade), Actions.moveBy(0, -20, 0.4f, Interpolation.fade)),
                Actions.scaleTo(0, 0, 0.8f)), Actions.run(playSe)));

        // キャラの立ち絵があるなら表示する
        if (AnimationCharaHolder.INSTANCE.findAnimation(chara.id, STANDING) != null) {
            CharaImage charaImage = new CharaImage(rootStage.assetManager, chara, STANDING);
            sendLayer.addActor(charaImage);
            charaImage.setScale(charaImage.getScaleX() * 0.65f);
            PositionUtil.setCenter(charaImage, 0, -10);
        }
    }

    /**
     * Send button showing the ruby cost and a label, with a grey overlay drawn while it is
     * disabled.
     */
    private class SendButton extends LetterAbstractButton {
        private BitmapTextObject costText;

        /**
         * Overlay drawn through the single-colour shader, and the shader is reset to null
         * afterwards so later draws are unaffected.
         */
        private final AtlasImage white;

        public SendButton(RootStage rootStage) {
            super(rootStage);
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            white = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // Called only after white is assigned, because setEnabled toggles that overlay.
            setEnabled(false);
        }

        @Override
        public void init() {
            super.init();
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage rubyImg = new AtlasImage(atlas.findRegion("common_icon_money2"));
            imageGroup.addActor(rubyImg);
            rubyImg.setScale(rubyImg.getScaleX() * 0.55f);
            PositionUtil.setCenter(rubyImg, -30, 22);

            costText = new BitmapTextObject(rootStage, 64, 32);
            TravelLetterScene.this.autoDisposables.add(costText);
            costText.setFont(2);
            // The cost is read once here; only its colour is refreshed afterwards.
            String costTextStr = Integer.toString(model.getCost());
            costText.setText(costTextStr, 32, 4, Color.WHITE, -1);
            costText.setScale(1.5f);
            imageGroup.addActor(costText);
            PositionUtil.setCenter(costText, 45, 24);

            TextObject text = new TextObject(rootStage, 256, 32);
            TravelLetterScene.this.autoDisposables.add(text);
            text.setFont(1);
            text.setText(LocalizeHolder.INSTANCE.getText("ep_text13", ""), 24, 0, Color.WHITE, -1);
            text.setScale(1.4f);
            imageGroup.addActor(text);
            PositionUtil.setCenter(text, 0, -24);

            imageGroup.addActor(white);
            white.setColor(0.8f, 0.8f, 0.8f, 0.64f);
            white.setScaleX(white.getScaleX() * 1.01f);
            // The overlay is stretched 1.3 vertically to match the button's vertical stretch in
            // LetterAbstractButton, plus a 1% margin on both axes.
            white.setScaleY(white.getScaleY() * 1.3f * 1.01f);
            PositionUtil.setCenter(white, 0, 0);

            addAction(Actions.forever(Actions.run(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            })));
        }

        private void update() {
            // Cost is highlighted when it exceeds the balance: a cost of 10 with 7 rubies shows
            // the shortage colour, and a cost of 10 with 10 rubies stays white.
            if (model.getCost() > rootStage.gameData.coreData.ruby) {
                costText.setColor(SHORT_RUBY_COLOR);
            } else {
                costText.setColor(Color.WHITE);
            }
        }

        @Override
        public final void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            white.setVisible(!enabled);
        }

        @Override
        public void onClick() {
            TravelLetterModel.LetterCharacterModel current = model.getCurrent();
            // Does nothing with no selection or before the send layer has been built.
            if (current == null) return;
            if (!isReadyToShowSendLayer()) return;

            // Any ruby shortage opens the purchase scene on top of this dialog instead of sending.
            if (model.getShortRubyCount() > 0) {
                new PurchaseScene(rootStage, farmScene).showScene(TravelLetterScene.this);
                return;
            }

            Logger.debug("Send a letter to " + current.chara.name_en);
            model.send(current);
            farmScene.mainStatus.addRuby(-model.getCost());
            // Input is blocked for the 0.1s before the send layer appears; the block layer is
            // hidden again by an action added to that layer after showSendLayer runs.
            rootStage.blockLayer.setVisible(true);

            TravelLetterScene.this.addAction(Actions.delay(0.1f, Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    showSendLayer(current.chara);
                }
            }), Actions.addAction(Actions.visible(false), rootStage.blockLayer))));
        }
    }

    /**
     * Base for both buttons here: after the standard init it stretches image and shadow 1.3
     * vertically, enlarges the touch area 1.2 wide and 1.6 tall, and re-centres them with the
     * shadow offset by 7, -7.
     */
    private static abstract class LetterAbstractButton extends CommonButton {
        public LetterAbstractButton(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();
            image.setScaleY(image.getScaleY() * 1.3f);
            shadow.setScaleY(shadow.getScaleY() * 1.3f);
            touchArea.setScaleY(touchArea.getScaleY() * 1.6f);
            touchArea.setScaleX(touchArea.getScaleX() * 1.2f);
            PositionUtil.setCenter(image, 0, 0);
            PositionUtil.setCenter(shadow, 7, -7);
        }
    }

    /**
     * One 150x150 portrait cell: standing image or a dark fill, heart plus progress text, optional
     * event marks, and a selection frame and name that show only while selected.
     */
    private class LetterCharacter extends Group {
        private final TravelLetterModel.LetterCharacterModel model;
        private final IconMasu selectBase;
        private final CharaImage image;
        private final EdgingTextObject name;

        private LetterCharacter(TravelLetterModel.LetterCharacterModel model) {
            setSize(150, 150);
            this.model = model;

            selectBase = new IconMasu(rootStage);
            addActor(selectBase);
            selectBase.setScale(selectBase.getScaleX() * 0.65f);
            PositionUtil.setCenter(selectBase, 0, -3);
            selectBase.setVisible(false);

            // Characters without a standing animation get a translucent black fill, and image
            // stays null.
            if (AnimationCharaHolder.INSTANCE.findAnimation(model.chara.id, STANDING) == null) {
                this.image = null;
                FillRectObject black = new FillRectObject(1, 0, 0, 0.8f);
                addActor(black);
                black.setSize(getWidth(), getHeight());
            } else {
                this.image = new CharaImage(rootStage.assetManager, model.chara, STANDING);
                image.setScale(getScaleX() * 0.55f);
                // Scales the portrait to fit 130 pixels of height: an image 300 high would be 165
                // at 0.55, so it is rescaled to 130/300, about 0.43.
                if (getHeight() - 20 < image.getHeight() * image.getScaleY()) {
                    image.setScale((getHeight() - 20) / image.getHeight());
                }
                addActor(image);
                PositionUtil.setAnchor(image, 4, 0, 0);
            }

            if (model.isEventChara()) {
                EventIcon icon = new EventIcon(rootStage);
                addActor(icon);
                icon.setScale(icon.getScaleX() * 0.7f);
                PositionUtil.setAnchor(icon, 20, -45, 135);
            }

            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage heart = new AtlasImage(atlas.findRegion("common_icon_smallheart"));
            addActor(heart);
            heart.setScale(heart.getScaleX() * 0.8f);

            EdgingTextObject progress = new EdgingTextObject(rootStage, 128, 32);
            autoDisposables.add(progress);
            progress.setFont(2);
            int width = progress.setText(model.getProgressText(), 30, 0, -1)[0];

            if (model.isEventChara()) {
                progress.setColor(new Color(0xad131fff));
            } else {
                progress.setColor(ColorConstants.TEXT_BASIC);
            }
            progress.setEdgeColor(Color.WHITE);
            addActor(progress);
            // Centres heart and text as one pair with a 2-pixel gap on each side: a heart 32 wide
            // and text 48 wide give a total of 80, heartx -26 and progressx 18.
            float totalWidth = heart.getWidth() * heart.getScaleX() + width;
            float heartx = heart.getWidth() * heart.getScaleX() / 2 - totalWidth / 2 - 2;
            float progressx = width / 2 - totalWidth / 2 + heart.getWidth() * heart.getScaleX() + 2;
            PositionUtil.setAnchor(heart, 4, heartx, 0);
            PositionUtil.setAnchor(progress, 4, progressx, -4);

            if (model.isEventChara()) {
                AtlasImage arrow = new AtlasImage(atlas.findRegion("tutori_icon_arrow")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 1.0f, -1);
                        super.draw(batch, parentAlpha);
                    }
                };
                addActor(arrow);
                arrow.setVFlip(true);
                arrow.setScale(0.19f, 0.17f);
                PositionUtil.setAnchor(arrow, 20, 10, 7);
            }

            name = new BoldEdgingTextObject(rootStage, 128, 64);
            autoDisposables.add(name);
            name.setFont(1);
            name.setEdgeColor(new Color(0x3e88c6ff));
            // The name is limited to the cell width minus 20 and is hidden until the cell is
            // selected.
            name.setText(model.chara.getName(rootStage.gameData.sessionData.lang), 20, 0, Color.WHITE, (int) getWidth() - 20);
            name.setVisible(false);
            addActor(name);
            PositionUtil.setAnchor(name, 2, 0, 30);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only the first touch pointer selects, so extra fingers in a multi-touch are
                    // ignored.
                    if (event.getPointer() > 0) return;
                    onClick();
                }
            });
        }

        private void onClick() {
            rootStage.seManager.play("se/hold.wav");
            // Hands this character to the scene model; any change to the current character is
            // picked up by the per-frame check in init, not handled here.
            TravelLetterScene.this.model.update(model);
        }

        private void update() {
            // Uses the scene's cached index as a position in charas, so it relies on the model
            // index matching the order the portraits were added.
            boolean selected = this == charas.get(index);
            selectBase.setVisible(selected);
            name.setVisible(selected);
        }
    }
}
