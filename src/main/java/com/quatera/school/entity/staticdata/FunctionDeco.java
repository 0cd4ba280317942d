/*
 * Function decoration row read by Jackson, holding asset file names, build and repair costs in
 * seconds and rubies, a function type, character requirements, and shell prices and reservation
 * spot prices for counts 2 to 10. Rows are ordered by id, and FunctionDecoHolder indexes them by
 * shop_id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

import java.util.Arrays;

/**
 * Columns with no field are ignored, and absent columns leave ints at 0 and strings or arrays at
 * null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionDeco implements Comparable<FunctionDeco> {
	public int id;
	public String name_ja;
	public String name_en;
	/**
	 * FunctionDecoHolder uses this value as its lookup key, so a row without the column is filed
	 * under shop id 0.
	 */
	public int shop_id;
	public String disabled_file;
	public String default_asset_file1;
	public String default_asset_file2;
	/**
	 * Printed in toString with Arrays.toString, so a missing column shows as null.
	 */
	public String[] type3_default_asset_file;
	public int unlock_expansion_id;
	public int required_sec;
	public int required_ruby;
	public int repair_sec;
	public int repair_cost;
	public int repair_ruby;
	public int orders;
	public int function_type;
	public int required_chara;
	public int required_chara_status;
	public int resevetion_type;
	public int price2_shell;
	public int price3_shell;
	public int price4_shell;
	public int price5_shell;
	public int reservation_spot3_price;
	public int reservation_spot4_price;
	public int reservation_spot5_price;
	public int reservation_spot6_price;
	public int reservation_spot7_price;
	public int reservation_spot8_price;
	public int reservation_spot9_price;
	public int reservation_spot10_price;

	/**
	 * Returns name_ja only for Lang.JA; any other Lang or null gets name_en.
	 */
	@JsonIgnoreProperties
	public String getName(final Lang lang) {
		return lang == Lang.JA ? name_ja : name_en;
	}

	@Override
	public int compareTo(final FunctionDeco another) {
		// Ascending by id: ids 8 and 3 give 5, so id 3 sorts first.
		return id - another.id;
	}

	@Override
	public String toString() {
		// String fields are quoted, null ones print as 'null', and the asset file array prints its
		// elements.
		return "FunctionDeco{" +
				"id=" + id +
				", name_ja='" + name_ja + '\'' +
				", name_en='" + name_en + '\'' +
				", shop_id=" + shop_id +
				", disabled_file='" + disabled_file + '\'' +
				", default_asset_file1='" + default_asset_file1 + '\'' +
				", default_asset_file2='" + default_asset_file2 + '\'' +
				", type3_default_asset_file=" + Arrays.toString(type3_default_asset_file) +
				", unlock_expansion_id=" + unlock_expansion_id +
				", required_sec=" + required_sec +
				", required_ruby=" + required_ruby +
				", repair_sec=" + repair_sec +
				", repair_cost=" + repair_cost +
				", repair_ruby=" + repair_ruby +
				", orders=" + orders +
				", function_type=" + function_type +
				", required_chara=" + required_chara +
				", required_chara_status=" + required_chara_status +
				", resevetion_type=" + resevetion_type +
				", price2_shell=" + price2_shell +
				", price3_shell=" + price3_shell +
				", price4_shell=" + price4_shell +
				", price5_shell=" + price5_shell +
				", reservation_spot3_price=" + reservation_spot3_price +
				", reservation_spot4_price=" + reservation_spot4_price +
				", reservation_spot5_price=" + reservation_spot5_price +
				", reservation_spot6_price=" + reservation_spot6_price +
				", reservation_spot7_price=" + reservation_spot7_price +
				", reservation_spot8_price=" + reservation_spot8_price +
				", reservation_spot9_price=" + reservation_spot9_price +
				", reservation_spot10_price=" + reservation_spot10_price +
				'}';
	}
}
