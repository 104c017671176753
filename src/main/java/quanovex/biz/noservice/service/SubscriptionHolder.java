package quanovex.biz.noservice.service;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

/**
 * One subscription being watched: registers its ServiceStateListener (and, from Android 11, a
 * display-info listener for the override network type) with the subscription's TelephonyManager,
 * holds its SimCardInfo, and the checked flag and trigger of the current check round. A fallback
 * holder stands for an empty slot and watches nothing.
 */
public class SubscriptionHolder {
    private final Context context;
    private final TelephonyManager telephonyManager;
    private final ServiceStateListener listener;
    private PhoneStateListener displayListener;
    private final int subId;
    private final boolean fallback;
    private final SimCardInfo simInfo = new SimCardInfo();
    private boolean upAndRunning;
    private ServiceStateListener.ChangeReason trigger = ServiceStateListener.ChangeReason.UNKNOWN;
    private int signalQuality;
    private int dataRoaming;
    private String iccId;
    private String voiceMailNumber;
    private String deviceSoftwareVersion;
    private boolean embedded;

    SubscriptionHolder(Context context, TelephonyManager telephonyManager, ServiceStateListener listener,
                       AbstractSignalSubscriptionHelper helper, int subId) {
        // A holder built this way counts as an active SIM even when it has no manager.
        this(context, telephonyManager, listener, subId, false);
        simInfo.setActive(true);
        // Without a manager nothing is registered, and release() does nothing.
        if (telephonyManager == null) return;
        // The listener gets its manager before listen(), so it is set before any callback arrives.
        listener.setTelephonyManager(telephonyManager);
        // onDisplayInfoChanged exists only from Android 11. Older versions get no override types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayListener = new PhoneStateListener() {
                @Override
                public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
                    // The slot is read when the callback runs, so a later setSimSlot is seen.
                    helper.onOverrideNetworkTypeChanged(subId, getSimSlot(), info.getOverrideNetworkType());
                }
            };
            telephonyManager.listen(displayListener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
        }
        // One listen() call carries all three events. A later call with the same listener replaces
        // its event set.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    private SubscriptionHolder(Context context, TelephonyManager telephonyManager, ServiceStateListener listener,
                               int subId, boolean fallback) {
        this.context = context;
        this.telephonyManager = telephonyManager;
        this.listener = listener;
        this.subId = subId;
        this.fallback = fallback;
        simInfo.setSubId(subId);
    }

    /** A holder for an empty slot. */
    static SubscriptionHolder createFallback(int subId, int slot) {
        // A fallback has no context, manager or listener. Its methods return before touching them.
        SubscriptionHolder holder = new SubscriptionHolder(null, null, null, subId, true);
        holder.setSimSlot(slot);
        return holder;
    }

    /** Stops both listeners. */
    void release() {
        if (telephonyManager == null) return;
        // LISTEN_NONE unregisters the listener from the manager.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        if (displayListener != null) telephonyManager.listen(displayListener, PhoneStateListener.LISTEN_NONE);
    }

    /** True for a fallback holder, which is never checked. */
    boolean isFallback() {
        return fallback;
    }

    /**
     * This reports the flag set through setUpAndRunning.
     */
    boolean isChecked() {
        return upAndRunning;
    }

    void setUpAndRunning(boolean upAndRunning) {
        this.upAndRunning = upAndRunning;
    }

    void setChangeReason(ServiceStateListener.ChangeReason reason) {
        this.trigger = reason;
    }

    ServiceStateListener.ChangeReason getTrigger() {
        return trigger;
    }

    /** In service with some signal, as last stored; an empty slot counts as healthy. */
    boolean isHealthy() {
        // fallback must be tested first. A fallback holder has a null context, and the short
        // circuit keeps it from reaching SignalStore.
        return fallback || (SignalStore.getServiceState(context, subId) == ServiceState.STATE_IN_SERVICE
                && SignalStore.getSignalQuality(context, subId) > 0);
    }

    /** True while a call is going on on this subscription. */
    boolean isInCall() {
        if (telephonyManager == null) return false;
        try {
            // Any state other than idle, ringing included, counts as in a call. Missing permission
            // counts as no call.
            return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }

    TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    SimCardInfo getSimInfo() {
        return simInfo;
    }

    int getSimSlot() {
        return simInfo.getSlotIndex();
    }

    void setSimSlot(int slot) {
        simInfo.setSlotIndex(slot);
    }

    void setState(int state) {
        simInfo.setRssi(state);
    }

    void setSignalQuality(int signalQuality) {
        this.signalQuality = signalQuality;
    }

    void setSignalDbm(int dbm) {
        simInfo.setSignalDbm(dbm);
        // The rssi field keeps whichever of setState and setSignalDbm ran last.
        simInfo.setRssi(dbm);
    }

    void setNetworkType(int networkType) {
        simInfo.setNetworkType(networkType);
        // The same value goes into both the type and the type code.
        simInfo.setNetworkTypeCode(networkType);
    }

    void setNetworkClass(int networkClass) {
        simInfo.setNetworkClass(networkClass);
    }

    void setServiceState(int serviceState) {
        simInfo.setServiceState(serviceState);
    }

    void setRoaming(boolean roaming) {
        simInfo.setRoaming(roaming);
    }

    void setCarrierName(String carrierName) {
        simInfo.setCarrierName(carrierName);
    }

    void setNetworkOperator(String networkOperator) {
        simInfo.setNetworkOperator(networkOperator);
    }

    void setIccId(String iccId) {
        this.iccId = iccId;
    }

    void setSubscriberId(String subscriberId) {
        simInfo.setSubscriberId(subscriberId);
    }

    void setNumber(String number) {
        simInfo.setPhoneNumber(number);
    }

    void setDataRoaming(int dataRoaming) {
        this.dataRoaming = dataRoaming;
    }

    /** The SIM's country code goes where SimInfoActivity reads it as a region code. */
    void setCountryIso(String countryIso) {
        simInfo.setSimSerial(countryIso);
    }

    void setDisplayName(String displayName) {
        // The display name is kept in the SPN field.
        simInfo.setSpn(displayName);
    }

    void setVoiceMailNumber(String voiceMailNumber) {
        this.voiceMailNumber = voiceMailNumber;
    }

    void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
        this.deviceSoftwareVersion = deviceSoftwareVersion;
    }

    void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }
}
