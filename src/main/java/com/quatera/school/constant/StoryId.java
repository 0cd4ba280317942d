package com.quatera.school.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Ids of the tutorial stories (story_id in story_script.json). While any of them has a progress
 * strictly between 0 and 100, purchases are blocked.
 */
public final class StoryId {

	private StoryId() {
	}

	private static final List<Integer> STORY_IDS = Collections.unmodifiableList(Arrays.asList(
			6,  // limited deco tutorial (level 6)
			11, // warehouse
			12, // party
			16, // mailbox
			19, // gacha character
			20, // character house
			21, // recycle
			22, // ticket trade
			23  // roulette ticket
	));

	public static List<Integer> getStoryIdList() {
		return STORY_IDS;
	}
}
