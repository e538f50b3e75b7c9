package com.appbrain;

/**
 * Stand-in for the AppBrain SDK's banner listener.
 */
public interface BannerListener {
    void onAdRequestDone(boolean hasAd);

    void onClick();
}
