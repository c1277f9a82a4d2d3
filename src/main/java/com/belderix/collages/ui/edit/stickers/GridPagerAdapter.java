/*
 * Pages a ViewPager over a list of SvgGroup objects, showing one SvgListPanel per page and reusing
 * panels rather than making one per page. instantiateItem takes an idle panel from unusedPanels,
 * or creates one and records it in allPanels. It binds the panel to the page's group and tags it
 * with that group, and the same group is the key object returned to the pager. isViewFromObject
 * and getViewByObject match panels to keys by that tag using reference equality. destroyItem
 * returns a panel to unusedPanels, so allPanels holds every panel created while unusedPanels holds
 * only the detached ones.
 */
package com.belderix.collages.ui.edit.stickers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GridPagerAdapter extends PagerAdapter {
    /**
     * Page order: page i shows groups.get(i); getCount reads this list's size directly.
     */
    private List<SvgGroup> groups = new ArrayList<>();
    /**
     * Panels removed from the pager and waiting for reuse; each is also in allPanels.
     */
    private List<SvgListPanel> unusedPanels = new ArrayList<>();
    /**
     * Every panel ever created, attached or idle; this is the list searched by getViewByObject and
     * refreshed by notifyDataSetChanged.
     */
    private List<SvgListPanel> allPanels = new ArrayList<>();

    public void addGroup(SvgGroup group) {
        groups.add(group);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Released panels lose their page's tag, leave the container and are reset to an empty
        // free group; instantiateItem adds a reused one back.
        SvgListPanel view = getViewByObject(object);
        if (view != null) {
            if (view instanceof SvgListPanel) {
                SvgGroup emptyGroup = new SvgGroup();
                emptyGroup.setFree(true);
                emptyGroup.setForShare(false);
                view.updateSvgGroup(emptyGroup);
            }
            view.setTag(null);
            container.removeView(view);
            unusedPanels.add(view);
        }
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    /**
     * Linear search comparing tags by reference; returns null when no panel carries the key, for
     * example one whose tag destroyItem has already cleared.
     */
    public SvgListPanel getViewByObject(Object obj) {
        for (SvgListPanel panel : allPanels) {
            if (panel.getTag() == obj) {
                return panel;
            }
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        SvgGroup obj = groups.get(position);
        SvgListPanel view;
        // Reuses the oldest idle panel first; only a newly created panel is added to allPanels, so
        // no panel is listed there twice.
        if (unusedPanels.size() > 0) {
            view = unusedPanels.get(0);
            unusedPanels.remove(0);
        } else {
            view = new SvgListPanel(context);
            allPanels.add(view);
            Log.e("TAG", "createPanel GridPagerAdapter");
        }
        view.updateSvgGroup(obj);
        // The tag must be the same object returned below, because isViewFromObject and
        // getViewByObject compare by reference.
        view.setTag(obj);
        // A reused panel was removed from the container in destroyItem, so it has no parent;
        // adding a view that already has a parent would throw IllegalStateException.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return obj;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.getTag() == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes every panel, including idle ones, before the pager re-checks its pages.
        for (SvgListPanel panel : allPanels) {
            panel.updateSvgGroup();
        }
        super.notifyDataSetChanged();
    }
}
