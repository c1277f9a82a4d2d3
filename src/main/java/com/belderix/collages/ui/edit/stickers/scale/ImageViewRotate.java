/*
 * Stickers enter through addItem, which scales the longer side to a part of the view width,
 * centres the sticker and selects it. Controllers are kept in drawing order, and the toolbar calls
 * (duplicate, mirror, remove) act on the selected one. One gesture's state (touched, wasSelected,
 * isTap, downPoint) is set on ACTION_DOWN and read until ACTION_UP. File stickers can be built on
 * a worker thread, but they are added and drawn only on the UI thread through post().
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.belderix.collages.ui.edit.filters.applay.IBitmapLoadListener;
import com.belderix.collages.ui.edit.stickers.scale.text.TextEditActivity;
import com.belderix.collages.ui.edit.stickers.scale.text.TextModel;
import com.belderix.collages.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker layer over the collage. It draws every sticker in view coordinates, later ones on
 * top. While active it takes all touches: a touch on a sticker selects it and its gesture goes to
 * the sticker's Controller, a touch elsewhere clears the selection. A tap on the sticker that was
 * already selected edits it: text opens the text screen, a tinted vector sticker the colour dialog.
 */
public class ImageViewRotate extends ImageView {
    // a new sticker's longer side, as a part of the view width
    private static final float NEW_STICKER_SIZE = 0.4f;
    /**
     * Offset of a duplicate, down and to the right, so it does not cover the original; converted
     * to pixels where it is used.
     */
    private static final float DUPLICATE_SHIFT_DP = 20;

    /**
     * Drawing order: the last one is drawn on top, so hit tests walk the list backwards.
     */
    private List<Controller> controllers = new ArrayList<>();
    /**
     * selected gets the border and the toolbar actions; touched gets the current gesture's events
     * and stays set after ACTION_UP until the next ACTION_DOWN.
     */
    private Controller selected;
    private Controller touched;
    // the text sticker the text screen was opened for
    private Controller editController;

    private StickerController enableListener;
    private boolean isActive = false;
    private boolean gridVisible = false;

    /**
     * Cleared once the finger moves past the touch slop or a second finger comes down; only a
     * gesture that keeps it true counts as a tap.
     */
    private boolean isTap;
    /**
     * Taken before select() changes the selection, so the first tap on a sticker only selects it
     * and the second tap edits it.
     */
    private boolean wasSelected;
    private PointF downPoint = new PointF();
    private int touchSlop;
    private Paint gridPaint = new Paint();

    public ImageViewRotate(Context context) {
        super(context);
        init();
    }

