/*
 * Adapts a Kotlin one-argument function to a LiveData Observer, passing each changed value
 * straight to the function. Equality and hash code follow the wrapped function, so two adapters
 * around the same function compare equal.
 */
package app.ui.export;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class ConfigObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    ConfigObserver(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }


    @Override
    public final Function getFunctionDelegate() {
        return function;
    }

    @Override
    public final void onChanged(Object obj) {
        function.invoke(obj);
    }


    @Override
    public final boolean equals(Object obj) {
        // Equal to any object that is both an Observer and a FunctionAdapter and has an equal
        // delegate, not only to another ConfigObserver.
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter))
            return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter)obj).getFunctionDelegate());
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }


}
