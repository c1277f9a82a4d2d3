/*
 * Composites two textures on the GPU. Colour comes from the first input, and alpha is the smaller
 * of the two inputs' alphas. The second input is sampled at coordinates moved by a 3x3 affine
 * kernel, which both setters push to the shader uniform; onInit re-sends it once the uniform
 * location is known.
 */
package com.belderix.collages.utils.filters;

import android.graphics.Matrix;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageMixBlendFilter;

public class GPUImageAlphaMaxBlendFilter extends GPUImageMixBlendFilter {


	/**
	 * The shader builds x' = x*m[0][0] + y*m[0][1] + m[0][2] and y' the same way from m[1]. The
	 * row-major array from Matrix.getValues is uploaded untransposed, so entries 0..2 and 3..5 act
	 * as the matrix's first two rows and the perspective row is ignored. For example, a 0.25
	 * x-translation samples the second texture at x+0.25.
	 */
	public static final String ALPHA_BLEND_FRAGMENT_SHADER = "" +
			"varying highp vec2 textureCoordinate;\n" +
			" varying highp vec2 textureCoordinate2;\n" +
			"\n" +
			" uniform sampler2D inputImageTexture;\n" +
			" uniform sampler2D inputImageTexture2;\n" +
			" uniform mediump mat3 convolutionMatrix;\n" +
			" \n" +
			" uniform lowp float mixturePercent;\n" +
			"\n" +
			" void main()\n" +
			" {\n" +
			"   lowp vec2 textureCoordinate4 = vec2(textureCoordinate2.x*convolutionMatrix[0][0]+textureCoordinate2.y*convolutionMatrix[0][1]+convolutionMatrix[0][2],textureCoordinate2.x*convolutionMatrix[1][0]+textureCoordinate2.y*convolutionMatrix[1][1]+convolutionMatrix[1][2]);\n"
			+
			"   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
			+
			"   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate4);\n"
			+
			"\n" +
			"   gl_FragColor = vec4(textureColor.rgb,min(textureColor2.a,textureColor.a));\n" +
			" }";

	private int mUniformConvolutionMatrix;
	private float[] mConvolutionKernel = {
			1f, 0f, 0f,
			0f, 1f, 0f,
			0f, 0f, 1f
	};

	public GPUImageAlphaMaxBlendFilter() {
		super(ALPHA_BLEND_FRAGMENT_SHADER);
	}

	public GPUImageAlphaMaxBlendFilter(float mixturePercent) {
		super(ALPHA_BLEND_FRAGMENT_SHADER, mixturePercent);
	}

	@Override
	public void onInit() {
		super.onInit();
		mUniformConvolutionMatrix = GLES20.glGetUniformLocation(getProgram(), "convolutionMatrix");
		setConvolutionKernel(mConvolutionKernel);
	}

	public void setConvolutionKernel(Matrix matrix) {
		// Writes into whichever array is currently held, so after the float[] overload it
		// overwrites the caller's array.
		matrix.getValues(mConvolutionKernel);
		setUniformMatrix3f(mUniformConvolutionMatrix, mConvolutionKernel);
	}

	public void setConvolutionKernel(float[] mConvolutionKernel) {
		// Keeps the caller's array by reference rather than copying it.
		this.mConvolutionKernel = mConvolutionKernel;
		setUniformMatrix3f(mUniformConvolutionMatrix, this.mConvolutionKernel);
	}

}
