/*
 * onMeasure makes the view a square of the smaller offered side. onDraw draws the image, then asks
 * the hosting EditActivity for the active area and paints that area's outline into an offscreen
 * layer.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.utils.Utils;

/**
 * Square overlay on the scene. While a panel edits the active area (isEditPanel), it outlines
 * that area's visible shape: the path with its rounded corners, inside the margin.
 */
public class ImageViewSquare extends ImageView {

    private static final int COLOR_SELECTION = Color.parseColor("#cfd8dc");

    /**
     * The paint is reused by every onDraw and reset at its start, so no setting, including the
     * CLEAR mode, carries over from the last frame.
     */
    private Paint paint = new Paint();

    public ImageViewSquare(Context context) {
        super(context);
    }

    public ImageViewSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view must sit in an EditActivity, or this cast throws.
        EditActivity editActivity = (EditActivity) getContext();
        AreaGl area = editActivity.getEditGLSurfaceView().getSceneGL().getActiveArea();
        if (!editActivity.isEditPanel || area == null) {
            return;
        }
        Path path = area.getMarginHelper().getPath(getWidth(), getHeight());
        RectF bounds = new RectF();
        // The bounds of the raw path give the side lengths used for the corner radius.
        path.computeBounds(bounds, true);

        // The same corner radius as the area's mask: rounded × half the shorter side.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // For example, bounds of 400 × 300 with rounded 0.2 give a radius of 300 / 2 × 0.2 = 30
        // px.
        paint.setPathEffect(new CornerPathEffect(Math.min(bounds.width(), bounds.height()) / 2 * area.getRounded()));
        Path shape = new Path();
        // getFillPath bakes the rounded corners into shape, so the clip and the strokes below
        // follow them.
        paint.getFillPath(path, shape);

        // Clipped to the shape, a stroke centred on it shows only its inner half. The margin band
        // (half the margin) is cleared again, leaving the outline along the visible edge.
        float margin = (float) area.getMarginHelper().getMargin() * getWidth();
        float outline = Utils.dpToPx(3, getContext());
        // The outline is drawn into its own layer so that the CLEAR below erases only the outline,
        // not the image under it.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.save();
        canvas.clipPath(shape);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(COLOR_SELECTION);
        // For example, with a 20 px margin and a 6 px outline the stroke is 32 px wide with 16 px
        // inside the edge; clearing a 20 px stroke removes the inner 10 px, leaving a 6 px band
        // from 10 to 16 px inside the edge.
        paint.setStrokeWidth(margin + 2 * outline);
        canvas.drawPath(shape, paint);
        canvas.restore();
        // With no margin nothing is cleared, and the band runs along the edge itself.
        if (margin > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(margin);
            canvas.drawPath(shape, paint);
        }
        // Pairs with saveLayer and composites the layer onto the view.
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The spec modes are ignored, so 1080 × 1500 gives 1080 × 1080.
        int size = (parentWidth <= parentHeight ? parentWidth : parentHeight);
        setMeasuredDimension(size, size);
    }
}
