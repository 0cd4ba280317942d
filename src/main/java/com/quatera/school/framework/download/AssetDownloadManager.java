/*
 * Entry point for downloaded assets. validate hands off to AssetValidator, download clears each
 * listed asset's type directory and then chains Downloader over the list, and load hands off to
 * AssetLoader2. The class also builds the on-disk layout those classes share:
 * base/assets/typeName/clientVersion/vAssetVersion, holding the downloaded .dat archive and the
 * files extracted from it. AssetType maps the server's integer type codes to directory names and
 * marks the types stored as separate textures instead of one atlas. hexStringToBytes turns a hex
 * checksum string into bytes, and getHash computes a file's MD5 digest.
 */
package com.quatera.school.framework.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AssetDownloadManager {

	/**
	 * Directory name that getRootDirectory appends under the platform base directory.
	 */
	public static final String ROOT = "assets";

	public interface Resolution {
		int HIGH = 1;
		int LOW = 2;
	}

	/**
	 * Server asset type codes. Each constant's name doubles as its directory name under the asset
	 * root, so renaming a constant moves where its files live on disk.
	 */
	public enum AssetType {

		none(0),
		deco(1),
		chara(2),
		home_deco(3),
		/**
		 * The three home_ types are stored as individual texture files instead of a packed atlas,
		 * and AssetLoader2 checks and loads them differently.
		 */
		home_wallpaper(4, true),
		home_bg_image(5, true),
		home_floor(6, true);

		final int value;
		final boolean isSingleTextureAsset;

		AssetType(final int value) {
			this(value, false);
		}

		AssetType(final int value, final boolean isSingleTextureAsset) {
			this.value = value;
			this.isSingleTextureAsset = isSingleTextureAsset;
		}

		/**
		 * Linear search over the constants. An unknown code falls back to none, so its files land
		 * in a directory named none instead of failing. Example: 3 gives home_deco, 9 gives none.
		 */
		public static AssetType valueOf(final int type) {
			for (final AssetType assetType : AssetType.values()) {
				if (assetType.value == type) {
					return assetType;
				}
			}
			return none;
		}

		public boolean isSingleTextureAsset() {
			return isSingleTextureAsset;
		}
	}

	private AssetDownloadManager() {
	}

	public static void validate(final RootStage rootStage, final AssetValidateCallback callback) {
		new AssetValidator(callback).fetchAssetInfo(rootStage);
	}

	/**
	 * Deletes each listed asset's whole type directory first, which also removes other versions
	 * and extracted files of that type. The list must not be empty, because Downloader's
	 * constructor removes index 0 and libGDX Array throws on an empty array.
	 */
	public static void download(final RootStage rootStage, final Array<AssetInfo> list, final AssetDownloadCallback callback) {
		final FileHandle root = getRootDirectory(rootStage);
		for (final AssetInfo info : list) {
			final FileHandle assetDirectory = getAssetTypeDirectory(root, AssetType.valueOf(info.assetType));
			Logger.debug("Delete " + assetDirectory.path());
			assetDirectory.deleteDirectory();
		}
		// The same list is passed as both the remaining items and the full list, so Downloader can
		// compute overall progress from the full size.
		new Downloader(list, list, root, rootStage, callback).download();
	}

	public static void load(final RootStage rootStage, final Actor rootActor, final AssetLoadCallback callback) {
		new AssetLoader2(rootStage, rootActor, callback).loadAll();
	}

	/**
	 * On iOS the base is the environment's cache directory; on other platforms it is the local
	 * storage directory, turned into an absolute handle through its file path. Either way the
	 * result is base/assets.
	 */
	public static FileHandle getRootDirectory(final RootStage rootStage) {
		final FileHandle fileHandle;
		switch (Gdx.app.getType()) {
			case iOS:
				fileHandle = rootStage.environment.getCacheDirectory();
				break;
			default: {
				final FileHandle dir = Gdx.files.local("");
				fileHandle = Gdx.files.absolute(dir.file().getPath());
			}
			break;
		}
		return fileHandle.child(ROOT);
	}

	private static FileHandle getAssetTypeDirectory(final FileHandle root, final AssetType assetType) {
		return root.child(assetType.name());
	}

	/**
	 * Example: type 2, clientVersion "1.0" and assetVersion 5 give root/chara/1.0/v5.
	 */
	private static FileHandle getAssetDirectory(final FileHandle root, final AssetInfo assetInfo) {
		return getAssetTypeDirectory(root, AssetType.valueOf(assetInfo.assetType)).child(assetInfo.clientVersion)
				.child("v" + assetInfo.assetVersion);
	}

	public static FileHandle getDownloadFile(final FileHandle root, final AssetInfo info) {
		final FileHandle assetDirectory = getAssetDirectory(root, info);
		// The downloaded archive keeps the server file name with .dat appended.
		return assetDirectory.child(info.fileName + ".dat");
	}

	/**
	 * The extracted atlas is named after the type, for example chara.txt.dat2. AssetLoader2 treats
	 * its existence as proof that extraction already happened.
	 */
	public static FileHandle getAtlasFile(final FileHandle root, final AssetInfo info) {
		final String assetTypeName = AssetType.valueOf(info.assetType).name();
		final FileHandle assetDirectory = getAssetDirectory(root, info);
		return assetDirectory.child(assetTypeName + ".txt.dat2");
	}

	/**
	 * Single-texture types use the version directory itself; their individual png.dat2 files sit
	 * inside it.
	 */
	public static FileHandle getTextureFile(final FileHandle root, final AssetInfo info) {
		final FileHandle assetDirectory = getAssetDirectory(root, info);
		return assetDirectory;
	}

	/**
	 * Each pair of hex digits becomes one byte, high digit first. Example: "0aff" gives {0x0a,
	 * (byte)0xff}.
	 */
	static byte[] hexStringToBytes(final String s) {
		final int len = s.length();
		final byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * ファイルのハッシュを取得する。
	 *
	 * @param file ハッシュを取得するファイル
	 * @return ファイルのハッシュ
	 */
	static byte[] getHash(final FileHandle file) {
		final MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (final NoSuchAlgorithmException e) {
			Logger.debug("Failed to get MD5 MessageDigest.", e);
			// On any failure the result is an empty array, which can never equal a real 16-byte
			// MD5 digest.
			return new byte[0];
		}
		final byte[] buffer = new byte[8192];
		try {
			final DigestInputStream dis = new DigestInputStream(file.read(8192), md);
			try {
				// Reading through the DigestInputStream feeds every byte to md; the buffer
				// contents themselves are discarded.
				while (dis.read(buffer) != -1) {
				}
			} finally {
				dis.close();
			}
		} catch (final IOException e) {
			Logger.debug("Failed to get hash.", e);
			return new byte[0];
		}
		return md.digest();
	}

	public interface AssetValidateCallback {
		void onValid();

		void onInvalid(final Array<AssetInfo> assetsToDownload);

		void onFailure();
	}

	/**
	 * inProgress receives the overall fraction for the whole batch, as computed by Downloader, not
	 * the fraction of a single file.
	 */
	public interface AssetDownloadCallback {
		void inProgress(final float progress);

		void onComplete();

		void onFailure();
	}

	public interface AssetLoadCallback {
		void onComplete();

		void onFailure();
	}
}
