/*
 * Runs a full-screen editor for one text sticker. It can load a TextModel passed as JSON in the
 * "model" extra, and it lets the user type text, pick a font, set text and border colours, and set
 * a horizontal scale and a border width. Every change is written into textModel and pushed to the
 * EditTextCustom preview. The bottom menu buttons switch between the soft keyboard, a fonts panel
 * and a settings panel, and layout callbacks hide the panels when the window becomes shorter.
 * Applying turns the model back into JSON, broadcasts it with an add or edit action, and finishes.
 */
package com.belderix.collages.ui.edit.stickers.scale.text;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.ui.edit.stickers.RippleOpenAnimation;
import com.belderix.collages.ui.edit.stickers.scale.ColorPaletteDialog;
import com.belderix.collages.ui.edit.stickers.scale.TextControllerItem;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.CustomDiscreteSeekBar;
import com.belderix.collages.utils.view.LinearLayoutResized;
import com.belderix.collages.utils.view.ToastHintListener;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TextEditActivity extends BaseActivity implements View.OnClickListener, LinearLayoutResized.OnLayoutListener_, View.OnTouchListener, DiscreteSeekBar.OnProgressChangeListener {

    /**
     * heightOld is compared with minHeightVertical in onClick.
     */
    int minHeightVertical = Integer.MAX_VALUE;
    int maxHeightVertical = 0;

    private View applayView;
    private View keyboardView;
    private View settingsView;
    private View charView;
    private View closeView;

    private EditTextCustom textView;

    /**
     * Its layout callbacks reach onLayout_, which resizes the panels and decides whether to hide
     * them.
     */
    private LinearLayoutResized externalLayout;
    private int heightOld;
    private int heightOldLandscape;
    private View fontsPanel;
    private View settingsPanel;
    private LinearLayout fontsLayout;

    private CustomDiscreteSeekBar seekBarScale;
    private CustomDiscreteSeekBar seekBarBorder;
    private ImageView colorBorder;
    private ImageView colorText;
    private ImageView pinView;
    /**
     * This is the one model that the text watcher, font clicks, colour pickers and seek bars all
     * write into. initTextModel replaces it when an existing sticker is being edited.
     */
    private TextModel textModel;
    /**
     * Set only when a model arrives in the intent; it chooses the "text_sticker_edit" or
     * "text_sticker_add" broadcast action on apply.
     */
    private boolean isEdit = false;
    private TabLayout tabs;
    /**
     * Full usable window height per orientation, measured in onCreate and compared with the
     * current layout height in onLayout_.
     */
    private int landscapeHeightMax = 0;
    private int maxHeightVerticalLandscape = Integer.MAX_VALUE;
    private int minHeightVerticalLandscape = 0;
    private int portretHeightMax = 0;
    private int statusbarHeight;
    private View colorPickerButtonTop;
    private View colorPickerButtonBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The model is non-null before any later step reads it; initTextModel may swap it for a
        // loaded one.
        textModel = new TextModel();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sticker_text);
        applayView = findViewById(R.id.menu_applay);
        keyboardView = findViewById(R.id.menu_keyboard);
        settingsView = findViewById(R.id.menu_settings);
        charView = findViewById(R.id.menu_text);
        closeView = findViewById(R.id.close);
        textView = (EditTextCustom) findViewById(R.id.text_center);
        externalLayout = (LinearLayoutResized) findViewById(R.id.external_layout);
        fontsLayout = (LinearLayout) findViewById(R.id.fontsLayout);
        fontsPanel = findViewById(R.id.fontsPanel);
        settingsPanel = findViewById(R.id.settingsPanel);
        seekBarScale = (CustomDiscreteSeekBar) findViewById(R.id.seekBar_scale);
        seekBarBorder = (CustomDiscreteSeekBar) findViewById(R.id.seekBar_border);
        colorBorder = (ImageView) findViewById(R.id.border_color);
        colorText = (ImageView) findViewById(R.id.text_color);
        pinView = (ImageView) findViewById(R.id.pin);

        // The editor starts in keyboard mode, and the font and settings buttons stay disabled
        // until the text watcher sees non-empty text.
        keyboardView.setSelected(true);
        charView.setEnabled(false);
        settingsView.setEnabled(false);

        closeView.setOnClickListener(this);
        charView.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        keyboardView.setOnClickListener(this);
        applayView.setOnClickListener(this);
        closeView.setOnLongClickListener(new ToastHintListener());
        charView.setOnLongClickListener(new ToastHintListener());
        settingsView.setOnLongClickListener(new ToastHintListener());
        keyboardView.setOnLongClickListener(new ToastHintListener());
        applayView.setOnLongClickListener(new ToastHintListener());

        seekBarScale.setOnProgressChangeListener(this);
        seekBarBorder.setOnProgressChangeListener(this);
        colorText.setOnTouchListener(this);
        colorBorder.setOnTouchListener(this);


        externalLayout.setOnLayoutListener(this);

        // The minimum width leaves a 10 dp margin on each side: a 1080 px wide screen at density 3
        // gives 1080 - 2 * 30 = 1020 px.
        float originalMargin = Utils.dpToPx(10f, this);
        Rect size = Utils.getDisplaySize(this);
        textView.setMinimumWidth((int) (size.width() - 2 * originalMargin));
        textView.setOnFocusChangeListener(focusChangeListener);
        textView.addTextChangedListener(textWatcher);
        // initTextModel must come before showTextModel so that a loaded model, not the blank one,
        // reaches the preview.
        initTextModel();
        showTextModel(textModel);
        fontsPanel.setVisibility(View.GONE);
        settingsPanel.setVisibility(View.GONE);
        pinView.setVisibility(View.GONE);
        initFontsPanel();
        statusbarHeight = Utils.getStatusBarHeight(this);
        textView.resizeText(textModel.getText());
        Rect sizeScreen = Utils.getDisplaySize(this);
        // The portrait height uses the longer screen side and the landscape height the shorter,
        // each minus the status bar. For 1080x1920 with a 72 px status bar, that gives 1848 and
        // 1008.
        portretHeightMax = Math.max(sizeScreen.width(), sizeScreen.height());
        landscapeHeightMax = Math.min(sizeScreen.width(), sizeScreen.height());
        portretHeightMax -= statusbarHeight;
        landscapeHeightMax -= statusbarHeight;
        // showSoftInput has no effect while the EditText cannot yet receive input in a shown
        // window, so the request is repeated 550 ms later.
        showKeyboard();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyboard();
            }
        }, 550);


        new RippleOpenAnimation(findViewById(R.id.base_frame_layout), TextEditActivity.this).start();
        tabs = (TabLayout) findViewById(R.id.tabs);
        // These three untitled tabs act only as an indicator: index 0 marks the keyboard, 1 the
        // fonts panel and 2 the settings panel, matching the selections made in onClick and
        // hidePanels.
        tabs.addTab(tabs.newTab(), true);
        tabs.addTab(tabs.newTab(), false);
        tabs.addTab(tabs.newTab(), false);

        colorPickerButtonTop = findViewById(R.id.color_picker_button);
        colorPickerButtonBottom = findViewById(R.id.border_color_picker_button);

        colorPickerButtonTop.setOnClickListener(this);
        colorPickerButtonBottom.setOnClickListener(this);

        colorPickerButtonTop.setOnLongClickListener(new ToastHintListener());
        colorPickerButtonBottom.setOnLongClickListener(new ToastHintListener());
        
         findViewById(R.id.border_color_picker_icon).setOnLongClickListener(new ToastHintListener());
         findViewById(R.id.color_picker_icon).setOnLongClickListener(new ToastHintListener());
         findViewById(R.id.text_width_icon).setOnLongClickListener(new ToastHintListener());
        
        
    }


    /**
     * Focusing the text moves the highlight back to the keyboard button without touching panel
     * visibility.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                deselectAll();
                keyboardView.setSelected(true);
            }
        }
    };


    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Stores the text in the model, enables the font and settings buttons only for non-empty
        // text, and refits the preview. Exceptions are caught so that a failure while resizing
        // does not break typing.
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                if (editable != null) {
                    textModel.setText(editable.toString());
                    menusEnable(TextUtils.isEmpty(editable));
                    textView.resizeText(editable);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // The argument means "is empty", so each button's enabled state is its negation.
        private void menusEnable(boolean isEmpty) {
            settingsView.setEnabled(!isEmpty);
            charView.setEnabled(!isEmpty);
        }
    };


    private void deselectAll() {
        keyboardView.setSelected(false);
        settingsView.setSelected(false);
        charView.setSelected(false);

    }


    private void deselectAllFonts() {
        for (int i = 0; i < fontsLayout.getChildCount(); i++) {
            fontsLayout.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Panel heights are reset on every layout pass. A layout shorter than the orientation's full
     * height by more than 100 dp, as when the soft keyboard takes space, hides the panels. In
     * portrait with 1848 px and 100 dp = 300 px, any height below 1548 hides them.
     */
    @Override
    public void onLayout_(boolean positionChanged, int l, int t, int r, int b) {
        updateSizes();
        int height = b - t;

        float heightThreshold = Utils.dpToPx(100, this);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (height < portretHeightMax - heightThreshold) {
                hidePanels();
            }
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (height < landscapeHeightMax - heightThreshold) {
                hidePanels();
            }
        }


    }


    /**
     * Runs from inside onLayout_, so the follow-up requestLayout is posted to the next
     * message-loop pass rather than called directly. Tab 0 is selected even when no panel was
     * visible.
     */
    private void hidePanels() {

        if (settingsPanel.getVisibility() == View.VISIBLE) {
            settingsPanel.setVisibility(View.GONE);
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    externalLayout.requestLayout();
                }
            });
        }
        if (fontsPanel.getVisibility() == View.VISIBLE) {
            fontsPanel.setVisibility(View.GONE);
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    externalLayout.requestLayout();
                }
            });
        }
        tabs.getTabAt(0).select();
    }


    /**
     * After 500 ms, a background thread loads each typeface from assets under fonts_edit and
     * builds one TextView per font. Each view is attached through the main looper because view
     * hierarchy changes must happen on the UI thread. font_files and font_names are paired by
     * index through counter.
     */
    private void initFontsPanel() {

        final Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    final int padding = (int) Utils.dpToPx(6, TextEditActivity.this);
                    String[] fileNames = TextEditActivity.this.getResources().getStringArray(R.array.font_files);
                    String[] fileNamesVisible = TextEditActivity.this.getResources().getStringArray(R.array.font_names);
                    int counter = 0;
                    for (String fontName : fileNames) {
                        try {
                            Log.e("TAG", fontName);
                            final String path = "fonts_edit/" + fontName;
                            final Typeface typeface = Typeface.createFromAsset(getAssets(), path);
                            final TextView view = new TextView(TextEditActivity.this);
                            view.setTextColor(TextEditActivity.this.getResources().getColorStateList(R.drawable.edit_tool_text_selector));
                            view.setTextSize(26);
                            view.setTypeface(typeface);
                            view.setText(fileNamesVisible[counter]);
                            view.setPadding(padding, 0, padding, 0);
                            view.setSingleLine(true);
                            int margin = (int) Utils.dpToPx(3, TextEditActivity.this);
                            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.bottomMargin = margin;
                            params.topMargin = margin;
                            // Only one font is highlighted at a time. The asset path is stored in
                            // the model, and showTextModel later passes that same string to
                            // createFromAsset.
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    deselectAllFonts();
                                    v.setSelected(true);
                                    textView.setTypeface(typeface);
                                    textView.resizeText(textView.getText());
                                    textModel.setFont(path);
                                }
                            });
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    fontsLayout.addView(view, params);
                                    // The font whose path matches the model's saved font, ignoring
                                    // case, is highlighted as it is added.
                                    if (path.equalsIgnoreCase(textModel.getFont())) {
                                        view.setSelected(true);
                                    }
                                }
                            });
                            counter++;
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // a skipped font still uses up its display name
                            counter++;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                new Thread(run).start();
            }
        }, 500);
    }


    /**
     * Seek bars take the stored fraction times their max, so a borderPercent of 0.25 with a max of
     * 100 becomes progress 25. Without a "model" extra, the blank model and the seek bar defaults
     * stay.
     */
    private void initTextModel() {
        if (getIntent() != null) {
            String json = getIntent().getStringExtra("model");
            if (!TextUtils.isEmpty(json)) {
                this.textModel = new Gson().fromJson(json, TextModel.class);
                this.isEdit = true;
                seekBarBorder.setProgress((int) (textModel.getBorderPercent() * seekBarBorder.getMax()));
                seekBarScale.setProgress((int) (textModel.getScalePercent() * seekBarScale.getMax()));
            }
        }
    }


    /**
     * A null item opens a blank editor for a new sticker; otherwise the item's model travels as
     * JSON in "model".
     */
    public static final void show(Context context, TextControllerItem item) {
        Intent intent = new Intent(context, TextEditActivity.class);
        if (item != null) {
            TextModel model = item.getTextModel();
            String json = new Gson().toJson(model);
            intent.putExtra("model", json);
        }
        context.startActivity(intent);
    }


    /**
     * Ripple animation data is attached only on Lollipop or later and with a non-null origin view;
     * otherwise this falls back to the plain overload.
     */
    public static final void show(Context context, TextControllerItem item, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
            Intent intent = new Intent(context, TextEditActivity.class);
            if (item != null) {
                TextModel model = item.getTextModel();
                String json = new Gson().toJson(model);
                intent.putExtra("model", json);
            }
            RippleOpenAnimation.addIntentData(intent, view);
            context.startActivity(intent);
        } else {
            show(context, item);
        }

    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground.
        hideKeyboard();
        super.onPause();
    }


    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textView, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Each branch compares the clicked view by identity. Apply does nothing while the text is
     * empty; otherwise the receivers get the model JSON in the "json" extra.
     */
    @Override
    public void onClick(View v) {

        if (applayView == v) {
            if (TextUtils.isEmpty(textModel.getText())) {
                return;
            }
            Intent i = new Intent(isEdit ? "text_sticker_edit" : "text_sticker_add");
            String json = new Gson().toJson(textModel);
            i.putExtra("json", json);
            sendBroadcast(i);
            finish();
        }

        // Keyboard mode hides both panels at once and selects tab 0.
        if (keyboardView == v) {
            deselectAll();
            keyboardView.setSelected(true);
            settingsPanel.setVisibility(View.GONE);
            fontsPanel.setVisibility(View.GONE);
            if (heightOld == minHeightVertical) {
            } else {
                showKeyboard();
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    settingsPanel.setVisibility(View.VISIBLE);
                    fontsPanel.setVisibility(View.VISIBLE);
                    settingsPanel.setVisibility(View.GONE);
                    fontsPanel.setVisibility(View.GONE);
                }
            }, 100);
            tabs.getTabAt(0).select();
        }

        // The keyboard is hidden first, and the settings panel appears 100 ms later; tab 2 is
        // selected straight away.
        if (settingsView == v) {
            deselectAll();
            settingsView.setSelected(true);
            hideKeyboard();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    settingsPanel.setVisibility(View.VISIBLE);
                    fontsPanel.setVisibility(View.GONE);
                }
            }, 100);
            tabs.getTabAt(2).select();
        }

        // Same sequence as settings, but it shows the fonts panel and selects tab 1.
        if (charView == v) {
            deselectAll();
            charView.setSelected(true);
            hideKeyboard();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    fontsPanel.setVisibility(View.VISIBLE);
                    settingsPanel.setVisibility(View.GONE);
                }
            }, 100);
            tabs.getTabAt(1).select();
        }

        if (closeView == v) {
            finish();
        }

        if (colorPickerButtonTop == v) {
            ColorPaletteDialog dialog = new ColorPaletteDialog(this) {
                @Override
                protected void updateColor(int color) {
                    textModel.setColor(color | 0xFF000000); // the palette gives white as 0x00FFFFFF
                    textView.setModel(textModel);
                    textView.setTextColor(textModel.getColor());
                }
            };
            // The dialog opens on the current text colour; a chosen colour is applied to both the
            // model and the preview.
            dialog.setColor(textModel.getColor());
            dialog.show();
        }

        if (colorPickerButtonBottom == v) {
            ColorPaletteDialog dialog = new ColorPaletteDialog(this) {
                @Override
                protected void updateColor(int color) {
                    // The border colour is made opaque in the same way as the text colour above.
                    textModel.setBorderColor(color | 0xFF000000);
                    textView.setModel(textModel);
                }
            };
            dialog.setColor(textModel.getBorderColor());
            dialog.show();
        }
    }

    /**
     * Every touch event on a palette image, including moves, picks the colour under the finger, so
     * dragging updates the colour live. A colour of 0 means the touch missed the bitmap and leaves
     * the model unchanged. Returning true keeps the rest of the gesture coming to this view, and
     * the pin is hidden on up, cancel or outside.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v == colorBorder) {
            int color = getColorFromDrawablr(event);
            if (color != 0) {
                textModel.setBorderColor(color);
                textView.setModel(textModel);
                updatePin(event, color, colorBorder);
            }
        }

        if (v == colorText) {
            int color = getColorFromDrawablr(event);
            if (color != 0) {
                textModel.setColor(color);
                textView.setModel(textModel);
                textView.setTextColor(textModel.getColor());
                updatePin(event, color, colorText);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP) {
            pinView.setVisibility(View.GONE);
        }
        return true;
    }


    /**
     * Mapping the drawable bounds through the image matrix gives the rectangle where the palette
     * image is actually drawn inside the view.
     */
    private void updatePin(MotionEvent event, int color, ImageView paletteView) {


        Drawable drawable = paletteView.getDrawable();
        RectF bounds = new RectF(drawable.getBounds());
        Matrix matrix = paletteView.getImageMatrix();
        matrix.mapRect(bounds);

        pinView.setImageDrawable(new ColorDrawable(color));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pinView.setVisibility(View.VISIBLE);
        }

        int[] xy = new int[2];
        paletteView.getLocationInWindow(xy);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pinView.getLayoutParams();
        // The pin sits above the palette, with its lower 10 percent overlapping the drawn image.
        // For a view at window y 400, a 72 px status bar, a 50 px pin, bounds.top 10 and top
        // padding 4, the margin is 400 - 72 - 45 + 10 + 4 = 297.
        layoutParams.topMargin = (int) (xy[1] - statusbarHeight - pinView.getHeight() * 0.9 + (int) bounds.top + paletteView.getPaddingTop());
        float x = event.getX();
        // Touch x is clamped to the drawn image so that the pin never leaves the palette
        // horizontally.
        if (x < bounds.left) {
            x = bounds.left;
        }
        if (x > bounds.right) {
            x = bounds.right;
        }

        // Centres the pin on the clamped x, offset by the view's window x.
        layoutParams.leftMargin = (int) (xy[0] - pinView.getWidth() / 2 + x);
        pinView.setLayoutParams(layoutParams);
        pinView.invalidate();
        ((FrameLayout) pinView.getParent()).invalidate();
    }

    // Samples the palette bitmap at the touched x position along its middle row; 0 when outside.
    private int getColorFromDrawablr(MotionEvent event) {
        // The drawable must be a BitmapDrawable, or the cast throws. The inverted image matrix
        // maps the touch from view coordinates to drawable coordinates. With an identity image
        // matrix, a bounds-to-bitmap matrix is built and used directly instead.
        Drawable drawable = colorBorder.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Matrix imageMatrix = new Matrix(colorBorder.getImageMatrix());
        Matrix inverted = new Matrix();
        if (imageMatrix.isIdentity()) {
            imageMatrix.setRectToRect(new RectF(drawable
                            .getBounds()), new RectF(0, 0, bitmap.getWidth(),
                            bitmap.getHeight()), Matrix.ScaleToFit.FILL
            );
            inverted = new Matrix(imageMatrix);
        } else {
            imageMatrix.invert(inverted);
        }
        float[] mappedPoint = new float[]{event.getX(), event.getY()};
        inverted.mapPoints(mappedPoint);
        Rect bounds = drawable.getBounds();
        int xc = (int) mappedPoint[0];
        // Only the mapped x is used. yc is the middle of the drawable bounds and serves only in
        // the containment test, while the pixel is read from the bitmap's middle row.
        int yc = (bounds.bottom - bounds.top) / 2;
        int color = 0;

        // Rect.contains excludes the right edge, so only x from 1 to width - 2 is sampled. For a
        // bitmap 300 px wide, that is columns 1 to 298.
        if (new Rect(0 + 1, 0, bitmap.getWidth() - 1, bitmap.getHeight())
                .contains(xc, yc)) {
            color = bitmap.getPixel(
                    xc,
                    bitmap.getHeight() / 2
            );
        }

        return color;
    }

    /**
     * Both panels get a fixed 182 dp height, reapplied on each layout pass and configuration
     * change.
     */
    private void updateSizes() {
        int panelHeight = (int) Utils.dpToPx(182, this);
        fontsPanel.getLayoutParams().height = panelHeight;
        settingsPanel.getLayoutParams().height = panelHeight;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Progress becomes a 0 to 1 fraction: 30 of 100 gives 0.3.
        float percent = value * 1.0f / (seekBar.getMax()) * 1.0f;

        // Scale maps to setTextScaleX of 1 plus the fraction, so 0.3 gives 1.3 and the full range
        // is 1.0 to 2.0. The text is refitted because the glyphs get wider.
        if (seekBar == seekBarScale) {
            textModel.setScalePercent(percent);
            textView.setModel(textModel);
            textView.setTextColor(textModel.getColor());
            textView.setTextScaleX(1f + textModel.getScalePercent());
            textView.resizeText(textView.getText());
        }

        // Colour and scale are applied again after setModel, the same as in the scale branch, but
        // without refitting the text.
        if (seekBar == seekBarBorder) {
            textModel.setBorderPercent(percent);
            textView.setModel(textModel);
            textView.setTextColor(textModel.getColor());
            textView.setTextScaleX(1f + textModel.getScalePercent());
        }


    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {


    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    /**
     * A font is loaded only when a path is stored. The text is replaced only when it differs
     * ignoring case, so an unchanged text keeps its cursor; a replaced text has its cursor moved
     * to the end. Exceptions are caught so that a bad font path leaves the rest of the preview as
     * it is.
     */
    private void showTextModel(TextModel textModel) {

        try {
            textView.setModel(textModel);
            textView.setTextColor(textModel.getColor());
            textView.setTextScaleX(1f + textModel.getScalePercent());
            if (!TextUtils.isEmpty(textModel.getFont())) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), textModel.getFont());
                textView.setTypeface(typeface);
            }
            if (!textView.getText().toString().equalsIgnoreCase(textModel.getText())) {
                textView.setText(textModel.getText());
                textView.setSelection(textView.getText().length());
                textView.resizeText(textView.getText());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Panel heights depend on dp conversion, so they are reapplied after rotation or other
        // configuration changes.
        updateSizes();
    }


    /**
     * Prefers the laid-out width, then the measured width. When neither is known yet, it falls
     * back to the screen width minus the text view's frame margins.
     */
    private int getAutoWidthValue() {

        int wrapContentWidth = 0;
        int widthText = textView.getWidth();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            textView.getMinimumWidth();
        }
        int widthTextWrapContent = textView.getMeasuredWidth();

        if (wrapContentWidth <= 0) {

            if (widthText > 0) {
                wrapContentWidth = widthText;
            } else if (widthTextWrapContent > 0) {
                wrapContentWidth = widthTextWrapContent;
            } else {
                FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                Rect displayMetrics = Utils.getDisplaySize(this);
                int screenWidth = displayMetrics.width();
                wrapContentWidth = (screenWidth - textParams.leftMargin - textParams.rightMargin);
            }
        }
        return wrapContentWidth;
    }

}
