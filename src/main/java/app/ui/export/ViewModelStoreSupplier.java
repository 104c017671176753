/*
 * A zero-argument function object that returns the host activity's ViewModelStore. A view model
 * created lazily through it therefore lives in activity scope, outlives the fragment's view, and
 * is shared with anything that requests the same class from that activity.
 */
package app.ui.export;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreSupplier extends Lambda implements Function0 {
    final Fragment fragment;

    public ViewModelStoreSupplier(Fragment fragment) {
        // An arity of 0 matches Function0.
        super(0);
        this.fragment = fragment;
    }


    @Override
    public final ViewModelStore invoke() {
        // Throws IllegalStateException if the fragment is not attached, so the lazy view model
        // must be read only after attachment.
        ComponentActivity activity = fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Taking the activity's store rather than the fragment's own is what gives the view model
        // its activity scope.
        ViewModelStore viewModelStore = activity.getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }
}
