/*
 * Shows one collage panel inside the home pager as a grid of collage previews. A fixed-size spacer
 * follows the last item, and a fading view's alpha tracks how far the last collage extends past
 * the bottom of the list. The panel comes from newInstance, or later from notifyDataSet. The root
 * view, grid layout manager and adapter are built once in onCreateView and kept, so later
 * onCreateView calls only rebind the panel. The grid's column count comes from
 * orientation-specific integer resources and is updated on configuration changes and whenever the
 * pager adapter instantiates the page.
 */
package com.belderix.collages.ui.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belderix.collages.R;
import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.model.Areas;
import com.belderix.collages.model.CollagesPanel;
import com.belderix.collages.utils.Utils;

public class PagerFragment extends Fragment {
    private CollagesPanel collagesPanel = null;
    private GridLayoutManager layoutManager;
    private PagerPanelAdapter adapter;
    private View view;

    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * Landscape reads home_count_images_landscape; every other orientation reads the portrait
     * resource.
     */
    private int getColumnsCount(Configuration config, Context context) {
        int columnsCount;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnsCount = getResources().getInteger(R.integer.home_count_images_landscape);
        } else {
            columnsCount = context.getResources().getInteger(R.integer.home_count_images_portret);
        }
        return columnsCount;
    }

    /**
     * The panel is held in a field, not in fragment arguments. A fragment that the system
     * recreates through the no-argument constructor therefore starts with a null panel until
     * notifyDataSet supplies one.
     */
    public static PagerFragment newInstance(CollagesPanel collagesPanel) {
        PagerFragment fragment = new PagerFragment();
        fragment.collagesPanel = collagesPanel;
        return fragment;
    }


    /**
     * A blank view that is always 168 dp square, appended as a footer, leaving that much empty
     * space after the last collage.
     */
    private class FooterView extends View {
        public static final int SIZE_IN_DP = 168;

        private FooterView(Context context) {
            super(context);
        }

        private FooterView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private FooterView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public int getMinimumHeight() {
            return (int) Utils.dpToPx(SIZE_IN_DP, getContext());
        }

        @Override
        public int getMinimumWidth() {
            return (int) Utils.dpToPx(SIZE_IN_DP, getContext());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = (int) Utils.dpToPx(SIZE_IN_DP, getContext());
            // Both measure specs are replaced with EXACTLY at the dp size, so the parent's
            // constraints have no effect on this view's size.
            int newSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(newSpec, newSpec);
        }
    }

    private void setScrollListener(final RecyclerView recyclerView, final View fadingView) {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // There is nothing to fade against while the panel is empty or the list has no
                // height or children yet.
                if (collagesPanel == null
                        || collagesPanel.getCollages() == null
                        || collagesPanel.getCollages().size() == 0
                        || recyclerView.getHeight() <= 0
                        || recyclerView.getChildCount() <= 0) {
                    return;
                }

                Areas lastItem = collagesPanel.getCollages().get(collagesPanel.getCollages().size() - 1);
                View lastItemView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                // The tag set by showStateArea is compared by identity with the panel's final
                // collage, so the fade applies only while the view bound to that exact item is the
                // last attached child.
                if (lastItemView.getTag() == lastItem) {
                    int top = lastItemView.getBottom();
                    int itemHeight = lastItemView.getHeight();
                    // pos measures, in item heights, how far the last item's bottom lies below the
                    // list's bottom edge. An item 200 px tall whose bottom is 100 px past the edge
                    // gives 0.5, and alpha becomes 127.
                    double pos = 1.0 * (top - recyclerView.getHeight()) / itemHeight;
                    int alpha = (int) (255d * pos);
                    ((ImageView) fadingView).setAlpha(alpha);
                } else {
                    ((ImageView) fadingView).setAlpha(255);
                }


                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Null panels are ignored, so the fragment keeps the panel it has. Before onCreateView has
     * built the adapter, only the field is updated, and onCreateView binds it later.
     */
    public void notifyDataSet(CollagesPanel collagesPanel) {
        try {
            if (collagesPanel != null) {
                this.collagesPanel = collagesPanel;
                if (adapter != null) {
                    adapter.setCollagesPanel(this.collagesPanel);
                    adapter.notifyDataSetChanged();
                    if (view != null) {
                        view.setTag(this.collagesPanel);
                    }
                }
            }
        } catch (Throwable e) {
            // Failures are printed and logged as handled instead of being thrown to the pager
            // adapter.
            e.printStackTrace();
            HandledException.logHandled("HomeActivity - collages not received.", null, e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The span count is reset before the base class handles the change.
        updateLayoutManager(newConfig, getActivity());
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing until onCreateView has created the layout manager; onCreateView reads the
     * current configuration itself at that point.
     */
    public void updateLayoutManager(Configuration config, Context context) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(getColumnsCount(config, context));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view has already been built, the same view is returned, so the adapter and
        // scroll listener are not rebuilt and only the panel is rebound.
        if (view != null && adapter != null && collagesPanel != null) {
            view.setTag(collagesPanel);
            adapter.setCollagesPanel(collagesPanel);
            adapter.notifyDataSetChanged();
            return view;
        } else {
            // From here on collagesPanel is non-null; an empty panel gives an empty grid.
            if (collagesPanel == null) {
                collagesPanel = new CollagesPanel();
            }
            try {
                // Inflated without a parent, which is why match-parent layout params are set
                // explicitly below.
                view = inflater.inflate(R.layout.view_home_page, null);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                View fadingView = view.findViewById(R.id.fading_view);

                Configuration conf = getResources().getConfiguration();
                layoutManager = new GridLayoutManager(getActivity(), getColumnsCount(conf, inflater.getContext()));

                recyclerView.setLayoutManager(layoutManager);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                }
                adapter = new PagerPanelAdapter(collagesPanel);
                // The wrapper appends the FooterView after the panel's items; PagerPanelAdapter
                // itself deals only with the collages.
                HeaderViewRecyclerAdapter wrapper = new HeaderViewRecyclerAdapter(adapter);
                wrapper.addFooterView(new FooterView(inflater.getContext()));
                recyclerView.setAdapter(wrapper);

                // The listener reads the current panel, so panels passed later to notifyDataSet
                // reach it too.
                setScrollListener(recyclerView, fadingView);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setTag(collagesPanel);
                return view;
            } catch (Throwable e) {
                // On failure a blank view is returned, so the pager still gets a page.
                e.printStackTrace();
                HandledException.logHandled("HomeActivity - collages panel not created.", null, e);
                return new View(getActivity());
            }
        }
    }

}
