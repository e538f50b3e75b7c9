/*
 * Rotates ad requests among three networks, Pandora, Tapsell and AppBrain, for both banners and
 * interstitials, and falls back to the next network when one has nothing to show. Both rotations
 * keep their state in SharedPreferences: which network is next (BANNER_Type and AD_Type, cycling
 * 0, 1, 2) and how many tries have failed in a row (BANNER_TRY_COUNT and AD_TRY_COUNT). Because of
 * this, the position survives between calls and screens. Callers get the single instance and set
 * it up with initializePandora and initializePTAAds before calling showPTAManagerBannerAd or
 * showPTAManagerInterstitialAd. Provider callbacks then update the counts and call these methods
 * again to try the next network.
 */
package com.lanrano.mehradjammusic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appbrain.AdId;
import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;
import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;
import com.pandora.Banner.ad;
import com.pandora.Pandora;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusBannerType;

public class PTAManager {
    private static final String TAG = PTAManager.class.getSimpleName();
    private static PTAManager mInstance;
    private Context context;
    /**
     * True while a preloaded AppBrain interstitial is waiting; showAppbrainInterstitialAd reads it
     * to decide between showing and reporting a miss.
     */
    private static boolean isAppbrainLoaded;

    private String tapsellInterstitialId;
    /**
     * Holds the listener of the latest Tapsell show; the show callback reports to whichever
     * listener was stored last.
     */
    private ITapsellInterstitialListener mTapsellInterstitialListener;

    private IAppbrainInterstitialListener mAppbrainInterstitialListener;
    /**
     * Built once in initializeAppbrain and reused for every later preload and show.
     */
    private InterstitialBuilder interstitialBuilder;

    String bannerType;
    /**
     * Holds the rotation keys; it is opened under the same file name SplashActivity uses, so the
     * resets there apply here.
     */
    SharedPreferences shPref;

