/*
 * Drives an adjust panel of four discrete seek bars that set brightness, contrast, exposure and
 * sharpness on the scene's active area. show() inflates the panel into the activity's slider,
 * wires the bars and labels to this object, and subscribes to active-area changes and to an
 * area-switch broadcast. Bar moves pass through onProgressChanged and onPercentChanged to
 * setValue, which converts the bar percent into each setting's range, stores it on the area's
 * FrameBufferRender and requests a redraw. updateValues runs the other way, reading the render's
 * values back into the bars after an area change, a broadcast or a label reset.
 */
package com.belderix.collages.ui.edit.lights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.opengl.scene.SceneGL;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.opengl.scene.types.FrameBufferRender;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.CustomDiscreteSeekBarShadows;
import com.belderix.collages.utils.view.ToastHintListener;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class LightsController implements SceneGL.OnActivieAreaChangedListener,
        View.OnClickListener,
        DiscreteSeekBar.OnProgressChangeListener {
    /**
     * The bar and label fields stay null until show() runs, so setSeekBarListeners and
     * updateValues must not be reached before it; every caller of updateValues is wired up inside
     * show().
     */
    private EditActivity activity;
    private SceneGL sceneGL;
    private View view;
    private CustomDiscreteSeekBarShadows brightnessSeekBar;
    private CustomDiscreteSeekBarShadows contrastSeekBar;
    private CustomDiscreteSeekBarShadows exposureSeekBar;
    private CustomDiscreteSeekBarShadows sharperSeekBar;
    private View brightnessLabel;
    private View contrastLabel;
    private View exposureLabel;
    private View sharperLabel;


    public LightsController(EditActivity editActivity) {
        activity = editActivity;
        sceneGL = editActivity.getEditGLSurfaceView().getSceneGL();
    }

    /**
     * Passing null detaches all four bars at once; updateValues uses this to move the bars without
     * this object hearing the changes.
     */
    private void setSeekBarListeners(DiscreteSeekBar.OnProgressChangeListener listener) {
        brightnessSeekBar.setOnProgressChangeListener(listener);
        contrastSeekBar.setOnProgressChangeListener(listener);
        exposureSeekBar.setOnProgressChangeListener(listener);
        sharperSeekBar.setOnProgressChangeListener(listener);
    }

    /**
     * The bounds passed to percentRasterize for each type must match the ones updateValues passes
     * to percentRasterize01, or a bar will not show the value it wrote. Nothing happens when there
     * is no active area or it has no FrameBufferRender.
     */
    private void setValue(int type, float value) {
        if (sceneGL != null && sceneGL.getActiveArea() != null && sceneGL.getActiveArea().getFrameBufferRender() != null) {
            FrameBufferRender frameBufferRender = sceneGL.getActiveArea().getFrameBufferRender();

            // The type checks are separate ifs rather than else-ifs; only one can match because
            // the type constants differ.
            if (TYPE_SUN == type) {
                value = Utils.percentRasterize(value, -0.25f, +0.25f);
                frameBufferRender.setBrightness(value);
            }
            if (TYPE_CONTRAST == type) {
                value = Utils.percentRasterize(value, 0.75f, 1.25f);
                frameBufferRender.setContrast(value);
            }
            if (TYPE_EXPOSURE == type) {
                value = Utils.percentRasterize(value, -0.5f, +0.5f);
                frameBufferRender.setExposure(value);
            }
            if (TYPE_SHARP == type) {
                value = Utils.percentRasterize(value, -0.5f, +0.5f);
                frameBufferRender.setSharpeness(value);
            }
            activity.requestRender();
        }
    }

    /**
     * Refreshes the bars when the area-switch broadcast registered in show() arrives.
     */
    private BroadcastReceiver imageSwitchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateValues();
        }
    };

    /**
     * Listeners are removed before the bars are set and restored afterwards, so positioning the
     * bars cannot call back into onProgressChanged and write a converted value into the render
     * again.
     */
    private void updateValues() {
        if (sceneGL != null && sceneGL.getActiveArea() != null && sceneGL.getActiveArea().getFrameBufferRender() != null) {
            FrameBufferRender frameBufferRender = sceneGL.getActiveArea().getFrameBufferRender();
            setSeekBarListeners(null);

            float value = frameBufferRender.getBrightness();
            value = Utils.percentRasterize01(value, -0.25f, +0.25f);
            brightnessSeekBar.setPercent(value);

            value = frameBufferRender.getContrast();
            value = Utils.percentRasterize01(value, 0.75f, 1.25f);
            contrastSeekBar.setPercent(value);

            value = frameBufferRender.getExposure();
            value = Utils.percentRasterize01(value, -0.5f, +0.5f);
            exposureSeekBar.setPercent(value);

            value = frameBufferRender.getSharp();
            value = Utils.percentRasterize01(value, -0.5f, +0.5f);
            sharperSeekBar.setPercent(value);

            // Listeners are restored only inside this branch; show() attaches them itself in case
            // there is no active area yet.
            setSeekBarListeners(this);
        }
    }

    @Override
    public void onActiveAreaChanged(AreaGl activeArea) {
        updateValues();
    }

    @Override
    public void onClick(View v) {
        // Label clicks reset one value, but only while there is an active area and it is enabled.
        boolean isEnabled = sceneGL.getActiveArea() != null && sceneGL.getActiveArea().isEnable();
        if (isEnabled) {
            if (R.id.seekBar_sun_label == v.getId()) {
                setValue(TYPE_SUN, 0.5f);
                updateValues();
            }
            if (R.id.seekBar_contrast_label == v.getId()) {
                setValue(TYPE_CONTRAST, 0.5f);
                updateValues();
            }
            if (R.id.seekBar_exposure_label == v.getId()) {
                setValue(TYPE_EXPOSURE, 0.5f);
                updateValues();
            }
            if (R.id.seekBar_sharper_label == v.getId()) {
                setValue(TYPE_SHARP, 0.5f);
                updateValues();
            }
        }
    }

    /**
     * Bar ids pick the type; the new percent reaches the render only while there is an active area
     * and it is enabled.
     */
    public void onPercentChanged(DiscreteSeekBar seekBar, float percent) {
        // The ifs are independent, so a bar id that matches none of the four does nothing.
        boolean isEnabled = sceneGL.getActiveArea() != null && sceneGL.getActiveArea().isEnable();
        if (isEnabled) {
            if (R.id.seekBar_sun == seekBar.getId()) {
                setValue(TYPE_SUN, percent);
            }
            if (R.id.seekBar_contrast == seekBar.getId()) {
                setValue(TYPE_CONTRAST, percent);
            }
            if (R.id.seekBar_exposure == seekBar.getId()) {
                setValue(TYPE_EXPOSURE, percent);
            }
            if (R.id.seekBar_sharper == seekBar.getId()) {
                setValue(TYPE_SHARP, percent);
            }
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // The int progress and fromUser are ignored; the float percent is read from the bar
        // itself, which requires every bar using this listener to be a
        // CustomDiscreteSeekBarShadows, as all four in show() are.
        float percent = (float) ((CustomDiscreteSeekBarShadows) seekBar).getPercent();

        onPercentChanged(seekBar, percent);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    private static final int TYPE_SUN = 0;
    private static final int TYPE_CONTRAST = 1;
    private static final int TYPE_EXPOSURE = 2;
    private static final int TYPE_SHARP = 3;

    public void show() {
        // The scene's active-area listener is set to this object, so later area switches call
        // updateValues.
        activity.getEditGLSurfaceView().getSceneGL().setOnActivieAreaChangedListener(this);

        view = LayoutInflater.from(activity).inflate(R.layout.view_edit_menu_adjust, null);
        activity.addViewToSlider(view);

        brightnessSeekBar = (CustomDiscreteSeekBarShadows) view.findViewById(R.id.seekBar_sun);
        contrastSeekBar = (CustomDiscreteSeekBarShadows) view.findViewById(R.id.seekBar_contrast);
        exposureSeekBar = (CustomDiscreteSeekBarShadows) view.findViewById(R.id.seekBar_exposure);
        sharperSeekBar = (CustomDiscreteSeekBarShadows) view.findViewById(R.id.seekBar_sharper);

        brightnessLabel = view.findViewById(R.id.seekBar_sun_label);
        contrastLabel = view.findViewById(R.id.seekBar_contrast_label);
        exposureLabel = view.findViewById(R.id.seekBar_exposure_label);
        sharperLabel = view.findViewById(R.id.seekBar_sharper_label);

        brightnessLabel.setOnClickListener(this);
        contrastLabel.setOnClickListener(this);
        exposureLabel.setOnClickListener(this);
        sharperLabel.setOnClickListener(this);

        brightnessLabel.setOnLongClickListener(new ToastHintListener());
        contrastLabel.setOnLongClickListener(new ToastHintListener());
        exposureLabel.setOnLongClickListener(new ToastHintListener());
        sharperLabel.setOnLongClickListener(new ToastHintListener());

        // The bars are filled from the current area before the listeners are attached, so the
        // initial positions are not sent back to the render.
        updateValues();
        setSeekBarListeners(this);

        // Marks the activity as showing an edit panel and asks the selection to redraw for that
        // state.
        activity.isEditPanel = true;
        activity.selectionPostInvalidate();

        // Bars are refreshed whenever a broadcast with this action is received, until the
        // activity is destroyed.
        activity.registerReceiver(imageSwitchReceiver, new IntentFilter("com.stiml.collages.utils.view.ImageViewSwitch_AREAS_SWITCHED"));
        activity.addOnActivityDestroyListener(new BaseActivity.OnActivityDestroyListener() {
            @Override
            public void onDestroy() {
                try {
                    // The catch keeps a failed unregister from breaking the activity's destroy
                    // sequence.
                    activity.unregisterReceiver(imageSwitchReceiver);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
