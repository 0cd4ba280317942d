// Stand-in for the game's server (not rebuilt): what each API call does, over players kept in memory.
package com.quatera.school.server;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.zafarkhaja.semver.Version;
import com.quatera.common.billing.BillingSecurity;
import com.quatera.school.api.asset.model.AssetReq;
import com.quatera.school.api.asset.model.AssetRes;
import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.api.campaign.model.BonusRes;
import com.quatera.school.api.campaign.model.PreRegistrationReq;
import com.quatera.school.api.campaign.model.PreRegistrationRes;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.gacha.model.Gacha;
import com.quatera.school.api.gacha.model.GachaListReq;
import com.quatera.school.api.gacha.model.GachaListRes;
import com.quatera.school.api.gacha.model.GachaRunReq;
import com.quatera.school.api.gacha.model.GachaRunRes;
import com.quatera.school.api.gacha.model.Item;
import com.quatera.school.api.limited_deco.model.LimitedDeco;
import com.quatera.school.api.limited_deco.model.LimitedDecoListRes;
import com.quatera.school.api.limited_deco.model.LimitedDecoPurchaseReq;
import com.quatera.school.api.limited_deco.model.LimitedDecoPurchaseRes;
import com.quatera.school.api.mailbox.model.Coupon;
import com.quatera.school.api.mailbox.model.MailReadReq;
import com.quatera.school.api.mailbox.model.MailReadRes;
import com.quatera.school.api.mailbox.model.Mailbox;
import com.quatera.school.api.purchase.model.PurchaseAndroidReq;
import com.quatera.school.api.purchase.model.PurchaseAndroidRes;
import com.quatera.school.api.purchase.model.PurchaseAndroidWelcomePackageReq;
import com.quatera.school.api.purchase.model.PurchaseWelcomePackageRes;
import com.quatera.school.api.ranking.model.BorderRanker;
import com.quatera.school.api.ranking.model.Ranker;
import com.quatera.school.api.ranking.model.RankingBorderRankersReq;
import com.quatera.school.api.ranking.model.RankingBorderRankersRes;
import com.quatera.school.api.ranking.model.RankingEventRes;
import com.quatera.school.api.ranking.model.RankingRankersReq;
import com.quatera.school.api.ranking.model.RankingRankersRes;
import com.quatera.school.api.ranking.model.RankingReceiveReq;
import com.quatera.school.api.ranking.model.RankingReceiveRes;
import com.quatera.school.api.ranking.model.RankingReward;
import com.quatera.school.api.ranking.model.RankingUserRankReq;
import com.quatera.school.api.ranking.model.RankingUserRankRes;
import com.quatera.school.api.ranking.model.RankingUserResultRes;
import com.quatera.school.api.social.model.FollowListReq;
import com.quatera.school.api.social.model.FollowListRes;
import com.quatera.school.api.social.model.FollowReq;
import com.quatera.school.api.social.model.FriendGardenReq;
import com.quatera.school.api.social.model.FriendGardenRes;
import com.quatera.school.api.social.model.MysteryBoxReq;
import com.quatera.school.api.social.model.MysteryBoxRes;
import com.quatera.school.api.social.model.SearchReq;
import com.quatera.school.api.social.model.SearchRes;
import com.quatera.school.api.social.model.SocialUser;
import com.quatera.school.api.user.model.GameBeginReq;
import com.quatera.school.api.user.model.GameBeginRes;
import com.quatera.school.api.user.model.HomeDataReq;
import com.quatera.school.api.user.model.HomeDataRes;
import com.quatera.school.api.user.model.LoginReq;
import com.quatera.school.api.user.model.LoginRes;
import com.quatera.school.api.user.model.ModelChangeReq;
import com.quatera.school.api.user.model.ModelChangeRes;
import com.quatera.school.api.user.model.ResourceJson;
import com.quatera.school.api.user.model.RubyInfoReq;
import com.quatera.school.api.user.model.RubyInfoRes;
import com.quatera.school.api.user.model.TokenReq;
import com.quatera.school.api.user.model.TokenRes;
import com.quatera.school.api.user.model.UpdateReq;
import com.quatera.school.api.user.model.UpdateRes;
import com.quatera.school.api.user.model.WelcomePackageReq;
import com.quatera.school.api.user.model.WelcomePackageRes;
import com.quatera.school.entity.ApiDetail;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.RankingEventData;
import com.quatera.school.entity.remotedata.Ruby;
import com.quatera.school.entity.remotedata.WelcomePackage;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.logic.ZlibUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;

/**
 * One method per endpoint, each answering from what it is sent and what it stored. Players are
 * keyed by their six-letter code; calls that change a save also check the uuid, so a device that
 * handed its data over (c/user/mchange gives the player a new uuid) is turned away. Error codes
 * are the ones the client reads (ApiConstants): "23" no such user, "20"/"22" follow limits, "10"
 * transfer to an older app, "1" receipt refused, "91" app too old, "98" device clock off; "50"
 * (session) is GameServer's.
 */
