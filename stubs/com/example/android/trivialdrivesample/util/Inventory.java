/*
 * Stand-in for the in-app billing helper's inventory: billing services are not rebuilt here, and
 * the stand-in's inventory holds no purchase.
 */
package com.example.android.trivialdrivesample.util;

public class Inventory {
	public boolean hasPurchase(String sku) {
		return false;
	}
}
