/*
 * Holds the three values of an activity result as plain mutable fields, set one at a time and read
 * back later. Nothing is checked or copied, and the Intent is kept by reference.
 */
package com.belderix.collages.ui.edit.opengl;

import android.content.Intent;

/**
 * A gallery or camera result that arrived before the scene was ready, kept to be handled later.
 */
public class PhotoIntentOnRestored {
    private int requestCode;
    private int resultCode;
    private Intent data;

    public Intent getData() {
        return data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
