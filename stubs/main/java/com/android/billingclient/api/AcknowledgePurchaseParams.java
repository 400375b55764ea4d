// Stand-in for Play Billing's AcknowledgePurchaseParams: the purchase to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
	private final String mPurchaseToken;

	private AcknowledgePurchaseParams(String purchaseToken) {
		mPurchaseToken = purchaseToken;
	}

	/**
	 * Play Billing's class also gives this token back through getPurchaseToken(); this stub has no
	 * getter.
	 */
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private String mPurchaseToken;

		public Builder setPurchaseToken(String purchaseToken) {
			mPurchaseToken = purchaseToken;
			return this;
		}
		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams(mPurchaseToken);
		}
	}
}
