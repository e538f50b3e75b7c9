/*
 * Binds a list of TrackModel rows into latest_list_item views showing the cover, author, title and
 * a favorite toggle. Covers are read from the assets folder photos/single/ when the database holds
 * exactly one album, or from photos/multi/ otherwise. A row click passes the track id to the
 * OnItemClicked listener set with setAdapterItemClicked. The favorite button reads isFaved, writes
 * the flipped flag with dbFavorites, updates its background, shows a toast and rebinds every row.
 * The adapter holds its own DbHelper, used both for binding and for the toggle.
 */
package com.lanrano.mehradjammusic.features.SongList;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrano.mehradjammusic.R;
import com.lanrano.mehradjammusic.Repository.Local.DbHelper;
import com.lanrano.mehradjammusic.Repository.Local.TrackModel;
import com.lanrano.mehradjammusic.utils.OnItemClicked;

import java.io.InputStream;
import java.util.List;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.TrackListViewHolder> {

    final List<TrackModel> trackList;
    final Context context;
    final DbHelper dbHelper;
    OnItemClicked onItemClicked = null;

    public SongsAdapter(List<TrackModel> trackList, Context context) {
        this.trackList = trackList;
        this.context = context;
        dbHelper = new DbHelper(context);

    }

    @Override
    public TrackListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.latest_list_item, viewGroup, false);
        return new SongsAdapter.TrackListViewHolder(view);
    }

    /**
     * This must be called before any row is clicked, because each row click calls onItemClicked
     * directly.
     */
    public void setAdapterItemClicked(OnItemClicked onItemClicked){
        this.onItemClicked = onItemClicked;
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving 0 rows.
        if (trackList == null)
            return 0;
        return trackList.size();
    }

    @Override
    public void onBindViewHolder(final TrackListViewHolder holder, final int position) {
        // Each bind queries the database, for the album count and for the favorite flag.
        holder.onBind(trackList.get(position), context, dbHelper);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked.itemClicked(trackList.get(position).getId());
            }
        });
        holder.add_faves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0 becomes 1 and 1 becomes 0; any other value writes nothing but still
                // triggers the refresh below.
                int faved = dbHelper.isFaved(trackList.get(position).getId());
                switch (faved) {
                    case 0:
                        dbHelper.dbFavorites(trackList.get(position).getId(), 1);
                        holder.add_faves.setBackgroundResource(R.drawable.faved);
                        Toast.makeText(context, "به لیست علاقه مندی ها اضافه شد.", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        dbHelper.dbFavorites(trackList.get(position).getId(), 0);
                        holder.add_faves.setBackgroundResource(R.drawable.fave);
                        Toast.makeText(context, "از لیست علاقه مندی ها حذف شد.", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Rebinding re-reads every row's flag. In the favorites list, an unfaved row stays
                // visible because trackList itself is not changed.
                notifyDataSetChanged();
            }
        });
    }

    static class TrackListViewHolder extends RecyclerView.ViewHolder {
        final ImageView track_cover;
        /**
         * As bound in onBind, track_title shows the author and track_name shows the title.
         */
        final TextView track_title, track_name;
        final Button add_faves;

        public TrackListViewHolder(View itemView) {
            super(itemView);
            track_cover = itemView.findViewById(R.id.latest_cover);
            track_title = itemView.findViewById(R.id.latest_title);
            track_name = itemView.findViewById(R.id.latest_track);
            add_faves = itemView.findViewById(R.id.add_faves_btn);
        }

        public void onBind(TrackModel trackModel, Context context, DbHelper dbHelper) {
            String subDir;
            // The folder choice depends on the album count, not on the track, so all covers come
            // from one folder.
            if(dbHelper.getAlbums().size() == 1)
                subDir = "photos/single/";
            else
                subDir = "photos/multi/";

            // A null image name, or a missing or unreadable asset, leaves the cover empty, not the
            // recycled view's previous one.
            track_cover.setImageDrawable(null);
            if (trackModel.getImage() != null)
                try {
                    InputStream in = context.getAssets().open(subDir + trackModel.getImage());
                    // The null source name is only a label for the drawable; decoding uses the
                    // asset stream.
                    Drawable d = Drawable.createFromStream(in, null);
                    track_cover.setImageDrawable(d);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            // The button background is set in both cases, so a recycled view never keeps another
            // track's favorite state.
            if (dbHelper.isFaved(trackModel.getId()) == 1) {
                add_faves.setBackgroundResource(R.drawable.faved);
            } else {
                add_faves.setBackgroundResource(R.drawable.fave);
            }
            track_name.setText(trackModel.getTitle());
            track_title.setText(trackModel.getAuthor());
        }
    }
}
