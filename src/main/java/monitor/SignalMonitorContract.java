package monitor;

/**
 * Callbacks of the signal monitor beyond the phone state listener.
 */
public interface SignalMonitorContract {
    /**
     * Gives both subId and simIndex, so listeners need not map one to the other.
     */
    interface SignalUpdateListener {
        /** The override network type (TelephonyDisplayInfo) of a subscription changed. */
        void onOverrideNetworkTypeChanged(int subId, int simIndex, int overrideType);
    }
}
