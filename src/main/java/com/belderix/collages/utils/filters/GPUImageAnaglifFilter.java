/*
 * Produces a two-view colour split of one texture. The shader samples it at two horizontally
 * offset and warped coordinates, takes red from one sample and green and blue from the other, and
 * forces alpha to 1. Angle and shift are kept in fields, so values set before the GL program
 * exists are sent in onInitialized, after onInit has looked up their uniform locations.
 */
package com.belderix.collages.utils.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageAnaglifFilter extends GPUImageFilter {
    private int mAngleLocation;
    private float mAngle;
    private int mShiftLocation;
    private float mShift;

    /**
     * With the default angle 0.8 and shift 0, the base offset is (0.8-1)*0.3*0.5 = -0.03. That
     * moves the green/blue sample left and the red sample right by 0.03, and the else branch then
     * adds a warp that grows with x. At angle 1.0 only shift moves the samples. In the angle>1
     * branch the red sample's terms read the other coordinate after its update; in the else branch
     * they read it before.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float angle;\n"
            + "uniform highp float shift;\n"
            + "void main()\n"
            + "{\n"
            + "highp vec2 textureCoordinateToUse2 = textureCoordinate;\n"
            + "highp vec2 textureCoordinateToUse = textureCoordinate;\n"
            + "textureCoordinateToUse.x+= ((angle-1.0)*0.3)*0.5+shift;\n"
            + "textureCoordinateToUse2.x+= -((angle-1.0)*0.3)*0.5-shift;\n"
            + "if (angle > 1.0){\n"
            + "    textureCoordinateToUse += vec2(-((angle-1.0)*0.3)*textureCoordinateToUse.x,"
            + "textureCoordinateToUse.x*(angle-1.0)*0.5*(0.5-textureCoordinateToUse.y));\n"
            +
            "   textureCoordinateToUse2 += vec2(((angle-1.0)*0.3)*(1.0-textureCoordinateToUse.x),"
            + "(1.0-textureCoordinateToUse.x)*(angle-1.0)*0.5*(0.5-textureCoordinateToUse.y));\n"
            + " }else{\n"
            +
            "    textureCoordinateToUse2 += vec2(-((1.0-angle)*0.3)*textureCoordinateToUse.x,"
            + "textureCoordinateToUse.x*(1.0-angle)*0.5*(0.5-textureCoordinateToUse.y));\n"
            + "   textureCoordinateToUse += vec2(((1.0-angle)*0.3)*(1.0-textureCoordinateToUse.x),"
            + "(1.0-textureCoordinateToUse.x)*(1.0-angle)*0.5*(0.5-textureCoordinateToUse.y));\n"
            + "}\n"
            + "highp vec3 finalSphereColor2 = "
            + "texture2D(inputImageTexture, textureCoordinateToUse2).rgb;\n"
            + "highp vec3 finalSphereColor = "
            + "texture2D(inputImageTexture, textureCoordinateToUse).rgb;\n"
            + "finalSphereColor.r = finalSphereColor2.r;"
            + "gl_FragColor = vec4(finalSphereColor, 1.0) ;\n"
            + "}\n";

    public GPUImageAnaglifFilter() {
        this(0.8f);
    }


    public GPUImageAnaglifFilter(float angle) {
        super(NO_FILTER_VERTEX_SHADER, ANAGLIF_FRAGMENT_SHADER);
        mAngle = angle;
        mShift = 0;
    }

    public void onInit() {
        super.onInit();
        mAngleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        mShiftLocation = GLES20.glGetUniformLocation(getProgram(), "shift");
    }

    public void onInitialized() {
        super.onInitialized();
        setAngle(mAngle);
        setShift(mShift);
    }

    /**
     * Both setters record the value before sending it, which is what lets onInitialized re-apply
     * values set before init.
     */
    public void setAngle(final float angle) {
        this.mAngle = angle;
        setFloat(mAngleLocation, angle);
    }

    public void setShift(final float shift) {
        this.mShift = shift;
        setFloat(mShiftLocation, shift);
    }
}
