/*
 * Provides two stateless coloring helpers: one tints a drawable and one reads a color attribute
 * from a theme that gets dynamic colors where available.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.graphics.drawable.DrawableCompat;
import com.google.android.material.color.DynamicColors;

public final class TintUtils {
    public static final TintUtils INSTANCE = new TintUtils();

    private TintUtils() {
    }

    public static final Drawable tintDrawable(Drawable inputDrawable, int colorResId) {
        Intrinsics.checkNotNullParameter(inputDrawable, "inputDrawable");
        // mutate comes first so the tint does not spread to other drawables from the same resource
        // that share state; wrap gives a drawable that setTint works on across API levels.
        Drawable wrap = DrawableCompat.wrap(inputDrawable.mutate());
        Intrinsics.checkNotNullExpressionValue(wrap, "wrap(...)");
        DrawableCompat.setTint(wrap, colorResId);
        DrawableCompat.setTintMode(wrap, PorterDuff.Mode.SRC_IN);
        return wrap;
    }

    public static final int getThemeColor(Context context, int attrId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context themedContext = DynamicColors.wrapContextIfAvailable(context, 2131952342);
        Intrinsics.checkNotNullExpressionValue(themedContext, "wrapContextIfAvailable(...)");
        TypedArray obtainStyledAttributes = themedContext.obtainStyledAttributes(new int[]{attrId});
        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "obtainStyledAttributes(...)");
        // An attribute the theme does not define gives 0, a fully transparent color; recycle then
        // returns the array for reuse, so it must not be read afterwards.
        int color = obtainStyledAttributes.getColor(0, 0);
        obtainStyledAttributes.recycle();
        return color;
    }
}
