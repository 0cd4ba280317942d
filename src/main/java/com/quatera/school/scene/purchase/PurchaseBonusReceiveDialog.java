/*
 * Shows the bonus items that were received, inside a common window: a background, a ribbon with a
 * localized heading, one icon per item and a button leading to the inbox. goToInbox queues an
 * InfoScene and closes this window without animation. If the window's parent is a SceneObject it
 * closes that too, and then calls the onGoToInbox hook for subclasses. The atlas loaded in init is
 * unloaded in dispose.
 */
package com.quatera.school.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.info.InfoScene;
import com.quatera.school.scene.purchase.layout.BonusIcon;

public class PurchaseBonusReceiveDialog extends CommonWindow {

    private final FarmScene farmScene;
    /**
     * The received items, one icon per entry in the same order.
     */
    private final BonusItem[] items;

    public PurchaseBonusReceiveDialog(final RootStage rootStage, final FarmScene farmScene, final BonusItem[] items) {
        super(rootStage, false);
        this.farmScene = farmScene;
        this.items = items;
    }

    @Override
    protected void init(final Group content) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
        // Blocking load, so the atlas lookups below succeed.
        rootStage.assetManager.finishLoading();

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // window is used only after this call.
        super.init(content);

        // 背景
        TextureAtlas bgAtlas = rootStage.assetManager.get("image/sale_banner_itemback_bg_1.txt", TextureAtlas.class);
        AtlasImage bg = new AtlasImage(bgAtlas.findRegion("sale_banner_itemback_bg"));
        window.addActor(bg);
        bg.setScale(0.8f);
        PositionUtil.setAnchor(bg, 2, 0, -60);

        // The ribbon and its text share a group, so a single anchor call places both.
        final Group receivedGroup = new Group();
        content.addActor(receivedGroup);

        final AtlasImage receivedBase = new AtlasImage(commonAtlas.findRegion("common_window_ribon"));
        receivedBase.setScale(0.8f);
        receivedGroup.addActor(receivedBase);
        PositionUtil.setCenter(receivedBase, 0, 0);

        final TextObject receivedText = new TextObject(rootStage, 1024, 256);
        autoDisposables.add(receivedText);
        receivedText.setFont(1);
        receivedText.setColor(Color.WHITE);
        receivedText.setText(LocalizeHolder.INSTANCE.getText("op_text16"), 30, 0, -1);
        receivedGroup.addActor(receivedText);
        PositionUtil.setCenter(receivedText, 0, 15);

        PositionUtil.setAnchor(receivedGroup, 2, 0, -130);

        final int itemSize = items.length;
        // A single item is drawn 1.4 times larger; two or more keep their own scale.
        final float defScaleX = itemSize > 1 ? 1.0f : 1.4f;
        for (int i = 0; i < itemSize; i++) {
            // A lone item is green; otherwise colours alternate between the first two ColorType
            // constants by index parity.
            final BonusIcon.ColorType colorType = itemSize == 1 ? BonusIcon.ColorType.GREEN : BonusIcon.ColorType.values()[i % 2];

            BonusIcon itemIcon = new BonusIcon(rootStage, items[i], BonusIcon.Mode.BOTTOM, colorType);
            autoDisposables.add(itemIcon);
            window.addActor(itemIcon);
            itemIcon.setScale(itemIcon.getScaleX() * defScaleX);
            // The step here is the full scaled width, so icons sit edge to edge without the
            // overlap used in the bonus announcement.
            float width = 0 + itemIcon.getWidth() * itemIcon.getScaleX();
            // Same centring formula: one item gives n/2 = 0 and an odd term of 0, so it lands at x
            // = -4.
            PositionUtil.setCenter(itemIcon, (i - itemSize / 2 - ((itemSize % 2) - 1) * 0.5f) * width - 4, 30);
        }

        final CommonButton button = new CommonButton(rootStage) {

            @Override
            public void onClick() {
                goToInbox();
            }
        };
        window.addActor(button);
        button.setScale(1);
        // The button and each of its parts shrink to 65% width and 80% height, keeping image,
        // shadow and touch area the same size.
        button.setSize(button.getWidth() * 0.65f, button.getHeight() * 0.8f);
        button.imageGroup.setSize(button.imageGroup.getWidth() * 0.65f, button.imageGroup.getHeight() * 0.8f);
        button.image.setScale(button.image.getScaleX() * 0.65f, button.image.getScaleY() * 0.8f);
        button.shadow.setScale(button.shadow.getScaleX() * 0.65f, button.shadow.getScaleY() * 0.8f);
        button.touchArea.setScale(button.touchArea.getScaleX() * 0.65f, button.touchArea.getScaleY() * 0.8f);
        PositionUtil.setCenter(button.imageGroup, 0, 10);
        PositionUtil.setCenter(button.image, 0, 10);
        PositionUtil.setCenter(button.shadow, 5, 5);
        PositionUtil.setCenter(button.touchArea, 0, 10);
        PositionUtil.setAnchor(button, 4, -4, 65);

        final TextObject buttonText = new TextObject(rootStage, 256, 32);
        autoDisposables.add(buttonText);
        button.imageGroup.addActor(buttonText);
        buttonText.setFont(1);
        buttonText.setColor(Color.WHITE);
        buttonText.setText(LocalizeHolder.INSTANCE.getText("co_text6", ""), 27, 0, -1);
        PositionUtil.setCenter(buttonText, 5, 13);
    }

    public void goToInbox() {
        // The inbox scene is queued before this window closes.
        new InfoScene(rootStage, farmScene).showQueue();

        final Group parent = this.getParent();
        // Animation is turned off so the window closes immediately rather than animating out.
        useAnimation = false;
        closeScene();
        // A SceneObject parent is closed the same way, without animation.
        if (parent instanceof SceneObject) {
            final SceneObject sceneObject = (SceneObject) parent;
            sceneObject.useAnimation = false;
            sceneObject.closeScene();
        }
        onGoToInbox();
    }

    /**
     * Empty by default; it runs last in goToInbox, after both closes.
     */
    protected void onGoToInbox() {
        // 子クラスで実装
    }

    @Override
    public void dispose() {
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
    }

    @Override
    protected boolean onBack() {
        return false;
    }
}
