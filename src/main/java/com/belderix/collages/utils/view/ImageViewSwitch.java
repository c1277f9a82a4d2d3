/*
 * Overlay for dragging one collage area's image onto another area so that the two swap.
 * onDragStart records the source area and turns the overlay on. Each onTouchEventForce call moves
 * a square lens under the finger and draws the source bitmap scaled into it. On up, cancel or
 * outside, it finds the area under the point, swaps image, render buffer, URI and enabled flag
 * between the two areas, asks the activity to render and broadcasts AREAS_SWITCHED. Every event is
 * also passed on to the paired ImageViewSwitchBg so it can highlight areas.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.collages.R;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.opengl.scene.types.FrameBufferRender;
import com.belderix.collages.utils.Utils;

public class ImageViewSwitch extends View {

    /**
     * Action of the broadcast sent after two areas have swapped content.
     */
    public static final String AREAS_SWITCHED = "com.stiml.collages.utils.view.ImageViewSwitch_AREAS_SWITCHED";

    private Paint paint = new Paint();
    RectF outerRect = new RectF();
    private RectF rect = new RectF();
    private AreaGl area;

    private ImageViewSwitchBg bgView;

    /**
     * True from onDragStart until an ending event. It controls both drawing and whether touches
     * are consumed.
     */
    private boolean isVisible = false;

    public ImageViewSwitch(Context context) {
        super(context);
        init();
    }

    public ImageViewSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (isVisible) {
            // Fills the lens square with the paint's colour, then clips so the scaled bitmap
            // cannot spill outside the square.
            canvas.drawRect(rect, paint);
            canvas.clipRect(rect);

            Bitmap bitmapBase = area.getBitmapBase();
            if (bitmapBase!=null && !bitmapBase.isRecycled()) {
                outerRect.set(0,0,bitmapBase.getWidth(),bitmapBase.getHeight());
                // When the result is null, the bitmap is not drawn.
                RectF dstRect = Utils.getOuterRect(rect,outerRect);
                if (dstRect!=null) {
                    try {
                        canvas.drawBitmap(bitmapBase, null, dstRect, paint);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The view is square, with a side equal to the smaller of the two sizes offered by the
        // parent.
        int size = (parentWidth <= parentHeight ? parentWidth : parentHeight);
        setMeasuredDimension(size,size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed only while a drag is in progress.
        return isVisible;
    }

    public void onDragStart(AreaGl area, MotionEvent event) {
        isVisible = true;
        this.area = area;
        // Zero offsets use the event coordinates as they are, so the lens appears at the start
        // point right away.
        onTouchEventForce(event,0,0);
        if (bgView!=null)
            bgView.setInitArea(area);
    }

    private void onFinish(AreaGl area2) {
        // Nothing happens when either area is null or when the drop lands back on the source area.
        if (area!=null && area2!=null && area2!= area) {

            // Both scales are reset to 1 before the swap, so any zoom set on either area is lost.
            area.getMatrixController().matrix.setScale(1,1);
            area2.getMatrixController().matrix.setScale(1,1);

            // area2's values are saved first, then overwritten with the source's, then handed to
            // the source. This is a plain swap through temporaries.
            Bitmap bitmapBase = area2.getBitmapBase();
            FrameBufferRender frameBufferRender = area2.getFrameBufferRender();
            String imageUri = area2.getImageUri();
            boolean isEnable = area2.isEnable();

            area2.setImageBitmapSize(area.getBitmapBase());
            area2.setFrameBufferRender(area.getFrameBufferRender());
            area2.setImageUri(area.getImageUri());
            area2.setEnable(area.isEnable());
            area2.updatePosition();

            area.setImageBitmapSize(bitmapBase);
            area.setFrameBufferRender(frameBufferRender);
            area.setImageUri(imageUri);
            area.setEnable(isEnable);
            area.updatePosition();

            ((EditActivity)getContext()).requestRender();
            getContext().sendBroadcast(new Intent(AREAS_SWITCHED));
        }
    }

    public void onTouchEventForce(MotionEvent event, int left, int top) {
        float x = event.getX()-left;
        float y = event.getY()-top;

        // Integer division: the half size is a tenth of the width, so for a 1005px view it is 100
        // and the square is 200px wide.
        float halfSize = getWidth()/10;
        rect.set(x-halfSize,y-halfSize,x+halfSize,y+halfSize);

        // The drag ends only once. Later events see isVisible false and skip the swap.
        if (isVisible && (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_OUTSIDE ||
                event.getAction() == MotionEvent.ACTION_UP)) {
            isVisible = false;

            if (getContext() instanceof EditActivity && ((EditActivity)getContext()).getEditGLSurfaceView()!=null) {

                AreaGl area2 = ((EditActivity)getContext()).getEditGLSurfaceView().getAreaGlAtPoint(x,y);

                // Errors from the swap are printed and swallowed, so the views below are still
                // refreshed.
                try {
                    onFinish(area2);
                }catch (Throwable e){
                    e.printStackTrace();
                }

                forceValidate();
            }
        }

        // Posted on every event so the lens follows the finger.
        postInvalidate();

        // The updated isVisible is passed on, so the background drops its highlight when the drag
        // ends.
        if (bgView!= null) {
            bgView.updateArea(event,left,top,isVisible);
        }
    }

    /**
     * Invalidates this view, the background view, the parent and the base_frame view, each inside
     * its own try, so a failure in one step (for example a parent that is not a ViewGroup) does
     * not skip the rest.
     */
    private void forceValidate(){

        try {
            invalidate();
            postInvalidate();
        }catch (Throwable e){
            e.printStackTrace();
        }

        try {
            if (bgView != null) {
                bgView.invalidate();
                bgView.postInvalidate();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        try {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.invalidate();
                parent.postInvalidate();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        try {
            View baseFrame = ((EditActivity)getContext()).findViewById(R.id.base_frame);
            if (baseFrame!=null){
                baseFrame.invalidate();
                baseFrame.postInvalidate();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    public void setBgView(ImageViewSwitchBg bgView) {
        this.bgView = bgView;
    }
}
