/*
 * Draws a function decoration as up to five stacked sprite layers chosen by a numeric state: the
 * disabled image, one or two default images, a looping active animation in state 2, or a one-shot
 * start animation for one character in state 3. setupImage loads all sprites and animations from
 * the deco and chara atlases and must run before setState. setState assigns the first frame of
 * each layer. A repeating action advances frames from stateTime, which act updates. draw stacks
 * the layers, shifting and fading the character layer while the start animation plays.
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

public class Func4DecoImage extends DecoImage implements DecoState {
	private final TextureAtlas decoAtlas;
	private final TextureAtlas charaAtlas;

	/**
	 * Looping state 2 animations, one per layer index 0–3; an entry stays null when its layer
	 * yields no frames.
	 */
	TextureRegionAnimation[] animes = new TextureRegionAnimation[4];
	/**
	 * State 3 animations per character id, five slots each in draw-index order; empty layers leave
	 * their slot null.
	 */
	IntMap<TextureRegionAnimation[]> startAnimes = new IntMap<>();
	TextureAtlas.AtlasSprite defaultImage;
	TextureAtlas.AtlasSprite defaultImage2;
	TextureAtlas.AtlasSprite disabledImage;

	/**
	 * Character layer shift for state 3 from chara_position, scaled by 0.7 when drawn.
	 */
	float[] offsetPosition = new float[2];
	/**
	 * Layer index that receives the state 3 shift and fade; -1 matches no layer.
	 */
	int charaIndex = -1;
	private int state;
	/**
	 * Time since the last state change; it starts at -0.25 in state 3, which opens the fade-in
	 * window.
	 */
	float stateTime;
	int targetCharaId;

	public Func4DecoImage(AssetManager assetManager, Shop shop) {
		super(assetManager, shop);
		this.decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
		this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);

		this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
		// Every 0.033 s picks frames for states 2 and 3. Each slot is cleared first, so a slot
		// without an animation draws nothing. Negative time is read as 0.
		this.addAction(Actions.forever(Actions.delay(0.033f, Actions.run(new Runnable() {
			@Override
			public void run() {
				switch (state) {
					case 2:
						for (int i = 0; i < 4; i++) {
							// タイミング判定
							layers[i] = null;
							if (animes[i] != null) {
								TextureRegion tr = animes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
								layers[i] = (TextureAtlas.AtlasSprite) tr;
							}
						}
						break;
					case 3:
						for (int i = 0; i < 5; i++) {
							// タイミング判定
							if (startAnimes.get(targetCharaId)[i] == null) {
								layers[i] = null;
							} else {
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
		String disabledFile = func.disabled_file;
		TextureAtlas.AtlasRegion ar = decoAtlas.findRegion(disabledFile);
		disabledImage = new TextureAtlas.AtlasSprite(ar);

		String defaultFile = func.default_asset_file1;
		// The name is lowercased with ".png" removed, e.g. "Desk_A.PNG" gives "desk_a". The
		// disabled name is used unchanged.
		defaultFile = defaultFile.toLowerCase().replace(".png", "");
		ar = decoAtlas.findRegion(defaultFile);
		defaultImage = new TextureAtlas.AtlasSprite(ar);

		String defaultFile2 = func.default_asset_file2;
		defaultFile2 = defaultFile2.toLowerCase().replace(".png", "");
		TextureAtlas.AtlasRegion ar2 = decoAtlas.findRegion(defaultFile2);
		// The second default image is optional; if its region is missing, layer 1 stays empty in
		// the default state.
		if (ar2 != null) {
			defaultImage2 = new TextureAtlas.AtlasSprite(ar2);
		}

		// layerの数だけループ
		AnimationLink link = AnimationLinkHolder.INSTANCE.findActiveFunc(shop.id, 0);
		// Layers 1–4 of the active link become slots 0–3. A "c" prefix selects the chara atlas
		// with the prefix dropped. Unresolved names add null frames so the timing of later frames
		// holds.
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
			Array<TextureAtlas.AtlasSprite> frames = new Array<TextureAtlas.AtlasSprite>();
			if (layer != null) {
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
				// anime_speed is milliseconds per frame, e.g. 50 gives 0.05 s.
				TextureRegionAnimation anime = new TextureRegionAnimation(link.anime_speed / 1000f, frames,
						Animation.PlayMode.LOOP);
				animes[j] = anime;
			}
		}

		// 開始Anime
		Array<AnimationLink> startList = AnimationLinkHolder.INSTANCE.findStartFunc(shop.id, 0);
		for (AnimationLink entry : startList) {
			startAnimes.put(entry.chara_id, new TextureRegionAnimation[5]);
			Array<String[]> layerList = new Array<>();
			layerList.add(entry.layer1);
			layerList.add(entry.layer2);
			layerList.add(entry.layer3);
			layerList.add(entry.layer4);
			if (entry.chara_priority > 0) {
				// The character layer goes in at chara_priority minus one, shifting the rest.
				// Priority 1 puts it first, and priority 0 leaves slot 4 empty.
				layerList.insert(entry.chara_priority - 1, entry.chara_layer);
			}
			// Each layer is cycled until it has the first entry's length times loop_num frames, so
			// all layers finish together. A 3-frame first entry with loop_num 2 gives 6, and a
			// 4-frame layer becomes 1–4, 1–2.
			int amariNum = layerList.first().length;
			int loop_num = amariNum * entry.loop_num;
			int index = 0;
			for (String[] layer : layerList) {
				try {
					Array<TextureAtlas.AtlasSprite> frames = new Array<TextureAtlas.AtlasSprite>();
					if (layer != null && layer.length != 0) {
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
				// Advances for empty layers too, keeping slot order aligned with the draw index.
				index++;
			}
		}

		// The disabled image sets the actor's size and origin at BASE_SCALE for all states.
		this.layers[0] = disabledImage;
		setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
		setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
		setScale(BASE_SCALE);
	}


	/**
	 * Returns null for a null name or a missing region, logging only the missing region.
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
		// Only a state change triggers a rebuild, and the target character is taken only on
		// entering state 3.
		if (this.state == state) {
			return;
		}
		this.state = state;

		if (state == 3) {
			stateTime = -0.25f;
		} else {
			stateTime = 0;
		}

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
				// Every later tick and draw in state 3 reads this character's start animations.
				this.targetCharaId = charaId;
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
					// Clearing first means a slot without an animation stays empty.
					layers[j] = null;
					TextureRegionAnimation anime = startAnimes.get(targetCharaId)[j];
					if (anime != null) {
						layers[j] = (TextureAtlas.AtlasSprite) anime.getKeyFrame(0);
					}
				}
				break;
			default:
				// The default state shows both default images; layer 1 may be null.
				this.layers[0] = defaultImage;
				this.layers[1] = defaultImage2;
				layers[4] = null;
				layers[3] = null;
				layers[2] = null;
		}
	}

	public int getState() {
		return state;
	}

	@Override
	public void act(float delta) {
		// Advanced before super.act so the frame action sees the new time.
		stateTime += delta;
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Drawn from the highest index down, so layer 0 ends on top.
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] == null) {
				continue;
			}
			float drawX = getX();
			float drawY = getY();
			TextureAtlas.AtlasSprite tr = layers[i];
			// setColor resets alpha each draw, so the fades below only apply inside their windows.
			tr.setColor(this.getColor());
			tr.setScale(this.getScaleX(), this.getScaleY());
			tr.setOrigin(this.getOriginX(), this.getOriginY());
			// Centers horizontally: actor width 80 with sprite width 40 at scale 1 adds 40 − 20 =
			// 20.
			drawX += (getWidth() / 2) * getScaleX() - (tr.getWidth() / 2) * tr.getScaleX();

			// 出勤時主要キャラ体位置は調整
			if (state == 3) {
				if (i == charaIndex) {
					drawX += offsetPosition[0] * 0.7f;
					drawY += offsetPosition[1] * 0.7f;
				}
				if (i == charaIndex) {
					if (stateTime < 0) {
						// stateTime −0.25 gives alpha 0, −0.0625 gives 0.75, then full opacity.
						float a = stateTime * 4f + 1f;
						if (a < 0) {
							a = 0;
						}
						tr.setAlpha(a);
					}
					if (stateTime > getAnimationTime(targetCharaId)) {
						// With duration T, alpha is 0.5 at T + 0.125 and 0 from T + 0.25.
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
		// The duration of slot 0 stands for all slots, which share the same frame count and speed.
		TextureRegionAnimation anime = startAnimes.get(charaId)[0];
		return anime.getAnimationDuration();
	}
}
