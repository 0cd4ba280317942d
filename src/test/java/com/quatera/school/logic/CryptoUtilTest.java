/*
 * Checks that bytes come back unchanged through CryptoUtil's AES/CFB/NoPadding and ZlibUtils, and
 * that the one-shot, stream and chunked forms produce interchangeable bytes. Every input comes
 * from randomBytes, so a failing case repeats byte for byte. Each length check expects the
 * ciphertext to be as long as the plaintext, since CFB with no padding adds no bytes. The last
 * test expects inflate to throw DataFormatException on cut or foreign data.
 */
package com.quatera.school.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.school.constant.Constants;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.DataFormatException;

/**
 * The wire and file formats: zlib, then AES/CFB/NoPadding in its one-shot, stream and chunked forms.
 */
public class CryptoUtilTest {
	/**
	 * Sixteen ASCII bytes each: an AES-128 key, and an IV one AES block long.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);

	private static byte[] randomBytes(int length) {
		final byte[] bytes = new byte[length];
		// Seeding with the length gives the same bytes for a given size on every run, so two calls
		// with equal lengths return equal arrays.
		new Random(length).nextBytes(bytes);
		return bytes;
	}

	@Test
	public void requestBodyRoundTrip() throws DataFormatException {
		final byte[] json = "{\"code\":\"ABC123\",\"lv\":3}".getBytes(StandardCharsets.UTF_8);
		final byte[] sessionKey = randomBytes(16);
		// Request body order is deflate, then encrypt with the single-argument form; the check
		// undoes it in reverse, decrypting and then inflating.
		final byte[] body = CryptoUtil.encryptByAesCfbNoPadding(ZlibUtils.deflate(json), sessionKey);
		assertArrayEquals(json, ZlibUtils.inflate(CryptoUtil.decryptByAesCfbNoPadding(body, sessionKey)));

		// The argument is the IV: another one does not give the data back.
		final byte[] save = CryptoUtil.encryptByAesCfbNoPadding(json, Constants.LOCAL_SAVE_KEY);
		// The JSON is 24 bytes, which is not a multiple of the 16-byte block; padding would make
		// it 32, so equal lengths show none is added.
		assertEquals(json.length, save.length);
		assertFalse(Arrays.equals(json, CryptoUtil.decryptByAesCfbNoPadding(save, Constants.GREG)));
		assertArrayEquals(json, CryptoUtil.decryptByAesCfbNoPadding(save, Constants.LOCAL_SAVE_KEY));
	}

	@Test
	public void streamAndArrayFormsAgree() throws IOException {
		// 5000 = 312 × 16 + 8, so the data ends in a partial block.
		final byte[] data = randomBytes(5000);
		final byte[] encrypted = StreamUtils.copyStreamToByteArray(
				CryptoUtil.encryptByAesCfbNoPadding(new ByteArrayInputStream(data), KEY, IV));
		assertEquals(data.length, encrypted.length);
		// Stream encryption must agree with array decryption, and the reverse, so both forms must
		// use the same key, IV and cipher stream.
		assertArrayEquals(data, CryptoUtil.decryptByAesCfbNoPadding(encrypted, KEY, IV));
		assertArrayEquals(data, StreamUtils.copyStreamToByteArray(
				CryptoUtil.decryptByAesCfbNoPadding(new ByteArrayInputStream(encrypted), KEY, IV)));
	}

	@Test
	public void chunkedFormEncryptsEachPieceOnItsOwn() throws IOException {
		final int chunk = 81920;
		// Two full 81920-byte pieces plus a 100-byte tail, so the last piece is shorter than the
		// chunk size.
		final byte[] data = randomBytes(chunk * 2 + 100);
		final byte[] encrypted = CryptoUtil.separateEncrypt(data, KEY, IV, chunk);
		assertEquals(data.length, encrypted.length);
		assertArrayEquals(data, CryptoUtil.separateDecrypt(encrypted, KEY, IV, chunk));

		// The second piece restarts at the IV, as if it were a file of its own.
		final byte[] secondPiece = Arrays.copyOfRange(data, chunk, chunk * 2);
		final byte[] secondPieceAlone = StreamUtils.copyStreamToByteArray(
				CryptoUtil.encryptByAesCfbNoPadding(new ByteArrayInputStream(secondPiece), KEY, IV));
		// Bytes 81920 to 163839 of the output must match the second piece encrypted alone from the
		// IV.
		assertArrayEquals(secondPieceAlone, Arrays.copyOfRange(encrypted, chunk, chunk * 2));
	}

	@Test
	public void inflateRejectsBadAndTruncatedData() throws DataFormatException {
		// An empty stream (a player with no home data yet) is complete, not truncated.
		assertArrayEquals(new byte[0], ZlibUtils.inflate(ZlibUtils.deflate(new byte[0])));
		// Random bytes barely compress, so half of the packed stream cuts off partway through the
		// data.
		final byte[] packed = ZlibUtils.deflate(randomBytes(10000));
		// Two cases: the first half of a valid stream, and ASCII text with no zlib header.
		for (byte[] bad : new byte[][] {Arrays.copyOf(packed, packed.length / 2), "not zlib".getBytes(StandardCharsets.US_ASCII)}) {
			try {
				ZlibUtils.inflate(bad);
				// Reached only if inflate returns normally on bad input.
				fail("DataFormatException expected");
			} catch (DataFormatException expected) {
				// bad data is reported, not looped on
			}
		}
	}
}
