/*
 * Base model for one decoration entry in the collection screen. Subclasses decide its lock state,
 * Status, purchase state, image, star, name and rarity. This class adds two shared pieces: the
 * slot-fill rule for grid backgrounds and the rare/super-rare badge, which is looked up in the
 * roulette atlas.
 */
package com.quatera.school.scene.collection.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.layout.Star;

public abstract class AbstractDecoItemModel {
    public enum Status {
        VISIBLE,     //通常表示
        GRAY_OUT,    //購入はできないデコ,閲覧のみ可能
        SILHOUETTE,  //ぼかし表示,解放条件を満たしていないもの
    }

    protected final GameData gameData;
    /**
     * Public and mutable, so anything holding the model can read or overwrite it; subclasses fill
     * it in through setStatus(GameData).
     */
    public Status status;
    protected boolean isLimitedDeco;


    public AbstractDecoItemModel(final GameData gameData, final boolean isLimitedDeco) {
        this.gameData = gameData;
        this.isLimitedDeco = isLimitedDeco;
    }

    protected abstract boolean isLocked(final GameData gameData);
    protected abstract void setStatus(final GameData gameData);
    public abstract boolean isDecoPurchased();

    public abstract Actor getDecoImage(final RootStage rootStage);
    public abstract Star getStar(RootStage rootStage);

    public abstract String getName(Lang lang);
    public abstract boolean isRare(); //rare用texture
    public abstract boolean isSuperRare(); //superrare用texture

    // every sixth slot of each 18-slot cycle is left unfilled
    public boolean isBgFill(int idx){
        int bgIdx = idx % 18;
        // Only idx % 6 == 5 gives zero, so idx 5, 11, 17 and 23 return false. A negative idx
        // leaves a negative remainder in Java, so it always returns true.
        int bgRem = (bgIdx % 6) - 5;
        return bgRem != 0;
    }

    //RareとSuperRareのicon
    public com.quatera.school.component.AtlasImage getRareIcon(RootStage rootStage){
        // The ROULETTE atlas must already be loaded in the asset manager.
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
        TextureAtlas.AtlasRegion imageName = atlas.findRegion(getRareIconImageKey(rootStage.gameData.sessionData.lang));
        return new com.quatera.school.component.AtlasImage(imageName);
    }

    private String getRareIconImageKey(Lang lang){
        // isRare is checked first, so a model reporting both flags gets the rare key.
        if(isRare()){
            return "roulette_popup_rare_ja";
        }else if(isSuperRare()){
            return "roulette_popup_superrare_ja";
        }
        return "";
    }
}
