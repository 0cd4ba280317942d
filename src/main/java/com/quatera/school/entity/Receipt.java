/*
 * Jackson-mapped purchase receipt: store type, product id, signature, order, transaction id and
 * raw receipt bytes.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipt {
	/**
	 * Values for type.
	 */
	public static final int TYPE_ANDROID = 0;
	public static final int TYPE_IOS = 1;
	public int type;
	public String productId;
	public String signature;
	public String order;
	public String transactionId;
	public byte[] receiptData;

	/**
	 * Prints every field, including the signature, and shows the receipt bytes as a numeric list.
	 */
	@Override
	public String toString() {
		return "Receipt{" +
				"type=" + type +
				", productId='" + productId + '\'' +
				", signature='" + signature + '\'' +
				", order='" + order + '\'' +
				", transactionId='" + transactionId + '\'' +
				", receiptData=" + Arrays.toString(receiptData) +
				'}';
	}
}
