/*
 * Loads downloaded assets for AssetDownloadManager.load. A new thread extracts each asset's
 * encrypted zip archive and stores every entry, encrypted again with separateEncrypt, as a .dat2
 * file beside the archive. It then walks the asset list one entry at a time. Atlas types are
 * queued in the asset manager as encrypted texture atlases, while single-texture home types are
 * not queued and only get a path pattern recorded. Each step waits on the game thread before the
 * next begins; completion publishes paths in TextureAtlasConstants, and an error deletes extracted
 * files and reports failure. A debug package with local assets enabled bypasses all of this.
 */
package com.quatera.school.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.loaders.CryptoTextureAtlasLoader2;
import com.quatera.school.logic.CryptoUtil;
import com.quatera.school.logic.DebugLogic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class AssetLoader2 {
	/**
	 * loadStartTime is set only after extraction, so the logged duration covers loading alone.
	 */
	long loadEndTime;
	long loadStartTime;
	private final byte[] buffer = new byte[4096];
	private final RootStage rootStage;
	private final Actor actor;
	private final AssetDownloadManager.AssetLoadCallback callback;
	private final FileHandle rootDir;

	public AssetLoader2(final RootStage rootStage, final Actor actor, final AssetDownloadManager.AssetLoadCallback callback) {
		this.rootStage = rootStage;
		this.actor = actor;
		this.callback = callback;
		this.rootDir = AssetDownloadManager.getRootDirectory(rootStage);
	}

	void loadAll() {
		if (PackageType.isDebugModePackage() && DebugLogic.isLocalAsset()) {
			DebugLogic.loadLocalAsset(rootStage.assetManager);
			// Waits with the actor for the local loads queued above, then reports completion.
			// requireNonNull throws if ResourceManager has no instance yet.
			final ResourceManager.LoadingWaiter loadingWaiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
				@Override public void onLoad() {
					callback.onComplete();
				}
			};
			rootStage.environment.runGameThread(new Runnable() {
				@Override public void run() {
					loadingWaiter.waitWith(actor);
				}
			});
			return;
		}
		// Copied because load consumes items from the front, which leaves the session list
		// unchanged.
		final Array<AssetInfo> assetInfoList = new Array<AssetInfo>(rootStage.gameData.sessionData.assetInfoList);
		// Extraction and the first load step run on a new thread; each wait is then handed to the
		// game thread through runGameThread.
		new Thread() {
			@Override
			public void run() {
				try {
					decompressAll(assetInfoList);
				} catch (IOException e) {
					Logger.debug("Failed to decompress.", e);
					// An I/O error in any archive aborts the run before anything is loaded.
					callback.onFailure();
					return;
				}
				loadStartTime = System.currentTimeMillis();
				load(assetInfoList);
			}
		}.start();
	}

	private void decompressAll(final Array<AssetInfo> assetInfoList) throws IOException {
		for (AssetInfo assetInfo : assetInfoList) {
			// Single-texture types count as extracted when their version directory holds any file
			// ending in png.dat2; atlas types count as extracted when the atlas file exists.
			// Anything else is extracted again.
			if (AssetDownloadManager.AssetType.valueOf(assetInfo.assetType).isSingleTextureAsset()) {
				if (AssetDownloadManager.getTextureFile(rootDir, assetInfo).list("png.dat2").length > 0) {
					continue;
				}
			} else {
				if (AssetDownloadManager.getAtlasFile(rootDir, assetInfo).exists()) {
					continue;
				}
			}
			decompress(assetInfo);
		}
	}

	private void decompress(final AssetInfo assetInfo) throws IOException {
		final FileHandle file = AssetDownloadManager.getDownloadFile(this.rootDir, assetInfo);
		Logger.debug("Start decompression of " + file);
		final byte[] secretKey = assetInfo.secretKey.getBytes(ApiConstants.UTF8);
		final byte[] iv = assetInfo.iv.getBytes(ApiConstants.UTF8);
		final InputStream is = CryptoUtil.decryptByAesCfbNoPadding(file.read(), secretKey, iv);
		final ZipInputStream zipStream = new ZipInputStream(is);
		try {
			ZipEntry entry;
			while ((entry = zipStream.getNextEntry()) != null) {
				try {
					if (entry.isDirectory()) {
						continue;
					}
					// Only the base name is kept, so nested entries are flattened into the
					// archive's directory and same-named entries overwrite one another.
					final String filename = new File(entry.getName()).getName();
					// The .dat2 suffix matches what getAtlasFile and the png.dat2 check in
					// decompressAll look for.
					final FileHandle writeFile = file.parent().child(filename + ".dat2");
					Logger.debug("Write " + writeFile);
					// The whole entry is read into memory, then encrypted with the asset's key and
					// IV by separateEncrypt before the file is overwritten.
					// CryptoTextureAtlasLoader2 and the readers of the path patterns must decode
					// this same format.
					final byte[] entryBytes = StreamUtils.copyStreamToByteArray(zipStream, 1024);
					writeFile.writeBytes(CryptoUtil.separateEncrypt(entryBytes, secretKey, iv, 81920), false);
				} finally {
					// Runs for skipped directory entries as well, because continue still passes
					// through this finally block.
					zipStream.closeEntry();
				}
			}
		} finally {
			zipStream.close();
		}
	}

	/**
	 * Takes the head of the list and recurses from the waiter's onLoad, so assets are handled
	 * strictly one after another. An empty list ends the chain with onComplete.
	 */
	private void load(final Array<AssetInfo> loadList) {
		if (loadList.size == 0) {
			this.loadEndTime = System.currentTimeMillis();
			Logger.debug("download assets load Time: " + (this.loadEndTime - this.loadStartTime) + "ms");
			callback.onComplete();
			return;
		}

		final AssetInfo assetInfo = loadList.removeIndex(0);

		final FileHandle fileHandle;
		final String fileName;

		// Atlas types resolve to the atlas file. Single-texture types resolve to their version
		// directory, whose path then serves as the key and as the base of the path pattern.
		if (this.isAlwaysLoadedAsset(assetInfo)) {
			fileHandle = AssetDownloadManager.getAtlasFile(this.rootDir, assetInfo);
			fileName = fileHandle.path();
		} else {
			fileHandle = AssetDownloadManager.getTextureFile(this.rootDir, assetInfo);
			fileName = fileHandle.path();
		}

		// Skips without waiting when the asset manager already holds a TextureAtlas under this
		// path.
		if (rootStage.assetManager.isLoaded(fileName, TextureAtlas.class)) {
			this.load(loadList);
			return;
		}

		final CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2 parameter = new CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2();
		parameter.key = assetInfo.secretKey.getBytes(ApiConstants.UTF8);
		parameter.iv = assetInfo.iv.getBytes(ApiConstants.UTF8);

		Logger.debug("Start loading " + fileHandle);

		// Only atlas types are queued. Single-texture types go straight to the wait, which then
		// publishes their path patterns.
		if (isAlwaysLoadedAsset(assetInfo)) {
			rootStage.assetManager.load(fileName, TextureAtlas.class, parameter);
		}

		final ResourceManager.LoadingWaiter loadingWaiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
			@Override public void onLoad() {
				switch (AssetDownloadManager.AssetType.valueOf(assetInfo.assetType)) {
					case deco:
						TextureAtlasConstants.DECO = fileName;
						break;
					case chara:
						TextureAtlasConstants.CHARA = fileName;
						break;
					case home_deco:
						TextureAtlasConstants.HOME_DECO = fileName;
						break;
					case home_wallpaper:
						// Example: the directory root/home_wallpaper/1.0/v3 becomes
						// root/home_wallpaper/1.0/v3/%d.png.dat2, a format pattern with one
						// integer placeholder.
						TextureAtlasConstants.HOME_WALLPAPER = fileName + "/%d.png.dat2";
						break;
					case home_bg_image:
						TextureAtlasConstants.HOME_BG_IMAGE = fileName + "/bgh%d.png.dat2";
						break;
					case home_floor:
						TextureAtlasConstants.HOME_FLOOR = fileName + "/%d.png.dat2";
						break;
					case none:
					default:
						break;
				}
				load(loadList);
			}

			@Override public void onError(final Throwable tr) {
				Logger.debug("Failed to load " + fileHandle, tr);
				// Deletes all files except names ending in .zip.dat, so a later run extracts
				// again. For single-texture types fileHandle is the version directory, so this
				// lists its parent, the client-version directory.
				final FileHandle[] files = fileHandle.parent().list();
				for (final FileHandle file : files) {
					if (!file.name().endsWith(".zip.dat")) {
						file.delete();
					}
				}
				callback.onFailure();
			}
		};
		rootStage.environment.runGameThread(new Runnable() {
			@Override public void run() {
				loadingWaiter.waitWith(actor);
			}
		});
	}

	/**
	 * Returns false only for home_wallpaper, home_bg_image and home_floor. For the current
	 * constants this matches the negation of isSingleTextureAsset.
	 */
	private boolean isAlwaysLoadedAsset(final AssetInfo assetInfo) {
		final AssetDownloadManager.AssetType assetType = AssetDownloadManager.AssetType.valueOf(assetInfo.assetType);
		if (assetType == AssetDownloadManager.AssetType.home_wallpaper) {
			return false;
		}
		if (assetType == AssetDownloadManager.AssetType.home_bg_image) {
			return false;
		}
		return assetType != AssetDownloadManager.AssetType.home_floor;
	}
}
