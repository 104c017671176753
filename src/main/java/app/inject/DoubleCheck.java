/*
 * Wraps a provider so the delegate's get runs at most once and the cached result goes to every
 * later caller on any thread. wrap avoids wrapping twice, and get uses double-checked locking on
 * volatile fields.
 */
package app.inject;

import app.provider.Provider;

public final class DoubleCheck implements Provider {
	/**
	 * A private sentinel, so a null result from the delegate still counts as computed.
	 */
	private static final Object UNINITIALIZED = new Object();

	private volatile Provider delegate;
	private volatile Object instance = UNINITIALIZED;

	private DoubleCheck(Provider delegate) {
		this.delegate = delegate;
	}

	public static Provider wrap(Provider delegate) {
		Preconditions.checkNotNullObject(delegate);
		if (delegate instanceof DoubleCheck) {
			return delegate;
		}
		return new DoubleCheck(delegate);
	}

	private static Object checkResult(Object instance, Object expected) {
		// Catches a delegate that re-entered get on the same thread and stored a different value
		// first.
		if ((instance != UNINITIALIZED) && (instance != expected)) {
			throw new IllegalStateException(
				"Scoped provider was invoked recursively returning "
					+ "different results: "
					+ instance
					+ " & "
					+ expected
					+ ". "
					+ "This is likely due to a circular dependency."
			);
		}
		return expected;
	}

	@Override
	public Object get() {
		// Double-checked locking: the delegate is queried once, then released.
		Object result = this.instance;
		if (result == UNINITIALIZED) {
			synchronized(this) {
				result = this.instance;
				if (result == UNINITIALIZED) {
					result = this.delegate.get();
					this.instance = checkResult(this.instance, result);
					// Cleared only after instance is set, so no later get reaches the null
					// delegate.
					this.delegate = null;
				}
			}
		}
		return result;
	}
}
