/*
 * Renders the first input through a 3x3 coordinate transform, then optionally sharpens it and
 * adjusts brightness, contrast and exposure. Alpha is the minimum of the result's alpha and the
 * second input's alpha at the untransformed coordinate. onInit looks up the uniform locations once
 * the program exists and then re-sends the stored values. Each setter keeps its value in a field
 * and forwards it to the shader. setMatrix writes an Android Matrix into the same uniform as
 * setConvolutionKernel.
 */
package com.belderix.collages.utils.filters;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.belderix.collages.ui.edit.opengl.scene.types.IRotatableTexture;

import jp.co.cyberagent.android.gpuimage.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class GPUImageAllFilter extends GPUImageMixBlendFilter implements IRotatableTexture {

    private float mBrightness;
    private int mUniformBrightness;

    private float mContrast = 1f;
    private int mUniformContrast;

    private float mExposure = 0f;
    private int mUniformExposure;
    /**
     * The default 0 makes the shader take the plain single-sample branch, with no sharpening.
     */
    private float mSharpness;
    private int mSharpnessLocation;
    private int mImageWidthFactorLocation;
    private int mImageHeightFactorLocation;
    /**
     * 卷转矩阵
     */
    private int mUniformConvolutionMatrix;

    /**
     * Starts as the identity, so texture coordinates pass through unchanged. Its entries act in
     * 0..1 texture space, not pixels.
     */
    private float[] mConvolutionKernel = {
            1.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 1.0f
    };

    public GPUImageAllFilter() {
        super(ALPHA_BLEND_FRAGMENT_SHADER);
    }

    /**
     * smoothDegree is passed to the parent as its mix value.
     */
    public GPUImageAllFilter(float smoothDegree) {
        super(ALPHA_BLEND_FRAGMENT_SHADER, smoothDegree);
    }

    /**
     * Reciprocals give a one-texel step for the sharpening neighbours; a 500-pixel-wide bitmap
     * gives 0.002. Until this is called the factors keep GL's default of 0, so all neighbours
     * equal the centre and sharpening leaves colours unchanged.
     */
    public void onImageReload(Bitmap bitmap) {
        setFloat(mImageWidthFactorLocation, 1.0f / bitmap.getWidth());
        setFloat(mImageHeightFactorLocation, 1.0f / bitmap.getHeight());
    }

    @Override
    public void onInit() {
        // Must come first, because it builds the program whose uniforms are looked up below.
        super.onInit();
        mUniformConvolutionMatrix = GLES20.glGetUniformLocation(getProgram(), "convolutionMatrix");

        mUniformBrightness = GLES20.glGetUniformLocation(getProgram(), "brightness");

        mUniformContrast = GLES20.glGetUniformLocation(getProgram(), "contrast");

        mUniformExposure = GLES20.glGetUniformLocation(getProgram(), "exposure");

        mSharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        mImageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        mImageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");

        // Re-sends the stored values now that the locations are known.
        setConvolutionKernel(mConvolutionKernel);
        setBrightness(mBrightness);
        setContrast(mContrast);
        setExposure(mExposure);
        setSharpness(mSharpness);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // release the previous second input texture before the new bitmap is uploaded
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (mFilterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{
                            mFilterSourceTexture2
                    }, 0);
                    // Cleared, so a later call does not delete the same name again.
                    mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
                }
            }
        });
        // The deletion was queued first, so on the GL thread it runs before the upload that the
        // parent queues.
        super.setBitmap(bitmap);
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
        setFloat(mUniformBrightness, mBrightness);
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
        setFloat(mUniformContrast, mContrast);
    }

    /**
     * Keeps the array itself rather than a copy, and setMatrix later writes into that same array;
     * it must hold 9 values.
     */
    public void setConvolutionKernel(float[] floatArray) {
        mConvolutionKernel = floatArray;
        setUniformMatrix3f(mUniformConvolutionMatrix, mConvolutionKernel);
    }

    public void setExposure(float exposure) {
        mExposure = exposure;
        setFloat(mUniformExposure, mExposure);
    }

    @Override
    public void setMatrix(Matrix m) {
        // Android's row-major values are sent into a column-major mat3, so shader column 0 holds
        // Android's first row and x' = MSCALE_X*x + MSKEW_X*y + MTRANS_X. With setTranslate(0.25,
        // 0), output x 0.8 samples 1.05, which is out of range and comes out transparent, so the
        // image shifts left by a quarter.
        m.getValues(mConvolutionKernel);
        setUniformMatrix3f(mUniformConvolutionMatrix, mConvolutionKernel);
    }

    public void setSharpness(float sharpness) {
        mSharpness = sharpness;
        setFloat(mSharpnessLocation, mSharpness);
    }

    /**
     * Sharpening computes the centre times (1 + 4s) minus s times the four neighbours. A flat 0.5
     * area with s = 1 gives 2.5 - 2.0 = 0.5, unchanged. Neighbours are offset before the
     * transform, so steps are in output space. Then 0.6 with brightness 0.1 becomes 0.7, contrast
     * 2 around 0.5 gives 0.9, and exposure e multiplies by 2^e.
     */
    public static final String ALPHA_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform mediump mat3 convolutionMatrix;\n" +
            " uniform lowp float brightness;\n" +
            " uniform lowp float contrast;\n" +
            " uniform highp float exposure;\n" +
            " uniform lowp float mixturePercent;\n" +
            "uniform highp float imageWidthFactor; \n" +
            "uniform highp float imageHeightFactor; \n" +
            "uniform highp float sharpness;\n" +
            "\n" +
            " highp vec2 convertTextureCoordinate(highp vec2 textureCoordinate){ \n" +
            "  highp vec2 textureCoordinate2 = vec2(textureCoordinate.x*convolutionMatrix[0][0]+textureCoordinate.y*convolutionMatrix[0][1]+convolutionMatrix[0][2],textureCoordinate.x*convolutionMatrix[1][0]+textureCoordinate.y*convolutionMatrix[1][1]+convolutionMatrix[1][2]);  \n" +
            "  return textureCoordinate2;  \n" +
            " }\n" +
            " \n" +
            " lowp vec4 getMixedPixel(lowp vec2 textureCoordinate){ \n" +
            "   lowp vec2 textureCoordinate4 = convertTextureCoordinate(textureCoordinate);\n" +
            "   highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate4);\n" +
            "   highp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "   if (textureCoordinate4.x<0.0||textureCoordinate4.x>1.0||textureCoordinate4.y<0.0||textureCoordinate4.y>1.0)   {textureColor=vec4(0.0,0.0,0.0,0.0);}\n" +
            "   return  vec4(textureColor.rgb,min(textureColor2.a,textureColor.a));\n" +
            " }\n" +
            " \n" +
            " lowp vec4 getTexturePixel(highp vec2 textureCoordinate){ \n" +
            "   highp vec2 textureCoordinate4 = convertTextureCoordinate(textureCoordinate);\n" +
            "   highp vec4 textureColor = vec4(0.0,0.0,0.0,0.0);\n" +
            "   if (textureCoordinate4.x>=0.0&&textureCoordinate4.x<=1.0&&textureCoordinate4.y>=0.0&&textureCoordinate4.y<=1.0)   {textureColor = texture2D(inputImageTexture, textureCoordinate4);}\n" +
            "   return  textureColor;\n" +
            " }\n" +
            "  void main()\n" +
            " {\n" +
            " if(sharpness!=0.0){\n" +
            "   lowp float centerMultiplier = 1.0 + 4.0 * sharpness;\n" +
            "   lowp float  edgeMultiplier = sharpness;\n" +
            "    highp vec2 widthStep = vec2(imageWidthFactor, 0.0);\n" +
            "    highp vec2 heightStep = vec2(0.0, imageHeightFactor);\n" +
            "   highp vec2  leftTextureCoordinate = textureCoordinate - widthStep;\n" +
            "   highp vec2  rightTextureCoordinate = textureCoordinate + widthStep;\n" +
            "   highp vec2  topTextureCoordinate = textureCoordinate + heightStep;     \n" +
            "   highp vec2  bottomTextureCoordinate = textureCoordinate - heightStep;\n" +
            "    mediump vec4 textureColorAll = getTexturePixel( textureCoordinate);\n" +
            "    mediump vec3 textureColor = getTexturePixel( textureCoordinate).rgb;\n" +
            "    mediump vec3 leftTextureColor = getTexturePixel(leftTextureCoordinate).rgb;\n" +
            "    mediump vec3 rightTextureColor = getTexturePixel(rightTextureCoordinate).rgb;\n" +
            "    mediump vec3 topTextureColor = getTexturePixel(topTextureCoordinate).rgb;\n" +
            "    mediump vec3 bottomTextureColor = getTexturePixel(bottomTextureCoordinate).rgb;\n" +
            "    gl_FragColor = vec4((textureColor * centerMultiplier - (leftTextureColor * edgeMultiplier + rightTextureColor * edgeMultiplier + topTextureColor * edgeMultiplier + bottomTextureColor * edgeMultiplier)), textureColorAll.w);\n" +
            "}else{\n" +
            "   gl_FragColor =  getTexturePixel(textureCoordinate);" +
            "}\n" +
            "   gl_FragColor = vec4((gl_FragColor.rgb + vec3(brightness)), gl_FragColor.w);" +
            "   gl_FragColor = vec4(((gl_FragColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), gl_FragColor.w);\n" +
            "   gl_FragColor = vec4(gl_FragColor.rgb * pow(2.0, exposure), gl_FragColor.w);\n" +
            "   highp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "   gl_FragColor = vec4(gl_FragColor.rgb,min(textureColor2.a,gl_FragColor.a));\n" +
            " }";

}
