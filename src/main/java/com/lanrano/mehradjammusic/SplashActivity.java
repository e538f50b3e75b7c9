/*
 * A splash screen that prepares the app on launch. It sets up Pandora through PTAManager, copies
 * the bundled database out of assets the first time, and resets the shared preference keys for
 * playback state and ad rotation. After three seconds it opens the song list when the database
 * holds exactly one album, otherwise the home screen, and then finishes itself.
 */
package com.lanrano.mehradjammusic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrano.mehradjammusic.Repository.Local.AlbumModel;
import com.lanrano.mehradjammusic.Repository.Local.DbHelper;
import com.lanrano.mehradjammusic.features.HomePage.HomeActivity;
import com.lanrano.mehradjammusic.features.SongList.ListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    List<AlbumModel> albumList;
    DbHelper dbHelper;
    SharedPreferences shpref;
    /**
     * The delayed navigation is posted on this handler so that onDestroy can cancel it.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This has to run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setStatusBarTranslucent();


        Window w = getWindow();
        WindowManager.LayoutParams winParams = w.getAttributes();
        // Clears the translucent status flag set just above; the layout flags below still let
        // content draw under the status bar.
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        w.setAttributes(winParams);

        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // PTAManager's singleton is first created here with this activity as context; the next
        // screen's getInstance call replaces it.
        PTAManager.getInstance(SplashActivity.this).initializePandora();
        setContentView(R.layout.activity_splash);

        // This is the same file PTAManager opens, so the ad keys reset below are the ones its
        // rotation reads.
        shpref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        shpref.edit().putInt("playingId", 0).apply();
        shpref.edit().putBoolean("exitPermission", false).apply();

        dbHelper = new DbHelper(this);

        shpref.edit().putBoolean("isBound", false).apply();

        // Runs before getAlbums so the first query reads the copied data rather than an empty
        // database.
        checkDbExist();

        albumList = dbHelper.getAlbums();

        // Exactly one album skips the album grid and opens its songs; zero or several albums go to
        // the home screen.
        if (albumList.size() == 1) {
            handler.postDelayed(() -> {
                Intent intent = new Intent(this, ListActivity.class);
                intent.putExtra("whichList", "songs");
                intent.putExtra("albumID", dbHelper.getAlbums().get(0).getId());
                startActivity(intent);
                finish();
            }, 3000);
        } else {
            handler.postDelayed(() -> {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
            }, 3000);
        }

        // These run before either delayed start fires. With the rotation slots at 0, the first
        // banner and the first interstitial go to Pandora.
        shpref.edit().putBoolean("interistitialFlag", true).apply();
        shpref.edit().putBoolean("next_btn_ad_flag", false).apply();
        shpref.edit().putBoolean("pre_btn_ad_flag", false).apply();
        shpref.edit().putInt("Pandora_SPLASH_OR_AppList" , 0).apply();
        shpref.edit().putInt("AD_Type" , 0).apply();
        shpref.edit().putInt("BANNER_Type" , 0).apply();
        shpref.edit().putInt("BANNER_TRY_COUNT" , 0).apply();
        shpref.edit().putInt("AD_TRY_COUNT" , 0).apply();
    }

    private void checkDbExist() {
        File database = getApplicationContext().getDatabasePath(DbHelper.DBNAME);

        if (!database.exists()) {
            // Opening through the helper first creates the database file and its folder; the copy
            // then writes the bundled asset over it.
            dbHelper.getReadableDatabase();
            if (copyDatabase(this))
                Log.d("db", "copy db success");
            else
                Log.d("db", "copy data fail");
        }
    }

    private boolean copyDatabase(Context context) {
        try {
            InputStream myinput = context.getAssets().open(DbHelper.DBNAME);
            String myoutput = DbHelper.DbLoc + DbHelper.DBNAME;
            OutputStream outputStream = new FileOutputStream(myoutput);
            byte[] buffer = new byte[1024];
            int length;
            // Copies 1024 bytes at a time until read reports the end of the stream.
            while ((length = myinput.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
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

    @Override
    protected void onDestroy() {
        // Leaving the splash early cancels the screen it was about to open.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void setStatusBarTranslucent() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
