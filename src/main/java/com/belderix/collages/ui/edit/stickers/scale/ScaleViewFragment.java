/*
 * FrameLayout for the sticker editing screen: it routes toolbar clicks to operations on an
 * ImageViewRotate view, to the sticker shop and to the text editor, and adds SVG and text stickers
 * to that view. The back key and the cancel button both lead to close(). Touches that reach this
 * layout are consumed.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.filters.applay.IBitmapLoadListener;
import com.belderix.collages.ui.edit.stickers.StickersShopActivity;
import com.belderix.collages.ui.edit.stickers.scale.text.TextEditActivity;
import com.belderix.collages.ui.edit.stickers.scale.text.TextModel;

public class ScaleViewFragment extends FrameLayout implements View.OnClickListener,
		IBitmapLoadListener {

	private Canvas		canvas;
	private ImageView	trashView;
	private ImageView	gridView;
	private ImageView	addView;
	private ImageView	alignView;
	private View	applayView;
	private View	cancelView;
	private View	shopView;
	private View	toolbarView;
	private View	textView;

	private EditActivity	activity;
	private boolean	gridVisible;

	private ImageViewRotate	imageView;

	/**
	 * Gate for onClick: while false, every toolbar click is ignored.
	 */
	private boolean	isClickable	= true;

	public ScaleViewFragment(Context context) {
		super(context);
		init();
	}

	public ScaleViewFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScaleViewFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void close() {
		showExitDialog();
	}

	private void init() {
	}

	private void initGridSwitcher(EditActivity activity) {
	}

	private void onApplay() {
	}

	private void onCancel() {
	}

	private void showExitDialog() {

		// The positive choice only dismisses; the negative one dismisses and then runs onCancel.
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onCancel();
			}
		};

	}

	/**
	 * Delegates to the image view's asynchronous add by name and color.
	 */
	public void addSvgByName(String name, int color) {
		imageView.addControllerAsynch(name, color, null);
	}

	public void addTextSticker(TextModel model) {

		// Each text sticker gets its own Controller bound to the activity and the image view,
		// wrapping the model in a TextControllerItem; it is then added, centered and redrawn.
		Controller controller = new Controller(activity);
		controller.setView(imageView);
		controller.setItem(new TextControllerItem(model, activity, imageView));
		imageView.addController(controller);
		imageView.moveControllerToCenter(controller);
		imageView.invalidate();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Only a back-key press is handled and reported as consumed; every other key event returns
		// false without reaching super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			close();
			result = true;
		}
		return result;
	}

	public void editTextSticker(TextModel model) {
		imageView.editTextSticker(model);
	}

	@Override
	public void onBitmapLoadedComplete() {
	}

	@Override
	public void onClick(View v) {

		if (isClickable) {

			if (applayView == v) {
				onApplay();
			}
			if (cancelView == v) {
				close();
			}
			if (shopView == v) {
				StickersShopActivity.show(activity);
			}
			if (addView == v) {
				imageView.duplicateSelectedSvg();
			}
			if (alignView == v) {
				imageView.alignSelectedSvg();
			}
			if (trashView == v) {
				imageView.removeSelectedSvg();
			}
			if (textView == v) {
				TextEditActivity.show(activity, null);
			}
			if (gridView == v) {
				// Toggles from the image view's own grid state, not from the gridVisible field.
				imageView.setGridVisible(!imageView.getGridVisible());
			}

		}
	}

	public void onImageBorderSelected(boolean value) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public void onResume() {
		imageView.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches this layout, so the gesture stops here and its later
		// events are delivered to this layout.
		return true;
	}

	/**
	 * The activity is passed to the shop, the text editor and each new Controller, so it must be
	 * set before those run.
	 */
	public void setActivity(EditActivity activity) {
		this.activity = activity;
	}

	public void setBitmap(Bitmap image) {

		imageView.setImageBitmap(image);
	}

	public void show(EditActivity activity) {
	}

}
