/*
 * RecyclerView adapter for search results: each row shows a track's title and a cover loaded from
 * the assets, and a tap passes the track's ID to the listener given through setAdapterItemClicked.
 * The adapter keeps the caller's list and its own DbHelper, which the view holder asks for the
 * album count to choose the cover folder.
 */
package com.lanrano.mehradjammusic.features.HomePage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrano.mehradjammusic.R;
import com.lanrano.mehradjammusic.Repository.Local.DbHelper;
import com.lanrano.mehradjammusic.Repository.Local.TrackModel;
import com.lanrano.mehradjammusic.utils.OnItemClicked;

import java.io.InputStream;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    final List<TrackModel> searchList;
    final Context context;
    final DbHelper dbHelper;

    /**
     * Must be set before any row is tapped, since the click handler calls it without a check.
     */
    OnItemClicked onItemClicked = null;

    public SearchAdapter(List<TrackModel> searchList, Context context) {
        this.searchList = searchList;
        this.context = context;
        dbHelper = new DbHelper(context);
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.search_list_item, parent, false);

        return new SearchViewHolder(view);
    }

    public void setAdapterItemClicked(OnItemClicked onItemClicked) {
        this.onItemClicked = onItemClicked;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        holder.onBind(searchList.get(position), context, dbHelper);
        // The click handler reads the item at the position captured when the row was bound.
        holder.itemView.setOnClickListener(v -> onItemClicked.itemClicked(searchList.get(position).getId()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (searchList == null) {
            return 0;
        } else {
            return searchList.size();
        }
    }


    static class SearchViewHolder extends RecyclerView.ViewHolder {

        final TextView track_title;
        final ImageView track_image;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);

            track_title = itemView.findViewById(R.id.track_title);
            track_image = itemView.findViewById(R.id.track_cover);
        }

        /**
         * Sets the title and loads the cover image at imagePath plus the track's image name. If
         * the asset is missing or unreadable, the error is logged and the view is left empty.
         */
        public void onBind(TrackModel trackModel, Context context, DbHelper dbHelper) {

            // The album count is queried from the database on every bind: exactly one album
            // selects the single folder, and any other count, zero included, selects the multi
            // folder.
            String imagePath;

            // covers live in a different asset folder when there is only one album
            if (dbHelper.getAlbums().size() == 1) {
                imagePath = "photos/single/";
            } else {
                imagePath = "photos/multi/";
            }
            track_title.setText(trackModel.getTitle());

            try {
                // The asset path joins the folder and the track's image name; for example, with
                // two albums an image "a.png" opens "photos/multi/a.png".
                InputStream inputStream = context.getAssets().open(imagePath + trackModel.getImage());
                // createFromStream decodes the stream; a null result leaves the view empty.
                Drawable d = Drawable.createFromStream(inputStream, null);
                track_image.setImageDrawable(d);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                track_image.setImageDrawable(null);
            }

        }

    }
}
