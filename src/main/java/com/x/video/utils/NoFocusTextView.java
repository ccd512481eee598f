/*
 * TextView that always reports itself focused and ignores focus-loss callbacks, so focus-dependent
 * TextView behaviour such as marquee scrolling keeps running.
 */
package com.x.video.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoFocusTextView extends TextView {

    public NoFocusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoFocusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFocusTextView(Context context) {
        super(context);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus reaches the superclass; losing focus is not passed on.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused)
            super.onWindowFocusChanged(focused);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

}
