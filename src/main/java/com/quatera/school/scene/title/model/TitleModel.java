/*
 * Detects whether the device locale has changed since this class was initialized. The start locale
 * is captured once in a static field and compared with the current default locale, and only on
 * Android. The constructor ignores its GameData argument.
 */
package com.quatera.school.scene.title.model;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.Logger;

import java.util.Locale;

public class TitleModel {

	/**
	 * Set once when the class is initialized and shared by all instances; nothing here reassigns
	 * it, so a detected change keeps being reported.
	 */
	private static Locale locale = Locale.getDefault();

	public TitleModel(GameData gameData) {
	}

	/**
	 * 言語設定と切り替わったかを判定します.
	 *
	 * @return true : 切り替わった false : 切り替わっていない
	 */
	public boolean isLangChanged() {
		// 端末の言語設定変更に伴う表示切替はAndroidのみにする
		if (Gdx.app.getType() != Application.ApplicationType.Android) {
			return false;
		}

		Locale currentLocale = Locale.getDefault();
		Logger.debug("Locale:" + currentLocale + " " + "StartLocale:" + locale);
		// Any difference counts as a change, including a region-only one such as ja_JP against ja.
		if (locale.equals(currentLocale) == false) {
			return true;
		}
		return false;
	}

}
