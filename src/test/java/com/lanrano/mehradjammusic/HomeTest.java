/*
 * Runs HomeActivity over the sample database and drives it as a user would: taps on album and
 * track rows, the drawer and its menu, the search field, the mini-player and the back key. It
 * checks the intents Home starts, the preferences it writes and the service it stops. Most tests
 * begin with AppRun.home, which launches past the splash and starts Home from the intent the
 * launcher opened. Tests that need playback build MusicService with AppRun.service before a player
 * opens, then deliver its start command by hand.
 */
package com.lanrano.mehradjammusic;

import static com.lanrano.mehradjammusic.AppRun.click;
import static com.lanrano.mehradjammusic.AppRun.idle;
import static com.lanrano.mehradjammusic.AppRun.prefs;
import static com.lanrano.mehradjammusic.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanrano.mehradjammusic.features.HomePage.HomeActivity;
import com.lanrano.mehradjammusic.features.HomePage.SearchActivity;
import com.lanrano.mehradjammusic.features.PlayingPage.PlayingActivity;
import com.lanrano.mehradjammusic.features.SongList.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Album row 1 is the second album with its track count. With no recents yet, the lower list is
     * titled bests and holds two tracks. Tapping a row starts ListActivity with that album id, or
     * PlayingActivity with that track id.
     */
    @Test
    public void listsAlbumsAndBestsAndOpensThem() throws Exception {
        HomeActivity home = AppRun.home().get();
        RecyclerView albums = home.findViewById(R.id.album_recycler);
        View album = albums.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("خواننده دوم", text(album, R.id.album_title));
        assertEquals("2", text(album, R.id.album_count));
        assertTrue(((ImageView) album.findViewById(R.id.album_cover)).getDrawable() instanceof BitmapDrawable);

        assertEquals(home.getString(R.string.bests), text(home, R.id.latest_list_title));
        RecyclerView latest = home.findViewById(R.id.latest_recycler);
        assertEquals(2, latest.getAdapter().getItemCount());
        assertEquals("آهنگ چهارم", text(latest.findViewHolderForAdapterPosition(1).itemView, R.id.latest_track));

        AppRun.tap(albums, 1);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("songs", list.getStringExtra("whichList"));
        assertEquals(2, list.getIntExtra("albumID", 0));
        AppRun.tap(latest, 1);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(4, player.getIntExtra("songID", 0));
    }

    @Test
    public void recentSongsAreListedNewestFirst() throws Exception {
        ActivityController<HomeActivity> controller = AppRun.home();
        AppRun.service();
        PlayingActivity player = AppRun.start(PlayingActivity.class,
                new Intent(AppRun.app(), PlayingActivity.class).putExtra("songID", 1)).get();
        // Reading the expected slots: the repeated 2 takes only one slot, placed after 4, and 5
        // comes last. So a replay moves a track to the newer end, recent1 holds the oldest id kept
        // (3) and recent4 the newest (5).
        int[] played = {2, 3, 4, 2, 5};
        for (int id : played) player.recentSongs(id);
        assertEquals(3, prefs().getInt("recent1", 0));
        assertEquals(4, prefs().getInt("recent2", 0));
        assertEquals(2, prefs().getInt("recent3", 0));
        assertEquals(5, prefs().getInt("recent4", 0));

        // Home is paused and resumed before its lower list is read; only then does its title show
        // latest_songs and the list show the recents.
        controller.pause().resume();
        HomeActivity home = controller.get();
        assertEquals(home.getString(R.string.latest_songs), text(home, R.id.latest_list_title));
        RecyclerView latest = home.findViewById(R.id.latest_recycler);
        idle();
        // Newest first: ids 5, 2, 4, 3, the reverse of recent1 through recent4.
        String[] expected = {"آهنگ پنجم", "آهنگ دوم", "آهنگ چهارم", "آهنگ سوم"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(latest.findViewHolderForAdapterPosition(i).itemView, R.id.latest_track));
        }
    }

    @Test
    public void drawerOpensClosesAndRunsItsItems() throws Exception {
        HomeActivity home = AppRun.home().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer slides rather than jumping, so AppRun.settle runs its frames before the open
        // state is read. The close button in the navigation header closes it the same way.
        AppRun.hamburger(home.findViewById(R.id.main_toolbar)).performClick();
        AppRun.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.close_nav).performClick();
        AppRun.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Share wraps an ACTION_SEND inside another intent, read back through EXTRA_INTENT. Both
        // share and rate end with the store link built from the base URL and shareLink.
        String store = Constants.google_play_baseUrl + home.getString(R.string.shareLink);
        nav.getMenu().performIdentifierAction(R.id.nav_faves, 0);
        assertEquals("favorites", shadowOf(home).getNextStartedActivity().getStringExtra("whichList"));
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        nav.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals(home.getString(R.string.privacy_link), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchFindsByTitleAndSingerAndGoesBack() throws Exception {
        HomeActivity home = AppRun.home().get();
        long now = SystemClock.uptimeMillis();
        // A touch-down on the field, not a click, is what opens SearchActivity.
        home.findViewById(R.id.edtSearch).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SearchActivity search = AppRun.next(SearchActivity.class).get();
        RecyclerView results = search.findViewById(R.id.search_recycler);
        ((TextView) search.findViewById(R.id.edt_search)).setText("zzz");
        idle();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.nothing_found).getVisibility());
        ((TextView) search.findViewById(R.id.edt_search)).setText("دوم");
        idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.nothing_found).getVisibility());
        String[] expected = {"آهنگ دوم", "آهنگ چهارم", "آهنگ پنجم"};
        assertEquals(expected.length, results.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(results.findViewHolderForAdapterPosition(i).itemView, R.id.track_title));
        }
        AppRun.tap(results, 2);
        assertEquals(5, shadowOf(search).getNextStartedActivity().getIntExtra("songID", 0));
        // The back button and the system back key both start Home and finish the search screen.
        click(search, R.id.btn_back);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
        search = AppRun.start(SearchActivity.class, new Intent(AppRun.app(), SearchActivity.class)).get();
        search.onBackPressed();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void miniPlayerTogglesTheService() throws Exception {
        ActivityController<HomeActivity> controller = AppRun.home();
        HomeActivity home = controller.get();
        // The mini-player is hidden while nothing plays. Once a track has been opened and the
        // start command delivered, Home shows it after stopping, restarting and resuming.
        assertEquals(View.GONE, home.findViewById(R.id.miniPlayer_layout).getVisibility());
        ServiceController<MusicService> service = AppRun.service();
        AppRun.tap(home.findViewById(R.id.latest_recycler), 0);
        AppRun.next(PlayingActivity.class);
        service.startCommand(0, 1);
        idle();

        controller.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.miniPlayer_layout).getVisibility());
        // The label is the singer and the title joined by two spaces, a dash and two spaces.
        assertEquals("خواننده اول  -  آهنگ اول", text(home, R.id.player_name));
        ImageButton button = home.findViewById(R.id.miniplayer_btn);
        // Each press toggles the service's MediaPlayer and sets the icon to what the next press
        // will do: play while paused, pause while playing.
        click(home, R.id.miniplayer_btn);
        assertFalse(service.get().player.isPlaying());
        assertEquals(R.drawable.play, AppRun.icon(button));
        click(home, R.id.miniplayer_btn);
        assertTrue(service.get().player.isPlaying());
        assertEquals(R.drawable.pause, AppRun.icon(button));
    }

    @Test
    public void backShowsTheExitDialogAndExits() throws Exception {
        HomeActivity home = AppRun.home().get();
        // Back opens an exit dialog instead of finishing. Its exit button finishes Home and stops
        // MusicService.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(home.isFinishing());
        assertEquals(MusicService.class.getName(),
                shadowOf(AppRun.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void afterRatingExitTakesTwoPresses() throws Exception {
        ActivityController<HomeActivity> controller = AppRun.home();
        HomeActivity home = controller.get();
        home.onBackPressed();
        // Rate opens the store link. Once Home is resumed after that, back only shows a toast, and
        // a second press finishes Home and stops the service.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rateapp).performClick();
        assertEquals(Constants.google_play_baseUrl + home.getString(R.string.shareLink),
                shadowOf(home).getNextStartedActivity().getDataString());
        controller.pause().resume();

        home.onBackPressed();
        assertEquals(home.getString(R.string.txtTwoStepForExitApp), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNotNull(shadowOf(AppRun.app()).getNextStoppedService());
    }
}
