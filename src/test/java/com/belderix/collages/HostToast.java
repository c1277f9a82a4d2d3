/*
 * Stands in for Toast.makeText in tests: ShadowToast still builds and records the toast and its
 * text, then the platform's text toast view from ToastPresenter is attached, so code that reads
 * the toast's view finds one.
 */
package com.belderix.collages;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's text toast: on a device, an app that targets SDK 23 gets the legacy text toast, which
 * holds the platform's text view; Robolectric's toast has none. Shown toasts are still recorded
 * with their text. Registered for every test in robolectric.properties.
 */
@Implements(Toast.class)
public class HostToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
