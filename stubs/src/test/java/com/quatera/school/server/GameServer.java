// Stand-in for the game's server (not rebuilt): the game's API, asset downloads and web pages on 127.0.0.1, players in memory.
package com.quatera.school.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.api.common.model.MaintenanceRes;
import com.quatera.school.api.user.model.GameBeginReq;
import com.quatera.school.api.user.model.SessionBeginReq;
import com.quatera.school.api.user.model.SessionBeginRes;
import com.quatera.school.entity.CoreData;
import com.quatera.school.logic.CryptoUtil;
import com.quatera.school.logic.ZlibUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;

/**
 * The game names its hosts by placeholders that PackageType.serverUrl maps to {@link #baseUrl()}, so
 * requests are routed by path only: API calls (POST c/..., x/..., v2/...), the downloadable assets
 * (assets/...) and every other GET or HEAD as a plain HTML page.
 * <p>
 * Wire format as AbstractHttp expects it: x/user/begin and x/user/session are zlib JSON both ways;
 * every other call is zlib JSON encrypted with CryptoUtil under the session's current cryptoKey, and
 * each answer is encrypted with the key its request used and carries the sessionId and a new
 * cryptoKey. Errors are plain JSON ErrorRes; maintenance answers 503 with a MaintenanceRes.
 */
