/*
 * One fixed int constant, titleId, exposed for use by name.
 */
package app.resources;

public abstract class StringIds {
    public static final int titleId = 2131755013;
}
