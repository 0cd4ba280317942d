/*
 * Loads one localized text table from localize/ja.json or localize/en.json and formats its entries
 * by key with MessageFormat. load must run before getText; until then every lookup misses and
 * returns an empty string.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.constant.Lang;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

public class LocalizeHolder {

	public static LocalizeHolder INSTANCE = new LocalizeHolder();

	private RootStage rootStage;

	private ObjectMap<String, String> map = new ObjectMap<>();//localizeKey, localize

	/**
	 * Set on the first load call, so every later call returns at once, even with another Lang.
	 */
	private boolean isLoaded = false;

	private LocalizeHolder() {//not use
	}

	public void load(RootStage rootStage, Lang lang) throws IOException {
		if (isLoaded) return;
		isLoaded = true;
		this.rootStage = rootStage;

		String fileName;
		// Only JA maps to ja.json; every other Lang uses en.json.
		switch (lang) {
			case JA:
				fileName = "ja";
				break;
			default:
				fileName = "en";
		}

		Logger.debug("static data loading ... " + fileName + ".json");
		final FileHandle handle = Gdx.files.internal("localize/" + fileName + ".json");
		final String json = handle.readString("UTF-8");
		final ObjectMapper mapper = new ObjectMapper();
		final JsonNode node = mapper.readTree(json);
		// Each top-level JSON field becomes one map entry keyed by its name, with its value read
		// as text.
		Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> next = fields.next();
			//MessageFormatでシングルクォートをそのまま表示するためにエスケープする
			map.put(next.getKey(), next.getValue().asText().replace("'", "''"));
		}
		Logger.debug("  done / rows count=" + map.size);
	}

	/**
	 * A missing key is logged and gives "", not null. Placeholders take args: for example, stored
	 * text "Lv {0}" with 5 gives "Lv 5", and quotes that load doubled print as single quotes.
	 */
	public String getText(String localizeKey, Object... args) {
		String text = map.get(localizeKey);
		if (text == null) {
			Logger.debug("not found : localize key=" + localizeKey);
			return "";
		}
		return MessageFormat.format(text, args);
	}
}
