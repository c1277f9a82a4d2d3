/*
 * Feeds a RecyclerView with background thumbnails, padded by two spacer cells at each end. The
 * whole list is replaced by updateItems, which loads it synchronously through
 * BackgroundFactoryImpl; the caller must then notify the adapter itself. Binding loads each item's
 * generated image from a local file with Picasso. It shows a lock when the item's group is not
 * free and forwards taps to the listener given to setOnClickListener.
 */
package com.belderix.collages.ui.edit.backgrounds;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belderix.collages.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BackgroundsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SPACER = 1;
    private static final int TYPE_VIEW = 2;
    private final Context context;
    private OnClickListener onClickListener;
    /**
     * Replaced by a new list in updateItems, so any list obtained earlier from getImages stops
     * reflecting the adapter's contents.
     */
    private List<BackgroundItem> items = new ArrayList<BackgroundItem>();

    public BackgroundsAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();

    }

    private void onClick(View view, BackgroundItem backgroundItem) {
        if (onClickListener != null) {
            onClickListener.onClick(view, backgroundItem);
        }
    }

    public List<BackgroundItem> getImages() {
        return items;
    }

    @Override
    public int getItemCount() {
        // Adds two leading and two trailing spacer cells: with 3 items the count is 7, and
        // positions 2 to 4 hold images.
        return items.size() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        // For 3 items getItemCount is 7, so positions 0, 1, 5 and 6 are spacers and only positions
        // 2 to 4 reach the item list.
        if (position == 0 || position == 1
                || position == getItemCount() - 1 || position == getItemCount() - 2
                ) {
            return TYPE_SPACER;
        }
        return TYPE_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            // Subtracts the two leading spacers from the position, so position 2 maps to items[0].
            final BackgroundItem backgroundItem = items.get(position - 2);
            Picasso.with(holder.imageView.getContext()).load("file://" + backgroundItem.getFilePathGenerated()).into(holder.imageView);
            // A new listener is set on every bind, replacing the one left by the item this
            // recycled holder showed before.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundsAdapter.this.onClick(view, backgroundItem);
                }
            });
            boolean isFree = backgroundItem.isGroupFree();
            // The lock icon is visible only when the item's group is not free; otherwise it is
            // GONE and takes no space.
            holder.lockView.setVisibility(!isFree ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder vh;
        if(viewType == TYPE_VIEW) {
            View v = LayoutInflater.from(context).inflate(R.layout.view_edit_menu_background_items, parent, false);
            vh = new ViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(context).inflate(R.layout.view_edit_menu_background_item_spacer, parent, false);
            vh = new ViewHolderSpacer(v);
        }
        return vh;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Runs the factory on the calling thread and does not notify observers, so
     * notifyDataSetChanged must follow.
     */
    public void updateItems() {
        this.items = new BackgroundFactoryImpl(context).getBackgroundItems();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView imageView;
        private ImageView lockView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.lockView = (ImageView) view.findViewById(R.id.lock);

        }

    }

    public class ViewHolderSpacer extends RecyclerView.ViewHolder {

        public ViewHolderSpacer(View spacerView) {
            super(spacerView);
        }

    }

    public interface OnClickListener {

        void onClick(View view, BackgroundItem backgroundItem);

    }

}
