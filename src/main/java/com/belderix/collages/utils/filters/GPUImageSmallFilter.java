/*
 * Draws one texture through a 3x3 affine coordinate transform, then applies brightness, contrast
 * and exposure in the fragment shader. Pixels whose transformed coordinate lands outside 0..1 are
 * made transparent black before the colour steps. onInit looks up the uniform locations and
 * immediately re-sends each stored value, so setters called before init take effect once the
 * program exists. setMatrix is the path used through the rotatable-texture interface.
 */
package com.belderix.collages.utils.filters;

import android.graphics.Matrix;
import android.opengl.GLES20;

import com.belderix.collages.ui.edit.opengl.scene.types.IRotatableTexture;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageSmallFilter extends GPUImageFilter implements IRotatableTexture {


	/**
	 * Colour steps run in this order on rgb only, leaving alpha untouched: add brightness, scale
	 * around 0.5 by contrast, then multiply by 2^exposure. For rgb 0.6 with brightness 0.1,
	 * contrast 2 and exposure 1, this gives 0.7, then (0.7-0.5)*2+0.5 = 0.9, then 1.8. A clipped
	 * pixel still passes through these steps, so its rgb comes from the adjustments alone while
	 * its alpha stays 0.
	 */
	public static final String ALPHA_BLEND_FRAGMENT_SHADER = "" +
			"varying highp vec2 textureCoordinate;\n" +
			"\n" +
			" uniform sampler2D inputImageTexture;\n" +
			" uniform mediump mat3 convolutionMatrix;\n" +
			" uniform lowp float brightness;\n" +
			" uniform lowp float contrast;\n" +
			" uniform highp float exposure;\n" +
			" \n" +
			" uniform lowp float mixturePercent;\n" +
			"\n" +
			" lowp vec2 convertTextureCoordinate(lowp vec2 textureCoordinate){ \n" +
			"  lowp vec2 textureCoordinate2 = vec2(textureCoordinate.x*convolutionMatrix"
			+ "[0][0]+textureCoordinate.y*convolutionMatrix[0][1]+convolutionMatrix[0][2],"
			+ "textureCoordinate.x*convolutionMatrix[1][0]+textureCoordinate.y*"
			+ "convolutionMatrix[1][1]+convolutionMatrix[1][2]);  \n" +
			"  return textureCoordinate2;  \n" +
			" }\n" +
			"  void main()\n" +
			" {\n" +
			"   lowp vec2 textureCoordinate4 = convertTextureCoordinate(textureCoordinate);\n" +
			"   highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate4);\n" +
			" if (textureCoordinate4.x<0.0||textureCoordinate4.x>1.0||textureCoordinate4.y<0"
			+ ".0||textureCoordinate4.y>1.0) {textureColor=vec4(0.0,0.0,0.0,0.0);}\n" +
			"\n" +
			"   gl_FragColor = vec4(textureColor.rgb,min(textureColor.a,textureColor.a));\n" +
			"   gl_FragColor = vec4((gl_FragColor.rgb + vec3(brightness)), gl_FragColor.w);"
			+ "   gl_FragColor = vec4(((gl_FragColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), "
			+ "gl_FragColor.w);\n"
			+ "   gl_FragColor = vec4(gl_FragColor.rgb * pow(2.0, exposure), gl_FragColor.w);\n"
			+
			" }";


	private float mExposure;
	private int mImageHeightFactorLocation;
	private int mImageWidthFactorLocation;
	private int mSharpnessLocation;
	private float mSharpness;
	private int mUniformConvolutionMatrix;
	private int mUniformBrightness;
	private float mBrightness;
	private int mUniformContrast;
	/**
	 * Contrast starts at 1, which leaves colours unchanged while brightness and exposure are 0,
	 * since pow(2.0, 0.0) is 1.
	 */
	private float mContrast = 1;
	private float[] mConvolutionKernel = {
			1f, 0f, 0f,
			0f, 1f, 0f,
			0f, 0f, 1f
	};
	private int mUniformExposure;

	public GPUImageSmallFilter() {
		super(NO_FILTER_VERTEX_SHADER, ALPHA_BLEND_FRAGMENT_SHADER);
	}

	@Override
	public void onInit() {
		super.onInit();
		mUniformConvolutionMatrix = GLES20.glGetUniformLocation(getProgram(), "convolutionMatrix");
		mUniformBrightness = GLES20.glGetUniformLocation(getProgram(), "brightness");
		mUniformContrast = GLES20.glGetUniformLocation(getProgram(), "contrast");
		mUniformExposure = GLES20.glGetUniformLocation(getProgram(), "exposure");
		mSharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
		setConvolutionKernel(mConvolutionKernel);
		setBrightness(mBrightness);
		setContrast(mContrast);
		setExposure(mExposure);
	}


	public void setBrightness(float mBrightness) {
		this.mBrightness = mBrightness;
		setFloat(mUniformBrightness, mBrightness);
	}


	public void setContrast(float mContrast) {
		this.mContrast = mContrast;
		setFloat(mUniformContrast, mContrast);
	}

	/**
	 * Keeps the caller's array by reference, so a later setMatrix writes into it.
	 */
	public void setConvolutionKernel(float[] mConvolutionKernel) {
		this.mConvolutionKernel = mConvolutionKernel;
		setUniformMatrix3f(mUniformConvolutionMatrix, this.mConvolutionKernel);
	}

	public void setExposure(final float exposure) {
		mExposure = exposure;
		setFloat(mUniformExposure, mExposure);
	}

	@Override
	public void setMatrix(Matrix matrix) {
		// Fills the held kernel array in place from the row-major Matrix values.
		matrix.getValues(mConvolutionKernel);
		setUniformMatrix3f(mUniformConvolutionMatrix, mConvolutionKernel);
	}

	public void setSharpness(float value) {
		mSharpness = value;
		setFloat(mSharpnessLocation, mSharpness);
	}
}
