/*
 * A collection-scene tab button built around one Type constant, which supplies its icon, label
 * key, icon layout, star colors and maximum star count. init builds on the base button by
 * narrowing its image and shadow, then adds the type's icon and a localized label into imageGroup.
 * A click hands the type to the scene's switchComponent. The label is kept in disposeItem so
 * dispose can release it. findByOrders maps a display position back to its Type.
 */
package com.quatera.school.scene.collection.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.CollectionDataHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.collection.CollectionModel;
import com.quatera.school.scene.collection.CollectionScene;

public class CollectionTab extends CommonButton {
	/**
	 * Collects the resources that init creates and dispose must release; init only adds the label
	 * text.
	 */
	private final Array<Disposable> disposeItem = new Array<>();
	private final Type type;
	private final CollectionScene scene;

	public CollectionTab(RootStage rootStage, final Type type, final CollectionScene scene) {
		super(rootStage);
		this.type = type;
		this.scene = scene;
		se = "se/select.wav";
	}

	@SuppressWarnings({"ConstantConditions", "StringBufferReplaceableByString"})
	@Override public void init() {
		super.init();

		// Image and shadow are narrowed by the same 0.9 factor so the shadow still matches the
		// button face.
		image.setScaleX(image.getScaleX() * 0.9f);
		shadow.setScaleX(shadow.getScaleX() * 0.9f);

		Actor icon = type.getIconImage(rootStage);
		icon.setScale(type.getScale());
		imageGroup.addActor(icon);
		// Each type supplies its own scale and offset; CHARA, for example, scales its icon by 1.1
		// and offsets it by (3, 5) from the bottom-left corner.
		PositionUtil.setAnchor(icon, Align.bottomLeft, type.getOffsetX(), type.getOffsetY());

		TextObject text = new TextObject(rootStage, 256, 64);
		text.setFont(1);
		disposeItem.add(text);
		// The label uses the wrapping key from getLocalizeKey, not the nowrap key.
		text.setText(LocalizeHolder.INSTANCE.getText(type.getLocalizeKey()), 31, 0, Color.WHITE, -1);
		imageGroup.addActor(text);
		// Dividing by 1.2 shrinks the label to about 83% of its current scale.
		text.setScale(text.getScaleX() / 1.2f);
		PositionUtil.setAnchor(text, Align.center, 25, 0);
	}

	/**
	 * Releases each item that init registered; if init never ran, the list is empty and nothing
	 * happens.
	 */
	@Override public void dispose() {
		for (Disposable disposable : disposeItem) {
			disposable.dispose();
		}
	}

	@Override public void onClick() {
		scene.switchComponent(type);
	}

	/**
	 * Each constant carries an index, an icon scale, an icon offset, label keys and a display
	 * order. The index is what CollectionManager and CollectionDataHolder receive, and it differs
	 * from both the ordinal and the order, so HOME is index 4 but order 2.
	 */
	public enum Type {
		CHARA(0, 1.1f, 3, 5, "pt_character", 0) {
			Actor getIconImage(RootStage rootStage) {
				TextureAtlas atlas = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
				return new AtlasImage(atlas.findRegion("botan_icon_chara")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						// The shadow is drawn before super.draw so the icon sits on top of it,
						// offset by (3, -3).
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
						super.draw(batch, parentAlpha);
					}
				};
			}

			@SuppressWarnings("StringBufferReplaceableByString")
			@Override
			public String getRewardText(String prefix) {
				return LocalizeHolder.INSTANCE.getText("in_text4", prefix);
			}

			@Override
			public int getMaxStar(CollectionModel model) {
				// Three stars per character model: 10 models give a maximum of 30.
				return model.charaModels.size * 3;
			}

			@Override
			public Star getStar(RootStage rootStage, boolean usePlaceholder) {
				// A placeholder request gets the small star (0.333 scale); otherwise the large
				// one. Each constant follows this pattern with its own color.
				if (usePlaceholder) {
					return Star.smallYellow(rootStage);
				} else {
					return Star.largeYellow(rootStage);
				}
			}
		},
		DECO(1, 1.0f, 20, 10, "pt_deco_n", 1) {
			Actor getIconImage(RootStage rootStage) {
				TextureAtlas atlas = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
				return new AtlasImage(atlas.findRegion("botan_icon_deco")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
						super.draw(batch, parentAlpha);
					}
				};
			}

			@SuppressWarnings("StringBufferReplaceableByString")
			@Override
			public String getRewardText(String prefix) {
				return LocalizeHolder.INSTANCE.getText("in_text5", prefix);
			}

			@Override
			public int getMaxStar(CollectionModel model) {
				return model.decoModels.size;
			}

