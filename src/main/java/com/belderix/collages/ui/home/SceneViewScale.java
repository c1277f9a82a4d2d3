/*
 * Draws the shapes of an Areas object as PathPreview scene objects inside a square view. All paths
 * live in an AREA_WIDTH by AREA_WIDTH logical space. setAreas rebuilds the scene's objects,
 * creating any missing path at that size and storing it on its area. onDraw fits that space into
 * the view, shrinks it around the centre, clips it, and then lets SceneView draw. The pressed
 * state recolours the previews.
 */
package com.belderix.collages.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import com.belderix.collages.managers.scene.SceneObject;
import com.belderix.collages.managers.scene.SceneView;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.picker.model.AreaHelper;

public class SceneViewScale extends SceneView{

    /**
     * Side of the logical square in which paths are built and drawn. It is static, so every
     * instance shares it.
     */
    public static int AREA_WIDTH = 100;
    /**
     * Example: 100 logical units shrink to 79 around the centre (50,50), leaving a margin of 10.5
     * units on each side.
     */
    public static final float SCALE_PERCENT = 0.790f;
    public static final double STROKE_WIDTH_PERCENT = 0.06;
    private Areas areas;
    private RectF rectArea = new RectF();
    private RectF rectCanvas = new RectF();

    public SceneViewScale(Context context) {
        super(context);
    }

    public SceneViewScale(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SceneViewScale(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Uses the darker colour while pressed. Only PathPreview objects are recoloured, and
     * invalidate redraws them with the new colour.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int color = Color.parseColor("#455a64");
        if (isPressed()) {
            color = Color.parseColor("#404A56");
        }
        for (SceneObject object : getScene().getSceneObjects()) {
            if (object instanceof PathPreview) {
                ((PathPreview) object).setColor(color);
            }
        }
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = new Matrix();
        rectArea.set(0, 0, AREA_WIDTH, AREA_WIDTH);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            rectCanvas.set(0, 0, getWidth(), getHeight());
        }else{
            int width = this.getWidth();
            int height = this.getHeight();
            rectCanvas.set(0, 0, width, height);
        }
        // CENTER keeps the aspect ratio. For example, a 300x200 view scales by min(3,2)=2, and x
        // is offset by (300-200)/2=50, so the area spans x 50..250.
        matrix.setRectToRect(rectArea, rectCanvas, Matrix.ScaleToFit.CENTER);
        canvas.concat(matrix);
        canvas.scale(SCALE_PERCENT,SCALE_PERCENT,AREA_WIDTH/2, AREA_WIDTH/2);
        // The clip passes through the scale above, so it ends up as the shrunken square,
        // 10.5..89.5 in logical units.
        canvas.clipRect((int) rectArea.left, (int) rectArea.top, (int) rectArea.right, (int) rectArea.bottom);
        super.onDraw(canvas);

    }

    // Keeps the view square: the height follows the width.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Rebuilds only when a different Areas object is passed. The same object, even with changed
     * contents, is skipped. areas must not be null.
     */
    public void setAreas(Areas areas) {
        if (areas != this.areas) {
            this.areas = areas;
            getScene().removeAllSceneObjects();
            int width = AREA_WIDTH;
            for (Areas.Area area : areas.getAreas()) {
                Path path = area.getPath();
                if (path == null) {
                    // The path is built for the AREA_WIDTH square and cached on the area, so later
                    // calls and other views reuse it.
                    path = AreaHelper.createPath(area, width, width, getContext());
                    area.setPath(path);
                }
                // An area whose path is still null after createPath gets no preview.
                if (area.getPath() != null) {
                    PathPreview pathPreview = new PathPreview(path);
                    pathPreview.setArea(area);
                    getScene().addSceneObject(pathPreview);
                }
            }
        }
    }

}
