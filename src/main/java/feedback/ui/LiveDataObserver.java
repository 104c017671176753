/*
 * Wraps a one-argument function as a LiveData observer and passes each value it receives to the
 * function. Two wrappers are equal when the other object is also an Observer and FunctionAdapter
 * whose delegate equals this one's, and the hash matches that.
 */
package feedback.ui;

import kotlin.Function;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts an Function1 function to a LiveData Observer.
 */
final class LiveDataObserver implements Observer, FunctionAdapter
{
    private final Function1 function;

    LiveDataObserver(Function1 onValue) {
        Intrinsics.checkNotNullParameter(onValue, "function");
        this.function = onValue;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final boolean equals(Object object) {
        // Objects that are not both an Observer and a FunctionAdapter never compare equal.
        if (!(object instanceof Observer) || !(object instanceof FunctionAdapter)) {
            return false;
        }
        return Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)object).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return this.getFunctionDelegate().hashCode();
    }
}
