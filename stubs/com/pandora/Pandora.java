package com.pandora;

import android.content.Context;

/**
 * Stand-in for the Pandora ad SDK, which no registry serves. There is no ad network here, so no
 * splash, app list or banner is ever ready, unless a test sets {@link #adsServed}.
 */
public class Pandora {

    /** Set only by a test's own call: every ad then reports ready. */
    public static boolean adsServed = false;

    private static Pandora instance;

    public static Pandora create(Context context, String identity) {
        instance = new Pandora();
        return instance;
    }

    public static Pandora get() {
        return instance;
    }

    public Pandora active_end_splash() {
        return this;
    }

    public Pandora active_middle_splash() {
        return this;
    }

    public Pandora active_app_list() {
        return this;
    }

    public Pandora active_banner() {
        return this;
    }

    public boolean is_Splash_Code_Ready() {
        return adsServed;
    }

    public boolean is_ApplistStatus_Ready() {
        return adsServed;
    }

    public boolean get_ApplistStatus() {
        return adsServed;
    }

    public boolean is_Banner_Code_Ready() {
        return adsServed;
    }

    public void displayEndSplash() {
    }

    public void displayMiddleSplash() {
    }

    public void displayAppList() {
    }
}
