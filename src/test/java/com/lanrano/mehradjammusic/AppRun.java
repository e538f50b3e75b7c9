package com.lanrano.mehradjammusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.appbrain.InterstitialBuilder;
import com.lanrano.mehradjammusic.Repository.Local.DbHelper;
import com.lanrano.mehradjammusic.features.HomePage.HomeActivity;
import com.pandora.Pandora;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import ir.tapsell.plus.TapsellPlus;

/**
 * Starts the app the way Android does, and plays the host's part where Robolectric does not:
 * creating, starting and binding MusicService, and the media it streams.
 */
final class AppRun {

    /**
     * Milliseconds: one minute, given to each sample track by registerMedia.
     */
    static final int DURATION = 60000;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Must be the same file the app writes: it is named after the app_name string, and mode 0
        // is private.
        return app().getSharedPreferences(app().getString(R.string.app_name), 0);
    }

    static DbHelper db() {
        // A new helper on every call. It reads the database that the app created.
        return new DbHelper(app());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The navigation button of a toolbar: the hamburger that the drawer toggle puts there. */
    static View hamburger(Toolbar toolbar) {
        // Fails here if the drawer toggle did not install its icon, rather than clicking some
        // other button.
        assertEquals(R.drawable.hamburger, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        View button = null;
        // If several ImageButtons are present, the last one is returned.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) button = toolbar.getChildAt(i);
        }
        return button;
    }

    /** The host's frames while a drawer slides: each one draws, and drawing moves the drawer on. */
    static void settle(DrawerLayout drawer) {
        // 40 frames of 16 ms give the slide 640 ms. computeScroll stands in for the draw that
        // would advance it.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        idle();
    }

    /**
     * Forgets the ad singletons of an earlier test and runs the launcher activity that the
     * manifest names past its 3 s splash; returns the intent of the screen it opened.
     */
    static Intent launch() throws Exception {
        // The instance and the loaded flag are static. Without clearing them, the ad state of an
        // earlier test carries over.
        Field instance = PTAManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field loaded = PTAManager.class.getDeclaredField("isAppbrainLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        MusicService.running = false;
        Pandora.adsServed = false;
        TapsellPlus.adsServed = false;
        InterstitialBuilder.adsServed = false;
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup();
        // Three seconds, to cover the splash delay.
        idleFor(3);
        // Null if the splash started nothing. start() would then fail on getComponent.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Like a first install, but the database holds only the first album. */
    static Intent launchSingleAlbum() throws Exception {
        // Must run before anything opens the database: Files.copy without REPLACE throws if the
        // file already exists.
        java.io.File file = app().getDatabasePath(DbHelper.DBNAME);
        file.getParentFile().mkdirs();
        try (InputStream in = app().getAssets().open(DbHelper.DBNAME)) {
            Files.copy(in, file.toPath());
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Removes album 2 together with its tracks, leaving album 1 as the only album.
        db.delete("Categories", "id = ?", new String[]{"2"});
        db.delete("Contents", "sub_id = ?", new String[]{"2"});
        db.close();
        return launch();
    }

    static ActivityController<HomeActivity> home() throws Exception {
        return start(HomeActivity.class, launch());
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Catches an intent aimed at a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs the work that the activity posted while starting.
        idle();
        return controller;
    }

    /** The activity that the app started last, started in turn. */
    static <T extends Activity> ActivityController<T> next(Class<T> type) {
        // getNextStartedActivity consumes the intent, so it can be started only once.
        return start(type, shadowOf(app()).getNextStartedActivity());
    }

    static void tap(RecyclerView list, int position) {
        // Only laid-out rows have a holder. A position off screen throws a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The drawable resource that an image view or button shows. */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The host's media for every sample track: one minute each, ready at once. */
    static void registerMedia() {
        // Ids 1 to 5 are the sample tracks. Registering each link lets the player prepare it.
        for (int id = 1; id <= 5; id++) {
            // A preparation delay of 0 makes the media ready at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(db().getTrack(id).getLink_music()),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
    }

    /**
     * The host's part of startService and bindService: creates MusicService and hands its binder to
     * whoever binds. Call {@link ServiceController#startCommand} once the activity has asked.
     */
    static ServiceController<MusicService> service() {
        registerMedia();
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        // Any bindService call for MusicService receives this binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MusicService.class), service.get().onBind(null));
        return service;
    }
}
