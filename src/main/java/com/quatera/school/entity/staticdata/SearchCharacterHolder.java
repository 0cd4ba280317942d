/*
 * Singleton holder for SearchCharacter rows, handing the name "search_character" and the row class
 * to the shared base.
 */
package com.quatera.school.entity.staticdata;

public class SearchCharacterHolder extends AbstractHolder<SearchCharacter> {
	public static final SearchCharacterHolder INSTANCE = new SearchCharacterHolder();

	public SearchCharacterHolder() {
		super("search_character", SearchCharacter.class);
	}
}
