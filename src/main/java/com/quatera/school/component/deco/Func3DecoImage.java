/*
 * Draws a function decoration as up to five stacked sprite layers whose content depends on a
 * numeric state: a disabled image, a default image, a looping active animation in state 2, or a
 * one-shot start animation for one character in state 3. setupImage builds every sprite and
 * animation from the deco and chara atlases and must run before setState. setState records the
 * state and character, then calls refresh to place each layer's first frame. A repeating action
 * swaps frames from stateTime, which act advances, and draw stacks the layers while shifting and
 * fading the character layer in state 3.
 */
package com.quatera.school.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.AnimationLink;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.framework.Logger;
import com.quatera.school.logic.UserDataManager;

public class Func3DecoImage extends DecoImage implements DecoState {
	private final TextureAtlas decoAtlas;
	private final TextureAtlas charaAtlas;

	/**
	 * Looping animations for state 2, one per layer index 0–3; an entry stays null when its layer
	 * yields no frames.
	 */
	TextureRegionAnimation[] animes = new TextureRegionAnimation[4];
	/**
	 * One-shot start animations keyed by character id, each array holding five slots in draw-index
	 * order; a slot stays null when its layer is null or empty.
	 */
	public IntMap<TextureRegionAnimation[]> startAnimes = new IntMap<>();
	TextureAtlas.AtlasSprite defaultImage;
	TextureAtlas.AtlasSprite disabledImage;

	/**
	 * Shift for the character layer in state 3, taken from chara_position and applied at 0.7 scale
	 * in draw.
	 */
	float[] offsetPosition = new float[2];
	/**
	 * Layer index that gets the state 3 shift and fade, chara_priority minus one; -1 matches no
	 * layer.
	 */
	int charaIndex = -1;
	private int state;
	private GameData gameData;
	/**
	 * Function level at the last refresh, so setState redraws when the level changes even if the
	 * state does not.
	 */
	private int funcLv;
	/**
	 * Seconds since the last state change; it starts at -0.25 for state 3 to leave a fade-in
	 * window before frames advance.
	 */
	public float stateTime;
	int targetCharaId = -1;

	public Func3DecoImage(AssetManager assetManager, Shop shop) {
		super(assetManager, shop);
		this.decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
		this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);

		this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
		// After each 0.033 s delay, picks the current frame for the animated states; other states
		// keep what refresh set. Negative stateTime is clamped to 0, so the first frame holds
		// during the fade-in.
		this.addAction(Actions.forever(Actions.delay(0.033f, Actions.run(new Runnable() {
			@Override
			public void run() {
				switch (state) {
					case 2:
						for (int i = 0; i < 4; i++) {
//							 タイミング判定
							if (animes[i] != null) {
								TextureRegion tr = animes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
								if (tr != null) {
									layers[i] = (TextureAtlas.AtlasSprite) tr;
								} else {
									layers[i] = null;
								}
							}
						}
						break;
					case 3:
						for (int i = 0; i < 5; i++) {
//							 タイミング判定
							if (startAnimes.get(targetCharaId)[i] != null) {
								TextureRegion tr = startAnimes.get(targetCharaId)[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
								if (tr == null) {
									layers[i] = null;
								} else {
									layers[i] = (TextureAtlas.AtlasSprite) tr;
								}
							}
						}
						break;
					default:
					break;
				}
			}
		}))));
	}


