/*
 * Builds a reward popup for one collection tab and wires its close button to the owning scene. The
 * constructor loads the background and ribbon images from texture atlases, each drawing a shadow
 * before itself. It also creates a RewardComponent from the scene's model for this tab type. init
 * assembles one Group: the popup background, a ribbon with the localized tab title and a star
 * counter, the reward content scaled to fit, and the close button. That Group is centered in the
 * window. dispose releases the text objects this window created and then the reward component.
 */
package com.quatera.school.scene.collection.component.reward;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.collection.layout.Star;

public class RewardWindow extends AbstractComponent {

    /**
     * Holds only the TextObject created in init; dispose walks this list before disposing the
     * reward component.
     */
    private final Array<Disposable> disposables = new Array<>();

    private final RootStage rootStage;
    private final CollectionTab.Type type;
    private final RewardComponent component;
    private final AtlasImage bgImage;
    private final AtlasImage ribbonImage;
    private final RewardScene scene;

    public RewardWindow(RootStage rootStage, CollectionTab.Type type, RewardScene scene) {
        this.rootStage = rootStage;
        this.scene = scene;
        this.type = type;
        // The model handed to the component is whatever scene.modelsMap holds for this tab type.
        this.component = new RewardComponent(rootStage, scene.modelsMap.get(type));

        {
            final TextureAtlas.AtlasRegion bgRegion = rootStage.assetManager.get("image/common_pop_1.txt", TextureAtlas.class).findRegion("common_pop");
            // The shadow is drawn before super.draw, so the image paints over its own shadow.
            this.bgImage = new AtlasImage(bgRegion) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 10f, -10f);
                    super.draw(batch, parentAlpha);
                }
            };
        }

        // ribbon
        {
            final TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
            this.ribbonImage = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.35f, 4f, -4f);
                    super.draw(batch, parentAlpha);
                }
            };
        }

        // The window's width is the game width divided by WIDE_SCALE, and its height is the full
        // game height; parentArea is centered within this size in init.
        this.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE,  RootStage.GAME_HEIGHT);
    }

    @Override
    public void init() {
        final Group parentArea = new Group();

        /* popup */
        {
            // This multiplies the image's existing scale instead of replacing it, shrinking
            // whatever scale it already has by 5%. parentArea then takes the scaled size, so the
            // ribbon, content and close button are placed relative to the visible popup.
            this.bgImage.setScale(this.bgImage.getScaleX() * 0.95f);
            parentArea.setSize(this.bgImage.getWidth() * this.bgImage.getScaleX(),  this.bgImage.getHeight() * this.bgImage.getScaleY());

            parentArea.addActor(this.bgImage);
            PositionUtil.setCenter(this.bgImage, 0, 0);
        }

        // ribbon
        {
            final Group ribbonArea = new Group();

            // image
            {
                this.ribbonImage.setScale(0.9f);
                // ribbonArea takes the ribbon's scaled size, so the title and star group are
                // placed relative to the visible ribbon.
                ribbonArea.setSize(this.ribbonImage.getWidth() * this.ribbonImage.getScaleX(),  this.ribbonImage.getHeight() * this.ribbonImage.getScaleY());

                ribbonArea.addActor(this.ribbonImage);
                PositionUtil.setAnchor(this.ribbonImage, Align.center, 0, -5);
            }

            {
                final TextObject tex = new TextObject(rootStage, 256, 32);
                // The window creates this text object, so it must release it in dispose.
                disposables.add(tex);
                tex.setFont(1);
                tex.setText(LocalizeHolder.INSTANCE.getText(type.getNowrapLocalizeKey()), 26f, 0, ColorConstants.TEXT_RIBBON, -1);

                ribbonArea.addActor(tex);
                PositionUtil.setAnchor(tex, Align.center, 0, 28);
            }

            // star
            {
                final Group starArea = new Group();

                final Star star = type.getStar(rootStage);
                starArea.addActor(star);
                star.setScale(0.4f);
                PositionUtil.setAnchor(star, Align.left, 0, 0);

                {
                    final int current = type.getStarDisplayCount(rootStage.gameData);
                    // With current 3 and max 10, this gives "3/10". On the LIMITED_DECO tab only
                    // "3" is shown.
                    final String text = String.format("%d/%d", current, type.getMaxStar(this.scene.model));
                    String numberText = (type == CollectionTab.Type.LIMITED_DECO) ? String.format("%d", current) : text;
                    // This text object comes from the scene and is reused, so it is not added to
                    // disposables.
                    final BitmapTextObject num = this.scene.starCountTexts.get(type);
                    // The first entry of the returned array is used below as the rendered text
                    // width.
                    final int[] size = num.setText(numberText, 32, 4, ColorConstants.TEXT_RIBBON, -1);
                    starArea.addActor(num);
                    PositionUtil.setAnchor(num, Align.left, star.getX() + star.getWidth() * star.getScaleX() + 5f, -2f);
                    // The star group is as wide as the scaled star, the 5f gap and the text
                    // together, so centering it centers both. For example, a 100-wide star at
                    // scale 0.4 with 60-wide text gives 40 + 60 + 5 = 105.
                    starArea.setWidth(star.getWidth() * star.getScaleX() + size[0] + 5f);
                }
                ribbonArea.addActor(starArea);
                PositionUtil.setCenter(starArea, 0, 0);
            }

            parentArea.addActor(ribbonArea);
            // The ribbon is added after the background, so it draws on top of it.
            PositionUtil.setAnchor(ribbonArea, Align.top, 0, 50);
        }

        /* contents*/
        {
            parentArea.addActor(this.component);

            // The ratio uses the component's unscaled height. For example, a popup 600 high and a
            // component 800 high give 0.75, then ×0.7 = 0.525, so the content fills 70% of the
            // popup height.
            float scale = parentArea.getHeight() / this.component.getHeight();

            this.component.setScale(scale * 0.7f);

            PositionUtil.setCenter(this.component, 0, 0);
        }

        // close
        this.closeButton(parentArea);

        this.addActor(parentArea);
        // The finished popup is centered in the window and shifted down by 20.
        PositionUtil.setCenter(parentArea, 0, -20);
    }

    private void closeButton(Group parentArea) {
        final CloseButton button = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Closing is left to the scene; this handler does not dispose the window.
                RewardWindow.this.scene.closeScene();
            }
        };
        button.setScale(button.getScaleX() * 3f / 4f);
        parentArea.addActor(button);
        PositionUtil.setAnchor(button, Align.topRight, 0, 0);
    }

    public RewardComponent getComponent() {
        return this.component;
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }

        // The component is disposed after the window's own text objects.
        this.component.dispose();
    }
}
