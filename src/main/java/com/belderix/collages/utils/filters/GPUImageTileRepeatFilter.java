/*
 * Repeats a texture across the output by wrapping scaled coordinates with fract in the fragment
 * shader. The two scale factors are kept in fields and sent in onInitialized, after onInit finds
 * their uniform locations. That way the constructor's values take effect once the program exists.
 */
package com.belderix.collages.utils.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageTileRepeatFilter extends GPUImageFilter {


	/**
	 * Each axis divides by its scale before fract, so scaleX 0.5 tiles the image twice across: x
	 * 0.75 becomes 1.5 and reads 0.5. At scale 1, x 1.0 wraps to 0.
	 */
	public static final String FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n" +
			" \n" +
			" uniform sampler2D inputImageTexture;\n" +
			" uniform lowp float scaleX;\n" +
			" uniform lowp float scaleY;\n" +
			" \n" +
			" void main()\n" +
			" {\n" +
			"    lowp vec2 textureCoordinate2 =" +
			"vec2(fract(textureCoordinate.x/scaleX),fract(textureCoordinate.y/scaleY));\n" +
			"    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate2);\n" +
			"    gl_FragColor = textureColor;\n" +
			"     \n" +
			" }";
	private int scaleXLocation;
	private int scaleYLocation;

	private float scaleX = 1.0f;
	private float scaleY = 1.0f;

	public GPUImageTileRepeatFilter() {
		this(1.0f, 1.0f);
	}


	public GPUImageTileRepeatFilter(float scaleX, float scaleY) {
		super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);

		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	@Override
	public void onInit() {
		super.onInit();
		scaleXLocation = GLES20.glGetUniformLocation(getProgram(), "scaleX");
		scaleYLocation = GLES20.glGetUniformLocation(getProgram(), "scaleY");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		setScale(scaleX, scaleY);
	}

	/**
	 * Stores both factors so onInitialized can resend them, then queues each for its uniform.
	 */
	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		setFloat(scaleXLocation, this.scaleX);
		setFloat(scaleYLocation, this.scaleY);
	}


}
