/*
 * Turns one subscription's telephony callbacks into higher-level events. Losses of data or signal,
 * low signal and entry into roaming go to ServiceCallbacks, and each processed update goes to the
 * optional StateChangeListener with a ChangeReason. Every last-known value lives in SignalStore,
 * keyed by context and subId: service state, signal status, quality, dBm, network type and class,
 * roaming and data state. Transitions are found by comparing a new value with the stored one, then
 * overwriting the stored one. In MONITORING_SERVICE mode the first service-state and the first
 * signal update only set a baseline; in WAKE_UP_CHECK mode there is no baseline, and
 * WAKE_UP_CHECK_COMPLETE is sent once data, service and signal callbacks have each arrived.
 */
package quanovex.biz.noservice.service;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.eventqueue.ServiceEventQueue;
import connectivity.ConnectivityUtil;
import wakeup.WakeUpCheckMonitor;

public class ServiceStateListener extends PhoneStateListener {
    private final Context context;
    /**
     * Receives the transition events; it must be set through setCallbacks before callbacks arrive,
     * since the handlers call it without checking for null.
     */
    private ServiceCallbacks callbacks;
    private TelephonyManager telephonyManager;
    private StateChangeListener stateListener;
    /**
     * Latest SignalStrength from onSignalStrengthsChanged; while it is null, onServiceStateChanged
     * reuses the stored dBm and quality instead.
     */
    private SignalStrength signalStrength;
    private boolean enabled;
    private final int slotIndex;
    /**
     * Key for every SignalStore read and write; the three-argument constructor leaves it at 1
     * until setSubId is called.
     */
    private int subId = 1;
    /**
     * This flag and the next are true only in MONITORING_SERVICE mode, and each is cleared after
     * its first callback, so later callbacks go through the transition checks.
     */
    private boolean initialServiceState;
    private boolean initialSignal;
    private final LaunchMode launchMode;
    /**
     * Holds the ReceivedEvent kinds seen since construction or since the last completed wake-up
     * check; it starts with INIT, which allEventsReported never looks at.
     */
    private final HashSet reportedEvents;

    enum LaunchMode {
        MONITORING_SERVICE,
        WAKE_UP_CHECK
    }

    enum ReceivedEvent {
        INIT,
        DATA_CONNECTION,
        SERVICE_STATE,
        SIGNAL_STRENGTH
    }

    public enum ChangeReason {
        UNKNOWN,
        DATA_CONNECTION_CHANGE,
        INITIAL_SERVICE_STATE_CHANGE,
        SERVICE_STATE_CHANGE,
        SIGNAL_STRENGTH_CHANGE,
        INITIAL_SIGNAL_STRENGTH_CHANGE,
        WAKE_UP_CHECK_COMPLETE
    }

    public enum ReportMode {
        DEFAULT,
        SIGNAL_RESTORE
    }

    ServiceStateListener(Context context, int slot, LaunchMode launchMode) {
        this.context = context;
        this.launchMode = launchMode;
        slotIndex = slot;

        initialServiceState = launchMode == LaunchMode.MONITORING_SERVICE;
        initialSignal = launchMode == LaunchMode.MONITORING_SERVICE;
        reportedEvents = new HashSet<>();
        reportedEvents.add(ReceivedEvent.INIT);
    }

    /**
     * Same setup as the other constructor, plus binding the framework listener to subId.
     * this.subId changes only after the reflective write succeeds, and any reflection failure is
     * rethrown as a plain Exception that wraps the cause, so no listener is built.
     */
    ServiceStateListener(Context context, int slot, int subId, LaunchMode launchMode) throws Exception {
        this.context = context;
        this.launchMode = launchMode;
        slotIndex = slot;

        initialServiceState = launchMode == LaunchMode.MONITORING_SERVICE;
        initialSignal = launchMode == LaunchMode.MONITORING_SERVICE;
        reportedEvents = new HashSet<>();
        reportedEvents.add(ReceivedEvent.INIT);

        // Bind this listener to the given subscription through the hidden mSubId field.
        try {
            Class superClass = getClass().getSuperclass();
            if (superClass != null) {
                Field sid = superClass.getDeclaredField("mSubId");
                sid.setAccessible(true);
                sid.set(this, subId);
                this.subId = subId;
            } else {
                throw new Exception("Failed to reflect mSubId field");
            }
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            throw new Exception(e);
        }
    }

