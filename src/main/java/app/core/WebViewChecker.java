/*
 * Reports WebView as available when at least one of three provider packages is installed and in
 * its default or enabled state. The packages are checked in order, stopping at the first match.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewChecker {
    public static final WebViewChecker INSTANCE = new WebViewChecker();

    private WebViewChecker() {
    }

    public static final boolean isWebViewAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        PackageManager pm = context.getPackageManager();
        WebViewChecker checker = WebViewChecker.INSTANCE;
        Intrinsics.checkNotNull(pm);
        return checker.isPackageEnabled(pm, "com.google.android.webview")
                || checker.isPackageEnabled(pm, "com.android.chrome")
                || checker.isPackageEnabled(pm, "com.android.webview");
    }

    private final boolean isPackageEnabled(PackageManager pm, String packageName) {
        try {
            final int state = pm.getApplicationEnabledSetting(packageName);
            // DEFAULT counts as enabled because the package then keeps the state its manifest
            // declares; any disabled state returns false.
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException e) {
            // Package not installed
            return false;
        }
    }
}
