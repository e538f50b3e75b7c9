package com.lanrano.mehradjammusic;

import android.app.Activity;
import android.content.Context;

import com.pandora.Pandora;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.TapsellPlus;

/**
 * Singleton holding the Context of the latest getInstance call; later calls with another context
 * get the same instance, now holding that context.
 */
public class PTA {

    private Context context;

    private static PTA mInstance;

    private PTA(Context context) {
        this.context = context;
    }

    public static PTA getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PTA(context);
        }
        mInstance.context = context;

        return mInstance;
    }

    public void initializePTAAds() {
        initializeTapsell();
    }

    public void initializePandora() {
        Pandora.create(context, "identity")
                .active_end_splash()
                .active_middle_splash()
                .active_app_list()
                .active_banner();
    }

    private void initializeTapsell() {
        // The stored context is cast to Activity, so the latest getInstance call must pass an
        // Activity or this throws ClassCastException.
        TapsellPlus.initialize((Activity) context, context.getString(R.string.tapsell_key));
        initializeTapsellInterstitialAd();
    }

    private void initializeTapsellInterstitialAd() {
        // Both callbacks are empty, so success or failure of the interstitial request has no
        // effect here.
        AdRequestCallback requestCallback = new AdRequestCallback() {
            @Override
            public void response() {
            }

            @Override
            public void error(String error) {
            }
        };
        TapsellPlus.requestInterstitial((Activity) context,
                context.getString(R.string.tapsell_interstitial_banner), requestCallback);
    }
}
