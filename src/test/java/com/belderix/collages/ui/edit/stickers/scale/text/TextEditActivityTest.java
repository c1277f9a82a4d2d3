/*
 * Drives TextEditActivity under Robolectric: text is typed, the palette dialog is opened, its
 * gradient strip is tapped and the choice applied, then the new text sticker is read back. applied
 * presses the activity's apply item and parses the json extra of the latest broadcast into
 * TextModel, so it sees whatever colour was chosen before it was called.
 */
package com.belderix.collages.ui.edit.stickers.scale.text;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belderix.collages.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {

    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A down and an up at one point with one timestamp, sent through the view's normal touch
        // dispatch, make a tap with no movement.
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    private static TextModel applied(TextEditActivity activity) {
        // Pressing apply is what sends the broadcast; only the last intent is read, so earlier
        // broadcasts in the run do not interfere.
        activity.findViewById(R.id.menu_applay).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        // Fails straight away if the latest broadcast is not the text sticker announcement.
        assertEquals("text_sticker_add", intent.getAction());
        return new Gson().fromJson(intent.getStringExtra("json"), TextModel.class);
    }

    /**
     * White picked in the palette dialog (light end of the value strip) reaches the new text
     * sticker as opaque white.
     */
    @Test
    public void whiteFromThePaletteDialogKeepsTheTextVisible() {
        TextEditActivity activity = Robolectric.buildActivity(TextEditActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.text_center)).setText("Hi");
        activity.findViewById(R.id.color_picker_button).performClick();
        // Runs queued main-thread work so the palette dialog is showing before
        // ShadowDialog.getLatestDialog is read.
        idleMainLooper();

        // x = 0 is the strip's left edge, the light end where the test expects white to be picked.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gradient), 0, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.applay).performClick();

        // Color.WHITE is fully opaque, so white with a lowered alpha would fail this check too.
        assertEquals(Color.WHITE, applied(activity).getColor());
    }
}
