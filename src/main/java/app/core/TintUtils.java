package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;
import F.a_2;
import Q1.k_2;

public final class TintUtils {
    public static final TintUtils INSTANCE = new TintUtils();

    private TintUtils() {
    }

    /**
     * mutate() keeps the tint from spreading to other drawables that share the same constant
     * state; SRC_IN replaces the drawable's colour while keeping its alpha.
     */
    public static final Drawable tintDrawable(Drawable inputDrawable, int colorResId) {
        Intrinsics.checkNotNullParameter(inputDrawable, "inputDrawable");
        Drawable wrap = a_2.r(inputDrawable.mutate());
        Intrinsics.checkNotNullExpressionValue(wrap, "wrap(...)");
        a_2.n(wrap, colorResId);
        a_2.p(wrap, PorterDuff.Mode.SRC_IN);
        return wrap;
    }

    /**
     * Resolves the attribute against a fixed theme overlay, returning 0 when the attribute holds
     * no colour.
     */
    public static final int getThemeColor(Context context, int attrId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context context2 = k_2.f(context, 2131952342);
        Intrinsics.checkNotNullExpressionValue(context2, "wrapContextIfAvailable(...)");
        TypedArray obtainStyledAttributes = context2.obtainStyledAttributes(new int[]{attrId});
        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "obtainStyledAttributes(...)");
        int color = obtainStyledAttributes.getColor(0, 0);
        // TypedArray must be recycled after reading; the colour is copied out first.
        obtainStyledAttributes.recycle();
        return color;
    }
}
