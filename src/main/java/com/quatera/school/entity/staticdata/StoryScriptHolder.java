/*
 * Singleton holder for StoryScript rows that gathers every step of one story.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class StoryScriptHolder extends AbstractHolder<StoryScript> {
	public static final StoryScriptHolder INSTANCE = new StoryScriptHolder();

	public StoryScriptHolder() {
		super("story_script", StoryScript.class);
	}

	/**
	 * Keeps findAll order and sorts nothing itself; a caller that needs steps in id order can sort
	 * with the id-based compareTo.
	 */
	public Array<StoryScript> findByStoryId(int storyId) {
		Array<StoryScript> res = new Array<StoryScript>();
		for (StoryScript s : findAll()) {
			if (s.story_id == storyId) {
				res.add(s);
			}
		}

		return res;
	}
}