	@Override
	public void setupImage() {
		// The disabled name is used as the region name as is, while the default name is lowercased
		// with ".png" removed, e.g. "Desk_A.PNG" becomes "desk_a".
		String disabledFile = func.disabled_file;
		TextureAtlas.AtlasRegion ar = decoAtlas.findRegion(disabledFile);
		disabledImage = new TextureAtlas.AtlasSprite(ar);

		String defaultFile = func.default_asset_file1;
		defaultFile = defaultFile.toLowerCase().replace(".png", "");
		ar = decoAtlas.findRegion(defaultFile);
		defaultImage = new TextureAtlas.AtlasSprite(ar);


		// layerの数だけループ
		AnimationLink link = AnimationLinkHolder.INSTANCE.findActiveFunc(shop.id, 1);
		// Index j maps to layer1..layer4. Names starting with "c" are looked up in the chara atlas
		// with the prefix removed, e.g. "cface01" becomes "face01". Null names and missing regions
		// stay as null frames so later frames keep their timing.
		for (int j = 0; j < 4; j++) {
			String[] layer = null;
			switch (j) {
				case 1:
					layer = link.layer2;
					break;
				case 2:
					layer = link.layer3;
					break;
				case 3:
					layer = link.layer4;
					break;
				default:
					layer = link.layer1;
			}
			Array<TextureAtlas.AtlasSprite> frames = new Array<TextureAtlas.AtlasSprite>(true, 16, TextureAtlas.AtlasSprite.class);
			if (layer != null && layer.length > 0) {
				for (String l : layer) {
					if (l == null) {
						frames.add(null);
					} else {
						TextureAtlas tmpatlas = decoAtlas;
						String tmpl = l;
						if (l.startsWith("c")) {
							tmpatlas = charaAtlas;
							tmpl = l.substring(1);
						}
						ar = tmpatlas.findRegion(tmpl);
						if (ar == null) {
							frames.add(null);
						} else {
							frames.add(new com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite(ar));
						}
					}
				}
			}
			if (frames.size > 0) {
				// anime_speed is milliseconds per frame: 100 gives 0.1 s.
				TextureRegionAnimation anime = new TextureRegionAnimation(link.anime_speed / 1000f, frames,
						Animation.PlayMode.LOOP);
				animes[j] = anime;
			}
		}

		// 開始Anime
		Array<AnimationLink> startList = AnimationLinkHolder.INSTANCE.findStartFunc(shop.id, 1);
		for (AnimationLink entry : startList) {
			startAnimes.put(entry.chara_id, new TextureRegionAnimation[5]);
			Array<String[]> layerList = new Array<String[]>();
			layerList.add(entry.layer1);
			layerList.add(entry.layer2);
			layerList.add(entry.layer3);
			layerList.add(entry.layer4);
			// The character layer is inserted at chara_priority minus one, pushing later layers
			// down. Priority 2 gives layer1, chara, layer2, layer3, layer4. With priority 0 only
			// four entries exist, and slot 4 stays empty.
			if (entry.chara_priority > 0) {
				layerList.insert(entry.chara_priority - 1, entry.chara_layer);
			}
			// Every layer gets the first entry's length times loop_num frames, so all layers end
			// together. A first entry of 4 frames with loop_num 3 gives 12, and a 5-frame layer is
			// cycled as 1–5, 1–5, 1–2. With priority 1 the first entry is the character layer.
			int amariNum = layerList.first().length;
			int loop_num = amariNum * entry.loop_num;
			int index = 0;
			for (String[] layer : layerList) {
				try {
					Array<TextureAtlas.AtlasSprite> frames = new Array<TextureAtlas.AtlasSprite>(true, 16, TextureAtlas.AtlasSprite.class);
					if (layer != null && layer.length > 0) {
						int setint = 0;
						// layerを繰り返し、loop_num枚に達するまでフレームを追加
						loop:
						while (true) {
							for (String l : layer) {
								TextureAtlas.AtlasSprite currentTex = getFrame(l);
								frames.add(currentTex);
								setint++;
								if (setint >= loop_num) {
									break loop;
								}
							}
						}
					}
					if (frames.size > 0) {
						TextureRegionAnimation anime = new TextureRegionAnimation(entry.anime_speed / 1000f, frames, Animation.PlayMode.NORMAL);
						startAnimes.get(entry.chara_id)[index] = anime;
					}
				} catch (Throwable t) {
					throw t;
				}
				// The index advances for empty layers too, so each slot keeps its draw position.
				index++;
			}
		}

		// The actor starts on the disabled image, and its size and origin come from that image at
		// BASE_SCALE for every state.
		this.layers[0] = disabledImage;
		setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
		setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
		setScale(BASE_SCALE);
	}


	/**
	 * Same "c" prefix rule as above. A null name or a missing region gives null, and only the
	 * missing region is logged.
	 */
	private TextureAtlas.AtlasSprite getFrame(String name) {
		if (name == null) {
			return null;
		}
		TextureAtlas tmpatlas = decoAtlas;
		String tmpl = name;
		if (name.startsWith("c")) {
			tmpatlas = charaAtlas;
			tmpl = name.substring(1);
		}
		TextureAtlas.AtlasRegion ar = tmpatlas.findRegion(tmpl);
		if (ar == null) {
			Logger.debug("[ERROR] texture not found /region=" + name);
			return null;
		}
		return new TextureAtlas.AtlasSprite(ar);
	}

	@Override
	public void setState(GameData context, int charaId, int state) {
		int newLevel = UserDataManager.getFunctionLevel(context, func.id);
		targetCharaId = charaId;
		if (this.state == state && this.funcLv == newLevel) {
			return;
		}

		if (state == 3) {
			stateTime = -0.25f;
		} else {
			stateTime = 0;
		}

		this.state = state;
		funcLv = newLevel;
		refresh();


	}

