/*
 * Shows a label asking for storage permission and takes itself away once that permission is held.
 * On construction it checks the permission through the hosting BaseActivity; only when it is
 * missing does the view inflate its layout and register for the activity's resume and destroy
 * callbacks. Styled runs in the label text become clickable spans that ask the activity to request
 * the permission, and a text watcher restores them whenever the text is replaced. Each resume
 * re-runs the check, so a permission granted meanwhile hides the view.
 */
package com.belderix.collages.ui.picker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseActivity;

public class PermissionLabelView extends FrameLayout implements BaseActivity.OnActivityResumeListener, BaseActivity.OnActivityDestroyListener {

    /**
     * Null until init inflates a layout; stays null if that layout has no permissions_label view.
     */
    private TextView permissionLabel;

    public PermissionLabelView(Context context) {
        super(context);
        init(null);
    }

    public PermissionLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PermissionLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public PermissionLabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // A true result means there is nothing to show: the context is not a BaseActivity or the
        // permission is already held. In either case the view stays empty and unsubscribed.
        if(!removeThisViewIfNeeded()){
            subscribe();
            int viewRes = R.layout.view_permissions_label;
            if(attrs != null){
                TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.PermissionLabelView);
                // The labelLayout attribute picks the layout. That layout must contain a TextView
                // with id permissions_label, or no spans are set.
                viewRes = styledAttributes.getResourceId(R.styleable.PermissionLabelView_labelLayout, R.layout.view_permissions_label);
                styledAttributes.recycle();
            }
            LayoutInflater.from(getContext()).inflate(viewRes, this);
            permissionLabel = (TextView)findViewById(R.id.permissions_label);
            setClickableSpan();
        }
    }

    private boolean removeThisViewIfNeeded() {
        boolean result;

        // Without a BaseActivity the permission can be neither checked nor requested, so the view
        // treats itself as not needed.
        if(!(getContext() instanceof BaseActivity)){
            result = true;
        }
        else if(!((BaseActivity)getContext()).checkPermissionStorage()){
            // Permission missing: the label stays.
            result = false;
        }
        else {
            // During construction there is no parent yet, so only the visibility change applies;
            // on a later resume the view also leaves its parent.
            if(getParent() != null && getParent() instanceof ViewGroup){
                ((ViewGroup)getParent()).removeView(this);
            }
            setVisibility(GONE);
            result = true;
        }

        return result;
    }

    /**
     * Each StyleSpan in the label text gets a PermissionClickableSpan over the same range, so only
     * the styled words react to taps; e.g. a bold word in the string resource becomes the link.
     * Text without styled runs stays plain and gets no watcher.
     */
    private void setClickableSpan(){
        if(permissionLabel != null){
            CharSequence text = permissionLabel.getText();
            if(text != null && text instanceof Spanned){
                Spanned sp = (Spanned)text;
                StyleSpan[] spans = sp.getSpans(0, text.length(), StyleSpan.class);
                if(spans != null && spans.length > 0){
                    SpannableString spannableString = new SpannableString(sp);
                    for(StyleSpan span : spans){
                        spannableString.setSpan(new PermissionClickableSpan(), sp.getSpanStart(span), sp.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    permissionLabel.setText(spannableString);
                    // LinkMovementMethod is what makes the TextView pass taps on to
                    // ClickableSpans.
                    permissionLabel.setMovementMethod(LinkMovementMethod.getInstance());

                    try{
                        // re-applies the clickable spans when the text is replaced
                        permissionLabel.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                try {
                                    if(editable != null && editable instanceof Spanned){
                                        StyleSpan[] spans = editable.getSpans(0, editable.length(), StyleSpan.class);
                                        PermissionClickableSpan[] pcls = editable.getSpans(0, editable.length(), PermissionClickableSpan.class);

                                        // Skipping text that already has clickable spans stops a
                                        // loop: the setText below fires this watcher again, and
                                        // that second pass finds the new spans and does nothing.
                                        boolean needSetSpan = (pcls == null || pcls.length <= 0) && (spans != null && spans.length > 0);
                                        if(needSetSpan){
                                            SpannableString spannableString = new SpannableString(editable);
                                            for(StyleSpan span : spans){
                                                spannableString.setSpan(new PermissionClickableSpan(), editable.getSpanStart(span), editable.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                            }
                                            permissionLabel.setText(spannableString);
                                            Log.e("TAG sp", "textChanged");
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        });
                    }catch (Throwable th){
                        th.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only a BaseActivity context is subscribed; unsubscribe checks the same condition.
     */
    private void subscribe(){
        if(getContext() instanceof BaseActivity){
            BaseActivity activity = ((BaseActivity) getContext());
            activity.addOnActivityDestroyListener(this);
            activity.addOnActivityResumeListener(this);
        }
    }

    private void unsubscribe(){
        if(getContext() instanceof BaseActivity) {
            try {
                BaseActivity activity = ((BaseActivity) getContext());
                activity.removeOnActivityDestroyListener(this);
                activity.removeOnActivityResume(this);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removal is deferred to a later main-thread message rather than done inside the destroy
        // callback itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                unsubscribe();
            }
        });
    }

    @Override
    public void onResume() {
        // The result is ignored; the call matters for its side effect of leaving the parent and
        // hiding once permission is held.
        removeThisViewIfNeeded();
    }

    private class PermissionClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Taps do nothing unless the context is a BaseActivity.
            if(getContext() instanceof BaseActivity){
                ((BaseActivity) getContext()).requestPermissionStorageLink();

                if(widget != null){
                    // Redraws the label after the request call.
                    widget.postInvalidate();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the default ClickableSpan styling but drops the underline.
            ds.setUnderlineText(false);
        }
    }
}
