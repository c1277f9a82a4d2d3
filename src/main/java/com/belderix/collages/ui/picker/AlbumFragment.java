/*
 * Shows one album's images as a grid. The album comes either from a Gson JSON argument written by
 * setArgument or, if there is none, from the first album of ImagePickerActivity once loading has
 * finished. While resumed, the fragment listens for the activity's ALBUMS_UPDATE broadcast and,
 * through updateState, switches between a waiting view, an empty holder and the grid. The column
 * count is recomputed from the screen and the albums pane width after the first layout and on
 * configuration changes, and that first layout also plays a staggered scale-in over the visible
 * cells.
 */
package com.belderix.collages.ui.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.picker.model.Album;
import com.belderix.collages.utils.Utils;

import java.util.List;

public class AlbumFragment extends Fragment {
    private static final String KEY_ALBUM = "album";
    private Album album = null;
    private BroadcastReceiver albumsUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            AlbumFragment.this.updateState();
        }
    };
    private View holderView;
    /**
     * Lets animateViews play the entrance animation only once per fragment instance.
     */
    boolean isFirstStart = true;
    private GridLayoutManager mLayoutManager;
    private RecyclerView listView;
    private View waiterView;

    private void animateViews() {
        if (this.isFirstStart) {
            this.isFirstStart = false;
            int childCount = this.listView.getChildCount();
            if (childCount > 0) {
                for (int i = childCount - 1; i >= 0; i--) {
                    this.listView.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_picker_scale_in);
                    // Spreads the start times over about 250 ms, with the last child starting
                    // first. With 5 children the step is 250/5 = 50, so child 4 starts at 0 and
                    // child 0 at 200. The integer division makes the step 0 once there are more
                    // than 250 children.
                    animation.setStartOffset((250 / childCount) * (childCount - 1 - i));
                    animation.setDuration(125);
                    this.listView.getChildAt(i).startAnimation(animation);
                }
            }
        }
    }

    private void showHolderIfNeed() {
        // A null or empty album shows the holder instead of the grid. The waiting view is left as
        // it is.
        if (this.album == null || this.album.getSize() <= 0) {
            this.holderView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
            return;
        }
        this.holderView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
    }

    // Span count is the space left beside the albums list divided by the portrait cell width.
    private void updateSpansCount() {
        int width;
        int floor;
        View albumsView = getActivity().findViewById(R.id.albums);
        // The albums pane exists only in the two-pane layout. Without it, the width is 0 and the
        // grid uses the whole display width. Before the first layout, getWidth also returns 0.
        if (albumsView != null) {
            width = albumsView.getWidth();
        } else {
            width = 0;
        }

        Rect displaySize = Utils.getDisplaySize(getActivity());

        if (this.mLayoutManager != null) {
            // Divides the free width by the portrait cell width and floors the result. On
            // 1080x1920 with 4 per row, the cell is 270 and the count is 1080/270 = 4. In
            // landscape 1920x1080 with a 600-wide albums pane, (1920-600)/270 = 4.88, which floors
            // to 4.
            floor = (int) Math.floor(1.0d * (displaySize.width() - width) / (Math.min(displaySize.width(), displaySize.height()) / getActivity().getResources().getInteger(R.integer.album_images_on_portret_row)));
            this.mLayoutManager.setSpanCount(floor);
        }
    }

    /**
     * There are three states: the activity is still loading (waiter), it has loaded no albums
     * (holder), or it has albums (grid). An album is taken from the activity only when none came
     * from the arguments, so later broadcasts never replace an album that is already set.
     */
    private void updateState() {
        ImagePickerActivity imagePickerActivity = (ImagePickerActivity) getActivity();
        List<Album> albums = imagePickerActivity.getAlbums();
        if (!imagePickerActivity.isLoaded()) {
            this.waiterView.setVisibility(View.VISIBLE);
            this.holderView.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
        } else if (albums.size() <= 0) {
            this.waiterView.setVisibility(View.GONE);
            this.holderView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        } else {
            if (this.album == null) {
                this.album = albums.get(0);
                AlbumAdapter albumAdapter = new AlbumAdapter(this.album, getActivity());
                this.listView.setAdapter(albumAdapter);
                if (this.listView.getAdapter() != null && this.listView.getLayoutManager() != null) {
                    // Jumps to the last position so the grid opens at the end of the image list.
                    // The check ensures both an adapter and a layout manager are present before
                    // scrolling.
                    this.listView.scrollToPosition(this.listView.getAdapter().getItemCount() - 1);
                }
            }
            this.waiterView.setVisibility(View.GONE);
            this.holderView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }
    }

    public Album getAlbum() {
        return this.album;
    }

    /**
     * For example, an album titled Camera with 12 images gives "Camera (12)". The album must
     * already be set.
     */
    public String getTitle() {
        int size = this.album.getSize();
        return "" + this.album.getTitle() + " (" + size + ")";
    }

    public void onConfigurationChanged(Configuration configuration) {
        // The span count is recomputed for the new display size before the change is passed on.
        updateSpansCount();
        super.onConfigurationChanged(configuration);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String albumJson = arguments.getString(KEY_ALBUM);
            if (!TextUtils.isEmpty(albumJson)) {
                try {
                    // A parse failure is printed and leaves album null, so updateState later falls
                    // back to the activity's first album.
                    this.album = new Gson().fromJson(albumJson, Album.class);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
        final View view = layoutInflater.inflate(R.layout.image_picker_album, viewGroup, false);
        this.listView = (RecyclerView) view.findViewById(R.id.albums_list);
        this.holderView = view.findViewById(R.id.albums_holder);
        this.waiterView = view.findViewById(R.id.albums_waiter);
        // The portrait count is only a starting span; updateSpansCount corrects it once views have
        // real widths.
        this.mLayoutManager = new GridLayoutManager(getActivity(), BaseApplication.getInstance().getResources().getInteger(R.integer.album_images_on_portret_row), GridLayoutManager.VERTICAL, false);
        // The waiting view keeps its layout visibility until onResume calls updateState.
        showHolderIfNeed();
        if (this.album != null) {
            this.listView.setAdapter(new AlbumAdapter(this.album, getActivity()));
        }
        this.listView.setLayoutManager(this.mLayoutManager);
        this.listView.setHasFixedSize(true);
        this.listView.setItemAnimator(new DefaultItemAnimator());
        if (this.listView.getAdapter() != null && this.listView.getLayoutManager() != null) {
            this.listView.scrollToPosition(this.listView.getAdapter().getItemCount() - 1);
        }
        // This first call may still see an albums pane width of 0, so the global layout listener
        // below repeats it once real widths exist.
        updateSpansCount();
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself first, so the span update and the animation run only
                // after the first layout.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                AlbumFragment.this.updateSpansCount();
                AlbumFragment.this.animateViews();
            }
        });
        return view;
    }

    public void onPause() {
        // The receiver is registered only between onResume and onPause, and this unregister must
        // pair with that registration.
        getActivity().unregisterReceiver(this.albumsUpdateReceiver);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(this.albumsUpdateReceiver, new IntentFilter(ImagePickerActivity.ALBUMS_UPDATE));
        // Runs after registering, so the view catches up on any load that finished while the
        // fragment was paused.
        updateState();
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Stores the album as JSON for onCreateView to parse. Call this before the fragment is added,
     * as AlbumsFragment does.
     */
    public void setArgument(Album album) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ALBUM, new Gson().toJson(album));
        setArguments(bundle);
    }
}
