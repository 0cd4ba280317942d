// Stand-in for the game's server (not rebuilt): the downloadable art, built at start from the placeholder files under stubs/assets.
package com.quatera.school.server;

import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.logic.CryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One download per asset type of AssetDownloadManager (1 deco, 2 chara, 3 home_deco atlases;
 * 4 home_wallpaper, 5 home_bg_image, 6 home_floor textures): the files of the folder
 * stubs/assets/&lt;type name&gt; zipped and encrypted as AssetLoader2 reads them. Key and IV are the
 * two halves of the zip's MD5 in hex, so an unchanged folder gives the same download every start.
 * Beside them, banner.png is served plain as the event and bonus banner.
 */
final class AssetStore {
    /**
     * URL path of every file served here.
     */
    static final String PATH = "assets/";
    private static final String HOST = "https://assets.example/";
    private static final String[] TYPES = {"deco", "chara", "home_deco", "home_wallpaper", "home_bg_image", "home_floor"};
    private static final String BANNER = "banner.png";

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, AssetInfo> infos = new LinkedHashMap<>();

    AssetStore(File root) throws IOException {
        for (int i = 0; i < TYPES.length; i++) {
            final File folder = new File(root, TYPES[i]);
            final File[] entries = folder.listFiles(File::isFile);
            if (entries == null || entries.length == 0) {
                throw new IOException("no placeholder art in " + folder.getAbsolutePath());
            }
            Arrays.sort(entries);
            final byte[] zip = zip(entries);
            final String hash = hex(md5(zip));
            final AssetInfo info = new AssetInfo();
            info.fileName = TYPES[i] + ".zip";
            info.assetVersion = 1;
            info.assetType = i + 1;
            info.url = HOST + PATH + info.fileName;
            info.secretKey = hash.substring(0, 16);
            info.iv = hash.substring(16);
            final byte[] file = encrypt(zip, info.secretKey, info.iv);
            info.hash = hex(md5(file));
            info.fileSize = file.length;
            files.put(info.fileName, file);
            infos.put(info.fileName, info);
        }
        final File banner = new File(root, BANNER);
        if (banner.isFile()) {
            files.put(BANNER, Files.readAllBytes(banner.toPath()));
        }
    }

    /**
     * The asset list for c/user/assets, filed under the client's version and resolution.
     */
    AssetInfo[] list(String clientVersion, int resolutionType) {
        final AssetInfo[] list = new AssetInfo[infos.size()];
        int i = 0;
        for (AssetInfo stored : infos.values()) {
            final AssetInfo info = new AssetInfo();
            info.fileName = stored.fileName;
            info.clientVersion = clientVersion;
            info.assetVersion = stored.assetVersion;
            info.assetType = stored.assetType;
            info.resolutionType = resolutionType;
            info.url = stored.url;
            info.secretKey = stored.secretKey;
            info.iv = stored.iv;
            info.hash = stored.hash;
            info.fileSize = stored.fileSize;
            list[i++] = info;
        }
        return list;
    }

    /**
     * The served bytes under PATH, or null.
     */
    byte[] file(String name) {
        return files.get(name);
    }

    /**
     * Banner image URL on an allow-listed host (HttpUtil), null without a banner.
     */
    String bannerUrl() {
        return files.containsKey(BANNER) ? HOST + PATH + BANNER : null;
    }

    private static byte[] zip(File[] entries) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File entry : entries) {
                final ZipEntry zipEntry = new ZipEntry(entry.getName());
                // a fixed time keeps the zip, and so key, IV and hash, the same from start to start
                zipEntry.setTime(0L);
                zip.putNextEntry(zipEntry);
                zip.write(Files.readAllBytes(entry.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static byte[] encrypt(byte[] data, String key, String iv) throws IOException {
        try (InputStream in = CryptoUtil.encryptByAesCfbNoPadding(new ByteArrayInputStream(data),
                key.getBytes(StandardCharsets.UTF_8), iv.getBytes(StandardCharsets.UTF_8))) {
            return in.readAllBytes();
        }
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        final StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
