/*
 * Drives PTAManager's ad rotation through Home's ad button, the song list's ad button and the
 * player. Each test turns a network's static adsServed flag on or off to choose which one answers,
 * then reads the rotation index and try count that PTAManager leaves in shared preferences.
 * AppRun.launch clears the PTAManager singleton and switches every adsServed flag off, so a flag
 * only takes effect if it is set after launch.
 */
package com.lanrano.mehradjammusic;

import static com.lanrano.mehradjammusic.AppRun.click;
import static com.lanrano.mehradjammusic.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appbrain.AppBrainBanner;
import com.appbrain.InterstitialBuilder;
import com.lanrano.mehradjammusic.features.HomePage.HomeActivity;
import com.lanrano.mehradjammusic.features.PlayingPage.PlayingActivity;
import com.lanrano.mehradjammusic.features.SongList.ListActivity;
import com.pandora.Banner.ad;
import com.pandora.Pandora;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.plus.TapsellPlus;

/** PTAManager's rotations over the stand-in SDKs, as Home, its ad button and the player run them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Returns -1 when BANNER_Type was never written, so a -1 cannot be mistaken for a rotation
     * index.
     */
    private static int banner() {
        return prefs().getInt("BANNER_Type", -1);
    }

    private static int interstitial() {
        return prefs().getInt("AD_Type", -1);
    }

    /**
     * With no network serving, Home still ends with one AppBrainBanner in the bar, the banner
     * index back at 0 and the try count cleared.
     */
    @Test
    public void bannerGivesUpAfterThreeFailedTries() throws Exception {
        HomeActivity home = AppRun.home().get();
        ViewGroup bar = home.findViewById(R.id.tbanner);
        assertEquals(1, bar.getChildCount());
        assertTrue(bar.getChildAt(0) instanceof AppBrainBanner);
        assertEquals(0, banner());
        assertEquals(0, prefs().getInt("BANNER_TRY_COUNT", -1));
    }

    @Test
    public void bannerRotatesInTheScreenThatAsks() throws Exception {
        Intent launched = AppRun.launch();
        // Set between launch, which clears the flags, and Home's start, so that Home's first
        // banner request is filled.
        Pandora.adsServed = true;
        HomeActivity home = AppRun.start(HomeActivity.class, launched).get();
        ViewGroup bar = home.findViewById(R.id.tbanner);
        assertTrue(bar.getChildAt(0) instanceof ad);
        assertSame(home, bar.getChildAt(0).getContext());
        assertEquals(1, banner());

        Pandora.adsServed = false;
        TapsellPlus.adsServed = true;
        // Each later call on the same bar moves the index on. It reads 1 after the first network
        // fills and 2 after the second, then 0 with the count reset once AppBrainBanner fills.
        PTAManager.getInstance(home).showPTAManagerBannerAd(bar);
        assertEquals(2, banner());

        TapsellPlus.adsServed = false;
        InterstitialBuilder.adsServed = true;
        PTAManager.getInstance(home).showPTAManagerBannerAd(bar);
        assertTrue(bar.getChildAt(1) instanceof AppBrainBanner);
        assertTrue(bar.getChildAt(2) instanceof ImageView);
        assertEquals(0, banner());
        assertEquals(0, prefs().getInt("BANNER_TRY_COUNT", -1));
    }

    @Test
    public void interstitialGivesUpAfterTwoFailedTries() throws Exception {
        HomeActivity home = AppRun.home().get();
        click(home, R.id.ad_btn);
        // When every network fails, Home's button leaves AD_Type at 2. One more failed round from
        // the song list moves it to 1, with the try count back at 0 each time.
        assertEquals(2, interstitial());
        assertEquals(0, prefs().getInt("AD_TRY_COUNT", -1));
        ListActivity songs = AppRun.start(ListActivity.class, new Intent(AppRun.app(), ListActivity.class)
                .putExtra("whichList", "songs").putExtra("albumID", 1)).get();
        click(songs, R.id.ad_btn2);
        assertEquals(1, interstitial());
        assertEquals(0, prefs().getInt("AD_TRY_COUNT", -1));
    }

    @Test
    public void interstitialShownResetsTheTries() throws Exception {
        Intent launched = AppRun.launch();
        Pandora.adsServed = true;
        HomeActivity home = AppRun.start(HomeActivity.class, launched).get();
        click(home, R.id.ad_btn);
        assertEquals(1, interstitial());
        assertEquals(1, prefs().getInt("Pandora_SPLASH_OR_AppList", -1));
        // Puts the rotation at index 2 with one try already made, as an earlier failure would, so
        // the next show starts from there.
        prefs().edit().putInt("AD_TRY_COUNT", 1).putInt("AD_Type", 2).apply();
        InterstitialBuilder.adsServed = true;
        PTAManager.getInstance(home).initializePTAAds();
        click(home, R.id.ad_btn);
        assertEquals(0, interstitial());
        assertEquals(0, prefs().getInt("AD_TRY_COUNT", -1));
        InterstitialBuilder.adsServed = false;
        // With the last interstitial no longer served, initializing again leaves AD_Type where the
        // show put it.
        PTAManager.getInstance(home).initializePTAAds();
        assertEquals(0, interstitial());
    }

    @Test
    public void everyOtherPlayerOpeningAndNextPressTriesAnInterstitial() throws Exception {
        AppRun.launch();
        AppRun.service();
        Intent open = new Intent(AppRun.app(), PlayingActivity.class).putExtra("songID", 1);
        PlayingActivity player = AppRun.start(PlayingActivity.class, open).get();
        // The first player opening leaves AD_Type at 2. The second opening and the first next
        // press leave it there, with next_btn_ad_flag reading false. Only the second press tries
        // again and moves it to 1.
        assertEquals(2, interstitial());
        AppRun.start(PlayingActivity.class, open);
        assertEquals(2, interstitial());
        assertFalse(prefs().getBoolean("next_btn_ad_flag", true));
        click(player, R.id.btn_next);
        assertEquals(2, interstitial());
        click(player, R.id.btn_next);
        assertEquals(1, interstitial());
    }
}
