package com.quatera.school.logic;

import java.text.Normalizer;
import java.util.Locale;

public class TextUtil {

	private TextUtil() {
	}

	/**
	 * Brings a typed user code to the form the server issues: full-width letters and digits become
	 * ASCII, all white space goes, and letters become upper case. For example " ａｂ1 2c3 " gives
	 * "AB12C3".
	 */
	public static String formatCode(String code) {
		final String ascii = Normalizer.normalize(code, Normalizer.Form.NFKC);
		return ascii.replaceAll("\\s+", "").toUpperCase(Locale.US);
	}
}
