/*
 * Plays one background track at a time from internal bgm/<name>.mp3 files, respects the user's BGM
 * setting, and fades the volume in and out around each track's configured play time. play replaces
 * the current Music unless that same name is already playing. stop clears the name so that resume
 * does nothing, while pause keeps it. act must be called every frame to drive the fades, and
 * innerResume starts playback at volume zero so the fade-in begins silent.
 */
package com.quatera.school;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.quatera.school.constant.Constants;
import com.quatera.school.entity.GameData;
import com.quatera.school.logic.BgmManager;

class BgmManagerImpl implements BgmManager {
	private static final String EXT = "mp3";
	Music currentBgm;
    private final GameData gameData;
	private float playTime;
    private String playingBgm = "";

	public BgmManagerImpl(GameData gameData) {
		this.gameData = gameData;
	}

	@Override
	public void play(String bgmName) {
		// With BGM disabled nothing changes, not even which track is current.
		if(!gameData.localSaveData.setting_data.bgm) return;
		// Asking for the track already playing is a no-op, so it does not restart.
		if(bgmName.equals(this.playingBgm)) return;
		innerStop();
		this.playingBgm = bgmName;
		this.playTime = Constants.Bgm.getPlayTime(bgmName);
		this.createPlayer(bgmName);
		this.innerResume();
	}

	@Override
	public void stop() {
		playingBgm = "";
		innerStop();
	}

	@Override
	public void pause() {
		innerPause();
	}

	@Override
	public void resume() {
		if("".equals(playingBgm)) return;
		innerResume();
	}

	private void innerStop() {
		if(currentBgm != null) {
			currentBgm.stop();
			currentBgm.dispose();
			currentBgm = null;
		}
	}

	private void innerPause() {
		if(currentBgm != null && currentBgm.isPlaying()) {
			currentBgm.pause();
		}
	}

	private void innerResume() {
		if(currentBgm != null) {
			currentBgm.play();
			currentBgm.setVolume(0);
		}
	}

	private void createPlayer(String bgmName) {
		FileHandle file = Gdx.files.internal("bgm/" + bgmName + "." + EXT);
		Music currentBgm = Gdx.audio.newMusic(file);
		if("title".equals(bgmName)) {
			currentBgm.setLooping(false);
		}else if("home".equals(bgmName)){
			currentBgm.setLooping(false);
			// The home track is not looped by Music; instead it rewinds and plays again when it
			// completes.
			currentBgm.setOnCompletionListener(new Music.OnCompletionListener() {

				@Override
				public void onCompletion(Music music) {
					music.setPosition(0);
					music.play();
				}
			});
		}else{
			currentBgm.setLooping(true);
		}

		this.currentBgm = currentBgm;
	}

	@Override
	public void act(float delta) {
		if(currentBgm != null && currentBgm.isPlaying()) {
			float pos = currentBgm.getPosition();
			// Once the position passes playTime, no volume is set, so the last fade-out value
			// stays.
			if(playTime < pos) return;

			final float CHANGE_TIME = 0.5f;
			final float MAX_VOLUME = 1;
			// Fade-in: at pos 0.25 the volume is 0.25 / 0.5 = 0.5, and it is capped at 1 from 0.5
			// onward. The window runs to 0.55 so that the full value actually gets set.
			if(0 <= pos && pos <= 0.55f) {//前半
				float vol = Math.min(MAX_VOLUME, (pos / (CHANGE_TIME)));
				currentBgm.setVolume(vol);
			}else if(playTime - CHANGE_TIME <= pos && pos <= playTime) {//後半
				// Fade-out over the last half second before playTime: with playTime 60 and pos
				// 59.8, the volume is 0.2 / 0.5 = 0.4.
				float vol = Math.max(0, ((playTime - pos) / (CHANGE_TIME)));
				currentBgm.setVolume(vol);
			}else if(currentBgm.getVolume() != MAX_VOLUME){
				currentBgm.setVolume(MAX_VOLUME);
			}
		}
	}

	@Override
	public void dispose() {
		innerStop();
	}
}
