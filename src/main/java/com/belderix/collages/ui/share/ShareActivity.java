/*
 * Runs the share screen for a collage: it shows a quick preview, renders the collage at one of
 * three pixel sizes picked on a slider, writes each render to a temp JPEG and then saves, shares
 * or shows it as the user asked. Taps set afterSaveAction and call generateCollage, which either
 * reuses a cached file for that size or starts an AsynchRenderImp on the "generate" thread. Render
 * callbacks post their results to the main thread, where colageAlreadyGenerated carries out the
 * pending action once and resets it. Out-of-memory failures shrink the chosen size and retry, and
 * other failures show a toast. Render data arrives as JSON, from the intent or from saved state.
 */
package com.belderix.collages.ui.share;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belderix.collages.R;
import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.managers.applayer.RenderData;
import com.belderix.collages.managers.applayer.RenderDataGenerator;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.edit.BitmapLoader;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.opengl.ScreenShortGeter;
import com.belderix.collages.ui.edit.stickers.scale.SimpleOnTouchListener;
import com.belderix.collages.ui.home.HomeActivity;
import com.belderix.collages.ui.pro_baner.ProBanerActivity;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ToastHintListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity implements View.OnClickListener, SliderView.MoveListener {
    /**
     * Share of the progress bar given to writing the JPEG, relative to rendering. The bar's max is
     * (1 + 1/3) * total * 100, so rendering fills the first 75% and saving fills the last 25%.
     */
    public static final double PROGRESS_FOR_SAVE = 1.0 / 3.0; // 33%
    private final static String KEY_RENDER_DATA = "KEY_RENDER_DATA";
    private static final String KEY_PREVIEW_IMAGE = "KEY_PREVIEW_IMAGE";
    private static final String KEY_PREVIEW_URI = "KEY_PREVIEW_URI";
    /**
     * Scale factor for render steps, so the integer progress bar has enough resolution for the
     * save fraction. With total = 3 the max is 400, rendering reaches 300 and saving moves the
     * last 100.
     */
    public static final int SUBPROGRESS_FOR_POINT = 100;
    private View headerHomeView;
    private View headerBackView;
    private View shareLoclaView;
    private View shareInstagramView;
    private View shareTwitterView;
    private View shareFacebookView;
    private View shareOtherView;
    private View shareLoclaTextView;
    private View shareInstagramTextView;
    private View shareTwitterTextView;
    private View shareFacebookTextView;
    private View shareOtherTextView;
    private View shareQualityTextView;
    private View sliderSpacerView;
    private ImageViewTouch imageScaleView;
    private ImageView collageImageView;
    private View waiterLayout;
    private ProgressBar progressBarView;
    private View waiterLayoutCentral;

    /**
     * Action to run once the collage for the selected size exists. It is reset to none after it
     * runs, so later slider moves only render.
     */
    private Action afterSaveAction = Action.none;

    /**
     * Maps a size, as its decimal string, to the temp JPEG already written for that size. It is
     * only read and written on the main thread, and an entry is added only after a write succeeds.
     */
    private Map<String, String> generatedPath = new HashMap<String, String>();

    /**
     * Stays true until a save or share has been started, and while true the home button asks for
     * confirmation first.
     */
    private boolean isExitToHomeRequestNeed = true;
    private boolean isRestart = false;

    /**
     * Pixel sizes for the three slider positions. calculateSizes caps them by available memory,
     * and onLoadingFail cuts one by a quarter after an out-of-memory error.
     */
    private int itemSize1 = 720;
    private int itemSize2 = 1024;
    private int itemSize3 = 3000;

    private SliderView sliderView;

    /**
     * Each handler runs on its own HandlerThread, created in onCreate, so the small preview and
     * the full render each run on a separate thread.
     */
    private Handler handlerPreview;
    private Handler handlerGenerate;
    private AsynchRender previewRender;
    private AsynchRenderImp generateRender;
    private RenderData renderData;
    private AsyncTask<Void, Void, File> saveAsyncTask;
    /**
     * Caching is turned off so that the preview file, which may be rewritten, is always read fresh
     * from disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
    /**
     * Latest size asked for. Background decodes compare against it and drop results for a size the
     * user has since moved away from.
     */
    private int selectedSize = itemSize2;
    /**
     * Full-size bitmap shown in the zoom view. It is recycled whenever another bitmap takes its
     * place, and again in onDestroy.
     */
    private Bitmap bigBitmap;

    /**
     * Caps each slider size by getMaxImageSize. If memory allows less than 720 px, all three
     * positions end up with the same size. The slider labels are then updated to match.
     */
    private void calculateSizes() {
        int maxSize = getMaxImageSize();
        itemSize1 = Math.min(itemSize1, maxSize);
        itemSize2 = Math.min(itemSize2, maxSize);
        itemSize3 = Math.min(itemSize3, maxSize);
        sliderView.updateSizesView(itemSize1, itemSize2, itemSize3);
    }

    private void closeBack() {
        finish();
    }

    /**
     * Once something has been saved or shared, it goes home at once. Otherwise it asks first, and
     * only the positive button leaves. Any failure while building or showing the dialog is printed
     * and ignored, so the screen simply stays open.
     */
    private void closeHome() {
        if (!isExitToHomeRequestNeed) {
            HomeActivity.showClearTop(this);
        } else {
            try {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.share_close_alert_message))
                        .setPositiveButton(getString(R.string.share_close_alert_button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                HomeActivity.showClearTop(ShareActivity.this);
                            }
                        })
                        .setNegativeButton(getString(R.string.share_close_alert_button_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the waiter and runs the pending action on the file for the current size. At most one
     * branch matches because the action is a single value. Resetting it to none afterwards stops a
     * later render from sharing or saving again.
     */
    private void colageAlreadyGenerated(int size, String path) {
        setWaiterLayoutVisibilitySmooth(View.GONE);
        if (afterSaveAction == Action.other) {
            shareToOther(path);
        }
        if (afterSaveAction == Action.facebook) {
            share("facebook", path);
        }
        if (afterSaveAction == Action.twitter) {
            share("twitter", path);
        }
        if (afterSaveAction == Action.instagram) {
            share("instagram", path);
        }
        if (afterSaveAction == Action.save) {
            saveFile(path);
        }
        if (afterSaveAction == Action.show) {
            Utils.serVisibilitySmooth(imageScaleView, View.VISIBLE);
        }
        afterSaveAction = Action.none;
    }

    /**
     * Shows the waiter and keeps redrawing the progress bar every 30 ms until the waiter is GONE.
     * The first run happens right away on the calling thread, and the later ones on that thread's
     * looper. It then renders at the slider's current position.
     */
    private void generateCollage() {
        setWaiterLayoutVisibilitySmooth(View.VISIBLE);
        new Runnable() {
            @Override
            public void run() {
                if (waiterLayout.getVisibility() != View.GONE) {
                    progressBarView.invalidate();
                    new Handler().postDelayed(this, 30);
                }
            }
        }.run();
        onSliderMove(sliderView.getCurentPosition());
    }

    /**
     * A new request is started unless a render for this same size is already running. In that case
     * the running one keeps going and will carry out afterSaveAction when it finishes. Any older
     * render is cancelled and detached before the progress bar and zoom view are cleared.
     */
    private void generateCollage(final int position, final int size) {
        selectedSize = size;
        if (generateRender == null || generateRender.getSize() != size || !generateRender.isInProgress()) {
            if (generateRender != null) {
                generateRender.cancel();
                generateRender.setListener(null);
                generateRender.setContext(null);
                generateRender = null;
            }
            progressBarView.setProgress(0);
            imageScaleView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

            System.gc();

            // Cache hit: if bigBitmap already has this width, it is shown at once. Otherwise the
            // JPEG is decoded on a new thread at most size x size, and the result is applied on
            // the main thread only if selectedSize still equals size.
            if (generatedPath.containsKey(size + "")) {
                final String path = generatedPath.get(size + "");
                if (bigBitmap == null || bigBitmap.isRecycled() || bigBitmap.getWidth() != size) {
                    new Thread() {
                        public void run() {
                            try {
                                Utils.recycle(bigBitmap);
                                final Bitmap bitmap = BitmapLoader.decodeSampledBitmap("file://" + path, size, size, getContext());
                                if (selectedSize == size) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The decoded bitmap replaces bigBitmap only after the
                                            // old one is recycled. A null or recycled result
                                            // counts as a failed load, not an out-of-memory error.
                                            if (bigBitmap != bitmap) {
                                                Utils.recycle(bigBitmap);
                                                bigBitmap = bitmap;
                                            }
                                            if (bigBitmap != null && !bigBitmap.isRecycled()) {
                                                imageScaleView.setImageBitmap(bigBitmap);
                                                colageAlreadyGenerated(size, path);
                                            } else {
                                                if (selectedSize == size) {
                                                    onLoadingFail(position, new IllegalAccessException("Generated Image not loaded"), size);
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (final Throwable e) {
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (selectedSize == size) {
                                            onLoadingFail(position, e, size);
                                        }
                                    }
                                });
                            }
                        }
                    }.start();
                } else {
                    imageScaleView.setImageBitmap(bigBitmap);
                    colageAlreadyGenerated(size, path);
                }
            } else {
                // Cache miss: the previous large bitmap is released before rendering, so memory is
                // free for a new render at this size.
                Utils.recycle(bigBitmap);
                System.gc();

                generateRender = new AsynchRenderImp(handlerGenerate, this.renderData, ShareActivity.this, size);
                AsynchRenderImp.Listener listener = new AsynchRenderImp.Listener() {
                    // Animates the bar to the new value over half a second on API 11 and later. A
                    // value of zero or less is set directly first, so a reset does not animate
                    // backwards.
                    public synchronized void setProgressSmooth(int newProgress) {
                        if(newProgress <= 0) {
                            progressBarView.setProgress(newProgress);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ObjectAnimator animation = ObjectAnimator.ofInt(progressBarView, "progress", newProgress);
                            animation.setDuration(500); // 0.5 second
                            animation.setInterpolator(new DecelerateInterpolator());
                            animation.start();
                        } else {
                            progressBarView.setProgress(newProgress);
                        }
                    }

                    @Override
                    public void onStart() {
                        Log.e("generateCollage", "preview generate start   size=" + size);
                    }

                    @Override
                    public void onSucess(final Bitmap bitmap) {
                        try {
                            // Each size has its own file name, for example result_1024.jpg in the
                            // temp folder. Rendering the same size again overwrites that file.
                            final String path = Utils.getFolder("temp", ShareActivity.this).getAbsolutePath() + "/result_" + size + ".jpg";
                            saveBitmapWithProgress(bitmap, path);
                            Log.e("generateCollage", "onSucess    size=" + size);


                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The path and the bitmap are set here, on the main thread that
                                    // reads them. The path is cached only after the write
                                    // succeeds. A failed write goes to onFail and leaves no entry.
                                    generatedPath.put(size + "", path);
                                    if (bigBitmap != bitmap) {
                                        Utils.recycle(bigBitmap);
                                    }
                                    bigBitmap = bitmap;
                                    if (bigBitmap != null && !bigBitmap.isRecycled()) {
                                        imageScaleView.setImageBitmap(bigBitmap);
                                        progressBarView.setProgress(progressBarView.getMax());
                                        colageAlreadyGenerated(size, path);
                                        // When isRestart is set, the finished render is followed
                                        // one second later by another generateCollage at the
                                        // current position, which shows the result in the zoom
                                        // view.
                                        if (isRestart) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    afterSaveAction = Action.show;
                                                    generateCollage();
                                                }
                                            }, 1000);

                                        }
                                    } else {
                                        onLoadingFail(position, new IllegalArgumentException("Result bitmap is recycled"), size);
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // A failure while writing the file, including a JPEG that could not be
                            // written, goes through onFail. No path is cached, so the next request
                            // for this size renders again.
                            onFail(e);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.e("generateCollage", "preview generate cancel   size=" + size);
                    }

                    @Override
                    public void onFail(final Throwable e) {
                        Log.e("generateCollage", "preview generate fail   size=" + size);
                        onLoadingFail(position, e, size);
                    }

                    @Override
                    public void onProgress(final int progress, final int total) {
                        Log.e("generateCollage", "onProgress " + progress + " from " + total + "   size=" + size);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Sets the max so that rendering fills three quarters of the bar,
                                // leaving the rest for saveBitmapWithProgress. With total = 6 the
                                // max is 800 and the last render step sets progress to 600.
                                progressBarView.setMax((int) ((1.0 + PROGRESS_FOR_SAVE) * total * SUBPROGRESS_FOR_POINT));
                                progressBarView.setProgress(progress * SUBPROGRESS_FOR_POINT);
                            }
                        });
                    }
                };
                generateRender.setListener(listener);
                generateRender.start();
            }
        }
    }

    private Context getContext() {
        return ShareActivity.this;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG while moving the save part of the progress bar. It
     * runs on the caller's thread, and any IOException, also one for a JPEG the bitmap could not
     * write, reaches the caller.
     */
    private void saveBitmapWithProgress(Bitmap bitmap, String path) throws IOException {
        // expected size of the written JPEG, used to estimate save progress
        final long size = (long) (0.5 * (bitmap.getWidth() * bitmap.getHeight() * 4));
        OutputStream outputStream = new FileOutputStream(path) {
            // The bar is updated only after more than 100 KiB have been written since the last
            // update, so the main thread is not flooded with posts.
            private static final long SHOW_STEP = 100 * 1024;
            private long written = 0;
            private long lastShow = 0;

            @Override
            public void write(byte[] buffer, int offset, int count) throws IOException {
                super.write(buffer, offset, count);
                written += count;
                if (written - lastShow > SHOW_STEP) {
                    lastShow = written;
                    // The fraction is capped at 1 when the real file grows past the estimate. For
                    // example, 1,048,576 of an expected 2,097,152 bytes gives 0.5.
                    final double part = 1.0 * written / Math.max(size, written);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Works out the save part from the current max, which is a quarter of
                            // it, and fills it by the written fraction. With max 400 and part 0.5,
                            // progress becomes 400 - 50 = 350.
                            int savePartValue = (int) ((progressBarView.getMax() * 1.0 / (1.0 + PROGRESS_FOR_SAVE)) * PROGRESS_FOR_SAVE);
                            int newProgress = progressBarView.getMax() - (int) ((1.0 - part) * savePartValue);
                            progressBarView.setProgress(newProgress);
                        }
                    });
                }
            }
        };
        boolean isWritten = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        // The stream is flushed and closed before the compress result is checked, so the file
        // handle is released even when the JPEG was not written.
        outputStream.flush();
        outputStream.close();
        if (!isWritten) {
            throw new IOException("JPEG not written: " + path);
        }
    }

    /**
     * Largest square side whose 4-byte pixels fit into one sixth of the memory the system reports
     * as available. With 600 MiB available: 629,145,600 / 4 / 6 = 26,214,400, and its square root
     * is 5120 px.
     */
    private int getMaxImageSize() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
        // 4 bytes per pixel, with reserve for decode buffers and GC
        return (int) Math.sqrt(info.availMem / 4 / 6);
    }

    /**
     * Shows the Instagram, Twitter and Facebook buttons only if some activity that takes
     * ACTION_SEND with an image has that word in its package or class name. If the query throws,
     * the buttons keep the visibility set in the layout.
     */
    private void hideNotInstalldeNets() {
        boolean hasFacebook = false;
        boolean hasTwitter = false;
        boolean hasInstagram = false;

        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            final PackageManager packManager = getPackageManager();
            final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, 0);
            if (!resolvedInfoList.isEmpty()) {
                for (ResolveInfo resolveInfo : resolvedInfoList) {
                    if (isInfoContains(resolveInfo, "facebook")) {
                        hasFacebook = true;
                    }
                    if (isInfoContains(resolveInfo, "instagram")) {
                        hasInstagram = true;
                    }
                    if (isInfoContains(resolveInfo, "twitter")) {
                        hasTwitter = true;
                    }
                }
            }
            shareInstagramView.setVisibility(hasInstagram ? View.VISIBLE : View.GONE);
            shareTwitterView.setVisibility(hasTwitter ? View.VISIBLE : View.GONE);
            shareFacebookView.setVisibility(hasFacebook ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hideWaiterCentral() {
        waiterLayoutCentral.setVisibility(View.GONE);
    }

    /**
     * Case-insensitive substring match on the package name or the activity class name. For
     * example, a package "com.instagram.android" matches "instagram".
     */
    private boolean isInfoContains(ResolveInfo resolveInfo, String name) {
        return resolveInfo.activityInfo.packageName.toLowerCase().contains(name) || resolveInfo.activityInfo.name.toLowerCase().contains(name);
    }

    /**
     * Always handled on the main thread. An OutOfMemoryError shrinks only the failing position's
     * size by a quarter, for example 3000 to 2250, and retries that position. Because the size
     * changes, the retry is a cache miss and renders again. Any other error drops the pending
     * action, hides the waiter and zoom view, and shows a toast.
     */
    private void onLoadingFail(final int position, final Throwable e, final int size) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e instanceof OutOfMemoryError) {
                    if (position == 0) {
                        itemSize1 *= 0.75;
                    }
                    if (position == 1) {
                        itemSize2 *= 0.75;
                    }
                    if (position == 2) {
                        itemSize3 *= 0.75;
                    }
                    sliderView.updateSizesView(itemSize1, itemSize2, itemSize3);
                    onSliderMove(position);
                } else {
                    afterSaveAction = Action.none;
                    setWaiterLayoutVisibilitySmooth(View.GONE);
                    Utils.serVisibilitySmooth(imageScaleView, View.GONE);
                    Toast.makeText(ShareActivity.this, R.string.share_image_generate_exception, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Parses only while renderData is still null, so the first bundle that holds valid JSON wins.
     * onCreate tries saved state before intent extras. A parse failure is logged together with a
     * copy of the bundle, and renderData stays null.
     */
    private void pareseRenderData(Bundle savedInstanceState) {
        if (this.renderData == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_RENDER_DATA)) {
            String json = savedInstanceState.getString(KEY_RENDER_DATA);
            if (!TextUtils.isEmpty(json)) {
                try {
                    this.renderData = new Gson().fromJson(json, RenderData.class);
                } catch (final Throwable e) {
                    e.printStackTrace();
                    Intent intent = null;
                    if (savedInstanceState != null) {
                        intent = new Intent();
                        intent.putExtras(savedInstanceState);
                    }
                    HandledException.logHandled("Share - render data not received.", intent, e);
                }
            }
        }
    }

    /**
     * Only one copy to the gallery runs at a time. Taps during a copy are ignored until
     * onPostExecute clears saveAsyncTask.
     */
    private void saveFile(final String path) {
        if (saveAsyncTask == null) {
            saveAsyncTask = new AsyncTask<Void, Void, File>() {
                @Override
                protected void onPreExecute() {
                    showWaiterCentral();
                }

                @Override
                protected File doInBackground(Void... params) {
                    File result = null;
                    try {
                        // Runs off the main thread. Any failure is logged and turned into a null
                        // result, which onPostExecute reports with the error toast.
                        result = Utils.copyImageToGallery("file://" + path, ShareActivity.this);
                    } catch (final Throwable e) {
                        e.printStackTrace();
                        HandledException.logHandled("Share - image not saved to gallery. Path = " + path, null, e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(File result) {
                    hideWaiterCentral();
                    // Both outcomes hide the central waiter and call onActionComplete. Only a
                    // successful copy posts the notification and lets the home button skip its
                    // confirmation.
                    if (result == null) {
                        Toast.makeText(ShareActivity.this, getString(R.string.share_image_generate_exception), Toast.LENGTH_SHORT).show();
                        onActionComplete();
                        saveAsyncTask = null;
                        return;
                    }
                    Toast.makeText(ShareActivity.this, getString(R.string.share_message_on_image_saved), Toast.LENGTH_SHORT).show();
                    showNotify(result);
                    onActionComplete();
                    saveAsyncTask = null;
                    isExitToHomeRequestNeed = false;
                }
            };
            saveAsyncTask.execute();
        }
    }

    /**
     * Shows or hides the button labels and the slider spacer together. It is called from
     * onConfigurationChanged on phones.
     */
    private void setSpacersVisible(int visibility) {
        shareLoclaTextView.setVisibility(visibility);
        shareInstagramTextView.setVisibility(visibility);
        shareTwitterTextView.setVisibility(visibility);
        shareFacebookTextView.setVisibility(visibility);
        shareOtherTextView.setVisibility(visibility);
        shareQualityTextView.setVisibility(visibility);
        sliderSpacerView.setVisibility(visibility);
    }

    private void setWaiterLayoutVisibilitySmooth(int visibility) {
        Utils.serVisibilitySmooth(waiterLayout, visibility);
    }

    /**
     * Makes one targeted ACTION_SEND intent for each matching activity. The first becomes the
     * chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS, so the chooser lists only
     * apps whose package or class name contains type. Any exception is logged at verbose level and
     * nothing is started.
     */
    private void share(final String type, final String subj, final String text, final Uri uri) {
        try {
            final List<Intent> targetedShareIntents = new ArrayList<Intent>();
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            final PackageManager packManager = getPackageManager();
            final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, 0);
            if (!resolvedInfoList.isEmpty()) {
                for (ResolveInfo resolveInfo : resolvedInfoList) {
                    final Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                    targetedShareIntent.setType("image/*");
                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains(type) || resolveInfo.activityInfo.name.toLowerCase().contains(type)) {
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    }
                }
                final Intent chooserIntent = Intent.createChooser(
                        targetedShareIntents.remove(0),
                        getString(R.string.edit_share_other_system_title));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        } catch (final Exception e) {
            Log.v("VM", "Exception while sending image on" + type + " " + e.getMessage());
        }
    }

    private void shareToOther(String path) {
        try {
            onActionComplete();
            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            final Uri imageUri = Uri.parse("file://" + path);
            shareIntent.setData(imageUri);
            shareIntent.setType("image/jpg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.edit_share_other_system_title)));
            isExitToHomeRequestNeed = false;
        } catch (final Throwable e) {
            e.printStackTrace();
            HandledException.logHandled("Share - share image to other net fail. path=" + path, null, e);
        }
    }

    /**
     * Serializes the render data with Gson and starts the screen through the JSON overload.
     */
    public static void show(RenderData renderData, final Context activity) {
        String json = new Gson().toJson(renderData);
        show(json, activity);
    }

    /**
     * Captures the editor's screenshot first, and starts this activity only when the bitmap is
     * ready. The bitmap goes through global storage under KEY_PREVIEW_IMAGE, and onCreate takes it
     * out once. Its file path goes in the intent as a fallback. The editor's waiter is shown while
     * capturing and hidden one second after the start call.
     */
    public static void show(final EditActivity activity) {
        final RenderData renderData = new RenderDataGenerator().generate(activity);
        final ScreenShortGeter screenShortGeter = new ScreenShortGeter(activity);
        screenShortGeter.setCreateBitmapListener(new ScreenShortGeter.CreateBitmapListener() {
            @Override
            public void onBitmapCreated(Bitmap bitmap, String pathToBitmap) {
                BaseApplication.getGlobalStorage().put(KEY_PREVIEW_IMAGE, bitmap);

                String json = new Gson().toJson(renderData);
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra(KEY_RENDER_DATA, json);
                intent.putExtra(KEY_PREVIEW_URI, pathToBitmap);
                activity.startActivity(intent);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideWaiterCenter();
                    }
                }, 1000);
            }
        });
        screenShortGeter.createBitmap();
        activity.showWaiterCenter();
    }

    /**
     * Starts the screen with render data that is already JSON, without a preview image, so
     * onCreate renders the preview itself.
     */
    public static void show(String renderData, Context activity) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(KEY_RENDER_DATA, renderData);
        activity.startActivity(intent);
    }

    /**
     * Loads a 50 x 50 thumbnail off the main thread. The result is either the Bitmap or the
     * Throwable it threw, returned as an Object so onPostExecute can tell them apart. Without a
     * bitmap the notification is still posted, just without a large icon.
     */
    private void showNotify(final File file) {
        if (file != null) {
            new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    try {
                        return ImageLoader.getInstance().loadImageSync("file://" + file.getAbsolutePath(), new ImageSize(50, 50));
                    } catch (Throwable e) {
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Object o) {
                    if (o instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) o;
                        showNotify(file, bitmap);
                    } else {
                        if (o instanceof Throwable) {
                            HandledException.logHandled("Share - share image to other net fail. File=" + file + " path=" + (file == null ? "null" : file.getAbsolutePath()), null, (Throwable) o);
                        }
                        showNotify(file, null);
                    }
                }
            }.execute();
        }
    }

    private void showNotify(File file, Bitmap bitmap) {
        try {
            Context context = getContext();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
            // A random request code up to 65000 keeps this PendingIntent from matching one made
            // earlier for another file.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, Utils.randomInt(65000), intent, 0);
            String message = getContext().getString(R.string.edit_share_save_saved_success);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent);
            builder.setContentText(message);
            builder.setContentTitle(Utils.getApplicationName(context));
            builder.setTicker(message);
            builder.setSmallIcon(R.drawable.ic_notify);
            if (false) {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            Notification notification = builder.getNotification();
            NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Always uses notification id 1, so only the latest save notification is shown.
            // Auto-cancel removes it once it is tapped.
            manager.cancel(1);
            manager.notify(1, notification);
        } catch (Throwable e) {
            e.printStackTrace();
            HandledException.logHandled("Share - show save notification failed. File=" + file + " path=" + (file == null ? "null" : file.getAbsolutePath()) + " bitmap=" + bitmap, null, e);
        }
    }

    /**
     * Cancels any running preview, then renders a 320 dp image on the preview thread. Only success
     * reaches the UI, posted to the main thread, while a failure is just logged.
     */
    private void showPreview() {
        if (previewRender != null) {
            previewRender.cancel();
        }
        previewRender = new AsynchRender(handlerPreview, this.renderData, ShareActivity.this, (int) Utils.dpToPx(320, this)) {
            @Override
            public void onStart() {
                Log.e("showPreview", "preview generate start");
            }

            @Override
            public void onSucess(final Bitmap bitmap) {
                Log.e("showPreview", "onSucess ");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        collageImageView.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.e("showPreview", "preview generate cancel");
            }

            @Override
            public void onFail(final Throwable e) {
                Log.e("showPreview", "preview generate fail");
                HandledException.logHandled("Share - preview generate fail", null, e);
            }

            @Override
            public void onProgress(int progress, int total) {
                Log.e("showPreview", "onProgress " + progress + " from " + total);
            }
        };
        previewRender.start();
    }

    private void showWaiterCentral() {
        waiterLayoutCentral.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the screenshot path from the intent when there is one. It falls back to rendering the
     * preview when the key is missing, the path is null, or loading fails or is cancelled.
     */
    private void tryLoadPreviewFromUri() {
        if (Utils.isIntentContainsKey(getIntent(), KEY_PREVIEW_URI)) {
            String path = getIntent().getExtras().getString(KEY_PREVIEW_URI);
            if (path == null) {
                showPreview();
            } else {
                SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        showPreview();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        showPreview();
                    }
                };
                ImageLoader.getInstance().displayImage("file://" + path, collageImageView, options, listener);
            }
        } else {
            showPreview();
        }
    }

    /**
     * Called when a share starts and when a gallery save ends, even a failed one.
     */
    protected void onActionComplete() {
        ProBanerActivity.showForSale(this);
    }

    /**
     * Each press undoes one layer. First it hides the waiter and drops the pending action, so a
     * running render only finishes in the background. Next it hides the zoom view. Only then does
     * it close the screen.
     */
    @Override
    public void onBackPressed() {
        if (waiterLayout.getVisibility() == View.VISIBLE) {
            setWaiterLayoutVisibilitySmooth(View.GONE);
            afterSaveAction = Action.none;
        } else {
            if (imageScaleView.getVisibility() == View.VISIBLE) {
                Utils.serVisibilitySmooth(imageScaleView, View.GONE);
                afterSaveAction = Action.none;
            } else {
                closeBack();
            }
        }
    }

    /**
     * Back and home work without storage permission. The share buttons and the collage tap only
     * record an action and render when requestPermissionStorage returns true. Tapping the collage
     * asks for the full render to be shown in the zoom view.
     */
    @Override
    public void onClick(View v) {
        if (headerBackView == v) {
            closeBack();
        }
        if (headerHomeView == v) {
            closeHome();
        }
        if (requestPermissionStorage()) {
            if (shareLoclaView == v) {
                afterSaveAction = Action.save;
                generateCollage();
            }
            if (shareInstagramView == v) {
                afterSaveAction = Action.instagram;
                generateCollage();
            }
            if (shareTwitterView == v) {
                afterSaveAction = Action.twitter;
                generateCollage();
            }
            if (shareFacebookView == v) {
                afterSaveAction = Action.facebook;
                generateCollage();
            }
            if (shareOtherView == v) {
                afterSaveAction = Action.other;
                generateCollage();
            }
            if (collageImageView == v) {
                afterSaveAction = Action.show;
                generateCollage();
            }
        }
    }

    /**
     * On phones only, labels and spacers are shown in portrait and hidden in landscape. Tablets
     * keep the layout as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setSpacersVisible(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The image loader's caches are cleared before the layout loads, so stale temp images are
        // not reused.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        headerHomeView = findViewById(R.id.header_home);
        headerBackView = findViewById(R.id.header_back);
        shareLoclaView = findViewById(R.id.share_local);
        shareInstagramView = findViewById(R.id.share_instagram);
        shareTwitterView = findViewById(R.id.share_twitter);
        shareFacebookView = findViewById(R.id.share_facebook);
        shareOtherView = findViewById(R.id.share_other);
        shareLoclaTextView = findViewById(R.id.share_local_text);
        shareInstagramTextView = findViewById(R.id.share_instagram_text);
        shareTwitterTextView = findViewById(R.id.share_twitter_text);
        shareFacebookTextView = findViewById(R.id.share_facebook_text);
        shareOtherTextView = findViewById(R.id.share_other_text);
        shareQualityTextView = findViewById(R.id.share_quality_text);
        sliderSpacerView = findViewById(R.id.slider_spacer);
        imageScaleView = (ImageViewTouch) findViewById(R.id.image_scale_view);
        collageImageView = (ImageView) findViewById(R.id.imageView);
        sliderView = (SliderView) findViewById(R.id.slider);
        waiterLayout = findViewById(R.id.waiter_layout);
        progressBarView = (ProgressBar) findViewById(R.id.progress_bar_view);
        waiterLayoutCentral = findViewById(R.id.waiter_layout_center);


        headerHomeView.setOnClickListener(this);
        headerBackView.setOnClickListener(this);
        shareLoclaView.setOnClickListener(this);
        shareInstagramView.setOnClickListener(this);
        shareTwitterView.setOnClickListener(this);
        shareFacebookView.setOnClickListener(this);
        shareOtherView.setOnClickListener(this);
        collageImageView.setOnClickListener(this);

        headerHomeView.setOnLongClickListener(new ToastHintListener());
        headerBackView.setOnLongClickListener(new ToastHintListener());
        shareLoclaView.setOnLongClickListener(new ToastHintListener());
        shareInstagramView.setOnLongClickListener(new ToastHintListener());
        shareTwitterView.setOnLongClickListener(new ToastHintListener());
        shareFacebookView.setOnLongClickListener(new ToastHintListener());
        shareOtherView.setOnLongClickListener(new ToastHintListener());
        collageImageView.setOnLongClickListener(new ToastHintListener());

        sliderView.setMoveListener(this);
        // Both waiters take touches, so the controls beneath them cannot be used while work is
        // under way.
        waiterLayout.setOnTouchListener(new SimpleOnTouchListener(true));
        waiterLayoutCentral.setOnTouchListener(new SimpleOnTouchListener(true));

        pareseRenderData(savedInstanceState);
        pareseRenderData(getIntent().getExtras());
        // Without render data there is nothing to show, so the screen closes before any thread is
        // created.
        if (this.renderData == null) {
            finish();
        } else {
            HandlerThread previewThread = new HandlerThread("preview");
            previewThread.start();
            Looper previewLooper = previewThread.getLooper();
            this.handlerPreview = new Handler(previewLooper);

            HandlerThread generateThread = new HandlerThread("generate");
            generateThread.start();
            Looper generateLooper = generateThread.getLooper();
            this.handlerGenerate = new Handler(generateLooper);
            // The screenshot handed over by show(EditActivity) is taken out of storage right away,
            // so it is used by one screen only.
            Bitmap previewBitmap = (Bitmap) BaseApplication.getGlobalStorage().get(KEY_PREVIEW_IMAGE);
            BaseApplication.getGlobalStorage().remove(KEY_PREVIEW_IMAGE);
            if (previewBitmap == null || previewBitmap.isRecycled()) {
                tryLoadPreviewFromUri();
            } else {
                collageImageView.setImageBitmap(previewBitmap);
            }
            // Sizes must be capped before the first render. onSliderMove(1) then renders the
            // middle size with no pending action, so the file is cached before the user taps
            // anything.
            calculateSizes();
            onSliderMove(1);
            hideNotInstalldeNets();
            requestPermissionStorage();
        }
    }

    @Override
    protected void onDestroy() {
        // Renders are cancelled before the bitmaps they may call back with are recycled, and
        // their threads end once the step under way is done.
        if (generateRender != null) {
            generateRender.cancel();
        }
        if (previewRender != null) {
            previewRender.cancel();
        }
        // Both handlers are created together in onCreate, so checking one is enough to quit both
        // loopers.
        if (handlerPreview != null) {
            handlerPreview.getLooper().quit();
            handlerGenerate.getLooper().quit();
        }
        Utils.recycleView(collageImageView);
        Utils.recycle(bigBitmap);
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    /**
     * Fills renderData here only if onCreate did not already parse it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        pareseRenderData(savedInstanceState);
        pareseRenderData(getIntent().getExtras());
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores the render data as JSON, so a recreated screen can parse it in onCreate even when the
     * intent lacks it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.renderData != null) {
            String json = new Gson().toJson(this.renderData);
            outState.putString(KEY_RENDER_DATA, json);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps slider positions 0, 1 and 2 to the three sizes. Any other position falls back to
     * itemSize1.
     */
    @Override
    public void onSliderMove(int position) {
        int posSize = itemSize1;
        posSize = position == 0 ? itemSize1 : posSize;
        posSize = position == 1 ? itemSize2 : posSize;
        posSize = position == 2 ? itemSize3 : posSize;
        generateCollage(position, posSize);
    }

    /**
     * Parses again only if renderData is still null, because pareseRenderData leaves an existing
     * value alone.
     */
    @Override
    public void onStart() {
        pareseRenderData(getIntent().getExtras());
        super.onStart();
    }

    /**
     * Shares through apps whose package or class name contains type, with an empty subject and the
     * standard share text. The home button then stops asking for confirmation.
     */
    public void share(String type, String path) {
        onActionComplete();
        final Uri imageUri = Uri.parse("file://" + path);
        share(type, "", getString(R.string.edit_share_text_extra), imageUri);
        isExitToHomeRequestNeed = false;
    }

    /**
     * Pending action run by colageAlreadyGenerated. With none, a finished render only hides the
     * waiter.
     */
    enum Action {
        show, save, instagram, twitter, facebook, other, none;
    }
}
