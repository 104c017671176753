package app.state;

/**
 * Holds view tag keys; setTag(int, Object) only accepts keys that are app resource ids.
 */
public abstract class ViewTagIds {
    // View tag key under which the owner is stored on a view
    public static final int viewTreeOwnerTagId = 2131296988;
}
