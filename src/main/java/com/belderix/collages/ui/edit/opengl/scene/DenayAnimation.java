/*
 * Plays a short side-to-side shake of an area: each step rotates the area's matrix about the
 * centre of its initialRect by the change from the previous swing angle, and the final step
 * replaces the matrix with setRotate(0).
 */
package com.belderix.collages.ui.edit.opengl.scene;

import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;

public class DenayAnimation extends GlAnimation {

    private float angleOld = 0;
    private float diff = 4;
    private int repeatCount = 4;
    private AreaGl areaGl;

    public DenayAnimation(AreaGl areaGl) {
        this.areaGl = areaGl;
    }

    @Override
    protected void transform(float value) {
        if (value >= 1) {
            areaGl.getMatrixController().matrix.setRotate(0);
            areaGl.updatePosition();
        } else {
            // This gives four swings of up to 4 degrees each way. For example, value 0.3 becomes
            // 1.2, with floor 1 and fraction 0.2, which maps to -0.6 and is kept for an odd floor,
            // so the angle is -2.4.
            value *= repeatCount;
            float floor = (float) Math.floor(value);
            value -= floor;
            value -= 0.5f;
            value *= 2;
            // swing direction alternates on every repeat
            value = floor % 2 == 0 ? value * -1 : value;
            float angle = diff * value;
            float angleDelta = +angle - angleOld;
            angleOld = angle;
            areaGl.getMatrixController().matrix.postRotate(angleDelta,
                    areaGl.getMatrixController().initialRect.centerX(), areaGl.getMatrixController().initialRect.centerY());
            areaGl.updatePosition();
        }
    }
}
