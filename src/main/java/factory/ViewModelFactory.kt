package factory

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

/** Creates a view model with its SavedStateHandle through the given function. */
class ViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val creator: (SavedStateHandle) -> ViewModel
) : AbstractSavedStateViewModelFactory(owner, null) {

    /**
     * key and modelClass are ignored: one factory yields whatever creator builds, for any class
     * asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        creator(handle) as T
}
