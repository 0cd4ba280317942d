/*
 * Singleton holder for the "setting" rows, exposing only the row stored under key 0 as the
 * settings.
 */
package com.quatera.school.entity.staticdata;

public class SettingHolder extends AbstractHolder<Setting> {
	public static final SettingHolder INSTANCE = new SettingHolder();

	private static final int ID = 0;

	private SettingHolder() {
		super("setting", Setting.class);
	}

	/**
	 * Gives null if no row is stored under key 0.
	 */
	public Setting getSetting() {
		return map.get(ID);
	}
}
