/*
 * WebView subclass that takes input focus when touched and reports itself as a text editor, so the
 * soft keyboard can attach to fields in the page.
 */
package com.synelix.commonlib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class FocusableWebView extends WebView {

    public Dialog dialog;
    public boolean focusOnTouch = true;

    public FocusableWebView(Context context) {
        super(context);
    }

    public FocusableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusableWebView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On press or release, focus is requested only if the view lacks it; every event still
        // goes on to the WebView's own touch handling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!hasFocus()) {
                    requestFocus();
                    break;
                }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }
}
