/*
 * Keeps one SubscriptionHolder per SIM subscription in a map keyed by subscription ID, and turns
 * the callbacks of their ServiceStateListeners into stored signal values, queued service events
 * and notifications. subscribeForDevice fills the map through a single-SIM path or a legacy or
 * modern multi-SIM path, chosen by slot count and API level, and can pad empty slots with fallback
 * holders when a subclass enables that; cleanup releases the holders. The event callbacks read
 * shared preferences, apply throttling intervals kept in fields, and post to the ServiceEventQueue
 * singleton. State changes mark holders as checked, first doing a one-shot signal read when a
 * restore confirmation is pending. Once every non-fallback holder is checked, the registered
 * SignalCheckCallback receives the whole map and the marks are reset. Delayed re-checks run on a
 * main-looper handler against the same map.
 */
package quanovex.biz.noservice.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.files.Analytics;
import app.core.Logger;
import app.core.NoServiceSettings;
import app.eventqueue.ServiceEventQueue;
import monitor.SignalMonitorContract;
import notification.SignalNotificationManager;
import quanovex.biz.noservice.NoServiceApplication;
import quanovex.biz.noservice.R;
import signal.OneShotSignalRequest;
import signal.SignalInfoHelper;

/**
 * Base abstract class for managing signal subscriptions.
 * This class handles initialization of subscriptions, signal monitoring,
 * and event processing for each SIM card slot.
 */
