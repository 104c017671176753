package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the maps utility library's IconGenerator (the library runs only on the real map):
 * draws a content view over a background into a marker bitmap.
 */
public class IconGenerator {
    private View contentView;
    /**
     * Null until set, so there is no speech-bubble background by default, unlike the library's
     * IconGenerator.
     */
    private Drawable background;

    public IconGenerator(Context context) {
        contentView = new TextView(context);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setTextAppearance(int resId) {
        if (contentView instanceof TextView) ((TextView) contentView).setTextAppearance(resId);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Bitmap makeIcon(CharSequence text) {
        if (contentView instanceof TextView) ((TextView) contentView).setText(text);
        return makeIcon();
    }

    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(unspecified, unspecified);
        int width = Math.max(contentView.getMeasuredWidth(), 1);
        int height = Math.max(contentView.getMeasuredHeight(), 1);
        contentView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        contentView.draw(canvas);
        return bitmap;
    }
}
