/*
 * Checks text typed into the platform text-input dialog against a regular expression. A mismatch
 * reopens the same dialog with an empty field. A full match hands the text to the callback, which
 * is posted to the game thread through the root stage's environment. Cancelling does nothing.
 */
package com.quatera.school.scene.transfer.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CodeInputListener implements Input.TextInputListener {

	interface OnMatchesListener {
		void onMatches(String text);
	}

	private final RootStage rootStage;
	private final String title;
	private final Pattern pattern;
	private final OnMatchesListener listener;

	public CodeInputListener(RootStage rootStage, String title, Pattern pattern, OnMatchesListener listener) {
		this.rootStage = rootStage;
		this.title = title;
		this.pattern = pattern;
		this.listener = listener;
	}

	@Override
	public void input(String text) {
		Matcher matcher = pattern.matcher(text);

		// Ask again until the input matches the expected format
		if (!matcher.matches()) {
			Logger.debug("コード間違い");
			// Empty text and hint discard the rejected entry, so the prompt repeats until the
			// input matches or the user cancels.
			Gdx.input.getTextInput(this, title, "", "");
			return;
		}
		if (listener != null) {
			// The callback is posted to the game thread rather than run on the thread that
			// delivered the input, so it can update actors.
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					listener.onMatches(text);
				}
			});
		}
	}

	@Override
	public void canceled() {
	}
}
