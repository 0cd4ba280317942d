/*
 * Single row of global tuning values: prices, unlock levels, durations, limits and reward amounts,
 * read through SettingHolder.getSetting. Jackson binds each public field by exact name and ignores
 * unknown keys, so a field whose key is absent keeps its default: 0 for the ints, null for the
 * arrays.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Setting {
	/**
	 * マスタのID
	 */
	public int id;
	/**
	 * 交換屋で交換リストの更新に必要なルビー
	 */
	public int change_trade_ruby;
	public int search_menu_display_time;
	public int search_menu_fade_time;
	public int search_last_lv_limit;
	public int search_first_lv_limit;
	public int search_unlock_lv;
	public int price_shell;
	/**
	 * 紹介報酬 ルビー
	 */
	public int invitation_reward_ruby;
	/**
	 * 紹介の上限値
	 */
	public int invitation_limit;
	public int silo_default_limit;
	public int warehouse_default_limit;
	public int adv2_unlock_lv;
	/**
	 * The min and max fields are independent; nothing here checks that min is not above max.
	 */
	public int adv2_time_min;
	public int adv2_time_max;
	public int adv2_item_time_limit_min;
	public int explore_mail_price;
	public int explore_next_price;
	public int explore_next_duration_min;

	/**
	 * 友達リクエストの上限数
	 */
	public int friend_request_limit;

	/**
	 * 初回購入時報酬 家具ID
	 */
	public int first_buy_reward_deco_id;

	/**
	 * 初回購入時報酬 家具がもらえる条件となる最大レベル
	 */
	public int first_buy_reward_lv_max;

	/**
	 * クロスプロモーションに使う家具ID
	 */
	public int cross_promo_deco_id;

	/**
	 * ヘルプ報酬
	 */
	public int help_reward_xp;

	/**
	 * ヘルプ報酬
	 */
	public int help_reward_shell;

	/**
	 * ヘルプ報酬
	 */
	public int help_reward_item_id;

	/**
	 * ヘルプ報酬
	 */
	public int help_reward_item_amount;

	public int reward_video_ruby;

	public int special_dinner_bonus;

	public int special_required_item;

	public int expansion_item_first_price;

	public int expansion_item_add_price;

	/**
	 * パーティーオンかパーティーオフの時間
	 */
	public int party_on_duration;

	/**
	 * パーティーオンかパーティーオフの時間
	 */
	public int party_off_duration;

	public int party_next_price;

	public int party_sp_reward_num_max;

	/**
	 * Declared separately from the max above; no code here keeps min at or below max.
	 */
	public int party_sp_reward_num_min;

	public int party_unlock_lv;

	public int party_xp_bonus;

	/**
	 * ルームが開放されるレベル
	 */
	public int room_unlock_lv;

	/**
	 * イベントが開放されるレベル
	 */
	public int event_unlock_lv;

	/**
	 * デフォルト保持アイテム
	 */
	public int[] default_home_item;

	/**
	 * A separate array; nothing here ties its length to default_home_item.
	 */
	public int[] default_home_item_amount;

	public int explore_chara_bonus_ratio;

	/**
	 * 冒険アイコン有効化値
	 */
	public int explore_icon_enable;

	public int create_next_price;

	public int chara_quest_hidden_time_sec;

	/**
	 * スペシャルパック1が解放されるレベル
	 */
	public int specialpack1_start_lv;

	/**
	 * スペシャルパック1の表示時間
	 */
	public int specialpack1_limit_time;

	public int expansion_shop_unlock_lv;

	public int shop_limit_interval;
}
