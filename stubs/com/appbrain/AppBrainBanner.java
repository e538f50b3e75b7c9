package com.appbrain;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the AppBrain SDK's banner view: an empty view, taking no room, whose ad request,
 * made when its listener is set, finds no ad unless a test sets {@link InterstitialBuilder#adsServed}.
 */
public class AppBrainBanner extends View {

    public AppBrainBanner(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setBannerListener(BannerListener listener) {
        listener.onAdRequestDone(InterstitialBuilder.adsServed);
    }
}