	public int getState() {
		return state;
	}

	/**
	 * Sets each layer's first image for the current state. Any state other than 0, 2 or 3 shows
	 * the default image alone.
	 */
	private void refresh() {
		switch (state) {
			case 0:
				this.layers[0] = disabledImage;
				layers[4] = null;
				layers[3] = null;
				layers[2] = null;
				layers[1] = null;
				break;
			case 2:
				for (int j = 0; j < 4; j++) {
					TextureRegionAnimation anime = animes[j];
					if (anime == null) {
						layers[j] = null;
					} else {
						// 最初の顔
						layers[j] = (TextureAtlas.AtlasSprite) anime.getKeyFrame(0);
					}
				}
				this.layers[4] = null;
				break;
			case 3:
				// Offset and character layer index come from the start link for the target
				// character; fewer than two positions means no shift.
				AnimationLink link = AnimationLinkHolder.INSTANCE.getStartFuncAnimationLink(targetCharaId, shop.id);

				if (link.chara_position.length < 2) {
					offsetPosition[0] = 0f;
					offsetPosition[1] = 0f;
				} else {
					offsetPosition[0] = link.chara_position[0];
					offsetPosition[1] = link.chara_position[1];
				}
				charaIndex = link.chara_priority - 1;
				Logger.debug("state set 3" + "/offset = " + offsetPosition[0] + "," + offsetPosition[1]);


				// 最初の顔
				for (int j = 0; j < 5; j++) {
					TextureRegionAnimation anime = startAnimes.get(targetCharaId)[j];
					if (anime == null) {
						layers[j] = null;
					} else {
						layers[j] = (TextureAtlas.AtlasSprite) anime.getKeyFrame(0);
					}
				}
				break;
			default:
				this.layers[0] = defaultImage;
				layers[4] = null;
				layers[3] = null;
				layers[2] = null;
				layers[1] = null;
		}
	}

	@Override
	public void act(float delta) {
		// Time advances before super.act so the frame action run in the same step sees it.
		stateTime += delta;
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Indices run downward, so layer 0 is drawn last and sits on top.
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] == null) {
				continue;
			}
			float drawX = getX();
			float drawY = getY();
			TextureAtlas.AtlasSprite tr = layers[i];
			// setColor restores the actor's alpha on every draw, so the fades below only take
			// effect while their conditions hold.
			tr.setColor(this.getColor());
			tr.setScale(this.getScaleX(), this.getScaleY());
			tr.setOrigin(this.getOriginX(), this.getOriginY());
			// Centers the sprite horizontally: actor width 100 at scale 1 with sprite width 60
			// adds 50 − 30 = 20.
			drawX += (getWidth() / 2) * getScaleX() - (tr.getWidth() / 2) * tr.getScaleX();

			// 出勤時主要キャラ体位置は調整
			if (state == 3) {
				if (i == charaIndex) {
					// An offset of (100, 40) moves the sprite by (70, 28).
					drawX += offsetPosition[0] * 0.7f;
					drawY += offsetPosition[1] * 0.7f;
				}
				if (i == charaIndex) {
					if (stateTime < 0) {
						// Fade-in over the first 0.25 s: stateTime −0.25 gives alpha 0, −0.125
						// gives 0.5, and at 0 this branch stops.
						float a = stateTime * 4f + 1f;
						if (a < 0) {
							a = 0;
						}
						tr.setAlpha(a);
					}
					if (stateTime > getAnimationTime(targetCharaId)) {
						// Fade-out after the start animation length T: T + 0.125 gives 0.5, and
						// from T + 0.25 on the alpha is clamped to 0.
						float a = 1.0f - (stateTime - getAnimationTime(targetCharaId)) * 4f;
						if (a < 0) {
							a = 0;
						}
						if (a > 1) {
							a = 1;
						}
						tr.setAlpha(a);
					}
				}
			}
			tr.setFlip(isFlip, false);
			tr.setPosition(drawX, drawY);
			tr.draw(batch, parentAlpha);
		}
	}

	public float getAnimationTime(int charaId) {
		// Frame count times frame duration, e.g. 12 frames at 0.1 s gives 1.2 s. Every non-empty
		// slot of an entry shares one frame count and speed, so slot 0 stands for the whole start
		// animation.
		TextureRegionAnimation anime = startAnimes.get(charaId)[0];
		Object[] frames = anime.getKeyFrames();
		float time = frames.length * anime.getFrameDuration();
		return time;
	}
}
