/*
 * Serves a prebuilt SQLite file shipped in the app's assets. When SQLiteOpenHelper reports the
 * database as new, onCreate copies the asset byte for byte into the app's databases folder, and
 * the query methods then open that file directly by path. Albums come from the Categories table
 * and tracks from the Contents table, where a track's sub_id holds the id of its album. Each
 * public query or update calls openDatabase first and closeDatabase last, so the shared myDataBase
 * handle is open only for the length of one call and the next call reopens it.
 */
package com.lanrano.mehradjammusic.Repository.Local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQLiteDatabase handed to onCreate and onUpgrade is not used for reads or writes; every query
 * goes through myDataBase, opened by path.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Shared by all query methods; null until the first openDatabase call, and closed again at the
     * end of each public method.
     */
    private SQLiteDatabase myDataBase;
    private final Context mycontext;
    public static final String DBNAME = "db_publicInfo.db";
    public static final int DBVERSION = 1;
    /**
     * Directory of the database file with a trailing slash; it is static, so it holds the value
     * set by the most recently constructed DbHelper, and copydatabase builds its target path from
     * it.
     */
    public static String DbLoc = null;

    public DbHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);
        this.mycontext = context;
        // getParent of the database path gives the databases directory, so DbLoc + DBNAME in
        // copydatabase names the same file that openDatabase opens.
        DbLoc = context.getDatabasePath(DBNAME).getParent() + "/";
    }

    //    open database access
    public void openDatabase() {
        String path = mycontext.getDatabasePath(DBNAME).getPath();
        // Skips reopening when the handle is already open, so repeated calls reuse the same
        // connection.
        if (myDataBase != null && myDataBase.isOpen()) {
            return;
        }
        // Opening by path rather than through getWritableDatabase means SQLiteOpenHelper's create
        // and upgrade callbacks are not triggered from here.
        myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }


    //    copy database from assets folder and paste in databases
    private void copydatabase() throws IOException {
        InputStream myinput = mycontext.getAssets().open(DBNAME);
        String outputfilename = DbLoc + DBNAME;
        OutputStream myoutput = new FileOutputStream(outputfilename);
        // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
        // loop.
        byte[] buffer = new byte[1024];

        int length;
        while ((length = myinput.read(buffer)) > 0) {
            myoutput.write(buffer, 0, length);
        }
        // Flushing and closing the output before returning puts the whole file on disk before any
        // query opens it.
        myoutput.flush();
        myoutput.close();
        myinput.close();
    }


    //    close database
    public void closeDatabase() {
        if (myDataBase != null)
            myDataBase.close();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // SQLiteOpenHelper calls onCreate when it first creates the database, and the asset
            // copy then writes the shipped tables over that file.
            this.copydatabase();
            Log.e("TAG", "database created");
        } catch (IOException mIOException) {
            // A failed copy is only logged, so the caller continues and later queries find
            // whatever file is on disk.
            Log.e("TAG", mIOException.toString());
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With DBVERSION at 1, this branch runs only once the version constant is raised; it
        // reopens the database and copies nothing.
        if (newVersion > oldVersion) {
            openDatabase();
        }

    }

    //      get all albums from access table and return an ArrayList
    public List<AlbumModel> getAlbums() {
        List<AlbumModel> albumList = new ArrayList<>();
        openDatabase();

        String query = "SELECT * FROM Categories";
        Cursor cursor = myDataBase.rawQuery(query, null);

        // moveToFirst is false for an empty table, so the method returns an empty list rather than
        // null.
        if (cursor.moveToFirst()) {
            do {
                // The constructor values are placeholders; every field is overwritten from the
                // row's name, image, count and id columns below.
                AlbumModel albumModel = new AlbumModel("sogand", "photos/multi/ico_1_1.jpg", 6);

                // set the data into AlbumModel
                albumModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                albumModel.setImage(cursor.getString(cursor.getColumnIndex("image")));
                albumModel.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                albumModel.setId(cursor.getInt(cursor.getColumnIndex("id")));

                albumList.add(albumModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closing here means the next call reopens the file through openDatabase.
        closeDatabase();

        return albumList;
    }


    //      get all tracks of an album from access table and return an ArrayList
    public List<TrackModel> getTracks(int sub_id) {
        List<TrackModel> trackList = new ArrayList<>();
        openDatabase();

        // sub_id links a track to its album's Categories row; for example, sub_id 3 yields every
        // Contents row whose sub_id is 3.
        String query = "SELECT * FROM Contents WHERE sub_id=" + sub_id;
        Cursor cursor = myDataBase.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                TrackModel trackModel = new TrackModel(1, "", "", "", 0, "", 1, "");

                // set the data into TrackModel

                trackModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                trackModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                trackModel.setImage(cursor.getString(cursor.getColumnIndex("image")));
                trackModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
                trackModel.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
                trackModel.setLink_music(cursor.getString(cursor.getColumnIndex("link_music")));
                trackModel.setSub_id(cursor.getInt(cursor.getColumnIndex("sub_id")));
                trackModel.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));

                trackList.add(trackModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();

        return trackList;
    }

    //      get a row of db and return an object of  TrackModel
    public TrackModel getTrack(int songID) {
        // If no row has this id, the caller gets this model back with the placeholder values given
        // here.
        TrackModel trackModel = new TrackModel(1, "", "", "", 0, "", 1, "hello");

        openDatabase();
        String query = "SELECT * FROM Contents WHERE id=" + songID;

        Cursor trCursor = myDataBase.rawQuery(query, null);

        if (trCursor != null) {
            // Only the first row is read, since the id is expected to pick out a single track.
            if (trCursor.moveToFirst()) {

                trackModel.setId(trCursor.getInt(trCursor.getColumnIndex("id")));
                trackModel.setTitle(trCursor.getString(trCursor.getColumnIndex("title")));
                trackModel.setImage(trCursor.getString(trCursor.getColumnIndex("image")));
                trackModel.setContent(trCursor.getString(trCursor.getColumnIndex("content")));
                trackModel.setFavorite(trCursor.getInt(trCursor.getColumnIndex("favorite")));
                trackModel.setLink_music(trCursor.getString(trCursor.getColumnIndex("link_music")));
                trackModel.setSub_id(trCursor.getInt(trCursor.getColumnIndex("sub_id")));
                trackModel.setAuthor(trCursor.getString(trCursor.getColumnIndex("Author")));

            }
            trCursor.close();
        }

        closeDatabase();

        return trackModel;
    }

    //      instantly update row favorite value in db
    public void dbFavorites(int songId, int faveValue) {
        openDatabase();

        ContentValues cv = new ContentValues();

        cv.put("favorite", faveValue);

        // The id is the only condition, so just the rows with that id take the new favorite value;
        // an unknown id updates nothing.
        myDataBase.update("Contents", cv, "id=" + songId, null);

        closeDatabase();
    }

    //    checks if the song is in favorites or not
    public int isFaved(int songId) {
        // Stays 0 when no row matches, so a missing track reads as not favorited.
        int exists = 0;
        openDatabase();

        String query = "SELECT favorite FROM Contents WHERE id=" + songId;
        Cursor cursor = myDataBase.rawQuery(query, null);

        // If several rows shared the id, the last one read would decide the result.
        while (cursor.moveToNext()) {
            exists = cursor.getInt(cursor.getColumnIndex("favorite"));
        }
        cursor.close();
        closeDatabase();

        return exists;
    }

    //      return all songs that are in favorites in an arraylist
    public List<TrackModel> getFavorites() {
        List<TrackModel> faveList = new ArrayList<>();
        openDatabase();

        // Only the value 1 counts as a favorite here, so any other value stored through
        // dbFavorites leaves the track out of this list.
        String query = "SELECT * FROM Contents WHERE favorite = 1";
        Cursor cursor = myDataBase.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                TrackModel faveTrack = new TrackModel(1, "", "", "", 0, "", 1,"");
                faveTrack.setId(cursor.getInt(cursor.getColumnIndex("id")));
                faveTrack.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                faveTrack.setImage(cursor.getString(cursor.getColumnIndex("image")));
                faveTrack.setContent(cursor.getString(cursor.getColumnIndex("content")));
                faveTrack.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
                faveTrack.setLink_music(cursor.getString(cursor.getColumnIndex("link_music")));
                faveTrack.setSub_id(cursor.getInt(cursor.getColumnIndex("sub_id")));
                faveTrack.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));

                faveList.add(faveTrack);
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();

        return faveList;
    }

    //      searches and returns a trackModel object of all the tracks to arraylist        ->      search on song name
    public List<TrackModel> searchBySong(String searchItem)  {
        List<TrackModel> trackList = new ArrayList<>();
        openDatabase();

        String query = "SELECT * FROM Contents WHERE title LIKE ?";

        // The term is bound as a parameter and wrapped in % on both sides, so "rain" becomes
        // "%rain%" and matches any title containing it.
        Cursor cursor = myDataBase.rawQuery(query, new String[]{'%' + searchItem + '%'});

        // An empty result is only logged, and an empty list is returned.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    TrackModel trackModel = new TrackModel(1, "", "", "", 0, "", 1, "");

                    //set the data into TrackModel
                    trackModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    trackModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    trackModel.setImage(cursor.getString(cursor.getColumnIndex("image")));
                    trackModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    trackModel.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
                    trackModel.setLink_music(cursor.getString(cursor.getColumnIndex("link_music")));
                    trackModel.setSub_id(cursor.getInt(cursor.getColumnIndex("sub_id")));
                    trackModel.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));

                    trackList.add(trackModel);

                } while (cursor.moveToNext());
            }
        } else {
            Log.d("search", "No data found.");
        }

        cursor.close();
        closeDatabase();

        return trackList;
    }

    //      searches and returns a trackModel object of all the tracks to arraylist        ->      search on singer name
    public List<TrackModel> searchBySinger(String searchItem) {
        List<TrackModel> trackList = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        openDatabase();

        //      going through Categories table and finding the ids of all the singers searched, putting
        //      them in a arrayList
        String query = "SELECT id FROM Categories WHERE name LIKE ?";
        // Same wrapping as searchBySong: every Categories name containing the term contributes its
        // id.
        Cursor cursor = myDataBase.rawQuery(query, new String[]{'%' + searchItem + '%'});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getInt(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } else {
            Log.d("search", "No data found.");
        }
        // The first cursor is closed here, but the database stays open for the per-id queries in
        // the loop.
        cursor.close();
        //      finding all the songs of the searched singer
        for (int i = 0; i < ids.size(); i++) {
            // Tracks come out grouped by matched album in the order the ids were read; for
            // example, ids 2 and 5 give album 2's tracks, then album 5's.
            String query2 = "SELECT * FROM Contents WHERE sub_id = " + String.valueOf(ids.get(i));
            Cursor cursor2 = myDataBase.rawQuery(query2, null);

            if (cursor2.getCount() > 0) {
                if (cursor2.moveToFirst()) {
                    do {
                        TrackModel trackModel = new TrackModel(1, "", "", "", 0, "", 1, "");

                        //      set the data into TrackModel
                        trackModel.setId(cursor2.getInt(cursor2.getColumnIndex("id")));
                        trackModel.setTitle(cursor2.getString(cursor2.getColumnIndex("title")));
                        trackModel.setImage(cursor2.getString(cursor2.getColumnIndex("image")));
                        trackModel.setContent(cursor2.getString(cursor2.getColumnIndex("content")));
                        trackModel.setFavorite(cursor2.getInt(cursor2.getColumnIndex("favorite")));
                        trackModel.setLink_music(cursor2.getString(cursor2.getColumnIndex("link_music")));
                        trackModel.setSub_id(cursor2.getInt(cursor2.getColumnIndex("sub_id")));
                        trackModel.setAuthor(cursor2.getString(cursor2.getColumnIndex("Author")));

                        trackList.add(trackModel);
                    } while (cursor2.moveToNext());
                }
            } else {
                Log.d("search", "No data found.");
            }
            cursor2.close();
        }


        // Closed only after every per-id query has run, since all of them share the one open
        // handle.
        closeDatabase();

        return trackList;
    }
}