    public ImageViewRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewRotate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1);
    }

    /**
     * Square, like the collage under it: the render data takes the width as the side.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller offered side for both, e.g. 1080 by 1500 gives a 1080 by 1080 view.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image under the stickers is drawn first.
        super.onDraw(canvas);
        for (Controller controller : controllers) {
            controller.getItem().draw(canvas);
        }
        if (isActive && selected != null) {
            selected.drawBorder(canvas);
        }
        if (gridVisible) {
            // Two lines each way, at a third and two thirds of the side (i = 1, 2), giving a 3x3
            // grid.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(getWidth() * i / 3f, 0, getWidth() * i / 3f, getHeight(), gridPaint);
                canvas.drawLine(0, getHeight() * i / 3f, getWidth(), getHeight() * i / 3f, gridPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while inactive lets the touches reach the views below.
        if (!isActive) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = findController(event.getX(), event.getY());
                wasSelected = touched != null && touched == selected;
                isTap = true;
                downPoint.set(event.getX(), event.getY());
                // A touch on empty space gives null here, which clears the selection and the
                // border.
                select(touched);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downPoint.x, event.getY() - downPoint.y) > touchSlop) {
                    isTap = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isTap = false;
                break;
        }
        // Every action of the gesture, ACTION_UP included, is passed to the touched controller
        // before the tap is acted on.
        if (touched != null) {
            touched.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP && isTap && wasSelected) {
                onTap(touched);
            }
        }
        // Consuming every event while active keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * The selected sticker's handle first, then the stickers from the top down.
     */
    private Controller findController(float x, float y) {
        // The selected sticker's handle is tested first, so a handle that lies over another
        // sticker, or outside the sticker's own area, still goes to the selected one.
        if (selected != null && selected.isHandleContains(x, y)) {
            return selected;
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (controllers.get(i).isContains(x, y)) {
                return controllers.get(i);
            }
        }
        return null;
    }

    private void select(Controller controller) {
        selected = controller;
        if (enableListener != null) {
            // The listener learns only whether anything is selected, true or false.
            enableListener.onImageBorderSelected(controller != null);
        }
        invalidate();
    }

    private void onTap(Controller controller) {
        final ControllerItem item = controller.getItem();
        if (item instanceof TextControllerItem) {
            // Remembered so editTextSticker replaces this sticker when the text screen returns.
            editController = controller;
            TextEditActivity.show(getContext(), (TextControllerItem) item, this);
        }
        // -1 marks a sticker drawn in its own colours, which is not tinted
        if (item instanceof SvgItem && item.getColor() != -1) {
            ColorDialog dialog = new ColorDialog(getContext());
            dialog.setStartColor(item.getColor());
            dialog.setListener(new ColorDialog.Listener() {
                @Override
                public void applayColor(int color) {
                    item.setColor(color);
                }

                @Override
                public void applayColorFast(int color) {
                    item.setColor(color);
                }
            });
            dialog.show();
        }
    }

    /**
     * Before layout the width is 0, so the surface size is used and stickers added early are still
     * sized and centred.
     */
    private float getViewWidth() {
        return getWidth() > 0 ? getWidth() : Utils.getSurfaceSize(getContext()).width();
    }

    private float getViewHeight() {
        return getHeight() > 0 ? getHeight() : Utils.getSurfaceSize(getContext()).height();
    }

    private ControllerItem createItem(String path, int color) {
        ControllerItem item;
        // The extension check ignores case; any path not ending in .png is loaded as SVG.
        if (path.toLowerCase().endsWith(".png")) {
            item = new PngItem(path, getContext(), this);
        } else {
            item = new SvgItem(path, getContext(), this);
        }
        // Set after construction, so an SVG gets its fill applied (or its file read again for -1).
        item.setColor(color);
        return item;
    }

    /**
     * Puts a new sticker in the middle at its starting size and selects it.
     */
    private void addItem(ControllerItem item) {
        RectF rect = item.getRect();
        // For a view 1000 wide and a rect of 300x150: 1000 * 0.4 / 300 = 1.333, so the longer side
        // becomes 400 px.
        float scale = getViewWidth() * NEW_STICKER_SIZE / Math.max(rect.width(), rect.height());
        item.getMatrix().setScale(scale, scale);
        // The frame starts on the same matrix as the sticker.
        item.getMatrixBorder().set(item.getMatrix());

        Controller controller = new Controller(getContext());
        controller.setItem(item);
        controller.setView(this);
        // Centring comes after scaling, because it maps the rect centre through the matrix just
        // set.
        moveControllerToCenter(controller);
        addController(controller);
        select(controller);
    }

    public void addSvgByName(String path, int color) {
        addItem(createItem(path, color));
    }

    /**
     * Building the item reads and parses the file, so that runs on a new thread; addItem and the
     * listener run on the UI thread through post().
     */
    public void addControllerAsynch(final String path, final int color, final IBitmapLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ControllerItem item = createItem(path, color);
                post(new Runnable() {
                    @Override
                    public void run() {
                        addItem(item);
                        if (listener != null) {
                            listener.onBitmapLoadedComplete();
                        }
                    }
                });
            }
        }).start();
    }

    public void addTextSticker(TextModel model) {
        addItem(new TextControllerItem(model, getContext(), this));
    }

    /**
     * Replaces the text sticker last opened for editing, keeping its centre, angle and scale.
     */
    public void editTextSticker(TextModel model) {
        if (editController == null) {
            return;
        }
        ControllerItem old = editController.getItem();
        TextControllerItem item = new TextControllerItem(model, getContext(), this);
        // The centre offset is in own coordinates. Old rect 400 wide and new 600 wide give dx =
        // -100, so with preTranslate the new centre 300 is mapped as 200 was, the old centre,
        // before the old scale and turn apply.
        float dx = old.getRect().centerX() - item.getRect().centerX();
        float dy = old.getRect().centerY() - item.getRect().centerY();
        item.getMatrix().set(old.getMatrix());
        item.getMatrix().preTranslate(dx, dy);
        item.getMatrixBorder().set(old.getMatrixBorder());
        item.getMatrixBorder().preTranslate(dx, dy);
        // The same controller keeps its place in the list and its selection; only its item
        // changes.
        editController.setItem(item);
        invalidate();
    }

    public void addController(Controller controller) {
        controllers.add(controller);
        invalidate();
    }

    public List<Controller> getControllers() {
        return controllers;
    }

    public void moveControllerToCenter(Controller controller) {
        RectF rect = controller.getItem().getRect();
        float[] center = new float[]{rect.centerX(), rect.centerY()};
        // The rect centre in view coordinates. With the centre at 250,300 in a 1000x1000 view,
        // delta is a move by 250,200.
        controller.getItem().getMatrix().mapPoints(center);
        Matrix delta = new Matrix();
        delta.setTranslate(getViewWidth() / 2 - center[0], getViewHeight() / 2 - center[1]);
        controller.postConcat(delta);
        invalidate();
    }

    public void duplicateSelectedSvg() {
        if (selected == null) {
            return;
        }
        // copy() starts at identity, so the original's two matrices are copied over before the
        // shift.
        ControllerItem item = selected.getItem().copy();
        item.getMatrix().set(selected.getItem().getMatrix());
        item.getMatrixBorder().set(selected.getItem().getMatrixBorder());

        Controller controller = new Controller(getContext());
        controller.setItem(item);
        controller.setView(this);
        float shift = Utils.dpToPx(DUPLICATE_SHIFT_DP, getContext());
        Matrix delta = new Matrix();
        delta.setTranslate(shift, shift);
        controller.postConcat(delta);
        addController(controller);
        select(controller);
    }

    /**
     * Mirrors the selected sticker left to right, turning it over about its vertical axis.
     */
    public void alignSelectedSvg() {
        if (selected == null) {
            return;
        }
        if (getAnimation() != null) {
            // ends a running turn-over first, so that sticker is left fully mirrored
            getAnimation().cancel();
        }
        final ControllerItem item = selected.getItem();
        startAnimation(new AnimationScale() {
            @Override
            public void onScale(float scale) {
                // preScale about the rect centre in own coordinates turns the sticker over in
                // place, whatever its position and angle; only x is scaled, and only the sticker
                // matrix, not the frame.
                item.getMatrix().preScale(scale, 1, item.getRect().centerX(), item.getRect().centerY());
                invalidate();
            }
        });
    }

    public void removeSelectedSvg() {
        if (selected == null) {
            return;
        }
        // Taken out of the list before its resources are freed, so it is no longer drawn;
        // select(null) then clears the border and tells the listener.
        controllers.remove(selected);
        selected.getItem().recycle();
        select(null);
    }

    /**
     * Gives every sticker a short swing, to show they can be edited.
     */
    public void shakeItems() {
        new AnimationRotateShakeHandle() {
            @Override
            protected void onRotate(double delta) {
                for (Controller controller : controllers) {
                    RectF rect = controller.getItem().getRect();
                    // Each sticker turns about its own centre in view coordinates, found again on
                    // every step because the previous step moved it.
                    float[] center = new float[]{rect.centerX(), rect.centerY()};
                    controller.getItem().getMatrix().mapPoints(center);
                    Matrix rotate = new Matrix();
                    rotate.setRotate((float) delta, center[0], center[1]);
                    controller.postConcat(rotate);
                }
                invalidate();
            }
        }.start();
    }

    public void setActive(boolean active) {
        this.isActive = active;
        invalidate();
    }

    public void setEnableListener(StickerController enableListener) {
        this.enableListener = enableListener;
    }

    /**
     * Ends the gesture and clears the selection.
     */
    public void lastTouchOff() {
        // Clearing touched stops the rest of the current gesture from reaching a controller.
        touched = null;
        select(null);
    }

    public void onResume() {
        invalidate();
    }

    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
        invalidate();
    }

    public boolean getGridVisible() {
        return gridVisible;
    }
}