public abstract class AbstractSignalSubscriptionHelper
        implements ServiceStateListener.ServiceCallbacks, ServiceStateListener.StateChangeListener, SignalMonitorContract.SignalUpdateListener {

    /**
     * Subclass hook: called after a subscription holder has been created.
     *
     * @param holder           the subscription holder being initialized
     * @param subscriptionInfo the subscription info
     * @param subId            subscription identifier (-1 on the single-SIM path)
     * @param isFallback       true on the single-SIM path
     */
    protected void onSubscriptionAdded(SubscriptionHolder holder, Object subscriptionInfo, int subId, boolean isFallback) {
        /* no-op */
    }

    /**
     * Receives the live holder map, fallback holders included, when notifySignalCheckComplete
     * finds the checked count equal to the non-fallback count. Every holder's checked mark and
     * change reason are reset right after this returns, so a receiver that needs them must read
     * them during the call.
     */
    interface SignalCheckCallback {
        void onSignalCheckComplete(SparseArray<SubscriptionHolder> subscriptions);
    }

    /**
     * Receives the error_no_sim string when initialization finds no SubscriptionManager or
     * TelephonyManager. It is optional; when it is unset, those failures return without any
     * report.
     */
    interface ErrorCallback {
        void onError(String errorMessage);
    }
    //  ---------------
    //  Members
    //  ---------------

    /** Application context */
    final Context context;

    /** Handler for posting delayed tasks on the main thread */
    private final Handler handler;

    /** Map of subscription ID to one-shot signal request helpers */
    private final SparseArray<OneShotSignalRequest> oneShotRequests;

    /** Mode in which the service was launched */
    private final ServiceStateListener.LaunchMode launchMode;

    /** Number of SIM card slots on the device */
    final int slotCount;

    /** Collection of active SubscriptionHolder instances */
    final SparseArray<SubscriptionHolder> subscriptions;

    /** Shared preferences for user-configurable settings */
    private final SharedPreferences preferences;

    /** Callback invoked after all subscriptions have been checked */
    private SignalCheckCallback listener;

    /** Time (in ms) of the last low-signal notification */
    private long lastLowNotifyTime;

    /** Time (in ms) of the last signal-lost notification */
    private long lastLostNotifyTime;

    /** System connectivity manager for data state queries */
    private final ConnectivityManager connectivityManager;

    /** Whether the last signal-lost event was allowed immediate feedback */
    private boolean lostNotified;

    /** Callback for reporting initialization errors to the caller */
    private ErrorCallback errorCallback;

    /** Preference key for the signal-lost notification interval (minutes). Defaults to "5". */
    private static final String PREF_DONT_NOTIFY = "pref_dont_notify";

    /** Preference key for the signal-low notification interval (minutes). Defaults to "5". */
    private static final String PREF_SIGNAL_LOW_DONT_NOTIFY = "pref_signal_low_dont_notify";

    //  ---------------
    //  Constructor
    //  ---------------

    /**
     * Creates a new helper with the given context and launch mode.
     *
     * @param context    application context
     * @param launchMode mode in which the service was launched
     */
    AbstractSignalSubscriptionHelper(Context context, ServiceStateListener.LaunchMode launchMode) {
        this.context = context;
        // Bound to the main looper, so the 8-second re-check lambdas posted by onSignalRestored,
        // onSignalUpdate and onRoamingEntered run on the main thread, whichever thread posted
        // them.
        this.handler = new Handler(Looper.getMainLooper());
        this.oneShotRequests = new SparseArray<>();
        // Read once here and never refreshed. It decides the single-SIM path in
        // subscribeForDevice, which string variant (with or without a SIM number) every message
        // uses, and how many slots addMissingSubscriptions inspects.
        this.slotCount = SignalUtils.getSimCount(context);
        this.launchMode = launchMode;
        // slotCount is only a starting capacity. SparseArray grows, so fallback keys such as
        // 99901, or more subscriptions than slots, still fit.
        this.subscriptions = new SparseArray<>(slotCount);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Used only by onDataConnectionLost, which skips reports when the active network is Wi-Fi,
        // Bluetooth or Ethernet.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    //  ---------------
    //  Initialization
    //  ---------------

    /**
     * Sets or clears the lost-state flag for the given subscription.
     *
     * @param subId  the subscription ID
     * @param isLost true if the signal is lost
     */
    private void setSubscriptionFlag(int subId, boolean isLost) {
        // Looks up by subscription ID, not by slot. An ID with no holder is ignored, so callers
        // can pass any subId without checking first.
        SubscriptionHolder holder = subscriptions.get(subId);
        if (holder == null) {
            return;
        }
        // The flag sits on the object returned by getSimInfo. getSimCardInfo returns the same kind
        // of value for queued events, so events enqueued after this call see the new lost state.
        holder.getSimInfo().setLostState(isLost);
    }
    /**
     * Calls {@link SubscriptionManager#getActiveSubscriptionInfoList()} to
     * discover active SIMs and build a {@link SubscriptionHolder} for each one.
     */
    private void initSubscriptions() {
        // Both null checks in this method report the same error_no_sim message, so the callback
        // cannot tell which system service was missing.
        final SubscriptionManager manager = SignalUtils.getSubscriptionManager(context);
        if (manager == null) {
            if (errorCallback != null) {
                errorCallback.onError(context.getString(R.string.error_no_sim));
            }
            return;
        }

        // A null list and an empty list are both handled as no active SIMs by the branch below.
        final List<SubscriptionInfo> subscriptionInfoList = manager.getActiveSubscriptionInfoList();
        // isNotifyEnabled returns false in this class, so the fallback holders below and in
        // addMissingSubscriptions are created only when a subclass overrides it.
        final boolean shouldPublish = isNotifyEnabled();

        if (subscriptionInfoList == null || subscriptionInfoList.isEmpty()) {
            // No SIMs found — create fallback holders if notifications are enabled
            if (shouldPublish) {

                // Example: with slotCount 2, this loop stores fallback holders under keys 1 and 2
                // for slots 0 and 1. These keys differ from the 99900-based keys that
                // addMissingSubscriptions uses.
                for (int i = 0; i < slotCount; i++) {
                    SubscriptionHolder fallback = SubscriptionHolder.createFallback(i + 1, i);
                    subscriptions.put(i + 1, fallback);

                    // A subclass that overrides onSignalUpdate gets one zero-quality report per
                    // fallback slot. The base handler ignores the report beyond refreshing the
                    // application, because the state argument is not STATE_IN_SERVICE.
                    onSignalUpdate(i, /* simSlot */
                            i + 1, /* subId = slot number */
                            0, /* signalQuality */
                            -1, /* signalDbm */
                            0, /* networkType */
                            0, /* networkClass */
                            -1,
                            ServiceStateListener.ReportMode.DEFAULT
                    );
                }
            }
            // Having no SIM is not an error here, so the error callback is not invoked.
            return;
        }

        // This check runs only after SIMs were found. A missing TelephonyManager still leaves the
        // map empty and reports error_no_sim.
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            if (errorCallback != null) {
                errorCallback.onError(context.getString(R.string.error_no_sim));
            }
            return;
        }

        // API 24 and lower take the legacy path, where every holder is built on the base
        // TelephonyManager. Higher levels give each holder its own manager from
        // createForSubscriptionId.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            initSubscriptionsLegacy(subscriptionInfoList, telephonyManager, shouldPublish);
        } else {
            initSubscriptionsModern(subscriptionInfoList, telephonyManager, shouldPublish);
        }
    }

    /**
     * Single-SIM initialization; also used when the legacy multi-SIM initialization fails.
     */
    private void initSingleSim() {
        // Used when slotCount is 1 and as the recovery path for exceptions in the legacy multi-SIM
        // loop. Both system services must be present, otherwise error_no_sim is reported.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            if (errorCallback != null)
                errorCallback.onError(context.getString(R.string.error_no_sim));
            return;
        }
        SubscriptionHolder holder;
        final boolean shouldPublish = isNotifyEnabled();
        SubscriptionManager subscriptionManager = SignalUtils.getSubscriptionManager(context);
        if (subscriptionManager == null) {
            if (errorCallback != null) {
                errorCallback.onError(context.getString(R.string.error_no_sim));
            }
            return;
        }
        // Only whether this list is empty matters, plus its first entry, which goes to the
        // subclass hook. No field of the SubscriptionInfo is copied into the holder.
        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

        // Build holder
        if (subscriptionInfoList != null && !subscriptionInfoList.isEmpty()) {
            // Unlike the multi-SIM paths, this listener is built for slot 0 with no subId set, and
            // it is enabled explicitly.
            final ServiceStateListener stateListener = new ServiceStateListener(context, 0, launchMode);
            stateListener.setEnabled(true);
            stateListener.setStateListener(this);
            stateListener.setCallbacks(this);

            // The holder gets the fixed ID 1 and is stored under key 1 below, whatever the real
            // subscription ID is. In this mode, map lookups succeed only for subId 1.
            holder = new SubscriptionHolder(context, tm, stateListener, this, 1);
            holder.setSimSlot(0);
            // Passing -1 and true tells a subclass this is the single-SIM path, even though the
            // holder is a real one and not a fallback.
            onSubscriptionAdded(holder, subscriptionInfoList.get(0), -1, true);

            // Read only below API 29; from Android 10 the platform restricts reading this
            // identifier.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                holder.setSubscriberId(tm.getSubscriberId());
            }

            // Read with subId -1 and the single-SIM flag set, the same flag that
            // checkAndHandleSignalRestored passes when slotCount is 1.
            final int networkType = SignalUtils.getNetworkType(tm, -1, true);
            holder.setNetworkType(networkType);
            holder.setNetworkClass(SignalUtils.getNetworkClass(networkType));

            // The voicemail query can throw. An empty string is stored instead, so one failing
            // query does not stop initialization.
            try {
                holder.setVoiceMailNumber(tm.getVoiceMailNumber());
            } catch (Exception ignored) {
                holder.setVoiceMailNumber("");
            }

            holder.setDeviceSoftwareVersion(tm.getDeviceSoftwareVersion());
        } else if (shouldPublish) {
            // A fallback holder is created only when no SIM is active and a subclass has enabled
            // publishing. It gets ID 1 and slot 0.
            holder = SubscriptionHolder.createFallback(1, 0);
        } else {
            holder = null;
        }

        // With no active SIM and publishing disabled, the map stays empty and no error callback
        // fires.
        if (holder == null) {
            return;
        }
        subscriptions.put(1, holder);

        // Reported only for fallback holders. With state -1 this base handler does nothing beyond
        // refreshApplication.
        if (holder.isFallback()) {
            onSignalUpdate(
                    0,
                    1,
                    -1,
                    -1,
                    0,
                    0,
                    -1,
                    ServiceStateListener.ReportMode.DEFAULT
            );
        }
    }

    /**
     * Copies the carrier names of the active subscriptions into their holders.
     */
    private void updateCarrierNames() {
        SubscriptionManager subscriptionManager = SignalUtils.getSubscriptionManager(context);
        if (subscriptionManager == null)
            return;

        List<SubscriptionInfo> info = subscriptionManager.getActiveSubscriptionInfoList();
        if (info == null || info.isEmpty()) {
            return;
        }
        for (SubscriptionInfo i: info) {
            SubscriptionHolder holder = subscriptions.get(i.getSubscriptionId());
            if (holder == null) {
                continue;
            }
            holder.setSimSlot(holder.getSimSlot());
            CharSequence name = i.getCarrierName();
            if (name != null) {
                holder.setCarrierName(name.toString());
            }
        }
    }

    /**
     * Multi-SIM initialization for API levels above 24.
     */
    private void initSubscriptionsModern(List<SubscriptionInfo> subscriptionInfoList, TelephonyManager telephonyManager, boolean shouldPublish) {
        // Each SubscriptionInfo yields one listener and one holder, keyed by its subscription ID.
        // A repeated ID would replace the earlier holder.
        for (SubscriptionInfo info : subscriptionInfoList) {
            final int subId = info.getSubscriptionId();
            final int simSlot = info.getSimSlotIndex();

            // A per-subscription manager, so network type, subscriber ID and voicemail queries
            // below describe this SIM and not the default one.
            TelephonyManager subTelephonyManager =
                    telephonyManager.createForSubscriptionId(subId);

            // The listener gets the physical slot index from the SubscriptionInfo; the
            // subscription ID is set separately on the next line.
            ServiceStateListener stateListener =
                    new ServiceStateListener(context, simSlot, launchMode);
            stateListener.setSubId(subId);
            stateListener.setStateListener(this);
            stateListener.setCallbacks(this);

            SubscriptionHolder holder =
                    new SubscriptionHolder(context,
                            subTelephonyManager,
                            stateListener,
                            this,
                            subId);

            // The hook runs before network type, class, subscriber ID and voicemail are filled in,
            // so a subclass sees those fields still unset.
            onSubscriptionAdded(holder, info, subId, false);

            int type = SignalUtils.getNetworkType(subTelephonyManager, subId, false);
            holder.setNetworkType(type);
            holder.setNetworkClass(SignalUtils.getNetworkClass(type));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                holder.setSubscriberId(subTelephonyManager.getSubscriberId());
            }
            try {
                holder.setVoiceMailNumber(subTelephonyManager.getVoiceMailNumber());
            } catch (Exception ignored) {
                holder.setVoiceMailNumber("");
            }

            holder.setDeviceSoftwareVersion(subTelephonyManager.getDeviceSoftwareVersion());
            subscriptions.put(subId, holder);
        }
        // Example: two slots and one active SIM give a list size of 1, which is not 2, so the
        // empty slot gets a fallback holder if publishing is enabled.
        if (slotCount != subscriptionInfoList.size()) {
            if (shouldPublish) {
                addMissingSubscriptions();
            }
        }
    }

    /**
     * Multi-SIM initialization for API level 24 and below.
     * Falls back to single-SIM initialization on failure.
     */
    private void initSubscriptionsLegacy(
            List<SubscriptionInfo> subscriptionInfoList,
            TelephonyManager baseTelephonyManager,
            boolean shouldPublish
    ) {
        // The whole loop is inside the try. Holders stored before an exception stay in the map,
        // and initSingleSim then adds its own holder under key 1.
        try {

            int index = 0;
            for (SubscriptionInfo info : subscriptionInfoList) {
                int subId = info.getSubscriptionId();
                int simSlot = info.getSimSlotIndex();

                // This constructor takes the subId directly instead of having it set afterwards
                // through setSubId, as the modern path does.
                ServiceStateListener stateListener = new ServiceStateListener(context, simSlot, subId, launchMode);
                stateListener.setStateListener(this);
                stateListener.setCallbacks(this);

                // The holder gets the base manager. The null check below decides the data source:
                // only the first subscription (index 0) falls back to the base manager, and later
                // ones keep their default network and identity values.
                SubscriptionHolder holder = new SubscriptionHolder(context, baseTelephonyManager, stateListener, this, subId);
                onSubscriptionAdded(holder, info, subId, false);

                TelephonyManager subTelephonyManager = holder.getTelephonyManager();
                if (subTelephonyManager != null) {
                    int type = SignalUtils.getNetworkType(subTelephonyManager, subId, false);
                    holder.setNetworkType(type);
                    holder.setNetworkClass(SignalUtils.getNetworkClass(type));
                    // No API 29 guard is needed, because this path runs only at API 24 or lower.
                    holder.setSubscriberId(subTelephonyManager.getSubscriberId());
                    try {
                        holder.setVoiceMailNumber(subTelephonyManager.getVoiceMailNumber());
                    } catch (Exception ignored) {
                        holder.setVoiceMailNumber("");
                    }
                } else if (index == 0) {
                    // first subscription: use the base telephony manager
                    int type = SignalUtils.getNetworkType(baseTelephonyManager, subId, false);
                    holder.setNetworkType(type);
                    holder.setNetworkClass(SignalUtils.getNetworkClass(type));
                    holder.setSubscriberId(baseTelephonyManager.getSubscriberId());
                    try {
                        holder.setVoiceMailNumber(baseTelephonyManager.getVoiceMailNumber());
                    } catch (Exception ignored) {
                        holder.setVoiceMailNumber("");
                    }
                }
                // The software version always comes from the base manager, even for holders that
                // have their own TelephonyManager.
                holder.setDeviceSoftwareVersion(baseTelephonyManager.getDeviceSoftwareVersion());
                subscriptions.put(subId, holder);
                // index counts loop passes, so that only the first SubscriptionInfo gets the
                // base-manager fallback above.
                index++;
            }
            if (slotCount != subscriptionInfoList.size()) {
                if (shouldPublish) {
                    addMissingSubscriptions();
                }
            }
        } catch (Exception e) {
            // Any exception during legacy setup, including one thrown by SignalUtils or a holder
            // constructor, switches to single-SIM initialization.
            initSingleSim();
        }
    }

    /**
     * Counts holders whose isFallback() is false as "active", then fires completion only when the
     * checked count equals that number; a change here alters when the all-checked callback runs.
     */
    private void verifyAllSubscriptions() {
        int size = subscriptions.size();
        int active = 0;

        // Example: two real holders and one fallback holder give active = 2.
        for (int i = 0; i < size; i++) {
            SubscriptionHolder holder = subscriptions.valueAt(i);
            if (!holder.isFallback()) {
                active++;
            }
        }
        int checked = 0;
        // isChecked is counted over all holders, fallback ones included. Every caller sets
        // setUpAndRunning(true) on a holder just before calling here.
        for (int i = 0; i < size; i++) {
            SubscriptionHolder holder = subscriptions.valueAt(i);
            if (holder.isChecked()) {
                    checked++;
            }
        }
        notifySignalCheckComplete(checked, active);
    }

    /**
     * A slot counts as present when some holder sits in it; each empty slot gets a fallback holder.
     * Example: an empty slot 1 gets ID 99901.
     */
    private void addMissingSubscriptions() {
        int size = subscriptions.size();
        // The list holds boxed slot numbers. contains(i) autoboxes i and compares by value, so
        // slot 0 matches a stored 0.
        ArrayList<Integer> foundSubscriptions = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            SubscriptionHolder holder = subscriptions.valueAt(i);
            foundSubscriptions.add(holder.getSimSlot());
        }
        // Slots are numbered from 0 to slotCount - 1. Every slot that no holder reports is filled
        // in the next steps.
        for (int i = 0; i < slotCount; i++) {
            if (foundSubscriptions.contains(i)) {
                continue;
            }
            // for this sim create fallback holder
            int subId = 99900 + i;
            SubscriptionHolder holder = SubscriptionHolder.createFallback(subId, i);
            // The key 99900 + slot keeps fallback holders from taking the key of a real
            // subscription that uses a small ID.
            subscriptions.put(subId, holder);
        }
    }

    /**
     * When a restore confirmation is pending for the subscription, reads the current
     * service state and signal and reports the signal as restored if the device is in
     * service with adequate signal quality.
     *
     * @param simIndex         physical slot index
     * @param subId            subscription identifier
     * @param telephonyManager telephony manager of the subscription
     * @param serviceState     current service state
     * @param signalStrength   current signal strength
     */
    private void checkAndHandleSignalRestored(int simIndex, int subId, TelephonyManager telephonyManager, ServiceState serviceState,
                                              SignalStrength signalStrength) {
        // The work below happens only while a restore confirmation is pending. The flag is cleared
        // at the end in both branches, so each pending confirmation gets a single read.
        if (!SignalStore.isRestoreConfirmationPending(context, subId)) {
            return;
        }

        int fetchedServiceState = serviceState.getState();
        // The single-SIM flag is true when slotCount is 1, the same mode initSingleSim uses for
        // its own network type read.
        int fetchedNetworkType = SignalUtils.getNetworkType(telephonyManager, subId, (slotCount == 1));
        int fetchedNetworkClass = SignalUtils.getNetworkClass(fetchedNetworkType);
        // Each value builds on the one before: network type gives network class, type and strength
        // give dBm, and class, dBm and strength give the quality level.
        int fetchedSignalDbm = SignalUtils.getSignalDbm(fetchedNetworkType, signalStrength);
        int fetchedSignalQuality = SignalUtils.getSignalQuality(fetchedNetworkClass, fetchedSignalDbm, signalStrength);
        ServiceEventQueue.getInstance().enqueueEventLog(25, String.format(Locale.US,
                "AbstractSignalSubscriptionHelper:checkAndHandleSignalRestoredIfNeeded(): [Launch Mode: %s, Sub Id: %d]: " +
                        "Service State: %d, Signal Quality: %d, Signal Level dBm: %d, Network Type: %d, Network Class: %d",
                launchMode.name(),
                subId,
                fetchedServiceState,
                fetchedSignalQuality,
                fetchedSignalDbm,
                fetchedNetworkType,
                fetchedNetworkClass), null);

        // Restore qualifies only when the device is in service with quality 1 or more. For
        // example, in service at quality 0 is logged as not restored and is not retried here.
        if (fetchedServiceState == ServiceState.STATE_IN_SERVICE && fetchedSignalQuality >= 1) {
            // Put debug message
            ServiceEventQueue.getInstance().enqueueEventLog(5, String.format(Locale.US,
                    "AbstractSignalSubscriptionHelper:checkAndHandleSignalRestoredIfNeeded(): [Launch Mode: %s, Sub Id: %d]: Confirming signal restore",
                    launchMode.name(),
                    subId), null);
            // The fresh readings are persisted before onSignalRestored runs. That method reads
            // SignalStore.getSignalStatus before the status is set to 2 on the line after it, so
            // it sees the earlier status.
            SignalStore.setServiceState(context, subId, fetchedServiceState);
            SignalStore.setSignalQuality(context, subId, fetchedSignalQuality);
            SignalStore.setSignalDbm(context, subId, fetchedSignalDbm);
            SignalStore.setNetworkType(context, subId, fetchedNetworkType);
            SignalStore.setNetworkClass(context, subId, fetchedNetworkClass);
            onSignalRestored(simIndex, subId);
            // Status 2 is written only after onSignalRestored has used the earlier status to
            // decide on immediate feedback.
            SignalStore.setSignalStatus(context, subId, 2);
            // SIGNAL_RESTORE marks the report's origin. In the base handler it stores network data
            // only because the state here is in service.
            onSignalUpdate(simIndex,
                    subId,
                    fetchedSignalQuality,
                    fetchedSignalDbm,
                    fetchedNetworkType,
                    fetchedNetworkClass,
                    serviceState.getState(),
                    ServiceStateListener.ReportMode.SIGNAL_RESTORE);
        } else {
            // Put debug message
            ServiceEventQueue.getInstance().enqueueEventLog(25, String.format(Locale.US,
                    "AbstractSignalSubscriptionHelper:checkAndHandleSignalRestoredIfNeeded(): [Launch Mode: %s, Sub Id: %d]: Signal does not qualify as restored",
                    launchMode.name(),
                    subId), null);
        }
        // Cleared whether or not the signal qualified, so a weak or out-of-service reading ends
        // the pending confirmation.
        SignalStore.setRestoreConfirmationPending(context, subId, false);
    }

    /** Signal-lost notification interval from preferences, in milliseconds. */
    private long getLostIntervalMillis() {
        // An empty string falls back to "5", giving 300000 ms. The stored value must be a decimal
        // integer string, otherwise Integer.parseInt throws.
        String value = preferences.getString(PREF_DONT_NOTIFY, "5");
        String minutes = !value.isEmpty() ? value : "5";
        return TimeUnit.MINUTES.toMillis(Integer.parseInt(minutes));
    }

    /** Signal-low notification interval from preferences, in milliseconds. */
    private long getLowIntervalMillis() {
        // Same rule as the lost interval; for example, "10" becomes 600000 ms. It gates the
        // low-signal feedback in both branches of onSignalLow.
        String value = preferences.getString(PREF_SIGNAL_LOW_DONT_NOTIFY, "5");
        String minutes = !value.isEmpty() ? value : "5";
        return TimeUnit.MINUTES.toMillis(Integer.parseInt(minutes));
    }

    /**
     * Returns null for an unknown subId. Callers pass that null straight into the queued events.
     */
    private SimCardInfo getSimCardInfo(int subId) {
        SubscriptionHolder holder = subscriptions.get(subId);
        if (holder == null) {
            return null;
        } else {
            return holder.getSimInfo();
        }
    }

    /**
     * Invoked first by most callbacks. The cast requires the application object to be a
     * NoServiceApplication.
     */
    private void refreshApplication() {
        Context appContext = context;
        if (appContext == null) {
            return;
        }
        ((NoServiceApplication) appContext.getApplicationContext()).refresh();
    }

    /** True while a call is going on on any subscription. */
    private boolean isAnyCallActive() {
        // Fallback holders have no telephony manager, so an empty slot never counts.
        for (int i = 0; i < subscriptions.size(); i++) {
            // Returns at the first holder reported in a call. The result is read fresh for each
            // event that carries a call-active flag.
            if (subscriptions.valueAt(i).isInCall()) {
                return true;
            }
        }
        return false;
    }

    private void recheckRoaming(int subId) {
        // Queues the override network type currently stored for subId. It runs 8 seconds after a
        // roaming event found an override update outstanding.
        ServiceEventQueue.getInstance().enqueueOverrideTypeUpdate(subId, SignalInfoHelper.getOverrideType(context, subId));
    }

    /**
     * Completes a one-shot signal check for a subscription and verifies all subscriptions.
     */
    private void onSignalCheckComplete(int simIndex, int subId, TelephonyManager telephonyManager, SubscriptionHolder holder,
                                       ServiceStateListener.ChangeReason changeReason, ServiceState serviceState, SignalStrength signalStrength) {
        // The restore check runs before the holder is marked, so a restored event is queued before
        // any all-checked callback can fire.
        checkAndHandleSignalRestored(simIndex, subId, telephonyManager, serviceState, signalStrength);
        // Removing the entry lets the next pending confirmation for this subId allocate a new
        // request in onStateChanged instead of re-running this one.
        oneShotRequests.remove(subId);

        ServiceEventQueue.getInstance().enqueueEventLog(25, String.format(Locale.US,
                "AbstractSignalSubscriptionHelper:onSignalCheckComplete(): [Launch Mode: %s, Sub Id: %d]: Marking subscription and calling verify.!",
                launchMode.name(),
                subId), null);
        // Marked checked only after the one-shot read completes, so verification waits for the
        // slowest pending read.
        holder.setUpAndRunning(true);
        holder.setChangeReason(changeReason);
        verifyAllSubscriptions();
    }

    private void recheckSignalRestored(int subId) {
        // Same queue call as recheckRoaming, scheduled 8 seconds after a restore event found an
        // override update outstanding.
        ServiceEventQueue.getInstance().enqueueOverrideTypeUpdate(subId, SignalInfoHelper.getOverrideType(context, subId));
    }

    private void recheckDataRestored(int subId) {
        // Queues an operator update with the holder's SimCardInfo, which is null when subId has no
        // holder.
        SimCardInfo simCardInfo = getSimCardInfo(subId);
        ServiceEventQueue.getInstance().enqueueOperatorUpdate(subId, simCardInfo);
    }

    private void notifySignalCheckComplete(int checked, int active) {
        int size = subscriptions.size();
        // Unequal counts leave every mark in place. For example, with checked 1 and active 2,
        // nothing happens until the second real holder is marked.
        if (checked != active) {
            return;
        }
        ServiceEventQueue.getInstance().enqueueEventLog(26, String.format(Locale.US,
                "AbstractSignalSubscriptionHelper:notifySignalCheckComplete(): [Launch Mode: %s]: All active subscriptions checked",
                launchMode.name()), null);
        if (listener != null) {
            // The listener gets the live map, not a copy, so changes it makes affect this helper.
            listener.onSignalCheckComplete(subscriptions);
        }
        // Every holder is reset, fallback ones included, so the next round of state changes starts
        // from zero checked.
        for (int i = 0; i < size; i++) {
            subscriptions.valueAt(i).setUpAndRunning(false);
            subscriptions.valueAt(i).setChangeReason(ServiceStateListener.ChangeReason.UNKNOWN);
        }
    }

    /**
     * The lost flag is cleared and the application refreshed before the suppression check, so both
     * happen even when notifications are suppressed.
     */
    public void onSignalRestored(int simIndex, int subId) {
        Analytics.logEvent("GSMSignalMonitor", "AbstractSignalSubscriptionHelper:onSignalRestored()");
        refreshApplication();
        setSubscriptionFlag(subId, false/* isLost */);
        if (NoServiceSettings.isNotificationsSuppressed(context)) {
            return;
        }
        SimCardInfo simCardInfo = getSimCardInfo(subId);

        String info;
        // A single-slot device uses the message without a SIM number. Otherwise the 0-based
        // simIndex is shown 1-based, so slot 0 reads as SIM 1.
        if (slotCount == 1) {
            info = context.getResources().getString(R.string.info_signal_restore);
        } else {
            info = context.getResources().getString(R.string.info_signal_restore_sim, simIndex + 1);
        }
        // With restore logging on, a full service event is queued. With it off, only a
        // notification is queued, and only when immediate feedback is allowed.
        if (preferences.getBoolean("pref_log_notifications_signal_restore", true)) {
            final boolean pushLocationData = preferences.getBoolean("pref_get_location_signal_restore", true);
            final boolean pushDetailedReportData = preferences.getBoolean("pref_collect_event_details_signal_restore", true);
            final int signalStatus = SignalStore.getSignalStatus(context, subId);
            // Feedback is allowed when the last lost event itself got feedback (lostNotified), or
            // when the stored status is 1, 2 or 3. Status 0, or any other value, blocks it unless
            // lostNotified is set.
            final boolean allowedImmediateFeedback = lostNotified || (signalStatus == 1) || (signalStatus == 3) || (signalStatus == 2);
            ServiceEventQueue.getInstance().enqueueServiceEvent(
                    5,
                    info,
                    simIndex,
                    subId,
                    SignalInfoHelper.getNetworkType(context, subId),
                    SignalInfoHelper.getNetworkClass(context, subId),
                    SignalInfoHelper.getOverrideType(context, subId),
                    simCardInfo,
                    pushLocationData,
                    pushDetailedReportData,
                    allowedImmediateFeedback,
                    isAnyCallActive()
            );
            // If the queue still waits for an override update for this subId, the override type is
            // queued again 8 seconds later on the main handler.
            if (ServiceEventQueue.getInstance().hasOverrideUpdate(subId)) {
                // Re-check after a delay
                handler.postDelayed(() -> recheckSignalRestored(subId), 8000L);
            }
            ServiceEventQueue.getInstance().saveEvent(5,
                    String.format(Locale.US, "AbstractSignalSubscriptionHelper:onSignalRestored(): [Launch Mode: %s, Sim Index: %d, Sub Id: %d]: Signal Restored!", launchMode.name(), simIndex, subId),
                    null, null);
        } else {
            final int signalStatus = SignalStore.getSignalStatus(context, subId);
            final boolean allowedImmediateFeedback = lostNotified || (signalStatus == 1) || (signalStatus == 3) || (signalStatus == 2);

            // When feedback is not allowed in the notification-only branch, nothing is queued or
            // saved for this restore.
            if (allowedImmediateFeedback) {
                ServiceEventQueue.getInstance().enqueueNotification(
                        isAnyCallActive(),
                        -1L,
                        5,
                        System.currentTimeMillis(),
                        info
                );
                ServiceEventQueue.getInstance().saveEvent(5,
                        String.format(Locale.US, "AbstractSignalSubscriptionHelper:onSignalRestored(): [Launch Mode: %s, Sim Index: %d, Sub Id: %d]: Signal Restored, Notifying Only!",
                                launchMode.name(),
                                simIndex,
                                subId),
                        null, null);
            }
        }
    }

    /**
     * Called from onSignalLost after the lost flag is set and before the suppression check, so an
     * override runs even when notifications are suppressed.
     */
    protected void onSignalLostHook(int simIndex, int subId) {}

    /** Subclass hook for a slot's signal level; nothing in the base reports one. */
    public void onSlotUpdate(int slot, int subId, int state) {}

    /**
     * Registers a listener to be notified when all subscriptions have been checked.
     *
     * @param listener the callback
     */
    void setListener(SignalCheckCallback listener) {
        // Holds one listener; a later call replaces the earlier one, and null disables the
        // completion callback.
        this.listener = listener;
    }

    /**
     * Sets an error callback invoked when initialization fails.
     *
     * @param errorCallback the callback
     */
    void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * @return true when fallback holders should be created for missing SIMs
     */
    protected boolean isNotifyEnabled() {
        // Subclasses return true to get fallback holders for empty slots and their initial
        // reports.
        return false;
    }

    /**
     * Initializes all subscriptions for the device.
     * Chooses single-SIM or multi-SIM path based on {@link #slotCount}.
     */
    void subscribeForDevice() {
        Analytics.logEvent("GSMSignalMonitor", "AbstractSignalSubscriptionHelper:subscribeForDevice()");
        Analytics.logEvent("GSMSignalMonitor", "- launch mode: " + launchMode);
        // A single-slot device skips the SubscriptionManager list path and the API-level branch
        // altogether.
        if (slotCount == 1) {
            initSingleSim();
            return;
        }
        initSubscriptions();
    }

    //  ---------------
    //  Service state callbacks
    //  ---------------

    @Override
    public void onOverrideNetworkTypeChanged(int subId, int simIndex, int overrideType) {
        // Runs only from API 30. getOverrideType still returns the previously stored value at this
        // point, because storeOverrideType runs after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SignalInfoHelper.notifyOverrideChanged(context, subId, SignalInfoHelper.getOverrideType(context, subId));
            SignalInfoHelper.storeOverrideType(context, subId, overrideType);
        }
    }

    @Override
    public void onSignalLost(final int simIndex, final int subId) {

        Analytics.logEvent("GSMSignalMonitor", "AbstractSignalSubscriptionHelper:onSignalLost()");
        refreshApplication();
        // The lost flag, the hook and the application refresh all run before the suppression
        // check.
        setSubscriptionFlag(subId, true/* isLost */);
        onSignalLostHook(simIndex, subId);
        if (NoServiceSettings.isNotificationsSuppressed(context)) {
            return;
        }
        final boolean pushLocationData = preferences.getBoolean("pref_get_location_signal_lost", true);
        final boolean pushDetailedReportData = preferences.getBoolean("pref_collect_event_details_signal_lost", true);
        String info;
        if (slotCount == 1) {
            info = context.getString(R.string.info_signal_restore_signal_lost);
        } else {
            info = context.getString(R.string.info_signal_restore_signal_lost_sim, simIndex + 1);
        }
        final boolean notifyEveryTime = preferences.getBoolean("pref_notify_every_time", true);
        final long notifyInterval = getLostIntervalMillis();
        // Reset on every call, so onSignalRestored sees only whether the most recent lost event
        // got feedback.
        lostNotified = false;
        boolean allowedImmediateFeedback = false;
        // Feedback is allowed when notifyEveryTime is on or the interval has passed. Example: with
        // a 5-minute interval, notifyEveryTime off and the last feedback at t, a loss at t+2 min
        // gets none and keeps the timestamp; a loss at t+6 min gets feedback and moves the
        // timestamp.
        if (System.currentTimeMillis() -  lastLostNotifyTime < notifyInterval && !notifyEveryTime) {

        }
        else {
            allowedImmediateFeedback = true;
            lastLostNotifyTime = System.currentTimeMillis();
            lostNotified = true;
        }
        SimCardInfo simCardInfo = getSimCardInfo(subId);
        // Existing notifications are cleared before the lost event is queued.
        SignalNotificationManager.clearNotifications(context);

        // The lost event is queued whether or not it was throttled; throttling only changes the
        // feedback flag it carries.
        ServiceEventQueue.getInstance().enqueueServiceEvent(
                2,
                info,
                simIndex,
                subId,
                SignalInfoHelper.getNetworkType(context, subId),
                SignalInfoHelper.getNetworkClass(context, subId),
                SignalInfoHelper.getOverrideType(context, subId),
                simCardInfo,
                pushLocationData,
                pushDetailedReportData,
                allowedImmediateFeedback,
                isAnyCallActive()
        );
        ServiceEventQueue.getInstance().saveEvent(2,
                String.format(Locale.US, "AbstractSignalSubscriptionHelper:onSignalLost(): [Launch Mode: %s, Sim Index: %d, Sub Id: %d]: Signal Lost!", launchMode.name(), simIndex, subId),
                null, null);
    }

    @Override
    public void onSignalLow(final int simIndex, final int subId, final int serviceState) {
        Analytics.logEvent("GSMSignalMonitor", "AbstractSignalSubscriptionHelper:onSignalLow()");
        refreshApplication();
        if (NoServiceSettings.isNotificationsSuppressed(context)) {
            return;
        }
        getSimCardInfo(subId);
        // Off by default, unlike most other notification preferences here.
        if (!preferences.getBoolean("pref_enable_signal_low_notifications", false)) {
            return;
        }
        final boolean shouldConfirmSignalRestored = SignalStore.isRestoreConfirmationPending(context, subId);
        // Proceeds only when the device is in service and no restore confirmation is pending. A
        // low reading while out of service, or while a restore is being confirmed, is logged and
        // dropped.
        if (!(serviceState == ServiceState.STATE_IN_SERVICE && !shouldConfirmSignalRestored)) {
            // Not in service, or a restore confirmation is pending: ignore
            ServiceEventQueue.getInstance().enqueueEventLog(29, String.format(Locale.US,
                    "AbstractSignalSubscriptionHelper:onSignalLow(): [Launch Mode: %s, Sim Index: %d, Sub Id: %d]: Ignoring signal low. " +
                            "State is: %d, Should confirm SR is: " + shouldConfirmSignalRestored,
                    launchMode.name(), simIndex, subId,  serviceState), null);
            return;
        }
        String info;
        if (slotCount == 1) {
            info = context.getString(R.string.info_signal_restore_signal_low);
        } else {
            info = context.getString(R.string.info_signal_restore_signal_low_sim, simIndex + 1);
        }
        // With logging on, a full event carrying the throttled feedback flag is queued. With it
        // off, a notification is queued only when the throttle permits.
        if (preferences.getBoolean("pref_log_signal_low_event", true)) {
            final boolean pushLocationData = preferences.getBoolean("pref_get_location_signal_low", true);
            final boolean pushDetailedReportData = preferences.getBoolean("pref_collect_event_details_signal_low", true);
            final boolean notifyEveryTime = preferences.getBoolean("pref_notify_every_time_signal_low", true);
            final long notifyInterval = getLowIntervalMillis();
            boolean allowedImmediateFeedback = false;
            // Same throttle rule as onSignalLost, using lastLowNotifyTime, which both branches
            // here share.
            if (System.currentTimeMillis() -  lastLowNotifyTime < notifyInterval && !notifyEveryTime) {

            }
            else {
                allowedImmediateFeedback = true;
                lastLowNotifyTime = System.currentTimeMillis();
            }

            ServiceEventQueue.getInstance().enqueueServiceEvent(
                    6,
                    info,
                    simIndex,
                    subId,
                    SignalInfoHelper.getNetworkType(context, subId),
                    SignalInfoHelper.getNetworkClass(context, subId),
                    SignalInfoHelper.getOverrideType(context, subId),
                    getSimCardInfo(subId),
                    pushLocationData,
                    pushDetailedReportData,
                    allowedImmediateFeedback,
                    isAnyCallActive()
            );
            ServiceEventQueue.getInstance().saveEvent(6,
                    String.format(Locale.US, "AbstractSignalSubscriptionHelper:onSignalLow(): [Launch Mode: %s, Sim Index: %d, Sub Id: %d]: Signal Low!",
                    launchMode.name(), simIndex, subId),
                    null, null);
        } else {
            final boolean notifyEveryTime = preferences.getBoolean("pref_notify_every_time_signal_low", true);
            final long notifyInterval = getLowIntervalMillis();
            // In the notification-only branch, a throttled call queues and saves nothing; a
            // permitted call moves the timestamp first.
            if (System.currentTimeMillis() -  lastLowNotifyTime < notifyInterval && !notifyEveryTime) {

            } else {
                lastLowNotifyTime = System.currentTimeMillis();

                ServiceEventQueue.getInstance().enqueueNotification(
                        isAnyCallActive(),
                        -1L,
                        6,
                        System.currentTimeMillis(),
                        info);
                ServiceEventQueue.getInstance().saveEvent(6,
                        String.format(Locale.US, "AbstractSignalSubscriptionHelper:onSignalLow(): [Launch Mode: %s, Sim Index: %d, Sub Id: %d]: Signal Low, Notifying Only!",
                                launchMode.name(),
                                        simIndex,
                                        subId),
                        null, null);
            }
        }
    }

    /**
     * IDs with no restore confirmation pending skip the one-shot read and are marked checked at
     * once. The holder is read without a null check, so an ID with no holder throws here.
     */
    @Override
    public void onStateChanged(int simIndex, int subId, ServiceStateListener.ChangeReason changeReason) {
        refreshApplication();
        SubscriptionHolder holder = subscriptions.get(subId);
        // With no pending confirmation, the holder is marked at once and verification runs without
        // any signal read.
        if (!SignalStore.isRestoreConfirmationPending(context, subId)) {
            holder.setUpAndRunning(true);
            holder.setChangeReason(changeReason);
            verifyAllSubscriptions();
            return;
        }
        TelephonyManager telephonyManager = holder.getTelephonyManager();
        // A one-shot read is made only when a telephony manager exists and isFallback() is false;
        // otherwise the holder is marked checked directly so verification can still complete.
        if (telephonyManager != null && !holder.isFallback()) {
            // An existing request for this subId is executed again instead of a new one being
            // allocated. Its callback keeps the simIndex and changeReason captured when it was
            // first created.
            OneShotSignalRequest oneShotRequest = oneShotRequests.get(subId);
            if (oneShotRequest == null) {
                // Put debug message
                Logger.log("AbstractSignalSubscriptionHelper:onSignalCheckComplete(): Allocating one shot!");
                oneShotRequest = new OneShotSignalRequest(subId, telephonyManager,
                        (serviceState, signalStrength) -> onSignalCheckComplete(simIndex, subId, telephonyManager, holder, changeReason, serviceState, signalStrength));
                oneShotRequests.put(subId, oneShotRequest);
            }
            // The callback, onSignalCheckComplete, finishes the restore check, removes this
            // request and marks the holder.
            oneShotRequest.execute();
        }
        else {
            // Put debug message
            ServiceEventQueue.getInstance().enqueueEventLog(25, String.format(Locale.US,
                    "AbstractSignalSubscriptionHelper:onSignalCheckComplete(): [Launch Mode: %s, Sub Id: %d]: Cant do one shot operation!",
                    launchMode.name(),
                    subId), null);
            holder.setUpAndRunning(true);
            holder.setChangeReason(changeReason);
            verifyAllSubscriptions();
        }
    }

    @Override
    public void onDataConnectionLost(int simIndex, int subId) {
        // Checked before the refresh, so with this preference off the application is not refreshed
        // either.
        if (!preferences.getBoolean("pref_enable_mobile_data_notifications", true)) {
            return;
        }
        refreshApplication();
        if (NoServiceSettings.isNotificationsSuppressed(context)) {
            return;
        }
        if (!preferences.getBoolean("pref_log_notifications_data_connection", true)) {
            return;
        }

        /* do not report when the active network is not mobile */
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network is still reported. Only Wi-Fi, Bluetooth and Ethernet suppress the
        // event.
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            if (ConnectivityManager.TYPE_WIFI == type || ConnectivityManager.TYPE_BLUETOOTH == type ||
                    ConnectivityManager.TYPE_ETHERNET == type) {
                return;
            }
        }
        String info;
        // Location data defaults to off for data loss, unlike the signal events.
        final boolean pushLocationData = preferences.getBoolean("pref_get_location_mobile_data_lost", false);
        final boolean pushDetailedReportData = preferences.getBoolean("pref_collect_event_details_mobile_data_lost", true);
        if (slotCount == 1) {
            info = context.getString(R.string.info_data_disconnected);
        } else {
            info = context.getString(R.string.info_data_disconnected_sim, simIndex + 1);
        }

        SimCardInfo simCardInfo = getSimCardInfo(subId);
        // Data-loss events always carry false for immediate feedback and for call-active.
        ServiceEventQueue.getInstance().enqueueServiceEvent(
                4,
                info,
                simIndex,
                subId,
                SignalInfoHelper.getNetworkType(context, subId),
                SignalInfoHelper.getNetworkClass(context, subId),
                SignalInfoHelper.getOverrideType(context, subId),
                simCardInfo,
                pushLocationData,
                pushDetailedReportData,
                false/* allowed feedback */,
                false/* call active */
        );
        ServiceEventQueue.getInstance().saveEvent(4,
                String.format(Locale.US, "AbstractSignalSubscriptionHelper:onDataConnectionLost(): [Launch Mode: %s, Sim Index: %d, Sub Id: %d]: Data connection lost!",
                launchMode.name(), simIndex, subId),
                null, null);
    }

    @Override
    public void onServiceStateInitialized(int simIndex, int subId, int newServiceState, int lastKnownServiceState) {
        refreshApplication();
        // Emergency-only, power-off and out-of-service all count as lost. Any other state clears
        // the flag.
        final boolean isLost = (
                (newServiceState == ServiceState.STATE_EMERGENCY_ONLY)
                || (newServiceState == ServiceState.STATE_POWER_OFF)
                || (newServiceState == ServiceState.STATE_OUT_OF_SERVICE)
        );
        setSubscriptionFlag(subId, isLost);
        if (NoServiceSettings.isNotificationsSuppressed(context)) {
            return;
        }
        ServiceEventQueue queue = ServiceEventQueue.getInstance();

        SimCardInfo simCardInfo = getSimCardInfo(subId);
        String info;
        // A lost start queues event 7. An in-service start after a lost last-known state queues
        // event 5. All other combinations only update the flag.
        if (isLost) {
            final boolean pushLocationData = preferences.getBoolean("pref_get_location_signal_lost", true);
            final boolean pushDetailedReportData = preferences.getBoolean("pref_collect_event_details_signal_lost", true);
            if (slotCount == 1) {
                info = context.getString(R.string.info_signal_lost);
            } else {
                info = context.getString(R.string.info_signal_lost_sim, simIndex + 1);
            }

            // Initial-state events always carry false for immediate feedback.
            queue.enqueueEventWithSim(7,
                    info,
                    simIndex,
                    subId,
                    simCardInfo,
                    pushLocationData,
                    pushDetailedReportData,
                    false,
                    isAnyCallActive());
            queue.saveEvent(7,
                    String.format(Locale.US, "AbstractSignalSubscriptionHelper:onServiceStateInitialized(): [Launch Mode: %s, Sim Index: %d, Sub Id: %d, " +
                    "Service State: %d, Last Known Service State: %d]: Started monitoring with no initial signal!", launchMode.name(), simIndex, subId, newServiceState, lastKnownServiceState),
                    null, null);
        } else if (newServiceState == ServiceState.STATE_IN_SERVICE
                && (lastKnownServiceState == ServiceState.STATE_EMERGENCY_ONLY
                || lastKnownServiceState == ServiceState.STATE_POWER_OFF
                || lastKnownServiceState == ServiceState.STATE_OUT_OF_SERVICE)) {
            // Reached only when in service now and the last known state was one of the lost
            // states.
            final boolean pushLocationData = preferences.getBoolean("pref_get_location_signal_restore", true);
            final boolean pushDetailedReportData = preferences.getBoolean("pref_collect_event_details_signal_restore", true);
            final int simCardIndex = simIndex + 1;
            // simCardIndex is passed twice because the format string takes the SIM number twice.
            // Example: simIndex 0 gives "1" in both places.
            info = context.getString(R.string.info_signal_restored_action_push_log, simCardIndex, simCardIndex);
            queue.enqueueEventWithSim(
                    5,
                    info,
                    simIndex,
                    subId,
                    simCardInfo,
                    pushLocationData,
                    pushDetailedReportData,
                    false,
                    isAnyCallActive());
            queue.saveEvent(5,
                    String.format(Locale.US, "AbstractSignalSubscriptionHelper:onServiceStateInitialized(): [Launch Mode: %s, " +
                                    "Sim Index: %d, Sub Id: %d, Service State: %d, Last Known Service State: %d]: Was out of service. Now in service!",
                                    launchMode.name(), simIndex, subId, newServiceState, lastKnownServiceState),
                    null, null);
        }
    }

    @Override
    public void onSignalUpdate(int simIndex,
                               int subId,
                               int signalQuality,
                               int signalDbm,
                               int networkType,
                               int networkClass,
                               int assignedServiceState,
                               ServiceStateListener.ReportMode reportMode) {
        refreshApplication();

        // Only in-service reports with a positive network type update anything. Fallback reports,
        // which use state -1 or type 0, stop here after the refresh.
        if (assignedServiceState == ServiceState.STATE_IN_SERVICE) {
            if (networkType > 0) {
                // Carrier names of all holders are refreshed on each qualifying report, not only
                // the one for subId.
                updateCarrierNames();
                SignalInfoHelper.storeNetworkType(context, subId, networkType);
                SignalInfoHelper.storeNetworkClass(context, subId, networkClass);
                // The queued values are read back through SignalInfoHelper right after being
                // stored.
                ServiceEventQueue.getInstance().enqueueNetworkTypeUpdate(subId, SignalInfoHelper.getNetworkType(context, subId), SignalInfoHelper.getNetworkClass(context, subId));
                // If an operator update is outstanding, the holder's SimCardInfo is queued 8
                // seconds later on the main handler.
                if (ServiceEventQueue.getInstance().hasOperatorUpdate(subId)) {
                    handler.postDelayed(() -> recheckDataRestored(subId), 8000L);
                }
            }
        }
    }

    @Override
    public void onRoamingEntered(int simIndex, int subId) {
        // Checked before the refresh, so with roaming notifications disabled the application is
        // not refreshed either.
        if (!preferences.getBoolean("pref_enable_roaming_notifications", true)) {
            return;
        }
        refreshApplication();
        if (NoServiceSettings.isNotificationsSuppressed(context)) {
            return;
        }
        if (!preferences.getBoolean("pref_log_notifications_roaming", true)) {
            return;
        }
        String info;
        // Location data defaults to off for roaming; detailed report data defaults to on.
        final boolean pushLocationData = preferences.getBoolean("pref_get_location_roaming_entered", false);
        final boolean pushDetailedReportData = preferences.getBoolean("pref_collect_event_details_roaming_entered", true);
        if (slotCount == 1) {
            info = context.getString(R.string.info_roaming_active);
        } else {
            info = context.getString(R.string.info_roaming_active_sim, simIndex + 1);
        }

        SimCardInfo simCardInfo = getSimCardInfo(subId);
        // Roaming events always carry false for immediate feedback and for call-active.
        ServiceEventQueue.getInstance().enqueueServiceEvent(
                3,
                info,
                simIndex,
                subId,
                SignalInfoHelper.getNetworkType(context, subId),
                SignalInfoHelper.getNetworkClass(context, subId),
                SignalInfoHelper.getOverrideType(context, subId),
                simCardInfo,
                pushLocationData,
                pushDetailedReportData,
                false/* allowed feedback */,
                false
        );
        // If an override update is still outstanding, the override type is queued again after 8
        // seconds.
        if (ServiceEventQueue.getInstance().hasOverrideUpdate(subId)) {
            // Re-check after a delay
            handler.postDelayed(() -> recheckRoaming(subId), 8000L);
        }
        ServiceEventQueue.getInstance().saveEvent(3,
                String.format(Locale.US, "AbstractSignalSubscriptionHelper:onRoamingEntered(): [Launch Mode: %s, Sim Index: %d, Sub Id: %d]: Roaming entered!",
                                launchMode.name(), simIndex, subId),
                null, null);
    }

    /**
     * Releases every holder but keeps them in the map, and cancels the pending one-shot requests.
     * Delayed re-checks are left in place; they only queue the update a logged event waits for.
     */
    void cleanup() {
        Analytics.logEvent("GSMSignalMonitor", "AbstractSignalSubscriptionHelper:cleanup()");
        for (int i = 0; i < subscriptions.size(); i++) {
            // Holders stay in the map after release, so callbacks that arrive later still find
            // them by subId.
            subscriptions.valueAt(i).release();
        }
        for (int i = 0; i < oneShotRequests.size(); i++) {
            // Each request is cancelled before the map is cleared, so a later onStateChanged
            // allocates a fresh request.
            oneShotRequests.valueAt(i).cancel();
        }
        oneShotRequests.clear();
    }

}
