/*
 * Masks one texture by another on the GPU. The first input is sampled through a 3x3 affine
 * transform of its coordinates, pixels whose transformed coordinate falls outside 0..1 become
 * fully transparent, and output alpha is the smaller of the two inputs' alphas. The transform
 * arrives either as a float array or through setMatrix. Replacing the mask bitmap first discards
 * the previous second texture.
 */
package com.belderix.collages.utils.filters;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.belderix.collages.ui.edit.opengl.scene.types.IRotatableTexture;

import jp.co.cyberagent.android.gpuimage.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class GPUImageMaskFilter extends GPUImageMixBlendFilter implements IRotatableTexture {


	/**
	 * The clip test makes the moved image end at its edges. With a 0.25 x-translation, an output x
	 * of 0.8 reads 1.05 and is drawn transparent. Colour is taken from the first texture only, and
	 * the second supplies alpha alone.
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
			"   lowp vec2 textureCoordinate4 = vec2(textureCoordinate.x*convolutionMatrix[0][0]+textureCoordinate.y*convolutionMatrix[0][1]+convolutionMatrix[0][2],textureCoordinate.x*convolutionMatrix[1][0]+textureCoordinate.y*convolutionMatrix[1][1]+convolutionMatrix[1][2]);\n"
			+
			"   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate4);\n"
			+
			"   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
			" if (textureCoordinate4.x<0.0||textureCoordinate4.x>1.0||textureCoordinate4.y<0"
			+ ".0||textureCoordinate4.y>1.0) {textureColor=vec4(0.0,0.0,0.0,0.0);}\n" +
			"\n" +
			"   gl_FragColor = vec4(textureColor.rgb,min(textureColor2.a,textureColor.a));\n"
			+
			" }";

	private int mUniformConvolutionMatrix;
	private float[] mConvolutionKernel = {
			1f, 0f, 0f,
			0f, 1f, 0f,
			0f, 0f, 1f
	};

	public GPUImageMaskFilter() {
		super(ALPHA_BLEND_FRAGMENT_SHADER);
	}

	public GPUImageMaskFilter(float mixturePercent) {
		super(ALPHA_BLEND_FRAGMENT_SHADER, mixturePercent);
	}

	@Override
	public void onInit() {
		super.onInit();
		mUniformConvolutionMatrix = GLES20.glGetUniformLocation(getProgram(), "convolutionMatrix");
		setConvolutionKernel(mConvolutionKernel);
	}

	@Override
	public void setBitmap(final Bitmap bitmap) {
		// Queued before super.setBitmap's own draw work, so the old second texture is deleted and
		// reset to NO_TEXTURE before the new bitmap is handled.
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				// Skips the delete when no texture has been made yet, as on the first bitmap.
				if (mFilterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
					GLES20.glDeleteTextures(1, new int[]{
							mFilterSourceTexture2
					}, 0);
					mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
				}
			}
		});
		super.setBitmap(bitmap);
	}

	public void setConvolutionKernel(float[] mConvolutionKernel) {
		this.mConvolutionKernel = mConvolutionKernel;
		setUniformMatrix3f(mUniformConvolutionMatrix, this.mConvolutionKernel);
	}

	@Override
	public void setMatrix(Matrix matrix) {
		// Matrix values arrive row-major and fill the held array in place, matching the shader's
		// m[row][col] use for the first two rows.
		matrix.getValues(mConvolutionKernel);
		setUniformMatrix3f(mUniformConvolutionMatrix, mConvolutionKernel);
	}
}
