/*
 * Highlights areas during a swap drag, on top of the ImageView's own content. setInitArea records
 * the source area. updateArea hit-tests the scene's areas at the finger and stores the area found
 * along with the visibility flag. onDraw paints the source area in a light colour and then the
 * area under the finger in a translucent shade. Each area is rasterised from its margin-helper
 * path with rounded corners, with the collage margins cut out.
 */
package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.opengl.scene.SceneObjectGL;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.utils.Utils;

import java.util.List;

public class ImageViewSwitchBg extends ImageView {

    private static final int COLOR_SHADOW = Color.parseColor("#80000000");
    private static final int COLOR_INIT = Color.parseColor("#cfd8dc");

    /**
     * The source stays stored after a drag ends; only isVisible hides it.
     */
    private AreaGl areaGlInit;
    private AreaGl areaGlCurrent;
    private boolean isVisible = false;

    public ImageViewSwitchBg(Context context) {
        super(context);
    }

    public ImageViewSwitchBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewSwitchBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isVisible) {
            drawArea(canvas,areaGlInit, COLOR_INIT);
            // Drawn second, so when the finger is over the source area the shade lies on top of
            // the light fill.
            drawArea(canvas,areaGlCurrent, COLOR_SHADOW);
        }
    }

    private void drawArea(Canvas canvas,AreaGl area, int color){

        if (area!=null &&
                area.getMarginHelper()!=null &&
                canvas!=null ) {

            int width = getWidth();

            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setAntiAlias(true);

            // The path is requested at this view's pixel size, so its coordinates match the
            // canvas.
            Path path = area.getMarginHelper().getPath(getWidth(),getHeight());

            // bounds
            RectF bounds = null;
            if (path!=null) {
                bounds = new RectF();
                path.computeBounds(bounds, true);
            }

            if (bounds!=null){

                try {
                    // bitmap
                    Bitmap marginBitmap = Bitmap.createBitmap((int) bounds.width() + 1,
                            (int) bounds.height() + 1,
                            Bitmap.Config.ARGB_8888);

                    // area mask
                    Canvas marginCanvas = new Canvas(marginBitmap);
                    // Moves the path's top-left corner to the bitmap's origin.
                    marginCanvas.translate(-bounds.left, -bounds.top);
                    // The corner radius is half the shorter side times the area's rounded factor.
                    // Bounds of 200x100 with a factor of 0.2 give a radius of 10.
                    float radius = Math.min(bounds.width(), bounds.height()) / 2f;
                    float rounded = area.getRounded();
                    paint.setPathEffect(new CornerPathEffect(radius * rounded));
                    marginCanvas.drawPath(path, paint);


                    // The model's margin is a fraction of the view width; for example, 0.02 on a
                    // 500px view gives a 10px stroke.
                    double margins = ((EditActivity) getContext()).getModel().getMargins() * width;

                    // cut the margins out of the mask
                    if (margins > 0) {
                        paint.setColor(color);
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth((float) margins);
                        paint.setColor(Color.BLACK);
                        // DST_OUT erases the mask wherever the stroke lands, so the colour does
                        // not matter, only its alpha. The stroke is centred on the path and keeps
                        // the corner effect, so it removes half its width inside the rounded
                        // outline.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                        marginCanvas.drawPath(path, paint);
                        Utils.drawPathFix(marginCanvas, path, paint);
                    }

                    // draw
                    Paint p2 = new Paint();
                    p2.setAntiAlias(true);
                    p2.setDither(true);
                    p2.setFilterBitmap(true);
                    // The mask is drawn back at the bounds offset and recycled at once; a new one
                    // is built on every draw.
                    canvas.drawBitmap(marginBitmap, bounds.left, bounds.top, p2);
                    marginBitmap.recycle();

                } catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int size = (parentWidth <= parentHeight ? parentWidth : parentHeight);
        setMeasuredDimension(size,size);
    }

    public void setInitArea(AreaGl area){
        areaGlInit = area;
    }

    public void updateArea(MotionEvent event, int left, int top,boolean isVisible) {

        float x = event.getX()-left;
        float y = event.getY()-top;

        EditActivity editActivity = (EditActivity) getContext();
        // If the scene is not ready, the method returns before touching any state, so the previous
        // area and visibility are kept.
        if (editActivity.getEditGLSurfaceView()==null ||
                editActivity.getEditGLSurfaceView().getSceneGL()==null||
                editActivity.getEditGLSurfaceView().getSceneGL().getSceneObjects()==null)
            return;

        List<SceneObjectGL> list = editActivity.getEditGLSurfaceView().getSceneGL().getSceneObjects();
        areaGlCurrent = null;
        // The first AreaGl in scene order that contains the point is used; if none does, the
        // current area stays null.
        for (SceneObjectGL sceneObjectGL: list){
            if (sceneObjectGL instanceof AreaGl) {
                AreaGl areaGl = (AreaGl) sceneObjectGL;
                if (areaGl.isContains(x, y)){
                    areaGlCurrent = areaGl;
                    break;
                }
            }
        }

        this.isVisible = isVisible;

        postInvalidate();
    }
}
