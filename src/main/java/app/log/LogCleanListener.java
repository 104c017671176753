package app.log;

/**
 * Callbacks for the outcome of clearing a SIM slot's log; onCleaned receives the slot.
 */
public interface LogCleanListener {
    void onNothingToClean();

    void onCleaned(int simSlot);

    /**
     * onCleanStarted is separate from the outcomes onCleaned, onCleanFailed and onNothingToClean.
     */
    void onCleanStarted();

    void onCleanFailed();
}
