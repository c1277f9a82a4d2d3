/*
 * Overlays the picker with copies of thumbnails that fly from a source ImageView toward the view
 * later found for the same Image. animateBitmap copies the view's bitmap into a drawable placed at
 * the source position and registers an AnimationFixed. That animation waits until updateRects or
 * updateImageView supplies a target rectangle, and the first target starts it. Each frame moves
 * the drawable's bounds toward the target and invalidates this view, whose onDraw paints every
 * live copy. When a flight ends it removes its drawable, clears the image's animation flag and
 * asks the activity to refresh the selection.
 */
package com.belderix.collages.ui.picker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.TintContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.belderix.collages.R;
import com.belderix.collages.ui.picker.ImagePickerActivity;
import com.belderix.collages.ui.picker.model.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Appear image animation */
public class ImageAnimation extends View {
    private Paint               paint               = new Paint();
    /**
     * Drawables currently painted by onDraw; entries are added in animateBitmap and removed when
     * their animation finishes.
     */
    private List<BitmapDrawable> drawables           = new ArrayList<BitmapDrawable>();
    /**
     * Animations waiting for a target or running toward it, searched by updateImageView and pruned
     * in onFinished.
     */
    private List<AnimationFixed> animations          = Collections.synchronizedList(new ArrayList<AnimationFixed>());

    public ImageAnimation(Context context) {
        super(context);
        init();
    }

