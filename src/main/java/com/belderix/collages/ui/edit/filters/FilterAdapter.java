/*
 * Backs the horizontal filter strip, which holds one spacer cell at each end around the Filter
 * entries. Each entry shows a name, a preview loaded by Picasso from a local file, and a lock when
 * its group is not free. The selected position is highlighted. Positions are adapter positions, so
 * list item i sits at position i + 1; indexOf returns positions in that scheme, and
 * setSelectedIndex expects them. The list is loaded by updateItems through FiltersFactoryImpl, and
 * taps go to the listener given to setOnClickListener.
 */
package com.belderix.collages.ui.edit.filters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belderix.collages.R;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    int colorSelected = Color.parseColor("#323e4d");
    private static final int TYPE_SPACER = 1;
    private static final int TYPE_VIEW = 2;
    private OnClickListener onClickListener;
    private List<Filter> items = new ArrayList<Filter>();
    /**
     * An adapter position, not a list index: the default 1 is the first filter, just after the
     * leading spacer.
     */
    private int selectedIndex = 1;
    private Context context;

    public FilterAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    private void onClick(View view, Filter filterItem) {
        if (onClickListener != null) {
            onClickListener.onClick(view, filterItem);
        }
    }

    public List<Filter> getImages() {
        return items;
    }

    @Override
    public int getItemCount() {
        // One spacer at each end: 5 filters give 7 positions, with the filters at positions 1 to
        // 5.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getItemCount() - 1) {
            return TYPE_SPACER;
        }
        return TYPE_VIEW;
    }

    /**
     * Returns the adapter position of the first filter that equals the argument, counting from 1
     * because of the leading spacer; a match at list index 2 returns 3. A null argument, an empty
     * list or no match all return 1, which is the first filter's position.
     */
    public int indexOf(Filter filterItem) {
        if(filterItem == null) {
            return 1;
        }
        if(items != null) {
            int i = 0;
            for (Filter item : items) {
                i++;
                if(item.equals(filterItem)) {
                    return i;
                }
            }
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            // Subtracts the single leading spacer, so position 1 maps to items[0].
            final Filter filterItem = items.get(position - 1);
            holder.nameView.setText(filterItem.getName());
            String filePath = "file://" + filterItem.getFilePathGenerated();
            Picasso.with(holder.imageView.getContext()).load(filePath).into(holder.imageView);
            Context context = holder.imageView.getContext();
            // Compares the adapter position with selectedIndex, so both must use the same offset
            // scheme.
            boolean isSelected = selectedIndex == position;
            // The selected preview gets the filter background drawable. Every other preview gets a
            // transparent one, which also clears a highlight left on a recycled holder.
            holder.imageView.setBackgroundDrawable(isSelected ? context.getResources().getDrawable(R.drawable.edit_menu_filter_background) : new ColorDrawable(Color.TRANSPARENT));
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterAdapter.this.onClick(view, filterItem);
                }
            });
            // Assumes every filter has a group; the lock shows only when that group is not free.
            boolean isFree = filterItem.getGroup().isFree();
            holder.lockView.setVisibility(!isFree ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder vh;
        if(viewType == TYPE_VIEW) {
            View v = LayoutInflater.from(context).inflate(R.layout.view_edit_menu_filter_item, parent, false);
            vh = new ViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(context).inflate(R.layout.view_edit_menu_filter_item_spacer, parent, false);
            vh = new ViewHolderSpacer(v);
        }
        return vh;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Loads on the calling thread and does not notify observers. Any failure is logged and leaves
     * the previous list in place, which is empty on a new adapter.
     */
    public void updateItems() {
        try {
            this.items = new FiltersFactoryImpl(context).getFilterItems();
        } catch (Throwable e) {
            Log.e("tag", ""+e.getMessage(), e);
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView imageView;
        private ImageView lockView;
        private TextView nameView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.lockView = (ImageView) view.findViewById(R.id.lock);

        }

    }

    public class ViewHolderSpacer extends RecyclerView.ViewHolder {

        public ViewHolderSpacer(View spacerView) {
            super(spacerView);
        }

    }

    public interface OnClickListener {

        void onClick(View view, Filter filterItem);

    }

}
