/*
 * A zero-argument function object that returns the host activity's default ViewModelProvider
 * factory. createViewModelLazy calls it to build the view model with the activity's factory.
 */
package app.ui.export;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactorySupplier extends Lambda implements Function0 {
    final Fragment fragment;

    public ViewModelFactorySupplier(Fragment fragment) {
        // An arity of 0 matches Function0.
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // must run only after attachment, which is when the lazy view model is first read.
        ComponentActivity activity = fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        return activity.getDefaultViewModelProviderFactory();
    }
}
