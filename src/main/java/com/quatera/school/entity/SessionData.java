/*
 * Holds in-memory, per-session client state. It covers session and login values, tab and scroll
 * positions for the shop, room shop, home storage and social screens, and server responses for
 * sales, bonuses, gacha, events and rankings. It also caches mails, asset info and social users.
 * Other code reads and writes most fields directly, and farm mode goes through a setter that logs
 * each change. clear() resets only part of this state, setupMove() fills the move grid from static
 * map data, and clearPurchaseBonus() drops the bonus response together with its image.
 */
package com.quatera.school.entity;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.api.campaign.model.BonusRes;
import com.quatera.school.api.campaign.model.SaleRes;
import com.quatera.school.api.event.model.EventRes;
import com.quatera.school.api.gacha.model.Gacha;
import com.quatera.school.api.limited_deco.model.LimitedDeco;
import com.quatera.school.api.mailbox.model.Mailbox;
import com.quatera.school.api.ranking.model.BorderRanker;
import com.quatera.school.api.ranking.model.Ranker;
import com.quatera.school.api.ranking.model.RankingEventRes;
import com.quatera.school.api.social.model.SocialUser;
import com.quatera.school.api.user.model.WelcomePackageRes;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.remotedata.RubyHolder;
import com.quatera.school.entity.staticdata.MapData;
import com.quatera.school.entity.staticdata.MapDataHolder;
import com.quatera.school.framework.Logger;

public class SessionData {
    public String sessionId;
    public long last_login;
    public Lang lang = Lang.EN;
    public long created_time;
    public boolean isModifySaveData;
    public boolean isSuspensionSaveData;
    public long lastMillisToSendSavedataSuccess = 0;
    public float farmScale = 1.0f;
    public float homeScale = 1.0f;
    public long pauseTime = -1;
    public byte[] cryptoKey;
    /**
     * Indexed as move[y][x], with both axes running from 0 to 77. setupMove() writes placement
     * types here, and cells with no map entry keep their earlier value, which is 0 at start. The
     * field is final, so every caller shares and mutates this one grid.
     */
    public final int[][] move = new int[78][78];
    /**
     * Ordered array with a typed ApiDetail backing store and an initial capacity of 32. clear()
     * empties it while holding the array's own lock, so code on other threads that uses it must
     * lock the same object.
     */
    public final Array<ApiDetail> apiDetails = new Array<>(true, 32, ApiDetail.class);
    public RubyHolder rubyHolder = new RubyHolder();
    public final ObjectMap<String, String> priceStrings = new ObjectMap<>(16);

    private FarmMode farmMode = FarmMode.NORAML;

    public void setFarmMode(FarmMode farmMode) {
        this.farmMode = farmMode;
        Logger.debug("farm mode:" + farmMode);
    }

    public FarmMode getFarmMode() {
        return farmMode;
    }

    public final Array<Mailbox> mailList = new Array<>();

    public int updateIntervalSec = 30;
    public int shopTab = 0;
    public boolean openShop = false;
    public IntFloatMap shopScroll = new IntFloatMap(6);
    public int roomShopTab = 0;
    public boolean openRoomShop = false;
    public IntFloatMap roomShopScroll = new IntFloatMap(6);
    public SaleRes sale = new SaleRes();

    public boolean isLockPartyData;

    public BonusRes purchaseBonus = new BonusRes();
    public byte[] purchaceBonusImage;

    public Array<Gacha> gachaList = new Array<>();
    public EventRes eventData = new EventRes();
    public byte[] eventImage;

    /**
     * Starts at -1, and clear() sets it back to -1, not 0.
     */
    public int tokenStatus = -1;
    public boolean storyActive;

    public int homeStorageTab = 0;
    public IntFloatMap homeStorageScroll = new IntFloatMap(5);
    public Array<AssetInfo> assetInfoList = new Array<>(false, 8, AssetInfo.class);


    public WelcomePackageRes welcomePackageData = new WelcomePackageRes();
    public long getLimitInfoTime = 0;
    public Array<LimitedDeco> limitedDecoList = new Array<>();

    public int socialTab = 0;
    public Array<String> followingCodeArray = new Array<>();
    public Array<String> followerCodeArray = new Array<>();
    public ObjectMap<String, SocialUser> userCache = new ObjectMap<>();

    public RankingEventRes rankingEvent = new RankingEventRes();
    public Ranker[] rankers;
    public Ranker[] rankersFriend;
    public BorderRanker[] rankersBorder;
    public boolean rankingEventReceived;
    public boolean isRankingEventPopup;

    public int rankingEventRank = 0;
    public int rankingEventResultPoint = 0;

    public int displayWarehouse;
    public int displaySilo;

    public int addQuestSubmapId;
    public boolean gotoSubmap;

    public boolean rewardBannerShown;

    public int rankingEventShellMilestoneCheckCount = 0;

    /**
     * Resets tabs, scroll maps, open flags, mails, the event image, API details, the purchase
     * bonus, the asset list and the shell milestone count. sessionId, lang, the scales, cryptoKey,
     * the move grid, sale, gacha and event data, ranking arrays, social lists and userCache are
     * left untouched. Callers that need those cleared must clear them separately.
     */
    public void clear() {
        lastMillisToSendSavedataSuccess = 0;
        isSuspensionSaveData = false;
        mailList.clear();
        shopTab = 0;
        roomShopTab = 0;
        shopScroll.clear();
        roomShopScroll.clear();
        openShop = false;
        openRoomShop = false;
        tokenStatus = -1;
        eventImage = null;
        socialTab = 0;
        homeStorageTab = 0;
        homeStorageScroll.clear();
        synchronized (apiDetails) {
            apiDetails.clear();
        }
        clearPurchaseBonus();
        assetInfoList.clear();
        rankingEventShellMilestoneCheckCount = 0;
    }

    /**
     * Copies each static map entry's placement_type to move[y][x] and skips entries outside 0..77
     * on either axis. For example, x=5, y=3 with type 2 sets move[3][5]=2, while x=78 is dropped.
     * The grid is not zeroed first, so a repeat call only overwrites cells that have entries.
     */
    public void setupMove() {
        for (MapData data : MapDataHolder.INSTANCE.findAll()) {
            int y = data.y_position;
            int x = data.x_position;
            if (0 <= x && x < 78 && 0 <= y && y < 78) {
                move[y][x] = data.placement_type;
            }
        }
    }

    /**
     * Installs a fresh BonusRes instead of emptying the current one, so code still holding the old
     * object keeps its data.
     */
    public void clearPurchaseBonus() {
        purchaceBonusImage = null;
        purchaseBonus = new BonusRes();
    }
}
