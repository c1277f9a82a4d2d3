/*
 * A TextView that handles its own clicks. On click it works out the EditActivity behind the view's
 * context and reads the scene's active area from it.
 */
package com.belderix.collages.ui.edit.opengl;

import android.content.Context;
import android.support.v7.widget.TintContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belderix.collages.ui.edit.EditActivity;

public class ImageChoiceMenu extends TextView implements View.OnClickListener {
    public ImageChoiceMenu(Context context) {
        super(context);
        init();
    }

    public ImageChoiceMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageChoiceMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        Context context = v.getContext();
        if (context == null) return;
        // A support-library TintContextWrapper is unwrapped first, so the instanceof check below
        // can still find the EditActivity underneath it.
        if (context instanceof TintContextWrapper)
            context = ((TintContextWrapper) context).getBaseContext();
        if (context instanceof EditActivity) {
            EditActivity editActivity = (EditActivity) context;
            editActivity.getEditGLSurfaceView().getSceneGL().getActiveArea();
        }
    }
}
