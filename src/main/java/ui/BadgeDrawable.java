/*
 * Draws a drawer-toggle arrow with a filled circular count badge near its top-right corner.
 * setCount stores the count, shows the badge only for positive values and asks for a redraw; draw
 * paints the arrow first, then the circle and the centered number, using paints built once in the
 * constructor.
 */
package ui;

import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class BadgeDrawable extends DrawerArrowDrawable {
    private boolean visible = false;
    private int count;
    private final Paint backgroundPaint;
    private final Paint textPaint;
    private final Rect textBounds;

    public BadgeDrawable(Context context, int color, int textColor) {
        super(context);

        Resources res = context.getResources();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ResourcesCompat.getColor(res, color, null));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(ResourcesCompat.getColor(res, textColor, null));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(0.3f * getIntrinsicHeight());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textBounds = new Rect();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!visible)
            return;

        Rect b = getBounds();
        float width = b.right - b.left;
        float height = b.bottom - b.top;
        // The badge center sits at 85% of the width and 15% of the height; with 100 by 100 bounds
        // that is (85, 15) with a 30 px radius.
        float cx = 0.85f * width;
        float cy = 0.15f * height;

        textPaint.getTextBounds("99+", 0, 3, textBounds);

        String s = String.valueOf(count);
        // Counts of three or more digits are capped on screen: 150 shows as 99+, while 42 stays
        // 42.
        if (s.length() > 2)
            s = "99+";

        canvas.drawCircle(cx, cy, width * 0.3f, backgroundPaint);

        textPaint.getTextBounds(s, 0, s.length(), textBounds);
        float textX = cx - textPaint.measureText(s) / 2f;
        // Centers the glyphs vertically: with bounds top -10 and bottom 2, the height is 12, so
        // textY = cy + 6 - 2 and the text spans cy - 6 to cy + 6.
        float textY = cy + textBounds.height() / 2f - textBounds.bottom;
        canvas.drawText(s, textX - textBounds.left, textY, textPaint);
    }

    public void setCount(int count) {
        this.count = count;
        visible = count > 0;
        invalidateSelf();
    }
}
