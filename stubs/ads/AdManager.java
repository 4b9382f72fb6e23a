/*
 * Stand-in for the ad service (not rebuilt here): it shows no interstitial or banner, and a
 * rewarded ad counts as watched at once.
 */
package ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import ads.callback.AdCallback;

public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void preloadInterstitial(String key) {
        Log.i("ads", "preload interstitial " + key);
    }

    /**
     * Returns whether an ad was shown; the stand-in shows none, so the caller goes on at once.
     */
    public boolean showInterstitial(String key, AdCallback callback) {
        return false;
    }

    public void showBanner(String key, ViewGroup container) {
        Log.i("ads", "no banner for " + key);
    }

    public void preloadRewardAd(String key) {
        Log.i("ads", "preload reward ad " + key);
    }

    /**
     * Returns whether the ad shows; the callback hears, on the main thread, that it was watched.
     */
    public boolean showRewardAd(String key, AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(true));
        return true;
    }
}
