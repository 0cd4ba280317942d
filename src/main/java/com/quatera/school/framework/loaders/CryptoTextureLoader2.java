/*
 * Loads a .dat2 encrypted texture through libGDX's asynchronous path. loadAsync, run off the
 * render thread, builds and prepares TextureData from a CryptoFileHandle2 that decrypts the whole
 * file in memory. loadSync, run on the render thread, turns that data into a Texture and applies
 * the filter and wrap settings. The two steps pass their result through the single info field, so
 * an instance handles one texture at a time, in that order. loadFromFile picks the decoder from
 * the file name's suffix.
 */
package com.quatera.school.framework.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.ETC1TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.graphics.glutils.KTXTextureData;
import com.badlogic.gdx.utils.Array;

public class CryptoTextureLoader2 extends AsynchronousAssetLoader<Texture, CryptoTextureLoader2.CryptoTextureParameter2> {
  public static final String SUFFIX = ".dat2";

  public CryptoTextureLoader2(FileHandleResolver resolver) {
    super(resolver);
  }

  static public class CryptoTextureParameter2 extends TextureLoader.TextureParameter {
    public byte[] key;
    public byte[] iv;
  }

  static public class TextureLoaderInfo {
    Texture texture;
    TextureData data;
  }

  private final TextureLoaderInfo info = new TextureLoaderInfo();

  @Override public void loadAsync (AssetManager manager, String fileName, FileHandle file, CryptoTextureParameter2 parameter) {
    // When the caller supplies textureData, it is used as is and nothing is decrypted; parameter
    // must be non-null because it is dereferenced here.
    if (parameter.textureData == null) {
      Pixmap.Format format = parameter.format;
      boolean genMipMaps = parameter.genMipMaps;
      info.texture = parameter.texture;
      CryptoFileHandle2 cryptoFileHandle = new CryptoFileHandle2(file, parameter.key, parameter.iv);
      info.data = loadFromFile(cryptoFileHandle, format, genMipMaps);
    } else {
      info.data = parameter.textureData;
      info.texture = parameter.texture;
    }

    // Preparing here does the decoding work before loadSync runs on the render thread.
    if (!info.data.isPrepared()) info.data.prepare();
  }

  public static TextureData loadFromFile (final FileHandle file, Pixmap.Format format, boolean genMipMaps) {
    if (file == null) return null;
    TextureData data;

    // The suffix checks include .dat2, so a.etc1.dat2 goes to ETC1TextureData, a.ktx.dat2 or
    // a.zktx.dat2 to KTXTextureData, and a.cim.dat2 to the CIM reader. Anything else, such as
    // a.png.dat2, is decoded as a Pixmap.
    if (file.name().endsWith(".cim" + SUFFIX)) {
      Pixmap image = PixmapIO.readCIM(file);
      data = new FileTextureData(file, image, format, genMipMaps);
    } else if (file.name().endsWith(".etc1" + SUFFIX)) {
      data = new ETC1TextureData(file, genMipMaps);
    } else if (file.name().endsWith(".ktx" + SUFFIX) || file.name().endsWith(".zktx" + SUFFIX)) {
      data = new KTXTextureData(file, genMipMaps);
    } else {
      data = new FileTextureData(file, new Pixmap(file), format, genMipMaps);
    }

    return data;
  }

  @Override public Texture loadSync (AssetManager manager, String fileName, FileHandle file, CryptoTextureParameter2 parameter) {
    if (info == null) return null;
    Texture texture = info.texture;
    if (texture != null) {
      // A texture passed in through the parameter is reloaded with the new data instead of a new
      // one being allocated.
      texture.load(info.data);
    } else {
      texture = new Texture(info.data);
    }
    if (parameter != null) {
      texture.setFilter(parameter.minFilter, parameter.magFilter);
      texture.setWrap(parameter.wrapU, parameter.wrapV);
    }
    return texture;
  }

  @Override public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, CryptoTextureParameter2 parameter) {
    return null;
  }
}
