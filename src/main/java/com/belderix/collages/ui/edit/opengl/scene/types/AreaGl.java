/*
 * Represents one picture cell of the collage in the GL scene. setArea builds a MarginHelper for
 * the cell, and updatePath turns its outline into a mask bitmap for the GPUImageMaskFilter, a clip
 * Region for hit tests and a quad in GL coordinates set through setCube. Images arrive through
 * setImageBitmap or changeImage, which size the inner rect from the path bounds. Each frame first
 * advances any running GlAnimation and then takes its texture from the attached FrameBufferRender.
 * Gestures map to actions: a double tap resets the matrix or plays a shake, a long press starts a
 * drag, and a single tap opens the arc menu.
 */
package com.belderix.collages.ui.edit.opengl.scene.types;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

import com.belderix.collages.R;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.backgrounds.AreaGlData;
import com.belderix.collages.ui.edit.opengl.scene.DenayAnimation;
import com.belderix.collages.ui.edit.opengl.scene.DenayAnimationRotate;
import com.belderix.collages.ui.edit.opengl.scene.GlAnimation;
import com.belderix.collages.ui.edit.rotate.RotateController;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.filters.GPUImageMaskFilter;
import com.belderix.collages.utils.view.MarginHelper;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class AreaGl extends FilteredRenderFixedSize {
    public static final String EVENT_ON_DOUBLE_TAP = "AreaGl_onDoubleTap";
    private Context context;
    private FrameBufferRender frameBufferRender;
    private GlAnimation animation;
    private Bitmap bitmapBase;
    private String imagePath;
    private Areas.Area area;
    private MarginHelper marginHelper;
    /**
     * Corner rounding factor: updatePath multiplies half of the shorter border side by it to get
     * the corner radius.
     */
    private float rounded = 0;
    private float shadow;

    private Path path;
    /**
     * Bounds of the current outline in surface pixels, recomputed by updatePath; null until a path
     * exists.
     */
    public RectF pathBorder;
    private Region pathRect;
    protected GPUImageMaskFilter filterArea;
    /**
     * Latest surface size from onSurfaceChanged, used to map touch points into externalRect space.
     */
    private RectF newExternalRect;

    public AreaGl(Context context) {
        super(context);
        this.context = context;
        // The mask filter is installed through super.setFilter because this class's own setFilter
        // ignores its argument; its mix starts at 0.
        filterArea = new GPUImageMaskFilter();
        filterArea.setMix(0);
        super.setFilter(filterArea);
        this.filter = filterArea;

    }

    private void normalizeMatrix() {
        // mapRadius(1) gives the matrix's scale factor, and anything above 3 is scaled back around
        // the inner rect centre. For example, radius 6 gets a 0.5 pre-scale, which leaves 3.
        float radius = matrix.mapRadius(1);
        if (radius > 3) {
            matrix.preScale(3 / radius, 3 / radius, innerRect.centerX(), innerRect.centerY());
        }
    }

    private void updateCUBE() {
        RectF rectF = new RectF(pathBorder);
        float left = rectF.left;
        float right = rectF.right;
        float top = rectF.top;
        float bottom = rectF.bottom;
        // For example, externalRect 1000x800 with a border from (250, 200) to (750, 600) gives
        // 0.25 and 0.75 on each axis. These become x from -0.5 to 0.5 and, after the flip, y from
        // 0.5 at the top to -0.5 at the bottom.
        left /= externalRect.width();
        right /= externalRect.width();
        top /= externalRect.height();
        bottom /= externalRect.height();

        // map to GL coordinates, y axis pointing up
        float x_1 = 2 * left - 1;
        float x_2 = 2 * right - 1;
        float y_1 = 2 * top - 1;
        float y_2 = 2 * bottom - 1;
        y_1 *= -1;
        y_2 *= -1;


        float cube[] = new float[]{
                x_1, y_2,
                x_2, y_2,


                x_1, y_1,
                x_2, y_1,

        };

        setCube(cube);

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                adjustImageScaling();
            }
        });

    }

    public void changeImage(Bitmap bitmap){
        // Needs a FrameBufferRender set first. It clears that render's previous image, resets its
        // filter, brightness, contrast, exposure, sharpness and alpha blend to neutral values and
        // marks it dirty. It then sizes this area for the bitmap and resets the matrix to
        // identity.
        FrameBufferRender f=getFrameBufferRender();
        f.deleteImage();
        f.setImageBitmap(bitmap);
        f.setFilterStatic(new GPUImageFilter());
        f.setBrightness(0);
        f.setContrast(1);
        f.setExposure(0);
        f.setSharpeness(0);
        f.setAlphaBlend(0);
        f.setDirty(true);

        setImageBitmap(bitmap);
        getMatrixController().matrix.setScale(1,1);
        updatePosition();
    }

    public Areas.Area getArea() {
        return area;
    }

    public AreaGlData getAreaGlData() {
        // Builds a snapshot for saving: the area is copied and the matrix is stored as its nine
        // values.
        AreaGlData data = new AreaGlData();
        data.setArea(new Areas.Area(area));
        data.setMarginData(new AreaGlData.MarginData(marginHelper.getMargin(), marginHelper.getScale(), marginHelper.getScaleX(), marginHelper.getScaleY(), marginHelper.getScaleResult()));
        data.setRounded(rounded);
        data.setShadow(shadow);
        float[] values=new float[9];
        matrix.getValues(values);
        data.setMatrix(values);
        data.setImagePath(imagePath);
        data.setFrameBufferRenderData(frameBufferRender.getFrameBufferRenderData());
        return data;
    }

    public Bitmap getBitmapBase() {
        return bitmapBase;
    }

    public FrameBufferRender getFrameBufferRender() {
        return frameBufferRender;
    }

    public String getImageUri() {
        return imagePath;
    }

    public MarginHelper getMarginHelper() {
        return marginHelper;
    }

    public RectF getPathBorder() {
        return pathBorder;
    }

    public float getRounded() {
        return rounded;
    }

    @Override
    public boolean isContains(float x, float y) {
        if (newExternalRect != null && externalRect != null) {
            // For example, a 500x400 surface and a 1000x800 externalRect map a touch at (100, 50)
            // to (200, 100) before the region test, which truncates to ints.
            float[] pos = new float[]{x, y};
            Matrix matrix = new Matrix();
            matrix.setRectToRect(newExternalRect, externalRect, Matrix.ScaleToFit.FILL);
            matrix.mapPoints(pos);
            x = pos[0];
            y = pos[1];

        }
        // Returns false until updatePath has built the region.
        if (pathRect != null)
            return pathRect.contains((int) x, (int) y);

        return false;
    }

    @Override
    protected void onDoubleTap() {
        if (isEnable()) {
            // An untransformed image has nothing to reset, so a shake shows the tap was received.
            // Otherwise setScale(1, 1) replaces the whole matrix with identity and a broadcast
            // announces the reset.
            if (matrix.isIdentity()) {
                animation = new DenayAnimation(this);
                setAnimation(animation);
                animation.start();
            } else {
                matrix.setScale(1, 1);
                context.sendBroadcast(new Intent(EVENT_ON_DOUBLE_TAP));
                updatePosition();
            }

        }


    }

    @SuppressLint("WrongCall")
    @Override
    public void onDrawFrame(GL10 gl) {
        // Advancing the animation before drawing lets this frame show the new matrix, and the
        // texture id is refreshed from the frame buffer on every frame.
        if (animation != null) animation.onDraw();
        if (frameBufferRender != null)
            mGLTextureId = frameBufferRender.getFrameBuffer();

             super.onDrawFrame(gl);

    }

    @Override
    protected void onLongPress(MotionEvent e) {
        // Disabled areas, such as those set by setEmpty, neither start a drag nor get the base
        // long-press handling.
        if (isEnable()) {
            if (context instanceof EditActivity) {
                EditActivity editActivity = (EditActivity) context;
                Log.e("TAG","onLongPress");
                editActivity.onDragStart(e, this);
            }
            super.onLongPress(e);
        }
    }

    @Override
    protected void onSingleTapConfirmed(MotionEvent e) {
        // Unlike a long press, the menu is not gated on isEnable, only on the activity being out
        // of edit mode.
        if (context instanceof EditActivity) {
            EditActivity editActivity = (EditActivity) context;
            if (!editActivity.isInEditMode()) {
                editActivity.getArcMenu().onShowMenu(e, this);
            }
        }
        super.onSingleTapConfirmed(e);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        newExternalRect = new RectF(0, 0, width, height);

        super.onSurfaceChanged(gl, width, height);
    }

    public void restoreRotate() {
        // Gets the rotation in degrees; angleDif is its distance from the round angle. For
        // example, 92.5 against a round angle of 90 gives 2.5.
        double angleInitial = Utils.getRotate(matrix) * 180 / Math.PI;

        double rnd = RotateController.getRoundAngle(angleInitial);
        double angleDif = -rnd;
        angleDif += angleInitial;

            // When the area is already on a round angle, a shake is played instead, unless an
            // animation is running. The shake's default roundAngle mode snaps the area back to the
            // round angle on its last step.
            if (Math.abs(angleDif) <= 0.01) {

                    if (animation == null) {
                        animation = new DenayAnimationRotate(this);
                        setAnimation(animation);
                        animation.start();
                    }

            } else {

                // Otherwise the area is turned straight onto the round angle, with the sign
                // flipped for a mirrored matrix.
                float[] v=new float[9];
                matrix.getValues(v);

                // a mirrored matrix rotates the other way
                angleDif = v[Matrix.MSCALE_X]* v[Matrix.MSCALE_Y] < 0 ? angleDif * -1 : angleDif;

                matrixController.onRotationForce(Math.PI * angleDif / 180, null, null);
                updatePosition();
            }

    }

    public void setAnimation(GlAnimation animation) {
        this.animation = animation;
        if (animation != null) {
            animation.setOnFinishListener(new GlAnimation.OnFinishListener() {
                @Override
                public void onFinish() {
                    // Clearing the field stops onDrawFrame from driving the finished animation and
                    // lets restoreRotate start a new one.
                    AreaGl.this.animation = null;
                }
            });
        }
    }

    public void setArea(Areas.Area area) {
        this.area = area;
        // Must run before any image or path call: updatePath uses marginHelper, and without it the
        // resulting exception is only logged.
        marginHelper = new MarginHelper(area, context);
        double margin = 0;
        if (context instanceof EditActivity) {
            EditActivity editActivity = (EditActivity) context;
            // The margin comes from the activity's model; other contexts get 0.
            margin = editActivity.getModel().getMargins();
        }
        marginHelper.setMargins(margin);
        updatePath();

    }

    public void setEmpty() {
        Drawable drawable = context.getResources().getDrawable(R.drawable.edit_empty_area);
        // copy gives a separate immutable bitmap, so setImageBitmap's later recycle of the old
        // base never touches the drawable's own bitmap.
        Bitmap bitmap=((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        changeImage(bitmap);

        setImageUri(null);
        // Disabling blocks double tap and long press on the placeholder.
        setEnable(false);
    }



    /**
     * Ignores outside filters, so the mask filter installed in the constructor stays in place.
     */
    @Override
    public void setFilter(GPUImageFilter filter) {

    }

    public void setFrameBufferRender(FrameBufferRender frameBufferRender) {
        this.frameBufferRender = frameBufferRender;
    }

    @Override
    public void setImageBitmap(Bitmap base) {
        // Recycles the previous base bitmap, so callers must not use it afterwards.
        if(bitmapBase!=null && !bitmapBase.isRecycled()) bitmapBase.recycle();
        bitmapBase = base;
        if(pathBorder!=null){
            // For example, externalRect 1000x800 and a 500x200 border give min(2, 4) = 2, plus
            // 0.01. The border is then taken as 1005x402 when Utils.getOuterRect sizes the inner
            // rect against the image.
            float scale= Math.min(externalRect.width()*1f/pathBorder.width(),externalRect.height()*1f/pathBorder.height());
            scale+=0.01F;
            RectF rectSumFix=new RectF(0,0,pathBorder.width()*scale,pathBorder.height()*scale);
            RectF rectImageSize=new RectF(0,0,base.getWidth(),base.getHeight());
            RectF rect=Utils.getOuterRect(rectSumFix,rectImageSize);
            matrixController.setScaleXTranslate(scale);
            matrixController.setScaleYTranslate(scale);
            setInnerRect(rect);
        }
        super.setImageBitmap(base);
        updatePath();
    }

    public void setImageBitmapSize(Bitmap base) {
        // Does the same sizing as setImageBitmap, but neither recycles the old bitmap nor hands
        // the new one to the base class.
        bitmapBase = base;

        if(pathBorder!=null){
            float scale= Math.min(externalRect.width()*1f/pathBorder.width(),externalRect.height()*1f/pathBorder.height());
            scale+=0.01F;
            RectF rectSumFix=new RectF(0,0,pathBorder.width()*scale,pathBorder.height()*scale);
            RectF rectImageSize=new RectF(0,0,base.getWidth(),base.getHeight());
            RectF rect=Utils.getOuterRect(rectSumFix,rectImageSize);
            matrixController.setScaleXTranslate(scale);
            matrixController.setScaleYTranslate(scale);
            setInnerRect(rect);
        }

        updatePath();
    }


    public void setImageUri(String imagePath) {
        this.imagePath = imagePath;

    }

    public void setMatrix(Matrix matrix) {
       matrixController.matrix.set(matrix);
    }

    public void setRounded(float rounded) {
        this.rounded = rounded;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }

    @Override
    protected void stretchFixes(Matrix matrix) {

        // For example, externalRect 1000x800 and a 500x200 border give 2 and 4, with a max of 4. x
        // is then scaled by 4/4 = 1 and y by 4/2 = 2 before the base class applies its own fixes.
        float widthScale = externalRect.width() * 1f / pathBorder.width();
        float heightScale = externalRect.height() * 1f / pathBorder.height();
        float maxScale = Math.max(widthScale, heightScale);

        matrix.postScale(1 / (heightScale / maxScale), 1 / (widthScale / maxScale));
        super.stretchFixes(matrix);
    }


    public void updatePath() {
        try {
            RectF oldPathBorder = null;
            if (path != null) {
                oldPathBorder = new RectF();
                path.computeBounds(oldPathBorder, true);
            }


            path = marginHelper.getPath(externalRect.width(), externalRect.height());

            RectF rectFBorder = null;
            if (path != null) {
                rectFBorder = new RectF();
                path.computeBounds(rectFBorder, true);
            }
            Matrix matrixPath = new Matrix();
            if (rectFBorder != null && oldPathBorder != null) {
                matrixPath.setRectToRect(oldPathBorder, rectFBorder, Matrix.ScaleToFit.CENTER);
            }
            if (externalRect != null && path != null) {


                // Mask failures, such as a zero-width border making createBitmap throw, are caught
                // here so the hit region, quad and scale below still update.
                try {
                    // mask bitmap of the area shape for the filter
                    int width = (int) rectFBorder.width();
                    int height = (int) rectFBorder.height();
                    Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mask);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    if (rectFBorder != null) {

                        // For example, a 400x300 border with rounded 0.5 gives a corner radius of
                        // 75.
                        float rounded = Math.min(rectFBorder.width(), rectFBorder.height()) / 2 * this.rounded;
                        paint.setPathEffect(new CornerPathEffect(rounded));
                    }
                    // Shifts the path so the top-left of its bounds lands at the mask's origin.
                    canvas.translate(-rectFBorder.left, -rectFBorder.top);
                    canvas.drawPath(path, paint);
                    if (getMarginHelper().getMargin() > 0) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth((float) getMarginHelper().getMargin() * externalRect.width());
                        // DST_OUT erases wherever the stroke falls, cutting a band centred on the
                        // outline out of the shape. For example, margin 0.01 on a 1000-wide
                        // surface gives a 10 px stroke.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        canvas.drawPath(path, paint);
                        Utils.drawPathFix(canvas, path, paint);

                    }
                    filterArea.setBitmap(mask);


                } catch (Throwable e) {
                    e.printStackTrace();
                }
                this.pathBorder = new RectF();

                this.path.computeBounds(this.pathBorder, true);
                this.pathRect = new Region();
                // The region is the path clipped to its integer bounds, and isContains tests
                // against it.
                pathRect.setPath(path, new Region((int) pathBorder.left, (int) pathBorder.top, (int) pathBorder.right, (int) pathBorder.bottom));
                updateCUBE();


                // scale that fits the path border into the surface
                float widthScale = 1f * externalRect.width() / pathBorder.width();
                float heightScale = 1f * externalRect.height() / pathBorder.height();

                float fitScale = Math.min(widthScale, heightScale);
                float maxScale=fitScale+0.01F;

                // Uses the same fit-plus-0.01 scale as setImageBitmap, now taken from the new
                // border.
                matrixController.setScaleXTranslate(maxScale);
                matrixController.setScaleYTranslate(maxScale);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void updatePosition() {
        super.updatePosition();
    }

}
