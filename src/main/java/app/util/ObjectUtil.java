/*
 * Null-tolerant equality check: two nulls or the same reference count as equal, a null first
 * argument with a non-null second is unequal, and otherwise the first argument's equals decides.
 */
package app.util;

public abstract class ObjectUtil
        extends AbstractUtil
{
    public static boolean equal(Object a, Object b)
    {
        boolean result = true;
        if (a != b) {
            if (a != null) {
                if(!a.equals(b)) {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }
}
