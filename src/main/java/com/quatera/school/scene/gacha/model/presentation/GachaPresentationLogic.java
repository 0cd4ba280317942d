/*
 * Builds the scene2d actors and text that present a gacha and its items, choosing art per gacha
 * type through a private enum whose three constants each implement the same six factory methods.
 * Each public static factory looks up the constant from a GachaModel's or ItemModel's type and
 * forwards the call to it, so supporting a new type means adding a constant and a branch in get.
 * Atlases are fetched from the AssetManager on every call, and AssetManager.get throws if an atlas
 * is not loaded yet, so loading must finish before any factory runs. The class also computes the
 * deadline text and the new and expiring-soon flags from the model's end time and the user's known
 * gachas.
 */
package com.quatera.school.scene.gacha.model.presentation;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.gacha.component.FarmDecoItemComponent;
import com.quatera.school.scene.gacha.component.ItemComponent;
import com.quatera.school.scene.gacha.component.RoomDecoItemComponent;
import com.quatera.school.scene.gacha.component.SearchCharaItemComponent;
import com.quatera.school.scene.gacha.model.GachaModel;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.ItemModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GachaPresentationLogic {

    /**
     * Forwards to the constant for the model's gachaType; a type with no matching constant makes
     * get return null, so the call then throws a NullPointerException.
     */
    public static AtlasImage createGachaAnnouncementBackground(GachaModel model, AssetManager assetManager) {
        return GachaTypePresentation.get(model).createGachaAnnouncementBackground(assetManager);
    }

    public static AtlasImage createGachaRibbon(GachaModel model, AssetManager assetManager, Lang lang) {
        return GachaTypePresentation.get(model).createGachaRibbon(assetManager, lang);
    }

    public static Actor createGachaImage(GachaModel model, AssetManager assetManager, Lang lang) {
        return GachaTypePresentation.get(model).createGachaImage(assetManager, lang);
    }

    public static Actor createGachaTitleLabel(GachaModel model, AssetManager assetManager, Lang lang) {
        return GachaTypePresentation.get(model).createGachaTitleLabel(assetManager, lang);
    }

    /**
     * Uses the item's own type rather than a gacha's type, so items can be drawn without their
     * gacha.
     */
    public static Actor createItemImage(ItemModel model, AssetManager assetManager) {
        return GachaTypePresentation.get(model.type).createItemImage(model.id, assetManager);
    }

    /**
     * Resolves the presentation once and reuses it for every item, giving one component per item
     * in the order of model.items; an empty item list yields an empty Array.
     */
    public static Array<ItemComponent> createItemComponents(GachaModel model, RootStage rootStage) {
        final GachaTypePresentation presentation = GachaTypePresentation.get(model.gachaType);

        final Array<ItemComponent> components = new Array<>();
        for (ItemModel item : model.items) {
            components.add(presentation.createItemComponent(item, rootStage));
        }
        return components;
    }

    /**
     * Scales the star region so its height equals heightParent, for example a 40-pixel-tall region
     * with heightParent 20 gives scale 0.5, and the width is scaled by the same factor to keep the
     * aspect ratio.
     */
    public static HorizontalGroup createRareStars(int numberOfStars, float heightParent, AssetManager assetManager) {
        final TextureAtlas commonAtlas = assetManager.get("image/common.txt", TextureAtlas.class);

        HorizontalGroup rareStarGroup = new HorizontalGroup();
        rareStarGroup.space(5);
        TextureAtlas.AtlasRegion star = commonAtlas.findRegion("common_rarestar_big");
        float scale = heightParent / star.getRegionHeight();
        float ww = star.getRegionWidth() * scale;
        // With numberOfStars zero or negative the loop adds nothing and an empty group of height
        // heightParent is returned.
        for (int i = 0; i < numberOfStars; i++) {
            AtlasImage rare = new AtlasImage(star);
            rare.setScale(scale);
            rare.setSize(ww, heightParent);
            rare.setOrigin(Align.bottomLeft);
            rareStarGroup.addActor(rare);

        }
        // The width comes from the group's preferred width, which includes the 5-unit spacing set
        // above, so callers can position the row without running a layout pass.
        rareStarGroup.setSize(rareStarGroup.getPrefWidth(), heightParent);
        return rareStarGroup;
    }

    /**
     * Formats the end time, read as milliseconds since the epoch, as two-digit month and day plus
     * 24-hour time in the given time zone, then fills it into the localized "limited_event02"
     * text.
     */
    public static String createPreiodText(GachaModel model, TimeZone timeZone) {
        Date endDate = new Date(model.endDate);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd' 'HH:mm");
        format.setTimeZone(timeZone);
        String endK = format.format(endDate);
        return LocalizeHolder.INSTANCE.getText("limited_event02", endK);
    }

    /**
     * A gacha counts as new only outside the tutorial, when its id is absent from the user's
     * known_gachas, and when it is not about to end, so one that ends within a day shows as
     * expiring rather than new.
     */
    public static boolean isNewGacha(GameData data, GachaModel model) {
        return !model.isTutorial && !data.userData.gacha_data.known_gachas.contains(model.id) && !willBeExpiredSoon(model);
    }

    public static boolean willBeExpiredSoon(GachaModel model) {
        // 1000 * 60 * 60 * 24 is 86,400,000 milliseconds, small enough to be computed in int
        // arithmetic before it is widened to long.
        final long oneDay = 1000 * 60 * 60 * 24;
        // The remaining time is compared with one day, so a gacha that has already ended gives a
        // negative difference and also counts as expiring soon; the tutorial gacha never does.
        return !model.isTutorial && (model.endDate - new Date().getTime() < oneDay);
    }

    /**
     * Returns false for every input, so items are never marked new.
     */
    public static boolean isNewItem(GameData data, ItemModel model) {
        return false;
    }

    /**
     * Returns false for every input, so items are never marked as expiring.
     */
    public static boolean willBeExpiredSoon(ItemModel model) {
        return false;
    }

    /**
     * One constant per GachaType; CHARA, FARM_DECO and ROOM_DECO use atlas variants numbered 1, 2
     * and 3 respectively for the top art, ribbon and announcement background.
     */
    private enum GachaTypePresentation {
        CHARA {
            @Override
            public SearchCharaItemComponent createItemComponent(ItemModel model, RootStage rootStage) {
                // Unlike the deco components, the character component takes the game data, asset
                // manager and language separately, the language coming from the stage's
                // environment.
                return new SearchCharaItemComponent(model, rootStage.gameData, rootStage.assetManager, rootStage.getEnvironment().getLang());
            }

            @Override
            public Actor createItemImage(int id, AssetManager assetManager) {
                // Looks up the character's static data in CharaHolder by the item id.
                return new CharaImage(assetManager, CharaHolder.INSTANCE.findById(id), 8);
            }

            @Override
            public Actor createGachaImage(AssetManager assetManager, Lang lang) {
                // Stacks the numbered top art and a shadowed ribbon in one group whose height is
                // their combined height less 30, so the two overlap; for example a 200-tall top
                // and 60-tall ribbon give a 230-tall group.
                Group group = new Group();
                final TextureAtlas gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);

                // The index argument selects the indexed region "gacha_top" with index 1 in the
                // atlas.
                AtlasImage top = new AtlasImage(gachaAtlas.findRegion("gacha_top", 1));
                // Only Japanese uses the unsuffixed region; every other language gets the "_en"
                // variant.
                String suffix = (lang == Lang.JA) ? "" : "_en";
                AtlasImage ribbon = new AtlasImage(gachaAtlas.findRegion("gacha_ribbon1" + suffix)) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // The shadow is drawn before the ribbon itself so the ribbon paints on top
                        // of it.
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };

                group.addActor(top);
                group.addActor(ribbon);

                float width = top.getWidth();
                float height = (top.getHeight() + ribbon.getHeight()) - 30f;
                group.setSize(width, height);

                // The top is anchored to the bottom and the ribbon to the top of the group, each
                // with its own vertical offset.
                PositionUtil.setAnchor(top, Align.bottom, 0, -10);
                PositionUtil.setAnchor(ribbon, Align.top, 0, -35);
                return group;
            }

            @Override
            public AtlasImage createGachaRibbon(AssetManager assetManager, Lang lang) {
                final TextureAtlas gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
                String suffix = (lang == Lang.JA) ? "" : "_en";
                return new AtlasImage(gachaAtlas.findRegion("gacha_ribbon1" + suffix));
            }

            @Override
            public Actor createGachaTitleLabel(AssetManager assetManager, Lang lang) {
                final TextureAtlas gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
                final String suffix = (lang == Lang.JA) ? "" : "_en";
                return new AtlasImage(gachaAtlas.findRegion("gacha_font_expenditiongacha" + suffix));
            }

            @Override
            public AtlasImage createGachaAnnouncementBackground(AssetManager assetManager) {
                final TextureAtlas bgAtlas = assetManager.get("image/sale_banner_gacha_bg1_1.txt", TextureAtlas.class);
                return new AtlasImage(bgAtlas.findRegion("sale_banner_gacha_bg1"));
            }
        },
        /**
         * Same layout and offsets as CHARA, using the index-2 top, "gacha_ribbon2" and the bg2
         * banner.
         */
        FARM_DECO {
            @Override
            public FarmDecoItemComponent createItemComponent(ItemModel model, RootStage rootStage) {
                return new FarmDecoItemComponent(model, rootStage);
            }

            @Override
            public Actor createItemImage(int id, AssetManager assetManager) {
                // Deco items are drawn through DecoImage by id.
                return DecoImage.create(assetManager, id);
            }

            @Override
            public Actor createGachaImage(AssetManager assetManager, Lang lang) {
                Group group = new Group();
                final TextureAtlas gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);

                AtlasImage top = new AtlasImage(gachaAtlas.findRegion("gacha_top", 2));
                String suffix = (lang == Lang.JA) ? "" : "_en";
                AtlasImage ribbon = new AtlasImage(gachaAtlas.findRegion("gacha_ribbon2" + suffix)) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };

                group.addActor(top);
                group.addActor(ribbon);

                float width = top.getWidth();
                float height = (top.getHeight() + ribbon.getHeight()) - 30f;
                group.setSize(width, height);

                PositionUtil.setAnchor(top, Align.bottom, 0, -10);
                PositionUtil.setAnchor(ribbon, Align.top, 0, -35);
                return group;
            }

            @Override
            public AtlasImage createGachaRibbon(AssetManager assetManager, Lang lang) {
                final TextureAtlas gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
                final String suffix = (lang == Lang.JA) ? "" : "_en";
                return new AtlasImage(gachaAtlas.findRegion("gacha_ribbon2" + suffix));
            }

            @Override
            public Actor createGachaTitleLabel(AssetManager assetManager, Lang lang) {
                final TextureAtlas gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
                String suffix = (lang == Lang.JA) ? "" : "_en";
                return new AtlasImage(gachaAtlas.findRegion("gacha_font_decogacha1" + suffix));
            }

            @Override
            public AtlasImage createGachaAnnouncementBackground(AssetManager assetManager) {
                final TextureAtlas bgAtlas = assetManager.get("image/sale_banner_gacha_bg2_1.txt", TextureAtlas.class);
                return new AtlasImage(bgAtlas.findRegion("sale_banner_gacha_bg2"));
            }
        },
        /**
         * Same layout and offsets as CHARA, using the index-3 top, "gacha_ribbon3" and the bg3
         * banner.
         */
        ROOM_DECO {
            @Override
            public RoomDecoItemComponent createItemComponent(ItemModel model, RootStage rootStage) {
                return new RoomDecoItemComponent(model, rootStage);
            }

            @Override
            public Actor createItemImage(int id, AssetManager assetManager) {
                // Room deco items are drawn through HomeDecoImage rather than DecoImage.
                return HomeDecoImage.createHomeDecoImage(assetManager, id);
            }

            @Override
            public Actor createGachaImage(AssetManager assetManager, Lang lang) {
                Group group = new Group();
                final TextureAtlas gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);

                AtlasImage top = new AtlasImage(gachaAtlas.findRegion("gacha_top", 3));
                String suffix = (lang == Lang.JA) ? "" : "_en";
                AtlasImage ribbon = new AtlasImage(gachaAtlas.findRegion("gacha_ribbon3" + suffix)) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };

                group.addActor(top);
                group.addActor(ribbon);

                float width = top.getWidth();
                float height = (top.getHeight() + ribbon.getHeight()) - 30f;
                group.setSize(width, height);

                PositionUtil.setAnchor(top, Align.bottom, 0, -10);
                PositionUtil.setAnchor(ribbon, Align.top, 0, -35);
                return group;
            }

            @Override
            public AtlasImage createGachaRibbon(AssetManager assetManager, Lang lang) {
                final TextureAtlas gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
                final String suffix = (lang == Lang.JA) ? "" : "_en";
                return new AtlasImage(gachaAtlas.findRegion("gacha_ribbon3" + suffix));
            }

            @Override
            public Actor createGachaTitleLabel(AssetManager assetManager, Lang lang) {
                final TextureAtlas gachaAtlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
                String suffix = (lang == Lang.JA) ? "" : "_en";
                return new AtlasImage(gachaAtlas.findRegion("gacha_font_decogacha2" + suffix));
            }

            @Override
            public AtlasImage createGachaAnnouncementBackground(AssetManager assetManager) {
                final TextureAtlas bgAtlas = assetManager.get("image/sale_banner_gacha_bg3_1.txt", TextureAtlas.class);
                return new AtlasImage(bgAtlas.findRegion("sale_banner_gacha_bg3"));
            }
        };


        public static GachaTypePresentation get(GachaModel model) {
            return get(model.gachaType);
        }

        /**
         * Matches by identity against each GachaType value in turn and returns null for any other
         * value, including null.
         */
        public static GachaTypePresentation get(GachaType gachaType) {
            if (gachaType == GachaType.CHARA) {
                return CHARA;
            }
            if (gachaType == GachaType.FARM_DECO) {
                return FARM_DECO;
            }
            if (gachaType == GachaType.ROOM_DECO) {
                return ROOM_DECO;
            }
            return null;
        }

        /**
         * Every constant implements all six abstract factories, so the public static methods can
         * forward without checking the type.
         */
        public abstract AtlasImage createGachaAnnouncementBackground(AssetManager assetManager);

        public abstract AtlasImage createGachaRibbon(AssetManager assetManager, Lang lang);

        public abstract Actor createGachaImage(AssetManager assetManager, Lang lang);

        public abstract Actor createItemImage(int id, AssetManager assetManager);

        public abstract Actor createGachaTitleLabel(AssetManager assetManager, Lang lang);

        public abstract ItemComponent createItemComponent(ItemModel model, RootStage rootStage);

    }
}
