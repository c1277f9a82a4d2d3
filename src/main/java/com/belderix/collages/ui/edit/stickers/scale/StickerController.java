/*
 * Wires the sticker tool strip of the edit screen: show() inflates the menu layout, adds it to the
 * activity's slider, finds the five buttons and attaches this object as their click listener, plus
 * a hint listener for long presses. Clicks are then routed either to other screens (shop, text
 * editing) or to operations on the activity's stickers view, which also gets this controller as
 * its enable listener. The button fields and stickersView stay null until show() runs, so onClick
 * and onImageBorderSelected rely on it having been called first.
 */
package com.belderix.collages.ui.edit.stickers.scale;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belderix.collages.R;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.stickers.StickersShopActivity;
import com.belderix.collages.ui.edit.stickers.scale.text.TextEditActivity;
import com.belderix.collages.utils.view.ToastHintListener;

public class StickerController implements View.OnClickListener {
    private ImageView shopView, addView, alignView, trashView, textView;
    private View view;

    private ImageViewRotate stickersView;
    private EditActivity activity;

    /**
     * Only keeps the activity; no views are created or looked up until show().
     */
    public StickerController(EditActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the stored views, so only the exact view
        // instances wired in show() trigger an action.
        if (shopView == v) {
            StickersShopActivity.show(activity, shopView);
        }
        if (addView == v) {
            stickersView.duplicateSelectedSvg();
        }
        if (alignView == v) {
            stickersView.alignSelectedSvg();
        }
        if (trashView == v) {
            stickersView.removeSelectedSvg();
        }
        if (textView == v) {
            TextEditActivity.show(activity, null, textView);
        }
    }

    /**
     * Swaps the add, trash and align icons between their normal drawables when selected is true
     * and the "_2" variants when it is false.
     */
    public void onImageBorderSelected(boolean selected) {
        addView.setImageResource(selected ? R.drawable.edit_tool_masks_add : R.drawable.edit_tool_masks_add_2);
        trashView.setImageResource(selected ? R.drawable.edit_tool_masks_trash : R.drawable.edit_tool_masks_trash_2);
        alignView.setImageResource(selected ? R.drawable.edit_tool_masks_align : R.drawable.edit_tool_masks_align_2);
    }

    public void show() {
        // Inflated with a null parent; the activity then attaches it to its slider.
        view = LayoutInflater.from(activity).inflate(R.layout.view_edit_menu_stickers, null);
        activity.addViewToSlider(view);

        shopView = (ImageView) view.findViewById(R.id.shop);
        addView = (ImageView) view.findViewById(R.id.add);
        alignView = (ImageView) view.findViewById(R.id.align);
        trashView = (ImageView) view.findViewById(R.id.trash);
        textView = (ImageView) view.findViewById(R.id.text);

        shopView.setOnClickListener(this);
        trashView.setOnClickListener(this);
        addView.setOnClickListener(this);
        alignView.setOnClickListener(this);
        textView.setOnClickListener(this);

        shopView.setOnLongClickListener(new ToastHintListener());
        trashView.setOnLongClickListener(new ToastHintListener());
        addView.setOnLongClickListener(new ToastHintListener());
        alignView.setOnLongClickListener(new ToastHintListener());
        textView.setOnLongClickListener(new ToastHintListener());

        // The stickers view is fetched only after the buttons are wired, so this controller is
        // registered on it once its views exist.
        stickersView = activity.getStickersView();
        stickersView.setEnableListener(this);
        stickersView.lastTouchOff();
        stickersView.shakeItems();
    }
}
