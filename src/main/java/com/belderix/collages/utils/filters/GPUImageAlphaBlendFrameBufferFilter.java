/*
 * Supplies a plain linear-mix fragment shader to the library's two-input mix filter; the
 * constructors only choose the starting mix.
 */
package com.belderix.collages.utils.filters;

import jp.co.cyberagent.android.gpuimage.GPUImageMixBlendFilter;

/**
 * Mixes the filtered picture (first input) back towards the original (second input): mix 0 gives
 * the filtered picture, 1 the original. The original is a bitmap (setBitmap) or, inside
 * GPUImageFilterGroup2, the group's input texture.
 */
public class GPUImageAlphaBlendFrameBufferFilter extends GPUImageMixBlendFilter {
    /**
     * Per channel, mix() gives first × (1 − mixturePercent) + second × mixturePercent, so 0.8 and
     * 0.4 at 0.25 give 0.7; alpha is mixed the same way.
     */
    public static final String ALPHA_BLEND_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            " uniform lowp float mixturePercent;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "\n" +
            "   gl_FragColor = mix(textureColor, textureColor2, mixturePercent);\n" +
            " }";

    public GPUImageAlphaBlendFrameBufferFilter() {
        this(0.0f);
    }

    public GPUImageAlphaBlendFrameBufferFilter(float mix) {
        // The parent class owns the mixturePercent uniform and the second input texture; mix only
        // sets the initial value.
        super(ALPHA_BLEND_FRAGMENT_SHADER, mix);
    }
}