    /**
     * Detects loss of data by comparing the new state with the stored one, then stores the new
     * state. Example: stored 2 and new 0 gives onDataConnectionLost; stored 0 and new 0 gives
     * nothing, so a run of disconnect callbacks reports only once.
     */
    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        super.onDataConnectionStateChanged(state, networkType);

        ServiceEventQueue eventQueue = ServiceEventQueue.getInstance();

        // In wake-up-check mode, callbacks that come after WakeUpCheckMonitor says the check is
        // over are logged and dropped, so they change no stored state.
        if ((launchMode == LaunchMode.WAKE_UP_CHECK) && !WakeUpCheckMonitor.isInProgress(context)) {
            eventQueue.enqueueEventLog(30, "ServicePhoneStateListener:onDataConnectionStateChanged(): Ignoring callback because wake up check has already completed", null);
            return;
        }

        int dataState = SignalStore.getDataConnectionState(context, subId);
        // The connection-lost callback fires when the new state is 0, 3 or 4 and the stored data state
        // is 1 or 2. The new state is stored afterwards.
        if (!((state != TelephonyManager.DATA_DISCONNECTED) && (state != TelephonyManager.DATA_SUSPENDED) && (state != TelephonyManager.DATA_DISCONNECTING)) && ((dataState == TelephonyManager.DATA_CONNECTED) || (dataState == TelephonyManager.DATA_CONNECTING))) {
            callbacks.onDataConnectionLost(slotIndex, subId);
        }
        // Stored after the comparison so that the next callback compares against this state.
        SignalStore.setDataConnectionState(context, subId, state);