final class GameApi {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .addMixIn(ApiDetail.class, ApiDetailCreator.class)
            .addMixIn(ApiCause.class, ApiCauseCreator.class);

    static final int MAX_FOLLOWING = 100;
    static final int MAX_FOLLOWERS = 100;
    /**
     * Code of the built-in neighbour (defaultuser/greg.bin), never a server player.
     */
    private static final String NPC_CODE = "@@@@@@";
    private static final int UPDATE_INTERVAL_SECONDS = 60;
    /**
     * A login whose device clock is further than this from the server's is refused with "98".
     */
    private static final long MAX_DEVICE_TIME_SKEW_MILLIS = TimeUnit.HOURS.toMillis(1);
    /**
     * Coupon reason codes the client tells apart: 4 ruby purchase, 6 gacha, 8 welcome package.
     */
    private static final int REASON_OTHER = 0;
    private static final int REASON_RUBY_PURCHASE = 4;
    private static final int REASON_GACHA = 6;
    private static final int REASON_WELCOME_PACKAGE = 8;

    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> grantedOrders = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private volatile Clock clock = Clock.systemUTC();
    private volatile String minimumVersion = "0.0.0";
    private volatile int newPlayerRuby = new CoreData().ruby;
    private volatile int maxFollowing = MAX_FOLLOWING;
    private volatile int maxFollowers = MAX_FOLLOWERS;
    private final Catalog catalog = new Catalog(nowSeconds());
    private AssetStore assets;
    private int couponCount;

    void setAssets(AssetStore assets) {
        this.assets = assets;
    }

    void setClock(Clock clock) {
        this.clock = clock;
    }

    void moveRankingEvent(long seconds) {
        catalog.moveRankingEvent(seconds);
    }

    void setEventType(int type) {
        catalog.setEventType(type);
    }

    void setNewPlayerRuby(int newPlayerRuby) {
        this.newPlayerRuby = newPlayerRuby;
    }

