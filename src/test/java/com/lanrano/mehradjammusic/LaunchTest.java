package com.lanrano.mehradjammusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrano.mehradjammusic.features.HomePage.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher activity that the manifest names, lets the splash pass, checks the
 * Home screen's sample albums and saves a picture of it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherOpensHomeWithTheSampleAlbums() throws Exception {
        // The app's own splash and launcher route lead here, not a direct start of Home.
        HomeActivity home = AppRun.home().get();

        RecyclerView albums = home.findViewById(R.id.album_recycler);
        assertEquals(2, albums.getAdapter().getItemCount());

        View screen = home.getWindow().getDecorView();
        // Real pixels need the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory. target/ must already exist, because FileOutputStream
        // does not create directories.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
