// Stand-in for Play Billing's SkuDetailsParams: the products a query asks for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
	private final List<String> mSkusList;
	private final String mType;

	private SkuDetailsParams(List<String> skusList, String type) {
		mSkusList = skusList;
		mType = type;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Package-private here, whereas Play Billing's getSkusList() is public.
	 */
	List<String> getSkusList() {
		return mSkusList;
	}

	public static class Builder {
		private List<String> mSkusList = new ArrayList<String>();
		private String mType;

		public Builder setSkusList(List<String> skusList) {
			mSkusList = new ArrayList<String>(skusList);
			return this;
		}
		public Builder setType(String type) {
			mType = type;
			return this;
		}
		public SkuDetailsParams build() {
			return new SkuDetailsParams(mSkusList, mType);
		}
	}
}