        // In monitoring mode this only accumulates, because allEventsReported stays false there.
        reportedEvents.add(ReceivedEvent.DATA_CONNECTION);
        if (allEventsReported()) {
            completeWakeUpCheck();
        }
    }

    /**
     * Updates roaming, reacts to a change of network type, then either records the baseline or
     * checks for no-service and in-service transitions against the stored state. Each path that
     * runs to its end stores the new state, then notifies SERVICE_STATE_CHANGE in monitoring mode
     * or marks SERVICE_STATE as received in wake-up-check mode.
     */
    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);

        ServiceEventQueue eventQueue = ServiceEventQueue.getInstance();

        if ((launchMode == LaunchMode.WAKE_UP_CHECK) && !WakeUpCheckMonitor.isInProgress(context)) {
            eventQueue.enqueueEventLog(30, "ServicePhoneStateListener:onServiceStateChanged(): Ignoring callback because wake up check has already completed", null);
            return;
        }

        int newServiceState = serviceState.getState();

        eventQueue.saveEventSimple(String.format(Locale.US, "ServicePhoneStateListener:onServiceStateChanged(): [Launch Mode: %s, Sub Id: %d, Service State: %d]", launchMode, subId, newServiceState), null);

        // Roaming is handled first so that onRoamingEntered still fires when a later branch
        // returns early.
        updateRoaming(serviceState);

        int newNetworkType = getNetworkType();
        int oldNetworkType = getStoredNetworkType();
        // A stored type of 0 skips this block, so the type is re-derived here only after a
        // non-zero type has been stored. Example: stored 0 and new type 5 do nothing here.
        if ((oldNetworkType != newNetworkType) && (oldNetworkType != 0)) {
            setNetworkType(newNetworkType);

            int newNetworkClass = toNetworkClass(newNetworkType);
            setNetworkClass(newNetworkClass);

            // Signal strength in -dBm.
            int signalDbm = getSignalDbm();
            // Until a SignalStrength has arrived, the update carries the new network type together
            // with the last stored readings.
            if (signalStrength != null) {
                signalDbm = SignalUtils.getSignalDbm(newNetworkType, signalStrength);
            }
            setSignalDbm(signalDbm);

            int signalQuality = getCurrentSignalQuality();
            if (signalStrength != null) {
                signalQuality = SignalUtils.getSignalQuality(newNetworkClass, signalDbm, signalStrength);
            }

            setSignalQuality(signalQuality);

            callbacks.onSignalUpdate(slotIndex, subId, signalQuality, signalDbm, newNetworkType, newNetworkClass, newServiceState, ReportMode.DEFAULT);
        }

        // The first state in monitoring mode only sets the baseline. State 0 maps to signal status 2
        // and anything else maps to 1, the same values that isSignalRestored and isSignalLost
        // read.
        if (initialServiceState) {
            // Read before the baseline overwrites it, so onServiceStateInitialized gets the value
            // stored before this baseline.
            int oldServiceStatus = getServiceStatus();
            SignalStore.setInitialServiceState(context, subId, newServiceState);
            setServiceState(newServiceState);
            setSignalStatus(newServiceState != ServiceState.STATE_IN_SERVICE ? 1 : 2);

            callbacks.onServiceStateInitialized(slotIndex, subId, newServiceState, oldServiceStatus);

            notifyChange(ChangeReason.INITIAL_SERVICE_STATE_CHANGE);

            initialServiceState = false;
        } else {
            int oldServiceState = getServiceStatus();
            // If the status is already 2, the state is only logged and stored. Otherwise a restore
            // confirmation is flagged as pending in SignalStore instead of being reported here,
            // and processing goes on. Within this class only the baseline step writes status 2.
            if (((oldServiceState == ServiceState.STATE_OUT_OF_SERVICE) || (oldServiceState == ServiceState.STATE_POWER_OFF) || (oldServiceState == ServiceState.STATE_EMERGENCY_ONLY)) && (newServiceState == ServiceState.STATE_IN_SERVICE)) {
                if (isSignalRestored()) {
                    eventQueue.enqueueEventLog(27, String.format(Locale.US, "ServicePhoneStateListener:onServiceStateChanged(): [Launch Mode: %s, Sub Id: %d]: Signal already reported as restored!", launchMode, subId), null);

                    setServiceState(newServiceState);

                    if (launchMode != LaunchMode.WAKE_UP_CHECK) {
                        notifyChange(ChangeReason.SERVICE_STATE_CHANGE);
                    } else {
                        reportedEvents.add(ReceivedEvent.SERVICE_STATE);
                        if (allEventsReported()) {
                            completeWakeUpCheck();
                        }
                    }

                    // The early return also skips the loss check below, which could not match
                    // anyway, since the new state is in service.
                    return;
                }

                eventQueue.enqueueEventLog(25, String.format(Locale.US, "ServicePhoneStateListener:onServiceStateChanged(): [Launch Mode: %s, Sub Id: %d]: Should confirm signal restored!", launchMode, subId), null);

                SignalStore.setRestoreConfirmationPending(context, subId, true);
            }

            // A move from in-service to no-service is a loss. Loss is reported at most once, until
            // the signal status changes.
            if ((oldServiceState == ServiceState.STATE_IN_SERVICE) && ((newServiceState == ServiceState.STATE_OUT_OF_SERVICE) || (newServiceState == ServiceState.STATE_POWER_OFF) || (newServiceState == ServiceState.STATE_EMERGENCY_ONLY))) {
                if (isSignalLost()) {
                    eventQueue.enqueueEventLog(28, String.format(Locale.US, "ServicePhoneStateListener:onServiceStateChanged(): [Launch Mode: %s, Sub Id: %d]: Signal already reported as lost!", launchMode, subId), null);

                    setServiceState(newServiceState);

                    if (launchMode != LaunchMode.WAKE_UP_CHECK) {
                        notifyChange(ChangeReason.SERVICE_STATE_CHANGE);
                    } else {
                        reportedEvents.add(ReceivedEvent.SERVICE_STATE);
                        if (allEventsReported()) {
                            completeWakeUpCheck();
                        }
                    }

                    return;
                }
                eventQueue.enqueueEventLog(2, String.format(Locale.US, "ServicePhoneStateListener:onServiceStateChanged(): [Launch Mode: %s, Sub Id: %d]: Calling signal lost!", launchMode, subId), null);

                // Status 1 is written before the callback, so any later loss takes the
                // already-reported branch above.
                setSignalLost();
                callbacks.onSignalLost(slotIndex, subId);
            }

            // Stored on every path that does not return early, so the next callback compares
            // against this state.
            setServiceState(newServiceState);

            if (launchMode != LaunchMode.WAKE_UP_CHECK) {
                notifyChange(ChangeReason.SERVICE_STATE_CHANGE);
            } else {
                reportedEvents.add(ReceivedEvent.SERVICE_STATE);
                if (allEventsReported()) {
                    completeWakeUpCheck();
                }
            }
        }
    }

    /**
     * Works out type, class, dBm and quality from the new reading, always forwards them through
     * onSignalUpdate, then compares the new quality with the stored quality. Examples: stored 3
     * and new 1 give onSignalLow; stored 1 and new 1 give nothing; stored 0 and new 2 set a
     * pending restore; stored 2 and new 0 give onSignalLost unless the status is already 1.
     */
    @Override
    public void onSignalStrengthsChanged(SignalStrength ss) {
        super.onSignalStrengthsChanged(ss);

        ServiceEventQueue eventQueue = ServiceEventQueue.getInstance();

        if ((launchMode == LaunchMode.WAKE_UP_CHECK) && !WakeUpCheckMonitor.isInProgress(context)) {
            eventQueue.enqueueEventLog(30, "ServicePhoneStateListener:onSignalStrengthsChanged(): Ignoring callback because wake up check has already completed", null);
            return;
        }

        // Cached so that onServiceStateChanged can recompute dBm and quality when the network type
        // changes.
        signalStrength = ss;

        int networkType = getNetworkType();
        // Type, class and dBm are stored here and again at the end; quality is the only value
        // compared with its previous value.
        setNetworkType(networkType);

        int networkClass = SignalUtils.getNetworkClass(networkType);
        setNetworkClass(networkClass);

        // Get signal strength in -dBm.
        int signalDbm = SignalUtils.getSignalDbm(networkType, ss);
        setSignalDbm(signalDbm);

        int signalQualifier = SignalUtils.getSignalQuality(networkClass, signalDbm, ss);

        // This is the stored service state; it is not taken from ss.
        int serviceState = getServiceStatus();

        try {
            // The diagnostic event is saved only when ConnectivityUtil reports a connection, and a
            // JSONException drops it without affecting signal handling. current_signal_quality is
            // the stored value from before this update overwrites it.
            if (ConnectivityUtil.isConnected(context)) {
                JSONObject event = new JSONObject();

                event.put("slot", slotIndex);
                event.put("subscription", subId);
                event.put("network_type", networkType);
                event.put("network_class", networkClass);
                event.put("signal_quality", signalQualifier);
                event.put("signal_strength_dbm", signalDbm);
                event.put("current_signal_quality", getCurrentSignalQuality());

                ServiceEventQueue.getInstance().saveEventSimple(String.format(Locale.US, "ServicePhoneStateListener:onSignalStrengthsChanged(): [Launch Mode: %s, Sub Id: %d]", launchMode, subId), event.toString());
            }
        } catch (JSONException e) {
            // Pass it.
        }

        // Always declare what happened to listeners.
        callbacks.onSignalUpdate(slotIndex, subId, signalQualifier, signalDbm, networkType, networkClass, serviceState, ReportMode.DEFAULT);

        // With no earlier quality to compare against, the first reading in monitoring mode skips
        // the low, lost and restore checks.
        if (initialSignal) {
            // Define fields.
            setSignalQuality(signalQualifier);
            setSignalDbm(signalDbm);
            setNetworkType(networkType);
            setNetworkClass(networkClass);

            notifyChange(ChangeReason.INITIAL_SIGNAL_STRENGTH_CHANGE);

            initialSignal = false;
            return;
        } else {
            // Process.
            int signalQuality = getCurrentSignalQuality();
            // Low is reported only on a move down to 1 from a known quality above 1; a move from 0
            // to 1 takes the restore branch instead.
            if ((signalQuality > 0) && (signalQuality != 1) && (signalQualifier == 1)) {
                eventQueue.enqueueEventLog(6, String.format(Locale.US, "ServicePhoneStateListener:onSignalStrengthsChanged(): [Launch Mode: %s, Sub Id: %d]: Old signal qualifier: %d. New signal qualifier: %d. Calling signal low!", launchMode, subId, signalQuality, signalQualifier), null);
                callbacks.onSignalLow(slotIndex, subId, serviceState);
            }
            if ((signalQuality == 0) && (signalQualifier > 0)) {
                if (isSignalRestored()) {
                    eventQueue.enqueueEventLog(27, String.format(Locale.US, "ServicePhoneStateListener:onSignalStrengthsChanged(): [Launch Mode: %s, Sub Id: %d]: Signal already reported as restored!", launchMode, subId), null);

                    setSignalQuality(signalQualifier);
                    setSignalDbm(signalDbm);
                    setNetworkType(networkType);
                    setNetworkClass(networkClass);

                    if (launchMode != LaunchMode.WAKE_UP_CHECK) {
                        notifyChange(ChangeReason.SIGNAL_STRENGTH_CHANGE);
                    } else {
                        reportedEvents.add(ReceivedEvent.SIGNAL_STRENGTH);
                        if (allEventsReported()) {
                            completeWakeUpCheck();
                        }
                    }

                    return;
                }

                eventQueue.enqueueEventLog(25, String.format(Locale.US, "ServicePhoneStateListener:onSignalStrengthsChanged(): [Launch Mode: %s, Sub Id: %d, Old Signal Quality: %d, New Signal Quality: %d]: Should confirm signal restored!", launchMode, subId, signalQuality, signalQualifier), null);

                SignalStore.setRestoreConfirmationPending(context, subId, true);
            }
            // This check and the restore check cannot both match in one call: one needs a new
            // quality of 0 and the other a new quality above 0.
            if ((signalQualifier == 0) && (signalQuality > 0)) {
                if (isSignalLost()) {
                    eventQueue.enqueueEventLog(28, String.format(Locale.US, "ServicePhoneStateListener:onSignalStrengthsChanged(): [Launch Mode: %s, Sub Id: %d]: Signal already reported as lost!", launchMode, subId), null);

                    setSignalQuality(signalQualifier);
                    setSignalDbm(signalDbm);
                    setNetworkType(networkType);
                    setNetworkClass(networkClass);

                    if (launchMode != LaunchMode.WAKE_UP_CHECK) {
                        notifyChange(ChangeReason.SIGNAL_STRENGTH_CHANGE);
                    } else {
                        reportedEvents.add(ReceivedEvent.SIGNAL_STRENGTH);
                        if (allEventsReported()) {
                            completeWakeUpCheck();
                        }
                    }

                    return;
                }

                eventQueue.enqueueEventLog(2, String.format(Locale.US, "ServicePhoneStateListener:onSignalStrengthsChanged(): [Launch Mode: %s, Sub Id: %d]: Calling signal lost!", launchMode, subId), null);

                setSignalLost();
                callbacks.onSignalLost(slotIndex, subId);
            }
        }

        // Every path that does not return early stores the readings here, then notifies or marks
        // as received according to the launch mode.
        setSignalQuality(signalQualifier);
        setSignalDbm(signalDbm);
        setNetworkType(networkType);
        setNetworkClass(networkClass);

        if (launchMode != LaunchMode.WAKE_UP_CHECK) {
            notifyChange(ChangeReason.SIGNAL_STRENGTH_CHANGE);
        } else {
            reportedEvents.add(ReceivedEvent.SIGNAL_STRENGTH);
            if (allEventsReported()) {
                completeWakeUpCheck();
            }
        }
    }

    void setCallbacks(ServiceCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Optional, because notifyChange does nothing while this is null.
     */
    void setStateListener(StateChangeListener changeListener) {
        this.stateListener = changeListener;
    }

    /**
     * Passed only to SignalUtils.getNetworkType.
     */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Changes only the SignalStore key; the mSubId written by the constructor stays as it was.
     */
    void setSubId(int subId) {
        this.subId = subId;
    }

    /**
     * Supplies the manager that getNetworkType reads on every service-state and signal callback.
     */
    void setTelephonyManager(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    public int getCurrentSignalQuality() {
        return SignalStore.getSignalQuality(context, subId);
    }

    private void setSignalLost() {
        setSignalStatus(1);
    }

    private void setSignalStatus(int value) {
        SignalStore.setSignalStatus(context, subId, value);
    }

    private void setSignalQuality(int quality) {
        SignalStore.setSignalQuality(context, subId, quality);
    }

    private void setSignalDbm(int dbm) {
        SignalStore.setSignalDbm(context, subId, dbm);
    }

    private void setNetworkType(int networkType) {
        SignalStore.setNetworkType(context, subId, networkType);
    }

    private void setNetworkClass(int networkClass) {
        SignalStore.setNetworkClass(context, subId, networkClass);
    }

    /**
     * Change reasons raised before setStateListener is called are dropped.
     */
    private void notifyChange(ChangeReason reason) {
        if (stateListener == null) {
            return;
        }

        stateListener.onStateChanged(slotIndex, subId, reason);
    }

    /**
     * True only in WAKE_UP_CHECK mode once all three callback kinds have arrived. Example: data
     * and signal received but no service state yet gives false.
     */
    private boolean allEventsReported() {
        return reportedEvents.contains(ReceivedEvent.DATA_CONNECTION) && reportedEvents.contains(ReceivedEvent.SERVICE_STATE) && reportedEvents.contains(ReceivedEvent.SIGNAL_STRENGTH) && (launchMode == LaunchMode.WAKE_UP_CHECK);
    }

    /**
     * This check and isSignalLost read the same stored status, so any value other than 1 or 2
     * makes both false.
     */
    private boolean isSignalRestored() {
        return getSignalStatus() == 2;
    }

    private boolean isSignalLost() {
        return getSignalStatus() == 1;
    }

    /**
     * Clearing the set, INIT included, means another completion needs all three callback kinds
     * again.
     */
    private void completeWakeUpCheck() {
        notifyChange(ChangeReason.WAKE_UP_CHECK_COMPLETE);
        reportedEvents.clear();
    }

    private int getNetworkType() {
        return SignalUtils.getNetworkType(telephonyManager, subId, enabled);
    }

    private int toNetworkClass(int networkType) {
        return SignalUtils.getNetworkClass(networkType);
    }

    private int getSignalDbm() {
        return SignalStore.getSignalDbm(context, subId);
    }

    private void setServiceState(int serviceState) {
        SignalStore.setServiceState(context, subId, serviceState);
    }

    private int getServiceStatus() {
        return SignalStore.getServiceState(context, subId);
    }

    private int getSignalStatus() {
        return SignalStore.getSignalStatus(context, subId);
    }

    private int getStoredNetworkType() {
        return SignalStore.getNetworkType(context, subId);
    }

    /**
     * Only a change from false to true calls onRoamingEntered. Leaving roaming is stored with no
     * callback, and true followed by true gives nothing.
     */
    private void updateRoaming(ServiceState serviceState) {
        boolean oldRoaming = SignalStore.isRoaming(context, subId);
        boolean roaming = serviceState.getRoaming();
        if (!oldRoaming && roaming) {
            callbacks.onRoamingEntered(slotIndex, subId);
        }
        SignalStore.setRoaming(context, subId, roaming);
    }

    /**
     * Implemented by the owner of the listener; slot and subscription identify the SIM in every
     * call.
     */
    interface ServiceCallbacks {
        void onSignalLost(int slot, int subscription);

        void onSignalLow(int slot, int subscription, int serviceState);

        void onServiceStateInitialized(int slot, int subscription, int serviceState, int lastServiceState);

        void onRoamingEntered(int slot, int subscription);

        void onDataConnectionLost(int slot, int subscription);

        void onSignalUpdate(int slot, int subscription, int signalQualifier, int signalStrength, int networkType, int networkClass, int serviceState, ReportMode reportMode);
    }

    interface StateChangeListener {
        void onStateChanged(int slot, int subscription, ChangeReason changeReason);
    }
}
