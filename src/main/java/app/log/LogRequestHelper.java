package app.log;

import app.eventqueue.ServiceEventQueue;

/**
 * Forwards a request for a SIM slot to the service event queue and
 * reports the outcome to a listener.
 *
 * <p>The class is implemented as a singleton and exposes a single static
 * entry point for convenience.</p>
 */
public final class LogRequestHelper {

    /**
     * The single instance exists only to satisfy the singleton pattern; callers use the static
     * method.
     */
    public static final LogRequestHelper INSTANCE = new LogRequestHelper();
    private LogRequestHelper() {}

    /**
     * Requests clearing the log of the specified SIM slot.
     *
     * <p>The listener is notified before the request is made. Slots outside
     * the range 0 to 99 are reported through {@link LogCleanListener#onCleanFailed()}.</p>
     *
     * @param simSlot   the selected SIM slot identifier
     * @param listener callback for the request outcome, may be null
     */
    public static final void requestClean(int simSlot, LogCleanListener listener) {
        // onCleanStarted is always called first, whatever the slot value.
        if (listener != null) {
            listener.onCleanStarted();
        }

        // The valid range 0 to 99 matches the one in LogDao.deleteBySimSlot, which includes 99.
        if (simSlot >= 0 && simSlot <= 99) {
            ServiceEventQueue.getInstance().clearSimLog(simSlot,  new ServiceEventQueue.OperationCallback() {
                @Override
                public void onError() {
                    if (listener != null) {
                        listener.onCleanFailed();
                    }
                }

                @Override
                public void onDeleted() {
                    if (listener != null) {
                        // The callback passes the slot that was requested, captured from the outer
                        // call.
                        listener.onCleaned(simSlot);
                    }
                }

                @Override
                public void onNone() {
                    if (listener != null) {
                        listener.onNothingToClean();
                    }
                }
            });
        } else {
            if (listener != null) {
                // An out-of-range slot is reported as a failed clean.
                listener.onCleanFailed();
            }
        }
    }
}
