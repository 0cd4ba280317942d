/*
 * Builds non-interactive scene2d labels whose fonts come from a static cache shared by all
 * instances. Each constructor resolves a label style keyed by font type, color and border. On a
 * cache miss it generates a FreeType bitmap font and stores it together with its generator. finish
 * disposes every cached font and generator and empties the cache, so it belongs after all labels
 * are done.
 */
package com.quatera.school.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.framework.Logger;

public class LabelObject extends Label {
	static final int DEFAULT_FONT_SIZE = 32;
	static final float DEFAULT_FONT_SCALE = 1f;
	/**
	 * Shared across all labels. A fresh key is built on each lookup, so a cache hit relies on
	 * FontTypeMappingKey's equals and hashCode.
	 */
	static final ObjectMap<FontTypeMappingKey, FontData> FONT_TYPE_MAPPING = new ObjectMap<>();

	public enum FontType {
		DEFAULT("kanazawa-honmaru.ttf"),
		ALPHABET("Comfortaa-Bold.ttf");

		public final String fileName;

		FontType(String fileName) {
			this.fileName = fileName;
		}
	}

	public static void finish() {
		Logger.debug("LabelObject#finish");
		for (FontData fontData : FONT_TYPE_MAPPING.values()) {
			fontData.bitmapFont.dispose();
			fontData.fontGenerator.dispose();
		}
		FONT_TYPE_MAPPING.clear();
	}

	public LabelObject(FontType fontType, int size, Lang lang) {
		this(fontType, size, Color.WHITE, null, lang);
		// The font is generated white, and the actor color then tints it to the basic text color.
		setColor(ColorConstants.TEXT_BASIC);
	}

	public LabelObject(FontType fontType, int size, Color fontColor, Color borderColor, Lang lang) {
		this(fontType, size, fontColor, borderColor, 6f, lang);
	}

	public LabelObject(FontType fontType, int size, Color fontColor, Color borderColor, float borderSize, Lang lang) {
		super("", createLabelStyle(fontType, fontColor, borderColor, borderSize, lang));
		// Scales the cached font to the requested size; for example, 16 gives 16 / 32 = 0.5.
		setFontScale((float) size / DEFAULT_FONT_SIZE);
		setTouchable(Touchable.disabled);
	}

	private static LabelStyle createLabelStyle(FontType type, Color fontColor, Color borderColor, float borderSize, Lang lang) {
		if (lang != Lang.JA) {
			type = FontType.ALPHABET;  // languages other than Japanese always use the alphabet font
		}

		FontTypeMappingKey mappingKey = new FontTypeMappingKey();
		mappingKey.type = type;
		if (fontColor != null) {
			mappingKey.fontColor = fontColor;
		}
		// Without a border color the border fields keep their key defaults. createFontData then
		// adds a border only when the stored size is positive.
		if (borderColor != null) {
			mappingKey.borderSize = borderSize;
			mappingKey.borderColor = borderColor;
		}
		FontData data = FONT_TYPE_MAPPING.get(mappingKey);
		if (data == null) {
			data = createFontData(type, mappingKey);
			FONT_TYPE_MAPPING.put(mappingKey, data);
		}
		return data.labelStyle;
	}

	private static FontData createFontData(FontType type, final FontTypeMappingKey mappingKey) {
		Logger.debug("create bitmapfont /" + type.fileName);
		FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
		param.size = mappingKey.size;
		param.color = mappingKey.fontColor;
		if (mappingKey.borderSize > 0) {
			param.borderColor = mappingKey.borderColor;
			param.borderWidth = mappingKey.borderSize;
			param.borderStraight = true;
		}
		param.minFilter = Texture.TextureFilter.Linear;
		param.magFilter = Texture.TextureFilter.Linear;
		// Incremental generation renders glyphs on demand, which is why the generator is kept in
		// FontData next to the font until finish.
		param.incremental = true;

		FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal(type.fileName));
		BitmapFont font = fontGenerator.generateFont(param);

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		// Glyph colors are baked into the bitmap, so the style color stays white and does not tint
		// them again.
		labelStyle.fontColor = Color.WHITE;
		labelStyle.font = font;
		FontData data = new FontData(fontGenerator, font, labelStyle);
		return data;
	}
}
