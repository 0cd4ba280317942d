/*
 * A file handle that decrypts its whole file in memory with CryptoUtil.separateDecrypt using the
 * stored key and iv. read wraps the plaintext in a ByteArrayInputStream and readBytes returns it
 * directly, so both yield the same bytes. In both methods the raw file stream is closed before
 * decryption starts, and the time spent decrypting is logged.
 */
package com.quatera.school.framework.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.school.framework.Logger;
import com.quatera.school.logic.CryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

class CryptoFileHandle2 extends FileHandle {
  private final byte[] key;
  private final byte[] iv;

  public CryptoFileHandle2(FileHandle handle, byte[] key, byte[] iv) {
    super(handle.file(), handle.type());
    this.key = key;
    this.iv = iv;
  }

  @Override
  public InputStream read() {
    try {
      InputStream rawInput = super.read();
      // 128 * 1024 is only the starting buffer size for the copy; the stream is still read to its
      // end.
      final int length = 128 * 1024;
      byte[] bytes;
      try {
        bytes = StreamUtils.copyStreamToByteArray(rawInput, length);
      } finally {
        StreamUtils.closeQuietly(rawInput);
      }
      final long start = System.currentTimeMillis();
      byte[] decryped = CryptoUtil.separateDecrypt(bytes, key, iv, 80 * 1024);
      Logger.debug("decrypto time : " + (System.currentTimeMillis() - start) + "ms");
      return new ByteArrayInputStream(decryped);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public byte[] readBytes() {
    try {
      InputStream rawInput = super.read();
      final int length = 128 * 1024;
      byte[] bytes;
      try {
        bytes = StreamUtils.copyStreamToByteArray(rawInput, length);
      } finally {
        StreamUtils.closeQuietly(rawInput);
      }
      final long start = System.currentTimeMillis();
      byte[] decryped = CryptoUtil.separateDecrypt(bytes, key, iv, 80 * 1024);
      Logger.debug("decrypto time : " + (System.currentTimeMillis() - start) + "ms");
      return decryped;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
