/*
 * Static-data row from animation_chara.json that ties a character_id and an animation_id to an int
 * array layer1, an animation type and a speed. Rows sort by id through compareTo.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationChara implements Comparable<AnimationChara> {
	public int id;
	public int character_id;
	public int animation_id;
	public int[] layer1;
	public int animation_type;
	public int speed;

	@Override
	public int compareTo(AnimationChara o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return "AnimationChara{" +
				"id=" + id +
				", character_id=" + character_id +
				", animation_id=" + animation_id +
				", layer1=" + Arrays.toString(layer1) +
				", animation_type=" + animation_type +
				", speed=" + speed +
				'}';
	}
}
