/*
 * Callback that takes a WorkItem together with the ConstraintsState reported for it.
 */
package app.constraints;

import app.work.WorkItem;

public interface ConstraintsListener {
    void onStateChanged(WorkItem workItem, ConstraintsState constraintsState);
}
