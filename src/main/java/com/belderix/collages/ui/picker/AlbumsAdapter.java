/*
 * Supplies the rows of the album list: a cover thumbnail, the title and the image count. Each row
 * keeps its views in a Holder stored in the view tag, so a recycled row skips the lookups. The
 * list is held by reference, and a null list leaves an empty one.
 */
package com.belderix.collages.ui.picker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belderix.collages.R;
import com.belderix.collages.ui.picker.model.Album;
import com.belderix.collages.utils.view.ImageViewLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumsAdapter extends BaseAdapter {
    /**
     * Uses the same loader behaviour as the grid cells, with its own placeholder color.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).resetViewBeforeLoading(true).showImageOnLoading(new ColorDrawable(Color.parseColor("#F2F2F2"))).build();
    List<Album> albums = new ArrayList<>();

    private class Holder {
        private TextView count;
        private ImageViewLoader imageView;
        private TextView title;

        private Holder() {
        }
    }

    public AlbumsAdapter(List<Album> list) {
        if (list != null) {
            // The caller's list is kept as is, not copied, so changes to it show after the next
            // notifyDataSetChanged.
            this.albums = list;
        }
    }

    public int getCount() {
        return this.albums.size();
    }

    public Object getItem(int position) {
        return this.albums.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // A convert view without a Holder tag is inflated fresh rather than reused.
        if (view == null || !(view.getTag() instanceof Holder)) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_picker_album_item, null);
            holder = new Holder();
            holder.count = (TextView) view.findViewById(R.id.album_sub_title);
            holder.title = (TextView) view.findViewById(R.id.album_title);
            holder.imageView = (ImageViewLoader) view.findViewById(R.id.album_cover);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        Album album = this.albums.get(position);
        // The count shown is the length of the image list, not getSize().
        int size = album.getImages().size();
        String title = album.getTitle();
        String thumbUri = album.getThumbUri();
        if (thumbUri.startsWith("/")) {
            thumbUri = "file://" + thumbUri;
        }
        holder.count.setText("" + size);
        holder.title.setText(title);
        ImageLoader.getInstance().displayImage(thumbUri, holder.imageView, options);
        return view;
    }

    /**
     * Does not notify. The caller must call notifyDataSetChanged, as AlbumsFragment.updateState
     * does.
     */
    public void setAlbums(List<Album> list) {
        this.albums = list;
    }
}