public class GameServer {
    /**
     * Keys of one session that stay valid: the client keeps whichever answer's key arrives last,
     * and c/social/box is sent beside the queue, so recent keys are all accepted.
     */
    private static final int KEPT_KEYS = 8;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final GameApi api = new GameApi();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final long startMillis = System.currentTimeMillis();
    private volatile boolean maintenance;
    private AssetStore assets;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Builds the downloadable files from the placeholder art under stubs/assets (relative to the
     * working directory, the project root under Maven) and listens on 127.0.0.1 on a free port.
     */
    public void start() {
        try {
            assets = new AssetStore(new File("stubs/assets"));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        api.setAssets(assets);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /**
     * For example http://127.0.0.1:41234, the value of the school.server system property.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * While on, every API call answers HTTP 503 with the maintenance notice; pages and assets stay.
     */
    public void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /**
     * Logins from an app older than this (semver) answer "91"; none are refused by default.
     */
    public void setMinimumVersion(String minimumVersion) {
        api.setMinimumVersion(minimumVersion);
    }

    /**
     * Moves the ranking event's dates back by the given seconds (negative: later), into its
     * announcement, totaling or result days; it runs from an hour before the start for two weeks.
     */
    public void moveRankingEvent(long seconds) {
        api.moveRankingEvent(seconds);
    }

    /**
     * The travel event served from now on: 1 more shells from trips (the default), 3 more hearts
     * from the characters it names.
     */
    public void setEventType(int type) {
        api.setEventType(type);
    }

    /**
     * The rubies a player registered from now on starts with (CoreData's default unless set).
     */
    public void setNewPlayerRuby(int ruby) {
        api.setNewPlayerRuby(ruby);
    }

    /**
     * The server's clock, which the device times sent at login are checked against ("98").
     */
    public void setClock(Clock clock) {
        api.setClock(clock);
    }

    /**
     * A second player on the server, as another device would register it; its farm is a copy of
     * the given player's last save. Returns its code.
     */
    public String registerPlayer(String name, int lv, String farmOf) {
        return api.registerPlayer(name, lv, farmOf);
    }

    /**
     * The player follows the target, as c/social/follow from the player's device would.
     */
    public void follow(String code, String targetCode) {
        api.follow(code, targetCode);
    }

    /**
     * A present to the player's inbox, as the game's operators send one; the next login or save
     * answer lists it.
     */
    public void sendMail(String code, String title, int presentType, String presentCode, long value) {
        api.sendMail(code, title, presentType, presentCode, value);
    }

    /**
     * The mails waiting in the player's inbox (c/mailbox/read takes them out).
     */
    public int mailCount(String code) {
        return api.mailCount(code);
    }

    /**
     * How many players one may follow and be followed by (100 each by default).
     */
    public void setFollowLimits(int maxFollowing, int maxFollowers) {
        api.setFollowLimits(maxFollowing, maxFollowers);
    }

    /**
     * The core data that the player's registration or last save left here; null for an unknown code.
     */
    public CoreData savedCoreData(String code) {
        return api.savedCoreData(code);
    }

    /**
     * The tile grid of the player's last save as the client sent it (zlib JSON); null for an unknown code.
     */
    public byte[] savedTiles(String code) {
        return api.savedTiles(code);
    }

    /**
     * The user data of the player's last save as the client sent it (zlib JSON); null for an unknown code.
     */
    public byte[] savedUserData(String code) {
        return api.savedUserData(code);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            final String method = exchange.getRequestMethod();
            if (path.startsWith("c/") || path.startsWith("x/") || path.startsWith("v2/")) {
                if (!"POST".equals(method)) {
                    sendError(exchange, 405, "405", "POST only");
                } else if (maintenance) {
                    send(exchange, 503, "application/json", GameApi.MAPPER.writeValueAsBytes(maintenanceNotice()));
                } else {
                    handleApi(exchange, path);
                }
            } else if (path.startsWith(AssetStore.PATH)) {
                handleAsset(exchange, path.substring(AssetStore.PATH.length()));
            } else {
                handlePage(exchange, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(exchange, 500, "500", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, String path) throws IOException {
        final byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.equals("x/user/begin") || path.equals("x/user/session")) {
                final JsonNode request = GameApi.MAPPER.readTree(ZlibUtils.inflate(body));
                final Object response;
                if (path.equals("x/user/begin")) {
                    response = api.begin(GameApi.MAPPER.treeToValue(request, GameBeginReq.class));
                } else {
                    response = beginSession(GameApi.MAPPER.treeToValue(request, SessionBeginReq.class));
                }
                send(exchange, 200, "application/moo", ZlibUtils.deflate(GameApi.MAPPER.writeValueAsBytes(response)));
                return;
            }
            final Session session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("sessionId")));
            if (session == null) {
                throw new GameApi.ApiError(400, "50", "unknown session");
            }
            byte[] key = null;
            JsonNode request = null;
            for (byte[] candidate : session.keys()) {
                try {
                    request = GameApi.MAPPER.readTree(ZlibUtils.inflate(CryptoUtil.decryptByAesCfbNoPadding(body, candidate)));
                    key = candidate;
                    break;
                } catch (DataFormatException | IOException e) {
                    // not this key: try the one before
                }
            }
            if (key == null) {
                throw new GameApi.ApiError(400, "50", "body does not decrypt with the session's keys");
            }
            final ObjectNode response = GameApi.MAPPER.valueToTree(api.call(path, request));
            response.put("sessionId", session.id);
            response.put("cryptoKey", session.newKey(random));
            send(exchange, 200, "application/moo",
                    CryptoUtil.encryptByAesCfbNoPadding(ZlibUtils.deflate(GameApi.MAPPER.writeValueAsBytes(response)), key));
        } catch (GameApi.ApiError e) {
            sendError(exchange, e.status, e.code, e.getMessage());
        } catch (DataFormatException | IOException e) {
            sendError(exchange, 400, "400", "unreadable body: " + e);
        }
    }

    /**
     * x/user/session: a new session for a known player, with its first key.
     */
    private SessionBeginRes beginSession(SessionBeginReq request) {
        api.requirePlayer(request.code);
        final Session session = new Session(UUID.randomUUID().toString());
        sessions.put(session.id, session);
        final SessionBeginRes response = new SessionBeginRes();
        response.sessionId = session.id;
        response.cryptoKey = session.newKey(random);
        return response;
    }

    private MaintenanceRes maintenanceNotice() {
        final MaintenanceRes res = new MaintenanceRes();
        res.maintenance_title_ja = "Maintenance";
        res.maintenance_message_ja = "The server is under maintenance. Please try again later.";
        res.maintenance_title_en = "Maintenance";
        res.maintenance_message_en = "The server is under maintenance. Please try again later.";
        return res;
    }

    /**
     * HEAD answers the length; GET honours a Range header with 206 and Content-Range.
     */
    private void handleAsset(HttpExchange exchange, String name) throws IOException {
        final byte[] file = assets.file(name);
        if (file == null) {
            sendError(exchange, 404, "404", "no asset " + name);
            return;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        final String range = exchange.getRequestHeaders().getFirst("Range");
        final Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher == null || !matcher.matches()) {
            send(exchange, 200, "application/octet-stream", file);
            return;
        }
        final int from = Integer.parseInt(matcher.group(1));
        final int to = matcher.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(matcher.group(2)), file.length - 1);
        if (from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        final byte[] part = new byte[to - from + 1];
        System.arraycopy(file, from, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        send(exchange, 206, "application/octet-stream", part);
    }

    /**
     * News, support, privacy, transfer guide, credits and the other Url pages: one plain page
     * naming the path, last modified when the server started (the news check reads it by HEAD).
     */
    private void handlePage(HttpExchange exchange, String path) throws IOException {
        final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(startMillis)));
        final String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>School</title></head>"
                + "<body><h1>School</h1><p>" + path.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>\n";
        final byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            send(exchange, 200, "text/html; charset=utf-8", bytes);
        }
    }

    private void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        final ErrorRes error = new ErrorRes();
        error.code = code;
        error.msg = message;
        send(exchange, status, "application/json", GameApi.MAPPER.writeValueAsBytes(error));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static final class Session {
        final String id;
        private final Deque<byte[]> keys = new ArrayDeque<>();

        Session(String id) {
            this.id = id;
        }

        synchronized byte[] newKey(SecureRandom random) {
            final byte[] key = new byte[16];
            random.nextBytes(key);
            keys.addFirst(key);
            if (keys.size() > KEPT_KEYS) {
                keys.removeLast();
            }
            return key;
        }

        /**
         * Newest first.
         */
        synchronized byte[][] keys() {
            return keys.toArray(new byte[0][]);
        }
    }
}
