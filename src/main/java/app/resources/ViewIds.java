/*
 * Two fixed int constants exposed by name; the class holds no state.
 */
package app.resources;

public abstract class ViewIds {
    public static final int viewFirst = 2131361794;
    public static final int viewSecond = 2131361845;
}
