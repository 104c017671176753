package com.google.maps.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the maps utility library's SquareTextView (the library runs only on the real map): a
 * centred text measured as a square.
 */
public class SquareTextView extends TextView {
    public SquareTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }
}
