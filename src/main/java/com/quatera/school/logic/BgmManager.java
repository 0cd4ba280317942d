/*
 * Controls background music: play by name, pause, resume, stop, per-frame act, dispose.
 */
package com.quatera.school.logic;

public interface BgmManager {
	public void act(float delta);

	public void play(final String bgm);

	public void stop();

	public void pause();

	public void resume();

	public void dispose();
}
