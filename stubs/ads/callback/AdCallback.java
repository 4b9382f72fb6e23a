/*
 * Stand-in for the ad SDK's callback (the ad service is not rebuilt here).
 */
package ads.callback;

public interface AdCallback {

    /**
     * Called when the ad is closed; result is true when a rewarded ad was watched.
     */
    void onComplete(boolean result);
}
