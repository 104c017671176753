package common

/** A value a view model posts to its screen. */
class Resource<T>(val value: T)
