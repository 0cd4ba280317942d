/*
 * Runs an asset download for a fixed list and exposes progress and a completion flag to the game
 * loop. Progress and completion are written on the game thread through runGameThread, so the loop
 * reads them without crossing threads. A failure is handed straight to the given Runnable.
 */
package com.quatera.school.scene.title.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.download.AssetDownloadManager;

public class DownloadModel {

	private final Array<AssetInfo> downloadList;
	public float progress;
	private boolean complete;

	public DownloadModel(Array<AssetInfo> downloadList) {
		this.downloadList = downloadList;
	}

	public void download(final RootStage rootStage, final Runnable onFailure) {
		AssetDownloadManager.download(rootStage, downloadList, new AssetDownloadManager.AssetDownloadCallback() {
			@Override
			public void inProgress(final float progress) {
				rootStage.environment.runGameThread(new Runnable() {
					public void run() {
						// Each progress report is marshalled to the game thread before the public
						// field is overwritten.
						DownloadModel.this.progress = progress;
					}
				});
			}

			@Override
			public void onComplete() {
				rootStage.environment.runGameThread(new Runnable() {
					public void run() {
						// Completion forces progress to exactly 1, even if the last progress
						// report was lower.
						DownloadModel.this.progress = 1f;
						complete = true;
					}
				});
			}

			@Override
			public void onFailure() {
				// Unlike the other two callbacks, this one is not marshalled; onFailure runs on
				// whichever thread the download manager uses, and complete stays false.
				onFailure.run();
			}
		});
	}

	public boolean isComplete() {
		return complete;
	}

}
