/*
 * Builds a 64x64 icon group whose single image is chosen by IconType: currency or XP icons from
 * the common atlas, an item icon by id, deco and home-deco images, or a blue-tinted character
 * image. Each setup method fits its image into the 64 box while keeping its aspect ratio, and the
 * constructor then multiplies that scale by defaultScale. When useShadow is set, draw renders the
 * group twice: first with the image tree tinted black at half alpha and offset by (3,-3), then
 * normally. Every actor's colour is saved before the shadow pass and restored after it.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class GeneralIcon extends Group {
    private final RootStage rootStage;
    private final IconType iconType;
    private final float defaultScale;
    private final boolean useShadow;
    private final int id;
    /**
     * Most setups place the image inside imageGroup, but the SEARCH_CHARA setup adds its image
     * directly to this group.
     */
    private Group imageGroup = new Group();
    private Actor image;

    public GeneralIcon(final RootStage rootStage, final IconType iconType, final int id,
        final float defaultScale, final boolean useShadow) {
        this.rootStage = rootStage;
        this.iconType = iconType;
        this.defaultScale = defaultScale;
        this.useShadow = useShadow;
        this.id = id;

        this.setSize(64, 64);
        this.setOrigin(Align.center);
        addActor(imageGroup);
        imageGroup.setSize(getWidth(), getHeight());
        imageGroup.setOrigin(Align.center);

        // All seven IconType constants have a case and each case assigns image, so the scaling
        // after the switch finds an image.
        switch (iconType) {
            case SHELL:
                setupCommon("common_icon_money1");
                break;

            case RUBY:
                setupCommon("common_icon_money2");
                break;

            case ITEM:
                setupItem(id);
                break;

            case DECO:
                setupDeco(id);
                break;

            case XP:
                setupCommon("common_icon_XP");
                break;

            case ROOM_DECO:
                setupHomeDeco(id);
                break;

            case SEARCH_CHARA:
                setupSearchChara(id);
                break;
        }
        // Applied on top of the fit scale; for example, a fit of 0.5 with defaultScale 1.2 gives
        // 0.6.
        image.setScale(image.getScaleX() * defaultScale);
    }

    private void setupCommon(final String fileName) {
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        AtlasRegion r = atlas.findRegion(fileName);

        final float ratioWidth = this.getWidth() / r.getRegionWidth();
        final float ratioHeight = this.getHeight() / r.getRegionHeight();
        // The smaller ratio is taken so both sides fit. For example, a 128x96 region gives ratios
        // 0.5 and 0.667, so the scale is 0.5 and the icon draws 64x48.
        final float scale = ratioWidth > ratioHeight ? ratioHeight : ratioWidth;

        image = new AtlasImage(r);
        imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        image.setScale(scale);
    }

    private void setupItem(final int itemId) {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
        AtlasRegion r = atlas.findRegion("item" + itemId);

        final float ratioWidth = this.getWidth() / r.getRegionWidth();
        final float ratioHeight = this.getHeight() / r.getRegionHeight();
        final float scale = ratioWidth > ratioHeight ? ratioHeight : ratioWidth;

        image = new AtlasImage(r);
        imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        image.setScale(scale);
    }

    private void setupDeco(final int decoId) {
        final DecoImage decoImage = DecoImage.create(rootStage.assetManager, decoId);
        // Width divided by the existing scale is treated as the unscaled size. setSize then resets
        // the image to that size, so the fit scale replaces any scale the image was created with.
        final float normalWidth = decoImage.getWidth() / decoImage.getScaleX();
        final float normalHeight = decoImage.getHeight() / decoImage.getScaleY();
        final float ratioWidth = this.getWidth() / normalWidth;
        final float ratioHeight = this.getHeight() / normalHeight;
        final float scale = ratioWidth > ratioHeight ? ratioHeight : ratioWidth;
        decoImage.setSize(normalWidth, normalHeight);

        image = decoImage;
        imageGroup.addActor(image);
        PositionUtil.setAnchor(image, 1, 0, 0);

        image.setScale(scale);
    }

    private void setupHomeDeco(final int decoId) {
        final HomeDecoImage decoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, decoId);

        final float ratioWidth = this.getWidth() / decoImage.getWidth();
        final float ratioHeight = this.getHeight() / decoImage.getHeight();
        final float scale = ratioWidth > ratioHeight ? ratioHeight : ratioWidth;

        image = decoImage;
        imageGroup.addActor(image);
        PositionUtil.setAnchor(image, 1, 0, 0);

        image.setScale(scale);
    }


    private void setupSearchChara(final int charaId) {
        CharaImage charaImage = new CharaImage(rootStage.assetManager, CharaHolder.INSTANCE.findById(charaId), 8);

        ColorGroup parent = new ColorGroup() {};
        parent.addActor(charaImage);
        // Shifts the character back by its region's trim offsets times BASE_SCALE, so the packed
        // region's corner sits at the parent's origin.
        charaImage.setPosition(-charaImage.layer1.getAtlasRegion().offsetX * CharaImage.BASE_SCALE, -charaImage.layer1.getAtlasRegion().offsetY * CharaImage.BASE_SCALE);

        ColorGroup wrap = new ColorGroup();
        // ColorGroup forwards the colour to its children; the character image is already added, so
        // the blue tint reaches it.
        parent.setColor(0, 0, 1, 1);
        parent.setScale(0.8f);
        wrap.addActor(parent);
        // The wrap is sized to the packed region times BASE_SCALE times 0.8, which matches the
        // parent's 0.8 scale.
        wrap.setSize(charaImage.layer1.getAtlasRegion().packedWidth * CharaImage.BASE_SCALE * 0.8f, charaImage.layer1.getAtlasRegion().packedHeight * CharaImage.BASE_SCALE * 0.8f);

        // Each axis only shrinks: it becomes 64 over the wrap size if the wrap is larger, and
        // otherwise keeps the wrap's current scale. For example, an 80x50 wrap gives 0.8 and 1,
        // and the smaller value, 0.8, is used.
        float sx = getWidth() < wrap.getWidth() ? getWidth() / wrap.getWidth() : wrap.getScaleX();
        float sy = getHeight() < wrap.getHeight() ? getHeight() / wrap.getHeight() : wrap.getScaleY();
        wrap.setScale(sx < sy ? sx : sy);

        image = wrap;
        this.addActor(image);
        PositionUtil.setCenter(image, 0, 0);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        if (useShadow) {
            final float x = image.getX();
            final float y = image.getY();
            // Copied, with every child's, so the original tints can be restored after the shadow pass.
            final Array<Color> savedColors = new Array<Color>();
            saveColors(image, savedColors);
            // The black tint's alpha follows parentAlpha. ColorGroup images push it to their
            // children, while other actors tint only themselves.
            image.setColor(0, 0, 0, 0.5f * parentAlpha);
            image.setPosition(x + 3, y - 3);
            // This draws the whole group, including the tinted image at the shadow offset.
            super.draw(batch, parentAlpha);
            image.setPosition(x, y);
            restoreColors(image, savedColors, 0);
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Walks the tree in pre-order. restoreColors walks the same order and returns the next index,
     * so the tree must not change between the two calls.
     */
    private static void saveColors(final Actor actor, final Array<Color> colors) {
        colors.add(new Color(actor.getColor()));
        if (actor instanceof Group) {
            final Array<Actor> children = ((Group) actor).getChildren();
            for (int i = 0; i < children.size; i++) {
                saveColors(children.get(i), colors);
            }
        }
    }

    private static int restoreColors(final Actor actor, final Array<Color> colors, int index) {
        // Copies the saved values into the actor's existing Color object.
        actor.getColor().set(colors.get(index++));
        if (actor instanceof Group) {
            final Array<Actor> children = ((Group) actor).getChildren();
            for (int i = 0; i < children.size; i++) {
                index = restoreColors(children.get(i), colors, index);
            }
        }
        return index;
    }

    public enum IconType {
        SHELL,
        RUBY,
        XP,
        ITEM,
        DECO,
        ROOM_DECO,
        SEARCH_CHARA
    }

    /**
     * Only direct children receive the colour; grandchildren get it only if their parent is also a
     * ColorGroup.
     */
    public static class ColorGroup extends Group {
        @Override
        public void setColor(Color color) {
            super.setColor(color);
            for (Actor a : this.getChildren()) {
                a.setColor(color);
            }
        }

        @Override
        public void setColor(float r, float g, float b, float a) {
            super.setColor(r, g, b, a);
            for (Actor child : this.getChildren()) {
                child.setColor(r, g, b, a);
            }
        }
    }
}
