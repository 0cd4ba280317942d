/*
 * Singleton holder that loads the "quest" table into Quest rows.
 */
package com.quatera.school.entity.staticdata;

public class QuestHolder extends AbstractHolder<Quest> {

	public static final QuestHolder INSTANCE = new QuestHolder();

	private QuestHolder() {
		super("quest", Quest.class);
	}
}
