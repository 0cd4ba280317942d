/*
 * Deprecated loader for downloaded assets. A new thread extracts each asset's encrypted zip
 * archive and writes every entry, re-encrypted, to its own file beside the archive. It then loads
 * each asset's atlas through the asset manager one at a time, waiting on the game thread for each
 * atlas before starting the next. On completion it records the atlas path in TextureAtlasConstants
 * for deco, chara and home_deco; a load error deletes extracted files and reports failure. A debug
 * package with local assets enabled skips extraction and only waits for the local loads.
 */
package com.quatera.school.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.loaders.CryptoTextureAtlasLoader;
import com.quatera.school.logic.CryptoUtil;
import com.quatera.school.logic.DebugLogic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Deprecated
class AssetLoader {
	/**
	 * loadStartTime is set only after extraction, so the logged load time leaves out
	 * decompression.
	 */
	long loadEndTime;
	long loadStartTime;
	/**
	 * Copy buffer reused for every entry; only the single worker thread started by loadAll uses
	 * it.
	 */
	private final byte[] buffer = new byte[4096];
	private final RootStage rootStage;
	private final Actor actor;
	private final AssetDownloadManager.AssetLoadCallback callback;
	private final FileHandle rootDir;

	public AssetLoader(final RootStage rootStage, final Actor actor, final AssetDownloadManager.AssetLoadCallback callback) {
		this.rootStage = rootStage;
		this.actor = actor;
		this.callback = callback;
		this.rootDir = AssetDownloadManager.getRootDirectory(rootStage);
	}

	void loadAll() {
		if (PackageType.isDebugModePackage() && DebugLogic.isLocalAsset()) {
			DebugLogic.loadLocalAsset(rootStage.assetManager);
			// Waits with the actor for the asset manager to finish the local loads, then reports
			// completion. requireNonNull throws if ResourceManager has no instance yet.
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
		// Copied because load removes items from the front as it goes, which leaves the session
		// list intact.
		final Array<AssetInfo> assetInfoList = new Array<AssetInfo>(rootStage.gameData.sessionData.assetInfoList);
		new Thread() {
			@Override
			public void run() {
				try {
					decompressAll(assetInfoList);
				} catch (IOException e) {
					Logger.debug("Failed to decompress.", e);
					// Any I/O failure ends the whole run before any atlas is loaded.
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
			// An asset whose atlas file already exists counts as extracted and is skipped, so a
			// later run only extracts what is missing.
			if (AssetDownloadManager.getAtlasFile(this.rootDir, assetInfo).exists()) {
				continue;
			}
			decompress(assetInfo);
		}
	}

	private void decompress(final AssetInfo assetInfo) throws IOException {
		final FileHandle file = AssetDownloadManager.getDownloadFile(this.rootDir, assetInfo);
		Logger.debug("Start decompression of " + file);
		// Key and IV are the UTF-8 bytes of the server strings and serve both for decrypting the
		// archive and for re-encrypting each entry.
		final byte[] secretkey = assetInfo.secretKey.getBytes(ApiConstants.UTF8);
		final byte[] iv = assetInfo.iv.getBytes(ApiConstants.UTF8);
		final InputStream is = CryptoUtil.decryptByAesCfbNoPadding(file.read(), secretkey, iv);
		final ZipInputStream zipStream = new ZipInputStream(is);
		try {
			ZipEntry entry;
			while ((entry = zipStream.getNextEntry()) != null) {
				try {
					if (entry.isDirectory()) {
						continue;
					}
					// Only the base name is kept, so entries in subfolders are flattened into the
					// archive's directory, and entries with the same name overwrite one another.
					String filename = new File(entry.getName()).getName();
					FileHandle writeFile = file.parent().child(filename + ".dat");
					Logger.debug("Write " + writeFile);
					// Each entry is re-encrypted with the same key and IV while it streams to
					// disk, so the extracted bytes are written only in encrypted form.
					InputStream encrypted = CryptoUtil.encryptByAesCfbNoPadding(zipStream, secretkey, iv);
					OutputStream os = writeFile.write(false);
					try {
						int r;
						while ((r = encrypted.read(buffer)) != -1) {
							os.write(buffer, 0, r);
						}
					} finally {
						os.close();
					}
				} finally {
					// Runs for directory entries too, because the continue above still passes
					// through this finally block.
					zipStream.closeEntry();
				}
			}
		} finally {
			zipStream.close();
		}
	}

	/**
	 * Takes the head of the list and starts its load, then recurses from the waiter's onLoad, so
	 * atlases load strictly one after another. An empty list ends the chain with onComplete.
	 */
	private void load(final Array<AssetInfo> loadList) {
		if (loadList.size == 0) {
			this.loadEndTime = System.currentTimeMillis();
			Logger.debug("download assets load Time: " + (this.loadEndTime - this.loadStartTime) + "ms");
			callback.onComplete();
			return;
		}

		final AssetInfo assetInfo = loadList.removeIndex(0);
		final FileHandle atlasFile = AssetDownloadManager.getAtlasFile(this.rootDir, assetInfo);
		final String fileName = atlasFile.path();

		// An atlas that is already loaded is skipped at once, without a wait.
		if (rootStage.assetManager.isLoaded(fileName, TextureAtlas.class)) {
			this.load(loadList);
			return;
		}

		// The parameter carries the key and IV so that CryptoTextureAtlasLoader can decrypt the
		// atlas.
		final CryptoTextureAtlasLoader.CryptoTextureAtlasParameter parameter = new CryptoTextureAtlasLoader.CryptoTextureAtlasParameter();
		parameter.key = assetInfo.secretKey.getBytes(ApiConstants.UTF8);
		parameter.iv = assetInfo.iv.getBytes(ApiConstants.UTF8);

		Logger.debug("Start loading " + atlasFile);
		rootStage.assetManager.load(fileName, TextureAtlas.class, parameter);

		final ResourceManager.LoadingWaiter loadingWaiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
			@Override public void onLoad() {
				// Publishes the loaded atlas path for later lookups. The other types get no path
				// here and simply continue the chain.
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
					case none:
					case home_wallpaper:
					case home_bg_image:
					case home_floor:
						break;
				}
				load(loadList);
			}

			@Override public void onError(final Throwable e) {
				Logger.debug("Failed to load " + atlasFile, e);
				// Deletes every file in the asset's directory except names ending in .zip.dat, so
				// a later run extracts again. The rest of the list is dropped and not loaded.
				final FileHandle[] files = atlasFile.parent().list();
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
}
