/*
 * Generates bitmap fonts on demand from one TrueType file, for a fixed character set and three
 * preset sizes. Each preset size is generated once and cached, and any requested size is served by
 * scaling the nearest preset. The scale is stored on the cached font itself, so every caller of a
 * preset shares it and the most recent get call decides it.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;

public class BitmapFontManager implements Disposable {
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890+-/!?:()%.,*\u00d7";
	private static final String JOSEFIN_SLAB_BOLD_TTF = "Comfortaa-Bold.ttf";
	private static final int[] FONT_SIZE_LIST = {32, 42, 64};

	private final IntMap<BitmapFont> map = new IntMap<BitmapFont>();
	private final FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(JOSEFIN_SLAB_BOLD_TTF));
	/**
	 * Reused for every generation; only its size field changes per call.
	 */
	private FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();

	public BitmapFontManager() {
		param.characters = CHARACTERS;
	}

	public BitmapFont get(final int fontSize) {
		// Zero or negative sizes get null instead of a font.
		if (fontSize <= 0) {
			return null;
		}
		// Use the smallest generated size that is at least the requested size
		int key = FONT_SIZE_LIST[FONT_SIZE_LIST.length - 1];
		// Request 40 gives key 42 and scale 40/42 ≈ 0.95. Request 100 matches no entry, so the key
		// stays 64 and the scale is 1.5625.
		for (int i : FONT_SIZE_LIST) {
			if (fontSize <= i) {
				key = i;
				break;
			}
		}
		BitmapFont font = map.get(key);
		if (font == null) {
			param.size = key;
			font = generator.generateFont(param);
			// Linear filtering keeps glyphs smooth when the scale is not 1.
			font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			map.put(key, font);
		}
		float scale = (float)fontSize / (float)key;
		font.getData().setScale(scale);
		return font;
	}

	@Override
	public void dispose() {
		generator.dispose();
		// Frees every cached font as well as the generator, so get must not be called after
		// dispose.
		for (IntMap.Entry<BitmapFont> entry : map) {
			entry.value.dispose();
		}
	}

}
