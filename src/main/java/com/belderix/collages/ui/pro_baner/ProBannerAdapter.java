/*
 * Supplies pages for the banner pager by mapping each position to an image URL by modulo. Each
 * image is loaded from its local cache path into a pooled ImageView. Views removed in destroyItem
 * go into a reuse list that instantiateItem draws from, so new ImageViews are created only when
 * that list is empty. Every indicator icon uses the same drawable.
 */
package com.belderix.collages.ui.pro_baner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ImageViewAwareCenter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProBannerAdapter extends PagerAdapter implements IconPagerAdapter {

    private Context context;
    private List<String> images = new ArrayList<>();
    /**
     * Holds every view ever created, while unUsed holds those currently detached and ready for
     * reuse.
     */
    private List<ImageView> allView = new ArrayList<>();
    private List<ImageView> unUsed = new ArrayList<>();
    private DisplayImageOptions displayOptions;

    public ProBannerAdapter(Context context) {
        this.context = context;

        // Shows a white placeholder while an image loads, with both memory and disk caching.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnLoading(new ColorDrawable(Color.WHITE))
                .build();

    }


    private ImageView getImageViewUnused() {
        ImageView imageView;
        if (unUsed.size() > 0) {
            imageView = unUsed.get(0);
            // The reused view still holds its previous image until displayImage below replaces it.
            unUsed.remove(0);
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            allView.add(imageView);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ImageView view = (ImageView) object;
        container.removeView(view);
        unUsed.add(view);
    }

    @Override
    public int getCount() {
        // A count this large lets the pager scroll practically without end; positions are mapped
        // to images by modulo. With no images there are no pages.
        return images.size() > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.pro_pager_indicator;
    }

    public List<String> getImages() {
        return images;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Example: with 3 images, position 1073741823 maps to index 0.
        int index = position % images.size();
        String url = images.get(index);
        ImageView imageView = getImageViewUnused();

        String uri = BaseApplication.getInstance().getProImagesCacher().getImageCacheUri(url);
        ImageViewAwareCenter aware = new ImageViewAwareCenter(imageView, container.getWidth(), container.getHeight());
        // Before the container is laid out its size is 0, so the display size is used as the
        // target size instead.
        if (container.getWidth() == 0 || container.getHeight() == 0) {
            Rect displaySize = Utils.getDisplaySize(context);
            aware = new ImageViewAwareCenter(imageView, displaySize.width(), displaySize.height());
        }
            ImageLoader.getInstance().displayImage(uri,aware,displayOptions);

        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so comparing by identity
        // matches them.
        return view==object;
    }

    public void setImages(List<String> images) {
        // Keeps the caller's list rather than a copy. getCount and instantiateItem read it, so it
        // must be set before the pager is given this adapter.
        this.images = images;
    }
}
