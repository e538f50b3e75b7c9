package com.appbrain;

/**
 * Stand-in for the AppBrain SDK's interstitial listener.
 */
public interface InterstitialListener {

    enum InterstitialError {
        NO_FILL
    }

    void onAdLoaded();

    void onAdFailedToLoad(InterstitialError error);

    void onPresented();

    void onDismissed(boolean clicked);

    void onClick();
}
