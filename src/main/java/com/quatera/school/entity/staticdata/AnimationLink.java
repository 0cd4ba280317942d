/*
 * Static-data row from animation_link.json that ties a shop_id and a chara_id to an animation_type
 * and an animation_mode. It also carries loop, start, speed and priority numbers, an int position
 * array, and string arrays for the character layer, its flipped form and four further layers.
 * AnimationLinkHolder matches rows on shop_id, chara_id, animation_type and animation_mode. Its
 * tap, deco and active-function lookups use chara_id 0.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * animation_link
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationLink implements Comparable<AnimationLink> {
	public int id;
	public int shop_id;
	public int chara_id;
	public int animation_type;
	public int loop_num;
	public int animation_mode;
	public int link_id;
	public int anime_start;
	public int anime_speed;
	public int chara_priority;
	public int[] chara_position;
	public String[] chara_layer;
	public String[] chara_layer_flip;
	public String[] layer1;
	public String[] layer2;
	public String[] layer3;
	public String[] layer4;

	@Override
	public int compareTo(AnimationLink o) {
		// Ascending id order, which getCharas relies on when it sorts its result.
		return id - o.id;
	}

	@Override
	public String toString() {
		return "AnimationLink{" +
				"id=" + id +
				", shop_id=" + shop_id +
				", chara_id=" + chara_id +
				", animation_type=" + animation_type +
				", loop_num=" + loop_num +
				", animation_mode=" + animation_mode +
				", link_id=" + link_id +
				", anime_start=" + anime_start +
				", anime_speed=" + anime_speed +
				", chara_priority=" + chara_priority +
				", chara_position=" + Arrays.toString(chara_position) +
				", chara_layer=" + Arrays.toString(chara_layer) +
				", chara_layer_flip=" + Arrays.toString(chara_layer_flip) +
				", layer1=" + Arrays.toString(layer1) +
				", layer2=" + Arrays.toString(layer2) +
				", layer3=" + Arrays.toString(layer3) +
				", layer4=" + Arrays.toString(layer4) +
				'}';
	}
}
