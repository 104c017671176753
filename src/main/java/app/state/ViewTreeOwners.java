/*
 * Stores a SavedStateRegistryOwner on a non-null view as a tag, keyed by the id held in
 * ViewTagIds.
 */
package app.state;

import android.view.View;

import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeOwners {
    public static final void setViewTreeOwner(View view, SavedStateRegistryOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ViewTagIds.viewTreeOwnerTagId, owner);
    }
}
