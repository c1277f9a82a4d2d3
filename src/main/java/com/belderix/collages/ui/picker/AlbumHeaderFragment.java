/*
 * Runs the picker's header bar, which has a back button, an apply button and an animated title.
 * The title follows the fragment held in R.id.fragmentId on each back stack change: the albums
 * screen title for the album list, and the title with its image count for an album grid. Back
 * delegates to the activity's back handling, and apply asks ImagePickerActivity to return the
 * current selection.
 */
package com.belderix.collages.ui.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;

import com.belderix.collages.R;
import com.belderix.collages.utils.view.ToastHintListener;

public class AlbumHeaderFragment extends Fragment implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {
    private View applayView;
    private View backView;
    private TextSwitcher textSwitcher;

    /**
     * Replacements committed without addToBackStack do not trigger this callback, so the title
     * changes only when the back stack is pushed or popped.
     */
    public void onBackStackChanged() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentId);
        if (fragment instanceof AlbumsFragment) {
            setText(getString(R.string.picker_albums_screen_title));
        }
        if (fragment instanceof AlbumFragment) {
            setText(((AlbumFragment) fragment).getTitle());
        }
    }

    public void onClick(View view) {
        if (this.backView == view) {
            // Both checks run independently, and each view reference matches only its own button.
            getActivity().onBackPressed();
        }
        if (this.applayView == view) {
            ((ImagePickerActivity) getActivity()).setResultFromSelected();
        }
    }

    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.image_picker_header, viewGroup, false);
        this.backView = view.findViewById(R.id.header_back);
        this.applayView = view.findViewById(R.id.header_applay);
        this.textSwitcher = (TextSwitcher) view.findViewById(R.id.header_text);
        this.backView.setOnClickListener(this);
        this.applayView.setOnClickListener(this);
        this.backView.setOnLongClickListener(new ToastHintListener());
        this.applayView.setOnLongClickListener(new ToastHintListener());
        // The listener is registered on the activity's manager, so back stack changes made by
        // sibling fragments are seen here.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
        return view;
    }

    /**
     * Only call this and setText after onCreateView has assigned the views.
     */
    public void setApplay(boolean visible) {
        this.applayView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setText(String text) {
        this.textSwitcher.setText(text);
    }
}
