/*
 * Gives every screen a small listener hub: helpers add listeners, and each lifecycle callback runs
 * its list from a copy. The application's activity listener counts resumed screens, raised in
 * onResume and lowered in onPause. Storage access needs both the read and write permissions. A
 * flag records whether the system will still show the permission dialog.
 */
package com.belderix.collages.ui.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.belderix.collages.utils.GoogleAnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: storage permission, lifecycle listeners that helpers register, the count
 * of resumed screens and analytics screen reports.
 */
public class BaseActivity extends AppCompatActivity {

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnActivityDestroyListener {
        void onDestroy();
    }

    public interface OnActivityResumeListener {
        void onResume();
    }

    public interface OnActivityPauseListener {
        void onPause();
    }

    /**
     * Request code that separates this screen's storage permission reply from other requests.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 4312;

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Held for the activity's lifetime; only destroy and resume listeners have a remove method.
     */
    private final List<OnActivityResultListener> resultListeners = new ArrayList<>();
    private final List<OnActivityDestroyListener> destroyListeners = new ArrayList<>();
    private final List<OnActivityResumeListener> resumeListeners = new ArrayList<>();
    private final List<OnActivityPauseListener> pauseListeners = new ArrayList<>();

    /**
     * Set when the user denied the request and asked not to be asked again: then only the app's
     * settings page can grant it.
     */
    private boolean isPermissionBlocked = false;

    public void addOnActivityResult(OnActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public void addOnActivityDestroyListener(OnActivityDestroyListener listener) {
        destroyListeners.add(listener);
    }

    public void removeOnActivityDestroyListener(OnActivityDestroyListener listener) {
        destroyListeners.remove(listener);
    }

    public void addOnActivityResumeListener(OnActivityResumeListener listener) {
        resumeListeners.add(listener);
    }

    public void removeOnActivityResume(OnActivityResumeListener listener) {
        resumeListeners.remove(listener);
    }

    public void addOnActivityPauseListener(OnActivityPauseListener listener) {
        pauseListeners.add(listener);
    }

    /**
     * Safe to call from any thread.
     */
    public boolean checkPermissionStorage() {
        for (String permission : PERMISSIONS_STORAGE) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the permission is held; otherwise asks for it and returns false.
     */
    public boolean requestPermissionStorage() {
        if (checkPermissionStorage()) {
            return true;
        }
        // The answer arrives later in onRequestPermissionsResult, so false here means asked, not
        // denied.
        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_STORAGE);
        return false;
    }

    /**
     * Asks again, or opens the app's settings page when the user has blocked the request.
     */
    public void requestPermissionStorageLink() {
        if (isPermissionBlocked) {
            // The app's own details page, addressed by its package name, is where a blocked
            // permission can still be granted.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } else {
            requestPermissionStorage();
        }
    }

    /**
     * Called only when the user grants the permission after a request.
     */
    protected void onStoragePermissionGranted() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Replies to other request codes are left to the superclass call above.
        if (requestCode != REQUEST_PERMISSION_STORAGE) {
            return;
        }
        // Checks the actual permission state rather than grantResults, so both permissions must be
        // held to count as granted.
        if (checkPermissionStorage()) {
            isPermissionBlocked = false;
            onStoragePermissionGranted();
        } else {
            // After a denial, a false rationale answer means the system will not show the dialog
            // again, so the next link call opens settings instead. Only the read permission is
            // tested.
            isPermissionBlocked = !ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS_STORAGE[0]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Iterates a copy, so a listener can add or remove listeners while it is being called
        // without a ConcurrentModificationException.
        for (OnActivityResultListener listener : new ArrayList<>(resultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start is reported after super and stop before super, so reports come only while the
        // screen is started.
        GoogleAnalyticsUtils.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        GoogleAnalyticsUtils.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Raised after super here and lowered before super in onPause, so each increment pairs
        // with exactly one decrement.
        BaseApplication.getInstance().getActivitiesListener().incResumed();
        for (OnActivityResumeListener listener : new ArrayList<>(resumeListeners)) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Pause listeners run before super.onPause, while the screen is still resumed.
        BaseApplication.getInstance().getActivitiesListener().descResumed();
        for (OnActivityPauseListener listener : new ArrayList<>(pauseListeners)) {
            listener.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroy listeners run before super.onDestroy, so they can still use the activity.
        for (OnActivityDestroyListener listener : new ArrayList<>(destroyListeners)) {
            listener.onDestroy();
        }
        super.onDestroy();
    }
}
