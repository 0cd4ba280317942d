/*
 * Builds an announcement dialog for one gacha. initContent lays out a background, ribbon, banner,
 * title, up to three featured item cells, a rate header, the remaining time, and a details button.
 * That button closes the announcement and opens a GachaScene at this gacha's detail page. The farm
 * scene is hidden while that scene is fully shown, and subclasses react to its closing through
 * onCloseGachaScene. updateNonAnnouncement saves the checkbox state with today's date through
 * GachaDataManager. The nested component draws one item icon over a translucent cell, scaled to
 * fit.
 */
package com.quatera.school.scene.gacha;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.gacha.model.Gacha;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.dialog.AbstractAnnouncement;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.GachaDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.gacha.model.GachaModel;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.model.presentation.GachaPresentationLogic;

/**
 * ガチャのお知らせに関するダイアログ
 *
 * ガチャの詳細画面に遷移するボタンを表示
 */
public abstract class GachaAnnouncementDialog extends AbstractAnnouncement {

    final GachaModel gacha;
    /**
     * True only while showGachaDetailDialog runs synchronously; it is reset once showQueue
     * returns.
     */
    protected boolean isOpeningGachaDetailDialog = false;
    final FarmScene farmScene;

    public GachaAnnouncementDialog(RootStage rootStage, FarmScene farmScene, Gacha gacha) {
        super(rootStage, 5);
        this.farmScene = farmScene;
        // The raw gacha is wrapped with the session language; title, items, endDate, id and
        // validity are all read from this model.
        this.gacha = new GachaModel(gacha, rootStage.gameData.sessionData.lang);
    }

