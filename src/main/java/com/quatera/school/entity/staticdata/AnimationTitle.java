/*
 * Static-data row from animation_title.json with position, phase, speed and stop-time values.
 * compareTo orders rows by orders rather than id, so findAll returns them in orders sequence.
 */
package com.quatera.school.entity.staticdata;

@SuppressWarnings("unused")
public class AnimationTitle implements Comparable<AnimationTitle> {
	public int id;
	public int x_position;
	public int y_position;
	public int[] anime_phase;
	public int stop_phase;
	public int anime_speed;
	public int min_stop_sec;
	public int max_stop_sec;
	public int orders;

	@Override
	public int compareTo(AnimationTitle o) {
		return orders - o.orders ;
	}
}
