/*
 * Builds and refreshes the status panel shown while visiting another user's farm: a shadowed
 * background, the level, name and code texts, a follow control and a hidden help bubble. init must
 * run before update, because update writes to the text objects that init creates, and init ends by
 * filling in placeholders. The owning scene calls update(null, …) to reset the panel and then
 * update(data, followModel) once the farm data arrives; only the second call reaches the follow
 * control and the help bubble. A follow tap on the control hides the help bubble, and dispose
 * releases the text objects this class created.
 */
package com.quatera.school.scene.social.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.social.SocialDataManager;
import com.quatera.school.scene.social.layout.FollowStatus;
import com.quatera.school.scene.social.model.FollowModel;
import com.quatera.school.scene.social.model.UserModel;

public class FriendStatus extends AbstractComponent {
    /**
     * Level text colour, used for both the placeholder dash and the real level.
     */
    private static final Color LV_COLOR = new Color(0xb62b2bff);
    TextObject nameTextObject;
    private final RootStage rootStage;
    TextObject codeTextObject;
    BitmapTextObject lvTextObject;
    private FollowStatus followStatus;
    private final UserModel userModel;
    TextObject helpTextObject;
    private Group followingHelp;
    private final ViewFarmScene farmScene;

    public FriendStatus(RootStage rootStage, ViewFarmScene farmScene, UserModel userModel) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.userModel = userModel;
    }

    /**
     * With null data it shows dashes, empties the code and returns early, so the follow control
     * and help bubble keep their previous state and followModel is not read.
     */
    public void update(GameData data, FollowModel followModel) {
        if (data == null) {
            lvTextObject.setText("-", 48, 0, LV_COLOR, -1);
            codeTextObject.setText("", 28, 4, ColorConstants.TEXT_BASIC, -1);
            nameTextObject.setText("-", 28, 4, ColorConstants.TEXT_BASIC, 330);
            return;
        }
        final String lv = Integer.toString(data.coreData.lv);
        lvTextObject.setText(lv, 46, 0, LV_COLOR, -1);

        final String name = data.coreData.user_name;
        // Measures the name at size 24 with no width cap; if the first element of the returned
        // size exceeds 170, it redraws at size 18 capped to 170, so a name measuring 200 is shrunk
        // to fit.
        final int[] requestSize = nameTextObject.setText(name, 24, 4, ColorConstants.TEXT_BASIC, -1);
        if (requestSize[0]> 170) {
            nameTextObject.setText(name, 18, 4, ColorConstants.TEXT_BASIC, 170);

        }
        // When the code equals this literal, the code text is left as it was, which is empty after
        // a null reset.
        if (!data.coreData.code.equals("@@@@@@")) {
            // Wraps the code in parentheses, e.g. "ABC" becomes "(ABC)".
            final String code = String.format("(%s)", data.coreData.code);
            codeTextObject.setText(code, 16, 4, ColorConstants.TEXT_BASIC, -1);
        }
        // Uses the code from the fetched data, not the userModel code given to the control at
        // construction.
        followStatus.update(data.coreData.code, followModel);
        updateFollowingHelp(data.coreData.code);
    }

    /**
     * The null check covers calls made before init has created the bubble; visibility follows the
     * SocialDataManager decision for the player's game data and this code.
     */
    private void updateFollowingHelp(final String code) {
        if (followingHelp != null) {
            if (SocialDataManager.shouldShowFollowingHelp(rootStage.gameData, code)) {
                followingHelp.setVisible(true);
            } else {
                followingHelp.setVisible(false);
            }
        }
    }


    @Override
    public void init() {
        // The atlas must already be loaded, since AssetManager.get fails for assets that are not
        // loaded.
        TextureAtlas atlas2 = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);

        TextureAtlas.AtlasRegion region = atlas2.findRegion("social_window_status");
        // Draws a shadow beneath the background before drawing the image itself.
        AtlasImage atlasImage = new AtlasImage(region) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2.0f, -2.0f);
                super.draw(batch, parentAlpha);
            }
        };
        atlasImage.setOrigin(Align.center);
        atlasImage.setScale(0.66f);
        addActor(atlasImage);
        // The component takes the background's scaled size, so later anchors are relative to the
        // visible 0.66-scaled frame rather than the full texture.
        setSize(atlasImage.getWidth() * atlasImage.getScaleX(), atlasImage.getHeight() * atlasImage.getScaleY());
        // Centring after sizing keeps the centre-scaled image aligned inside the reduced bounds.
        atlasImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        lvTextObject = new BitmapTextObject(rootStage, 64, 64);
        lvTextObject.setFont(2);
        addActor(lvTextObject);
        PositionUtil.setAnchor(lvTextObject, 8, 45, 0);

        nameTextObject = new TextObject(rootStage, 512, 64);
        nameTextObject.setFont(1);
        nameTextObject.setColor(0, 0, 0, 1);
        addActor(nameTextObject);
        PositionUtil.setAnchor(nameTextObject, 8, 100, 10);

        codeTextObject = new TextObject(rootStage, 128, 64);
        codeTextObject.setFont(2);
        codeTextObject.setColor(ColorConstants.TEXT_BASIC);
        addActor(codeTextObject);
        PositionUtil.setAnchor(codeTextObject, 8, 105, -10);


        // Hides the help bubble after the base follow handling runs, so the prompt disappears as
        // soon as the user acts on it.
        followStatus = new FollowStatus(rootStage, userModel.followModel, userModel.code) {
            @Override
            public void onFollow(final String userId) {
                super.onFollow(userId);
                if (FriendStatus.this.followingHelp != null) {
                    FriendStatus.this.followingHelp.setVisible(false);
                }
            }
        };
        followStatus.setScale(0.60f);
        addActor(followStatus);
        PositionUtil.setAnchor(followStatus, 16, -60, -3);

        // The bubble starts hidden and is only shown by updateFollowingHelp once real data
        // arrives.
        followingHelp = createFollowingHelp();
        followingHelp.setVisible(false);
        addActor(followingHelp);
        PositionUtil.setAnchor(followingHelp, 18, 75 , 100);

        // Fills the panel with placeholders; passing null works because the null-data branch never
        // reads followModel.
        update(null, null);
    }

    /**
     * The group is not touchable, so taps on the bubble reach the controls beneath it.
     */
    private Group createFollowingHelp() {
        final Group group = new Group();
        group.setTouchable(Touchable.disabled);
        group.setSize(200, 150);
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage image = new AtlasImage(atlas.findRegion("common_window_info"));
        image.setScale(0.5f);
        group.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        // Stored in a field so that dispose can release it.
        helpTextObject = new TextObject(rootStage, 256, 64);
        helpTextObject.setFont(1);
        final String text = LocalizeHolder.INSTANCE.getText("s_text27");
        helpTextObject.setText(text, 20, 0, ColorConstants.TEXT_BASIC, -1);
        group.addActor(helpTextObject);
        PositionUtil.setCenter(helpTextObject, 0, 10);
        return group;
    }

    @Override
    public void dispose() {
        nameTextObject.dispose();
        codeTextObject.dispose();
        lvTextObject.dispose();
        // The help text only exists after init has run, hence the null check.
        if (helpTextObject != null) {
            helpTextObject.dispose();
        }
        Logger.debug("FriendStatus#dispose");
        super.dispose();
    }
}
