/*
 * Hosts the image picker: it fills the layout with album fragments and, in limited or unlimited
 * mode, a selection panel fragment, then hands the chosen images back as JSON in the result
 * intent. The static show methods pack the mode, areas JSON, maximum count and flags into intent
 * extras, which the private getters read back. An AsyncTask loads the albums in the background
 * once storage permission is held, then broadcasts ALBUMS_UPDATE so fragments can read getAlbums.
 * Fragments report taps and removals here, and these are routed to the panel; in single mode a tap
 * ends the picker at once.
 */
package com.belderix.collages.ui.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belderix.collages.R;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.edit.EditActivityImpl;
import com.belderix.collages.ui.picker.model.Album;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.ui.picker.view.ImageAnimation;
import com.belderix.collages.ui.picker.view.ImagesPanel;
import com.belderix.collages.ui.picker.view.ImagesPanelLimited;
import com.belderix.collages.ui.picker.view.ImagesPanelUnlimited;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends BaseActivity {

    /**
     * Broadcast action sent by notifyFragments after the albums finish loading.
     */
    public static final String ALBUMS_UPDATE = "com.stiml.collages.picker.ImagePickerActivity.albums_update";
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_EMPTY_LIST_ALLOW = "KEY_EMPTY_LIST_ALLOW";
    private static final String KEY_AREAS_JSON = "KEY_AREAS_JSON";
    private static final String KEY_DATA = "data";
    private static final String KEY_START_EDIT = "KEY_START_EDIT";
    private static final String KEY_MAX_IMAGES_COUNT = "KEY_MAX_IMAGES_COUNT";
    private ImagePickerPresenter imagePickerPresenter;
    private ImageAnimation imageAnimation;
    /**
     * Only an initial value, since onCreate replaces it with the mode from the intent.
     */
    private Type type = Type.limited;
    private boolean isEmptyListAllow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView. The presenter is built before the permission request so
        // that onResume and onStoragePermissionGranted find it non-null.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        imagePickerPresenter = new ImagePickerPresenter();
        super.onCreate(savedInstanceState);
        // When requestPermissionStorage returns true, loading starts here; otherwise
        // onStoragePermissionGranted starts it later.
        if (requestPermissionStorage())
            imagePickerPresenter.execute();
        type = getType();
        isEmptyListAllow = getEmptyListAllow();
        // The ImageAnimation view is added after the inflated layout, so the FrameLayout draws it
        // on top and animated thumbnails fly over the grid.
        FrameLayout imagePickerWrapper = new FrameLayout(this);
        LayoutInflater.from(this).inflate(R.layout.activity_image_picker, imagePickerWrapper);
        imageAnimation = new ImageAnimation(this);
        imagePickerWrapper.addView(imageAnimation);
        setContentView(imagePickerWrapper);

        // R.id.albums exists only in some layout variants. When it exists, the album list fills it
        // and the album contents go in fragmentId; when it doesn't, fragmentId shows the album
        // list alone.
        if (findViewById(R.id.albums) != null) {
            AlbumsFragment albumsFragment = new AlbumsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.albums, albumsFragment, null)
                    .commit();
        }
        if (findViewById(R.id.albums) != null) {
            AlbumFragment albumFragment = new AlbumFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentId, albumFragment, null)
                    .commit();
        } else {

            AlbumsFragment albumsFragment = new AlbumsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentId, albumsFragment, null)
                    .commit();
        }
        // Limited mode builds its panel from the areas passed in the intent, so the slots follow
        // those areas.
        if(type == Type.limited){
            Areas areas = getAreas();
            ImagesPanelLimited subPanel = new ImagesPanelLimited(areas);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.subPanel, subPanel, null)
                    .commit();
        }
        if(type == Type.unlimited){
            ImagesPanelUnlimited subPanel = new ImagesPanelUnlimited();
            // Gets -1 when the caller gave no maximum.
            subPanel.setMaxItemsCount( getMaxImagesCount() );
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.subPanel, subPanel, null)
                    .commit();
        }

        // Single mode has no panel, so the view is taken out of its parent and uses no space.
        if(type == Type.single){
            View panel = findViewById(R.id.subPanel);
            ((ViewGroup)panel.getParent()).removeView(panel);
        }
    }

    /**
     * Falls back to an empty Areas when there are no extras or no JSON. Every area's path is
     * cleared, so the returned areas carry no earlier image path.
     */
    private Areas getAreas() {
        Areas areas = new Areas();
        if(getIntent() != null && getIntent().getExtras() != null) {
            String areasJSON = getIntent().getExtras().getString(KEY_AREAS_JSON, null);
            if (!TextUtils.isEmpty(areasJSON)) {
                areas = new Gson().fromJson(areasJSON, Areas.class);
            }
        }
        if (areas != null) {
            for(Areas.Area area : areas.getAreas()){
                area.setPath(null);
            }
        }
        return areas;
    }

    private boolean getEmptyListAllow() {
        return getIntent() != null && getIntent().getExtras() != null
                ?getIntent().getExtras().getBoolean( KEY_EMPTY_LIST_ALLOW, false ) : false;
    }

    /**
     * Lets callers decode the result of this picker. Returns null when the intent, its extras or
     * the JSON string is missing or empty.
     */
    public static final List<Image> getImageFromIntent(Intent data) {
        if (data != null && data.getExtras() != null) {
            String imagesJSON = data.getExtras().getString(KEY_DATA, null);
            if (!TextUtils.isEmpty(imagesJSON)) {
                return new Gson().fromJson(imagesJSON, new TypeToken<List<Image>>() {
                }.getType());
            }

        }
        return null;
    }

    private int getMaxImagesCount() {
        return  getIntent()!= null && getIntent().getExtras() != null
                ? getIntent().getExtras().getInt(KEY_MAX_IMAGES_COUNT, -1) : -1;
    }

    /**
     * Returns single when no type extra is given. An unknown name makes Type.valueOf throw
     * IllegalArgumentException.
     */
    private Type getType() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            String typeString = getIntent().getExtras().getString(KEY_TYPE, null);
            if (!TextUtils.isEmpty(typeString)) {
                return Type.valueOf(typeString);
            }
        }

        return Type.single;


    }

    private boolean isStartEdit(){
        return getIntent()!= null && getIntent().getExtras() != null
                ? getIntent().getExtras().getBoolean(KEY_START_EDIT) : false;
    }

    /**
     * Nothing happens unless requestPermissionStorage returns true. finish does not stop this
     * method, so with the start-edit flag the editor still opens with the areas read again from
     * the intent and the same images.
     */
    private void setResult(List<Image> images) {
        if (requestPermissionStorage()) {
            String imagesJSON = new Gson().toJson(images);
            Intent data = new Intent();
            data.putExtra(KEY_DATA, imagesJSON);
            setResult(Activity.RESULT_OK, data);
            finish();
            if(isStartEdit())
                EditActivityImpl.show(this, getAreas(), images);
        }
    }

    /**
     * Starts the picker for a result, with no areas, so getAreas gives an empty Areas.
     */
    public static void show(Activity activity, Type type, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(KEY_TYPE, type.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The areas are copied before being turned into JSON, and the picker receives only that
     * string.
     */
    public static void show(Activity activity, Type type, Areas areas, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(KEY_TYPE, type.toString());
        Areas areasCopy = new Areas(areas);
        String areasJSON = new Gson().toJson(areasCopy);
        intent.putExtra(KEY_AREAS_JSON, areasJSON);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts without a result and sets KEY_START_EDIT, so after selection the picker opens the
     * editor itself.
     */
    public static void show(Context context, Type type, Areas areas) {
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(KEY_TYPE, type.toString());
        Areas areasCopy = new Areas(areas);
        String areasJSON = new Gson().toJson(areasCopy);
        intent.putExtra(KEY_AREAS_JSON, areasJSON);
        intent.putExtra(KEY_START_EDIT, true);
        context.startActivity(intent);
    }

    public static void show(Context context, Type type, Areas areas, boolean emptyListAllow) {
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(KEY_TYPE, type.toString());
        intent.putExtra( KEY_EMPTY_LIST_ALLOW, emptyListAllow );
        Areas areasCopy = new Areas(areas);
        String areasJSON = new Gson().toJson(areasCopy);
        intent.putExtra(KEY_AREAS_JSON, areasJSON);
        intent.putExtra(KEY_START_EDIT, true);
        context.startActivity(intent);
    }

    /**
     * The maximum travels as an int extra and is later given to ImagesPanelUnlimited.
     */
    public static void showUnlimited(Activity activity,int maxCount, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(KEY_TYPE, Type.unlimited.toString());
        intent.putExtra(KEY_MAX_IMAGES_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Enables the header's apply action when an empty list is allowed or the panel reports that
     * every slot is selected.
     */
    private void updateHeader() {
        if(type == Type.limited || type == Type.unlimited) {
            FragmentManager fm = getSupportFragmentManager();
            ImagesPanel subPanel = (ImagesPanel) fm.findFragmentById(R.id.subPanel);
            AlbumHeaderFragment header = (AlbumHeaderFragment) fm.findFragmentById(R.id.header);
            header.setApplay(isEmptyListAllow | subPanel.isAllSelected());
        }
    }

    public enum Type {
        unlimited,
        single,
        limited
    }

    public void notifyFragments() {
        sendBroadcast(new Intent(ALBUMS_UPDATE));
    }

    /**
     * Returns the presenter's list, which stays empty until the background load assigns the loaded
     * albums.
     */
    public List<Album> getAlbums() {
        return imagePickerPresenter.albums;
    }

    public ImageAnimation getImageAnimation() {

        return imageAnimation;
    }


    public void setImageAnimation(ImageAnimation imageAnimation) {

        this.imageAnimation = imageAnimation;
    }

    public List<Image> getImages() {
        FragmentManager fm = getSupportFragmentManager();
        ImagesPanel subPanel = (ImagesPanel)fm.findFragmentById(R.id.subPanel);
        return subPanel.getImages();
    }

    @Override
    protected void onResume() {

        super.onResume();
        updateHeader();
        // An AsyncTask can run only once, and execute on an already started task throws
        // IllegalStateException. The catch absorbs this, for example when the task from onCreate
        // is still running.
        if (checkPermissionStorage()) {
            if (imagePickerPresenter != null && !imagePickerPresenter.isLoaded) {
                try {
                    imagePickerPresenter.execute();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStoragePermissionGranted() {
        if(imagePickerPresenter != null)
            imagePickerPresenter.execute();
    }

    /**
     * Becomes true only after onPostExecute has run on the main thread.
     */
    public boolean isLoaded() {
        return !imagePickerPresenter.isLoading;
    }

    /**
     * Loads the albums off the main thread. The two flags and the list are read by the activity,
     * and they change only in onPostExecute, on the main thread.
     */
    private class ImagePickerPresenter extends AsyncTask<Void, Void, Void> {

        private boolean isLoading = true;
        private boolean isLoaded = false;

        private List<Album> albums = new ArrayList<Album>();

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Replaces the initial empty list when loading ends. Readers see the new list only
            // after this assignment.
            albums = AlbumsManager.updateAlbums(ImagePickerActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isLoading = false;
            isLoaded = true;
            notifyFragments();
        }
    }

    public void notifySelectionChanged() {
        if(type == Type.limited || type == Type.unlimited) {
            ImagesPanel subPanel = (ImagesPanel) getSupportFragmentManager().findFragmentById(R.id.subPanel);
            if (subPanel != null) {
                subPanel.onImageStateChanged();
            }
        }

    }

    public void onImageRemoved(Image image) {

        if(type == Type.limited || type == Type.unlimited) {
            ImagesPanel subPanel = (ImagesPanel) getSupportFragmentManager().findFragmentById(R.id.subPanel);
            subPanel.onImageRemoved(image);
        }
        updateHeader();
    }

    /**
     * The panel gets a copy, so its changes don't affect the album's own Image. The flying
     * animation runs only when the panel accepts the image.
     */
    public void onImageSelected(Image image, ImageView imageView) {
        Image copy = new Image(image);

        if(type == Type.limited || type == Type.unlimited) {
            ImagesPanel subPanel = (ImagesPanel) getSupportFragmentManager().findFragmentById(R.id.subPanel);
            if(subPanel.onImageSelected(copy)){
                imageAnimation.animateBitmap(imageView, copy);
                imageAnimation.postInvalidate();
            }
        }

        // In single mode a tap ends the picker right away with a one-element list.
        if(type == Type.single){
            ArrayList<Image> images = new ArrayList<>();
            images.add(copy);
            setResult( images );
        }
        updateHeader();
    }

    public void setResultFromSelected() {
        setResult(getImages());
    }
}
