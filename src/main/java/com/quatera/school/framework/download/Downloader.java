/*
 * Downloads a list of assets one after another. Each instance handles the head of its list and
 * posts a PartialDownloader through the connection manager. On success it compares the reported
 * checksum with the asset's hex hash and then creates a new Downloader for the rest of the list.
 * Progress covers the whole batch and is based on the size of the full list. A checksum mismatch
 * or a request failure stops the chain and reports failure.
 */
package com.quatera.school.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.PartialDownloader;
import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

import java.util.Arrays;

class Downloader {
	/**
	 * Assets still to fetch after head. The constructor copies the input, so the caller's array is
	 * left untouched.
	 */
	final Array<AssetInfo> tail;
	final AssetInfo head;
	final FileHandle root;
	final RootStage rootStage;
	final AssetDownloadManager.AssetDownloadCallback callback;
	/**
	 * The full original list, used here only for its size in the progress arithmetic.
	 */
	final Array downloadList;

	Downloader(final Array<AssetInfo> list, Array<AssetInfo> downloadList, final FileHandle root, final RootStage rootStage, final AssetDownloadManager.AssetDownloadCallback callback) {
		this.downloadList = downloadList;
		this.root = root;
		this.rootStage = rootStage;
		this.callback = callback;

		final Array<AssetInfo> innerArray = new Array<AssetInfo>(list);
		// libGDX Array.removeIndex(0) throws on an empty array, so callers must pass at least one
		// asset.
		head = innerArray.removeIndex(0);
		tail = innerArray;
	}

	void download() {
		Logger.debug("Start download " + head.fileName + " from " + head.url);
		// Fraction of the batch already finished. Example: with 4 assets and a tail of 1, this is
		// the third file, so base = (4 - 1 - 1) / 4 = 0.5, and this file adds up to 0.25.
		final float baseRatio = (downloadList.size - tail.size - 1) * (1f / downloadList.size);
		final float parentMaxRatio = 1f / downloadList.size;
		final FileHandle downloadFile = AssetDownloadManager.getDownloadFile(root, head);

		final FileHandle cacheDirectory = rootStage.environment.getCacheDirectory();
		final PartialDownloader partialDownloader = new PartialDownloader(head.url, head.fileSize, downloadFile, cacheDirectory) {
			@Override
			public void inProgress(final long downloadedLength, final long contentLength) {
				// A zero or unknown content length counts as no progress within the file, which
				// avoids a division by zero.
				final float inChildRatio = contentLength > 0 ? downloadedLength / (float)contentLength : 0;
				final float progress = baseRatio + parentMaxRatio * inChildRatio;
				callback.inProgress(progress);
			}

			@Override
			public void onComplete(final long downloadedLength, final byte[] checksum) {
				// head.hash is hex text, compared byte for byte with the checksum that
				// PartialDownloader reports.
				final byte[] expected = AssetDownloadManager.hexStringToBytes(head.hash);
				if (!Arrays.equals(expected, checksum)) {
					Logger.debug("Failed checksum");
					callback.onFailure();
				} else {
					if (tail.size == 0) {
						callback.onComplete();
					} else {
						// Each next file starts only after this one passes its checksum, so only
						// one request is in flight at a time.
						new Downloader(tail, downloadList, root, rootStage, callback).download();
					}
				}
			}

			@Override
			public void onFailure(final int statusCode, final byte[] responseBody) {
				callback.onFailure();
			}
		};
		rootStage.connectionManager.post(partialDownloader);
	}
}
