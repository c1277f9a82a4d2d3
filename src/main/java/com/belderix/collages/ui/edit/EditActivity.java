/*
 * Runs the collage editor. It builds an OpenGL scene with a background, a shadow layer and one
 * image area per layout cell. It fills the areas with bitmaps decoded off the main thread and puts
 * sticker, selection and area-swap views on top. Launch data arrives as Gson JSON extras.
 * initScene creates the scene objects and starts a worker that loads the first images, and only
 * when that worker finishes is isSceneInited set, so restoreState can then reapply a saved
 * RenderData once. Picker and camera results go through changeImage. A counting waiter overlay
 * covers pending loads, and toolbar clicks open tool controllers inside a sliding drawer.
 */
package com.belderix.collages.ui.edit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belderix.collages.R;
import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.managers.applayer.BackgroundRenderData;
import com.belderix.collages.managers.applayer.FrameBufferRenderData;
import com.belderix.collages.managers.applayer.RenderData;
import com.belderix.collages.managers.applayer.RenderDataGenerator;
import com.belderix.collages.model.Areas;
import com.belderix.collages.model.Model;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.edit.animations.FloatingButtonAnimationController;
import com.belderix.collages.ui.edit.backgrounds.AreaGlData;
import com.belderix.collages.ui.edit.backgrounds.BackgroundController;
import com.belderix.collages.ui.edit.backgrounds.BackgroundItem;
import com.belderix.collages.ui.edit.corners.CornersController;
import com.belderix.collages.ui.edit.filters.FilterController;
import com.belderix.collages.ui.edit.filters.applay.FilterApplayer;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.belderix.collages.ui.edit.frames.FrameController;
import com.belderix.collages.ui.edit.frames.FrameItem;
import com.belderix.collages.ui.edit.lights.LightsController;
import com.belderix.collages.ui.edit.opengl.EditGLSurfaceView;
import com.belderix.collages.ui.edit.opengl.PathMenu;
import com.belderix.collages.ui.edit.opengl.PhotoImageResponce;
import com.belderix.collages.ui.edit.opengl.PhotoIntentOnRestored;
import com.belderix.collages.ui.edit.opengl.scene.SceneObjectGL;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.opengl.scene.types.BackgroundRender;
import com.belderix.collages.ui.edit.opengl.scene.types.FPSCounter;
import com.belderix.collages.ui.edit.opengl.scene.types.FrameBufferRender;
import com.belderix.collages.ui.edit.opengl.scene.types.ShadowRender;
import com.belderix.collages.ui.edit.rotate.RotateController;
import com.belderix.collages.ui.edit.stickers.scale.Controller;
import com.belderix.collages.ui.edit.stickers.scale.ImageViewRotate;
import com.belderix.collages.ui.edit.stickers.scale.PngItem;
import com.belderix.collages.ui.edit.stickers.scale.StickerController;
import com.belderix.collages.ui.edit.stickers.scale.StickerData;
import com.belderix.collages.ui.edit.stickers.scale.SvgItem;
import com.belderix.collages.ui.edit.stickers.scale.TextControllerItem;
import com.belderix.collages.ui.edit.stickers.scale.text.TextModel;
import com.belderix.collages.ui.picker.ImagePickerActivity;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.ui.share.ShareActivity;
import com.belderix.collages.utils.SettingsApp;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ColorPin;
import com.belderix.collages.utils.view.ImageViewSquare;
import com.belderix.collages.utils.view.ImageViewSwitch;
import com.belderix.collages.utils.view.ImageViewSwitchBg;
import com.belderix.collages.utils.view.SimpleTouchListener;
import com.belderix.collages.utils.view.SlidingDrawerForEdit;
import com.belderix.collages.utils.view.ToastHintListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Handles clicks for every toolbar and header button. Tool controllers use the getters and public
 * methods below to reach its views, renders and shared Model.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Broadcast action that close() sends and closeReceiver listens for, so any code holding a
     * Context can finish every editor instance that registered the receiver in onCreate.
     */
    private static final String ACTION_CLOSE = "com.stiml.collages.ui.edit.EditActivity.ACTION_CLOSE";

    /**
     * Extra holding the Gson JSON of an Areas layout; the show overloads write it and getAreas
     * reads it.
     */
    protected static final String KEY_AREAS_JSON = "KEY_AREAS_JSON";

    /**
     * Extra holding a Gson JSON list of Image, whose order is matched by index against the scene's
     * areas.
     */
    protected static final String KEY_IMAGES_JSON = "KEY_IMAGES_JSON";

    /**
     * Key of a Gson RenderData string, looked up in the launch intent, in an intent from
     * onNewIntent and in the saved-state bundle; a later source in that order overrides an earlier
     * one.
     */
    public static final String KEY_RENDER_DATA = "KEY_RENDER_DATA";

    /**
     * Cap in pixels on each side of the decode target in changeImage, so an inner rect of 2000x900
     * asks BitmapLoader for 1500x900.
     */
    public static final int MAX_AREA_RESOLUTION = 1500;

    /**
     * Cleared by hideSlider and whenever the drawer closes; it is public so other classes can read
     * and set it.
     */
    public boolean isEditPanel = false;

    private View waiterLayout;

    private View waiterLayoutCenter;

    private EditGLSurfaceView editGLSurfaceView;

    /**
     * Selection overlay, redrawn through selectionPostInvalidate when the drawer opens or closes.
     */
    public ImageViewSquare imageViewSquare;

    /**
     * Sticker layer: the SVG and text receivers and restoreStateSynch add sticker controllers to
     * it.
     */
    private ImageViewRotate imageViewRotate;

    /**
     * Area-swap overlay; onDragStart and onSwitchAreas hand touches to it, and onCreate links it
     * to imageViewSwitchBg.
     */
    private ImageViewSwitch imageViewSwitch;

    protected ImageViewSwitchBg imageViewSwitchBg;

    private View menuViewSettings;

    private View menuViewBorder;

    private View menuViewBucket;

    private View menuViewsSicker;

    private View menuViewShuffle;

    /**
     * Created in initScene with a plain white bitmap and later switched to a color or image by a
     * restore or the background tool.
     */
    private BackgroundRender backgroundRender;

    /**
     * Shadow layer; its update is restarted after shuffles, image changes and restores with a
     * positive shadow.
     */
    private ShadowRender shadowRender;

    private ImageView imageViewFrame;

    /**
     * Finishes this instance whenever ACTION_CLOSE is broadcast, for example from
     * EditActivity.close.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            EditActivity.this.finish();
        }
    };

    protected SlidingDrawerForEdit slideDrawer;

    private PathMenu arcMenu;

    /**
     * Bundle captured in onRestoreInstanceState; as a RenderData source it wins over both intents.
     */
    private Bundle restoreBundle;

    /**
     * Latest intent from onNewIntent; its render data overrides the launch intent's.
     */
    private Intent newIntent;

    /**
     * Set on the main thread only after initScene's worker has queued all first image loads. Until
     * then restoreState returns at once and onActivityResult parks its result in
     * photoIntentOnRestored.
     */
    private boolean isSceneInited = false;

    /**
     * Set at the end of restoreStateSynch, after which further restoreState calls return at once,
     * so a RenderData is applied only once per instance.
     */
    private boolean isStateRestored = false;

    /**
     * Margins, shadow, rounded corners and scale shared by the areas. restoreStateSynch overwrites
     * it for each area, so the last area's values remain.
     */
    private Model model = new Model();

    /* Listener drawer close */
    private SlidingDrawerForEdit.OnDrawerCloseListener onDrawerCloseListener = new SlidingDrawerForEdit.OnDrawerCloseListener() {

        // Closing the drawer leaves edit mode: the sticker layer becomes inactive, loses its
        // enable listener and last touch and redraws, then the selection redraws and
        // removePaidItems runs.
        @Override
        public void onDrawerClosed() {
            isEditPanel = false;
            imageViewRotate.setActive(false);
            imageViewRotate.setEnableListener(null);
            imageViewRotate.lastTouchOff();
            imageViewRotate.invalidate();
            selectionPostInvalidate();
            removePaidItems();
        }
    };

    /* Listener drawer open */
    private SlidingDrawerForEdit.OnDrawerOpenListener onDrawerOpenListener = new SlidingDrawerForEdit.OnDrawerOpenListener() {
        // Opening the drawer redraws the selection and collapses the arc menu so the two never
        // show expanded together.
        @Override
        public void onDrawerOpened() {
            selectionPostInvalidate();
            hidePathMenu();
        }
    };

    /**
     * Activity result that arrived before the scene was ready. Only the latest is kept, and
     * restoreStateSynch replays it through onActivityResult at its end.
     */
    private PhotoIntentOnRestored photoIntentOnRestored = null;

    /**
     * Reads a TextModel from the json extra. Action text_sticker_edit, compared without regard to
     * case, updates the sticker being edited, and the other registered action, text_sticker_add,
     * adds a new one.
     */
    private BroadcastReceiver textStickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json = intent.getStringExtra("json");
            TextModel tm = new Gson().fromJson(json, TextModel.class);
            if (intent.getAction().equalsIgnoreCase("text_sticker_edit"))
                imageViewRotate.editTextSticker(tm);
            else
                imageViewRotate.addTextSticker(tm);
        }
    };

    /**
     * Number of showWaiter calls not yet matched by hideWaiter. With two overlapping loads it goes
     * 1, 2, 1, 0, and the overlay hides only at 0. onShareClick also reads it.
     */
    private int waiterInstances = 0;

    /**
     * Same counting scheme as waiterInstances, for the centered waiter.
     */
    private int waiterInstancesCenter = 0;

    /**
     * Adds an SVG sticker named by svg_name, tinted with svg_color, or white when that extra is
     * absent.
     */
    private BroadcastReceiver svgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String svgName = intent.getStringExtra("svg_name");
            int color = intent.getIntExtra("svg_color", Color.WHITE);
            imageViewRotate.addSvgByName(svgName, color);
        }
    };

    private FrameLayout baseFrame;

    private ColorPin colorPin;

    private String cameraPhotoPath = "";

    private FloatingActionButton floatingActionButton;

    private View actionsPanel;

    private CoordinatorLayout coordinatorLayout;

    /**
     * Shows and hides actionsPanel from the floating button; a true result from hidePanel keeps
     * onBackPressed from showing the close alert.
     */
    private FloatingButtonAnimationController floatingButtonAnimationController;

    private ImageView headerBackView;

    private ImageView headerSView;

    private ImageView headerShareView;

    /**
     * Every click first collapses the arc menu. Border, background and share also need
     * requestPermissionStorage to return true, otherwise the click does nothing more. The checks
     * are separate ifs, but a view equals at most one of these fields.
     */
    @Override
    public void onClick(View view) {
        hidePathMenu();

        if (view == this.menuViewSettings) {
            showMenuSttings();
            showSlider();
        }

        if (view == this.menuViewBorder) {
            if (requestPermissionStorage()) {
                showMenuBorder();
                showSlider();
            }
        }

        if (view == this.menuViewBucket) {
            if (requestPermissionStorage()) {
                showMenuBackground();
                showSlider();
            }
        }

        if (view == this.menuViewsSicker) {
            showMenuStickers();
            showSlider();
        }

        if (view == this.menuViewShuffle) {
            showMenuShuffle();
        }

        if (view == this.headerBackView) {
            showCloseAlert();

        }

        if (view == this.headerShareView) {
            if (requestPermissionStorage()) {
                onShareClick();
            }

        }

        if (view == this.floatingActionButton) {
            this.floatingButtonAnimationController.showPanel();
        }
    }

    /**
     * Leaves edit mode and redraws the selection even when the drawer is already closed; only an
     * open drawer is animated shut.
     */
    public void hideSlider() {
        isEditPanel = false;
        selectionPostInvalidate();
        if (slideDrawer.isOpened()) {
            slideDrawer.animateClose();
        }
    }

    /**
     * The open is posted to the handler of the calling thread, so it runs after the menu method
     * called just before it in onClick has returned. A drawer that is already open is left alone.
     */
    public void showSlider() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!slideDrawer.isOpened()) {
                    slideDrawer.animateOpen();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Starts an area drag: the swap overlay gets the area and the starting event, and the arc menu
     * collapses.
     */
    public void onDragStart(MotionEvent ev, AreaGl areaGl) {
        imageViewSwitch.onDragStart(areaGl, ev);
        hidePathMenu();
    }

    /**
     * Uses postInvalidate, so this can be called from threads other than the UI thread.
     */
    public void selectionPostInvalidate() {
        imageViewSquare.postInvalidate();
    }

    /**
     * Loads a new image into one area in the background. A null URI returns before any state
     * changes. Otherwise the area is disabled and emptied and the waiter shown, and the worker
     * posts the decoded bitmap back to the main looper. On failure the area stays disabled, a
     * toast appears and the error is logged together with the launch intent.
     */
    private void changeImage(final AreaGl areaGl, final String imageUri) {

        if (imageUri == null)
            return;

        String imageUri_ = new String(imageUri);
        if (imageUri.startsWith("/")) {
            imageUri_ = "file://" + imageUri;
        }

        // The inner rect is read on the main thread before the worker starts, and the final copies
        // let the anonymous thread capture them.
        final RectF rect = areaGl.getInnerRect();
        final String imageUriFinal = imageUri_;

        showWaiter();
        // Disabling and emptying happen before the decode, so the area shows no stale image while
        // the new one loads.
        areaGl.setEnable(false);
        areaGl.setEmpty();

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    // Each side is capped at MAX_AREA_RESOLUTION, so a 2400x800 inner rect
                    // requests 1500x800; BitmapLoader decides the final sampled size.
                    final Bitmap bitmap = BitmapLoader.decodeSampledBitmap(imageUriFinal, (int) Math.min(rect.width(), MAX_AREA_RESOLUTION), (int) Math
                            .min(rect.height(), MAX_AREA_RESOLUTION), EditActivity.this);
                    // A null or recycled result is turned into an exception so it follows the same
                    // failure path as a decode error.
                    if (bitmap != null && !bitmap.isRecycled()) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                Log.e("TAG2", "onLoadingComplete");

                                hideWaiter();
                                areaGl.changeImage(bitmap);
                                areaGl.setImageUri(imageUriFinal);
                                areaGl.setEnable(true);
                            }
                        });

                    } else {
                        throw (new IllegalArgumentException("Image not received uri=" + imageUriFinal + "  size = " + (int) rect.width() + "x" + (int) rect.height())) ;
                    }
                } catch (final Throwable e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(EditActivity.this,getString(R.string.share_image_generate_exception),Toast.LENGTH_SHORT).show();
                            Log.e("TAG2", "onLoadingFailed");
                            hideWaiter();
                            areaGl.setEnable(false);
                            HandledException.logHandled("Edit - image not loaded. imageUri=" + imageUriFinal , getIntent(), e);
                        }
                    });
                }

            }
        };
        thread.start();
    }

    private void changeImage(final String imageUri) {
        changeImage(editGLSurfaceView.getSceneGL().getActiveArea(), imageUri);
    }

    /* Decodes the image on the calling thread and applies it on the main thread */
    private void changeImageSynch(final AreaGl areaGl, String imageUri) {

        if (imageUri == null)
            return;

        // Unlike changeImage, this neither shows the waiter nor disables the area first; initScene
        // and restoreState call it on their workers and handle the waiter themselves. A null
        // bitmap gives a toast, and an exception is only logged, leaving the area unchanged.
        try {
            if (imageUri.startsWith("/")) {
                imageUri = "file://" + imageUri;
            }

            // The decode size comes from the area's border path bounds, falling back to the inner
            // rect when the path is missing or has zero width or height.
            RectF pathBorder = areaGl.getPathBorder();
            if (pathBorder == null || pathBorder.width() == 0 || pathBorder.height() == 0) {
                pathBorder = areaGl.getInnerRect();
            }

            final Bitmap bitmap = BitmapLoader.decodeSampledBitmap(imageUri, (int) pathBorder.width(), (int) pathBorder.height(), this);
            final String imageUriFinal = imageUri;

            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // The bitmap is checked again on the main thread, just before it replaces the
                    // area's image.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        areaGl.changeImage(bitmap);
                        areaGl.setImageUri(imageUriFinal);
                        areaGl.setEnable(true);
                    } else {
                        Toast.makeText(EditActivity.this, getString(R.string.share_image_generate_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            HandledException.logHandled("Edit - image not loaded. imagePath=" + imageUri + " areaGl=" + areaGl, null, e);
        }
    }

    /**
     * Sends ACTION_CLOSE; every EditActivity whose closeReceiver is registered finishes.
     */
    public static void close(Context context) {
        Intent intent = new Intent(ACTION_CLOSE);
        context.sendBroadcast(intent);
    }

    /**
     * Parses the layout from KEY_AREAS_JSON. Without an intent, extras or a non-empty string it
     * returns a new empty Areas. A parse error is not caught here, unlike in getImages.
     */
    private Areas getAreas() {
        Areas areas = new Areas();

        if (getIntent() != null && getIntent().getExtras() != null) {
            String json = getIntent().getExtras().getString(KEY_AREAS_JSON);

            if (!TextUtils.isEmpty(json)) {
                areas = new Gson().fromJson(json, Areas.class);
            }
        }

        return areas;
    }

    /**
     * Parses KEY_IMAGES_JSON into a list of Image. Any parse error is printed and the empty list
     * returned. The extra is parsed again on each call, from initScene's worker and from
     * updateHelperPanel.
     */
    private List<Image> getImages() {
        List<Image> images = new ArrayList<Image>();

        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                String json = getIntent().getExtras().getString(KEY_IMAGES_JSON);
                if (!TextUtils.isEmpty(json)) {

                    images = new Gson().fromJson(json, new TypeToken<List<Image>>() {}.getType());
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return images;
    }

    /**
     * Picks the RenderData JSON with the same precedence as restoreState: launch intent, then the
     * onNewIntent intent, then the saved bundle, each later one overriding. It returns null when
     * no source has a non-empty string or parsing fails.
     */
    private RenderData getRenderData() {
        RenderData renderData = null;

        String json = null;

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(KEY_RENDER_DATA)) {
                json = getIntent().getExtras().getString(KEY_RENDER_DATA);
            }
        }

        if (newIntent != null && newIntent.getExtras() != null) {
            if (newIntent.getExtras().containsKey(KEY_RENDER_DATA)) {
                json = newIntent.getExtras().getString(KEY_RENDER_DATA);
            }

        }

        if (restoreBundle != null && restoreBundle.containsKey(KEY_RENDER_DATA)) {
            json = restoreBundle.getString(KEY_RENDER_DATA);
        }

        if (!TextUtils.isEmpty(json)) {
            try {
                renderData = new Gson().fromJson(json, RenderData.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        return renderData;
    }

    /**
     * Does nothing when the arc menu is collapsed. If switchStateExternal returns false, the
     * method reposts itself to the main looper after 100 ms. Each retry checks isExpanded again,
     * so the loop ends once the menu has collapsed by any route.
     */
    private void hidePathMenu() {

        /* Retry until the expanded menu accepts the close request */
        if (arcMenu.getArcLayout().isExpanded() && !arcMenu.switchStateExternal()) {

            int delay = 100;

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    hidePathMenu();
                }
            }, delay);

        }
    }

    /**
     * Back removes one layer at a time: an expanded arc menu collapses, otherwise an open drawer
     * closes, otherwise an open floating panel hides, and only when none applied does the close
     * confirmation appear. super.onBackPressed is never called, so back alone never finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {

        if (arcMenu.getArcLayout().isExpanded()) {
            arcMenu.switchStateExternal();
        } else {
            if (this.slideDrawer.isOpened()) {
                this.slideDrawer.animateClose();
            } else{

                boolean isFloatintButtonPanelShown = this.floatingButtonAnimationController.hidePanel();

                if(!isFloatintButtonPanelShown)
                showCloseAlert();
            }
        }
    }

    /**
     * Builds the scene objects on the main thread, each with the full surface rect as its external
     * rect, then decodes the first images on a worker at maximum priority. isSceneInited is set
     * only in the runnable the worker posts at the end, and restoreState is called from there.
     */
    private void initScene() {

        Rect rect = Utils.getSurfaceSize(this);

        /* Init FPS counter */
        editGLSurfaceView.getSceneGL().addSceneObject(new FPSCounter());

        /* Init background render */
        backgroundRender = new BackgroundRender(this);
        backgroundRender.setExternalRect(new RectF(rect));

        // A 2x2 white bitmap gives the background a plain white start until a restore or the
        // background tool replaces it.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        backgroundRender.setImageBitmap(bitmap, true);
        backgroundRender.setTailCount(4);

        editGLSurfaceView.getSceneGL().addSceneObject(backgroundRender);

        /* Init shadow render */
        shadowRender = new ShadowRender(this);
        shadowRender.setExternalRect(new RectF(rect));

        editGLSurfaceView.getSceneGL().addSceneObject(shadowRender);

        /* Add Areas */
        Areas areas = getAreas();
        // A layout with no areas skips area creation, but the loader thread below still runs.
        if (areas != null) {
            List<Areas.Area> areasList = areas.getAreas();

            if (areasList != null && areasList.size() > 0) {

                RectF externalRect = new RectF(rect);

                /* Init areas */
                for (Areas.Area item : areasList) {
                    // Each area decodes its own copy of the placeholder drawable, shared by its
                    // AreaGl and its frame buffer render.
                    Bitmap empty = BitmapFactory.decodeResource(getResources(), R.drawable.edit_empty_area, null);

                    /* Init FBO */
                    FrameBufferRender frameBufferRender = new FrameBufferRender();
                    frameBufferRender.setExternalRect(new RectF(rect));
                    frameBufferRender.setImageBitmap(empty);

                    // Frame buffer renders are inserted at the front, so with two areas the list
                    // reads FBO2, FBO1, FPS, background, shadow, area1, area2. The AreaGl objects
                    // stay in layout order, which restoreFromImages depends on when matching
                    // images by index.
                    editGLSurfaceView.getSceneGL().getSceneObjects().add(0, frameBufferRender);

                    /* Init Area */
                    AreaGl areaGl = new AreaGl(this);
                    areaGl.setExternalRect(new RectF(rect));
                    areaGl.setArea(item);
                    areaGl.setImageBitmap(empty);
                    areaGl.setFrameBufferRender(frameBufferRender);
                    // Areas start disabled; the changeImage methods enable an area once a bitmap
                    // has been applied to it.
                    areaGl.setEnable(false);
                    areaGl.updatePosition();
                    areaGl.updatePath();

                    editGLSurfaceView.getSceneGL().addSceneObject(areaGl);
                }
            }
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                final List<Image> images = getImages();

                if (images != null) {

                    new Handler(getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            showWaiter();
                        }
                    });

                    // restoreFromImages decodes on this worker and each decode posts its bitmap to
                    // the main looper. The runnable below is posted after all of them, so every
                    // first image is applied before isSceneInited becomes true.
                    restoreFromImages(images);

                    new Handler(getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            isSceneInited = true;
                            // restoreState may call showWaiter before this hideWaiter runs, so the
                            // count goes 1, 2, 1 and the overlay stays until restoreStateSynch
                            // releases it.
                            restoreState();

                            hideWaiter();
                        }
                    });

                } else {

                    // Helper panel
                    new Handler(getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // No waiter was shown on this branch, so the helper panel is checked
                            // directly instead of through hideWaiter.
                            isSceneInited = true;
                            updateHelperPanel();

                            restoreState();
                        }
                    });
                }
            }
        };
        t.start();

    }

    /**
     * Pairs the i-th AreaGl in the scene list with images[i]; non-area objects are skipped without
     * advancing i. A null entry or blank path still uses up an index and leaves that area with its
     * placeholder. The loop stops at the first area past the image count, and a failure on one
     * area is logged without stopping the others.
     */
    private void restoreFromImages(final List<Image> images) {
        List<SceneObjectGL> objectsGL = editGLSurfaceView.getSceneGL().getSceneObjects();

        int i = 0;
        for (SceneObjectGL item : objectsGL) {
            try {
                if (item instanceof AreaGl) {
                    if (i < images.size()) {
                        AreaGl areaGl = (AreaGl) item;

                        Image image = images.get(i);

                        if (image != null && !TextUtils.isEmpty(image.getImage())) {
                            changeImageSynch(areaGl, image.getImage());
                        }
                        i++;
                    } else {
                        break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                HandledException.logHandled("Edit - collage area not created.", null, e);
            }
        }
    }

    /**
     * Matches saved entries to getAreaGlObjects by index and reloads only their image paths;
     * matrix, filter and margins come later in restoreStateSynch. A null or pathless entry still
     * advances the index, and entries beyond the area count end the method.
     */
    private void restoreFromRenderData(final RenderData renderData) {
        int i = 0;
        List<AreaGl> areaGlObjects = getEditGLSurfaceView().getSceneGL().getAreaGlObjects();
        /* Restore areas from render data */
        for (AreaGlData item : renderData.getAreaGlDataList()) {
            try {
                if (i < areaGlObjects.size()) {
                    AreaGl areaGl = areaGlObjects.get(i);
                    if (areaGl != null && item != null) {
                        if (!TextUtils.isEmpty(item.getImagePath())) {
                            changeImageSynch(areaGl, item.getImagePath());
                        }
                    }
                } else {
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                HandledException.logHandled("Edit - collage area not created.", null, e);
            }
            i++;
        }

    }

    /**
     * Chooses the render-data JSON by the same precedence as getRenderData. It runs from
     * initScene's runnable, onNewIntent and onRestoreInstanceState, and the guards in
     * restoreState(String) decide which call takes effect.
     */
    private void restoreState() {
        String json = null;

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(KEY_RENDER_DATA)) {
                json = getIntent().getExtras().getString(KEY_RENDER_DATA);
            }
        }

        if (newIntent != null && newIntent.getExtras() != null) {
            if (newIntent.getExtras().containsKey(KEY_RENDER_DATA)) {
                json = newIntent.getExtras().getString(KEY_RENDER_DATA);
            }

        }

        if (restoreBundle != null && restoreBundle.containsKey(KEY_RENDER_DATA)) {
            json = restoreBundle.getString(KEY_RENDER_DATA);
        }

        restoreState(json);
    }

    /**
     * Returns at once after a completed restore or before the scene is ready; the later call from
     * initScene's runnable reads all sources again. Empty JSON does nothing and leaves
     * isStateRestored false. Otherwise bitmaps reload on a worker and restoreStateSynch applies
     * the rest on the main thread, releasing the waiter shown here.
     */
    private void restoreState(final String json) {
        if (isStateRestored)
            return;

        if (!isSceneInited)
            return;

        if (!TextUtils.isEmpty(json)) {
            final RenderData renderData = new Gson().fromJson(json, RenderData.class);

            if (renderData != null) {

                showWaiter();

                Thread thread = new Thread() {
                  @Override
                  public void run() {
                      try {
                          // Errors are caught here so the settings below are still applied even if
                          // some bitmaps failed.
                          restoreFromRenderData(renderData);
                      } catch (Throwable e) {
                          e.printStackTrace();
                      }

                      // This post is queued after the posts made by changeImageSynch, so the
                      // reloaded bitmaps are in the areas before restoreStateSynch reads image
                      // sizes from their renders.
                      new Handler(Looper.getMainLooper()).post(new Runnable() {

                          @Override
                          public void run() {
                              restoreStateSynch(renderData);
                          }
                      });

                  }
                };

                thread.start();
            }

        }

    }

    /**
     * Applies all saved state other than bitmaps, in this order: per-area filter, adjustments,
     * matrix, corners, shadow and margins; the shadow layer; background; frame; stickers; and the
     * active area. Entries are matched to areas by index. It ends by releasing the waiter, marking
     * the state restored and replaying any early activity result.
     */
    private void restoreStateSynch(RenderData renderData) {

        /* Restore areas matrix, margins, rounded corners and filter */
        List<AreaGlData> areaGlDataList = renderData.getAreaGlDataList();

        if (areaGlDataList != null) {
            for (int i = 0; i < areaGlDataList.size(); i++) {
                AreaGl areaGl = editGLSurfaceView.getSceneGL().getAreaGlObjects().get(i);
                AreaGlData areaGlData = areaGlDataList.get(i);

                FrameBufferRender frameBufferRender = areaGl.getFrameBufferRender();
                FrameBufferRenderData frameBufferRenderData = areaGlData.getFrameBufferRenderData();

                /* Update area render settings and filters */
                Filter filterItem = frameBufferRenderData.getFilter();
                // The filter is built for the render's current image size, so a 1200x800 image
                // gives the Rect (0, 0, 1200, 800).
                FilterApplayer filterApplayer = new FilterApplayer();
                GPUImageFilter filterStatic = filterApplayer.applayFilter(filterItem,
                        new Rect(0, 0, frameBufferRender.getImageWidth(), frameBufferRender.getImageHeight()), this);

                frameBufferRender.setAlphaBlend(frameBufferRenderData.getAlphaBlend());
                frameBufferRender.setBrightness(frameBufferRenderData.getBrightness());
                frameBufferRender.setContrast(frameBufferRenderData.getContrast());
                frameBufferRender.setExposure(frameBufferRenderData.getExposure());
                frameBufferRender.setSharpeness(frameBufferRenderData.getSharp());
                frameBufferRender.setFilterItem(filterItem);
                frameBufferRender.setFilterStatic(filterStatic);
                // Marking the render dirty makes the new settings take effect on its next render.
                frameBufferRender.setDirty(true);

                areaGl.setMatrix(areaGlData.getMatrix());
                areaGl.setRounded(areaGlData.getRounded());
                areaGl.setShadow(areaGlData.getShadow());
                areaGl.getMarginHelper().setMargins(areaGlData.getMarginData().getMargin());
                areaGl.getMarginHelper().setScale(areaGlData.getMarginData().getScale());
                areaGl.updatePath();
                areaGl.updatePosition();
                // Every iteration overwrites model, so it ends with the last area's margins,
                // shadow, corners and scale.
                if (model != null) {
                    model.setMargins(areaGlData.getMarginData().getMargin());
                    model.setShadow(areaGlData.getShadow());
                    model.setRounded(areaGlData.getRounded());
                    model.setScale((float) areaGlData.getMarginData().getScale());
                }
            }
        }

        // The shadow layer is turned on only for a positive restored value; otherwise its
        // visibility stays as it was.
        if (model.getShadow() > 0) {
            /* Update shadow */
            shadowRender.setVisible(true);
            shadowRender.updateShadowAsync();
        }

        requestRender();

        /* Restore background settings */
        BackgroundRenderData backgroundRenderData = renderData.getBackgroundRenderData();
        if (backgroundRenderData != null) {

            /* Type 0 - color */
            if (backgroundRenderData.getType() == BackgroundRender.TYPE_COLOR) {
                backgroundRender.setTypeColor(backgroundRenderData.getColor());
            }

            /* Type 1 - image */
            if (backgroundRenderData.getType() == BackgroundRender.TYPE_IMAGE) {
                backgroundRender.setTypeImage(backgroundRenderData.getBackgroundItem(), this);
            }
        }

        /* Restore border */
        FrameItem frameItem = renderData.getFrameItem();
        // The frame item is passed to FrameApplayer as read, whether or not one was saved.
        new FrameController.FrameApplayer(this).updateFrameItem(frameItem);

        /* Restore List of SticketData */

        List<StickerData> stickerDataList = renderData.getStickerDataList();

        // Each saved sticker is rebuilt by its type with its color, and one saved matrix seeds
        // both the item matrix and its border matrix. The item is wrapped in a Controller attached
        // to the sticker layer; other types are skipped.
        for (StickerData stickerData : stickerDataList) {
            if (stickerData.getType() == StickerData.Type.text) {
                TextControllerItem item = new TextControllerItem(stickerData.getTextModel(), this, imageViewRotate);
                item.setColor(stickerData.getColor());
                item.getMatrix().set(stickerData.getMatrix());
                item.getMatrixBorder().set(stickerData.getMatrix());
                Controller controller = new Controller(this);
                controller.setItem(item);
                controller.setView(imageViewRotate);
                imageViewRotate.addController(controller);

            }
            if (stickerData.getType() == StickerData.Type.svg) {
                SvgItem item = new SvgItem(stickerData.getPath(), this, imageViewRotate);
                item.setColor(stickerData.getColor());
                item.getMatrix().set(stickerData.getMatrix());
                item.getMatrixBorder().set(stickerData.getMatrix());
                Controller controller = new Controller(this);
                controller.setItem(item);
                controller.setView(imageViewRotate);
                imageViewRotate.addController(controller);
            }
            if (stickerData.getType() == StickerData.Type.png) {
                PngItem item = new PngItem(stickerData.getPath(), this, imageViewRotate);
                item.setColor(stickerData.getColor());
                item.getMatrix().set(stickerData.getMatrix());
                item.getMatrixBorder().set(stickerData.getMatrix());
                Controller controller = new Controller(this);
                controller.setItem(item);
                controller.setView(imageViewRotate);
                imageViewRotate.addController(controller);
            }
        }

        imageViewRotate.lastTouchOff();
        imageViewRotate.postInvalidate();

        /* Restore active area */
        int activeAreaIndex = renderData.getActiveAreaIndex();
        // An index outside the area list, such as -1, leaves the active area as it is. Otherwise
        // the quiet setter runs before the regular one.
        if (activeAreaIndex >= 0 && activeAreaIndex < getEditGLSurfaceView().getSceneGL().getAreaGlObjects().size()) {
            AreaGl areaGl = getEditGLSurfaceView().getSceneGL().getAreaGlObjects().get(activeAreaIndex);
            getEditGLSurfaceView().getSceneGL().setActiveAreaQuiet(areaGl);
            getEditGLSurfaceView().getSceneGL().setActiveArea(areaGl);
        }

        hideWaiter();
        isStateRestored = true;

        // A result parked while the scene was loading is handled now, when isSceneInited is true.
        if (photoIntentOnRestored != null) {
            onActivityResult(photoIntentOnRestored.getRequestCode(), photoIntentOnRestored.getResultCode(), photoIntentOnRestored.getData());
        }
    }

    /**
     * Starts without extras, so getAreas returns an empty layout and the scene has no image areas.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, EditActivity.class);
        context.startActivity(intent);
    }

    /**
     * The layout goes through the Areas copy constructor before being serialized into
     * KEY_AREAS_JSON.
     */
    public static void show(Context context, Areas areas) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(KEY_AREAS_JSON, new Gson().toJson(new Areas(areas)));
        context.startActivity(intent);
    }

    /**
     * The images are matched to areas by list position when the scene loads, so images[0] fills
     * the first area.
     */
    public static void show(Context context, Areas areas, List<Image> images) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(KEY_AREAS_JSON, new Gson().toJson(new Areas(areas)));
        intent.putExtra(KEY_IMAGES_JSON, new Gson().toJson(images));
        context.startActivity(intent);

    }

    /**
     * OK finishes the activity and Cancel only dismisses the dialog; an exception while building
     * or showing it is printed and ignored.
     */
    private void showCloseAlert() {

        try {
            new AlertDialog.Builder(this).setMessage(getString(R.string.share_close_alert_message)).setPositiveButton(getString(R.string.share_close_alert_button_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditActivity.this.finish();
                }
            }).setNegativeButton(getString(R.string.share_close_alert_button_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showMenuBackground() {
        new BackgroundController().show(this);
    }

    private void showMenuBorder() {
        new FrameController().show(this);
    }


    private void showMenuLights() {
        new LightsController(EditActivity.this).show();
    }

    private void showMenuRotate() {
        new RotateController(EditActivity.this).show();
    }

    /**
     * Rotates area contents one step toward the front: area i takes the bitmap, frame buffer
     * render, URI and enabled flag of area i+1, and the last area takes the first area's saved
     * values, so A, B, C becomes B, C, A. Each moved area's matrix is reset to scale 1. Fewer than
     * two areas leave the scene untouched.
     */
    private void showMenuShuffle() {
        /* Shift areas */
        List<AreaGl> areaGlObjects = getEditGLSurfaceView().getSceneGL().getAreaGlObjects();

        if (areaGlObjects != null && areaGlObjects.size() > 1) {

            AreaGl firstAreaGl = areaGlObjects.get(0);
            AreaGl lastAreaGl = areaGlObjects.get(areaGlObjects.size() - 1);

            // The first area's values are saved before the loop overwrites them, so they can go to
            // the last area.
            Bitmap tmpBitmapBase = firstAreaGl.getBitmapBase();

            FrameBufferRender tmpFrameBufferRender = firstAreaGl.getFrameBufferRender();
            String tmpImageUri = firstAreaGl.getImageUri();
            boolean tmpImageEnable = firstAreaGl.isEnable();

            for (int i = 0; i < areaGlObjects.size() - 1; i++) {
                AreaGl areaGl1 = areaGlObjects.get(i);
                AreaGl areaGl2 = areaGlObjects.get(i + 1);

                areaGl1.setImageBitmapSize(areaGl2.getBitmapBase());
                areaGl1.setFrameBufferRender(areaGl2.getFrameBufferRender());
                areaGl1.setImageUri(areaGl2.getImageUri());
                areaGl1.setEnable(areaGl2.isEnable());
                areaGl1.getMatrixController().matrix.setScale(1, 1);
                areaGl1.updatePosition();
            }

            lastAreaGl.setImageBitmapSize(tmpBitmapBase);
            lastAreaGl.setFrameBufferRender(tmpFrameBufferRender);
            lastAreaGl.setImageUri(tmpImageUri);
            lastAreaGl.setEnable(tmpImageEnable);
            lastAreaGl.getMatrixController().matrix.setScale(1, 1);
            lastAreaGl.updatePosition();

            // After the move the scene redraws, the swap overlay's areas-switched broadcast is
            // sent and the shadow is recalculated for the new contents.
            requestRender();
            sendBroadcast(new Intent("com.stiml.collages.utils.view.ImageViewSwitch_AREAS_SWITCHED"));
            shadowRender.updateShadowAsync();
        }
    }

    private void showMenuStickers() {

        // The sticker layer is made active before the sticker tool opens; closing the drawer turns
        // it off again.
        imageViewRotate.setActive(true);

        new StickerController(this).show();
    }

    private void showMenuSttings() {
        new CornersController().show(this);
    }

    private void showMenuFilters() {
        new FilterController(EditActivity.this).show();
    }

    /**
     * Results that arrive before the scene is ready are stored and replayed at the end of
     * restoreStateSynch. Request 1212 loads the first image picked in ImagePickerActivity. Request
     * 1213 accepts a result URI, a Bitmap extra saved to a file, or a string extra, and otherwise
     * falls back to the camera output path. Each load goes into the active area and recalculates
     * the shadow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!isSceneInited) {
            photoIntentOnRestored = new PhotoIntentOnRestored();
            photoIntentOnRestored.setRequestCode(requestCode);
            photoIntentOnRestored.setResultCode(resultCode);
            photoIntentOnRestored.setData(data);
            return;
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 1212) {
            final List<Image> images = ImagePickerActivity.getImageFromIntent(data);

            // An empty pick changes nothing.
            if (images == null || images.size() <= 0) {
                return;
            }

            changeImage(images.get(0).getImage());
            shadowRender.updateShadowAsync();
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 1213) {

            // A result that carries a data URI is loaded from that URI as a string.
            if (data != null && data.getData() != null) {
                changeImage(data.getData().toString());
                shadowRender.updateShadowAsync();
            } else {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                    Object obj = data.getExtras().get("data");
                    if (obj instanceof Bitmap) {
                        // The Bitmap is written to a file and recycled before the load, since
                        // changeImage works only from a path or URI.
                        String path = Utils.saveBitmap((Bitmap) obj, this);
                        ((Bitmap) obj).recycle();

                        changeImage(path);
                        shadowRender.updateShadowAsync();

                        return;
                    }
                    if (obj instanceof String) {
                        String str = (String) obj;

                        // A string starting with [ is parsed as PhotoImageResponce and its first
                        // image used; if that yields no images, the raw string is loaded as it is.
                        if (str.startsWith("[")) {
                            String json = str;
                            PhotoImageResponce response = new Gson().fromJson(json, PhotoImageResponce.class);

                            if (response != null && response.getImages().size() > 0) {
                                json = response.getImages().get(0);
                                changeImage(json);
                                shadowRender.updateShadowAsync();

                                return;
                            }
                        }

                        changeImage(str);
                        shadowRender.updateShadowAsync();

                        return;
                    }

                }

                // With neither a URI nor a usable data extra, the file named by
                // createCameraPhotoPath is loaded.
                changeImage(new String(cameraPhotoPath));
                shadowRender.updateShadowAsync();
            }

        } else {
            // This else pairs only with the 1213 check, so every result that is not a successful
            // 1213, including a successful 1212 handled above, is logged with its extras and
            // passed to the base class.
            if (data != null) {
                Log.e("TAG12", "intent=" + Utils.intentToString(data));
                if (data.getExtras() != null) {
                    Utils.printBundle(data.getExtras());
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * cameraPhotoPath is read from settings before super.onCreate. Views are then bound, click and
     * long-press hint listeners attached and drawer listeners set. initScene starts the scene and
     * its loader, then the three receivers are registered and the arc menu and floating panel
     * controller are set up. Any failure in the body is only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            SettingsApp settingsApp = new SettingsApp(this);
            cameraPhotoPath = settingsApp.getString("cameraTempFile", "");
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_edit);

            editGLSurfaceView = (EditGLSurfaceView) findViewById(R.id.edit_scene);
            imageViewRotate = (ImageViewRotate) findViewById(R.id.image_view_rotate);
            menuViewSettings = findViewById(R.id.menu_settings);
            menuViewBorder = findViewById(R.id.menu_border);
            menuViewBucket = findViewById(R.id.menu_bucket);
            menuViewsSicker = findViewById(R.id.menu_sticker);
            menuViewShuffle = findViewById(R.id.menu_shuffle);
            waiterLayout = findViewById(R.id.waiter_layout);
            waiterLayoutCenter = findViewById(R.id.waiter_layout_center);
            imageViewSquare = (ImageViewSquare) findViewById(R.id.image_view_square);
            imageViewSwitch = (ImageViewSwitch) findViewById(R.id.image_view_switch);
            imageViewSwitchBg = (ImageViewSwitchBg) findViewById(R.id.image_view_switch_bg);
            imageViewFrame = (ImageView) findViewById(R.id.image_frame_render);
            headerBackView = (ImageView) findViewById(R.id.header_back);
            headerShareView = (ImageView) findViewById(R.id.header_share);
            floatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
            actionsPanel = findViewById(R.id.actions_panel);

            menuViewSettings.setOnClickListener(this);
            menuViewBorder.setOnClickListener(this);
            menuViewBucket.setOnClickListener(this);
            menuViewsSicker.setOnClickListener(this);
            menuViewShuffle.setOnClickListener(this);
            headerBackView.setOnClickListener(this);
            headerShareView.setOnClickListener(this);
            floatingActionButton.setOnClickListener(this);

            menuViewSettings.setOnLongClickListener(new ToastHintListener());
            menuViewBorder.setOnLongClickListener(new ToastHintListener());
            menuViewBucket.setOnLongClickListener(new ToastHintListener());
            menuViewsSicker.setOnLongClickListener(new ToastHintListener());
            menuViewShuffle.setOnLongClickListener(new ToastHintListener());
            headerBackView.setOnLongClickListener(new ToastHintListener());
            headerShareView.setOnLongClickListener(new ToastHintListener());
            floatingActionButton.setOnLongClickListener(new ToastHintListener());

            waiterLayout.setOnTouchListener(new SimpleTouchListener(true));
            waiterLayoutCenter.setOnTouchListener(new SimpleTouchListener(true));

            /* Find sliding drawer */
            slideDrawer = (SlidingDrawerForEdit) findViewById(R.id.drawer);
            baseFrame = (FrameLayout) findViewById(R.id.base_frame);
            colorPin = (ColorPin) findViewById(R.id.color_pin);
            slideDrawer.setOnDrawerCloseListener(onDrawerCloseListener);
            slideDrawer.setOnDrawerOpenListener(onDrawerOpenListener);

            initScene();

            registerReceiver(svgReceiver, new IntentFilter("svg_choiced"));
            IntentFilter iFilter = new IntentFilter("text_sticker_edit");
            iFilter.addAction("text_sticker_add");
            registerReceiver(textStickerReceiver, iFilter);
            registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));

            arcMenu = (PathMenu) findViewById(R.id.arc_menu);
            imageViewSwitch.setBgView(imageViewSwitchBg);
            floatingButtonAnimationController = new FloatingButtonAnimationController(this.floatingActionButton, this.actionsPanel);

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Teardown runs in separate try blocks, so one failing step does not skip the later ones.
     * Receivers are unregistered first, then area bitmaps are recycled, then the GL renders and
     * the shadow layer are released, with super.onDestroy last.
     */
    @Override
    protected void onDestroy() {

        try {
            unregisterReceiver(textStickerReceiver);
            unregisterReceiver(svgReceiver);
        } catch (Throwable e){
            e.printStackTrace();
        }

        try{
            unregisterReceiver(closeReceiver);
        } catch (Throwable e){
            e.printStackTrace();
        }

        try {
            for (AreaGl areaGl : editGLSurfaceView.getSceneGL().getAreaGlObjects()) {
                Utils.recycle(areaGl.getBitmapBase());
            }
        } catch (Throwable e){
            e.printStackTrace();
        }

        try {
            this.editGLSurfaceView.destroyRenders();
            shadowRender.release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Keeps the intent so its KEY_RENDER_DATA overrides the launch intent's, then tries a restore,
     * which has no effect after a completed one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntent = intent;
        restoreState();
    }

    @Override
    protected void onPause() {
        // While paused the surface draws only when a render is requested; onResume switches back
        // to continuous drawing.
        super.onPause();
        editGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreBundle = savedInstanceState;
        restoreState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageViewRotate.onResume();
        editGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Serializes the current scene through RenderDataGenerator into KEY_RENDER_DATA; in a
     * recreated instance onRestoreInstanceState passes it to restoreState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        RenderDataGenerator renderDataGenerator = new RenderDataGenerator();
        RenderData renderData = renderDataGenerator.generate(this);
        outState.putString(KEY_RENDER_DATA, new Gson().toJson(renderData));
        super.onSaveInstanceState(outState);
    }

    public PathMenu getArcMenu() {
        return arcMenu;
    }

    public BackgroundRender getBackgroundRender() {
        return backgroundRender;
    }

    public ColorPin getColorPin() {
        return colorPin;
    }

    public EditGLSurfaceView getEditGLSurfaceView() {
        return editGLSurfaceView;
    }

    public ImageView getFrameRender() {
        return imageViewFrame;
    }

    public ImageViewSquare getImageViewSquare() {
        return imageViewSquare;
    }

    public Model getModel() {
        return model;
    }

    public ImageViewRotate getStickersView() {
        return imageViewRotate;
    }

    public void hideShadow() {
        shadowRender.setVisible(false);
    }

    /**
     * Decrements first and hides the overlay once the count is zero or below; each such hide also
     * gives the helper panel a chance to appear.
     */
    public void hideWaiter() {

        waiterInstances--;

        if (waiterInstances <= 0) {
            if (waiterLayout != null) {
                waiterLayout.setVisibility(View.GONE);
                updateHelperPanel();

            }
        }
    }

    public void hideWaiterCenter() {

        waiterInstancesCenter--;

        if (waiterInstancesCenter <= 0) {
            if (waiterLayoutCenter != null) {
                waiterLayoutCenter.setVisibility(View.GONE);
                updateHelperPanel();

            }
        }
    }

    /**
     * Always allows active-area changes.
     */
    public boolean isActiveAreaChangeAvailable() {
        return true;
    }


    /**
     * Edit mode here means the drawer is open.
     */
    public boolean isInEditMode() {
        return slideDrawer.isOpened();
    }

    /**
     * Share is ignored while waiterInstances is positive, that is while a load that showed the
     * waiter is still running.
     */
    protected void onShareClick() {
        if (waiterInstances <= 0) {
            ShareActivity.show(this);
        }
    }

    /**
     * Passes the event to the swap overlay with zero offsets; the area argument is not passed
     * along.
     */
    public void onSwitchAreas(AreaGl areaGl, MotionEvent event) {
        imageViewSwitch.onTouchEventForce(event, 0, 0);
    }

    public void removePaidItems() {
    }

    public void requestRender() {
        editGLSurfaceView.requestRender();
    }

    /**
     * Starts the shadow update before making the layer visible; showShadowAsynch makes the same
     * two calls in the opposite order.
     */
    public void showShadow() {
        shadowRender.updateShadowAsync();
        shadowRender.setVisible(true);
    }

    public void showShadowAsynch() {
        shadowRender.setVisible(true);
        shadowRender.updateShadowAsync();
    }

    /**
     * Each call must be matched by one hideWaiter; the overlay is made visible on every call
     * whatever the count.
     */
    public void showWaiter() {
        waiterInstances++;

        if (waiterLayout != null) {
            waiterLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showWaiterCenter() {
        waiterInstancesCenter++;

        if (waiterLayoutCenter != null) {
            waiterLayoutCenter.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Replaces the drawer content with the given view and sizes the drawer to fit. The view is
     * measured with no constraints and the drawer height set to that height plus twice the handle
     * height, so a 400 px panel with a 60 px handle gives 520 px. A handle not yet laid out counts
     * as 0.
     */
    public void addViewToSlider(View view) {
        int handleHeigth = slideDrawer.getHandle().getHeight();

        FrameLayout drawerContent = (FrameLayout) slideDrawer.getContent();

        drawerContent.removeAllViews();

        drawerContent.setOnTouchListener(new SimpleTouchListener(true));

        int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(unspecifiedSpec, unspecifiedSpec);
        int height = view.getMeasuredHeight();

        height = height + handleHeigth * 2;

        drawerContent.addView(view);

        slideDrawer.getLayoutParams().height = height;

        slideDrawer.requestLayout();
    }



    public void onFilterChanged(Filter item) {

    }

    public void onFrameChanged(FrameItem item) {

    }

    public void onBackgroundChanged(BackgroundItem item) {

    }

    /**
     * Shows a one-time hint whose message and stored flag depend on whether the launch intent
     * carried at least one image with a path. If that mode's flag is already set it returns at
     * once; otherwise the panel appears until touched.
     */
    private void updateHelperPanel() {

        boolean hasImages = false;

        List<Image> images = getImages();

        /* Edit mode only when at least one transferred image has a path */
        if (images != null) {
            for (Image image : images) {
                if (image != null && !TextUtils.isEmpty(image.getImage())) {
                    hasImages = true;
                    break;
                }
            }
        }

        // A final copy lets the touch listener know which flag to set.
        final boolean isEditModeHelper = hasImages;

        SettingsApp settingsApp = new SettingsApp(this);

        boolean isShown = false;

        /* Check if help panel shown */
        if (isEditModeHelper) {

            if (settingsApp.isHelpPanelModeEditShowed()) {
                isShown = true;
            }
        } else {
            if (settingsApp.isHelpPanelModeOpenShowed()) {
                isShown = true;
            }
        }

        if (isShown) {
            return;
        }

        String message = getString(R.string.edit_help_panel_message_edit);

        if (!isEditModeHelper) {
            message = getString(R.string.edit_help_panel_message_open);

        }

        View helpPanel = findViewById(R.id.help_panel);

        TextView textView = (TextView) findViewById(R.id.help_panel_text);
        helpPanel.setVisibility(View.VISIBLE);

        textView.setText(message);

        // The first touch hides the panel and stores the flag for its mode. Returning false leaves
        // the touch unconsumed, so it continues to the views beneath.
        helpPanel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                view.setVisibility(View.GONE);

                SettingsApp settingsApp = new SettingsApp(view.getContext());

                if (isEditModeHelper) {
                    settingsApp.setHelpPanelModeEditShowed(true);
                } else {
                    settingsApp.setHelpPanelModeOpenShowed(true);
                }

                return false;
            }
        });

    }

    public String createCameraPhotoPath(){

        String photo = Utils.getFolder("temp", this).getAbsolutePath() + "/camera_" + System.currentTimeMillis() + ".jpg";

        EditActivity.this.cameraPhotoPath = "file://"  + photo;

        SettingsApp settingsApp = new SettingsApp(this);

        settingsApp.setString("cameraTempFile", EditActivity.this.cameraPhotoPath);

        return new String(EditActivity.this.cameraPhotoPath);
    }
}
