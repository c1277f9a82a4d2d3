/*
 * Plays the same four-swing shake as the plain shake animation, then sets the area's rotation on
 * the last step. In roundAngle mode the target is RotateController's round angle for the current
 * rotation; in restoreAngle mode it is the angle read when the animation was built. The remaining
 * difference is passed to the matrix controller's onRotationForce in radians.
 */
package com.belderix.collages.ui.edit.opengl.scene;

import android.graphics.Matrix;

import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.rotate.RotateController;
import com.belderix.collages.utils.Utils;

public class DenayAnimationRotate extends GlAnimation {
    private enum Type {roundAngle, restoreAngle}

    public static final int ANGLE_NOT_SET = -1000;
    private float angleOld = 0;
    private float diff = 4;
    private int repeatCount = 4;
    private AreaGl areaGl;
    private Type type = Type.roundAngle;

    private final double angleInitial;

    public DenayAnimationRotate(AreaGl areaGl) {
        this.areaGl = areaGl;
        // Records the rotation at construction time, turned into degrees by the 180/π factor; only
        // restoreAngle mode reads it.
        angleInitial = Utils.getRotate(areaGl.getMatrixController().matrix) * 180 / Math.PI;
    }

    public void setTypeRestoreAngle() {
        type = Type.restoreAngle;
    }
    public void setTypeRoundAngle() {
        type = Type.roundAngle;
    }
    @Override
    protected void transform(float value) {
        if (value >= 1) {
            Matrix matrix = areaGl.getMatrixController().matrix;
            double angleTarget, angle = Utils.getRotate(matrix) * 180 / Math.PI;
            angleTarget = 0;
            angleTarget = type == Type.roundAngle ? RotateController.getRoundAngle(angle):angleTarget;
            // angleDif is the current angle minus the target. For example, restore mode with
            // angleInitial 10 and a current angle of 13 gives 3 degrees, or -3 when the matrix is
            // mirrored.
            double angleDif = type == Type.restoreAngle ? -angleInitial : -angleTarget;
            angleDif += angle;
            float[] values=new float[9];
            matrix.getValues(values);
            // a mirrored matrix rotates the other way
            angleDif = values[Matrix.MSCALE_X] * values[Matrix.MSCALE_Y] < 0 ? angleDif * -1 : angleDif;

            areaGl.getMatrixController().onRotationForce(Math.PI * angleDif / 180, null, null);
            areaGl.updatePosition();
        } else {
            value *= repeatCount;
            float floor = (float) Math.floor(value);
            value -= floor;
            value -= 0.5f;
            value *= 2;
            // swing direction alternates on every repeat
            value = floor % 2 == 0 ? value * -1 : value;
            float angle = diff * value;
            // Swing steps only add angleDelta, so angleOld must track the rotation already applied
            // for the running total to equal diff * value.
            float angleDelta = +angle - angleOld;
            angleOld = angle;
            areaGl.getMatrixController().matrix.postRotate(angleDelta,
                    areaGl.getMatrixController().initialRect.centerX(), areaGl.getMatrixController().initialRect.centerY());
            areaGl.updatePosition();
        }
    }
}
