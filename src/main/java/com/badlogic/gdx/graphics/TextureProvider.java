/*
 * Temporarily frees and later restores the GPU textures behind a TextureAtlas held by an
 * AssetManager, keyed by the atlas asset name. unloadTexture takes each page texture out of
 * libGDX's managed-texture list for the current application, deletes it and keeps it in a static
 * map under that name. loadTexture removes that kept list from the map, reloads each texture and
 * registers it as managed again. A loadTexture for a name therefore needs an earlier unloadTexture
 * for the same name, because it iterates the removed list without a null check.
 */
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.framework.Logger;

public class TextureProvider {
    private static ObjectMap<String, Array<Texture>> unloadDecoTexturesMap = new ObjectMap<String, Array<Texture>>();

    public static void unloadTexture(final AssetManager assetMan, final String name) {


        final Array<Texture> values = Texture.managedTextures.get(Gdx.app);
        final Array<Texture> unloadDecoTextures = unloadDecoTexturesMap.get(name, new Array<Texture>());
        unloadDecoTexturesMap.put(name, unloadDecoTextures);
        unloadDecoTextures.clear();
        for (Texture texture : ((TextureAtlas) assetMan.get(name)).getTextures()) {
            values.removeValue(texture, true);
            Logger.debug("delete =" + texture.getTextureObjectHandle());
            unloadDecoTextures.add(texture);
            texture.delete();
        }
    }

    public static void loadTexture(final String name) {
        final Array<Texture> values = Texture.managedTextures.get(Gdx.app);
        final Array<Texture> unloadDecoTextures = unloadDecoTexturesMap.remove(name);
        for (Texture t : unloadDecoTextures) {
            t.reload();
            values.add(t);
            Logger.debug("load = " + t.getTextureObjectHandle());

        }
        unloadDecoTextures.clear();
    }


}
