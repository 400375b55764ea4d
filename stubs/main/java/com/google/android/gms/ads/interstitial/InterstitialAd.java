// Stand-in for Google Mobile Ads' InterstitialAd: every load brings a blank ad, later on the main
// looper. Showing it opens and closes it at once, and logs "shown" under the tag InterstitialAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	private FullScreenContentCallback mCallback;

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
		mHandler.post(() -> callback.onAdLoaded(new InterstitialAd() {}));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		mCallback = callback;
	}

	public void show(Activity activity) {
		Log.i("InterstitialAd", "shown");
		FullScreenContentCallback callback = mCallback;
		if (callback == null) return;
		mHandler.post(() -> {
			callback.onAdShowedFullScreenContent();
			callback.onAdDismissedFullScreenContent();
		});
	}
}
