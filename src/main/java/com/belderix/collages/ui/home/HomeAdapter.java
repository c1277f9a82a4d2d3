/*
 * Supplies one PagerFragment per collage panel to a view pager, using the same indicator icon for
 * every page. instantiateItem records each attached fragment by position in a sparse array and
 * pushes the current panel and column count into it, whether the fragment is new or reused by the
 * fragment manager. destroyItem removes that record, so getRegisteredFragment returns only
 * fragments the adapter currently has attached. setCollagePanels replaces the backing list without
 * notifying, so callers call notifyDataSetChanged themselves.
 */
package com.belderix.collages.ui.home;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belderix.collages.R;
import com.belderix.collages.model.CollagesPanel;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    private List<CollagesPanel> collagePanels = new ArrayList<CollagesPanel>();
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public HomeAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when no fragment exists yet for the position; fragments
        // that already exist get new data through instantiateItem instead.
        return PagerFragment.newInstance(collagePanels.get(position));
    }

    @Override
    public int getCount() {
        // setCollagePanels never stores null, so this count is the list size.
        return collagePanels == null ? 0 : collagePanels.size();
    }

    public void setCollagePanels(List<CollagesPanel> collagePanels) {
        // Null is replaced with a new empty list, so getItem and getCount never see null.
        if (collagePanels == null) {
            this.collagePanels = new ArrayList<>();
        } else {
            this.collagePanels = collagePanels;
        }
    }


    @Override
    public int getIconResId(int index) {
        // Every page uses the same drawable, whatever its index.
        return R.drawable.home_pager_indicator;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Keeps the sparse array in step with the fragments that are currently attached.
        registeredFragments.remove(position);

        // Before Honeycomb, frame layout children are detached from the container by hand before
        // the base class detaches the fragment. A child matches when the CollagesPanel tag on its
        // first child has the same id as the panel at this position.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            final int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = container.getChildAt(i);
                if (v instanceof FrameLayout) {
                    FrameLayout f = (FrameLayout) v;
                    CollagesPanel panel = (CollagesPanel) f.getChildAt(0).getTag();

                    for (int j = 0; j < collagePanels.size(); j++) {
                        if (collagePanels.get(j).getId() == panel.getId() && position == j) {
                            container.removeView(v);
                            ((FrameLayout) v).removeView(f.getChildAt(0));
                            container.removeView(f.getChildAt(0));
                        }
                    }
                }
            }
        }

        super.destroyItem(container, position, object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The base class either reuses the fragment already added for this position or calls
        // getItem. In both cases the panel is pushed below, because a reused fragment may still
        // hold an older one.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);

        ((PagerFragment) fragment).notifyDataSet(collagePanels.get(position));
        // A failure while setting the column count is printed and ignored, so the page is still
        // returned.
        try {
            ((PagerFragment) fragment).updateLayoutManager(container.getContext().getResources().getConfiguration(), container.getContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return fragment;
    }


    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
