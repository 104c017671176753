/*
 * Base event for progress and error reporting, holding a type, a display mode, an icon resource id
 * and an untyped title and message. Subclasses pass these values up through a constructor and may
 * override the getters with narrower return types. All fields are final and are set once.
 */
package errordisplay;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class ProgressEvent {

  public ProgressEvent(ProgressType type, ProgressEvent.DisplayMode displayMode, int drawableResId, Object title, Object message) {
    Intrinsics.checkNotNullParameter(type, "type");
    this.type = type;
    // The type must be non-null, and a null displayMode is stored as NONE, so getDisplayMode on a
    // plain ProgressEvent never returns null.
    this.displayMode = displayMode != null ? displayMode : ProgressEvent.DisplayMode.NONE;
    this.drawableResId = drawableResId;
    this.title = title;
    this.message = message;
  }

  // Applies the defaults for the arguments whose bits are set in mask
  public ProgressEvent(ProgressType type, ProgressEvent.DisplayMode displayMode, int drawableResId, Object title, Object message, int mask, DefaultConstructorMarker marker) {
    // Bit 2 defaults displayMode to NONE, bit 4 drawableResId to 0 and bit 8 title to null. The
    // type and message are always taken as passed.
    this(type,
            (mask & 2) != 0
            ? ProgressEvent.DisplayMode.NONE
            : displayMode,
            (mask & 4) != 0
            ? 0
            : drawableResId,
            (mask & 8) != 0
            ? null
            : title,
            message);
  }

  private final ProgressType type;
  private final ProgressEvent.DisplayMode displayMode;
  private final int drawableResId;
  private final Object title;
  private final Object message;

  public ProgressType getType() {
    return  this.type;
  }

  public ProgressEvent.DisplayMode getDisplayMode() {
    return this.displayMode;
  }

  public int getDrawableResId() {
    return this.drawableResId;
  }

  public Object getTitle() {
    return this.title;
  }

  public Object getMessage() {
    return this.message;
  }


  public enum ProgressType {
    UNKNOWN,
    STATUS,
    PROGRESS;

    /**
     * Holds the constants as an EnumEntries list built from values().
     */
    private static final EnumEntries valueLookup = EnumEntriesKt.enumEntries(values());
  }

  public enum DisplayMode {
    /**
     * Default
     */
    NONE,
    TOAST,
    ALERT_DIALOG;

    private static final EnumEntries valueLookup = EnumEntriesKt.enumEntries(values());
  }
}
