/*
 * Shows a list of tracks read from the local DbHelper: either the favorites or the tracks of one
 * album, chosen by the "whichList" extra ("favorites", or "songs" together with "albumID").
 * Tapping a row opens PlayingActivity with the track id as "songID". When SharedPreferences hold a
 * positive "playingId", a mini player shows that track, its button broadcasts play/pause, and two
 * receivers swap its icon. Back handling depends on the number of albums: with exactly one album,
 * back leads from favorites to the songs list and then counts presses in "backCount" before
 * stopping MusicService and finishing. With any other count, back returns to HomeActivity.
 */
package com.lanrano.mehradjammusic.features.SongList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanrano.mehradjammusic.Constants;
import com.lanrano.mehradjammusic.MusicService;
import com.lanrano.mehradjammusic.PTAManager;
import com.lanrano.mehradjammusic.R;
import com.lanrano.mehradjammusic.Repository.Local.DbHelper;
import com.lanrano.mehradjammusic.Repository.Local.TrackModel;
import com.lanrano.mehradjammusic.features.HomePage.HomeActivity;
import com.lanrano.mehradjammusic.features.PlayingPage.PlayingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves three buttons, told apart by view id: close_nav, ad_btn2 and miniplayer_btn.
 */
public class ListActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    ImageButton closeNav, ad_btn2;
    DbHelper dbHelper;

    TextView playerTitle;
    ImageButton player_btn;
    NavigationView songsNavView;
    DrawerLayout songsDrawer;
    Toolbar songsToolbar;
    RecyclerView songsRecycler;
    LinearLayout iconContainer;
    ConstraintLayout miniPlayer;
    SharedPreferences shPref;
    /**
     * The track named by "playingId", reloaded on each onStart to fill the mini player title.
     */
    TrackModel playingTrack;
    View header;

    List<TrackModel> songsList;
    SongsAdapter songsAdapter;

    /**
     * Album id taken from the "albumID" extra, or 0 when the extra is absent or the list is
     * favorites.
     */
    int subId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        // songsToolbar is assigned later in init(), so the toolbar is looked up here.
        setSupportActionBar(findViewById(R.id.songs_toolbar));

        // The ad manager is initialized before the banner is shown in the adbar view.
        PTAManager.getInstance(this).initializePTAAds();
        PTAManager.getInstance(this).showPTAManagerBannerAd(findViewById(R.id.adbar));

        // init() must run before setDrawerMenu() and the list setup, because both use the views it
        // looks up.
        init();
        setDrawerMenu();
        dbHelper = new DbHelper(this);
        // This preferences file holds the "playingId", "backCount", "ratedApp" and
        // "exitPermission" keys that this screen reads and writes.
        shPref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        Intent intent = getIntent();
        String whichList = intent.getStringExtra("whichList");
        // Any value other than the two cases leaves the recycler without an adapter.
        switch (whichList){
            case "favorites":
                setFavoriteList();
                break;
            case "songs":
                subId = intent.getIntExtra("albumID", 0);
                setSongsList(subId);
                break;
        }

        closeNav.setOnClickListener(this);
        songsNavView.setNavigationItemSelectedListener(this);
        ad_btn2.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // A "playingId" of 0 or below means no track, so the mini player keeps the visibility set
        // in its layout and player_btn stays null.
        if(shPref.getInt("playingId", 0) > 0) {
            miniPlayer.setVisibility(View.VISIBLE);
            playerTitle = miniPlayer.findViewById(R.id.player_name);
            // The button's receivers are registered at the first start that shows it, and
            // unregistered in onDestroy.
            if (player_btn == null) {
                register_playReceiver();
                register_pauseReceiver();
            }
            // player_btn is looked up again on every start; the null check above uses it only as a
            // flag that the receivers are already registered.
            player_btn = miniPlayer.findViewById(R.id.miniplayer_btn);
            player_btn.setOnClickListener(this);
            int playingId = shPref.getInt("playingId", 0);
            playingTrack = dbHelper.getTrack(playingId);
            // For example, author "A" and title "B" display as "A  -  B".
            playerTitle.setText(playingTrack.getAuthor() + "  -  " + playingTrack.getTitle());
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // With exactly one album, every resume resets the press counter, so the two-press exit in
        // onBackPressed starts again from zero.
        if (dbHelper.getAlbums().size() == 1) {
            shPref.edit().putInt("backCount", 0).apply();
        }
        super.onResume();
    }

    /**
     * An empty favorites list hides the recycler and shows the no_music container instead, and no
     * adapter is set.
     */
    private void setFavoriteList() {
        songsList = dbHelper.getFavorites();
        if(songsList.size() == 0){
            songsRecycler.setVisibility(View.GONE);
            iconContainer.setVisibility(View.VISIBLE);
        }else {
            songsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            songsAdapter = new SongsAdapter(songsList, this);
            songsRecycler.setAdapter(songsAdapter);
            // The adapter passes the clicked track's id, which PlayingActivity receives as
            // "songID".
            songsAdapter.setAdapterItemClicked(songId -> {
                Intent intent = new Intent(this, PlayingActivity.class);
                intent.putExtra("songID", songId);
                startActivity(intent);
            });
        }

    }

    /**
     * Unlike the favorites list, there is no empty-state check here, so an album with no tracks
     * shows an empty recycler.
     */
    private void setSongsList(int subId) {
        songsList = dbHelper.getTracks(subId);

        songsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        songsAdapter = new SongsAdapter(songsList, this);
        songsRecycler.setAdapter(songsAdapter);
        songsAdapter.setAdapterItemClicked(songId -> {
            Intent intent = new Intent(this, PlayingActivity.class);
            intent.putExtra("songID", songId);
            startActivity(intent);
        });

    }

    private void setDrawerMenu() {
        ActionBarDrawerToggle listToggle = new ActionBarDrawerToggle(
                this, songsDrawer, songsToolbar, R.string.open, R.string.close);
        songsDrawer.addDrawerListener(listToggle);
        // With the drawer indicator off, the toggle does not open the drawer itself, so the
        // toolbar navigation listener opens it from the start edge.
        listToggle.setDrawerIndicatorEnabled(false);
        listToggle.setToolbarNavigationClickListener(view -> {
            songsDrawer.openDrawer(GravityCompat.START);
        });
        listToggle.setHomeAsUpIndicator(R.drawable.hamburger);
        // syncState applies the hamburger drawable set just above to the toolbar.
        listToggle.syncState();
    }

    private void init() {
        songsNavView = findViewById(R.id.nav_view);
        // close_nav lives in the navigation header, not in the activity layout, so it must be
        // found through header view 0.
        header = songsNavView.getHeaderView(0);
        songsDrawer = findViewById(R.id.drawer_layout);
        songsToolbar = findViewById(R.id.songs_toolbar);
        songsRecycler = findViewById(R.id.latest_recycler);
        closeNav = header.findViewById(R.id.close_nav);
        songsList = new ArrayList<>();
        iconContainer = findViewById(R.id.no_music);
        ad_btn2 = findViewById(R.id.ad_btn2);
        miniPlayer = findViewById(R.id.miniPlayer_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_nav:
                songsDrawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.ad_btn2:
                PTAManager.getInstance(this).showPTAManagerInterstitialAd();
                break;
            case R.id.miniplayer_btn:
                // The icon is not changed here; it changes only when the Broadcast_PLAY or
                // Broadcast_PAUSE receivers fire.
                sendBroadcast(new Intent(Constants.Broadcast_PLAY_PAUSE));
                break;
        }
    }

    /**
     * In both branches, an open drawer is closed first and the press goes no further.
     */
    @Override
    public void onBackPressed() {
        if (dbHelper.getAlbums().size() == 1) {
            if (songsDrawer.isDrawerOpen(GravityCompat.START)) {
                songsDrawer.closeDrawer(GravityCompat.START);
            } else {
                // With one album, back from favorites opens that album's songs list and finishes,
                // so the exit steps below are reached only from the songs list.
                if (getIntent().getStringExtra("whichList").equals("favorites")) {
                    Intent intent = new Intent(this, ListActivity.class);
                    intent.putExtra("whichList", "songs");
                    intent.putExtra("albumID", dbHelper.getAlbums().get(0).getId());
                    startActivity(intent);
                    finish();
                }else{
                    // Once the "ratedApp" key exists, presses are counted only while it holds
                    // true.
                    if (shPref.contains("ratedApp")) {
                        if (shPref.getBoolean("ratedApp", false)) {
                            shPref.edit().putInt("backCount", shPref.getInt("backCount", 0) + 1).apply();
                            // Trace from a reset counter: the first press goes 0 to 1 and shows
                            // the toast, and the second goes 1 to 2 and exits.
                            if (shPref.getInt("backCount", 0) == 1)
                                Toast.makeText(this, getString(R.string.txtTwoStepForExitApp), Toast.LENGTH_SHORT).show();
                            if (shPref.getInt("backCount", 0) == 2) {
                                Intent intent = new Intent(this, MusicService.class);
                                stopService(intent);
                                PTAManager.getInstance(this).showPandoraEndSplash();
                                finish();
                            }
                        }
                    } else {
                        // With no "ratedApp" key, the first press goes 0 to 1 and shows the exit
                        // dialog. The second press goes 1 to 2 and exits without a dialog.
                        shPref.edit().putInt("backCount", shPref.getInt("backCount", 0) + 1).apply();
                        if (shPref.getInt("backCount", 0) == 2) {
                            Intent intent = new Intent(ListActivity.this, MusicService.class);
                            stopService(intent);
                            PTAManager.getInstance(this).showPandoraEndSplash();
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ListActivity.this);
                            // The inflated layout has no parent because the dialog supplies its
                            // own window.
                            View customLayout = this.getLayoutInflater().inflate(R.layout.exitdialog_layout, null);
                            builder.setView(customLayout);
                            Button btnExit = customLayout.findViewById(R.id.btn_exit);
                            btnExit.setText("خروج");
                            Button rateApp = customLayout.findViewById(R.id.btn_rateapp);
                            rateApp.setText("امتیاز به برنامه");
                            TextView dialogMsg = customLayout.findViewById(R.id.dialog_msg);
                            dialogMsg.setText("آیا میخواهید از برنامه خارج شوید؟");
                            TextView dialogTitle = customLayout.findViewById(R.id.dialog_title);
                            dialogTitle.setText("خروج از برنامه");
                            builder.setCancelable(true);
                            final AlertDialog alertDialog = builder.create();
                            // A transparent window background lets the custom layout's own
                            // background show as the dialog's shape.
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            btnExit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The exit button performs the same exit as the second press:
                                    // stop MusicService, show the end splash, finish.
                                    alertDialog.dismiss();
                                    Intent intent = new Intent(ListActivity.this, MusicService.class);
                                    stopService(intent);
                                    PTAManager.getInstance(ListActivity.this).showPandoraEndSplash();
                                    finish();
                                }
                            });

                            rateApp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Storing "ratedApp" as true moves later presses to the
                                    // counting branch with a toast instead of this dialog.
                                    // "exitPermission" is written here but not read in this class.
                                    Constants.sendToRate(ListActivity.this);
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
        }else {
            if (songsDrawer.isDrawerOpen(GravityCompat.START)) {
                songsDrawer.closeDrawer(GravityCompat.START);
            } else {
                // With any other album count, back leaves this screen for HomeActivity and
                // finishes this one.
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Returning true for every item marks it as selected. The favorites entry starts a new
     * ListActivity on top of this one without finishing it.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_faves:
                Intent intent = new Intent(this, ListActivity.class);
                intent.putExtra("whichList", "favorites");
                startActivity(intent);
                break;
            case R.id.nav_share:
                Constants.shareApp(this);
                break;
            case R.id.nav_rate_us:
                Constants.sendToRate(this);
                break;
            case R.id.nav_privacy:
                Constants.readPrivacyPolicy(this);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // A non-null player_btn means onStart registered both receivers, so each is unregistered
        // exactly once.
        if (player_btn != null) {
            unregisterReceiver(playReceiver);
            unregisterReceiver(pauseReceiver);
        }
        super.onDestroy();
    }

    /**
     * Both receivers write to player_btn, which is only assigned in onStart when a track is
     * playing. They are registered there just before it, so player_btn is set when they fire.
     */
    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            player_btn.setImageResource(R.drawable.pause);
        }
    };

    /**
     * Mirrors playReceiver: a pause broadcast sets the play icon.
     */
    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            player_btn.setImageResource(R.drawable.play);
        }
    };

    /**
     * Registered on this activity's context, which is why onDestroy must unregister it.
     */
    public void register_playReceiver() {
        registerReceiver(playReceiver, new IntentFilter(Constants.Broadcast_PLAY));
    }

    public void register_pauseReceiver() {
        registerReceiver(pauseReceiver, new IntentFilter(Constants.Broadcast_PAUSE));
    }

    public void ads(View view){
    }
}
