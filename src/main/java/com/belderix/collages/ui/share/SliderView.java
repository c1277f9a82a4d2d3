/*
 * A three-option picker. Tapping one of three item views checks its radio button, unchecks the
 * other two, stores the chosen index from 0 to 2 and tells a MoveListener. Each item also shows a
 * size label set through updateSizesView, and each has its own ToastHintListener for long clicks.
 * The radio buttons are made non-clickable so that selection only flows through onClick on the
 * items, which keeps the radios and curentPosition in step.
 */
package com.belderix.collages.ui.share;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belderix.collages.R;
import com.belderix.collages.utils.view.ToastHintListener;

public class SliderView extends FrameLayout implements View.OnClickListener {
    protected static final String TAG = "SliderView";
    private View itemView1, itemView2, itemView3;
    private AppCompatRadioButton checkbox1, checkbox2, checkbox3;
    private MoveListener moveListener;
    /**
     * Defaults to 1, the middle item, before any tap; init neither checks a radio nor notifies the
     * listener for this default.
     */
    private int curentPosition = 1;
    private TextView itemSizeView1, itemSizeView2, itemSizeView3;

    public SliderView(Context context) {
        super(context);
        init();
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_share_slider, this);
        itemView1 = findViewById(R.id.item1);
        itemView2 = findViewById(R.id.item2);
        itemView3 = findViewById(R.id.item3);
        itemSizeView1 = (TextView) findViewById(R.id.size1);
        itemSizeView2 = (TextView) findViewById(R.id.size2);
        itemSizeView3 = (TextView) findViewById(R.id.size3);
        checkbox1 = (AppCompatRadioButton) findViewById(R.id.checkbox1);
        checkbox2 = (AppCompatRadioButton) findViewById(R.id.checkbox2);
        checkbox3 = (AppCompatRadioButton) findViewById(R.id.checkbox3);

        // Otherwise a tap on a radio itself could check it without running setCurentView, leaving
        // curentPosition and the other radios out of step.
        checkbox1.setClickable(false);
        checkbox2.setClickable(false);
        checkbox3.setClickable(false);

        itemView1.setOnClickListener(this);
        itemView2.setOnClickListener(this);
        itemView3.setOnClickListener(this);

        itemView1.setOnLongClickListener(new ToastHintListener());
        itemView2.setOnLongClickListener(new ToastHintListener());
        itemView3.setOnLongClickListener(new ToastHintListener());
    }

    /**
     * The listener is called on every tap, including a tap on the item already selected; an index
     * outside 0 to 2 is stored but changes no radio.
     */
    private void setCurentView(int i) {
        curentPosition = i;

        if (i == 0) {
            checkbox1.setChecked(true);
            checkbox2.setChecked(false);
            checkbox3.setChecked(false);
        }
        if (i == 1) {
            checkbox1.setChecked(false);
            checkbox2.setChecked(true);
            checkbox3.setChecked(false);
        }
        if (i == 2) {
            checkbox1.setChecked(false);
            checkbox2.setChecked(false);
            checkbox3.setChecked(true);
        }

        if (moveListener != null) {
            moveListener.onSliderMove(curentPosition);
        }
    }

    public int getCurentPosition() {
        return curentPosition;
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, so a view other than the three items leaves the selection
        // unchanged.
        if (itemView1 == v) {
            setCurentView(0);
        }
        if (itemView2 == v) {
            setCurentView(1);
        }
        if (itemView3 == v) {
            setCurentView(2);
        }
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Each value becomes a square label, for example 1080 gives "1080x1080"; big, medium and small
     * fill the labels of positions 0, 1 and 2.
     */
    public void updateSizesView(int big, int medium, int small) {
        itemSizeView1.setText(big + "x" + big);
        itemSizeView2.setText(medium + "x" + medium);
        itemSizeView3.setText(small + "x" + small);
    }

    public interface MoveListener {
        public void onSliderMove(int item);
    }
}
