/*
 * Stand-in for the in-app billing helper's purchase: billing services are not rebuilt here.
 */
package com.example.android.trivialdrivesample.util;

public class Purchase {
	private final String sku;
	private final int purchaseState;

	public Purchase(String sku, int purchaseState) {
		this.sku = sku;
		this.purchaseState = purchaseState;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}
}
