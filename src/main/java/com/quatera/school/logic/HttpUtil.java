/*
 * Checks whether a URL may be fetched by matching its scheme, host and path against a fixed
 * allowlist, and reports network availability from an Environment. The string overload parses the
 * URL and delegates to the three-part overload.
 */
package com.quatera.school.logic;

import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {
    /**
     * ホストのアロウリスト
     */
    private static final AllowedUrlSpec[] ALLOWED_HOSTS = {
            new AllowedUrlSpec("assets.example", ""),
            new AllowedUrlSpec("assets-bucket.example", ""),
            // パス指定付き
            new AllowedUrlSpec("s3-ap-northeast-1.amazonaws.com", "/assets.example"),
    };

    private HttpUtil() {
    }

    /**
     * A malformed URL is logged and rejected.
     */
    public static boolean isValidUrl(String url_) {
        try {
            URL url = new URL(url_);
            return isValidUrl(url.getProtocol(), url.getHost(), url.getPath());
        } catch (MalformedURLException e) {
            Logger.debug("PurchaseBonusManager malformed URL " + url_, e);
            return false;
        }
    }

    /**
     * アロウリストから一致を確認する, http/httpsでなければ即false
     *
     * @param protocol プロトコル
     * @param host     ホスト
     * @param path     ファイルパス
     * @return true 安全判定
     */
    public static boolean isValidUrl(String protocol, String host, String path) {
        // http/httpsではない
        if (!"https".equals(protocol) && !"http".equals(protocol)) {
            return false;
        }

        // Host comparison is exact and case-sensitive. The first entry with a matching host
        // decides the result, so later entries for that host are never consulted.
        for (AllowedUrlSpec urlSpec : ALLOWED_HOSTS) {
            // ホスト一致
            if (urlSpec.host.equals(host)) {
                // パス指定なし or パス一致なら true
                return urlSpec.path.isEmpty() || (!hasParentSegment(path)
                        && (path.equals(urlSpec.path) || path.startsWith(urlSpec.path + "/")));
            }
        }
        // ホストが無かった
        return false;
    }

    /**
     * Percent-encoded dots count too: "%2e%2E" becomes "..", so "/assets.example/%2e%2e/x" is
     * rejected.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("/")) {
            if ("..".equals(segment.replace("%2e", ".").replace("%2E", "."))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Environment env) {//現在ネットワークが接続されているかを取得する
        // Without an Environment, the answer is whether this is a debug package.
        if (env == null) {
            Logger.debug("env is null. Cannot check network status.");
            return PackageType.isDebugModePackage();
        }
        return env.isConnectedNetwork();
    }

    /**
     * ホスト及びパスの設定
     */
    private static class AllowedUrlSpec {
        private String host;
        private String path;

        public AllowedUrlSpec(String host, String path) {
            this.host = host;
            this.path = path;
        }
    }

}
