/*
 * Describes a loading state with an icon resource id, an optional title and message, and whether
 * it can be cancelled. It always reports type UNKNOWN and display mode NONE to ProgressEvent. It
 * keeps its own typed copies of the icon, title and message, so its getters return TextResource
 * instead of Object. Equality and hashing cover all four fields.
 */
package errordisplay;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LoadingState extends ProgressEvent {

  private final int drawableResId;
  private final TextResource title;
  private final TextResource message;
  private final boolean canCancel;

  public LoadingState(int drawableResId, TextResource title, TextResource message, boolean canCancel, int mask, DefaultConstructorMarker marker) {
    // Each set bit in mask replaces one argument with its default: bit 1 gives icon 0, bit 2 a
    // null title, bit 4 a null message and bit 8 canCancel false. For example, mask 9 keeps only
    // the title and message. The marker is never read.
    this((mask & 1) != 0
            ? 0
            : drawableResId,
            (mask & 2) != 0
            ? null
            : title,
            (mask & 4) != 0
            ? null
            : message,
            (mask & 8) != 0
            ? false
            : canCancel);
  }

  public LoadingState(int drawableResId, TextResource title, TextResource message, boolean canCancel) {
    // The base class receives the same icon, title and message, but the overridden getters below
    // read this class's fields.
    super(ProgressEvent.ProgressType.UNKNOWN, ProgressEvent.DisplayMode.NONE, drawableResId, title, message);
    this.drawableResId = drawableResId;
    this.title = title;
    this.message = message;
    this.canCancel = canCancel;
  }

  @Override
  public int getDrawableResId() {
    return this.drawableResId;
  }

  @Override
  public TextResource getTitle() {
    return this.title;
  }

  @Override
  public TextResource getMessage() {
    return this.message;
  }

  public final boolean getCanCancel() {
    return this.canCancel;
  }

  @Override
  public String toString() {
    return "LoadingState(drawableResId=" + this.drawableResId + ", title=" + this.title + ", message=" + this.message + ", canCancel=" + this.canCancel + ')';
  }

  @Override
  public int hashCode() {
    // Fields are folded as ((icon*31 + titleHash)*31 + messageHash)*31 + canCancel hash, with null
    // texts counting as 0. For example, icon 1, no texts and not cancellable gives 961*31 + 1237 =
    // 31028.
    int result = this.drawableResId * 31;
    int messageHash = 0;
    TextResource text = this.title;
    int titleHash;
    if (text == null) {
      titleHash = 0;
    } else {
      titleHash = text.hashCode();
    }

    titleHash = (result + titleHash) * 31;
    text = this.message;
    if (text != null) {
      messageHash = text.hashCode();
    }

    return (titleHash + messageHash) * 31 + Boolean.hashCode(this.canCancel);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof LoadingState)) {
      return false;
    } else {
      LoadingState other = (LoadingState)obj;
      if (this.drawableResId != other.drawableResId) {
        return false;
      } else if (!Intrinsics.areEqual(this.title, other.title)) {
        return false;
      } else if (!Intrinsics.areEqual(this.message, other.message)) {
        return false;
      } else {
        return this.canCancel == other.canCancel;
      }
    }
  }
}
