package feedback.ui;

import lang.FunctionType;

import androidx.lifecycle.Observer;

import functions.OnValue;

import runtime.FunctionBase;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts an OnValue function to a LiveData Observer.
 */
final class LiveDataObserver implements Observer, FunctionBase
{
    private final OnValue function;

    LiveDataObserver(OnValue onValue) {
        Intrinsics.checkNotNullParameter(onValue, "function");
        this.function = onValue;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final FunctionType getFunction() {
        return this.function;
    }

    /**
     * Equality is by wrapped function, so two wrappers of the same function count as the same
     * observer; hashCode matches by using the function too.
     */
    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof Observer) || !(object instanceof FunctionBase)) {
            return false;
        }
        return Intrinsics.areEqual(this.getFunction(), ((FunctionBase)object).getFunction());
    }

    @Override
    public final int hashCode() {
        return this.getFunction().hashCode();
    }
}
