package ir.tapsell.plus;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the Tapsell Plus ad SDK in the API that the app is written against (the served
 * 2.x has another one). There is no ad network here, so every request and show answers with an
 * error, unless a test sets {@link #adsServed}.
 */
public class TapsellPlus {

    /** Set only by a test's own call: every request then succeeds and every ad is shown. */
    public static boolean adsServed = false;

    public static void initialize(Activity activity, String key) {
    }

    public static void requestInterstitial(Activity activity, String zoneId, AdRequestCallback callback) {
        if (adsServed) callback.response();
        else callback.error("no ad");
    }

    public static void showAd(Activity activity, String zoneId, AdShowListener listener) {
        if (adsServed) listener.onClosed();
        else listener.onError("no ad");
    }

    public static void showBannerAd(Activity activity, ViewGroup container, String zoneId,
                                    TapsellPlusBannerType type, AdRequestCallback callback) {
        requestInterstitial(activity, zoneId, callback);
    }
}
