/*
 * Lists the albums of ImagePickerActivity and opens an AlbumFragment for the tapped one. While
 * resumed, it follows ALBUMS_UPDATE broadcasts and switches between a waiting view, an empty
 * holder and the list. In the two-pane layout the album pane is replaced in place. Otherwise the
 * album screen is pushed onto the back stack so Back returns to the list.
 */
package com.belderix.collages.ui.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belderix.collages.R;
import com.belderix.collages.ui.picker.model.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private AlbumsAdapter albumsAdapter;
    private BroadcastReceiver albumsUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            AlbumsFragment.this.updateState();
        }
    };
    /**
     * Starts as an empty list handed to the adapter in onCreateView. updateState then points this
     * field at the activity's list.
     */
    private List<Album> albums = new ArrayList<>();
    private View holderView;
    private ListView listView;
    private View waiterView;

    /**
     * The adapter receives the list only while it is empty, so later broadcasts change visibility
     * but not the rows.
     */
    private void updateState() {
        ImagePickerActivity imagePickerActivity = (ImagePickerActivity) getActivity();
        this.albums = imagePickerActivity.getAlbums();
        if (!imagePickerActivity.isLoaded()) {
            this.waiterView.setVisibility(View.VISIBLE);
            this.holderView.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
        } else if (this.albums.size() <= 0) {
            this.waiterView.setVisibility(View.GONE);
            this.holderView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        } else {
            // The adapter keeps its initial empty list until this branch runs once. After that it
            // shares the activity's list reference.
            if (this.albumsAdapter.getCount() <= 0) {
                this.albumsAdapter.setAlbums(this.albums);
                this.albumsAdapter.notifyDataSetChanged();
            }
            this.waiterView.setVisibility(View.GONE);
            this.holderView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.image_picker_album_list, viewGroup, false);
        this.listView = (ListView) view.findViewById(R.id.albums_list);
        this.holderView = view.findViewById(R.id.albums_holder);
        this.waiterView = view.findViewById(R.id.albums_waiter);
        this.listView.setOnItemClickListener(this);
        this.albumsAdapter = new AlbumsAdapter(this.albums);
        this.listView.setAdapter(this.albumsAdapter);
        return view;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Indexes the same list the adapter was given, so click positions line up with the
            // rows.
            if (this.albums != null) {
                Album album = this.albums.get(position);
                if (album != null) {
                    // Two-pane layout: replace the album pane without adding to the back stack
                    if (getActivity().findViewById(R.id.albums) != null) {
                        AlbumFragment albumFragment = (AlbumFragment) getFragmentManager().findFragmentById(R.id.fragmentId);
                        // Skips the replacement when the pane already shows the tapped album,
                        // compared by id.
                        if (albumFragment == null || albumFragment.getAlbum().getId() != album.getId()) {
                            AlbumFragment newFragment = new AlbumFragment();
                            newFragment.setArgument(album);
                            getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragmentId, newFragment, "TAG_FRAGMENT").commit();
                            return;
                        }
                        return;
                    }
                    // The single-pane path pushes onto the back stack, so Back returns to this
                    // list and the header's back stack listener updates the title.
                    AlbumFragment newFragment = new AlbumFragment();
                    newFragment.setArgument(album);
                    getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragmentId, newFragment, "TAG_FRAGMENT").addToBackStack(null).commit();
                }
            }
        } catch (Throwable th) {
            // Any failure while opening the album is printed, and the click is ignored.
            th.printStackTrace();
        }
    }

    public void onPause() {
        getActivity().unregisterReceiver(this.albumsUpdateReceiver);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Refreshes the state first. The broadcast then keeps it current until onPause unregisters
        // it.
        updateState();
        getActivity().registerReceiver(this.albumsUpdateReceiver, new IntentFilter(ImagePickerActivity.ALBUMS_UPDATE));
    }
}
