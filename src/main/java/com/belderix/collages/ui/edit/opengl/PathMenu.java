/*
 * Shows a ring of five round text buttons around a tap and turns the chosen button into an action
 * of the EditActivity. init builds the buttons inside one ArcLayout that is just large enough for
 * the ring. onShowMenu places that layout so the ring stays on screen, then opens it. onClick
 * closes the ring before it acts, so a click that lands while the ring is moving does nothing. The
 * view's context must be an EditActivity, because onClick and onShowMenu both cast it.
 */
package com.belderix.collages.ui.edit.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.filters.FilterController;
import com.belderix.collages.ui.edit.lights.LightsController;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.rotate.RotateController;
import com.belderix.collages.ui.picker.ImagePickerActivity;
import com.belderix.collages.utils.Utils;

/**
 * The menu of one area, opened where the area was tapped. Its items replace the photo from the
 * gallery (request 1212) or the camera (request 1213), or open the filter, light and rotate panels
 * for the active area. While it is open, a touch elsewhere only closes it.
 */
public class PathMenu extends FrameLayout implements View.OnClickListener {
    private ArcLayout arcLayout;
    /**
     * Passed to ArcLayout. onShowMenu treats radius plus half an item as how far the items reach
     * from the ring's centre.
     */
    private int radius;
    private int itemSize;
    private View galleryView;
    private View cameraView;
    private View filtersView;
    private View lightsView;
    private View rotateView;

    public PathMenu(Context context) {
        super(context);
        init();
    }

    public PathMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds a white oval TextView whose label is also its content description, and gives it to
     * the ArcLayout at itemSize. Every item reports to this one onClick, which tells the items
     * apart by comparing references with the stored fields.
     */
    private View addItem(String text) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(11);
        item.setTextColor(Color.parseColor("#212121"));
        item.setGravity(Gravity.CENTER);
        item.setBackgroundDrawable(background);
        item.setContentDescription(text);
        item.setOnClickListener(this);
        arcLayout.addItem(item, itemSize);
        return item;
    }

    private void init() {
        radius = (int) Utils.dpToPx(72, getContext());
        itemSize = (int) Utils.dpToPx(56, getContext());
        // The square's side is twice the radius plus one item, which is twice the reach used in
        // onShowMenu. With 72 dp and 56 dp it is 200 dp.
        int size = 2 * radius + itemSize;
        arcLayout = new ArcLayout(getContext(), radius);
        addView(arcLayout, new LayoutParams(size, size));
        galleryView = addItem("Gallery");
        cameraView = addItem("Camera");
        filtersView = addItem("Filters");
        lightsView = addItem("Adjust");
        rotateView = addItem("Rotate");
    }

    public ArcLayout getArcLayout() {
        return arcLayout;
    }

    @Override
    public void onClick(View v) {
        // The click first closes the menu. If the ring is still animating, the click is dropped,
        // so a half-open menu never starts an action.
        if (!switchStateExternal()) {
            return;
        }
        EditActivity activity = (EditActivity) getContext();
        if (v == galleryView) {
            ImagePickerActivity.show(activity, ImagePickerActivity.Type.single, 1212);
        }
        // The camera starts only when requestPermissionStorage returns true. The camera writes to
        // the path from createCameraPhotoPath, and the result returns under 1213.
        if (v == cameraView && activity.requestPermissionStorage()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(activity.createCameraPhotoPath()));
            activity.startActivityForResult(intent, 1213);
        }
        // A new panel controller is created on every click, and each panel also shows the slider.
        if (v == filtersView) {
            new FilterController(activity).show();
            activity.showSlider();
        }
        if (v == lightsView) {
            new LightsController(activity).show();
            activity.showSlider();
        }
        if (v == rotateView) {
            new RotateController(activity).show();
            activity.showSlider();
        }
    }

    /**
     * Opens the menu centred on the tap, moved inwards as far as needed to keep the items inside
     * this view. The event is in the coordinates of the scene view.
     */
    public void onShowMenu(MotionEvent e, AreaGl area) {
        // A tap while the ring is open or moving is ignored, so the switchState call below opens
        // the ring.
        if (arcLayout.isExpanded() || arcLayout.isAnimating()) {
            return;
        }
        int[] menuLocation = new int[2];
        int[] sceneLocation = new int[2];
        getLocationOnScreen(menuLocation);
        ((EditActivity) getContext()).getEditGLSurfaceView().getLocationOnScreen(sceneLocation);
        // Example at density 3: radius 216 px and item 168 px give a reach of 300 px. On a view
        // 1080 px wide, x is then clamped to 300..780, so a tap at x=50 becomes 300.
        float reach = radius + itemSize / 2f;
        // Converts the tap from scene-view coordinates to this view's coordinates by the
        // difference of their screen positions.
        float x = e.getX() + sceneLocation[0] - menuLocation[0];
        float y = e.getY() + sceneLocation[1] - menuLocation[1];
        x = Math.max(reach, Math.min(x, getWidth() - reach));
        y = Math.max(reach, Math.min(y, getHeight() - reach));
        // The layout is 2 * reach wide, so putting its corner reach before the clamped point
        // centres the ring on that point.
        arcLayout.setX(x - reach);
        arcLayout.setY(y - reach);
        arcLayout.switchState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the ring is open, every event is consumed so the scene below does not react. Only
        // a down event closes the ring.
        if (arcLayout.isExpanded()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                switchStateExternal();
            }
            return true;
        }
        return false;
    }

    /**
     * Opens or closes the menu, unless it is still moving; returns whether it did.
     */
    public boolean switchStateExternal() {
        if (arcLayout.isAnimating()) {
            return false;
        }
        arcLayout.switchState();
        return true;
    }
}