    public ImageAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Converts v's bounds into this view's coordinates by subtracting the two on-screen origins,
     * then adds v's width and height. For example, v at screen (300, 900) and this view at (0,
     * 200) gives left 300 and top 700.
     */
    private Rect getRectView(View v) {
        int[] location = new int[3];
        int[] parentLocation = new int[3];

        v.getLocationOnScreen(location);
        this.getLocationOnScreen(parentLocation);

        int left = location[0]-parentLocation[0];
        int top = location[1]-parentLocation[1];
        return new Rect(left, top, left + v.getWidth(), top+v.getHeight());
    }

    private void init() {
        // Views without a background may skip onDraw; clearing this flag lets the overlay paint
        // its drawables.
        setWillNotDraw(false);
    }

    /**
     * Finds the picker activity behind a list item view, unwrapping a TintContextWrapper, and
     * retargets any animation for the Image stored in the view's tag. It prefers the R.id.image
     * child and falls back to R.id.scene when that child is missing or has zero width, as when it
     * is hidden. Nothing happens for a null view, a non-picker context, an untagged view or a
     * child without width.
     */
    public final static void updateRects(View view) {
        if(view == null) {
            return;
        }
        Context context = view.getContext();
        if(context instanceof TintContextWrapper) {
            context = ((TintContextWrapper) context).getBaseContext();
        }
        if(context instanceof ImagePickerActivity) {
            Image image = (Image) view.getTag();
            if(image == null) {
                return;
            }
            ImageAnimation imageAnimation = ((ImagePickerActivity) context).getImageAnimation();
            View imageView = view.findViewById(R.id.image);
            if(imageView == null || imageView.getWidth() <= 0) {
                imageView = view.findViewById(R.id.scene);
            }
            if(imageView != null && imageView.getWidth() > 0) {
                imageAnimation.updateImageView(image, imageView);
            }
        }
    }

    /**
     * Starts the flight of image from imageView. If the view holds no BitmapDrawable, the image is
     * marked as not animating at once and the selection is refreshed. Otherwise a new
     * BitmapDrawable over the same bitmap is placed at the source position and kept in drawables,
     * and it does not move until updateImageView gives it a target. getContext() must be an
     * ImagePickerActivity.
     */
    public void animateBitmap(ImageView imageView, final Image image) {
        if(!(imageView.getDrawable() instanceof BitmapDrawable)) {
            image.setAnimation(false);
            ((ImagePickerActivity)getContext()).notifySelectionChanged();
            return;
        }
        Rect srcRect = getRectView(imageView);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
        final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmapDrawable.getBitmap());
        drawable.setBounds(srcRect);
        drawables.add(drawable);
        // The finish hook undoes the registration above and hands control back to the activity, so
        // the slot can stop showing its placeholder.
        AnimationFixed animationFixed = new AnimationFixed(drawable, ImageAnimation.this, image) {
            @Override
            public void onFinished() {
                drawables.remove(drawable);
                animations.remove(this);
                image.setAnimation(false);
                ((ImagePickerActivity)getContext()).notifySelectionChanged();
            }
        };
        animations.add(animationFixed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmaps that are missing or recycled are skipped rather than drawn.
        for (BitmapDrawable bitmapDrawable : drawables) {
            if(bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.draw(canvas);
            }
        }
    }

    /**
     * Matches animations to image by identity and gives each a target rect taken from imageView.
     * Only the first target starts an animation. Later calls while it runs just replace
     * resultRect, so the next frame steers toward the moved slot.
     */
    public void updateImageView(Image image, View imageView) {
        for (int i = 0; i < animations.size(); ++i) {
            AnimationFixed anim = animations.get(i);
            if(anim.image == image) {
                Rect rect = getRectView(imageView);
                Rect oldRect = anim.resultRect;
                // Target view is not laid out in a usable position yet
                if(rect.top <= 0 || rect.top <= rect.height() || rect.height() == 0) {
                    // This return ends the whole loop, so other animations for the same image wait
                    // for a later call. Example: a rect with top 100 and height 120 is rejected
                    // because its top is not greater than its height.
                    return;
                }
                anim.resultRect = rect;
                if(oldRect == null)
                    anim.start();
            }
        }
    }

    /**
     * One bitmap flight. start records the start time, then the runnable computes elapsed time and
     * calls applyTransformation each frame, reposting itself on the main looper until it finishes.
     * onFinished is empty here and overridden in animateBitmap.
     */
    private static class AnimationFixed {
        private long startTime;
        private float interpolatedTimeOld = 0.0f;
        /**
         * Length in ms used to turn elapsed time into a 0..1 fraction.
         */
        private int delay = 500;
        /**
         * If start comes more than this many ms after construction, the animation finishes without
         * moving.
         */
        private int createDelay = 3000;
        private long createTime = System.currentTimeMillis();

        private Rect initialRect;
        private Rect resultRect;


        /**
         * Finishes once elapsed time exceeds 70% of delay (350 ms) and snaps to the target with
         * fraction 1. Before that, the fraction is elapsed divided by delay, so 200 ms gives 0.4
         * and the fraction stays at or below 0.7 before the snap.
         */
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                float time = System.currentTimeMillis() - startTime;
                if(interpolatedTimeOld > time) {
                    time = interpolatedTimeOld;
                }
                if(time > delay*.7) {
                    applyTransformation(1.0f, null);
                    onFinished();
                } else {
                    float interpolatedTime = 1.0f * time / delay;
                    applyTransformation(interpolatedTime, null);
                    handler.post(runnable);
                }
            }
        };
        /**
         * Declared after runnable but only read when run reposts, by which time construction has
         * finished.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private BitmapDrawable drawable;
        private Image image;
        private View parentView;

        public AnimationFixed(BitmapDrawable drawable, View parentView, Image image) {
            this.drawable = drawable;
            this.image = image;
            this.parentView = parentView;
        }

        public void onFinished() {

        }

        /**
         * Copies the current bounds into initialRect and stamps startTime. The first frame runs
         * directly on the calling thread, and later frames come from handler.
         */
        private void start() {
            initialRect = new Rect(drawable.getBounds());
            startTime = System.currentTimeMillis();
            if(startTime - createTime > createDelay) {
                onFinished();
            } else {
                runnable.run();
            }
        }

        /**
         * Moves each edge of the current bounds a fraction of the way to resultRect, so positions
         * compound from frame to frame rather than interpolating from initialRect.
         */
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Rect currentRect = drawable.getBounds();
            AccelerateInterpolator interpolator = new AccelerateInterpolator();

            // Accelerate twice, but never slower than a single acceleration
            float firstInterpolator = interpolator.getInterpolation(interpolatedTime);
            // With AccelerateInterpolator's default factor the two values are t² and t⁴, and for t
            // in 0..1 t⁴ is not larger, so the max keeps t². Example: t = 0.5 gives 0.25 and
            // 0.0625, and 0.25 is used.
            float timeInterpolator = interpolator.getInterpolation(firstInterpolator);
            if(timeInterpolator < firstInterpolator) {
                timeInterpolator = firstInterpolator;
            }

            // Each edge becomes current + (target - current) * fraction, truncated to int. With
            // top 700, target 100 and fraction 0.25, the new top is 550.
            int bottom = (int) ((resultRect.bottom - currentRect.bottom)*timeInterpolator + currentRect.bottom);
            int top = (int) ((resultRect.top - currentRect.top)*timeInterpolator + currentRect.top);
            int left = (int) ((resultRect.left - currentRect.left)*timeInterpolator + currentRect.left);
            int right = (int) ((resultRect.right - currentRect.right)*timeInterpolator + currentRect.right);
            drawable.setBounds(left, top, right, bottom);
            // postInvalidate lets onDraw repaint from whichever thread ran the frame.
            parentView.postInvalidate();
        }
    }
}