    /**
     * Lazily creates one shared instance; each caller's context replaces the one before it, so ads
     * run in the screen that asks, and Tapsell calls cast it to Activity, so callers pass an
     * Activity.
     */
    public static PTAManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PTAManager(context);
        }
        mInstance.context = context;

        return mInstance;
    }

    private PTAManager(Context context) {
        this.context = context;
        shPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Starts Tapsell, which also requests the first interstitial, then builds AppBrain and
     * preloads its interstitial; Pandora is set up separately by initializePandora.
     */
    public void initializePTAAds() {
        initializeTapsell();
        initializeAppbrain();
    }

    /**
     * Tapsell Start
     */

    private void initializeTapsell() {
        TapsellPlus.initialize((Activity) context, context.getString(R.string.tapsell_key));
        initializeTapsellInterstitialAd();
    }

    private void initializeTapsellInterstitialAd() {
        // Kept in a field because every reload and show after this uses the same id.
        tapsellInterstitialId = context.getString(R.string.tapsell_interstitial_banner);
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        // The request outcome is not tracked here; showTapsellInterstitialAd relies on its own
        // show callbacks for the result.
        TapsellPlus.requestInterstitial((Activity) context, tapsellInterstitialId, new AdRequestCallback() {
            @Override
            public void response() {
            }

            @Override
            public void error(String error) {
            }
        });
    }

    private void showTapsellBanner(final ViewGroup viewTapsell) {
        String tapsellBannerId = context.getString(R.string.tapsell_standard_banner);
        TapsellPlus.showBannerAd((Activity) context, viewTapsell, tapsellBannerId, TapsellPlusBannerType.BANNER_320x50, new AdRequestCallback() {
            @Override
            public void response() {
                // On success the slot still moves on, so the next banner request starts at
                // AppBrain, and the failure count goes back to zero.
                advanceBannerType();
                shPref.edit().putInt("BANNER_TRY_COUNT" , 0).apply();
            }

            @Override
            public void error(String error) {
                // Advancing first makes the retry below land on AppBrain rather than on Tapsell
                // again.
                advanceBannerType();
                shPref.edit().putInt("BANNER_TRY_COUNT" , shPref.getInt("BANNER_TRY_COUNT" , 0) +1).apply();
                showPTAManagerBannerAd(viewTapsell);

            }
        });

    }

    private void showTapsellInterstitialAd(ITapsellInterstitialListener tapsellInterstitialListener) {
        mTapsellInterstitialListener = tapsellInterstitialListener;
        TapsellPlus.showAd((Activity) context, tapsellInterstitialId, new AdShowListener() {
            @Override
            public void onClosed() {
                super.onClosed();
                if (mTapsellInterstitialListener != null) {
                    mTapsellInterstitialListener.onInterstitialAdClosed();
                }

                // Requests the next ad right away, so a later show does not have to wait for a
                // load.
                loadInterstitialAd();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                if (mTapsellInterstitialListener != null) {
                    mTapsellInterstitialListener.onInterstitialAdNotLoaded();
                }

                // A failed show also requests a fresh ad before the rotation moves on.
                loadInterstitialAd();
            }
        });
    }

    /**
     * Tapsell End
     */
    /**
     * Pandora Start
     */

    public void initializePandora() {
        Pandora.create(context, "identity")
                .active_end_splash()
                .active_middle_splash()
                .active_app_list()
                .active_banner();
    }

    private void showPandoraBanner(final ViewGroup viewGroup) {
        // The view is added at its own size first, and Pandora's banner is activated after it is
        // in place.
        ad pandoraBanner = new ad(context);
        viewGroup.addView(pandoraBanner, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Pandora.get().active_banner();
    }

    public void showPandoraEndSplash(){
        // Does nothing when the splash is not ready; unlike the interstitial path, there is no
        // fallback here.
        if (Pandora.get().is_Splash_Code_Ready())
            Pandora.get().displayEndSplash();
    }

    public void showPandoraAppsList(){
        if (Pandora.get().is_ApplistStatus_Ready()) {
            if (Pandora.get().get_ApplistStatus()) {
                Pandora.get().displayAppList();
                // A shown app list clears the failure count and sets the toggle back to 0, so the
                // next Pandora turn tries the middle splash again.
                shPref.edit().putInt("AD_TRY_COUNT" , 0).apply();
                shPref.edit().putInt("Pandora_SPLASH_OR_AppList" , 0).apply();
            } else {
                Log.d("AD_TAG" , " pandora not loaded");
                // Counts the miss and hands over to the rotation; when called from the
                // interstitial rotation, the slot has already moved on to Tapsell.
                shPref.edit().putInt("AD_TRY_COUNT" , shPref.getInt("AD_TRY_COUNT" , 0) +1).apply();
                showPTAManagerInterstitialAd();
            }
        } else {
            shPref.edit().putInt("AD_TRY_COUNT" , shPref.getInt("AD_TRY_COUNT" , 0) +1).apply();
            showPTAManagerInterstitialAd();
        }

    }

    /**
     * Alternates Pandora's two formats by the Pandora_SPLASH_OR_AppList toggle: 0 tries the middle
     * splash and falls back to the app list, while 1 goes straight to the app list.
     */
    private void showPandoraInterstitialAd() {
        if (shPref.getInt("Pandora_SPLASH_OR_AppList" , 0) == 0) {
            if (Pandora.get().is_Splash_Code_Ready()) {
                Pandora.get().displayMiddleSplash();
                shPref.edit().putInt("AD_TRY_COUNT" , 0).apply();
                // The next Pandora turn goes to the app list.
                shPref.edit().putInt("Pandora_SPLASH_OR_AppList" , 1).apply();
            } else {
                showPandoraAppsList();
            }
        } else if (shPref.getInt("Pandora_SPLASH_OR_AppList" , 0) == 1) {
            showPandoraAppsList();
        }
    }

    /**
     * Pandora End
     */

    /**
     * AppBrain Start
     */

    private void initializeAppbrain() {
        // Preloads once now, and the done callback starts another preload, so a fresh ad is
        // requested after each use.
        interstitialBuilder = InterstitialBuilder.create()
                .setAdId(AdId.LEVEL_COMPLETE)
                .setListener(new InterstitialListener() {
                    @Override
                    public void onAdLoaded() {
                        // Static flag shared by all instances; it is set only here and cleared
                        // on load failure and when a show uses the loaded ad.
                        isAppbrainLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(InterstitialError error) {
                        // Reports only to a listener stored by a show that onDismissed has not yet
                        // cleared.
                        if (mAppbrainInterstitialListener != null) {
                            mAppbrainInterstitialListener.onInterstitialAdNotLoaded();
                        }

                        isAppbrainLoaded = false;
                    }

                    @Override
                    public void onPresented() {

                    }

                    @Override
                    public void onDismissed(boolean clicked) {
                        if (mAppbrainInterstitialListener != null) {
                            mAppbrainInterstitialListener.onInterstitialAdClosed();
                        }
                        // The caller is answered; a later background preload reports to no one.
                        mAppbrainInterstitialListener = null;
                    }

                    @Override
                    public void onClick() {

                    }
                })
                .setOnDoneCallback(() -> {
                    interstitialBuilder.preload(context);
                }).preload(context);
    }

    private void showAppbrainInterstitialAd(IAppbrainInterstitialListener interstitialListener) {
        if (isAppbrainLoaded) {
            // The listener is stored before showing so the shared builder callbacks report to the
            // current caller, and only while its ad is shown.
            mAppbrainInterstitialListener = interstitialListener;
            // Cleared before showing so that a second call cannot reuse the same ad; the next
            // onAdLoaded sets it again.
            isAppbrainLoaded = false;
            interstitialBuilder.show(context);
        } else {
            // Without a loaded ad the caller hears at once, and no show is attempted.
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdNotLoaded();
            }
        }
    }

    private void showAppbrainBanner(final ViewGroup viewGroup) {
        AppBrainBanner appBrainBanner = new AppBrainBanner(context);
        viewGroup.addView(appBrainBanner);

        appBrainBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdRequestDone(boolean hasAd) {
                // The slot advances either way. No ad counts as a failed try and falls through to
                // the rotation; an ad adds the 40x40 logo.
                advanceBannerType();
                if (hasAd == false) {
                    shPref.edit().putInt("BANNER_TRY_COUNT" , shPref.getInt("BANNER_TRY_COUNT" , 0) +1).apply();
                    showPTAManagerBannerAd(viewGroup);
                } else {
                    addAdsLogo(viewGroup);
                    shPref.edit().putInt("BANNER_TRY_COUNT" , 0).apply();
                }
            }

            @Override
            public void onClick() {
            }
        });
    }

    private void addAdsLogo(ViewGroup viewGroup) {
        ImageView ads_logo = new ImageView(context);
        ads_logo.setImageResource(R.drawable.ads_logo_);
        // The sizes given to addView are in pixels, so the logo is 40 by 40 pixels, added after
        // the banner in the same group.
        viewGroup.addView(ads_logo, 40, 40);
    }


    /**
     * AppBrain End
     */

    /**
     * PTAManager Start
     */

    public void showPTAManagerBannerAd(final ViewGroup viewGroup) {
        // Stops after three failed tries in a row and clears the count, so the next request starts
        // fresh. Example: the count is 0 at Pandora; Pandora is not ready (1), Tapsell errors (2),
        // AppBrain has no ad (3), and the fourth entry stops here with the slot back at 0.
        if (shPref.getInt("BANNER_TRY_COUNT" , 0) == 3) {
            shPref.edit().putInt("BANNER_TRY_COUNT" , 0).apply();
            return;
        }

        int currentBannerType = shPref.getInt("BANNER_Type" , 0);
        switch (currentBannerType){
            case 0:
                // Pandora has no callback, so its slot advances here, before the check; whether it
                // succeeds or misses, the next slot is Tapsell.
                advanceBannerType();
                if (Pandora.get().is_Banner_Code_Ready()) {
                    showPandoraBanner(viewGroup);
                    shPref.edit().putInt("BANNER_TRY_COUNT" , 0).apply();
                } else {
                    shPref.edit().putInt("BANNER_TRY_COUNT" , shPref.getInt("BANNER_TRY_COUNT" , 0) +1).apply();
                    // Retries at once with slot 1, which is Tapsell.
                    showPTAManagerBannerAd(viewGroup);
                }

                break;
            // For Tapsell and AppBrain the slot advances inside their callbacks, on success and
            // on failure alike, so a retry goes to the next provider.
            case 1:
                showTapsellBanner(viewGroup);
                break;
            case 2:
                showAppbrainBanner(viewGroup);
                break;
        }
    }

    public void showPTAManagerInterstitialAd() {
        // Allows two failed providers per request, then resets. Example: AD_Type is 0; Pandora
        // misses (count 1, slot 1), Tapsell misses (count 2, slot 2), and the next entry returns
        // here, so the following request starts at AppBrain.
        if (shPref.getInt("AD_TRY_COUNT" , 0) == 2) {
            shPref.edit().putInt("AD_TRY_COUNT" , 0).apply();

            return;
        }
        int currentAdType = shPref.getInt("AD_Type" , 0);
        switch (currentAdType){
            case 0:
                // Each case moves the slot before showing, so a fallback from that provider's
                // callback lands on the next provider.
                advanceAdType();
                showPandoraInterstitialAd();

                break;
            case 1:
                advanceAdType();
                showTapsellInterstitialAd(new ITapsellInterstitialListener() {
                    @Override
                    public void onInterstitialAdClosed() {
                        // A closed ad ends the attempt and clears the failure count.
                        shPref.edit().putInt("AD_TRY_COUNT" , 0).apply();
                    }

                    @Override
                    public void onInterstitialAdNotLoaded() {
                        Log.d("AD_TAG" , "Tapsell not loaded");
                        shPref.edit().putInt("AD_TRY_COUNT" , shPref.getInt("AD_TRY_COUNT" , 0) +1).apply();
                        showPTAManagerInterstitialAd();
                    }
                });

                break;
            case 2:
                advanceAdType();
                showAppbrainInterstitialAd(new IAppbrainInterstitialListener() {
                    @Override
                    public void onInterstitialAdClosed() {
                        shPref.edit().putInt("AD_TRY_COUNT" , 0).apply();
                    }

                    @Override
                    public void onInterstitialAdNotLoaded() {
                        Log.d("AD_TAG" , "Appbrain not loaded");
                        shPref.edit().putInt("AD_TRY_COUNT" , shPref.getInt("AD_TRY_COUNT" , 0) +1).apply();
                        showPTAManagerInterstitialAd();
                    }
                });

                break;
        }
    }

    /**
     * Cycles AD_Type 0 → 1 → 2 → 0; any value other than 2 is incremented.
     */
    private void advanceAdType(){
        if (shPref.getInt("AD_Type" , 0) != 2){
            shPref.edit().putInt("AD_Type" , shPref.getInt("AD_Type" , 0) +1).apply();
        }
        else {
            shPref.edit().putInt("AD_Type" , 0).apply();
        }
    }

    /**
     * Runs the same cycle for BANNER_Type; the banner path also calls it from the Tapsell and
     * AppBrain callbacks.
     */
    private void advanceBannerType(){
        if (shPref.getInt("BANNER_Type" , 0) != 2){
            shPref.edit().putInt("BANNER_Type" , shPref.getInt("BANNER_Type" , 0) +1).apply();
        }
        else {
            shPref.edit().putInt("BANNER_Type" , 0).apply();
        }
    }

    /**
     * PTAManager End
     */


    /**
     * Tapsell InterstitialListener
     */

    public interface ITapsellInterstitialListener {
        /**
         * Called after the shown interstitial is closed.
         */
        void onInterstitialAdClosed();

        /**
         * Called when no interstitial could be shown; the rotation counts it as a failed try.
         */
        void onInterstitialAdNotLoaded();
    }

    /**
     * Appbrain InterstitialListener
     */

    public interface IAppbrainInterstitialListener {
        /**
         * Called from AppBrain's onDismissed, after which the stored listener is cleared.
         */
        void onInterstitialAdClosed();

        /**
         * Called when nothing is loaded at show time, or when a load fails while this listener is
         * stored.
         */
        void onInterstitialAdNotLoaded();
    }
}
