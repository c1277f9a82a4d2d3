/*
 * Draws a round color marker as three concentric filled circles, a translucent black shadow, a
 * white ring and the pin color, sized from the view's smaller side.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belderix.collages.utils.Utils;

public class ColorPinView extends View {

	private int colorShadow = Color.argb(128, 0, 0, 0);
	private int colorBorder = Color.argb(255, 255, 255, 255);
	private int color = Color.argb(255, 0, 0, 0);

	/**
	 * Widths of the shadow and border rings, converted from 1 and 2 dp in init.
	 */
	private float	radiusShadow;
	private float	radiusBorder;

	private Paint paint = new Paint();

	public ColorPinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public ColorPinView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public ColorPinView(Context context) {
		super(context);

		init();
	}

	public ColorPinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(colorShadow);

		radiusShadow = Utils.dpToPx(1.0F, getContext());
		radiusBorder = Utils.dpToPx(2.0F, getContext());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();

		float centerX = 1.0f * width / 2;
		float centerY = 1.0f * height / 2;
		// Worked: a 24 x 30 px view at 2 px per dp draws circles of radius 12, 10 and 6; each
		// covers the previous one, leaving rings 2 and 4 px wide.
		float radius = Math.min(centerX, centerY);

		// pin shadow
		paint.setColor(colorShadow);
		canvas.drawCircle(centerX, centerY, radius, paint);

		// pin border
		radius -= radiusShadow;
		paint.setColor(colorBorder);
		canvas.drawCircle(centerX, centerY, radius, paint);

		// color
		radius -= radiusBorder;
		paint.setColor(color);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	/**
	 * Only stores the color; the caller must invalidate for it to be drawn, as ColorPaletteDialog
	 * does.
	 */
	public void setColor(int color) {
		this.color = color;
	}

}