    void setMinimumVersion(String minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    void setFollowLimits(int maxFollowing, int maxFollowers) {
        this.maxFollowing = maxFollowing;
        this.maxFollowers = maxFollowers;
    }

    /**
     * Another player, named and at the level given, whose farm is a copy of the given player's last save.
     */
    synchronized String registerPlayer(String name, int lv, String farmOf) {
        final Player model = player(farmOf);
        final Player player = newPlayer(model.userData, model.tiles);
        player.coreData.user_name = name;
        player.coreData.lv = lv;
        return player.code;
    }

    /**
     * A player with a fresh uuid and code, the user data and tiles given and a new CoreData, kept.
     */
    private Player newPlayer(byte[] userData, byte[] tiles) {
        final Player player = new Player(newCode(), UUID.randomUUID().toString());
        player.userData = userData;
        player.tiles = tiles;
        player.coreData = new CoreData();
        player.coreData.code = player.code;
        players.put(player.code, player);
        return player;
    }

    synchronized void sendMail(String code, String title, int presentType, String presentCode, long value) {
        player(code).mails.add(mail(coupon(title, presentType, presentCode, value, REASON_OTHER)));
    }

    synchronized int mailCount(String code) {
        return player(code).mails.size();
    }

    synchronized void follow(String code, String targetCode) {
        final FollowReq req = new FollowReq();
        req.code = code;
        req.targetCode = targetCode;
        follow(req);
    }

    /**
     * An encrypted call by path; the answer gets its sessionId and cryptoKey from GameServer.
     */
    synchronized Object call(String path, JsonNode body) throws JsonProcessingException {
        switch (path) {
            case "c/user/login": return login(read(body, LoginReq.class));
            case "c/user/update": return update(read(body, UpdateReq.class));
            case "c/user/ruby": return ruby(read(body, RubyInfoReq.class));
            case "c/user/homedata": return homeData(read(body, HomeDataReq.class));
            case "c/user/assets": return assetList(read(body, AssetReq.class));
            case "c/user/welcome_package2": return welcomePackage(read(body, WelcomePackageReq.class));
            case "c/user/token": return token(read(body, TokenReq.class));
            case "c/user/mchange": return modelChange(read(body, ModelChangeReq.class));
            case "c/user/mc_complete": return modelChangeComplete(read(body, ModelChangeReq.class));
            case "c/user/mc_confirm": return modelChangeConfirm(read(body, ModelChangeReq.class));
            case "c/user/mc_cancel": return modelChangeCancel(read(body, ModelChangeReq.class));
            case "c/campaign/sale": return catalog.sale();
            case "c/campaign/bonus": return catalog.purchaseBonus(assets.bannerUrl());
            case "c/campaign/prereg": return serialCode(read(body, PreRegistrationReq.class));
            case "c/gacha/list": return gachaList(read(body, GachaListReq.class));
            case "c/gacha/run": return gachaRun(read(body, GachaRunReq.class));
            case "c/limited_deco/list": return limitedDecoList();
            case "c/limited_deco/purchase": return limitedDecoPurchase(read(body, LimitedDecoPurchaseReq.class));
            case "c/mailbox/read": return mailRead(read(body, MailReadReq.class));
            case "c/social/following": return followList(read(body, FollowListReq.class), true);
            case "c/social/followers": return followList(read(body, FollowListReq.class), false);
            case "c/social/follow": return follow(read(body, FollowReq.class));
            case "c/social/unfollow": return unfollow(read(body, FollowReq.class));
            case "c/social/search": return search(read(body, SearchReq.class));
            case "c/social/garden": return garden(read(body, FriendGardenReq.class));
            case "c/social/box": return mysteryBox(read(body, MysteryBoxReq.class));
            case "c/ranking_event/event": return catalog.rankingEvent(assets.bannerUrl());
            case "c/ranking_event/user/receive": return rankingReceive(read(body, RankingReceiveReq.class));
            case "c/ranking_event/user/progress": return userRank(read(body, RankingUserRankReq.class), new RankingUserRankRes());
            case "c/ranking_event/user/result": return userResult(read(body, RankingUserRankReq.class));
            case "c/ranking_event/all/progress":
            case "c/ranking_event/all/results": return rankers(read(body, RankingRankersReq.class), false);
            case "c/ranking_event/friends/progress": return rankers(read(body, RankingRankersReq.class), true);
            case "c/ranking_event/border/progress": return borderRankers(read(body, RankingBorderRankersReq.class));
            case "c/event/event": return catalog.event(assets.bannerUrl());
            case "v2/purchase/android/school": return purchaseRuby(read(body, PurchaseAndroidReq.class));
            case "c/purchase/welcome_package/android": return purchaseWelcomePackage(read(body, PurchaseAndroidWelcomePackageReq.class));
            default: throw new ApiError(404, "404", "no API " + path);
        }
    }

    /**
     * x/user/begin: a new player with a fresh uuid and code, keeping the user data and tiles sent.
     */
    synchronized GameBeginRes begin(GameBeginReq req) {
        final Player player = newPlayer(req.userdata, req.tiles);
        player.coreData.ruby = newPlayerRuby;
        // the flower the first tutorial's trip asks for (item 201); no table grants it
        player.coreData.warehouse.put(201, 1);
        final GameBeginRes res = new GameBeginRes();
        res.uuid = player.uuid;
        res.code = player.code;
        return res;
    }

    synchronized void requirePlayer(String code) {
        player(code);
    }

    synchronized CoreData savedCoreData(String code) {
        final Player player = players.get(code);
        return player == null ? null : player.coreData;
    }

    synchronized byte[] savedTiles(String code) {
        final Player player = players.get(code);
        return player == null ? null : player.tiles;
    }

    synchronized byte[] savedUserData(String code) {
        final Player player = players.get(code);
        return player == null ? null : player.userData;
    }

    /**
     * An app older than minimumVersion is refused with "91", a device clock too far from the
     * server's with "98" (deviceTime in epoch milliseconds).
     */
    private LoginRes login(LoginReq req) {
        if (Version.valueOf(req.clientVersion).lessThan(Version.valueOf(minimumVersion))) {
            throw new ApiError(400, "91", "the app is older than " + minimumVersion);
        }
        final Player player = player(req.code, req.uuid);
        if (Math.abs(req.deviceTime - clock.millis()) > MAX_DEVICE_TIME_SKEW_MILLIS) {
            throw new ApiError(400, "98", "the device clock is off");
        }
        player.lastLogin = nowSeconds();
        final LoginRes res = new LoginRes();
        res.minimumVersion = minimumVersion;
        res.coreData = player.coreData;
        res.lastLogin = player.lastLogin;
        res.userData = player.userData;
        res.tiles = player.tiles;
        res.mailList = player.mails.toArray(new Mailbox[0]);
        res.resourceList = new ResourceJson();
        res.resourceList.rubyList = catalog.rubies();
        res.lastCharged = player.lastCharged;
        res.updateInterval = UPDATE_INTERVAL_SECONDS;
        res.createdTime = player.createdTime;
        return res;
    }

    private UpdateRes update(UpdateReq req) {
        final Player player = player(req.code, req.uuid);
        storeSave(player, req.coreData, req.userData, req.tiles, req.homeData);
        if (req.rankingEventData != null) {
            player.ranking = req.rankingEventData;
        }
        final UpdateRes res = new UpdateRes();
        res.minimumVersion = minimumVersion;
        res.mailList = player.mails.toArray(new Mailbox[0]);
        return res;
    }

    private RubyInfoRes ruby(RubyInfoReq req) {
        final RubyInfoRes res = new RubyInfoRes();
        res.coreData = player(req.code, req.uuid).coreData;
        return res;
    }

    /**
     * zlib of an empty text until the first save with home data.
     */
    private HomeDataRes homeData(HomeDataReq req) {
        final Player player = player(req.code);
        final HomeDataRes res = new HomeDataRes();
        res.homeData = player.homeData != null ? player.homeData : ZlibUtils.deflate(new byte[0]);
        return res;
    }

    private AssetRes assetList(AssetReq req) {
        player(req.code);
        final AssetRes res = new AssetRes();
        res.assetList = assets.list(req.clientVersion, req.resolutionType);
        return res;
    }

    private WelcomePackageRes welcomePackage(WelcomePackageReq req) {
        final Player player = player(req.code);
        final WelcomePackageRes res = new WelcomePackageRes();
        res.welcomePackageItems = catalog.welcomePackage();
        res.purchasedPackages = player.purchasedPackages.toArray(new String[0]);
        return res;
    }

    /**
     * A nine-digit transfer password for the player, replacing any earlier one.
     */
    private TokenRes token(TokenReq req) {
        final Player player = player(req.code, req.uuid);
        player.token = String.format("%09d", random.nextInt(1_000_000_000));
        final TokenRes res = new TokenRes();
        res.token = player.token;
        return res;
    }

    /**
     * Receiving side of a transfer: a matching password moves the player to the asking device by a
     * new uuid (result 1); anything else is result 9. A save written by a newer app than the one
     * asking is refused with HTTP 400 "10".
     */
    private ModelChangeRes modelChange(ModelChangeReq req) {
        final Player player = players.get(req.code);
        final ModelChangeRes res = new ModelChangeRes();
        if (player == null || player.token == null || !player.token.equals(req.token)) {
            res.result = 9;
            return res;
        }
        if (isNewerSave(player, req.clientVersion)) {
            throw new ApiError(400, "10", "the save needs a newer app");
        }
        player.uuid = UUID.randomUUID().toString();
        res.uuid = player.uuid;
        res.result = 1;
        return res;
    }

    /**
     * Ends the transfer: the password is used up.
     */
    private ModelChangeRes modelChangeComplete(ModelChangeReq req) {
        final Player player = player(req.code);
        player.token = null;
        final ModelChangeRes res = new ModelChangeRes();
        res.uuid = player.uuid;
        res.result = 1;
        return res;
    }

    /**
     * Token status as the client keeps it: 1 a password is waiting, 2 none.
     */
    private ModelChangeRes modelChangeConfirm(ModelChangeReq req) {
        final ModelChangeRes res = new ModelChangeRes();
        res.result = player(req.code).token != null ? 1 : 2;
        return res;
    }

    private ModelChangeRes modelChangeCancel(ModelChangeReq req) {
        player(req.code).token = null;
        final ModelChangeRes res = new ModelChangeRes();
        res.result = 2;
        return res;
    }

    /**
     * A known serial code, once per player, puts its present in the inbox; any other is result 9.
     */
    private PreRegistrationRes serialCode(PreRegistrationReq req) {
        final Player player = player(req.code);
        final String serial = req.serialCode == null ? "" : req.serialCode.trim().toUpperCase(Locale.ROOT);
        final BonusItem present = catalog.serialCodes().get(serial);
        final PreRegistrationRes res = new PreRegistrationRes();
        if (present == null || !player.usedSerials.add(serial)) {
            res.resultCode = 9;
            return res;
        }
        res.mail = mail(coupon("Serial code " + serial, present.presentType, present.presentCode, present.value, REASON_OTHER));
        player.mails.add(res.mail);
        res.resultCode = 1;
        return res;
    }

    private GachaListRes gachaList(GachaListReq req) {
        final GachaListRes res = new GachaListRes();
        res.rouletteList = gachasFor(player(req.code));
        return res;
    }

    /**
     * Draws count items by weight from the gacha's item set and hands them out as coupons. The
     * price is the server's: a single draw costs firstUnit once (when it is 0 or more), unit after;
     * n draws cost (n - 1) x unit. The save sent along is stored with the client's own charge for
     * this gacha replaced by that price.
     */
    private GachaRunRes gachaRun(GachaRunReq req) {
        final Player player = player(req.code, req.uuid);
        final Gacha gacha = catalog.findGacha(req.rouletteId);
        if (gacha == null) {
            throw new ApiError(404, "404", "no gacha " + req.rouletteId);
        }
        final int count = Math.max(1, req.count);
        final int price;
        if (count >= 2) {
            price = (count - 1) * gacha.unit;
        } else {
            price = !player.singleRunGachas.contains(gacha.id) && gacha.firstUnit >= 0 ? gacha.firstUnit : gacha.unit;
            player.singleRunGachas.add(gacha.id);
        }
        storeSave(player, req.coreData, req.userData, req.tiles, req.homeData);
        player.coreData.ruby += clientCharge(req.details, gacha.id) - price;
        player.coreData.freeRuby = Math.max(0, Math.min(player.coreData.freeRuby, player.coreData.ruby));

        final int presentType = presentTypeOfGacha(gacha.itemSets.itemType);
        final GachaRunRes res = new GachaRunRes();
        res.items = new Item[count];
        res.coupons = new Coupon[count];
        for (int i = 0; i < count; i++) {
            res.items[i] = draw(gacha.itemSets.items);
            res.coupons[i] = coupon(gacha.titleEn, presentType, String.valueOf(res.items[i].id), 1, REASON_GACHA);
        }
        res.rouletteList = gachasFor(player);
        return res;
    }

    private LimitedDecoListRes limitedDecoList() {
        final LimitedDecoListRes res = new LimitedDecoListRes();
        res.limitedDecos = catalog.limitedDecos().toArray(new LimitedDeco[0]);
        return res;
    }

    /**
     * Stores the save sent (the client has paid from it) and hands the deco out as a coupon; a
     * deco whose sale has ended by the server's clock is refused.
     */
    private LimitedDecoPurchaseRes limitedDecoPurchase(LimitedDecoPurchaseReq req) {
        final Player player = player(req.code, req.uuid);
        LimitedDeco deco = null;
        for (LimitedDeco candidate : catalog.limitedDecos()) {
            if (candidate.id.equals(req.limitedDecoId) && nowSeconds() <= candidate.endDate) {
                deco = candidate;
            }
        }
        if (deco == null) {
            throw new ApiError(404, "404", "no limited deco on sale " + req.limitedDecoId);
        }
        storeSave(player, req.coreData, req.userData, req.tiles, req.homeData);
        final LimitedDecoPurchaseRes res = new LimitedDecoPurchaseRes();
        res.decoType = deco.decoType;
        res.decoId = deco.decoId;
        final int presentType = deco.decoType == LimitedDeco.DECO_TYPE_SHOP ? Catalog.PRESENT_DECO : Catalog.PRESENT_ROOM_DECO;
        res.coupons = new Coupon[]{coupon("Limited deco", presentType, String.valueOf(deco.decoId), 1, REASON_OTHER)};
        res.limitedDecos = catalog.limitedDecos().toArray(new LimitedDeco[0]);
        return res;
    }

    /**
     * Stores the save sent and takes the read coupons out of the inbox.
     */
    private MailReadRes mailRead(MailReadReq req) {
        final Player player = player(req.code, req.uuid);
        storeSave(player, req.coreData, req.userData, req.tiles, req.homeData);
        if (req.couponIds != null) {
            player.mails.removeIf(mail -> req.couponIds.contains(mail.coupon.id));
        }
        return new MailReadRes();
    }

    private FollowListRes followList(FollowListReq req, boolean following) {
        final Player player = player(req.code);
        final List<String> codes = new ArrayList<>(following ? player.following : player.followers);
        final int from = Math.min(Math.max(0, req.offset), codes.size());
        final int to = req.limit > 0 ? Math.min(codes.size(), from + req.limit) : codes.size();
        final FollowListRes res = new FollowListRes();
        res.ids = codes.subList(from, to).toArray(new String[0]);
        return res;
    }

    private ApiResponse follow(FollowReq req) {
        final Player player = player(req.code);
        final Player target = player(req.targetCode);
        if (target == player) {
            throw new ApiError(400, "10", "cannot follow oneself");
        }
        if (!player.following.contains(target.code)) {
            if (player.following.size() >= maxFollowing) {
                throw new ApiError(400, "20", "following " + maxFollowing + " already");
            }
            if (target.followers.size() >= maxFollowers) {
                throw new ApiError(400, "22", target.code + " has " + maxFollowers + " followers already");
            }
            player.following.add(target.code);
            target.followers.add(player.code);
        }
        return new ApiResponse();
    }

    private ApiResponse unfollow(FollowReq req) {
        final Player player = player(req.code);
        player.following.remove(req.targetCode);
        final Player target = players.get(req.targetCode);
        if (target != null) {
            target.followers.remove(player.code);
        }
        return new ApiResponse();
    }

    /**
     * The players among the codes asked for; 404 "23" when none of them is one.
     */
    private SearchRes search(SearchReq req) {
        player(req.code);
        final List<SocialUser> users = new ArrayList<>();
        final String[] ids = req.ids == null ? new String[0] : req.ids;
        for (String id : ids) {
            final Player found = players.get(id);
            if (found != null) {
                final SocialUser user = new SocialUser();
                user.code = found.code;
                user.name = found.coreData.user_name == null ? "" : found.coreData.user_name;
                user.lv = found.coreData.lv;
                users.add(user);
            }
        }
        if (users.isEmpty() && ids.length > 0) {
            throw new ApiError(404, "23", "no user " + Arrays.toString(ids));
        }
        final SearchRes res = new SearchRes();
        res.users = users.toArray(new SocialUser[0]);
        return res;
    }

    private FriendGardenRes garden(FriendGardenReq req) {
        player(req.code);
        final Player friend = player(req.friendCode);
        final FriendGardenRes res = new FriendGardenRes();
        res.userData = friend.userData;
        res.tiles = friend.tiles;
        res.coreData = friend.coreData;
        return res;
    }

    /**
     * The next mystery box: none (type 2) before the time the client was given; then in the farm
     * of a random player it follows (type 1), or the built-in neighbour's (type 3) when it follows
     * nobody, next one a day later. Times in epoch milliseconds.
     */
    private MysteryBoxRes mysteryBox(MysteryBoxReq req) {
        final Player player = player(req.code);
        final long now = clock.millis();
        final MysteryBoxRes res = new MysteryBoxRes();
        if (req.enableTime > now) {
            res.type = 2;
            res.enableTime = req.enableTime;
            return res;
        }
        final List<String> hosts = new ArrayList<>();
        for (String code : player.following) {
            if (players.containsKey(code)) {
                hosts.add(code);
            }
        }
        if (hosts.isEmpty()) {
            res.type = 3;
            res.targetCode = NPC_CODE;
        } else {
            res.type = 1;
            res.targetCode = hosts.get(random.nextInt(hosts.size()));
        }
        res.enableTime = now + TimeUnit.DAYS.toMillis(1);
        return res;
    }

    /**
     * The ranking rewards of the player's rank among the players taking part (by the points their
     * saves reported), once per event, sent to the inbox and listed in the answer.
     */
    private RankingReceiveRes rankingReceive(RankingReceiveReq req) {
        final Player player = player(req.code);
        final RankingEventRes event = catalog.rankingEvent(assets.bannerUrl());
        if (!event.id.equals(req.id)) {
            throw new ApiError(404, "404", "no ranking event " + req.id);
        }
        final RankingReceiveRes res = new RankingReceiveRes();
        final int rank = rank(player, event.id);
        if (rank == 0 || !player.receivedRankings.add(event.id)) {
            return res;
        }
        final List<Coupon> coupons = new ArrayList<>();
        int from = 1;
        int border = 0;
        for (RankingReward reward : event.rankingRewards) {
            if (reward.border != border) {
                from = border + 1;
                border = reward.border;
            }
            if (from <= rank && rank <= border) {
                final Coupon coupon = coupon(event.titleEn + ": rank " + rank, reward.presentType, reward.presentCode, reward.value, REASON_OTHER);
                player.mails.add(mail(coupon));
                coupons.add(coupon);
            }
        }
        res.coupons = coupons.toArray(new Coupon[0]);
        return res;
    }

    private <T extends RankingUserRankRes> T userRank(RankingUserRankReq req, T res) {
        res.rank = rank(player(req.code), req.id);
        return res;
    }

    /**
     * The player's rank, the points the saves reported and whether the ranking rewards were taken.
     */
    private RankingUserResultRes userResult(RankingUserRankReq req) {
        final Player player = player(req.code);
        final RankingUserResultRes res = userRank(req, new RankingUserResultRes());
        res.point = res.rank == 0 ? 0 : player.ranking.point;
        res.received = player.receivedRankings.contains(req.id);
        return res;
    }

    /**
     * The players of the event by rank (offset, limit); for friends only the player and those the
     * player follows.
     */
    private RankingRankersRes rankers(RankingRankersReq req, boolean friends) {
        final Player player = player(req.code);
        final List<Ranker> rankers = new ArrayList<>();
        for (Ranker ranker : rankers(req.id)) {
            if (!friends || ranker.code.equals(player.code) || player.following.contains(ranker.code)) {
                rankers.add(ranker);
            }
        }
        final RankingRankersRes res = new RankingRankersRes();
        res.rankers = rankers.subList(Math.min(req.offset, rankers.size()), Math.min(req.offset + req.limit, rankers.size())).toArray(new Ranker[0]);
        return res;
    }

    /**
     * For each border of the ranking rewards, the last player within it.
     */
    private RankingBorderRankersRes borderRankers(RankingBorderRankersReq req) {
        player(req.code);
        final List<Ranker> rankers = rankers(req.id);
        final List<BorderRanker> borderRankers = new ArrayList<>();
        for (RankingReward reward : catalog.rankingEvent(assets.bannerUrl()).rankingRewards) {
            final Ranker last = rankers.isEmpty() ? null : rankers.get(Math.min(reward.border, rankers.size()) - 1);
            if (last != null && (borderRankers.isEmpty() || borderRankers.get(borderRankers.size() - 1).border != reward.border)) {
                final BorderRanker borderRanker = new BorderRanker();
                borderRanker.border = reward.border;
                borderRanker.rank = last.rank;
                borderRanker.code = last.code;
                borderRanker.name = last.name;
                borderRanker.point = last.point;
                borderRankers.add(borderRanker);
            }
        }
        final RankingBorderRankersRes res = new RankingBorderRankersRes();
        res.borderRankers = borderRankers.toArray(new BorderRanker[0]);
        return res;
    }

    /**
     * The players whose saves took part in the event, most points first.
     */
    private List<Ranker> rankers(String eventId) {
        final List<Ranker> rankers = new ArrayList<>();
        for (Player other : players.values()) {
            final int rank = rank(other, eventId);
            if (rank > 0) {
                final Ranker ranker = new Ranker();
                ranker.rank = rank;
                ranker.code = other.code;
                ranker.name = other.coreData.user_name;
                ranker.point = other.ranking.point;
                rankers.add(ranker);
            }
        }
        rankers.sort(Comparator.comparingInt(ranker -> ranker.rank));
        return rankers;
    }

    /**
     * Ruby purchase. The Play signature must verify against the app's key (BillingSecurity), the
     * order must name a ruby pack and an order id not granted before, else HTTP 400 "1" (the
     * client then drops the receipt). The pack comes back as a ruby coupon (the client receives it
     * at once); a running purchase bonus for this pack or a larger one goes to the inbox.
     */
    private PurchaseAndroidRes purchaseRuby(PurchaseAndroidReq req) {
        final Player player = player(req.code);
        final JsonNode order = readOrder(req.order);
        Ruby ruby = null;
        for (Ruby candidate : catalog.rubies()) {
            if (candidate.product_id.equals(productId(order))) {
                ruby = candidate;
            }
        }
        if (ruby == null || !BillingSecurity.verifyPurchase(req.order, req.signature) || !grantedOrders.add(order.path("orderId").asText())) {
            throw new ApiError(400, "1", "receipt not accepted");
        }
        final Coupon coupon = coupon("Rubies", Catalog.PRESENT_RUBY, "", ruby.virtual_currency_paid + ruby.virtual_currency_free, REASON_RUBY_PURCHASE);
        coupon.orderId = order.path("orderId").asText();
        player.coreData.freeRuby += ruby.virtual_currency_free;
        player.lastCharged = nowSeconds();

        final PurchaseAndroidRes res = new PurchaseAndroidRes();
        res.mail = mail(coupon);
        res.bonusItems = new BonusItem[0];
        final BonusRes bonus = catalog.purchaseBonus(assets.bannerUrl());
        Ruby bonusRuby = null;
        for (Ruby candidate : catalog.rubies()) {
            if (candidate.product_id.equals(bonus.productId)) {
                bonusRuby = candidate;
            }
        }
        final long now = nowSeconds();
        if (bonus.startDate <= now && now <= bonus.endDate && bonusRuby != null && ruby.orders >= bonusRuby.orders) {
            res.bonusItems = bonus.bonusItems;
            for (BonusItem item : bonus.bonusItems) {
                player.mails.add(mail(coupon(bonus.titleEn, item.presentType, item.presentCode, item.value, REASON_OTHER)));
            }
        }
        return res;
    }

    /**
     * Welcome package purchase, once per player, checked like purchaseRuby; its presents come back
     * as coupons with reason 8.
     */
    private PurchaseWelcomePackageRes purchaseWelcomePackage(PurchaseAndroidWelcomePackageReq req) {
        final Player player = player(req.code);
        final JsonNode order = readOrder(req.order);
        if (!Catalog.WELCOME_PACKAGE_PRODUCT.equals(productId(order))
                || player.purchasedPackages.contains(Catalog.WELCOME_PACKAGE_PRODUCT)
                || !BillingSecurity.verifyPurchase(req.order, req.signature)
                || !grantedOrders.add(order.path("orderId").asText())) {
            throw new ApiError(400, "1", "receipt not accepted");
        }
        player.purchasedPackages.add(Catalog.WELCOME_PACKAGE_PRODUCT);
        player.lastCharged = nowSeconds();
        final List<Mailbox> mails = new ArrayList<>();
        for (WelcomePackage item : catalog.welcomePackage()) {
            final Coupon coupon = coupon(item.title_en, item.present_type, item.present_code, item.value, REASON_WELCOME_PACKAGE);
            coupon.orderId = order.path("orderId").asText();
            mails.add(mail(coupon));
        }
        final PurchaseWelcomePackageRes res = new PurchaseWelcomePackageRes();
        res.mails = mails.toArray(new Mailbox[0]);
        return res;
    }

    /**
     * The save as sent, but free rubies are the server's: they never exceed the rubies held.
     */
    private static void storeSave(Player player, CoreData coreData, byte[] userData, byte[] tiles, byte[] homeData) {
        if (coreData != null) {
            final int freeRuby = player.coreData.freeRuby;
            player.coreData = coreData;
            player.coreData.freeRuby = Math.max(0, Math.min(freeRuby, coreData.ruby));
        }
        if (userData != null) {
            player.userData = userData;
        }
        if (tiles != null) {
            player.tiles = tiles;
        }
        if (homeData != null) {
            player.homeData = homeData;
        }
    }

    /**
     * Rubies the client took off for this gacha (its RUBY details naming the gacha id).
     */
    private static int clientCharge(List<ApiDetail> details, String gachaId) {
        int charge = 0;
        if (details != null) {
            for (ApiDetail detail : details) {
                if (detail.type == ApiDetail.Type.RUBY && detail.apiCause != null && gachaId.equals(detail.apiCause.id)) {
                    charge -= detail.value;
                }
            }
        }
        return charge;
    }

    private Gacha[] gachasFor(Player player) {
        final List<Gacha> gachas = catalog.gachas();
        for (Gacha gacha : gachas) {
            gacha.executedSingle = player.singleRunGachas.contains(gacha.id) ? 1 : 0;
        }
        return gachas.toArray(new Gacha[0]);
    }

    private static int presentTypeOfGacha(int itemType) {
        switch (itemType) {
            case 1: return Catalog.PRESENT_DECO;
            case 2: return Catalog.PRESENT_CHARA;
            case 4: return Catalog.PRESENT_ROOM_DECO;
            default: throw new ApiError(500, "500", "gacha item type " + itemType);
        }
    }

    private Item draw(Item[] items) {
        int total = 0;
        for (Item item : items) {
            total += item.weight;
        }
        int roll = total > 0 ? random.nextInt(total) : 0;
        for (Item item : items) {
            if (roll < item.weight) {
                return item;
            }
            roll -= item.weight;
        }
        return items[0];
    }

    /**
     * 1 + the players of the event with more points; 0 when the player's saves never took part.
     */
    private int rank(Player player, String eventId) {
        if (player.ranking == null || !eventId.equals(player.ranking.id)) {
            return 0;
        }
        int rank = 1;
        for (Player other : players.values()) {
            if (other.ranking != null && eventId.equals(other.ranking.id) && other.ranking.point > player.ranking.point) {
                rank++;
            }
        }
        return rank;
    }

    /**
     * True when the player's save was written by a later app version than clientVersion.
     */
    private static boolean isNewerSave(Player player, String clientVersion) {
        try {
            final JsonNode userData = MAPPER.readTree(new String(ZlibUtils.inflate(player.userData), StandardCharsets.UTF_8));
            return Version.valueOf(userData.path("save_version").asText()).greaterThan(Version.valueOf(clientVersion));
        } catch (IOException | DataFormatException | RuntimeException e) {
            return false;
        }
    }

    private static JsonNode readOrder(String order) {
        try {
            final JsonNode node = MAPPER.readTree(order == null ? "" : order);
            if (node == null || !node.hasNonNull("orderId")) {
                throw new ApiError(400, "1", "receipt without order id");
            }
            return node;
        } catch (JsonProcessingException e) {
            throw new ApiError(400, "1", "receipt not readable");
        }
    }

    /**
     * Play's purchase JSON names its product as productId, or the first of productIds.
     */
    private static String productId(JsonNode order) {
        return order.has("productIds") ? order.path("productIds").path(0).asText() : order.path("productId").asText();
    }

    private Coupon coupon(String title, int presentType, String presentCode, long value, int reasonCode) {
        final Coupon coupon = new Coupon();
        coupon.id = "coupon-" + (++couponCount);
        coupon.titleJa = title;
        coupon.titleEn = title;
        coupon.messageJa = title;
        coupon.messageEn = title;
        coupon.startDate = nowSeconds();
        coupon.presentType = presentType;
        coupon.presentCode = presentCode;
        coupon.reasonCode = reasonCode;
        coupon.value = value;
        return coupon;
    }

    private static Mailbox mail(Coupon coupon) {
        final Mailbox mail = new Mailbox();
        mail.sendDateTime = coupon.startDate;
        mail.message = coupon.messageEn;
        mail.coupon = coupon;
        return mail;
    }

    /**
     * Six upper-case letters, as the transfer screen accepts them.
     */
    private String newCode() {
        while (true) {
            final StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append((char) ('A' + random.nextInt(26)));
            }
            if (!players.containsKey(code.toString())) {
                return code.toString();
            }
        }
    }

