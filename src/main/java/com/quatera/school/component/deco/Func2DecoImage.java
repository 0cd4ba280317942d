/*
 * Shows a shop decoration as a disabled sprite, a default sprite, an OK sprite, a character pick
 * animation, or a pulsing highlight. setupImage loads the three sprites and, for each pick link, a
 * five-slot layer animation keyed by character id. It then installs a repeating action that
 * refreshes layers every 0.033 s for states 1 to 3. setState switches sprites, resets the timer
 * and starts or removes the highlight action, while act advances the timer. draw stacks the layers
 * and fades the character layer during state 3.
 */
package com.quatera.school.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.AnimationLink;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.Shop;
import java.util.Locale;

public class Func2DecoImage extends DecoImage implements DecoState {

    /**
     * These sprites are shown in state 0, in state 1 and unlisted states, and in state 2
     * respectively, and all come from the deco atlas.
     */
    TextureAtlas.AtlasSprite disabledImage;
    TextureAtlas.AtlasSprite defaultImage;
    TextureAtlas.AtlasSprite okImage;
    /**
     * Five-slot layer animations keyed by chara_id, which setState(3) and the refresh action index
     * by targetCharaId.
     */
    IntMap<TextureRegionAnimation[]> animes = new IntMap<>();
    /**
     * offsetPosition and charaIndex are overwritten for each pick link. They hold the last link's
     * values and apply to whichever character is later animated.
     */
    float[] offsetPosition = new float[2];
    int charaIndex = -1;
    int targetCharaId;

    float stateTime;
    private int state;
    SequenceAction flashAnime;
    private int frameCount;

    private final TextureAtlas decoAtlas;
    private final TextureAtlas charaAtlas;

