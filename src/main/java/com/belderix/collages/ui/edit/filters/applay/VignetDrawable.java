/*
 * Draws a vignette frame from eight resource drawables: four square corner pieces and four edge
 * strips stretched between them. At each draw the current alpha and Porter-Duff mode are applied
 * to every piece before it is drawn. The constructor loads the pieces. If loading throws, it logs
 * the error, clears the image loader's memory cache and requests garbage collection, and draw then
 * does nothing. createVignetBitmap renders one instance into a bitmap no larger than 300 pixels on
 * either side. setAlpha and setBlendMode only store values, which take effect at the next draw.
 */
package com.belderix.collages.ui.edit.filters.applay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.belderix.collages.R;
import com.belderix.collages.utils.ELog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VignetDrawable extends Drawable {
	private Context context;

	private PorterDuff.Mode blendMode;
	private int alpha;

	private Drawable topLeft;
	private Drawable topRight;
	private Drawable bottomLeft;
	private Drawable bottomRight;
	private Drawable centerTop;
	private Drawable centerLeft;
	private Drawable centerRight;
	private Drawable centerBottom;

	public VignetDrawable(Context context) {
		// The default mode is SCREEN below API 11 and OVERLAY above that. createVignetBitmap
		// overrides it with SRC.
		blendMode = Build.VERSION.SDK_INT < 11 ? PorterDuff.Mode.SCREEN : PorterDuff.Mode.OVERLAY;
		this.context = context;
		try {
			centerBottom = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_bottom_center);
			centerLeft = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_left_center);
			centerRight = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_right_center);
			centerTop = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_top_center);

			bottomLeft = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_bottom_left);
			bottomRight = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_bottom_right);
			topLeft = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_top_left);
			topRight = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_top_right);
		} catch (Throwable e) {
			ELog.e(e);
			ImageLoader.getInstance().clearMemoryCache();
			System.gc();
		}
	}

	public static Bitmap createVignetBitmap(Rect rect, int alpha, Context context) {
		if (rect == null) {
			return null;
		}
		int width = rect.width();
		int height = rect.height();
		if (width <= 0 || height <= 0) {
			return null;
		}
		float preferWidth = 300;
		float preferHeight = 300;
		// This only scales down, never up, so that neither side exceeds 300. For example, 1200x600
		// gives min(1, 0.5) = 0.5, then min(0.5, 0.25) = 0.25, so the bitmap is 300x150.
		float scale = Math.min(1, preferHeight / height);
		scale = Math.min(scale, preferWidth / width);
		width = (int) (width * scale);
		height = (int) (height * scale);
		// A very thin rect can truncate to zero after scaling. For example, 1000x2 scales by 0.3
		// to 300x0.
		if (width <= 0 || height <= 0) {
			return null;
		}

		VignetDrawable drawable = new VignetDrawable(context);
		drawable.setAlpha(alpha);
		// SRC makes the pieces replace the transparent pixels as they are, instead of blending
		// with them.
		drawable.setBlendMode(PorterDuff.Mode.SRC);
		drawable.setBounds(0, 0, width, height);
		Bitmap result = Bitmap.createBitmap(drawable.getBounds().width(), drawable.getBounds().height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.TRANSPARENT);
		drawable.draw(canvas);

		return result;
	}

	/**
	 * Only a BitmapDrawable exposes a Paint here. Any other kind of drawable keeps its own
	 * transfer mode.
	 */
	private void setBlendMode(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			((BitmapDrawable) drawable).getPaint().setXfermode(new PorterDuffXfermode(blendMode));
		}
	}

	/**
	 * Pieces are first laid out relative to (0,0). This adds this drawable's left and top offsets
	 * so that a frame whose bounds are not at the origin lands in the right place.
	 */
	private void shiftBounds(Drawable drawable) {
		int y = getBounds().top;
		int x = getBounds().left;
		drawable.setBounds(drawable.getBounds().left + x, drawable.getBounds().top + y, drawable.getBounds().right + x,
				drawable.getBounds().bottom + y);
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			if (topLeft == null || topRight == null || bottomLeft == null || bottomRight == null || centerTop == null || centerLeft == null
					|| centerRight == null || centerBottom == null) {
				return;
			}
			final int width = getBounds().width();
			final int height = getBounds().height();

			// sideSize is half the shorter side. For 200x100: sideSize=50, x1=150, y1=50. The
			// corners are 50x50, the top and bottom strips span x 50..150, and the left and right
			// strips span y 50..50, which is zero height.
			int sideSize = width / 2;
			if (width > height) {
				sideSize = height / 2;
			}
			int y1 = height - sideSize;
			int x1 = width - sideSize;
			topLeft.setBounds(0, 0, sideSize, sideSize);
			topRight.setBounds(x1, 0, width, sideSize);
			bottomLeft.setBounds(0, y1, sideSize, height);
			bottomRight.setBounds(x1, y1, width, height);

			centerTop.setBounds(sideSize, 0, x1, sideSize);
			centerLeft.setBounds(0, sideSize, sideSize, y1);
			centerRight.setBounds(x1, sideSize, width, y1);
			centerBottom.setBounds(sideSize, y1, x1, height);

			shiftBounds(topLeft);
			shiftBounds(topRight);
			shiftBounds(bottomLeft);
			shiftBounds(bottomRight);
			shiftBounds(centerTop);
			shiftBounds(centerLeft);
			shiftBounds(centerRight);
			shiftBounds(centerBottom);

			// The stored alpha is pushed to the pieces here, because setAlpha does not touch them.
			topLeft.setAlpha(alpha);
			topRight.setAlpha(alpha);
			bottomLeft.setAlpha(alpha);
			bottomRight.setAlpha(alpha);
			centerTop.setAlpha(alpha);
			centerLeft.setAlpha(alpha);
			centerRight.setAlpha(alpha);
			centerBottom.setAlpha(alpha);

			setBlendMode(topLeft);
			setBlendMode(topRight);
			setBlendMode(bottomLeft);
			setBlendMode(bottomRight);
			setBlendMode(centerTop);
			setBlendMode(centerLeft);
			setBlendMode(centerRight);
			setBlendMode(centerBottom);

			topLeft.draw(canvas);
			topRight.draw(canvas);
			bottomLeft.draw(canvas);
			bottomRight.draw(canvas);
			centerTop.draw(canvas);
			centerLeft.draw(canvas);
			centerRight.draw(canvas);
			centerBottom.draw(canvas);
		} catch (Throwable e) {
			ELog.e(e);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/**
	 * Color filters are ignored. Only alpha and the blend mode affect the output.
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {
		// do nothing
	}

	public void setBlendMode(PorterDuff.Mode blendMode) {
		this.blendMode = blendMode;
	}
}
