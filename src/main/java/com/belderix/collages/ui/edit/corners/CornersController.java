/*
 * Builds the settings panel, whose four seek bars tune every AreaGl in the scene: scale, margins,
 * corner rounding and shadow. Each change is written to the activity's model first and then copied
 * from the model into each area. The initial bar positions are computed from the model using the
 * inverse of the same mappings. Recomputing each area's path and position is posted to a private
 * HandlerThread, which then asks the activity to render again.
 */
package com.belderix.collages.ui.edit.corners;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;

import com.belderix.collages.R;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.opengl.scene.SceneObjectGL;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.utils.view.CustomDiscreteSeekBar;
import com.belderix.collages.utils.view.ToastHintListener;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class CornersController {

    /**
     * Runs on the "corners" HandlerThread started in the constructor, so posted geometry updates
     * leave the UI thread and execute in the order they were posted.
     */
    private Handler handler;

    public CornersController() {
        HandlerThread thread = new HandlerThread("corners");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void show(final EditActivity activity) {
        View panel = LayoutInflater.from(activity).inflate(R.layout.view_edit_menu_settings, null);
        activity.addViewToSlider(panel);

        final DiscreteSeekBar.OnProgressChangeListener changeListener = new DiscreteSeekBar.OnProgressChangeListener() {

            // Shared by all four bars: the bar's id picks which setting changes. The same loop
            // applies it to every AreaGl and skips other scene objects.
            public void onPercentChanged(DiscreteSeekBar seekBar, float percent) {
                for(SceneObjectGL sceneObjectGL : activity.getEditGLSurfaceView().getSceneGL().getSceneObjects()) {
                    if(!(sceneObjectGL instanceof AreaGl)) {
                        continue;
                    }
                    final AreaGl areaGl = (AreaGl) sceneObjectGL;
                    if(R.id.seekBar_margine == seekBar.getId()) {
                        // Percent 0 gives scale 1.0, and a percent of 0.4 gives 1.0 - 0.2 = 0.8.
                        activity.getModel().setScale(1.0f - percent/2.0f);
                        areaGl.getMarginHelper().setScale(activity.getModel().getScale());
                    }
                    if(R.id.seekBar_padding == seekBar.getId()) {
                        // The old margin is read from the area before the model changes, so delta
                        // is the step from the previous margin. For example, old 0.02 with percent
                        // 0.2 gives a new value of 0.01 and a delta of 0.01, so the area is
                        // force-scaled by 1.01.
                        double oldValue = areaGl.getMarginHelper().getMargin();
                        double newValue = 0.05 * percent;
                        final double delta = oldValue - newValue;
                        activity.getModel().setMargins(newValue);
                        areaGl.getMarginHelper().setMargins(activity.getModel().getMargins());
                        areaGl.getMatrixController().onScaleForce((float) (1 + delta), (float) (1 + delta));
                    }
                    if(R.id.seekBar_corners == seekBar.getId()) {
                        activity.getModel().setRounded(percent);
                        areaGl.setRounded(activity.getModel().getRounded());
                    }
                    if(R.id.seekBar_shadow == seekBar.getId()) {
                        activity.getModel().setShadow(percent);
                        areaGl.setShadow(activity.getModel().getShadow());
                        activity.showShadowAsynch();
                    }
                    // Posted once per area on every bar change, after the new value is set. The
                    // handler thread then recomputes path and position and requests another
                    // render.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            areaGl.updatePath();
                            areaGl.updatePosition();
                            activity.requestRender();
                        }
                    });
                }
                // Renders at once with the new values; the posted tasks request a further render
                // once the geometry is updated.
                activity.requestRender();
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Works on the bar's fractional percent rather than the integer value, so every
                // bar using this listener must be a CustomDiscreteSeekBar or the cast fails.
                onPercentChanged(seekBar, (float)((CustomDiscreteSeekBar) seekBar).getPercent());
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }

        };

        CustomDiscreteSeekBar marginSeekBar = (CustomDiscreteSeekBar) panel.findViewById(R.id.seekBar_margine);
        CustomDiscreteSeekBar cornerSeekBar = (CustomDiscreteSeekBar) panel.findViewById(R.id.seekBar_corners);
        CustomDiscreteSeekBar paddingSeekBar = (CustomDiscreteSeekBar) panel.findViewById(R.id.seekBar_padding);
        CustomDiscreteSeekBar shadowSeekBar = (CustomDiscreteSeekBar) panel.findViewById(R.id.seekBar_shadow);
        // Inverse of the scale mapping in onPercentChanged: a scale of 0.8 gives (1 - 0.8) * 2 =
        // 0.4.
        marginSeekBar.setPercent((1.0f - activity.getModel().getScale()) * 2.0f);
        // Inverse of newValue = 0.05 * percent: a margin of 0.01 gives 0.2.
        paddingSeekBar.setPercent(activity.getModel().getMargins() * 20.0);
        cornerSeekBar.setPercent(activity.getModel().getRounded());
        shadowSeekBar.setPercent(activity.getModel().getShadow());
        // Listeners are attached only after the bars are positioned from the model, so the
        // setPercent calls above run with no listener set.
        marginSeekBar.setOnProgressChangeListener(changeListener);
        paddingSeekBar.setOnProgressChangeListener(changeListener);
        cornerSeekBar.setOnProgressChangeListener(changeListener);
        shadowSeekBar.setOnProgressChangeListener(changeListener);
        {
            // Long presses on the four buttons are handled by ToastHintListener.
            final View button = panel.findViewById(R.id.button_corners);
            button.setOnLongClickListener(new ToastHintListener());
        }
        {
            final View button = panel.findViewById(R.id.button_margins);
            button.setOnLongClickListener(new ToastHintListener());
        }
        {
            final View button = panel.findViewById(R.id.button_paddings);
            button.setOnLongClickListener(new ToastHintListener());
        }
        {
            final View button = panel.findViewById(R.id.button_shadows);
            button.setOnLongClickListener(new ToastHintListener());
        }

    }

}
