/*
 * Loads an encrypted texture atlas in two steps that share the data field. getDependencies
 * decrypts and parses the atlas text, then lists one encrypted texture per page. load, which the
 * asset manager calls once those textures are loaded, attaches them to the pages and builds the
 * TextureAtlas. getDependencies must therefore run before load for the same file.
 */
package com.quatera.school.framework.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class CryptoTextureAtlasLoader extends
    SynchronousAssetLoader<TextureAtlas, CryptoTextureAtlasLoader.CryptoTextureAtlasParameter> {
  public static final String SUFFIX = ".txt.dat";
  private TextureAtlas.TextureAtlasData data;

  public CryptoTextureAtlasLoader(final FileHandleResolver resolver) {
    super(resolver);
  }

  @Override public TextureAtlas load(final AssetManager assetManager, final String fileName, final FileHandle file, final CryptoTextureAtlasParameter parameter) {
    for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
      // The lookup key must match the path registered in getDependencies: a page file parent/a.png
      // becomes parent/a.png.dat, with backslashes turned into slashes.
      page.texture = assetManager.get(getTextureFileName(page.textureFile), Texture.class);
    }
    return new TextureAtlas(data);
  }

  private String getTextureFileName(FileHandle file) {
    return file.path().replaceAll("\\\\", "/") + ".dat";
  }

  @Override public Array<AssetDescriptor> getDependencies(final String fileName, final FileHandle file, final CryptoTextureAtlasParameter parameter) {
    FileHandle parent = file.parent();
    // The atlas text is itself encrypted, so it is parsed through a decrypting handle; parameter
    // must be non-null here.
    FileHandle f = new CryptoFileHandle(file, parameter.key, parameter.iv);
    data = new TextureAtlas.TextureAtlasData(f, parent, parameter.flip);
    Array<TextureAtlas.TextureAtlasData.Page> pages = data.getPages();
    Array<AssetDescriptor> dependencies = new Array(false, pages.size);
    for (TextureAtlas.TextureAtlasData.Page page : pages) {
      CryptoTextureLoader.CryptoTextureParameter texParams = new CryptoTextureLoader.CryptoTextureParameter();
      texParams.format = page.format;
      texParams.genMipMaps = page.useMipMaps;
      texParams.minFilter = page.minFilter;
      texParams.magFilter = page.magFilter;
      texParams.key = parameter.key;
      texParams.iv = parameter.iv;
      // Each page texture carries the same key and iv and the page's format, mipmap and filter
      // settings, so CryptoTextureLoader can decrypt and configure it.
      FileHandle textureHandle = parent.child(page.textureFile.name() + CryptoTextureLoader.SUFFIX);
      dependencies.add(new AssetDescriptor(textureHandle, Texture.class, texParams));
    }
    return dependencies;
  }

  public static class CryptoTextureAtlasParameter extends TextureAtlasLoader.TextureAtlasParameter {
    public byte[] key;
    public byte[] iv;
  }
}
