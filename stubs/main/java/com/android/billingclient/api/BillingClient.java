// Stand-in for Play Billing's BillingClient: a store that sells nothing. Every answer comes later on
// the main looper, never inside the call, as the real service does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {
	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener mListener;

		public Builder enablePendingPurchases() {
			return this;
		}
		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}
		public BillingClient build() {
			return new StandInClient(mListener);
		}
	}

	public abstract void startConnection(BillingClientStateListener listener);
	public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);
	public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);
	public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

	static final class StandInClient extends BillingClient {
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private final PurchasesUpdatedListener mListener;

		StandInClient(PurchasesUpdatedListener listener) {
			mListener = listener;
		}

		@Override
		public void startConnection(BillingClientStateListener listener) {
			mHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
		}

		// Every product asked for is on sale.
		@Override
		public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
			List<SkuDetails> list = new ArrayList<SkuDetails>();
			for (String sku : params.getSkusList()) list.add(new SkuDetails(sku));
			mHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
		}

		// The purchase screen opens, and the player leaves it without paying.
		@Override
		public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
			if (mListener != null)
				mHandler.post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
			return new BillingResult(BillingResponseCode.OK);
		}

		// Nothing was ever bought here, so there is nothing to acknowledge.
		@Override
		public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
			mHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED)));
		}
	}
}
