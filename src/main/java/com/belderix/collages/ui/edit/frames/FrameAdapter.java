/*
 * Feeds a horizontal RecyclerView with frame thumbnails, with one spacer row at each end around
 * the real entries. The backing list starts with a synthetic empty frame, added at construction
 * and again after each reload by updateItems, which takes its list from FramesFactoryImpl. Each
 * bound row shows either a placeholder drawable or the small generated thumbnail loaded by
 * Picasso, shows a lock icon for groups not marked free, and passes clicks with its FrameItem to
 * the single registered OnClickListener. Callers run updateItems and then notifyDataSetChanged
 * themselves.
 */
package com.belderix.collages.ui.edit.frames;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caverock.androidsvg.SVGImageView;
import com.belderix.collages.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<FrameItem> items = new ArrayList<>();
    private final Context context;
    private static final int TYPE_SPACER = 1;
    private static final int TYPE_VIEW = 2;
    private OnClickListener onClickListener;

    public FrameAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        addEmptyFrame();
    }

    /**
     * Builds the "no frame" entry: a free group with id 0 and null generated paths, so binding
     * shows the empty-frame drawable without a lock, and FrameApplayer treats its null big path as
     * a request to clear the overlay. Inserting at index 0 keeps it first, right after the leading
     * spacer.
     */
    private void addEmptyFrame() {
        FrameGroup group = new FrameGroup();
        group.setFree(true);
        group.setId(0);
        FrameItem frameItem = new FrameItem();
        frameItem.setFilePath("empty");
        frameItem.setGroup(group);
        frameItem.setFilePathGenerated(null);
        frameItem.setFilePathBigGenerated(null);
        group.addFrameItem(frameItem);
        items.add(0, frameItem);
    }

    private void onClick(View v, FrameItem item) {
        if (onClickListener != null) {
            onClickListener.onClick(v, item);
        }
    }

    /**
     * Returns the live backing list, not a copy; changes to it show up on the next bind.
     */
    public List<FrameItem> getImages() {
        return items;
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the leading and trailing spacers; with 3 frames the count is 5.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        //  пустое место (отступ), если элемент первый или последний
        return position == 0 || position == getItemCount() - 1 ? TYPE_SPACER : TYPE_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer holders carry no data and are left as inflated.
        if (holder instanceof ViewHolder) {
            //тут важно учесть что первый видимый элемент не 0, а 1. 0 - это отступ
            ViewHolder h = (ViewHolder) holder;
            // Adapter position is one ahead of the list index: with 3 frames, positions 1 to 3 map
            // to items 0 to 2, while positions 0 and 4 are spacers and never reach this line.
            final FrameItem frameItem = items.get(position - 1);
            if (frameItem.getFilePathGenerated() == null) {
                h.imageView.setImageDrawable(h.imageView.getContext().getResources().getDrawable(R.drawable.edit_menu_frame_empty));
            } else {
                // Picasso needs a URI, so the absolute path gets the file scheme prefix.
                Picasso.with(h.imageView.getContext()).load("file://" + frameItem.getFilePathGenerated()).into(h.imageView);
            }
            // A fresh listener on each bind captures this row's item, so a recycled view reports
            // the frame it currently shows.
            h.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FrameAdapter.this.onClick(v, frameItem);
                }
            });
            // After updateItems the free flag reflects FramesFactoryImpl's purchase check.
            h.lockView.setVisibility(frameItem.getGroup().isFree() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        // Only TYPE_VIEW gets the frame layout; every other type, which means the spacer, gets the
        // spacer layout.
        if (viewType == TYPE_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_edit_menu_frame_items, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_edit_menu_frame_item_spacer, parent, false);
            viewHolder = new ViewHolderSpacer(view);
        }
        return viewHolder;
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Blocking, since it reads config and purchase data; FrameController calls it on a worker
     * thread. The list is replaced and the empty frame re-inserted, but no change notification is
     * sent here.
     */
    public void updateItems() {
        FramesFactoryImpl factory = new FramesFactoryImpl(context);
        items = factory.getFrameItems();
        addEmptyFrame();
    }


    public interface OnClickListener {
        void onClick(View v, FrameItem imageFile);
    }

    /**
     * Holds the SVG-capable thumbnail view and the lock icon, both looked up once when the holder
     * is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private SVGImageView imageView;
        private ImageView lockView;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (SVGImageView) itemView.findViewById(R.id.image);
            lockView = (ImageView) itemView.findViewById(R.id.lock);
        }
    }

    public class ViewHolderSpacer extends RecyclerView.ViewHolder {
        public ViewHolderSpacer(View itemView) {
            super(itemView);
        }
    }
}
