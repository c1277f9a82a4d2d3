/*
 * Turns a Filter's effect list into one GPUImage filter chain. Each effect is mapped by its type
 * to a GPUImage filter, with its value rescaled, and the steps are wrapped in a
 * GPUImageFilterGroup in effect order. Invalid input, an unknown type or any failure produces a
 * plain GPUImageFilter, which passes pixels through unchanged, so the chain never holds null and a
 * bad effect only drops its own step. Curve files and blend layer images are read from the group's
 * folder through FilterStorage, sized by the crop rectangle the caller passes.
 */
package com.belderix.collages.ui.edit.filters.applay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.belderix.collages.ui.edit.filters.applay.model.Effect;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.belderix.collages.utils.ELog;
import com.belderix.collages.utils.filters.GPUImageAnaglifFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class FilterApplayer {
    private void sortFilters(List<GPUImageFilter> filters) {
        List<GPUImageFilter> oneLayers = new ArrayList<>();
        List<GPUImageFilter> twoLayers = new ArrayList<>();
        for (GPUImageFilter f : filters) {
            if (f instanceof GPUImageTwoInputFilter) {
                twoLayers.add(f);
                twoLayers.add(new GPUImageFilter());
            } else {
                oneLayers.add(f);
            }
        }
        filters.clear();
        filters.addAll(oneLayers);
        filters.addAll(twoLayers);
    }

    /**
     * cropedRect sizes the vignette and blend-layer bitmaps. A null argument or an empty or null
     * effect list gives a pass-through filter instead of an empty group.
     */
    public GPUImageFilter applayFilter(Filter filter, Rect cropedRect, Context context) {
        if (cropedRect == null) {
            return new GPUImageFilter();
        }
        if (context == null) {
            return new GPUImageFilter();
        }
        if (filter == null) {
            return new GPUImageFilter();
        }
        if (filter.getEffects() == null) {
            return new GPUImageFilter();
        }
        if (filter.getEffects().size() <= 0) {
            return new GPUImageFilter();
        }
        // Each effect adds exactly one step, so step i of the chain is effect i.
        List<GPUImageFilter> filters = new ArrayList<>();
        for (Effect effect : filter.getEffects()) {
            filters.add(createFilter(effect, cropedRect, filter, context));
        }
        return new GPUImageFilterGroup(filters);
    }

    /**
     * Builds the GPU filter for one effect by matching its type case-insensitively. Types not
     * listed, including a null type, give a pass-through filter. Every exception is caught here,
     * so a caller always gets a non-null filter.
     */
    private GPUImageFilter createFilter(Effect effect, Rect cropedRect, Filter filter, Context context) {
        try {
            String filterPath;
            String filterFilePath;
            Bitmap layerBitmap;
            boolean layerFlipVertical;
            if ("brightness".equalsIgnoreCase(effect.getType())) {
                // Scales the value by a quarter, for example 1.0 gives 0.25, and 0 leaves
                // brightness unchanged.
                float brightnessValue = effect.getValueFloat() * .25f;
                return new GPUImageBrightnessFilter(brightnessValue);
            } else if ("sharpness".equalsIgnoreCase(effect.getType())) {
                // Doubles the value, for example 0.5 gives 1.0.
                float sharpValue = effect.getValueFloat() * 2;
                return new GPUImageSharpenFilter(sharpValue);
            } else if ("contrast".equalsIgnoreCase(effect.getType())) {
                // Centres the value on 0.5: a value of 0 gives 1 − 0.225 = 0.775, 0.5 gives 1.0
                // (no change), and 1 gives 1.225.
                float contrastValue = 1 + (effect.getValueFloat() * .45f - .45f / 2f);
                return new GPUImageContrastFilter(contrastValue);
            } else if ("saturation".equalsIgnoreCase(effect.getType())) {
                // Offsets the value by 1 so that 0 means unchanged saturation and −1 gives 0,
                // which removes colour.
                float saturationValue = 1 + effect.getValueFloat();
                return new GPUImageSaturationFilter(saturationValue);
            } else if ("exposure".equalsIgnoreCase(effect.getType())) {
                // Uses the value unscaled.
                float exposureValue = effect.getValueFloat();
                return new GPUImageExposureFilter(exposureValue);
            } else if ("anaglyph".equalsIgnoreCase(effect.getType())) {
                // Scales the value by 0.03, for example 1.0 gives a shift of 0.03.
                float anaglyphValue = effect.getValueFloat() * .03f;
                GPUImageAnaglifFilter anaglyphFilter = new GPUImageAnaglifFilter();
                anaglyphFilter.setShift(anaglyphValue);
                return anaglyphFilter;
            } else if ("vignette".equalsIgnoreCase(effect.getType())) {

                Bitmap vignetBitmap;

                try {
                    // The sign is dropped and the result truncated: −0.5 gives (int)(255 × 0.5) =
                    // 127.
                    int alphaLevel = (int) (255f * Math.abs(effect.getValueFloat()));
                    vignetBitmap =
                            VignetDrawable.createVignetBitmap(cropedRect, alphaLevel, context);
                    // A null vignette bitmap falls through to the pass-through filter below.
                    if (vignetBitmap != null) {
                        GPUImageOverlayBlendFilter overlayBlendFilter =
                                new GPUImageOverlayBlendFilter();
                        overlayBlendFilter.setBitmap(vignetBitmap);
                        return overlayBlendFilter;
                    }
                } catch (Throwable e) {
                    ELog.e(e);
                }
                return new GPUImageFilter();
            } else if ("curves".equalsIgnoreCase(effect.getType())) {
                try {
                    GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                    // The curve file sits at the group id, a slash and the acv name under the
                    // filters folder. If it is missing, the stream cannot be opened and the catch
                    // returns a pass-through filter.
                    InputStream file = FilterStorage.getFilterFile(
                            filter.getGroup().getId() + "/" + effect.getAcv(),
                            context);
                    if (file != null) {
                        toneCurveFilter.setFromCurveFileInputStream(file);
                    }
                    return toneCurveFilter;
                } catch (Throwable e) {
                    ELog.e(e);
                    return new GPUImageFilter();
                }
            } else if ("grayscale".equalsIgnoreCase(effect.getType())) {
                return new GPUImageGrayscaleFilter();
            } else {
                // Anything that reaches this point and is not "blend" is a pass-through.
                if (!"blend".equalsIgnoreCase(effect.getType())) {
                    return new GPUImageFilter();
                }
                try {
                    filterPath = FilterStorage.getFilterFilePath(
                            filter.getGroup().getId() + "/" + effect.getLayer(),
                            context);
                    // The file scheme is added because the image loader takes a URI, not a bare
                    // path.
                    filterFilePath = "file://" + filterPath;
                    layerBitmap = null;
                    // applayFilter has already returned for a null rectangle, so calls from it
                    // always take the size-limited branch.
                    if (cropedRect != null) {
                        DisplayImageOptions decodingOptions =
                                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                        .considerExifParams(true).build();
                        // Targets half the crop size, for example 540×540 for a 1080×1080 crop.
                        // Power-of-two sampling only shrinks by whole powers of two, so the bitmap
                        // can be larger than the target. Memory and disk caching let repeat loads
                        // of the same layer skip decoding.
                        layerBitmap = ImageLoader.getInstance().loadImageSync(filterFilePath, new ImageSize(cropedRect.width() / 2, cropedRect.height() / 2),
                                decodingOptions);
                    } else {
                        layerBitmap = ImageLoader.getInstance().loadImageSync(filterFilePath);
                    }
                    // Layer orientation comes from the effect and is applied to the second input
                    // after the mode is chosen.
                    Rotation layerRotation = effect.getLayerRotation();
                    boolean layerFlipHorizontal = effect.isLayerFlipHorizontal();
                    layerFlipVertical = effect.isLayerFlipVertical();
                    GPUImageTwoInputFilter blendFilter = null;

                    // Modes are matched case-insensitively. An unknown mode leaves blendFilter null.
                    if ("screen".equalsIgnoreCase(effect.getMode())) {
                        blendFilter = new GPUImageScreenBlendFilter();
                    }

                    if ("multiply".equalsIgnoreCase(effect.getMode())) {
                        blendFilter = new GPUImageMultiplyBlendFilter();
                    }

                    if ("overlay".equalsIgnoreCase(effect.getMode())) {
                        blendFilter = new GPUImageOverlayBlendFilter();
                    }

                    if ("darken".equalsIgnoreCase(effect.getMode())) {
                        blendFilter = new GPUImageDarkenBlendFilter();
                    }

                    if ("lighten".equalsIgnoreCase(effect.getMode())) {
                        blendFilter = new GPUImageLightenBlendFilter();
                    }

                    if ("normal".equalsIgnoreCase(effect.getMode())) {
                        blendFilter = new GPUImageNormalBlendFilter();
                    }

                    if ("colorburn".equalsIgnoreCase(effect.getMode())) {
                        blendFilter = new GPUImageColorBurnBlendFilter();
                    }

                    if ("colordodge".equalsIgnoreCase(effect.getMode())) {
                        blendFilter = new GPUImageColorDodgeBlendFilter();
                    }

                    if ("hardlight".equalsIgnoreCase(effect.getMode())) {
                        blendFilter = new GPUImageHardLightBlendFilter();
                    }

                    if ("linearburn".equalsIgnoreCase(effect.getMode())) {
                        blendFilter = new GPUImageLinearBurnBlendFilter();
                    }

                    // An unknown mode or a layer that failed to load gives a pass-through filter
                    // instead of a blend with no second input.
                    if(blendFilter == null || layerBitmap == null) {
                        return new GPUImageFilter();
                    }
                    // Orientation is set before the bitmap, and both are applied to the layer
                    // texture rather than the photo.
                    blendFilter.setRotation(layerRotation, layerFlipHorizontal, layerFlipVertical);
                    blendFilter.setBitmap(layerBitmap);
                    return blendFilter;
                } catch (Throwable e) {
                    ELog.e(e);
                    return new GPUImageFilter();
                }
            }
        } catch (Throwable e) {
            // Reached, for example, when the effect itself is null; the method then ends with a
            // pass-through filter.
            ELog.e(e);
        }
        return new GPUImageFilter();
    }

}
