package errordisplay;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Loading indicator whose display mode is always NONE; its own icon, title, message and cancel
 * flag back the getters, equals and hashCode.
 */
public final class LoadingState extends ProgressEvent {

  private final int drawableResId2;
  private final TextResource title3;
  private final TextResource message3;
  private final boolean canCancel;

  public LoadingState(int drawableResId, TextResource title, TextResource message, boolean canCancel, int mask, DefaultConstructorMarker marker) {
    // Bit 1 resets the icon to 0, bit 2 the title and bit 4 the message to null, bit 8 canCancel
    // to false; mask 15 gives an uncancelable state with no icon or text.
    this((mask & 1) != 0
            ? 0
            : drawableResId,
            (mask & 2) != 0
            ? (TextResource)null
            : title,
            (mask & 4) != 0
            ? (TextResource)null
            : message,
            (mask & 8) != 0
            ? false
            : canCancel);
  }

  public LoadingState(int drawableResId, TextResource title, TextResource message, boolean canCancel) {
    super(ProgressEvent.ProgressType.UNKNOWN, ProgressEvent.DisplayMode.NONE, drawableResId, title, message);
    this.drawableResId2 = drawableResId;
    this.title3 = title;
    this.message3 = message;
    this.canCancel = canCancel;
  }

  @Override
  public int getDrawableResId() {
    return this.drawableResId2;
  }

  @Override
  public TextResource getTitle() {
    return this.title3;
  }

  @Override
  public TextResource getMessage() {
    return this.message3;
  }

  public final boolean getCanCancel() {
    return this.canCancel;
  }

  @Override
  public String toString() {
    return "LoadingState(drawableResId=" + this.drawableResId2 + ", title=" + this.title3 + ", message=" + this.message3 + ", canCancel=" + this.canCancel + ')';
  }

  @Override
  public int hashCode() {
    int result = this.drawableResId2 * 31;
    int messageHash = 0;
    TextResource text = this.title3;
    int titleHash;
    if (text == null) {
      titleHash = 0;
    } else {
      titleHash = text.hashCode();
    }

    titleHash = (result + titleHash) * 31;
    text = this.message3;
    if (text != null) {
      messageHash = text.hashCode();
    }

    // Folds icon, title, message and canCancel in equals order, null counting as 0; all defaults
    // give Boolean.hashCode(false), which is 1237.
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
      if (this.drawableResId2 != other.drawableResId2) {
        return false;
      } else if (!Intrinsics.areEqual(this.title3, other.title3)) {
        return false;
      } else if (!Intrinsics.areEqual(this.message3, other.message3)) {
        return false;
      } else {
        return this.canCancel == other.canCancel;
      }
    }
  }
}
