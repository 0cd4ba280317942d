/*
 * A file handle over the same file and type as the wrapped one that returns AES-CFB content
 * decrypted without padding from both read and readBytes, so libGDX loaders can parse encrypted
 * files unchanged.
 */
package com.quatera.school.framework.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.school.logic.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;

class CryptoFileHandle extends FileHandle {
  private final byte[] key;
  private final byte[] iv;

  public CryptoFileHandle(FileHandle handle, byte[] key, byte[] iv) {
    super(handle.file(), handle.type());
    this.key = key;
    this.iv = iv;
  }

  @Override
  public InputStream read() {
    InputStream rawInput = super.read();
    return CryptoUtil.decryptByAesCfbNoPadding(rawInput, key, iv);
  }

  @Override
  public byte[] readBytes() {
    int length = (int) length(); // falls back to a default buffer size when the length is unknown
    if (length == 0) {
      length = 512;
    }
    // readBytes buffers the whole encrypted file before decrypting it, and the finally block
    // closes the raw stream whether or not the copy succeeds.
    InputStream rawInput = super.read();
    try {
      return CryptoUtil.decryptByAesCfbNoPadding(StreamUtils.copyStreamToByteArray(rawInput, length), key, iv);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      StreamUtils.closeQuietly(rawInput);
    }
  }
}
