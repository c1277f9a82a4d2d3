/*
 * Positions 0 to n-1 go to the wrapped adapter, and n onwards to the footers in the order they
 * were added. Footer view types count up from Integer.MIN_VALUE, and onCreateViewHolder undoes
 * that to find the footer. Because the footers come after the wrapped items, positions the wrapped
 * adapter reports are forwarded unchanged by the observer registered in the constructor.
 */
package com.belderix.collages.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a wrapped adapter's items followed by footer views, each footer with its own view type.
 * Changes the wrapped adapter notifies are passed on.
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer k gets MIN_VALUE + k, so two footers use MIN_VALUE and MIN_VALUE + 1.
     */
    private static final int TYPE_FOOTER_FIRST = Integer.MIN_VALUE;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;
    private final List<View> footers = new ArrayList<>();

    public HeaderViewRecyclerAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped) {
        this.wrapped = wrapped;
        // Registered once here; wrapped items start at position 0, so no offset is needed.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    public void addFooterView(View view) {
        footers.add(view);
        // Footers are only appended, and the whole list is reported as changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int count = wrapped.getItemCount();
        // With 5 wrapped items, position 6 gives MIN_VALUE + 1, the second footer.
        return position < count ? wrapped.getItemViewType(position) : TYPE_FOOTER_FIRST + position - count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Integer overflow keeps wrapped types apart: type 5 gives MIN_VALUE + 5 and type -1 gives
        // MAX_VALUE, both outside 0 to footers.size() - 1, so only footer types pass the range
        // test.
        int footer = viewType - TYPE_FOOTER_FIRST;
        if (footer >= 0 && footer < footers.size()) {
            // The footer view is shown as given inside an empty holder; nothing else builds it.
            return new RecyclerView.ViewHolder(footers.get(footer)) {
            };
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footers are not bound; their views are shown as they are.
        if (position < wrapped.getItemCount()) {
            wrapped.onBindViewHolder(holder, position);
        }
    }
}
