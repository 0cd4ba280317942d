/*
 * Creates libGDX textures from pixmaps or encoded image bytes, re-uploads a managed texture's
 * pixels, and decides whether the device may use large textures. The decision checks ETC2 support
 * and the Adreno renderer number on Android, a model-prefix list on iOS, and a static flag on
 * desktop; any other platform allows them. Every member is static.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *　テクスチャの生成・更新 等を行うクラス
 */
public class TextureManager {

  private TextureManager() {
  }

  public static Texture createTexture(Pixmap pixmap) {
    // No mipmaps, the caller keeps the pixmap (no dispose), and the texture is managed, so libGDX
    // can rebuild it from that pixmap after a context loss.
    PixmapTextureData data = new PixmapTextureData(pixmap, pixmap.getFormat(), false, false, true);
    Texture tex = new Texture(data);
    tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    return tex;
  }

  /**
   * Requires a managed texture, such as one from createTexture.
   */
  public static void updateTexture(Texture texture) {
    if (texture.isManaged() == false) throw new RuntimeException("update");

    final Pixmap pixmap = texture.getTextureData().consumePixmap();
    texture.bind();
    // Writes the pixmap over level 0 from the origin at full size, so pixels changed on the pixmap
    // reach the GPU without making a new texture.
    Gdx.gl.glTexSubImage2D(texture.glTarget, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight(), pixmap.getGLFormat(),
        pixmap.getGLType(), pixmap.getPixels());
  }

  static public Texture loadBytes(byte[] bytes) {
    // Null, empty or undecodable bytes all give null.
    if (bytes == null || bytes.length == 0) {
      return null;
    }
    try {
      Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
      // Stored as RGBA4444, half the memory of 8-bit RGBA. The decoded pixmap is disposed after
      // upload, and the texture is unmanaged, so it is not rebuilt after a context loss.
      PixmapTextureData texData = new PixmapTextureData(pixmap, Pixmap.Format.RGBA4444, false, true, false);
      Texture texture = new Texture(texData);
      texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      return texture;
    } catch (Exception e) {
      Logger.debug("Failed to load Texture from bytes", e);
    }
    return null;
  }

  public static boolean canUseLargeTexture(String model) {
    switch (Gdx.app.getType()) {
      case Android:
        String rendererName = Gdx.gl.glGetString(GL20.GL_RENDERER);
        return hasETC2() && hasProperRendererForLargeTexture(rendererName);
      case iOS:
        // A null model allows large textures.
        if (model == null) return true;
        final String[] ipadModelList = { "IPHONE1,", "IPHONE2,", "IPHONE3,", "IPHONE4,", "IPHONE5,", "IPHONE6,", "IPHONE7,",
                                         "IPOD1,", "IPOD2,", "IPOD3,", "IPOD4,", "IPOD5,", "IPOD7,",
                                         "IPAD1,", "IPAD2,", "IPAD3,", "IPAD4,"
        };
        // The match is by prefix after upper-casing, and the comma stops false hits: "iPad2,5"
        // becomes "IPAD2,5" and is refused, while "iPad10,1" starts with "IPAD10," and is allowed.
        model = model.toUpperCase();
        for (String ng : ipadModelList) {
          if (model.startsWith(ng)) return false;
        }
        return true;
      case Desktop:
        return RootStage.isLargeTexture;
      default:
        return true;
    }
  }

  /**
   * A null name or any name not fully matching the Adreno pattern is allowed. For Adreno the
   * number must be 300 or more: "Adreno (TM) 330" passes and "Adreno (TM) 225" fails.
   */
  static boolean hasProperRendererForLargeTexture(String rendererName) {
    if (rendererName == null) {
      // 取得できない
      return true;
    }
    Pattern pattern = Pattern.compile("Adreno \\(TM\\) (\\d+)");
    Matcher matcher = pattern.matcher(rendererName);
    if (!matcher.matches()) {
      // Adrenoじゃない場合
      return true;
    }

    int version = Integer.parseInt(matcher.group(1));
    return version >= 300;
  }

  /**
   * Reads how many compressed formats the driver reports, then scans that list, and returns true
   * only when both the ETC2 RGB8 and the ETC2 RGBA8 EAC formats are present.
   */
  private static boolean hasETC2() {
    // 16 * 64 bytes give room for 256 ints.
    IntBuffer bf = ByteBuffer.allocateDirect(16 * 64).order(ByteOrder.nativeOrder()).asIntBuffer();
    Gdx.gl.glGetIntegerv(GL20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, bf);
    ((Buffer) bf).rewind();
    int max = bf.get();
    bf = ByteBuffer.allocateDirect(16 * 64).order(ByteOrder.nativeOrder()).asIntBuffer();
    Gdx.gl.glGetIntegerv(GL20.GL_COMPRESSED_TEXTURE_FORMATS, bf);
    boolean hasRGBA = false;
    boolean hasRGB = false;
    for (int i = 0; i < max; i++) {
      int id = bf.get();
      if (id == GL30.GL_COMPRESSED_RGB8_ETC2) {
        hasRGB = true;
      }
      if (id == GL30.GL_COMPRESSED_RGBA8_ETC2_EAC) {
        hasRGBA = true;
      }
    }
    return hasRGB && hasRGBA;
  }
}
