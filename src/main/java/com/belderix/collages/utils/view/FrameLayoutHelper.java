package com.belderix.collages.utils.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.belderix.collages.R;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.opengl.EditGLSurfaceView;
import com.belderix.collages.utils.Utils;

/**
 * FrameLayoutHelper for Help Pin in EditActivity
 */
public class FrameLayoutHelper extends FrameLayout {

    public FrameLayoutHelper(Context context) {
        super(context);
    }

    public FrameLayoutHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * FrameLayout constructor.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *                 reference to a style resource that supplies default values for
     *                 the view. Can be 0 to not look for defaults.
     */
    public FrameLayoutHelper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * FrameLayout constructor.
     *
     * @param context     The Context the view is running in, through which it can
     *                    access the current theme, resources, etc.
     * @param attrs       The attributes of the XML tag that is inflating the view.
     * @param defStyle    An attribute in the current theme that contains a
     *                    reference to a style resource that supplies default values for
     *                    the view. Can be 0 to not look for defaults.
     * @param defStyleRes resource identifier of a style resource that
     *                    supplies default values for the view, used only if
     *                    defStyle is 0 or can not be found in the theme. Can be 0
     *                    to not look for defaults.
     */
    public FrameLayoutHelper(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Centers pView on (pX, pY) through its margins. It is measured unconstrained first so its
     * natural size is known. The view must carry FrameLayout params.
     */
    private void setViewPosition(int pX, int pY, View pView) {
        final int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Now we call again onMeasure()
        pView.measure(spec, spec);
        LayoutParams lp = (LayoutParams) pView.getLayoutParams();
        // For example, a 40x60 view at (200, 300) gets left margin 180 and top margin 270.
        lp.leftMargin = pX - pView.getMeasuredWidth() / 2;
        lp.topMargin = pY - pView.getMeasuredHeight() / 2;
        pView.setLayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            Context context = getContext();
            if (context instanceof EditActivity) {
                EditGLSurfaceView editGLSurfaceView = ((EditActivity) context).getEditGLSurfaceView();
                // Uses only the first area. An empty list throws, and that is caught below.
                MarginHelper helper = editGLSurfaceView.getSceneGL().getAreaGlObjects().get(0).getMarginHelper();
                int w = editGLSurfaceView.getWidth();
                int h = editGLSurfaceView.getHeight();
                // Before the surface is laid out its size is 0, so the size from Utils is used
                // instead.
                if (w <= 0 || h <= 0) {
                    Rect size = Utils.getSurfaceSize(context);
                    w = size.width();
                    h = size.height();
                }
                Path path = helper.getPath(w, h);
                float sumX = 0.0f;
                float sumY = 0.0f;
                // Measured as a closed path, so the closing segment is included in the samples.
                PathMeasure pm = new PathMeasure(path, true);
                float[] pos = {0.0f, 0.0f};

                // average point of the path, sampled along its length
                final int steps = 1000;
                boolean hasLength = true;
                for (int i = 0; i < steps; i++) {
                    hasLength &= pm.getPosTan(pm.getLength() * i / steps, pos, null);

                    sumX += pos[0];
                    sumY += pos[1];
                }

                // Path coordinates are relative to the surface, so its offset within this layout
                // is added.
                int pX = (int) (sumX / steps) + editGLSurfaceView.getLeft();
                int pY = (int) (sumY / steps) + editGLSurfaceView.getTop();

                // Both views are required. If either is missing, the exception is logged and
                // positioning stops.
                View imageView = findViewById(R.id.help_panel_pin);
                View animationImageView = findViewById(R.id.help_panel_pin_animation);

                setViewPosition(pX, pY, imageView);
                setViewPosition(pX, pY, animationImageView);

                // Cleared first so the scale animation starts from the beginning on each layout.
                animationImageView.clearAnimation();
                Animation pinAnimation = AnimationUtils.loadAnimation(context, R.anim.edit_help_pin_scale);
                animationImageView.startAnimation(pinAnimation);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Called last so the margins set above take effect in this layout pass.
        super.onLayout(changed, left, top, right, bottom);
    }

}
