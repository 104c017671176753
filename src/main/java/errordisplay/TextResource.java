/*
 * Pairs a string resource id with format arguments; params must be non-null, and the array passed
 * in is stored as is.
 */
package errordisplay;

import kotlin.jvm.internal.Intrinsics;

public class TextResource {

  private final int resId;
  private Object[] params;

  public TextResource(int resId, Object... params) {
    super();
    Intrinsics.checkNotNullParameter(params, "params");

    this.resId = resId;
    this.params = params;
  }

  public final Object[] getParams() {
    return this.params;
  }

  public final int getResId() {
    return this.resId;
  }
}
