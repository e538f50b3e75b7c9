/*
 * Plays one track at a time through a MediaPlayer in a background service driven by broadcast
 * intents. Each start command, new-play broadcast or track change reads the "playingId"
 * preference, looks up that track's link through DbHelper and prepares it asynchronously.
 * onPrepared then starts playback, broadcasts the duration and begins saving the position every
 * second. Receivers registered in onCreate handle play/pause, ten-second seeks, next/previous
 * track and seekbar moves, and onDestroy unregisters them. They all share the player field, which
 * can be null after an error or during a track change.
 */
package com.lanrano.mehradjammusic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lanrano.mehradjammusic.Repository.Local.DbHelper;
import com.lanrano.mehradjammusic.Repository.Local.TrackModel;

import java.io.IOException;
import java.util.List;

public class MusicService extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    /**
     * Replaced on each initMusicPlayer call and set to null by onError, onDestroy and
     * stopMediaPlayer; resumeMusic, playMusic and pauseMusic use it without a null check.
     */
    MediaPlayer player;
    /**
     * Milliseconds captured by pauseMusic and used by resumeMusic to seek before restarting; it is
     * not cleared when a new track loads.
     */
    private int resumePosition;
    private final IBinder mBinder = new MusicBinder();
    /**
     * Runs the position-saving loop posted in onPrepared; onPrepared and onDestroy clear it with
     * removeCallbacksAndMessages(null).
     */
    final Handler handler = new Handler();

    SharedPreferences shPref;
    DbHelper dbHelper;
    /**
     * Id of the loaded track; the next and previous receivers compute its neighbour from this
     * value before reloading.
     */
    int songId;
    /** True while this process holds the service; the "isBound" preference outlives the process. */
    public static boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance, matching the seven unregisterReceiver calls in
        // onDestroy.
        register_newPlayReceiver();
        register_btnPlayReceiver();
        register_next10Receiver();
        register_pre10Receiver();
        register_nextTrackReceiver();
        register_preTrackReceiver();
        register_seekbarChangesReceiver();
        running = true;
        Log.d("TAG", "oncreate service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TAG", "startcommand service");
        // A new MediaPlayer is built on every start command; initMusicPlayer releases the old one.
        initMusicPlayer();
        return START_NOT_STICKY;
    }

    /**
     * Releases any previous player before building a new one. prepareAsync returns at once, so
     * playback starts only later, in onPrepared.
     */
    public void initMusicPlayer() {
        if (player != null) player.release();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        shPref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        dbHelper = new DbHelper(getApplicationContext());
        // Falls back to id 0 when no "playingId" has been stored yet.
        songId = shPref.getInt("playingId", 0);
        String link = dbHelper.getTrack(songId).getLink_music();

        try {
            player.setDataSource(link);
            player.prepareAsync();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks to the position saved by pauseMusic before starting, so playback continues where it
     * was paused; it does nothing while already playing.
     */
    public void resumeMusic() {
        if (!player.isPlaying()) {
            player.seekTo(resumePosition);
            player.start();
        }
    }

    public void playMusic() {
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public void pauseMusic() {
        if (player.isPlaying()) {
            player.pause();
            // The position is read after pausing so that resumeMusic restarts from the exact
            // paused point.
            resumePosition = player.getCurrentPosition();
        }
    }

    /**
     * Stops only a playing player; a paused or still-preparing one keeps its state, and a null
     * player is ignored.
     */
    public void stopMusic() {
        if (player == null) return;
        if (player.isPlaying()) {
            player.stop();
        }
        Log.d("TAG", "stop music");
    }

    @Override
    public void onDestroy() {
        // "isBound" is written only when a player still exists, so after onError has nulled the
        // player the preference keeps its earlier value.
        if (player != null) {
            stopMusic();
            player.release();
            player = null;
            Log.d("TAG", "Destroy service");
            shPref.edit().putBoolean("isBound", false).apply();
        }
        unregisterReceiver(newPlayReceiver);
        unregisterReceiver(btnPlayReceiver);
        unregisterReceiver(next10Receiver);
        unregisterReceiver(pre10Receiver);
        unregisterReceiver(nextTrackReceiver);
        unregisterReceiver(preTrackReceiver);
        unregisterReceiver(seekbarChangesReceiver);
        running = false;
        // Removes the self-rescheduling save loop, which would otherwise keep posting every second
        // after the service is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("TAG", "onUnbind is called");
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //Invoked when there has been an error during an asynchronous operation
        if (player != null) {
            try {
                // Setting player to null in finally keeps later null checks consistent even if
                // release throws. stopMusic leaves a player in the error state unstopped, as stop
                // throws there.
                stopMusic();
                player.release();
                Log.d("TAG", "onError service");
            } finally {
                player = null;
            }
        }
        // Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion.
        // stopMusic returns early because player is now null, and stopSelf ends the service.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops and ends the whole service when a track finishes, with no advance to the next
        // track.
        stopMusic();
        stopSelf();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Intent bfrIntent = new Intent(Constants.Broadcast_BUFFERING);
        // percent is the buffered share of the stream, 0 to 100.
        bfrIntent.putExtra("bufferPercent", percent);
        sendBroadcast(bfrIntent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playMusic();
        Intent intent = new Intent();
        // The duration in ms is both broadcast as "musicDuration" and stored under "duration", so
        // later readers can get it without the broadcast.
        intent.putExtra("musicDuration", mp.getDuration());
        shPref.edit().putLong("duration", mp.getDuration()).apply();
        // Set the action for the intent.
        intent.setAction(Constants.Broadcast_MUSIC_PREPARED);
        sendBroadcast(intent);

        // The duration is cached per track under a key such as "id7" only the first time that
        // track is prepared.
        if (!shPref.contains("id" + songId)) {
            shPref.edit().putLong("id" + songId, player.getDuration()).apply();
        }

        //save the play position every second while playing
        Runnable savePlayPosition = new Runnable() {
            public void run() {
                if (player != null) {
                    if (player.isPlaying()) {
                        shPref.edit().putInt("play_pos", player.getCurrentPosition()).apply();
                    }
                }
                // Reschedules itself every 1000 ms until the next onPrepared or onDestroy removes it.
                handler.postDelayed(this, 1000);
            }
        };
        // Each preparation posts a new loop, so clearing the handler first keeps a single loop
        // after a track change.
        handler.removeCallbacksAndMessages(null);
        handler.post(savePlayPosition);
    }

    @Override
    public boolean stopService(Intent name) {
        Log.d("TAG", "stop service");
        return super.stopService(name);
    }

    /**
     * Receiver actions
     */
    private final BroadcastReceiver newPlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops, resets and rebuilds the player for whatever "playingId" the sender stored
            // before broadcasting.
            stopMusic();
            // reset returns the player to idle before initMusicPlayer releases and replaces it;
            // after onError there is no player left to reset.
            if (player != null) player.reset();
            initMusicPlayer();
        }
    };

    private final BroadcastReceiver btnPlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player == null) return;
            if (player.isPlaying()) {
                pauseMusic();
                sendBroadcast(new Intent(Constants.Broadcast_PAUSE));
            } else {
                resumeMusic();
                sendBroadcast(new Intent(Constants.Broadcast_PLAY));
            }
        }
    };

    private final BroadcastReceiver next10Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player == null) return;
            int currentPosition = player.getCurrentPosition();
            // Clamps to the end, e.g. at 175,000 ms of a 180,000 ms track, 185,000 exceeds the
            // duration, so it seeks to 180,000.
            if (currentPosition + 10000 <= player.getDuration()) {
                player.seekTo(currentPosition + 10000);
            } else {
                player.seekTo(player.getDuration());
            }
        }
    };

    private final BroadcastReceiver pre10Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player == null) return;
            int currentPosition = player.getCurrentPosition();
            // Clamps to the start, e.g. at 4,000 ms the target is -6,000, so it seeks to 0.
            if (currentPosition - 10000 >= 0) {
                player.seekTo(currentPosition - 10000);
            } else {
                player.seekTo(0);
            }
        }
    };

    private final BroadcastReceiver nextTrackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Treats the first and last entries of the track's sub list as its lowest and highest
            // ids and assumes consecutive ids. With ids 5..9, songId 9 gives 10 > 9, so it wraps
            // to 5; an empty list makes get throw.
            TrackModel track = dbHelper.getTrack(songId);
            List<TrackModel> tr = dbHelper.getTracks(track.getSub_id());
            int lastItem = tr.get(tr.size() - 1).getId();
            int firstItem = tr.get(0).getId();

            if (songId + 1 <= lastItem) {
                shPref.edit().putInt("playingId", songId + 1).apply();
            } else {
                shPref.edit().putInt("playingId", firstItem).apply();
            }
            // The old player is fully released here before initMusicPlayer creates a fresh one.
            stopMediaPlayer();
            initMusicPlayer();
            // Sent while the new track is still preparing, before playback actually starts; the
            // previous-track receiver sends the same action.
            Intent intentResponse = new Intent(Constants.Broadcast_NEXT_RESPONSE);
            sendBroadcast(intentResponse);
        }
    };

    private final BroadcastReceiver preTrackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TrackModel track = dbHelper.getTrack(songId);
            List<TrackModel> tr = dbHelper.getTracks(track.getSub_id());
            int lastItem = tr.get(tr.size() - 1).getId();
            int firstItem = tr.get(0).getId();

            // Wraps backwards, e.g. with ids 5..9 and songId 5, 4 < 5 selects the last id, 9.
            if (songId - 1 >= firstItem) {
                shPref.edit().putInt("playingId", songId - 1).apply();
            } else {
                shPref.edit().putInt("playingId", lastItem).apply();
            }

            stopMediaPlayer();
            initMusicPlayer();
            Intent intentResponse = new Intent(Constants.Broadcast_NEXT_RESPONSE);
            sendBroadcast(intentResponse);
        }
    };

    private final BroadcastReceiver seekbarChangesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player == null) return;
            int position = intent.getIntExtra("progress", 0);
            // progress arrives in seconds and is converted to ms; the result is saved to
            // "play_pos" at once, so a seek made while paused is also kept.
            player.seekTo(position * 1000);
            shPref.edit().putInt("play_pos", player.getCurrentPosition()).apply();
        }
    };

    /**
     * Lets a bound client reach this service instance directly to call its public methods.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private void register_newPlayReceiver() {
        //Register playNewMusic receiver
        IntentFilter filter = new IntentFilter(Constants.Broadcast_PLAY_NEW_AUDIO);
        registerReceiver(newPlayReceiver, filter);
    }

    public void register_btnPlayReceiver() {
        //Register playPauseMusic receiver
        IntentFilter filter = new IntentFilter(Constants.Broadcast_PLAY_PAUSE);
        registerReceiver(btnPlayReceiver, filter);
    }

    public void register_next10Receiver() {
        //Register 10secForward receiver
        IntentFilter filter = new IntentFilter(Constants.Broadcast_TEN_SEC_FORWARD);
        registerReceiver(next10Receiver, filter);
    }

    public void register_pre10Receiver() {
        //Register 10secBack receiver
        IntentFilter filter = new IntentFilter(Constants.Broadcast_TEN_SEC_BACK);
        registerReceiver(pre10Receiver, filter);
    }

    /**
     * Leaves player null, so the initMusicPlayer call that follows in both track receivers skips
     * its own release.
     */
    private void stopMediaPlayer() {
        Log.v("MusicTest", "Stopping MediaPlayer");

        if (player != null) {
            // stopMusic stops only a playing track; stop on one still preparing would throw.
            stopMusic();
            // reset returns the player to idle before release frees its resources.
            player.reset();
            player.release();
            player = null;
        }
    }

    public void register_nextTrackReceiver() {
        //Register playNext receiver
        IntentFilter filter = new IntentFilter(Constants.Broadcast_PLAY_NEXT);
        registerReceiver(nextTrackReceiver, filter);
    }

    public void register_preTrackReceiver() {
        //Register playPrevious receiver
        IntentFilter filter = new IntentFilter(Constants.Broadcast_PLAY_PRE);
        registerReceiver(preTrackReceiver, filter);
    }

    public void register_seekbarChangesReceiver() {
        //Register seekbarChanging receiver
        IntentFilter filter = new IntentFilter(Constants.Broadcast_SEEKBAR_CHANGES);
        registerReceiver(seekbarChangesReceiver, filter);
    }
}
