package state

/** One value a view model hands to its screen: a flag, a message or a list. */
class UiState(val value: Any?)
