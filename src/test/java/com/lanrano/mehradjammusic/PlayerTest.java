/*
 * Robolectric tests that drive the music player's screen and its background MusicService together,
 * with tracks and settings coming through the AppRun helpers. Most tests launch the app, start the
 * service by hand with startCommand and then idle the main looper, so the asynchronous prepare
 * finishes before any assertion runs. The service and the activity share state through the
 * preferences: "playingId" names the current track, and the service reacts to broadcast actions
 * from Constants. The tests check playback control, track switching, skip limits, error and end
 * handling, the no-network dialog and the timer format.
 */
package com.lanrano.mehradjammusic;

import static com.lanrano.mehradjammusic.AppRun.click;
import static com.lanrano.mehradjammusic.AppRun.icon;
import static com.lanrano.mehradjammusic.AppRun.idle;
import static com.lanrano.mehradjammusic.AppRun.idleFor;
import static com.lanrano.mehradjammusic.AppRun.prefs;
import static com.lanrano.mehradjammusic.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.lanrano.mehradjammusic.features.HomePage.HomeActivity;
import com.lanrano.mehradjammusic.features.PlayingPage.PlayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void playsTheTrackTappedOnHome() throws Exception {
        HomeActivity home = AppRun.home().get();
        ServiceController<MusicService> service = AppRun.service();
        // Tapping position 0 of the latest list opens PlayingActivity for that track, and the next
        // line picks up that started activity.
        AppRun.tap(home.findViewById(R.id.latest_recycler), 0);
        ActivityController<PlayingActivity> controller = AppRun.next(PlayingActivity.class);
        PlayingActivity player = controller.get();
        // The loading spinner stays up until the service has prepared the track, and the service
        // has not run yet at this point.
        assertEquals(View.VISIBLE, player.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(MusicService.class.getName(),
                shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());

        // Robolectric only records the start request checked above, so the test runs the command
        // itself, with start id 1.
        service.startCommand(0, 1);
        idle();
        ImageButton play = player.findViewById(R.id.btn_play_pause);
        assertEquals(View.GONE, player.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(R.drawable.pause, icon(play));
        assertEquals("01 : 00", text(player, R.id.duration));
        // The seek bar counts whole seconds, so a one-minute track, shown as "01 : 00", gives a
        // maximum of 60.
        assertEquals(60, ((SeekBar) player.findViewById(R.id.seekbar)).getMax());
        assertEquals("آهنگ اول", text(player, R.id.music_title));
        assertTrue(text(player, R.id.music_lyric).startsWith("متن آهنگ اول"));

        idleFor(5);
        // After five seconds of idling the clock may show 4 or 5 seconds, depending on when the
        // first update lands, so both are accepted.
        assertTrue(text(player, R.id.cur_time).matches("00 : 0[45]"));
        click(player, R.id.btn_play_pause);
        assertFalse(service.get().player.isPlaying());
        assertEquals(R.drawable.play, icon(play));
        click(player, R.id.btn_play_pause);
        assertTrue(service.get().player.isPlaying());

        int before = service.get().player.getCurrentPosition();
        click(player, R.id.btn_nx10);
        // The ten-second skip is checked with a 100 ms tolerance, because playback keeps moving
        // the position between the reads.
        assertEquals(before + 10000, service.get().player.getCurrentPosition(), 100);
        click(player, R.id.btn_pre10);
        assertEquals(before, service.get().player.getCurrentPosition(), 100);
        SeekBar seekBar = player.findViewById(R.id.seekbar);
        // A change the user makes is reported with fromUser true, and progress 30 on this seconds
        // scale should seek to 30000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30, true);
        idle();
        assertEquals(30000, service.get().player.getCurrentPosition(), 100);

        click(player, R.id.btn_next);
        // Moving to the next track from track 1 stores id 2 in "playingId".
        assertEquals(2, prefs().getInt("playingId", 0));
        assertEquals("آهنگ دوم", text(player, R.id.music_title));
        click(player, R.id.btn_previous);
        assertEquals("آهنگ اول", text(player, R.id.music_title));

        click(player, R.id.btn_share_music);
        Intent share = shadowOf(AppRun.app()).getNextStartedActivity();
        // The share intent is a chooser, so the text is read from the intent it wraps.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getStringExtra(Intent.EXTRA_TEXT).contains("آهنگ اول"));
        assertEquals(1, prefs().getInt("recent1", 0));
        click(player, R.id.btn_back);
        assertTrue(player.isFinishing());
        // After the activity is destroyed, the shown time must stay frozen, which shows that its
        // periodic update stopped with it.
        controller.destroy();
        String shown = text(player, R.id.cur_time);
        idleFor(3);
        assertEquals(shown, text(player, R.id.cur_time));
    }

    @Test
    public void aFlagLeftByAnEndedProcessStillStartsTheService() throws Exception {
        AppRun.launch();
        // This mimics a stale "isBound" flag, and bindService is wired to a real MusicService
        // binder, yet the activity must still ask for the service to be started.
        prefs().edit().putBoolean("isBound", true).apply();
        shadowOf(AppRun.app()).setComponentNameAndServiceForBindService(new ComponentName(AppRun.app(), MusicService.class),
                Robolectric.buildService(MusicService.class).get().onBind(null));
        AppRun.start(PlayingActivity.class, new Intent(AppRun.app(), PlayingActivity.class).putExtra("songID", 1));
        assertEquals(MusicService.class.getName(),
                shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());
    }

    /** MusicService started and prepared for the track in "playingId", as PlayingActivity asks. */
    private static MusicService playing(int songId) throws Exception {
        AppRun.launch();
        ServiceController<MusicService> service = AppRun.service();
        // The service reads its track from "playingId", so the preference has to be written before
        // the start command.
        prefs().edit().putInt("playingId", songId).apply();
        service.startCommand(0, 1);
        idle();
        return service.get();
    }

    private static void send(String action) {
        AppRun.app().sendBroadcast(new Intent(action));
        // Idling lets the registered receivers handle the broadcast before the caller asserts.
        idle();
    }

    @Test
    public void nextAndPreviousWrapAroundInsideTheAlbum() throws Exception {
        MusicService service = playing(3);
        // Starting at track 3, "next" wraps to track 1, and the player's data source becomes track
        // 1's link from the database.
        send(Constants.Broadcast_PLAY_NEXT);
        assertEquals(1, prefs().getInt("playingId", 0));
        assertEquals(DataSource.toDataSource(AppRun.db().getTrack(1).getLink_music()), shadowOf(service.player).getDataSource());
        send(Constants.Broadcast_PLAY_PRE);
        assertEquals(3, prefs().getInt("playingId", 0));
    }

    @Test
    public void tenSecondSkipsStopAtBothEnds() throws Exception {
        MusicService service = playing(1);
        service.player.seekTo(4000);
        // From 4000 ms a ten-second step back would reach -6000, so it is expected to stop at 0.
        // From DURATION - 4000, a step forward is expected to stop at DURATION.
        send(Constants.Broadcast_TEN_SEC_BACK);
        assertEquals(0, service.player.getCurrentPosition(), 100);
        service.player.seekTo(AppRun.DURATION - 4000);
        send(Constants.Broadcast_TEN_SEC_FORWARD);
        assertEquals(AppRun.DURATION, service.player.getCurrentPosition(), 100);
    }

    @Test
    public void aTrackThatEndsOrFailsStopsTheService() throws Exception {
        MusicService service = playing(1);
        MediaPlayer ended = service.player;
        // Idling one second past the track's length lets it finish, after which the service should
        // stop itself.
        idleFor(AppRun.DURATION / 1000 + 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A second start command, with id 2, brings up a fresh player. By then the finished player
        // is in the END (released) state.
        service.onStartCommand(null, 0, 2);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());
        // A player error should drop the player to null, and the pause broadcast that follows must
        // be handled without one.
        shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(service.player);
        send(Constants.Broadcast_PLAY_PAUSE);
        send(Constants.Broadcast_PLAY_NEW_AUDIO);
        assertTrue(service.player.isPlaying());
        service.onDestroy();
        // Destroying the service must leave no pending handler work that could touch the released
        // player.
        assertFalse(service.handler.hasMessagesOrCallbacks());
    }

    @Test
    public void newPlayBroadcastSwitchesTrack() throws Exception {
        MusicService service = playing(1);
        MediaPlayer first = service.player;
        prefs().edit().putInt("playingId", 4).apply();
        send(Constants.Broadcast_PLAY_NEW_AUDIO);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(DataSource.toDataSource(AppRun.db().getTrack(4).getLink_music()), shadowOf(service.player).getDataSource());
        assertTrue(service.player.isPlaying());
        // Preparing track 4 stores its duration under the key "id4".
        assertEquals(AppRun.DURATION, prefs().getLong("id4", 0));
    }

    @Test
    public void withoutNetworkTheDialogClosesThePlayer() throws Exception {
        AppRun.launch();
        ConnectivityManager manager = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile data absent but Wi-Fi connected, opening the player shows no dialog.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppRun.service();
        Intent open = new Intent(AppRun.app(), PlayingActivity.class).putExtra("songID", 1);
        AppRun.start(PlayingActivity.class, open);
        assertNull(ShadowDialog.getLatestDialog());
        // Both network types are marked disconnected, so the next launch should show the dialog,
        // and pressing OK should both dismiss it and finish the activity.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        PlayingActivity player = AppRun.start(PlayingActivity.class, open).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(player.isFinishing());
    }

    @Test
    public void timerDropsWholeHours() {
        // 3725000 ms is 1 h 2 min 5 s, so the hour is dropped to give "02 : 05". 659999 ms is 10
        // min 59.999 s, which is truncated rather than rounded to "10 : 59".
        assertEquals("02 : 05", Constants.milliSecondsToTimer(3725000));
        assertEquals("10 : 59", Constants.milliSecondsToTimer(659999));
    }
}