    @Override
    protected void initContent(Group group) {
        AtlasImage background = GachaPresentationLogic.createGachaAnnouncementBackground(gacha, rootStage.assetManager);
        group.addActor(background);
        background.setScale(0.8f);
        PositionUtil.setAnchor(background, 2, 0, -42.5f);

        AtlasImage ribbon = GachaPresentationLogic.createGachaRibbon(gacha, rootStage.assetManager, rootStage.getEnvironment().getLang());
        group.addActor(ribbon);
        PositionUtil.setAnchor(ribbon, 2, 0, 15);

        TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        // Japanese picks the "_ja" banner region; every other language falls back to "_en".
        final String lang_suffix = rootStage.getEnvironment().getLang() == Lang.JA ? "_ja" : "_en";
		AtlasImage bannerGachaTop = new AtlasImage(atlas.findRegion("sale_banner_gacha_top" + lang_suffix));
		bannerGachaTop.setScale(0.9f);
		content.addActor(bannerGachaTop);
		PositionUtil.setAnchor(bannerGachaTop, 2, 0, -40);

        // タイトル
        LabelObject title = new LabelObject(LabelObject.FontType.DEFAULT, 24, rootStage.getEnvironment().getLang());
        title.setText(gacha.title);
        title.pack();
        content.addActor(title);
        PositionUtil.setAnchor(title, 1, 0, 107.5f);

        // ガチャアイテムを表示
        HorizontalGroup group2 = new HorizontalGroup();
        group2.space(5);
        // At most three cells, in the order chosen by getDisplayedItems.
        final Array<ItemModel> list = getDisplayedItems();
        for (int i = 0; i < list.size; i++) {
            final ItemModel it = list.get(i);
            group2.addActor(new GachaItemImageForAnnouncement(it, rootStage.assetManager));
        }
        group2.pack();
        content.addActor(group2);
        PositionUtil.setAnchor(group2, 4, 0, 140);

        // ガチャ確率 ヘッダ
        LabelObject header = new LabelObject(LabelObject.FontType.DEFAULT, 17, rootStage.getEnvironment().getLang());
        header.setText(LocalizeHolder.INSTANCE.getText("gacha_text1"));
        header.pack();
        content.addActor(header);
        PositionUtil.setAnchor(header, 4, 0, 87.5f);

        // 残り時間表示
        LabelObject gachaRemainingTimeLabel = new LabelObject(LabelObject.FontType.DEFAULT, 18, rootStage.getEnvironment().getLang());
        // Milliseconds left are converted to whole seconds and then split. For example, 200000 s
        // gives day 2 (172800 s); the remaining 27200 s give hour 7, and minutes are dropped.
        // After endDate the value is negative: int division truncates toward zero, so the day part
        // is hidden and a zero or negative hour is printed.
        int restSec = ((int) ((gacha.endDate - System.currentTimeMillis()) / 1000));
        int day = restSec / 86400; // 86400=60*60*24;
        restSec -= 86400 * day;
        int hour = restSec / 3600;

        StringBuilder sb = new StringBuilder();
        LocalizeHolder l = LocalizeHolder.INSTANCE;
        sb.append(l.getText("w_remaining"));
        // The day part is shown only when at least one full day remains; hours are always
        // appended.
        if(day > 0) {
        	sb.append(day).append(l.getText("w_day"));
        }
        sb.append(hour).append(l.getText("w_hr"));
        gachaRemainingTimeLabel.setText(sb.toString());
        content.addActor(gachaRemainingTimeLabel);
        gachaRemainingTimeLabel.pack();

		PositionUtil.setAnchor(gachaRemainingTimeLabel, 4, 0,  47.5f);

        CommonSmallButton gachaDetailButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                showGachaDetailDialog();
            }
        };
		gachaDetailButton.setScale(0.85f);
        group.addActor(gachaDetailButton);

        // The image and shadow are squashed to 90% height. The image group and the button are then
        // resized to the scaled image, so centering and the touch area follow the squashed shape;
        // the shadow sits offset by 3 right and 3 down.
        gachaDetailButton.image.setScale(1, 0.9f);
        gachaDetailButton.shadow.setScale(1, 0.9f);

        gachaDetailButton.imageGroup.setSize(gachaDetailButton.image.getWidth() * gachaDetailButton.image.getScaleX(), gachaDetailButton.image.getHeight() * gachaDetailButton.image.getScaleY());
        gachaDetailButton.setSize(gachaDetailButton.imageGroup.getWidth(), gachaDetailButton.imageGroup.getHeight());
        PositionUtil.setCenter(gachaDetailButton.image, 0, 0);
        PositionUtil.setCenter(gachaDetailButton.shadow, 3.0f, -3.0f);
        PositionUtil.setCenter(gachaDetailButton.imageGroup, 0, 0);
        PositionUtil.setCenter(gachaDetailButton.touchArea, 0, 0);

        PositionUtil.setAnchor(gachaDetailButton, 20, -60, 50f);
        LabelObject detailLabel = new LabelObject(LabelObject.FontType.DEFAULT, 23, Color.WHITE, null, rootStage.getEnvironment().getLang());
        detailLabel.setText(LocalizeHolder.INSTANCE.getText("ad_text9"));
        detailLabel.pack();
        gachaDetailButton.imageGroup.addActor(detailLabel);
        PositionUtil.setCenter(detailLabel, 0, 0);
    }

    private Array<ItemModel> getDisplayedItems() {
        Array<ItemModel> list = new Array<>();
        // Picks the items at indexes 1, 0 and 2 in that order, so the group lays them out left to
        // right that way; indexes past the end of items are skipped, so a gacha with fewer items
        // shows fewer cells.
        final int[] targetNum = new int[]{1, 0, 2};
        for (int i = 0; i < targetNum.length; i++) {
            final int index = targetNum[i];
            if (index < gacha.items.length) {
                list.add(gacha.items[index]);
            }
        }
        return list;
    }

    public boolean hasInvalidGacha() {
        return !gacha.isValidGacha();
    }

    void showGachaDetailDialog() {
        // The announcement is closed before the gacha scene is queued.
        isOpeningGachaDetailDialog = true;
        closeWithAnnouncementState();
        GachaScene gachaScene = new GachaScene(rootStage, farmScene) {
            @Override
            protected void init(Group group) {
                super.init(group);
                // The detail page is opened only after the base scene has built its own content.
                showGachaDetailSceneOf(GachaAnnouncementDialog.this.gacha, true);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                // The farm scene is made visible again before the subclass callback runs,
                // reversing the hide done when the show animation completed.
                GachaAnnouncementDialog.this.farmScene.setVisible(true);
                onCloseGachaScene();
            }

            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                GachaAnnouncementDialog.this.farmScene.setVisible(false);
            }
        };
        gachaScene.useAnimation = true;
        gachaScene.showQueue();
        isOpeningGachaDetailDialog = false;
    }

    abstract protected void onCloseGachaScene() ;

    @Override
    protected void updateNonAnnouncement() {
        // Today's date, as an int in the environment time zone, is stored with this gacha's id and
        // the checkbox state.
        final int date = DatetimeUtils.formatDateInt(rootStage.environment.getTimeZone(), System.currentTimeMillis());
        GachaDataManager.updateAnnouncement(rootStage.gameData, gacha.id, check.isSelected(), date);
    }

    public static class GachaItemImageForAnnouncement extends AbstractComponent {
        private final ItemModel item;
        private final AssetManager assetManager;

        public GachaItemImageForAnnouncement(ItemModel item, AssetManager assetManager) {
            this.item = item;
            this.assetManager = assetManager;
        }

        @Override
        public void init() {
            {
                TextureAtlas atlas = assetManager.get("image/firstcamp.txt", TextureAtlas.class);
                final float scale = 0.9f;
				AtlasImage cell = new AtlasImage(atlas.findRegion("sale_banner_gacha_cell"));
				cell.setScale(scale);
                addActor(cell);
                // The component is the scaled cell size plus 20 extra units of height, which the
                // icon fit below also uses.
                setSize(cell.getWidth() * scale, cell.getHeight() * scale + 20);
                Color c = cell.getColor();
                // Halves the cell's existing alpha so the item icon stands out over it.
                cell.setColor(c.r, c.g, c.b, c.a * 0.5f);
                PositionUtil.setAnchor(cell, 4, 0, 0);
            }

            Actor icon = GachaPresentationLogic.createItemImage(item, assetManager);
            addActor(icon);
            float w = getWidth();
            float h = getHeight();
            float s = 1;
            // Farm decorations get a fit multiplier of 6 / TextureAtlasConstants.SCALE. Room
            // decorations instead lose 50 units from the height they may fill.
            if (item.type == GachaType.FARM_DECO) {
                s = 6.0f / TextureAtlasConstants.SCALE;
            } else if (item.type == GachaType.ROOM_DECO) {
                h -= 50;
            }
            float ws = w / icon.getWidth() * s;
            float hs = h / icon.getHeight() * s;
            float prevScale = icon.getScaleX();
            // Takes the smaller of the width fit, the height fit and the icon's current scale, so
            // icons can shrink but never grow. For example, a 180×200 area with a 360×400 icon and
            // s = 1 gives 0.5. A 90×100 icon gives 2 for both fits, so its existing scale is kept.
            icon.setScale(Math.min(Math.min(ws, hs), prevScale));
            PositionUtil.setAnchor(icon, 4, 0, 10);

        }

    }
}
