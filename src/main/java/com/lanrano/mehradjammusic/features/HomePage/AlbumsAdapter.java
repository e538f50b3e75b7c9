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
import com.lanrano.mehradjammusic.Repository.Local.AlbumModel;
import com.lanrano.mehradjammusic.Repository.Local.DbHelper;
import com.lanrano.mehradjammusic.utils.OnItemClicked;

import java.io.InputStream;
import java.util.List;

/**
 * Lists albums from a list supplied by the caller; the DbHelper is used only to pick the image
 * folder.
 */
public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumListViewHolder> {

    final List<AlbumModel> albumList;
    OnItemClicked onItemClicked = null;
    final Context context;
    DbHelper dbHelper;


    public AlbumsAdapter(List<AlbumModel> albumList, Context context) {
        this.albumList = albumList;
        this.context = context;
        dbHelper = new DbHelper(context);
    }


    @NonNull
    @Override
    public AlbumsAdapter.AlbumListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.album_list_item, viewGroup, false);
        return new AlbumListViewHolder(view);

    }

    public void setAdapterItemClicked(OnItemClicked onItemClicked) {
        this.onItemClicked = onItemClicked;
    }


    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than throwing.
        if (albumList == null) return 0;
        return albumList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumsAdapter.AlbumListViewHolder holder, int position) {
        holder.onBind(albumList.get(position), context, dbHelper);


        // item click listener here
        holder.itemView.setOnClickListener(v -> {
            // Uses the position captured at bind time; if items move without a rebind, the click
            // reports the old album's id.
            onItemClicked.itemClicked(albumList.get(position).getId());
        });
    }


    static class AlbumListViewHolder extends RecyclerView.ViewHolder {
        final ImageView album_cover;
        final TextView album_title;
        final TextView album_count;


        public AlbumListViewHolder(@NonNull View itemView) {
            super(itemView);

            album_cover = itemView.findViewById(R.id.album_cover);
            album_title = itemView.findViewById(R.id.album_title);
            album_count = itemView.findViewById(R.id.album_count);
        }

        /**
         * Binds text directly from the model; the image path depends on how many albums the
         * database holds.
         */
        public void onBind(AlbumModel albumModel, Context context, DbHelper dbhelper) {
            album_title.setText(albumModel.getName());
            album_count.setText(String.valueOf(albumModel.getCount()));

            try {
                // get input stream
                String imgPath;

                //  if there is only one album then load its image from 'single', else load from 'multi'
                if (dbhelper.getAlbums().size()==1) imgPath = "photos/single/"+albumModel.getImage();
                else imgPath = "photos/multi/"+albumModel.getImage();

                // Image names are resolved relative to the assets folder; a missing file is caught
                // below and the cover is left empty.
                InputStream ims = context.getAssets().open(imgPath);
                Drawable d = Drawable.createFromStream(ims, null);

                // set image to ImageView
                album_cover.setImageDrawable(d);
                ims.close();
            } catch (Exception ex) {
                // Any failure, including a database error from the size check, is printed and
                // clears the cover, so binding still completes.
                ex.printStackTrace();
                album_cover.setImageDrawable(null);
            }

        }


    }
}
