/*
 * Adapts a Kotlin Function1 to a LiveData Observer and calls the function with each new value.
 * Equality and hash code follow the wrapped function, so two wrappers of the same function compare
 * equal and share a hash code.
 */
package app.logexport.ui3;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class FunctionObserver<T> implements Observer<T>, FunctionAdapter {
    private final Function1 onChangedFunction;

    FunctionObserver(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.onChangedFunction = function;
    }

    @Override // kotlin.jvm.internal.FunctionAdapter
    public final Function<?> getFunctionDelegate() {
        return this.onChangedFunction;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(T t) {
        this.onChangedFunction.invoke(t);
    }

    /**
     * Equal to any object that is both an Observer and a FunctionAdapter with an equal delegate,
     * not only to another FunctionObserver.
     */
    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