			@Override
			public Star getStar(RootStage rootStage, boolean usePlaceholder) {
				if (usePlaceholder) {
					return Star.smallBlue(rootStage);
				} else {
					return Star.largeBlue(rootStage);
				}
			}
		},
		/**
		 * HOME and LIMITED_DECO use the seven-argument constructor, so their nowrap key differs
		 * from the wrapping key.
		 */
		HOME(4, 1.0f, 20, 0, "pt_deco_h", "pt_deco_h2", 2) {
			Actor getIconImage(RootStage rootStage) {
				TextureAtlas atlas = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
				return new AtlasImage(atlas.findRegion("botan_icon_innerdeco")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
						super.draw(batch, parentAlpha);
					}
				};
			}

			@SuppressWarnings("StringBufferReplaceableByString")
			@Override
			public String getRewardText(String prefix) {
				return LocalizeHolder.INSTANCE.getText("in_text11", prefix);
			}

			@Override
			public int getMaxStar(CollectionModel model) {
				return model.homeDecoModels.size;
			}

			@Override
			public Star getStar(RootStage rootStage, boolean usePlaceholder) {
				if (usePlaceholder) {
					return Star.smallPink(rootStage);
				} else {
					return Star.largePink(rootStage);
				}
			}
		},
		LIMITED_DECO(2, 0.95f, 30, 10, "pt_deco_r", "pt_deco_r2", 3) {
			Actor getIconImage(RootStage rootStage) {
				TextureAtlas atlas = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
				return new AtlasImage(atlas.findRegion("botan_icon_premiumdeco")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
						super.draw(batch, parentAlpha);
					}
				};
			}

			@SuppressWarnings("StringBufferReplaceableByString")
			@Override
			public String getRewardText(String prefix) {
				return LocalizeHolder.INSTANCE.getText("in_text10", prefix);
			}

			@Override // データ依存で数を取得する
			public int getMaxStar(CollectionModel model) {
				// Unlike CHARA, DECO and HOME, this maximum ignores the model and comes from
				// static data looked up by tab index 2.
				return CollectionDataHolder.INSTANCE.findMaxStarByTabId(Type.LIMITED_DECO.index);
			}

			@Override
			public Star getStar(RootStage rootStage, boolean usePlaceholder) {
				if (usePlaceholder) {
					return Star.smallRed(rootStage);
				} else {
					return Star.largeRed(rootStage);
				}
			}
		},
		GACHA(5, 1.25f, 40, 5, "house_text2", 4) {
			Actor getIconImage(RootStage rootStage) {
				// GACHA takes its icon from the common atlas rather than the collection atlas.
				TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				return new AtlasImage(atlas.findRegion("common_icon_gacha")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
						super.draw(batch, parentAlpha);
					}
				};
			}

			@SuppressWarnings("StringBufferReplaceableByString")
			@Override
			public String getRewardText(String prefix) {
				return LocalizeHolder.INSTANCE.getText("in_text13", prefix);
			}

			@Override // データ依存で数を取得する
			public int getMaxStar(CollectionModel model) {
				return CollectionDataHolder.INSTANCE.findMaxStarByTabId(Type.GACHA.index);
			}

			@Override
			public Star getStar(RootStage rootStage, boolean usePlaceholder) {
				if (usePlaceholder) {
					return Star.smallGreen(rootStage);
				} else {
					return Star.largeGreen(rootStage);
				}
			}
		},
		AWARD(3, 0.5f, 30, 12, "pt_award", 5) {
			Actor getIconImage(RootStage rootStage) {
				// The AWARD icon is a Star component rather than an atlas image. It has no
				// drawShadow override here; the Star builds its own shadow copy in init, and the
				// 0.5 scale halves it.
				return Star.largeYellow(rootStage);
			}

			@SuppressWarnings("StringBufferReplaceableByString")
			@Override
			public String getRewardText(String prefix) {
				return LocalizeHolder.INSTANCE.getText("in_text6", prefix);
			}

			@Override
			public int getMaxStar(CollectionModel model) {
				// Three stars per award model, as for CHARA.
				return model.awardModels.size * 3;
			}

			@Override
			public Star getStar(RootStage rootStage, boolean usePlaceholder) {
				if (usePlaceholder) {
					return Star.smallPurple(rootStage);
				} else {
					return Star.largePurple(rootStage);
				}
			}
		};

		/**
		 * Identifier passed to CollectionManager and CollectionDataHolder; it is neither the
		 * ordinal nor the display order.
		 */
		public final int index;
		private final float scale;
		private final float offsetX;
		private final float offsetY;
		private final String localizeKey;
		/**
		 * Same as localizeKey unless a distinct second key was given to the constructor.
		 */
		private final String nowrapLocalizeKey;
		private final int orders;

		Type(int index, float scale, float offsetX, float offsetY, String key, int orders) {
			// The single-key form reuses the key as the nowrap key.
			this(index, scale, offsetX, offsetY, key, key, orders);
		}

		Type(int index, float scale, float offsetX, float offsetY, String key, String second, int orders) {
			this.index = index;
			this.scale = scale;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.localizeKey = key;
			this.nowrapLocalizeKey = second;
			this.orders = orders;
		}

		public Star getStar(RootStage rootStage) {
			// The one-argument form always returns the large, non-placeholder star.
			return getStar(rootStage, false);
		}

		public int getStarCount(GameData gameData) {
			// getStarCount and getStarDisplayCount both delegate to CollectionManager with this
			// type's index; they differ only in which CollectionManager method they call.
			return CollectionManager.getStar(gameData, index);
		}

		public int getStarDisplayCount(GameData gameData) {
			return CollectionManager.getStarDisplay(gameData, index);
		}

		abstract Actor getIconImage(RootStage rootStage);
		public abstract String getRewardText(String prefix);
		public abstract int getMaxStar(CollectionModel model);
		public abstract Star getStar(RootStage rootStage, boolean usePlaceholder);

		public float getScale() {
			return scale;
		}

		public float getOffsetX() {
			return offsetX;
		}

		public float getOffsetY() {
			return offsetY;
		}

		public String getLocalizeKey() {
			return localizeKey;
		}

		public String getNowrapLocalizeKey() {
			return nowrapLocalizeKey;
		}

		public int getOrders(GameData gameData) {
			// The gameData argument is ignored; the fixed order from the constructor is returned.
			return orders;
		}

		// 表示順に一致するタイプを返す。なければnull
		public static Type findByOrders(int orders) {
			// The orders values 0 to 5 are each used once, so at most one constant matches:
			// findByOrders(2) returns HOME, and 6 returns null.
			for (Type type : Type.values()) {
				if (type.orders == orders) {
					return type;
				}
			}
			return null;
		}
	}
}
