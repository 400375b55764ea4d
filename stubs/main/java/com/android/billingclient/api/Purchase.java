// Stand-in for Play Billing's Purchase: one bought product.
package com.android.billingclient.api;

public class Purchase {
	public interface PurchaseState {
		int PURCHASED = 1;
	}

	private final String mPurchaseToken;
	private final int mPurchaseState;
	private final boolean mAcknowledged;

	/**
	 * Play Billing builds a Purchase from its JSON and signature instead.
	 */
	public Purchase(String purchaseToken, int purchaseState, boolean acknowledged) {
		mPurchaseToken = purchaseToken;
		mPurchaseState = purchaseState;
		mAcknowledged = acknowledged;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}
	public boolean isAcknowledged() {
		return mAcknowledged;
	}
	public String getPurchaseToken() {
		return mPurchaseToken;
	}
}
