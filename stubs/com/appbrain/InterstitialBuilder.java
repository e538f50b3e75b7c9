package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain SDK's interstitial builder. There is no ad network here, so preload
 * fails with NO_FILL and show shows nothing, unless a test sets {@link #adsServed}; the banner
 * ({@link AppBrainBanner}) follows the same switch.
 */
public class InterstitialBuilder {

    /** Set only by a test's own call: ads then load, and show presents and dismisses one. */
    public static boolean adsServed = false;

    private InterstitialListener listener;
    private Runnable onDone;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialBuilder setOnDoneCallback(Runnable onDone) {
        this.onDone = onDone;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        if (adsServed) listener.onAdLoaded();
        else listener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
        return this;
    }

    public void show(Context context) {
        if (!adsServed) return;
        listener.onPresented();
        listener.onDismissed(false);
        onDone.run();
    }
}