    private Player player(String code) {
        final Player player = code == null ? null : players.get(code);
        if (player == null) {
            throw new ApiError(404, "23", "no user " + code);
        }
        return player;
    }

    private Player player(String code, String uuid) {
        final Player player = player(code);
        if (!player.uuid.equals(uuid)) {
            throw new ApiError(404, "23", "no user " + code + " on this device");
        }
        return player;
    }

    private static <T> T read(JsonNode body, Class<T> type) throws JsonProcessingException {
        return MAPPER.treeToValue(body, type);
    }

    private long nowSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(clock.millis());
    }

    private final class Player {
        final String code;
        final long createdTime = nowSeconds();
        String uuid;
        long lastLogin;
        long lastCharged;
        CoreData coreData;
        byte[] userData;
        byte[] tiles;
        byte[] homeData;
        String token;
        RankingEventData ranking;
        final List<Mailbox> mails = new ArrayList<>();
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> followers = new LinkedHashSet<>();
        final Set<String> singleRunGachas = new HashSet<>();
        final Set<String> purchasedPackages = new LinkedHashSet<>();
        final Set<String> usedSerials = new HashSet<>();
        final Set<String> receivedRankings = new HashSet<>();

        Player(String code, String uuid) {
            this.code = code;
            this.uuid = uuid;
        }
    }

    /**
     * An answer other than 200: plain JSON ErrorRes with this status.
     */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /**
     * Lets Jackson build the save's ApiDetail entries, which have no public constructor.
     */
    private abstract static class ApiDetailCreator {
        @JsonCreator
        ApiDetailCreator(@JsonProperty("type") ApiDetail.Type type, @JsonProperty("value") int value, @JsonProperty("apiCause") ApiCause apiCause) {
        }
    }

    private abstract static class ApiCauseCreator {
        @JsonCreator
        ApiCauseCreator(@JsonProperty("type") ApiCause.CauseType type, @JsonProperty("note") String note) {
        }
    }
}