    @SuppressWarnings("ConstantConditions")
    public Func2DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
        this.decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
    }

    @Override
    public void setupImage() {
        {
            // disabled_file names a deco atlas region, and the actor's size is later taken from
            // this sprite.
            String disabledImageName = this.func.disabled_file;
            TextureAtlas.AtlasRegion region = decoAtlas.findRegion(disabledImageName);
            disabledImage = new TextureAtlas.AtlasSprite(region);
        }
        {
            // For example, shop 57 looks up "57-1-1" for the default sprite and "57-2-1" for the
            // OK sprite.
            String imageName = String.format(Locale.ROOT, "%d-1-1", this.shop.id);
            TextureAtlas.AtlasRegion region = decoAtlas.findRegion(imageName);
            defaultImage = new TextureAtlas.AtlasSprite(region);
        }
        {
            String imageName = String.format(Locale.ROOT, "%d-2-1", this.shop.id);
            TextureAtlas.AtlasRegion region = decoAtlas.findRegion(imageName);
            okImage = new TextureAtlas.AtlasSprite(region);
        }

        for(AnimationLink link: AnimationLinkHolder.INSTANCE.findPick(this.shop.id)) {
            this.animes.put(link.chara_id, new TextureRegionAnimation[5]);
            // A position with fewer than two entries falls back to no offset.
            if(link.chara_position.length < 2) {
                this.offsetPosition[0] = 0;
                this.offsetPosition[1] = 0;
            } else {
                this.offsetPosition[0] = link.chara_position[0];
                this.offsetPosition[1] = link.chara_position[1];
            }
            this.charaIndex = link.chara_priority - 1;
            Array<String[]> layers = new Array<String[]>();
            layers.add(link.layer1);
            layers.add(link.layer2);
            layers.add(link.layer3);
            layers.add(link.layer4);
            // The character layer goes in at chara_priority - 1, shifting later layers down.
            // Priority 0 leaves only four layers, so slot 4 stays empty.
            if(link.chara_priority > 0) {
                layers.insert(link.chara_priority - 1, link.chara_layer);
            }
            this.frameCount = layers.get(0).length;
            int index = 0;
            for(String[] layer: layers) {
                try {
                    Array<TextureAtlas.AtlasSprite> list = new Array<TextureAtlas.AtlasSprite>(true, 16, TextureAtlas.AtlasSprite.class);
                    if(layer != null) {
                        // A null name or a missing region adds a null frame instead of skipping,
                        // so frame positions stay aligned across layers.
                        for (String val : layer) {
                            if (val == null) {
                                list.add(null);
                            } else {
                                String fileName;
                                TextureAtlas atlas;
                                // A leading "c" means a character atlas region with the prefix
                                // stripped, so "c12" looks up "12".
                                if (val.startsWith("c")) {
                                    atlas = charaAtlas;
                                    fileName = val.substring(1);
                                } else {
                                    atlas = this.decoAtlas;
                                    fileName = val;
                                }
                                TextureAtlas.AtlasRegion region = atlas.findRegion(fileName);
                                if (region == null) {
                                    list.add(null);
                                } else {
                                    list.add(new TextureAtlas.AtlasSprite(region));
                                }
                            }
                        }
                    }

                    // A null or empty layer leaves its slot null, which the refresh action and
                    // setState(3) treat as nothing to draw.
                    if (list.size > 0) {
                        this.animes.get(link.chara_id)[index] = new TextureRegionAnimation(
                                link.anime_speed / 1000f,
                                list,
                                Animation.PlayMode.NORMAL);
                    }
                } catch(Throwable t) {
                    throw t;
                }
                index++;
            }
        }

        // Every 0.033 s, states 1 and 2 put their sprite back in layer 0 and state 3 copies each
        // slot's current frame. States 0 and 4 leave the layers as setState set them.
        this.addAction(
                Actions.forever(
                        Actions.delay(0.033f,
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch(state) {
                                            case 1: {
                                                layers[0] = defaultImage;
                                                break;
                                            }
                                            case 2: {
                                                layers[0] = okImage;
                                                break;
                                            }
                                            case 3: {
                                                for(int i=0;i<5;i++) {
                                                    if(animes.get(targetCharaId)[i] == null) {
                                                        layers[i] = null;
                                                    } else {
                                                        // Negative stateTime is clamped to 0 so frame 0
                                                        // holds during the fade-in.
                                                        TextureRegion region = animes.get(targetCharaId)[i].getKeyFrame(stateTime >= 0 ? stateTime : 0);
                                                        if(region == null) {
                                                            layers[i] = null;
                                                        } else {
                                                            layers[i] = (TextureAtlas.AtlasSprite) region;
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }))));

        // The actor starts with the disabled look, and its size and origin come from the disabled
        // sprite scaled by BASE_SCALE.
        layers[0] = disabledImage;
        setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
        setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        setScale(BASE_SCALE);
    }

    @Override
    public void setState(final GameData gameData, final int targetCharaId, final int state) {
        // A repeated state returns early, so the timer and layers are not reset.
        if(this.state == state) {
            return;
        }
        // Any highlight pulse is stopped and the tint reset to white before switching, so leaving
        // state 4 does not keep a grey colour.
        if(this.flashAnime != null) {
            this.removeAction(this.flashAnime);
            this.flashAnime = null;
        }
        this.setColor(1, 1, 1, 1);
        this.state = state;
        switch(state) {
            case 0: {
                stateTime = 0;
                layers[0] = this.disabledImage;
                layers[1] = layers[2] = layers[3] = layers[4] = null;
                break;
            }
            case 2: {
                stateTime = 0;
                layers[0] = this.okImage;
                layers[1] = layers[2] = layers[3] = layers[4] = null;
                break;
            }
            case 3: {
                this.targetCharaId = targetCharaId;
                // Starting at -0.25 gives draw a quarter second to fade in the character layer
                // while frame 0 shows. The first frames are placed now rather than on the next
                // action tick.
                stateTime = -0.25f;
                for(int i = 0; i < 5; i++) {
                    layers[i] = null;
                    TextureRegionAnimation anime = this.animes.get(targetCharaId)[i];
                    if(anime != null) {
                        TextureRegion first = anime.getKeyFrame(0);
                        layers[i] = (TextureAtlas.AtlasSprite) first;
                    }
                }
                break;
            }
            // Pops to 1.5 times BASE_SCALE and back in 0.2 s around the centre origin, then
            // repeats a 0.9 s cycle of greying to 0.8, returning to white and pausing. The layers
            // are left unchanged.
            case 4: {
                stateTime = 0;
                this.setOrigin(Align.center);
                Color color = new Color(0.8f, 0.8f, 0.8f, 1f);
                SequenceAction action = Actions.sequence(
                        Actions.scaleTo(BASE_SCALE * 1.5f, BASE_SCALE * 1.5f, 0.1f, Interpolation.fade),
                        Actions.scaleTo(BASE_SCALE * 1.0f, BASE_SCALE * 1.0f, 0.1f, Interpolation.fade),
                        Actions.forever(
                                Actions.sequence(
                                        Actions.color(color, 0.4f, Interpolation.fade),
                                        Actions.color(Color.WHITE, 0.4f, Interpolation.fade),
                                        Actions.delay(0.1f)
                                )
                        ));
                this.flashAnime = action;
                this.addAction(action);
                break;
            }
            // State 1 and any unlisted state show the default sprite.
            default:stateTime = 0;
                   layers[0] = this.defaultImage;
                   layers[1] = layers[2] = layers[3] = layers[4] = null;
                   break;
        }
    }

    public int getState() {
        return this.state;
    }

    @Override
    public void act(float delta) {
        // stateTime runs in every state, and setState resets it on each change.
        this.stateTime += delta;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        for(int i=layers.length - 1;i>=0;i--) {
            if (layers[i] == null) {
                continue;
            }
            final TextureAtlas.AtlasSprite layer = layers[i];
            layer.setColor(getColor());
            layer.setScale(getScaleX(), getScaleY());
            // Origin y is 0, so scaling keeps each layer's bottom edge in place.
            layer.setOrigin(getOriginX(), 0);

            float x = getX() + getWidth() / 2 * getScaleX() - (layer.getWidth() / 2 * layer.getScaleX());
            float y = getY();

            // Only in state 3 is the character layer offset by the stored position times 0.7 and
            // faded. Alpha is 1 + 4t before the start and 1 - 4(t - duration) after the end, so t
            // = -0.1 gives 0.6.
            if(state == 3) {
                if (i == charaIndex) {
                    x += (offsetPosition[0]) * 0.7f;
                    y += (offsetPosition[1]) * 0.7f;
                    if (stateTime < 0) {
                        float alpha = 1.0f + (stateTime * 4.0f);
                        if(alpha < 0) {
                            alpha = 0;
                        }
                        layer.setAlpha(alpha);
                    }
                    if(stateTime > getAnimationTime()) {
                        float alpha = 1.0f - ((stateTime - getAnimationTime()) * 4.0f);
                        if(alpha < 0) {
                            alpha = 0;
                        }
                        if(alpha > 1) {
                            alpha = 1;
                        }
                        layer.setAlpha(alpha);
                    }
                }
            }
            layer.setFlip(this.isFlip, false);
            layer.setPosition(x, y);
            layer.draw(batch, parentAlpha);
        }
    }

    /**
     * The result is slot 0's frame count times its frame duration for targetCharaId. For example,
     * 12 frames at anime_speed 50 gives 12 * 0.05 = 0.6 s.
     */
    public float getAnimationTime() {
        TextureRegionAnimation anime = this.animes.get(targetCharaId)[0];
        return anime.getKeyFrames().length * anime.getFrameDuration();
    }
}
