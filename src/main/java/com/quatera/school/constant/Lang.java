package com.quatera.school.constant;

/**
 * Game language. EnvironmentImpl maps a "ja" locale to JA and every other locale to EN.
 */
public enum Lang {
	JA,
	EN
}
