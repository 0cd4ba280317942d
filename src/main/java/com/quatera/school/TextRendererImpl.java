/*
 * Renders a string with Android's text layout into a Pixmap as alpha only. The text is laid out in
 * white on a shared 1024x1024 bitmap and placed by the alignment flags. The alpha of a
 * pixmap-sized window of that bitmap is then copied out. The text's unwrapped width and laid-out
 * height are returned through boundary_wh. The bitmap, pixel array, canvas and paint are reused on
 * every call, so calls must not overlap.
 */
package com.quatera.school;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.quatera.school.framework.TextRenderer;

import java.nio.ByteBuffer;

public class TextRendererImpl implements TextRenderer {
  /**
   * ARGB_4444 holds 4 bits of alpha per pixel, so the copied coverage has 16 levels.
   */
  Bitmap bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_4444);
  /**
   * getPixels fills rectWidth*rectHeight entries, so the pixmap must fit inside 1024x1024.
   */
  int[] pixels = new int[1024 * 1024];
  Canvas canvas = new Canvas(bmp);
  Rect rect = new Rect();
  TextPaint paint = new TextPaint();
  Layout.Alignment ali = Layout.Alignment.ALIGN_CENTER;
  private Typeface numamisoFace;
  private Typeface josefinFace;

  private AndroidLauncher androidLauncher;
  public TextRendererImpl(final AndroidLauncher androidLauncher) {
    this.androidLauncher = androidLauncher;
    numamisoFace = Typeface.createFromAsset(androidLauncher.getAssets(), "kanazawa-honmaru.ttf");
    josefinFace = Typeface.createFromAsset(androidLauncher.getAssets(), "Comfortaa-Bold.ttf");
  }

  /**
   * @param fixedWidth    負数:固定サイズを使わない
   * @param targetFlags   中央、上下左右などのフラグ
   * @param boundary_wh     boundary_wh[0]:横幅　 boundary_wh[1]:縦幅
   */
  @Override
  public void drawText(final Pixmap pixmap, final String text, final float textsize, final Color foreColor, final int fixedWidth, final int targetFlags, final int fontType, final int[] boundary_wh) {
    int rectWidth = pixmap.getWidth();
    int rectHeight = pixmap.getHeight();
    int offsetX = 0;
    int viewWidth = 1024;

    final int width = viewWidth;

    // Line-wrap width for the layout; e.g. fixedWidth 300 wraps at 300 px, and any negative value
    // wraps at the full 1024.
    int width2 = fixedWidth < 0 ? width : fixedWidth;
    // フラグ: 4=左寄せ 8=右寄せ 1=上寄せ 2=下寄せ
    boolean isCenterByLeftAndRight = (targetFlags & 4) != 0;
    boolean isCenterByRightAndLeft = (targetFlags & 8) != 0;

    // X of the window copied out of the bitmap: 0 for left, 1024 - rectWidth for right, otherwise
    // centred; e.g. a 256-wide pixmap centred gives 512 - 128 = 384.
    int offset = isCenterByLeftAndRight ? offsetX : (isCenterByRightAndLeft ? width - rectWidth : offsetX + width / 2 - rectWidth / 2);

    boolean isCenterByTopAndBottom = (targetFlags & 1) != 0;
    boolean isCenterByBottomAndTop = (targetFlags & 2) != 0;

    int offsetY2 = isCenterByTopAndBottom ? 0 : (isCenterByBottomAndTop ? rectHeight : rectHeight / 2);

    canvas.save();
    // Clears the previous call's text so old pixels don't leak into this window.
    canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    // Colour is irrelevant because only alpha is copied out, so white is enough.
    paint.setColor(android.graphics.Color.WHITE);
    paint.setAntiAlias(true);
    paint.setSubpixelText(true);
    paint.setLinearText(true);

    paint.setTextSize(textsize);
    // fontType 1 and 2 pick the two typefaces loaded from assets; any other value uses the default
    // typeface.
    switch(fontType) {
      case 1:
        paint.setTypeface(numamisoFace);
        break;
      case 2:
        paint.setTypeface(josefinFace);
        break;
      default:
        paint.setTypeface(null);
        break;
    }
    ali = Layout.Alignment.ALIGN_CENTER;
    float spacingMult;
    spacingMult = 1.07f;
    if (isCenterByLeftAndRight) {
      ali = Layout.Alignment.ALIGN_NORMAL;
    } else if (isCenterByRightAndLeft) {
      ali = Layout.Alignment.ALIGN_OPPOSITE;
    }

    StaticLayout layout = new StaticLayout(text, paint, width2, ali, spacingMult, 0f, false);

    // e.g. centred in a 128-high pixmap with a 40-high layout gives 64 - 20 = 44; bottom gives 88.
    float offsetY = isCenterByTopAndBottom ? 0 : (isCenterByBottomAndTop ? rectHeight - layout.getHeight() : offsetY2 - layout.getHeight() / 2);
    float savedOffsetX = 0;
    if (!isCenterByLeftAndRight) {
      // Places the wrap box where the window is taken; e.g. right-aligned with width2 300
      // translates to 724, and centred to 362.
      savedOffsetX = isCenterByRightAndLeft ? width - width2 : offsetX + width / 2 - width2 / 2;
    }

    canvas.translate(savedOffsetX, offsetY);

    layout.draw(canvas);

    // Width is the single-line natural width and can exceed width2 when the text wraps; height is
    // the wrapped layout's.
    boundary_wh[0] = (int) StaticLayout.getDesiredWidth(text, paint);
    boundary_wh[1] = layout.getHeight();

    canvas.restore();

    if (isCenterByLeftAndRight) {
      ali = Layout.Alignment.ALIGN_NORMAL;
    } else if (isCenterByRightAndLeft) {
      ali = Layout.Alignment.ALIGN_OPPOSITE;
    }

    ByteBuffer buffer = pixmap.getPixels();
    buffer.rewind();

    // A stride of rectWidth packs rows back to back, matching the pixmap's row layout.
    bmp.getPixels(pixels, 0, rectWidth, offset, 0, rectWidth, rectHeight);

    // アルファ値のみを書き込む
    for (int i = 0; i < rectWidth * rectHeight; i++) {
      // Writes one byte per pixel, so the pixmap must use a one-byte-per-pixel format.
      buffer.put((byte) (pixels[i] >> 24 & 0xff));
    }
    // Rewinds so the pixmap reads its buffer from the start.
    buffer.rewind();
  }

  /**
   * Frees the shared bitmap; drawText must not be called afterwards.
   */
  public void dispose() {
    bmp.recycle();
  }
}
