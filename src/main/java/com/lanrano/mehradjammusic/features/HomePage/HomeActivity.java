/*
 * Home screen of the music app: it shows a horizontal row of albums, a vertical list of recently
 * played tracks (or one track per album), a navigation drawer and a mini player. onCreate copies
 * the bundled database from the assets on first launch, loads the albums and wires the drawer, the
 * search field and album clicks. onResume rebuilds the track list from the "recent1" to "recent4"
 * preference keys each time the screen returns. onStart shows the mini player when the "playingId"
 * preference is positive and registers receivers that swap its play and pause icons; onDestroy
 * releases them. Back presses are counted in the "backCount" preference to choose between a
 * warning, an exit dialog and exiting after stopping the music service.
 */
package com.lanrano.mehradjammusic.features.HomePage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanrano.mehradjammusic.Constants;
import com.lanrano.mehradjammusic.MusicService;
import com.lanrano.mehradjammusic.PTAManager;
import com.lanrano.mehradjammusic.R;
import com.lanrano.mehradjammusic.Repository.Local.AlbumModel;
import com.lanrano.mehradjammusic.Repository.Local.DbHelper;
import com.lanrano.mehradjammusic.Repository.Local.TrackModel;
import com.lanrano.mehradjammusic.features.PlayingPage.PlayingActivity;
import com.lanrano.mehradjammusic.features.SongList.ListActivity;
import com.lanrano.mehradjammusic.features.SongList.SongsAdapter;
import com.lanrano.mehradjammusic.utils.OnItemClicked;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {


    Toolbar toolbar;
    EditText edtSearch;


    RecyclerView albumsRecycler, latestRecycler;
    TextView latestTitle;

    /**
     * Created in onCreate before the first-launch check, and used later by onResume and onStart to
     * look up tracks.
     */
    DbHelper dbhelper;

    /**
     * Starts as an empty list from init and is replaced by the database albums in onCreate;
     * onResume uses it to pick one track per album when no recent IDs are stored.
     */
    List<AlbumModel> albumList;
    AlbumsAdapter albumsAdapter;

    List<TrackModel> latestList;
    SongsAdapter latestAdapter;

    /**
     * The track whose ID is stored under "playingId", looked up in onStart to fill the mini player
     * title.
     */
    TrackModel playingTrack;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    View header;

    /**
     * Private preferences named after the app string; they hold backCount, ratedApp,
     * exitPermission, playingId and recent1 to recent4.
     */
    SharedPreferences shPref;

    ImageButton closeNav;
    ConstraintLayout miniPlayer;
    TextView playerTitle;
    /**
     * Stays null until onStart first finds a playing track, so its null state tells onStart
     * whether to register the receivers and tells onDestroy whether to unregister them.
     */
    ImageButton player_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_home);

        shPref = getSharedPreferences(getString(R.string.app_name),MODE_PRIVATE);

        // The toolbar field is assigned later in init(), so the toolbar is looked up here.
        super.setSupportActionBar(findViewById(R.id.main_toolbar));

        // The ad manager is initialized before the banner is requested into the tbanner view.
        PTAManager.getInstance(this).initializePTAAds();
        PTAManager.getInstance(this).showPTAManagerBannerAd(findViewById(R.id.tbanner));

        // Must run before the drawer toggle and listeners below, since it assigns drawerLayout,
        // toolbar, edtSearch and the recyclers they use.
        init();

        dbhelper = new DbHelper(this);
        File database = getApplicationContext().getDatabasePath(DbHelper.DBNAME);

        // on first launch the bundled database is copied from the assets
        if (!database.exists()) {
            // Asking the helper for a readable database creates the database file and its folder
            // before the asset copy writes over it.
            dbhelper.getReadableDatabase();

            if (copyDatabase(this)) {
                Toast.makeText(this, "copy db success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "copy data fail", Toast.LENGTH_SHORT).show();
                // On a failed copy onCreate stops here, so albumList stays the empty list from
                // init and the drawer, search field and album row are left unwired.
                return;
            }
        }

        albumList = dbhelper.getAlbums();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        // The toggle's own indicator is turned off and the hamburger drawable is used in its
        // place, so the click listener opens the drawer by hand.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        toggle.setHomeAsUpIndicator(R.drawable.hamburger);
        toggle.syncState();


        // Any touch on the field, not only a tap, opens SearchActivity; returning true consumes
        // the event, so text is never typed on this screen.
        edtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
                return true;
            }
        });

        albumsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        albumsAdapter = new AlbumsAdapter(albumList, this);
        albumsRecycler.setAdapter(albumsAdapter);
        // A tapped album opens ListActivity in "songs" mode with that album's ID.
        albumsAdapter.setAdapterItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int ID) {
                Intent intent = new Intent(HomeActivity.this, ListActivity.class);
                intent.putExtra("whichList", "songs");
                intent.putExtra("albumID", ID);
                startActivity(intent);
            }
        });


    }


    @Override
    protected void onResume() {
        // Resets the back-press count each time the screen returns, so the exit count in
        // onBackPressed starts from zero.
        shPref.edit().putInt("backCount", 0).apply();

        // Up to four recent track IDs are stored; the highest key present sets how many are read.
        // For example, with recent1 to recent3 stored the list becomes [recent3, recent2,
        // recent1].
        ArrayList<Integer> recentSongId = new ArrayList<>();
        latestList = new ArrayList<>();

        // most recently played first
        if (shPref.contains("recent4")) {
            recentSongId.add(shPref.getInt("recent4",0));
            recentSongId.add(shPref.getInt("recent3",0));
            recentSongId.add(shPref.getInt("recent2",0));
            recentSongId.add(shPref.getInt("recent1",0));
        } else if (shPref.contains("recent3")) {
            recentSongId.add(shPref.getInt("recent3",0));
            recentSongId.add(shPref.getInt("recent2",0));
            recentSongId.add(shPref.getInt("recent1",0));
        } else if (shPref.contains("recent2")) {
            recentSongId.add(shPref.getInt("recent2",0));
            recentSongId.add(shPref.getInt("recent1",0));
        } else if (shPref.contains("recent1")){
            recentSongId.add(shPref.getInt("recent1",0));
        }

        Log.d("recent", "size === " + recentSongId.size());

        // With no recent IDs, the title switches to the "bests" string and the list takes the
        // first track of each album; get(0) needs every album to hold at least one track.
        if (recentSongId.size() != 0) {
            latestTitle.setText(R.string.latest_songs);
            for (int j = 0; j < recentSongId.size(); j++) {
                latestList.add(dbhelper.getTrack(recentSongId.get(j)));
            }
        } else {
            latestTitle.setText(R.string.bests);
            for (int i = 0; i < albumList.size(); i++) {
                latestList.add(dbhelper.getTracks(albumList.get(i).getId()).get(0));
            }
        }
        // The layout manager and adapter are rebuilt on every resume, so the list picks up plays
        // made on other screens.
        latestRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        latestAdapter = new SongsAdapter(latestList, this);
        latestRecycler.setAdapter(latestAdapter);
        // A tapped track opens PlayingActivity with its ID.
        latestAdapter.setAdapterItemClicked(new OnItemClicked() {

            @Override
            public void itemClicked(int ID) {
                Intent intent = new Intent(HomeActivity.this, PlayingActivity.class);
                intent.putExtra("songID", ID);
                startActivity(intent);
            }
        });

        super.onResume();
    }

    /**
     * Streams the asset named DbHelper.DBNAME to DbHelper.DbLoc plus the same name and returns
     * true; any exception is printed and gives false.
     */
    private boolean copyDatabase(Context context) {

        try {
            InputStream myinput = context.getAssets().open(DbHelper.DBNAME);
            String myoutput = DbHelper.DbLoc + DbHelper.DBNAME;
            OutputStream outputStream = new FileOutputStream(myoutput);
            byte[] buffer = new byte[1024];
            int len;

            // read returns -1 at the end of the stream, which ends the loop; each chunk writes
            // only the len bytes actually read.
            while ((len = myinput.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.flush();
            outputStream.close();
            myinput.close();
            Log.d("db", "database copied.");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Looks up the views and attaches listeners, and gives albumList and latestList empty lists so
     * they are non-null even when onCreate returns early.
     */
    private void init() {

        navigationView = findViewById(R.id.nav_view);
        header = navigationView.getHeaderView(0);
        drawerLayout = findViewById(R.id.drawer_layout);

        toolbar = findViewById(R.id.main_toolbar);
        edtSearch = findViewById(R.id.edtSearch);

        albumsRecycler = findViewById(R.id.album_recycler);
        latestRecycler = findViewById(R.id.latest_recycler);

        // The close button sits in the drawer's header view, so it is looked up there rather than
        // in the activity layout.
        closeNav = header.findViewById(R.id.close_nav);

        miniPlayer = findViewById(R.id.miniPlayer_layout);
        latestTitle = findViewById(R.id.latest_list_title);

        albumList = new ArrayList<>();
        latestList = new ArrayList<>();

        closeNav.setOnClickListener(this);
        findViewById(R.id.ad_btn).setOnClickListener(this);
        navigationView.setNavigationItemSelectedListener(this);
    }


    @Override
    public void onBackPressed() {

        // An open drawer takes the back press and is closed, without changing backCount.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // Once ratedApp is stored as true, presses only count: the first shows a two-step exit
            // toast and the second stops MusicService, shows the end splash and finishes. A stored
            // false leaves the press with no effect.
            if (shPref.contains("ratedApp")) {
                if (shPref.getBoolean("ratedApp", false)) {

                    shPref.edit().putInt("backCount", shPref.getInt("backCount", 0) + 1).apply();

                    if (shPref.getInt("backCount", 0) == 1) {
                        Toast.makeText(HomeActivity.this, getString(R.string.txtTwoStepForExitApp),
                                Toast.LENGTH_SHORT).show();
                    }

                    if (shPref.getInt("backCount", 0) == 2) {

                        Intent intent = new Intent(HomeActivity.this, MusicService.class);
                        stopService(intent);

                        PTAManager.getInstance(this).showPandoraEndSplash();

                        finish();
                    }
                }
            } else {

                // Without ratedApp the first counted press opens the exit dialog, and a count of 2
                // exits straight away.
                shPref.edit().putInt("backCount", shPref.getInt("backCount", 0) + 1).apply();

                if (shPref.getInt("backCount", 0) == 2) {

                    Intent intent = new Intent(HomeActivity.this, MusicService.class);
                    stopService(intent);

                    PTAManager.getInstance(this).showPandoraEndSplash();
                    finish();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View customLayout = getLayoutInflater().inflate(R.layout.exitdialog_layout, null);

                    builder.setView(customLayout);
                    Button btnExit = customLayout.findViewById(R.id.btn_exit);
                    btnExit.setText("\u062e\u0631\u0648\u062c");
                    Button btnRateApp = customLayout.findViewById(R.id.btn_rateapp);
                    btnRateApp.setText("\u0627\u0645\u062a\u06cc\u0627\u0632 \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647");

                    TextView dialogMsg = customLayout.findViewById(R.id.dialog_msg);
                    dialogMsg.setText("\u0622\u06cc\u0627 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647 \u062e\u0627\u0631\u062c \u0634\u0648\u06cc\u062f\u061f");
                    TextView dialogTitle = customLayout.findViewById(R.id.dialog_title);
                    dialogTitle.setText("\u062e\u0631\u0648\u062c \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647");

                    builder.setCancelable(true);

                    final AlertDialog alertDialog = builder.create();
                    // A transparent window background means only the custom layout is drawn.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    btnExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();

                            Intent intent = new Intent(HomeActivity.this, MusicService.class);
                            stopService(intent);

                            PTAManager.getInstance(HomeActivity.this).showPandoraEndSplash();
                            finish();
                        }
                    });

                    // Rating stores ratedApp and exitPermission as true, so later back presses
                    // take the counting branch above instead of this dialog.
                    btnRateApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Constants.sendToRate(HomeActivity.this);

                            alertDialog.dismiss();

                            shPref.edit().putBoolean("ratedApp", true).apply();
                            shPref.edit().putBoolean("exitPermission", true).apply();
                        }
                    });
                    alertDialog.show();
                }
            }
        }
    }


    @Override
    protected void onStart() {
        // 0, the default, means no track is stored, and the mini player is left as the layout has
        // it.
        if (shPref.getInt("playingId",0) > 0) {
            miniPlayer.setVisibility(View.VISIBLE);
            playerTitle = miniPlayer.findViewById(R.id.player_name);
            // The button's receivers are registered at the first start that shows it, and
            // unregistered in onDestroy.
            if (player_btn == null) {
                register_playReceiver();
                register_pauseReceiver();
            }
            // The button and title are looked up again on each start; the icon changes only
            // through the two receivers.
            player_btn = miniPlayer.findViewById(R.id.miniplayer_btn);

            player_btn.setOnClickListener(this);

            int playingId = shPref.getInt("playingId", 0);
            // The stored ID must name an existing track, since its author and title are read
            // without a check.
            playingTrack = dbhelper.getTrack(playingId);

            playerTitle.setText(playingTrack.getAuthor() + "  -  " + playingTrack.getTitle());
        }

        super.onStart();
    }

    /**
     * Listens for Constants.Broadcast_PLAY and shows the pause icon on the mini player button.
     */
    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // player_btn is assigned only in onStart() when a track is playing; these receivers
            // are registered there just before it, so the button is already set when they fire.
            player_btn.setImageResource(R.drawable.pause);
        }
    };

    /**
     * Listens for Constants.Broadcast_PAUSE and shows the play icon on the mini player button.
     */
    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            player_btn.setImageResource(R.drawable.play);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_nav:
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.ad_btn:
                PTAManager.getInstance(this).showPTAManagerInterstitialAd();
                break;
            case R.id.miniplayer_btn:

                // The button does not change its own icon; it broadcasts a play/pause toggle, and
                // the receivers above update the icon when their broadcasts arrive.
                sendBroadcast(new Intent(Constants.Broadcast_PLAY_PAUSE));
                break;
        }
    }


    /**
     * Returns true for every item, marking it as handled even for IDs not listed; the drawer is
     * left open.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.nav_share:
                Constants.shareApp(this);
                break;
            case R.id.nav_rate_us:
                Constants.sendToRate(this);
                break;

            case R.id.nav_faves:
                Intent intent = new Intent(this, ListActivity.class);
                intent.putExtra("whichList", "favorites");
                startActivity(intent);
                break;

            case R.id.nav_privacy:
                Constants.readPrivacyPolicy(this);
                break;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // player_btn is non-null exactly when onStart registered both receivers.
        if (player_btn != null) {
            unregisterReceiver(playReceiver);
            unregisterReceiver(pauseReceiver);
        }
        super.onDestroy();
    }

    /**
     * Called only from onStart, once, before player_btn is first assigned.
     */
    public void register_playReceiver() {
        registerReceiver(playReceiver, new IntentFilter(Constants.Broadcast_PLAY));
    }

    public void register_pauseReceiver() {
        registerReceiver(pauseReceiver, new IntentFilter(Constants.Broadcast_PAUSE));
    }

}
