// Stand-in for Play Billing's SkuDetails: a product on sale.
package com.android.billingclient.api;

public class SkuDetails {
	private final String mSku;

	SkuDetails(String sku) {
		mSku = sku;
	}
}
