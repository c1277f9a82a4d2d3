/*
 * Lets the user rotate, scale and flip the active area of the GL scene from an inflated slider
 * panel. show() builds the panel, wires every control to this object and registers a broadcast
 * receiver; detaching the panel unregisters it. Buttons snap to quarter turns or mirror the area's
 * matrix. The two seek bars apply changes incrementally against the last position stored in
 * rotatePercent and scalePercent. updateValues() recentres both bars and resets that stored state
 * whenever the active area changes or a broadcast arrives.
 */
package com.belderix.collages.ui.edit.rotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.belderix.collages.R;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.opengl.scene.DenayAnimationRotate;
import com.belderix.collages.ui.edit.opengl.scene.SceneGL;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.CustomDiscreteSeekBar;
import com.belderix.collages.utils.view.LinearLayoutAttach;
import com.belderix.collages.utils.view.ToastHintListener;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class RotateController implements SceneGL.OnActivieAreaChangedListener, View.OnClickListener, LinearLayoutAttach.AttachListener, DiscreteSeekBar.OnProgressChangeListener {
    private EditActivity activity;
    private View view;
    private CustomDiscreteSeekBar scaleSeekBar;
    private CustomDiscreteSeekBar rotateSeekBar;
    private View rotateLeftView;
    private View rotateRightView;
    private View flipHorizontalView;
    private View flipVerticalView;
    private View rotateLabel;
    private View scaleLabel;
    /**
     * Rotate bar position already applied to the matrix; 0.5 is the centre, meaning no slider
     * rotation.
     */
    private double rotatePercent = 0.5;
    /**
     * Scale factor currently applied by the scale bar; 1 means unscaled. onPercentChanged divides
     * by it, so it must stay non-zero.
     */
    private double scalePercent = 1f;
    private SceneGL sceneGL;

    public RotateController(EditActivity activity) {
        this.activity = activity;
        this.sceneGL = this.activity.getEditGLSurfaceView().getSceneGL();
    }

    @Override
    public void onAttachedToWindow() {

    }

    /**
     * Starts a DenayAnimationRotate in restore-angle mode on the active area. onClick calls it
     * when the rotate label is tapped while the rotate bar is already centred.
     */
    private void denayRoattion() {
        if (sceneGL != null
                && sceneGL.getActiveArea() != null
                && sceneGL.getActiveArea().getMatrixController() != null
                && sceneGL.getActiveArea().getMatrixController().matrix != null) {
            AreaGl areaGl = sceneGL.getActiveArea();
            DenayAnimationRotate animation = new DenayAnimationRotate(areaGl);
            animation.setTypeRestoreAngle();
            areaGl.setAnimation(animation);
            animation.start();
        }
    }

    /**
     * Registration happens in show() and is paired with this unregister, so each shown panel drops
     * its receiver when it leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        unregisterReceivers();
    }

    /**
     * Turns the active area to a quarter-turn angle in the direction of f's sign, shadow hidden
     * meanwhile. The delta is computed from the matrix's current angle, so an area tilted by the
     * slider still lands exactly on a multiple of 90.
     */
    private void rotate(float f) {
        activity.hideShadow();
        if (sceneGL != null && sceneGL.getActiveArea() != null && sceneGL.getActiveArea().getMatrixController() != null && sceneGL.getActiveArea().getMatrixController().matrix != null) {
            float[] values = new float[9];
            Matrix matrix = sceneGL.getActiveArea().getMatrixController().matrix;
            matrix.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];

            // A negative product of the diagonal scales means the matrix is mirrored, which
            // reverses the visible turn direction, so the requested direction is inverted before
            // snapping.
            if (scaleX * scaleY < 0) {
                f *= -1;
            }
            double rotate = Utils.getRotate(matrix);
            double angleInDegrees = rotate * 180f / Math.PI;
            // Example with f = +90 at 95 degrees: getRoundRotateAngle(95, -90) returns 0, so the
            // delta on the next line is 95.
            float toAngle = getRoundRotateAngle(angleInDegrees, -f);
            f = (float)(-toAngle + angleInDegrees);


            // The sign is restored so the delta is applied in the mirrored matrix's own frame.
            if (scaleX * scaleY < 0) {
                f *= -1;
            }

            sceneGL.getActiveArea().getMatrixController().onRotationForce(f * Math.PI / 180, null, null);
            sceneGL.getActiveArea().updatePosition();
            activity.requestRender();
            activity.showShadow();
        }
    }

    // Snaps an angle in degrees to the nearest multiple of 90 in [0, 360)
    public static double getRoundAngle(double angleInDegree) {
        while(angleInDegree > 0) angleInDegree -= 360;
        while(angleInDegree < 0) angleInDegree += 360;
        // The loops above leave the angle in [0, 360): 450 becomes 90, -30 becomes 330, 360
        // becomes 0.
        double toAngle = 0f;
        // Boundary values fall into the earlier branch: 45 gives 0 and 135 gives 90.
        if (angleInDegree <= 45 || angleInDegree >= 315) toAngle = 0;
        else
        if (angleInDegree >= 45 && angleInDegree <= 135) toAngle = 90;
        else
        if (angleInDegree >= 135 && angleInDegree <= 225) toAngle = 180;
        else
        if (angleInDegree >= 225 && angleInDegree <= 315) toAngle = 270;
        return toAngle;
    }


    // Picks the quarter-turn target angle for a rotation in the direction given by the sign of f
    private float getRoundRotateAngle(double angle, double f) {
        while(angle > 0) angle -= 360;
        while(angle < 0) angle += 360;
        // Normalised like getRoundAngle. The 10-degree deviation makes an angle just short of a
        // quarter count as past it, so a button press always moves a real step.
        float toAngle = 0;
        float deviation = 10;


        // Non-positive f picks the quarter below: 95 gives 0, 190 gives 90, and 5 wraps to 270.
        // Every value in [0, 360) matches a branch here and returns early.
        if (f <= 0)
        {
            if (angle >= 0 + deviation && angle <= 90 + deviation) return 0;
            else
            if (angle >= 90 + deviation && angle <= 180 + deviation) return 90;
            else
            if (angle >= 180 + deviation && angle <= 270 + deviation) return 180;
            else
            if (angle >= 270 + deviation && angle <= 360 + deviation) return 270;
            else
            if (angle >= 0 && angle <= 0 + deviation) return 360 - 90;
        }

        // Positive f picks the quarter above, treating angles within 10 of it as already there: 85
        // gives 180, 355 gives 90, 300 gives 360.
        if (f >= 0)
        {
            if (angle >= 360 - deviation && angle <= 360) toAngle = 90;
            else
            if (angle >= 0 - deviation && angle <= 90 - deviation) toAngle = 90;
            else
            if (angle >= 90 - deviation && angle <= 180 - deviation) toAngle = 180;
            else
            if (angle >= 180 - deviation && angle <= 270 - deviation) toAngle = 270;
            else
            if (angle >= 270 - deviation && angle <= 360 - deviation) toAngle = 360;
        }

        return toAngle;
    }

    /**
     * Applies a raw degree delta with no snapping and no shadow handling; the rotate seek bar uses
     * it for small continuous changes.
     */
    private void rotateForce(float f) {
        if (sceneGL != null
                && sceneGL.getActiveArea() != null
                && sceneGL.getActiveArea().getMatrixController() != null
                && sceneGL.getActiveArea().getMatrixController().matrix != null) {
            sceneGL.getActiveArea().getMatrixController().onRotationForce(f * Math.PI / 180, null, null);
            sceneGL.getActiveArea().updatePosition();
            activity.requestRender();
        }
    }

    /**
     * Multiplies the active area's matrix scale by x and y, for mirroring with -1 or for the scale
     * bar's ratio.
     */
    private void scale(float x, float y) {
        if (sceneGL != null
                && sceneGL.getActiveArea() != null
                && sceneGL.getActiveArea().getMatrixController() != null
                && sceneGL.getActiveArea().getMatrixController().matrix != null) {
            double rotate = Utils.getRotate(sceneGL.getActiveArea().getMatrixController().matrix);
            double toAngle = rotate * 180f / Math.PI;
            toAngle = getRoundAngle(toAngle);
            // At a snapped quarter or three-quarter turn the factors are swapped, so each one acts
            // on the matrix axis that lies along the other screen axis.
            if (toAngle == 90 || toAngle == 270) {
                float xx = x;
                float yy = y;
                x = yy;
                y = xx;
            }
            sceneGL.getActiveArea().getMatrixController().onScaleForce(x, y);
            sceneGL.getActiveArea().updatePosition();
            activity.requestRender();
        }
    }

    /**
     * Passing null detaches both bars, so later setPercent calls change only the display.
     */
    private void setSeekBarListeners(DiscreteSeekBar.OnProgressChangeListener listener) {
        scaleSeekBar.setOnProgressChangeListener(listener);
        rotateSeekBar.setOnProgressChangeListener(listener);

    }

    /**
     * Android throws if the receiver is not registered, for example when show() never ran. The
     * catch keeps detaching from failing.
     */
    private void unregisterReceivers() {
        try {
            activity.unregisterReceiver(rotateReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Does nothing until the active area has a frame buffer render. Otherwise it resets both
     * stored values and recentres the bars.
     */
    private void updateValues() {
        if (sceneGL != null && sceneGL.getActiveArea() != null && sceneGL.getActiveArea().getFrameBufferRender() != null) {

            scalePercent = 1f;
            rotatePercent = 0.5;

            // Listeners are detached while recentring so that any progress callback does not reach
            // onPercentChanged and undo the transform the matrix already holds.
            setSeekBarListeners(null);

            this.scaleSeekBar.setPercent(0.5);
            this.rotateSeekBar.setPercent(0.5);

            setSeekBarListeners(this);
        }
    }

    @Override
    public void onActiveAreaChanged(AreaGl areaGl) {
        updateValues();
    }

    /**
     * Each branch is tested separately, so an id is handled by whichever branch matches it.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.rotate_left == id) {
            rotate(-90);
            updateValues();
        }
        if (R.id.rotate_right == id) {
            rotate(+90);
            updateValues();
        }
        if (R.id.flip_horizontal == id) {
            scale(-1, +1);
            updateValues();

        }
        if (R.id.flip_vertical == id) {
            scale(+1, -1);
            updateValues();

        }
        // A centred rotate bar means there is no slider tilt to undo, so the restore animation
        // runs instead.
        if (R.id.rotate == id) {
            if (rotateSeekBar.getPercent() == 0.5) {
                denayRoattion();
            } else {
                activity.hideShadow();
                // Listeners stay attached here on purpose: the resulting callback feeds
                // onPercentChanged, which applies the reverse delta. For example, 0.7 back to 0.5
                // gives -18 degrees.
                rotateSeekBar.setPercent(0.5);
                activity.showShadowAsynch();
            }

        }
        // Recentring through the listener divides by the stored scalePercent, which brings the
        // scale factor back to 1.
        if (R.id.scale == id) {
            activity.hideShadow();
            scaleSeekBar.setPercent(0.5);
            activity.showShadowAsynch();

        }

    }

    /**
     * The whole rotate bar spans 90 degrees, 45 on each side of centre. Moving from 0.5 to 0.6
     * applies 9 degrees.
     */
    public void onPercentChanged(DiscreteSeekBar discreteSeekBar, float percent) {
        final int id = discreteSeekBar.getId();
        if (R.id.seekBar_rotate == id) {
            // Only the difference from the last applied position is rotated, because the matrix
            // already holds earlier moves.
            double p = percent - rotatePercent;
            rotatePercent = percent;
            rotateForce((float)(90 * p));
        }
        if (R.id.seekBar_scale == id) {
            float scalePer = 0;
            // The lower half of the bar is passed to Utils.percentRasterize with bounds 0.5 and 1,
            // and the upper half with bounds 1 and 2. Each half is first stretched to 0..1.
            if (percent <= 0.5) {
                scalePer = Utils.percentRasterize(percent * 2, 0.5f, 1);
            } else {
                scalePer = Utils.percentRasterize((float)(percent - 0.5) * 2, 1, 2);
            }
            // The ratio to the previous factor is applied, so the cumulative matrix scale equals
            // scalePer. For example, going from 1.5 back to 1 multiplies by 1/1.5.
            double p = scalePer / scalePercent;
            scalePercent = scalePer;
            scale((float)p, (float)p);
        }
    }

    /**
     * The integer value and fromUser are ignored. Programmatic changes made while listeners are
     * attached are applied just like drags.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
        CustomDiscreteSeekBar seekBar = (CustomDiscreteSeekBar)discreteSeekBar;
        double percent = seekBar.getPercent();
        onPercentChanged(discreteSeekBar, (float)percent);

    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
    }

    /**
     * Any of the three actions registered in registerReceivers recentres the bars, because the
     * stored slider state no longer matches the area.
     */
    private BroadcastReceiver rotateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateValues();
        }
    };

    private void registerReceivers() {
        try {
            IntentFilter filter = new IntentFilter("AreaGl_onDoubleTap");
            filter.addAction("EVENT_ON_ROTATE_RotateController");
            filter.addAction("com.stiml.collages.utils.view.ImageViewSwitch_AREAS_SWITCHED");
            activity.registerReceiver(rotateReceiver, filter);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Order matters: views must be found before listeners and updateValues use them. Seek bar
     * listeners are attached again after updateValues, because it skips the reattach when the area
     * has no frame buffer.
     */
    public void show() {
        activity.getEditGLSurfaceView().getSceneGL().setOnActivieAreaChangedListener(this);
        view = LayoutInflater.from(activity).inflate(R.layout.view_edit_menu_rotate, null);
        ((LinearLayoutAttach)view).setAttachListener(this);
        activity.addViewToSlider(view);
        scaleSeekBar = (CustomDiscreteSeekBar)view.findViewById(R.id.seekBar_scale);
        rotateSeekBar = (CustomDiscreteSeekBar)view.findViewById(R.id.seekBar_rotate);
        rotateLabel = view.findViewById(R.id.rotate);
        scaleLabel = view.findViewById(R.id.scale);
        rotateLeftView = view.findViewById(R.id.rotate_left);
        rotateRightView = view.findViewById(R.id.rotate_right);
        flipHorizontalView = view.findViewById(R.id.flip_horizontal);
        flipVerticalView = view.findViewById(R.id.flip_vertical);
        rotateLabel.setOnClickListener(this);
        scaleLabel.setOnClickListener(this);
        rotateLeftView.setOnClickListener(this);
        rotateRightView.setOnClickListener(this);
        flipHorizontalView.setOnClickListener(this);
        flipVerticalView.setOnClickListener(this);

        rotateLabel.setOnLongClickListener(new ToastHintListener());
        scaleLabel.setOnLongClickListener(new ToastHintListener());
        rotateLeftView.setOnLongClickListener(new ToastHintListener());
        rotateRightView.setOnLongClickListener(new ToastHintListener());
        flipHorizontalView.setOnLongClickListener(new ToastHintListener());
        flipVerticalView.setOnLongClickListener(new ToastHintListener());

        updateValues();

        setSeekBarListeners(this);
        registerReceivers();
        activity.isEditPanel = true;
        activity.selectionPostInvalidate();
    }

    /**
     * Logs the target angle chosen for each whole degree from 0 to 359, first for one rotation
     * direction and then for the other.
     */
    public void testRoundRotateAngle() {
        Log.e("TEST", "----------");
        for (int i = 0; i < 360; i ++) {
            Log.e("TEST", " " + i + "  to  " + getRoundRotateAngle(i, 90));
        }
        Log.e("TEST", "----------");
        for (int i = 0; i < 360; i ++) {
            Log.e("TEST", " " + i + "  to  " + getRoundRotateAngle(i, -90));
        }
        Log.e("TEST", "----------");
    }

}
