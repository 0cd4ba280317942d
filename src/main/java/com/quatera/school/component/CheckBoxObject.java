/*
 * Shows a checked or unchecked box by toggling between two stacked images. init loads the atlas,
 * adds both images and starts unchecked; dispose unloads the atlas again.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.framework.RootStage;

public class CheckBoxObject extends AbstractComponent {
    RootStage rootStage;
    AtlasImage inImage;
    AtlasImage outImage;
    protected boolean selected;

    public CheckBoxObject(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        rootStage.assetManager.load("image/firstcamp.txt", TextureAtlas.class);
        // finishLoading blocks until the queued assets are loaded, so the get below finds the
        // atlas.
        rootStage.assetManager.finishLoading();
        TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp.txt");
        TextureAtlas.AtlasRegion region_sale_button_in = firstcamp.findRegion("sale_button_in");
        TextureAtlas.AtlasRegion region_sale_button_out = firstcamp.findRegion("sale_button_out");
        inImage = new AtlasImage(region_sale_button_in);
        outImage = new AtlasImage(region_sale_button_out);
        this.setSize(inImage.getWidth(), inImage.getHeight());
        addActor(inImage);
        addActor(outImage);
        setSelected(false);
    }

    /**
     * init must run first, because the images are created there.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            inImage.setVisible(true);
            outImage.setVisible(false);
        } else {
            inImage.setVisible(false);
            outImage.setVisible(true);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void dispose() {
        // Pairs with the load in init; AssetManager counts references, so the atlas stays loaded
        // while other loads still hold it.
        rootStage.assetManager.unload("image/firstcamp.txt");
    }
}
