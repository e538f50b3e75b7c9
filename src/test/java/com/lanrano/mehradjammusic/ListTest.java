/*
 * Drives ListActivity in its two modes, chosen by the whichList extra: songs, the tracks of the
 * album named by albumID, and favorites, the tracks whose heart is set. The tests cover the rows
 * and their covers, and a favourite set from the songs list showing up in the favourites list.
 * They also cover where back leads with one album or several, the drawer, and the mini-player
 * together with the receivers registered for the pause broadcast.
 */
package com.lanrano.mehradjammusic;

import static com.lanrano.mehradjammusic.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.lanrano.mehradjammusic.features.HomePage.HomeActivity;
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
public class ListTest {

    /**
     * Every list built here is for album 1, whatever the mode.
     */
    private static Intent list(String whichList) {
        return new Intent(AppRun.app(), ListActivity.class).putExtra("whichList", whichList).putExtra("albumID", 1);
    }

    /**
     * Reads the top-left pixel of a row's cover so that covers can be compared by colour; it
     * assumes the image is a BitmapDrawable.
     */
    private static int coverColor(View row, int id) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void listsTheTracksOfTheAlbum() throws Exception {
        AppRun.launch();
        ListActivity songs = AppRun.start(ListActivity.class, list("songs")).get();
        RecyclerView tracks = songs.findViewById(R.id.latest_recycler);
        // Album 1 has three tracks; row 2 shows its title, the album's singer and a cover whose
        // corner colour is checked.
        assertEquals(3, tracks.getAdapter().getItemCount());
        View row = tracks.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("آهنگ سوم", text(row, R.id.latest_track));
        assertEquals("خواننده اول", text(row, R.id.latest_title));
        assertEquals(Color.rgb(0x5C, 0x6B, 0xC0), coverColor(row, R.id.latest_cover));
        // With more than one album, back from a songs list starts Home.
        songs.onBackPressed();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(songs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void heartTogglesFavouritesAndTheListShowsThem() throws Exception {
        AppRun.launch();
        ListActivity favourites = AppRun.start(ListActivity.class, list("favorites")).get();
        // With nothing favourited, the list is hidden and no_music is shown instead.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_music).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.latest_recycler).getVisibility());

        ListActivity songs = AppRun.start(ListActivity.class, list("songs")).get();
        RecyclerView tracks = songs.findViewById(R.id.latest_recycler);
        // Row 1 is track 2. Its heart writes the favourite at once, since isFaved reads 1 straight
        // after, and it shows a toast.
        View heart = tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add_faves_btn);
        heart.performClick();
        AppRun.idle();
        assertEquals(1, AppRun.db().isFaved(2));
        assertEquals("به لیست علاقه مندی ها اضافه شد.", ShadowToast.getTextOfLatestToast());
        // Looked up again after the click, so the check reads the row as it is bound after the
        // change, drawn with the faved background.
        heart = tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add_faves_btn);
        assertEquals(R.drawable.faved, shadowOf(heart.getBackground()).getCreatedFromResId());

        // A fresh favourites screen now lists exactly that one track.
        favourites = AppRun.start(ListActivity.class, list("favorites")).get();
        RecyclerView faves = favourites.findViewById(R.id.latest_recycler);
        assertEquals(1, faves.getAdapter().getItemCount());
        assertEquals("آهنگ دوم", text(faves.findViewHolderForAdapterPosition(0).itemView, R.id.latest_track));

        // A second click on the same heart clears the favourite and restores the fave background.
        heart.performClick();
        AppRun.idle();
        assertEquals(0, AppRun.db().isFaved(2));
        assertEquals(R.drawable.fave, shadowOf(heart.getBackground()).getCreatedFromResId());
    }

    @Test
    public void singleAlbumLaunchesItsListAndExitsFromIt() throws Exception {
        // With only album 1 in the database, the launcher opens its songs list directly instead of
        // Home.
        Intent launched = AppRun.launchSingleAlbum();
        assertEquals("songs", launched.getStringExtra("whichList"));
        ListActivity songs = AppRun.start(ListActivity.class, launched).get();
        RecyclerView tracks = songs.findViewById(R.id.latest_recycler);
        assertEquals(Color.rgb(0xAB, 0x47, 0xBC),
                coverColor(tracks.findViewHolderForAdapterPosition(0).itemView, R.id.latest_cover));

        // Back from favourites finishes that screen and starts the songs list for album 1 rather
        // than Home.
        ListActivity favourites = AppRun.start(ListActivity.class, list("favorites")).get();
        favourites.onBackPressed();
        assertTrue(favourites.isFinishing());
        Intent back = shadowOf(favourites).getNextStartedActivity();
        assertEquals("songs", back.getStringExtra("whichList"));
        assertEquals(1, back.getIntExtra("albumID", 0));

        // With a single album, back from the songs list opens the exit dialog; exit finishes the
        // list and stops MusicService.
        songs.onBackPressed();
        assertFalse(songs.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(songs.isFinishing());
        assertEquals(MusicService.class.getName(),
                shadowOf(AppRun.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void drawerOnTheListLeadsToFavourites() throws Exception {
        AppRun.launch();
        ListActivity songs = AppRun.start(ListActivity.class, list("songs")).get();
        DrawerLayout drawer = songs.findViewById(R.id.drawer_layout);
        AppRun.hamburger(songs.findViewById(R.id.songs_toolbar)).performClick();
        AppRun.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back while the drawer is open closes the drawer first.
        songs.onBackPressed();
        AppRun.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) songs.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_faves, 0);
        assertEquals("favorites", shadowOf(songs).getNextStartedActivity().getStringExtra("whichList"));
    }

    @Test
    public void miniPlayerOnTheListTogglesTheService() throws Exception {
        AppRun.launch();
        ServiceController<MusicService> service = AppRun.service();
        // Starting the player on track 4 and delivering the start command leaves that track
        // current, so the list opens with the mini-player showing album 2's singer and track 4.
        AppRun.start(PlayingActivity.class, new Intent(AppRun.app(), PlayingActivity.class).putExtra("songID", 4));
        service.startCommand(0, 1);
        AppRun.idle();
        // Baseline count of receivers for the pause broadcast, taken before the list exists, to
        // compare against after the toggles and after destroy.
        int receivers = shadowOf(AppRun.app()).getReceiversForIntent(new Intent(Constants.Broadcast_PAUSE)).size();
        ActivityController<ListActivity> controller = AppRun.start(ListActivity.class, list("songs"));
        ListActivity songs = controller.get();
        assertEquals(View.VISIBLE, songs.findViewById(R.id.miniPlayer_layout).getVisibility());
        assertEquals("خواننده دوم  -  آهنگ چهارم", text(songs.findViewById(R.id.miniPlayer_layout), R.id.player_name));
        ImageView button = songs.findViewById(R.id.miniplayer_btn);
        AppRun.click(songs, R.id.miniplayer_btn);
        assertFalse(service.get().player.isPlaying());
        assertEquals(R.drawable.play, AppRun.icon(button));
        AppRun.click(songs, R.id.miniplayer_btn);
        // After two toggles there is one more pause receiver than at the baseline. Destroying the
        // list brings the count back, so that receiver is released along with the list.
        assertEquals(receivers + 1, shadowOf(AppRun.app()).getReceiversForIntent(new Intent(Constants.Broadcast_PAUSE)).size());
        controller.pause().stop().destroy();
        assertEquals(receivers, shadowOf(AppRun.app()).getReceiversForIntent(new Intent(Constants.Broadcast_PAUSE)).size());
    }
}
