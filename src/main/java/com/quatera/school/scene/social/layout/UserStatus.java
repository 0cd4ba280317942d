/*
 * Draws one user card for the row: a shadowed background, the user's name shrunk to fit, the user
 * code in parentheses, the level, a follow control, a character image, and a hidden new mark and
 * blinking tap hint. Everything is built in init from the UserModel passed to the constructor. A
 * tap anywhere on the card calls the subclass's onTap, and a follow made through the follow
 * control is also passed on to the SocialComponent. The card's TextObjects are collected and
 * disposed together with the card.
 */
package com.quatera.school.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.social.model.UserModel;

public abstract class UserStatus extends AbstractComponent {
    /**
     * Card size, also given to the transparent tap group so it covers the whole card.
     */
    public static final float WIDTH = 210;
    public static final float HEIGHT = 180;
    /**
     * Offsets for the name label; the code and level labels use the same anchor shifted 5 further
     * in x and 25 and 50 lower in y.
     */
    public static final float OFFSET_X = 10;
    public static final float OFFSET_Y = 30;
    /**
     * Shared by the name, code and level labels of every card.
     */
    public static Color TEXT_COLOR = new Color(0xB62B2BFF);
    private final Array<Disposable> autoDisposable = new Array<>();
    private final RootStage rootStage;
    private final SocialComponent socialComponent;
    public final UserModel userModel;
    /**
     * Created hidden in init and left for other code to show.
     */
    public AtlasImage newMark;
    private TextObject codeText;
    public TextObject tapTextObject;

    public UserStatus(final RootStage rootStage, final SocialComponent socialComponent, final UserModel userModel) {
        this.rootStage = rootStage;
        this.socialComponent = socialComponent;
        this.userModel = userModel;
    }

    @Override
    public void init() {
        this.setSize(WIDTH, HEIGHT);
        final TextureAtlas social = this.rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);
        {
            final AtlasImage img = new AtlasImage(social.findRegion("social_friend_tab")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.2f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            img.setScale(0.65f);
            this.addActor(img);
            PositionUtil.setCenter(img, 0, 0);
        }

        {
            final Group group = new Group();
            group.setSize(WIDTH, HEIGHT);
            // The group spans the whole card, so a tap anywhere on it reaches onTap with this
            // card's model.
            group.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    super.tap(event, x, y, count, button);
                    onTap(userModel);
                }
            });
            this.addActor(group);
            PositionUtil.setAnchor(group, 12, 0, 0);
        }

        {
            final TextObject text = new TextObject(rootStage, 256, 32);
            this.autoDisposable.add(text);
            text.setFont(1);
            // Shrink the font until the name fits
            for (int i = 20; i > 10; i--) {
                int[] textRange = text.setText(userModel.name, i, 4, TEXT_COLOR, -1);
                // Sizes are tried from 20 down to 11, stopping at the first whose returned
                // textRange[0] is below 200; if none is, the text stays at size 11.
                if (textRange[0] < 200) {
                    break;
                }
            }
            this.addActor(text);
            PositionUtil.setAnchor(text, 10, OFFSET_X, -OFFSET_Y);
        }

        // Users whose code is "@@@@@@" get no code label, so codeText stays null and
        // setVisibleCode does nothing for them.
        if (!userModel.code.equals("@@@@@@")) {
            codeText = new TextObject(rootStage, 256, 32);
            this.autoDisposable.add(codeText);
            codeText.setFont(2);
            String codeTextValue = String.format("(%s)", userModel.code);
            codeText.setText(codeTextValue, 14, 4, TEXT_COLOR, -1);
            this.addActor(codeText);
            PositionUtil.setAnchor(codeText, 10, OFFSET_X + 5.0f, -OFFSET_Y + -25);
        }

        {
            final TextObject text = new TextObject(rootStage, 64, 32);
            this.autoDisposable.add(text);
            text.setFont(2);
            text.setText(LocalizeHolder.INSTANCE.getText("w_lv") + String.valueOf(userModel.level), 20, 4, TEXT_COLOR, -1);
            this.addActor(text);
            PositionUtil.setAnchor(text, 10, OFFSET_X + 5.0f, -OFFSET_Y + -50);
        }

        {
            final FollowStatus component = new FollowStatus(rootStage, userModel.followModel, userModel.code) {
                @Override
                public void onFollow(final String userCode) {
                    // Runs the FollowStatus handling first, then passes the followed code to the
                    // SocialComponent.
                    super.onFollow(userCode);
                    socialComponent.onFollow(userCode);
                }
            };
            component.setScale(0.6f);
            this.addActor(component);
            PositionUtil.setAnchor(component, 12, 10, 30);
        }

        {
            final TextureAtlas atlas = this.rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
            final AtlasImage img = new AtlasImage(atlas.findRegion("1-1-5"));
            img.setScale(6.0f / TextureAtlasConstants.SCALE * 0.6f);
            this.addActor(img);
            PositionUtil.setAnchor(img, 20, 10, 25);
        }

        {
            final TextureAtlas atlas = this.rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);
            this.newMark = new AtlasImage(atlas.findRegion("social_new"));
            this.newMark.setScale(0.6f);
            this.addActor(this.newMark);
            PositionUtil.setAnchor(this.newMark, 18, -5, -15);
            this.newMark.setVisible(false);
        }

        {
            tapTextObject = new TextObject(rootStage, 128, 32);
            this.autoDisposable.add(tapTextObject);
            tapTextObject.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("s_text25");
            // A separate Color with the same value as TEXT_COLOR, so changes to the shared static
            // do not reach this label.
            Color color = new Color(0xB62B2BFF);
            tapTextObject.setText(text, 20, 4, color, -1);
            this.addActor(tapTextObject);
            PositionUtil.setAnchor(tapTextObject, 12, 45, 30);
            // Blink cycle of 2.3 seconds: fade out over 0.2, stay faded 0.5, fade in over 0.2,
            // stay shown 1.4; it keeps running while the label is hidden, because scene2d still
            // acts on invisible actors.
            tapTextObject.addAction(Actions.forever(
                    Actions.sequence(
                            Actions.fadeOut(0.2f),
                            Actions.delay(0.5f),
                            Actions.fadeIn(0.2f),
                            Actions.delay(1.4f)
                    )
            ));
            tapTextObject.setVisible(false);
        }
    }

    public void setVisibleCode(boolean flag) {
        if (this.codeText == null) {
            return;
        }
        this.codeText.setVisible(flag);
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable d : this.autoDisposable) {
            d.dispose();
        }
    }

    public abstract void onTap(final UserModel userModel);
}
