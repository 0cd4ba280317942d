/*
 * Holder for animation_link rows that finds links by shop, character, animation type and mode
 * through linear scans in file order. find returns the first row that matches all four values.
 * findActiveFunc, findTap and findAnimationDeco are fixed calls to find with chara 0 and modes 2,
 * 1 and 0. findStartFunc reads the shop's FunctionDeco entry to pick the mode, so
 * FunctionDecoHolder must already hold that shop.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.framework.Logger;

public class AnimationLinkHolder extends AbstractHolder<AnimationLink> {
	public static final AnimationLinkHolder INSTANCE = new AnimationLinkHolder();

	public AnimationLinkHolder() {
		super("animation_link", AnimationLink.class);
	}

	public Array<AnimationLink> getCharas(int shop_id) {
		Array<AnimationLink> out = new Array<>(AnimationLink.class);
		for (AnimationLink link : INSTANCE.map.values()) {
			if (link.shop_id == shop_id && link.animation_mode == 1) {
				out.add(link);
			}
		}
		out.sort();
		return out;
	}

	public AnimationLink find(int shop_id, int chara_id, int animation_type, int animation_mode) {
		for (AnimationLink link : INSTANCE.map.values()) {
			if (link.shop_id == shop_id &&
					link.chara_id == chara_id &&
					link.animation_type == animation_type &&
					link.animation_mode == animation_mode) {
				return link;
			}
		}
		Logger.debug("NOT FOUND LINK:shopId=" + shop_id + "/chara=" + chara_id + "/type=" + animation_type + "/mode:" + animation_mode);
		return null;
	}

	public Array<AnimationLink> findStartFunc(int shop_id, int animation_type) {
		// A function_type of 2 selects mode 3 and any other value selects mode 1; for example, a
		// shop with function_type 5 gets its mode-1 links. The shop's FunctionDeco entry is
		// dereferenced directly, so it must exist.
		final int animation_mode = FunctionDecoHolder.INSTANCE.findByShopId(shop_id).function_type == 2 ? 3 : 1;

		Array<AnimationLink> out = new Array<>();
		for (AnimationLink link : INSTANCE.map.values()) {
			if (link.shop_id == shop_id && link.animation_type == animation_type && link.animation_mode == animation_mode) {
				out.add(link);
			}
		}
		// An empty result is logged but still returned as an empty Array, never null.
		if (out.size == 0) {
			Logger.debug("NOT FOUND LINK:shopId=" + shop_id + "/type=" + animation_type);
		}
		return out;
	}


	/**
	 * 【起動機能】起動ブロック
	 */
	public AnimationLink getStartFuncAnimationLink(int chara_id, int shop_id) {
		// Ignores type and mode, so the first row in file order for this character and shop wins.
		for (AnimationLink link : INSTANCE.map.values()) {
			if (link.shop_id == shop_id &&
					link.chara_id == chara_id) {
				return link;
			}
		}
		return null;
	}

	public AnimationLink findActiveFunc(int shop_id, int animation_type) {
		return find(shop_id, 0, animation_type, 2);
	}

	public AnimationLink findTap(int shop_id) {
		return find(shop_id, 0, 0, 1);
	}

	public AnimationLink findAnimationDeco(int shop_id) {
		return find(shop_id, 0, 0, 0);
	}

	public Array<AnimationLink> findPick(int shop_id) {
		// Pick links are the start-function links of animation type 0, so they follow the same
		// mode choice.
		return findStartFunc(shop_id, 0);
	}
}
