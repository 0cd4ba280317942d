package com.quatera.school.logic;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) streams, the form of request and response bodies and of the saved user data.
 */
public class ZlibUtils {
	private static final int BUFFER_SIZE = 4096;

	private ZlibUtils() {
	}

	public static byte[] deflate(byte[] data) {
		final Deflater deflater = new Deflater();
		try {
			deflater.setInput(data);
			deflater.finish();
			final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
			final byte[] buffer = new byte[BUFFER_SIZE];
			while (!deflater.finished()) {
				final int count = deflater.deflate(buffer);
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			deflater.end();
		}
	}

	/**
	 * Throws DataFormatException for bytes that are not zlib data, and for a stream that ends
	 * before its end marker.
	 */
	public static byte[] inflate(byte[] data) throws DataFormatException {
		final Inflater inflater = new Inflater();
		try {
			inflater.setInput(data);
			final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length * 2));
			final byte[] buffer = new byte[BUFFER_SIZE];
			while (!inflater.finished()) {
				final int count = inflater.inflate(buffer);
				if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("zlib data ends before its end marker");
				}
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			inflater.end();
		}
	}
}
