/*
 * Picks the Component to build: on SDK level 34 or higher, or when the level can't be read, it
 * returns a ModernComponent, and otherwise it uses the base factory.
 */
package app.compat.sdk;

import compat.BaseFactory;

import component.Component;

import modern.ModernComponent;

public class SdkAwareFactory extends BaseFactory {
	@Override
	public Component create() {
		// an unknown SDK level counts as new enough
		if (isSdkAtLeast(34)) {
			return new ModernComponent();
		}
		return super.create();
	}

	private boolean isSdkAtLeast(int sdkVersion) {
		Integer androidSdk = SdkVersionHolder.sdkInt;
		// The threshold is inclusive, so a reading of exactly 34 counts as new enough.
		return androidSdk == null || androidSdk >= sdkVersion;
	}

	private static final class SdkVersionHolder {
		public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
		public static final Integer sdkInt;

		static  {
			Integer actual;
			try {
				Class<?> build = Class.forName("android.os.Build$VERSION");
				Object value = build.getField("SDK_INT").get(null);
				actual = value instanceof Integer i ? i : null;
			}
			catch (Throwable t) {
				actual = null;
			}
			// A missing Build class, any reflection failure, a non-Integer value or a reading of
			// zero or less all leave sdkInt null.
			sdkInt = ((actual != null) && actual > 0) ? actual : null;
		}
	}
}
