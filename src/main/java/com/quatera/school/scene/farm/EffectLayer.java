package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.effect.FlyingEventIconImage;
import com.quatera.school.component.effect.FlyingItemImage;
import com.quatera.school.component.effect.FlyingRouletteTicketImage;
import com.quatera.school.component.effect.FlyingRubyImage;
import com.quatera.school.component.effect.KiraKiraEffectObject;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.TicketType;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.framework.RootStage;

/**
 * Full-stage layer above the HUD for reward effects. Each showGet* flies an icon with "+n" from a
 * point (in this layer's coordinates) to the matching counter or button, and updates the counter
 * when it lands: the data has already been changed by the caller, only the display follows.
 * The delay is in seconds, so callers pass 0, 1, 2... to let several rewards fly one after another.
 */
public class EffectLayer extends Group {
    private static final float RISE = 60;
    private static final float DECO_SIZE = 120;

    private final RootStage rootStage;

    public EffectLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        // Effects only draw; touches go through to the layers below.
        setTouchable(Touchable.disabled);
    }

    /**
     * Drops every running effect, including the counter updates still waiting for their landing.
     */
    public void clearEffectLayer() {
        clearActions();
        clearChildren();
    }

    public void showGetRuby(final FarmScene farmScene, final int value, int x, int y, float delay) {
        fly(new FlyingRubyImage(rootStage, value), x, y, delay, farmScene.mainStatus.getRubyIcon(), "se/ruby.wav",
                new Runnable() {
                    @Override
                    public void run() {
                        farmScene.mainStatus.addRuby(value);
                    }
                });
    }

    public void showGetShell(final FarmScene farmScene, final int value, int x, int y, float delay) {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        fly(new FlyingCountImage(common.findRegion("common_icon_money1"), value), x, y, delay,
                farmScene.mainStatus.getShellIcon(), "se/shell.wav", new Runnable() {
                    @Override
                    public void run() {
                        farmScene.mainStatus.addShell(value);
                    }
                });
    }

    public void showGetXp(final FarmScene farmScene, final int value, int x, int y, float delay) {
        final TextureAtlas layout = rootStage.assetManager.get("image/layout_1.txt", TextureAtlas.class);
        fly(new FlyingCountImage(layout.findRegion("layout_icon_xp"), value), x, y, delay,
                farmScene.mainStatus.getXpIcon(), "se/get.wav", new Runnable() {
                    @Override
                    public void run() {
                        farmScene.mainStatus.addXp(value);
                    }
                });
    }

    /**
     * The points fly to the event (or ranking-event) button; the event scenes show the total.
     */
    public void showGetEventPoint(FarmScene farmScene, int value, int x, int y, float delay) {
        fly(new FlyingEventIconImage(rootStage, value), x, y, delay, farmScene.iconLayer.getEventTarget(), "se/get.wav",
                null);
    }

    /**
     * Items go to the warehouse, so they fly to its button.
     */
    public void showGetItem(FarmScene farmScene, int itemId, int value, float x, float y, float delay) {
        fly(new FlyingItemImage(rootStage, ItemHolder.INSTANCE.findById(itemId), value), x, y, delay,
                farmScene.iconLayer.getItemTarget(), "se/get.wav", null);
    }

    public void showGetTicket(final FarmScene farmScene, final int value, final TicketType type, int x, int y,
                              float delay) {
        final TicketStatus ticketStatus = farmScene.mainStatus.ticketStatus;
        fly(new FlyingRouletteTicketImage(rootStage, value), x, y, delay, ticketStatus.getIcon(), "se/get.wav",
                new Runnable() {
                    @Override
                    public void run() {
                        ticketStatus.addTicket(type, value);
                    }
                });
    }

    /**
     * A deco put into storage flies into the farm shop button, where storage is reached.
     */
    public void showStoreDeco(IconLayer iconLayer, int shopId, int x, int y, float delay) {
        fly(wrapDeco(DecoImage.create(rootStage.assetManager, shopId)), x, y, delay,
                iconLayer.farmIconLayer.shopButton, "se/box.wav", null);
    }

    /**
     * Same for a room deco: it flies into the room shop button while a room is open.
     */
    public void showStoreHomeDeco(IconLayer iconLayer, int roomShopId, int x, int y, float delay) {
        final Actor target = iconLayer.homeIconLayer != null ? iconLayer.homeIconLayer.shopButton : null;
        fly(wrapDeco(HomeDecoImage.createHomeDecoImage(rootStage.assetManager, roomShopId)), x, y, delay, target,
                "se/box.wav", null);
    }

    /**
     * One sparkle burst centred on the point; it removes itself when done.
     */
    public void showKirakira(float x, float y, float scale) {
        final KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
        addActor(kirakira);
        kirakira.setScale(scale);
        kirakira.setPosition(x, y, Align.center);
        rootStage.seManager.play("se/kira.wav");
    }

    /**
     * The icon waits for the delay, pops up a little, then flies to the target's centre. A target
     * that is hidden or off the stage gets no flight: the icon floats up and fades there instead.
     * onArrive (may be null) runs when it lands, before the icon is removed.
     */
    private void fly(final Actor actor, float x, float y, float delay, final Actor target, final String se,
                     final Runnable onArrive) {
        actor.setVisible(false);
        addActor(actor);
        actor.setPosition(x, y);
        final Runnable arrive = new Runnable() {
            @Override
            public void run() {
                rootStage.seManager.play(se);
                if (onArrive != null) {
                    onArrive.run();
                }
                if (target instanceof AbstractButton) {
                    final Group image = ((AbstractButton) target).imageGroup;
                    image.addAction(MainStatus.pulseAction(1f));
                }
            }
        };
        actor.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.show(),
                Actions.moveBy(0, RISE, 0.4f, Interpolation.pow2Out),
                Actions.delay(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The target is looked up only now, as the HUD may have moved or hidden
                        // during the delay.
                        if (isShown(target)) {
                            final Vector2 pos = target.localToStageCoordinates(
                                    new Vector2(target.getWidth() / 2, target.getHeight() / 2));
                            stageToLocalCoordinates(pos);
                            actor.addAction(Actions.sequence(
                                    Actions.moveTo(pos.x, pos.y, 0.5f, Interpolation.pow2In),
                                    Actions.run(arrive),
                                    Actions.removeActor()));
                        } else {
                            actor.addAction(Actions.sequence(
                                    Actions.parallel(Actions.moveBy(0, RISE, 0.5f), Actions.fadeOut(0.5f)),
                                    Actions.run(arrive),
                                    Actions.removeActor()));
                        }
                    }
                })));
    }

    private static boolean isShown(Actor actor) {
        if (actor == null || actor.getStage() == null) {
            return false;
        }
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (!a.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Centres a deco image on the group's origin and shrinks it to at most DECO_SIZE.
     */
    private static Group wrapDeco(Actor image) {
        final Group group = new Group();
        group.setTouchable(Touchable.disabled);
        group.addActor(image);
        image.setPosition(0, 0, Align.center);
        final float size = Math.max(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
        if (size > DECO_SIZE) {
            group.setScale(DECO_SIZE / size);
        }
        return group;
    }

    /**
     * "+n" beside an icon, as the Flying*Image components draw it, for the icons that have no such
     * component (shell and XP). Its texts are freed when it leaves the layer.
     */
    private class FlyingCountImage extends AbstractComponent {
        private final TextureAtlas.AtlasRegion region;
        private final int count;
        private BitmapTextObject countText;
        private BitmapTextObject countShadow;

        FlyingCountImage(TextureAtlas.AtlasRegion region, int count) {
            this.region = region;
            this.count = count;
            setOrigin(Align.center);
            setScale(0.66f);
            setTouchable(Touchable.disabled);
        }

        @Override
        protected void setParent(Group parent) {
            if (parent == null) {
                dispose();
            }
            super.setParent(parent);
        }

        @Override
        public void init() {
            final AtlasImage image = new AtlasImage(region);
            addActor(image);
            image.setPosition(-4f, 0, Align.center);

            countText = new BitmapTextObject(rootStage, 128, 32);
            countText.setScale(1.5f);
            countShadow = new BitmapTextObject(rootStage, 128, 32);
            countShadow.setScale(1.5f);
            final String countStr = count < 0 ? Integer.toString(count) : "+" + count;
            countText.setFont(2);
            countText.setText(countStr, 35, Align.bottom, Color.WHITE, -1);
            countShadow.setText(countStr, 35, Align.bottom, Color.WHITE, -1);
            countShadow.setColor(0, 0, 0, 1f);
            addActor(countShadow);
            addActor(countText);
            countText.setPosition(region.packedWidth / 2 + 4, -30, Align.left);
            countShadow.setPosition(region.packedWidth / 2 + 4 + 3, -33, Align.left);
        }

        @Override
        public void dispose() {
            if (countText != null) {
                countText.dispose();
                countShadow.dispose();
            }
        }
    }
}
