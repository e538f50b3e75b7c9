/*
 * Shows the player screen for one track and drives playback in MusicService through broadcasts and
 * a bound service connection. onCreate reads "songID" from the launching intent and records it in
 * the recent-songs list. It then registers five receivers and either starts and binds the service
 * or broadcasts a request to play the id stored under "playingId". The service's broadcasts come
 * back through those receivers as UI changes; the prepared one sets the duration and starts a
 * once-per-second poll of the "play_pos" preference into the seek bar and time label. Button
 * clicks and user seek-bar moves go out as broadcasts, and state is shared through the app-named
 * preferences file, some of whose keys ("duration", "play_pos", "id"+songID) are read here but
 * never written.
 */
package com.lanrano.mehradjammusic.features.PlayingPage;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanrano.mehradjammusic.Constants;
import com.lanrano.mehradjammusic.MusicService;
import com.lanrano.mehradjammusic.PTAManager;
import com.lanrano.mehradjammusic.R;
import com.lanrano.mehradjammusic.Repository.Local.DbHelper;

import java.io.IOException;
import java.io.InputStream;

public class PlayingActivity extends AppCompatActivity implements View.OnClickListener {

    SeekBar seekBar;
    /**
     * Created with the constructing thread's looper, which for an activity is the UI thread, so
     * runnables posted here may touch views; only trackProgressBar posts to it.
     */
    private final Handler mHandler = new Handler();
    TextView mduration, cur_time;
    TextView musicTitle;
    /**
     * Set only in onServiceConnected; onDestroy treats a non-null value as the sign that a binding
     * must be undone.
     */
    private MusicService musicService;
    ImageButton btnNext, btnBack, btnPlay, btnPrevious, btnForward, btnBackward, btnShareMusic;
    ImageView music_cover;
    Toolbar tb;
    /**
     * Id of the track on screen: it starts from the intent extra and nextReceiver replaces it with
     * the "playingId" preference.
     */
    int songID;
    ProgressBar prgs;
    DbHelper dbHelper;
    TextView lyric;
    SharedPreferences shpref;
    private ServiceConnection serCon;
    /**
     * Written by isNetworkConnected as a side effect of each check.
     */
    boolean connected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing);
        PTAManager.getInstance(this).initializePTAAds();
        PTAManager.getInstance(this).showPTAManagerBannerAd(findViewById(R.id.adbar));
        setSupportActionBar(findViewById(R.id.play_tb));
        // show() does not block, so setup below still runs and the service is still started while
        // the dialog is up; since it cannot be cancelled, only its button closes it, and that also
        // finishes the activity.
        if (!isNetworkConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            builder.setView(dialogView);
            Button btnOk = dialogView.findViewById(R.id.btn_ok);
            btnOk.setText("باشه");
            TextView body = dialogView.findViewById(R.id.dialog_msg);
            body.setText("ارتباط برقرار نشد\n دوباره امتحان کنید ");
            TextView title = dialogView.findViewById(R.id.dialog_title);
            title.setText(" عدم اتصال به اینترنت ");
            builder.setCancelable(false);
            AlertDialog alertDialog = builder.create();
            // A transparent window background leaves only the inflated layout's own drawing
            // visible around the dialog.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            alertDialog.show();
        }
        // Must run before any line below that uses a view field, or those fields are still null.
        init();
        // The same file recentSongs opens, so both see the same keys.
        shpref = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        Log.d("flag", shpref.getBoolean("interistitialFlag", true) + "");
        // the interstitial ad is shown on every other opening of this page
        if (shpref.getBoolean("interistitialFlag", true)) {
            PTAManager.getInstance(this).showPTAManagerInterstitialAd();
            shpref.edit().putBoolean("interistitialFlag", false).apply();
        } else {
            shpref.edit().putBoolean("interistitialFlag", true).apply();
        }

        dbHelper = new DbHelper(this);
        btnBack.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnBackward.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnShareMusic.setOnClickListener(this);
        // Progress is in seconds because preparedReceiver sets the max to duration/1000; with a
        // 180-second track, dragging to the middle broadcasts progress 90.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser  means if change only by user
                if (fromUser) {
                    seekBar.setProgress(progress);
                    Intent intent = new Intent(Constants.Broadcast_SEEKBAR_CHANGES);
                    intent.putExtra("progress", progress);
                    sendBroadcast(intent);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Falls back to 0 when the launching intent carries no "songID".
        songID = getIntent().getIntExtra("songID", 0);
        // Mirrors the binding in the "isBound" preference so a later opening of this screen can
        // choose the broadcast path in setSongAudio. onServiceDisconnected runs only when the
        // service's process is lost, not on unbindService.
        serCon = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                musicService = binder.getService();

                shpref.edit().putBoolean("isBound", true).apply();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                shpref.edit().putBoolean("isBound", false).apply();
            }
        };
        // Order matters: setSongAudio registers the receivers before starting or signalling the
        // service, so the prepared reply is not missed, and dbHelper must exist before these
        // calls.
        recentSongs(songID);
        setSongAudio();
        setTrackImage(dbHelper.getTrack(songID).getImage());
        setMusicContent(dbHelper.getTrack(songID).getContent(), dbHelper.getTrack(songID).getTitle());
    }

    /**
     * Returns the result and also stores it in connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connection counts only if the mobile or the wifi network reports the CONNECTED state;
        // other network types are not checked, and a device may lack either one (null).
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connected = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
        return connected;

    }

    /**
     * Runs when the service reports the track ready: swaps the loading spinner back for the play
     * button showing the pause icon and records the id as "playingId".
     */
    private final BroadcastReceiver preparedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            prgs.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
            btnPlay.setImageResource(R.drawable.pause);
            shpref.edit().putInt("playingId", songID).apply();
            long dur = shpref.getLong("duration", 0);
            Log.d("TAG", "dur+++ " + dur);
            // Duration is read in milliseconds and turned into whole seconds; 215000 ms gives a
            // max of 215.
            seekBar.setMax((int) (dur / 1000));
            mduration.setText(Constants.milliSecondsToTimer(dur));
            // Each call replaces the self-reposting updater on mHandler with a new one.
            trackProgressBar();

        }
    };

    public void register_preparedReceiver() {
        registerReceiver(preparedReceiver, new IntentFilter(Constants.Broadcast_MUSIC_PREPARED));

    }

    /**
     * The pause icon is shown while playing; this receiver and pauseReceiver keep the button in
     * step with the service.
     */
    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            btnPlay.setImageResource(R.drawable.pause);
        }
    };

    public void register_playReceiver() {
        registerReceiver(playReceiver, new IntentFilter(Constants.Broadcast_PLAY));

    }

    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            btnPlay.setImageResource(R.drawable.play);
        }
    };

    public void register_pauseReceiver() {
        registerReceiver(pauseReceiver, new IntentFilter(Constants.Broadcast_PAUSE));

    }

    private final BroadcastReceiver bufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The buffer comes as a percentage; the seek bar counts seconds.
            seekBar.setSecondaryProgress(intent.getIntExtra("bufferPercent", 0) * seekBar.getMax() / 100);

        }
    };

    public void register_bufferReceiver() {
        registerReceiver(bufferReceiver, new IntentFilter(Constants.Broadcast_BUFFERING));

    }

    /**
     * Reloads cover, title and text for whatever id the "playingId" preference now holds. The
     * spinner set by the next button is left for preparedReceiver to clear.
     */
    private final BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            songID = shpref.getInt("playingId", 0);
            setTrackImage(dbHelper.getTrack(songID).getImage());
            setMusicContent(dbHelper.getTrack(songID).getContent(), dbHelper.getTrack(songID).getTitle());

            // The duration label changes here only when a cached value exists under "id"+songID;
            // otherwise it keeps the old text until preparedReceiver sets it.
            if (shpref.contains("id" + songID)) {

                mduration.setText(Constants.milliSecondsToTimer(shpref.getLong("id" + songID, 0)));
            }
        }
    };

    public void register_nextReceiver() {
        registerReceiver(nextReceiver, new IntentFilter(Constants.Broadcast_NEXT_RESPONSE));

    }

    private void setMusicContent(String content, String title) {
        musicTitle.setText(title);
        lyric.setText(content);
    }

    /**
     * Registers every receiver first, then hands the track to the service.
     */
    private void setSongAudio() {
        register_preparedReceiver();
        register_bufferReceiver();
        register_nextReceiver();
        register_playReceiver();
        register_pauseReceiver();
        // A cached duration lets the label show before the service finishes preparing.
        if (shpref.contains("id" + songID)) {

            mduration.setText(Constants.milliSecondsToTimer(shpref.getLong("id" + songID, 0)));
        }
        Intent intent = new Intent(this, MusicService.class);
        shpref.edit().putInt("playingId", songID).apply();
        // The "isBound" preference decides the path. When it is false, or no service runs in this
        // process (the preference outlives it), the service is started and bound. When it is true
        // the running service is told through a broadcast to play the "playingId" written just
        // above. That write must therefore stay before this check.
        if (!shpref.getBoolean("isBound", false) || !MusicService.running) {
            // Starting before binding keeps the service alive after onDestroy unbinds, since a
            // started service runs until stopped.
            startService(intent);
            // Set at once rather than waiting for onServiceConnected.
            shpref.edit().putBoolean("isBound", true).apply();
            bindService(intent, serCon, Context.BIND_AUTO_CREATE);

        } else {
            sendBroadcast(new Intent(Constants.Broadcast_PLAY_NEW_AUDIO));
        }
    }

    // keeps the last four played song ids in "recent1".."recent4", the newest in the highest filled slot
    public void recentSongs(int songID) {

        // Each apply() below updates the in-memory values at once, so every later getInt in the
        // same call sees the earlier writes; the sequential ifs depend on that.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        if (!preferences.contains("recent1")) {
            preferences.edit().putInt("recent1", songID).apply();
        } else if (!preferences.contains("recent2")) {
            // With one slot filled, a repeat of recent1 leaves the list as it is.
            if (preferences.getInt("recent1", 0) != songID)
                preferences.edit().putInt("recent2", songID).apply();
        } else if (!preferences.contains("recent3")) {
            if ((preferences.getInt("recent1", 0) != songID) && (preferences.getInt("recent2", 0) != songID))
                preferences.edit().putInt("recent3", songID).apply();
            else {
                // With two filled, replaying the older one swaps them so it becomes newest;
                // replaying recent2 changes nothing.
                if ((preferences.getInt("recent1", 0) == songID)) {
                    preferences.edit().putInt("recent1", preferences.getInt("recent2", 0)).apply();
                    preferences.edit().putInt("recent2", songID).apply();
                }
            }
        } else if (!preferences.contains("recent4")) {
            if ((songID != preferences.getInt("recent3", 0)) && (songID != preferences.getInt("recent2", 0)) && (songID != preferences.getInt("recent1", 0)))
                preferences.edit().putInt("recent4", songID).apply();
            else {
                // Replaying an older id moves it to recent3 and shifts those after it down one
                // slot; replaying recent3 matches neither if and changes nothing.
                if ((songID == preferences.getInt("recent2", 0))) {
                    preferences.edit().putInt("recent2", preferences.getInt("recent3", 0)).apply();
                    preferences.edit().putInt("recent3", songID).apply();
                }
                if ((songID == preferences.getInt("recent1", 0))) {
                    preferences.edit().putInt("recent1", preferences.getInt("recent2", 0)).apply();
                    preferences.edit().putInt("recent2", preferences.getInt("recent3", 0)).apply();
                    preferences.edit().putInt("recent3", songID).apply();
                }
            }
        } else {
            // A new id drops recent1 and shifts the rest down: 5,7,9,11 plus 13 gives 7,9,11,13.
            if (songID != preferences.getInt("recent1", 0) && songID != preferences.getInt("recent2", 0) && songID != preferences.getInt("recent3", 0) && songID != preferences.getInt("recent4", 0)) {
                preferences.edit().putInt("recent1", preferences.getInt("recent2", 0)).apply();
                preferences.edit().putInt("recent2", preferences.getInt("recent3", 0)).apply();
                preferences.edit().putInt("recent3", preferences.getInt("recent4", 0)).apply();
                preferences.edit().putInt("recent4", songID).apply();
            } else {
                // A repeat moves to recent4 and the later ones shift down: 5,7,9,11 replaying 7
                // gives 5,9,11,7; replaying recent4 changes nothing.
                if ((songID == preferences.getInt("recent3", 0))) {

                    preferences.edit().putInt("recent3", preferences.getInt("recent4", 0)).apply();
                    preferences.edit().putInt("recent4", songID).apply();

                }


                if ((songID == preferences.getInt("recent2", 0))) {
                    preferences.edit().putInt("recent2", preferences.getInt("recent3", 0)).apply();
                    preferences.edit().putInt("recent3", preferences.getInt("recent4", 0)).apply();
                    preferences.edit().putInt("recent4", songID).apply();

                }

                if ((songID == preferences.getInt("recent1", 0))) {
                    preferences.edit().putInt("recent1", preferences.getInt("recent2", 0)).apply();
                    preferences.edit().putInt("recent2", preferences.getInt("recent3", 0)).apply();
                    preferences.edit().putInt("recent3", preferences.getInt("recent4", 0)).apply();
                    preferences.edit().putInt("recent4", songID).apply();

                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_next:
                // The flag defaults to false, so the first tap shows no ad, the second does, and
                // they alternate from there.
                if (shpref.getBoolean("next_btn_ad_flag", false)) {
                    PTAManager.getInstance(this).showPTAManagerInterstitialAd();
                    shpref.edit().putBoolean("next_btn_ad_flag", false).apply();
                } else {
                    shpref.edit().putBoolean("next_btn_ad_flag", true).apply();

                }
                // The spinner replaces the play button until preparedReceiver swaps them back once
                // the next track is ready.
                btnPlay.setVisibility(View.GONE);
                prgs.setVisibility(View.VISIBLE);
                sendBroadcast(new Intent(Constants.Broadcast_PLAY_NEXT));
                break;
            case R.id.btn_nx10:
                sendBroadcast(new Intent(Constants.Broadcast_TEN_SEC_FORWARD));
                break;
            case R.id.btn_share_music:
                shareMusic();
                break;
            case R.id.btn_play_pause:
                sendBroadcast(new Intent(Constants.Broadcast_PLAY_PAUSE));
                break;
            case R.id.btn_pre10:
                sendBroadcast(new Intent(Constants.Broadcast_TEN_SEC_BACK));
                break;
            case R.id.btn_previous:
                // Alternates like the next button but with its own flag, so the two counts are
                // separate.
                if (shpref.getBoolean("pre_btn_ad_flag", false)) {
                    PTAManager.getInstance(this).showPTAManagerInterstitialAd();
                    shpref.edit().putBoolean("pre_btn_ad_flag", false).apply();
                } else {
                    shpref.edit().putBoolean("pre_btn_ad_flag", true).apply();

                }
                sendBroadcast(new Intent(Constants.Broadcast_PLAY_PRE));
                break;

        }
    }

    private void setTrackImage(String image) {


        String path;
        // The asset folder depends on the album count: exactly one album reads from
        // photos/single/, any other count from photos/multi/.
        if (dbHelper.getAlbums().size() == 1) path = "photos/single/";
        else path = "photos/multi/";

        InputStream ims = null;
        try {
            // On failure the error is only logged and ims stays null; the close below checks for
            // that.
            ims = getAssets().open(path + image);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable d = Drawable.createFromStream(ims, null);
        music_cover.setImageDrawable(d);
        try {
            if (ims != null) ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the stored position instead of asking the service, so the display can lag the player
     * by up to a second.
     */
    public void trackProgressBar() {
        Runnable runnable = new Runnable() {
            public void run() {
                int currentPosition = shpref.getInt("play_pos", 0);
                //converting millis to sec
                int progress = currentPosition / 1000;
                String time = Constants.milliSecondsToTimer(currentPosition);
                cur_time.setText(time);
                seekBar.setProgress(progress);
                // Reposts itself every second until the next call or onDestroy removes it.
                mHandler.postDelayed(this, 1000);
            }
        };
        // Clearing every pending post first keeps a single updater running even when
        // preparedReceiver calls this for each new track.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        // The poll stops first so it never touches views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // Each of these receivers was registered in setSongAudio during onCreate, so each
        // unregister here has a matching registration.
        unregisterReceiver(preparedReceiver);
        unregisterReceiver(bufferReceiver);
        unregisterReceiver(nextReceiver);
        unregisterReceiver(playReceiver);
        unregisterReceiver(pauseReceiver);
        // Unbinds only when onServiceConnected ran; the service started in setSongAudio keeps
        // running.
        if (musicService != null) unbindService(serCon);
        super.onDestroy();
    }

    /**
     * Looks up every view field; nothing else assigns them.
     */
    private void init() {

        btnBack = findViewById(R.id.btn_back);
        cur_time = findViewById(R.id.cur_time);
        mduration = findViewById(R.id.duration);
        seekBar = findViewById(R.id.seekbar);
        btnPlay = findViewById(R.id.btn_play_pause);
        btnShareMusic = findViewById(R.id.btn_share_music);
        btnForward = findViewById(R.id.btn_nx10);
        btnBackward = findViewById(R.id.btn_pre10);
        music_cover = findViewById(R.id.music_cover);
        tb = findViewById(R.id.play_tb);
        lyric = findViewById(R.id.music_lyric);
        musicTitle = findViewById(R.id.music_title);
        prgs = findViewById(R.id.loading_progress);
        btnNext = findViewById(R.id.btn_next);
        btnPrevious = findViewById(R.id.btn_previous);


    }

    /**
     * Builds the text from the current track's title and author, the app name and
     * Constants.google_play_baseUrl plus the shareLink string, then lets the user pick a sending
     * app.
     */
    public void shareMusic() {
        String message;
        try {
            message = "دریافت و پخش آهنگ  '" + dbHelper.getTrack(songID).getTitle() + "' از  "
                    + dbHelper.getTrack(songID).getAuthor() + "  در برنامه " + getString(R.string.app_name)
                    + " . از لینک زیر دانلود کنید: \n\n" + Constants.google_play_baseUrl + getString(R.string.shareLink);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ارسال موزیک ");
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری از طریق"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
