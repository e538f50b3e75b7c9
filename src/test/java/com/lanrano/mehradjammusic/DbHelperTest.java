/*
 * Checks DbHelper's reads against the database present after AppRun.launch: the two albums and
 * their fields, the tracks of one album, an unknown track id, and both searches.
 */
package com.lanrano.mehradjammusic;

import static org.junit.Assert.assertEquals;

import com.lanrano.mehradjammusic.Repository.Local.AlbumModel;
import com.lanrano.mehradjammusic.Repository.Local.DbHelper;
import com.lanrano.mehradjammusic.Repository.Local.TrackModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void readsAlbumsAndTheTracksOfOne() throws Exception {
        AppRun.launch();
        DbHelper db = AppRun.db();
        List<AlbumModel> albums = db.getAlbums();
        assertEquals(2, albums.size());
        AlbumModel second = albums.get(1);
        assertEquals(2, second.getId());
        assertEquals("خواننده دوم", second.getName());
        assertEquals("album2.png", second.getImage());
        assertEquals(2, second.getCount());

        List<TrackModel> tracks = db.getTracks(2);
        assertEquals(2, tracks.size());
        TrackModel track = tracks.get(1);
        assertEquals(5, track.getId());
        assertEquals("آهنگ پنجم", track.getTitle());
        assertEquals("album2.png", track.getImage());
        assertEquals("https://example.com/music/5.mp3", track.getLink_music());
        assertEquals(2, track.getSub_id());
        assertEquals("خواننده دوم", track.getAuthor());
    }

    @Test
    public void unknownTrackIsThePlaceholder() throws Exception {
        AppRun.launch();
        // No track has id 99. getTrack answers with a placeholder object rather than null: author
        // hello and an empty link.
        TrackModel track = AppRun.db().getTrack(99);
        assertEquals("hello", track.getAuthor());
        assertEquals("", track.getLink_music());
    }

    @Test
    public void searchesMatchAnywhereAndMissCleanly() throws Exception {
        AppRun.launch();
        DbHelper db = AppRun.db();
        // The fragment sits inside the title, after its first word, so the title search is not
        // limited to prefixes. A miss returns an empty list, not null.
        assertEquals(3, db.searchBySong("سو").get(0).getId());
        assertEquals(3, db.searchBySinger("اول").size());
        assertEquals(0, db.searchBySong("none").size());
        assertEquals(0, db.searchBySinger("none").size());
    }
}
