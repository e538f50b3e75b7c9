/*
 * Search screen: each text change runs a title search and a singer search through DbHelper, merges
 * them without duplicate track IDs and sets a new adapter on the result list, whose rows open
 * PlayingActivity with the track ID. The field takes focus and the keyboard opens on entry. The
 * back key and the back button both start a new HomeActivity and finish this screen.
 */
package com.lanrano.mehradjammusic.features.HomePage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrano.mehradjammusic.R;
import com.lanrano.mehradjammusic.Repository.Local.DbHelper;
import com.lanrano.mehradjammusic.Repository.Local.TrackModel;
import com.lanrano.mehradjammusic.features.PlayingPage.PlayingActivity;
import com.lanrano.mehradjammusic.utils.OnItemClicked;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    EditText edt_Search;

    RecyclerView searchRecycler;
    SearchAdapter searchAdapter;
    TextView nothingFound;

    /**
     * Replaced on each query by searchBySong's list and then extended in place by
     * addSingerMatches; the adapter is given this same list.
     */
    List<TrackModel> searchList;

    DbHelper dbHelper;

    ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        edt_Search = findViewById(R.id.edt_search);
        searchRecycler = findViewById(R.id.search_recycler);
        nothingFound = findViewById(R.id.nothing_found);
        searchList = new ArrayList<>();
        btnBack = findViewById(R.id.btn_back);

        edt_Search.requestFocus();
        // Focus plus SOFT_INPUT_STATE_VISIBLE makes the keyboard open when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        dbHelper = new DbHelper(this);

        edt_Search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // searchBySong must return a non-null mutable list, because the singer results are
                // appended to it, less the tracks that it already holds.
                searchList = dbHelper.searchBySong(s.toString());
                // Title matches come first, followed by tracks found only through the singer.
                addSingerMatches(s.toString());


                searchRecycler.setLayoutManager(new LinearLayoutManager(SearchActivity.this, RecyclerView.VERTICAL, false));
                searchAdapter = new SearchAdapter(searchList, SearchActivity.this);
                searchRecycler.setAdapter(searchAdapter);
                searchAdapter.setAdapterItemClicked(new OnItemClicked() {
                    @Override
                    public void itemClicked(int ID) {
                        Intent intent = new Intent(SearchActivity.this, PlayingActivity.class);
                        intent.putExtra("songID", ID);
                        startActivity(intent);
                    }
                });

                // With no result the list is hidden and "nothing found" shows instead.
                searchRecycler.setVisibility(searchList.isEmpty() ? View.GONE : View.VISIBLE);
                nothingFound.setVisibility(searchList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the same search again after the change and sets a new adapter, but leaves
                // the visibility of the list and the "nothing found" view as onTextChanged set it.
                searchList = dbHelper.searchBySong(s.toString());
                addSingerMatches(s.toString());

                searchRecycler.setLayoutManager(new LinearLayoutManager(SearchActivity.this, RecyclerView.VERTICAL, false));
                searchAdapter = new SearchAdapter(searchList, SearchActivity.this);
                searchRecycler.setAdapter(searchAdapter);

                searchAdapter.setAdapterItemClicked(ID -> {
                    Intent intent = new Intent(SearchActivity.this, PlayingActivity.class);
                    intent.putExtra("songID", ID);
                    startActivity(intent);
                });
            }
        });


        btnBack.setOnClickListener(this);
    }


    /**
     * Appends to searchList the tracks of singers whose name matches, less those it already holds.
     */
    private void addSingerMatches(String query) {
        // Each singer match is compared by ID with the whole list, including tracks added earlier
        // in this loop. For example, title results [3, 7] and singer results [7, 9] give [3, 7,
        // 9].
        for (TrackModel track : dbHelper.searchBySinger(query)) {
            boolean listed = false;
            for (TrackModel found : searchList) listed |= found.getId() == track.getId();
            if (!listed) searchList.add(track);
        }
    }

    @Override
    public void onBackPressed() {
        // A new home screen is started and the search screen finishes, as its back button does.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Only the back button is handled; it opens a new home screen and finishes, the same as the
     * back key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
        }
    }
}
