/*
 * Wraps a SavedStateRegistry for one SavedStateRegistryOwner and enforces the order in which
 * lifecycle calls may reach it. performAttach must run while the owner's lifecycle is still
 * INITIALIZED; it adds a Recreator observer and attaches the registry to that lifecycle.
 * performRestore attaches first if needed and refuses once the owner has reached STARTED.
 * performSave copies registry state into the caller's bundle. Instances come only through create,
 * which rejects a null owner.
 */
package app.state;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateController {
    /**
     * The Factory is exposed under the field name Companion.
     */
    public static final Factory Companion = new Factory((DefaultConstructorMarker)null);
    private final SavedStateRegistry registry;
    /**
     * Set only by performAttach; it records that attaching happened, not that state was restored.
     */
    private boolean isRestored;
    private final SavedStateRegistryOwner owner;

    public SavedStateController(SavedStateRegistryOwner owner, DefaultConstructorMarker marker) {
        this(owner);
    }

    public static final SavedStateController create(SavedStateRegistryOwner owner) {
        return Companion.create(owner);
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.registry;
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Attaching later than INITIALIZED throws, so attach must happen before the owner's first
        // lifecycle event.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            lifecycle.addObserver(new Recreator(this.owner));
            this.registry.performAttach(lifecycle);
            this.isRestored = true;
        }
    }

    public final void performRestore(Bundle bundle) {
        if (!this.isRestored) {
            this.performAttach();
        }

        Lifecycle lifecycle = this.owner.getLifecycle();
        // isAtLeast(STARTED) is also true for RESUMED, so restoring is only allowed in states
        // below STARTED.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
            throw new IllegalStateException(message.toString());
        } else {
            this.registry.performRestore(bundle);
        }
    }

    public final void performSave(Bundle outBundle) {
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.registry.performSave(outBundle);
    }

    private SavedStateController(SavedStateRegistryOwner owner) {
        this.owner = owner;
        this.registry = new SavedStateRegistry();
    }

    public static final class Factory {
        private Factory() {
        }

        public final SavedStateController create(SavedStateRegistryOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateController(owner, null);
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
