/*
 * The player's saved game state as one Jackson-mapped tree. It holds top-level counters and flags
 * plus nested objects for quests, travel, collection, events, mailbox, ranking, party, gacha,
 * character house, ticket trade, recycling and news. Every nested object, map, list and set is
 * created at construction, so a save that omits a section reads back as an empty default rather
 * than null. Unknown JSON fields are skipped. collaboration is a LinkedHashSet, so it keeps
 * entries in insertion order.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * サーバーから保存されたセーブデータ全般、UI用
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {
    public QuestData questData = new QuestData();

    /**
     * 【個数】実験器具アイテムのかけら
     */
    public int expansion_item_shell_count;

    /**
     * 【個数】アイテムを収める場所を増やすために必要
     */
    public int warehouse_limit_1; // 個数
    /**
     * Separate count stored next to warehouse_limit_1. Both read back as 0 when the save omits
     * them.
     */
    public int warehouse_limit_2;

    /**
     * 【個数】自クマ図鑑のアンロック状態
     *      キー：自クマID
     *      バリュー： 1＝アンロック済み（個数）
     */
    public Map<Integer, Integer> storage = new HashMap<>();

    /**
     * 旅立ち情報
     */
    public TravelData travel_data = new TravelData();

    /**
     * 施設のレベル
     *      キー：施設ID
     *      バリュー：レベル
     */
    public Map<Integer, Integer> function_level = new HashMap<>();

    /**
     * 生産アイテム（生産キューみたいなものを表現している）
     *      キー：施設ID
     *      バリュー：アイテムキューID
     */
    public Map<Integer, List<Integer>> function_product = new HashMap<>();

    /**
     * 生産スロット
     *      キー：施設ID
     *      バリュー： 生産アイテム完成予想時間
     */
    public Map<Integer, List<Integer>> function_slot = new HashMap<>();

    /**
     * 収集した自クマ
     */
    public CollectionData collection_data = new CollectionData();

    /**
     * 情報データ
     */
    public List<InfoData> local_info_data = new ArrayList<>();

    /**
     * A save without this key keeps the default "0.0.0".
     */
    public String save_version = "0.0.0";

    /**
     * イベントデータ
     */
    public EventData event_data = new EventData();

    /**
     * ショップやマップ解放などで聞いた、NEW表示のNew判定リスト
     */
    public List<Integer> new_decos = new ArrayList<>();

    /**
     * 2ndチュートリアル受けた判定
     */
    public int second_tutorial_progress = 0;

    public Map<Integer, Integer> storyProgress = new HashMap<>();

    /**
     * レビュー実施済み
     */
    public boolean isReviewed = false;

    /**
     * 初回購入特典
     */
    public FirstPurchase firstPurchase = new FirstPurchase();

    /**
     * 最後にどの特売ポップアップを表示したか
     */
    public SaleData saleData = new SaleData();
    /**
     * 最後にどの購入特典ポップアップを表示したか
     */
    public PurchaseBonus purchaseBonus = new PurchaseBonus();

    /**
     * 1Dayストーリーで有効化できる季節限定や入ったことのあるコラボの管理用
     */
    public Set<String> collaboration = new LinkedHashSet<>();

    /**
     * Starts as an empty string, not null, until a token is stored.
     */
    public String deviceToken = "";

    /**
     * 「だれのいえ」で、その日に1Day更新がされたか
     *      キー：conttentsIndex
     *      バリュー： 1＝済み（個数）
     */
    public Map<Integer, Integer> game_start_announcement_date = new HashMap<>();

    /**
     * 表示済みのデココード
     */
    public List<String> displayed_limited_deco = new ArrayList<>();

    /**
     * メールボックスデータ
     */
    public MBoxData mbox = new MBoxData();
    /**
     * フォロワー一覧の未読チェック用のコードセット
     */
    public Set<String> knownFollowerCodeSet = new HashSet<>();
    /**
     * ランキングイベント済データ
     */
    public RankingEventData ranking_event_data = new RankingEventData();
    /**
     * パーティ従業員システムの情報
     */
    public PartyData party_data = new PartyData();
    /**
     * チケット消費+ガチャ管理データ
     */
    public GachaData gacha_data = new GachaData();

    /**
     * Stays 0 until a value is saved.
     */
    public long last_watch_rewarded_video;

    /**
     * 「ごたずねハウス」のデータ管理
     */
    public CharacterHouseData character_house_data = new CharacterHouseData();


    /**
     * The login and follow counters start at 0. Nothing in this class resets followCountPerDay, so
     * any daily reset is left to callers.
     */
    public int loginCount;
    public long lastFollowTime;
    public int followCountPerDay;


    public TicketTradeData ticket_trade_data = new TicketTradeData();
    /**
     * ウェルカムパッケージの購入日時
     */
    public long welcome_package_start;

    public RecycleData recycle_data = new RecycleData();

    public boolean roulette_ticket_unlocked = false;

    public NewsData news_data = new NewsData();

    /**
     * Prints only questData, through its own toString. Every other field is left out of the
     * output.
     */
    @Override
    public String toString() {
        String result = " UserData";
        result += " { questData:{" + questData + "}";
        result += " }";
        return result;
    }
}
