/*
 * Runs the shared subscription helper in monitoring mode and turns its updates into a text summary
 * and a SIM list. Each signal update from the base class is copied into the matching
 * SubscriptionHolder, and refreshSummary then rebuilds both outputs from all holders. The restored
 * flag is true only for SIGNAL_RESTORE updates and for onSignalRestored. Slot state changes update
 * the holder and are passed to slotCallback without a refresh. onSubscriptionAdded fills a new
 * holder from either a TelephonyManager or a SubscriptionInfo.
 */
package quanovex.biz.noservice.service;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;

import quanovex.biz.noservice.R;

/**
 * Keeps a one-line-per-slot text summary and a list of SIM infos, and pushes both to reportCallback
 * after each change.
 */
public class SignalMonitor extends AbstractSignalSubscriptionHelper  {
    private final SlotComparator slotComparator = new SlotComparator();

    /**
     * getInfos returns this same list, so whoever holds it sees the contents of each later
     * refresh.
     */
    private final ArrayList infos = new ArrayList();
    private final StringBuilder summary = new StringBuilder();
    private final ReportCallback reportCallback;
    private final SlotCallback slotCallback;

    SignalMonitor(Context context, ReportCallback reportCallback, SlotCallback slotCallback) {
        super(context, ServiceStateListener.LaunchMode.MONITORING_SERVICE);
        this.reportCallback = reportCallback;
        this.slotCallback = slotCallback;
    }

    @Override
    protected boolean isNotifyEnabled() {
        return true;
    }

    ArrayList getInfos() {
        return infos;
    }

    /**
     * Walks subscriptions in storage order and writes one line for each entry: a no-network
     * sentence with the slot only, or a sentence chosen by network class with slot and
     * subscription id.
     */
    private void refreshSummary(boolean restored) {
        infos.clear();
        summary.setLength(0);

        int count = subscriptions.size();
        int lastSlot = 0;
        for (int i = 0; i < count; ++i) {
            SubscriptionHolder subscription = subscriptions.valueAt(i);
            SimCardInfo simCardInfo = subscription.getSimInfo();

            int slot = simCardInfo.getSlotNumber();
            int networkClass = simCardInfo.getNetworkClass();
            int subscriptionId = simCardInfo.getSubId();
            int serviceState = simCardInfo.getServiceState();

            // Class 0, a disabled or inactive SIM, or a state of power-off, out-of-service or
            // emergency-only each give the no-network sentence.
            if ((networkClass == 0) || simCardInfo.isDisabled() || !simCardInfo.isActive() || (serviceState == ServiceState.STATE_POWER_OFF) || (serviceState == ServiceState.STATE_OUT_OF_SERVICE) || (serviceState == ServiceState.STATE_EMERGENCY_ONLY)) {
                String carrier = context.getString(R.string.service_no_network_sentence, slot);

                if (slot < lastSlot) {
                    // The prepended text takes the newline that the previous entry left at the
                    // end, so the joint between the two lines is a newline.
                    summary.insert(0, carrier + "\n");
                    summary.setLength(summary.length() - 1);
                } else {
                    summary.append(carrier);
                }

                // Entries are joined by newlines, with none after the last entry.
                if ((i + 1) < count) {
                    summary.append("\n");
                }

                infos.add(simCardInfo);

                lastSlot = slot;

                continue;
            }

            String carrier;
            // Classes 1, 2 and 3 each pick their own sentence and any other class takes the
            // generic one. Class 0 never reaches this point, because the branch above handles it.
            switch (networkClass) {
                case 1:
                    carrier = context.getString(R.string.service_no_signal_numbered_sentence_2g, slot, subscriptionId);
                    break;
                case 2:
                    carrier = context.getString(R.string.service_no_signal_numbered_sentence_3g, slot, subscriptionId);
                    break;
                case 3:
                    carrier = context.getString(R.string.service_no_signal_numbered_sentence_4g, slot, subscriptionId);
                    break;
                case 0:
                default:
                    carrier = context.getString(R.string.service_no_signal_numbered_sentence, slot, subscriptionId);
                    break;
            }

            // Only the previous entry's slot is compared. Example: slot 2 gives "A\n"; then slot 1
            // inserts "B\n", giving "B\nA\n", which the trim turns into "B\nA".
            if (slot < lastSlot) {
                summary.insert(0, carrier + "\n");
                summary.setLength(summary.length() - 1);
            } else {
                summary.append(carrier);
            }

            if ((i + 1) < count) {
                summary.append("\n");
            }

            infos.add(simCardInfo);

            lastSlot = slot;
        }

        // Only infos is sorted; the text order comes from the prepend rule above.
        if (subscriptions.size() > 1) {
            Collections.sort(infos, slotComparator);
        }

        reportCallback.onSummaryReady(summary.toString(), infos, restored);
    }

    @Override
    public void onSignalRestored(int slot, int subId) {
        super.onSignalRestored(slot, subId);

        refreshSummary(true);
    }

    @Override
    public void onSlotUpdate(int slot, int subId, int state) {
        super.onSlotUpdate(slot, subId, state);

        // A missing holder is skipped, but slotCallback is still told when it is set.
        SubscriptionHolder subscription = subscriptions.get(slot);

        if (subscription != null) {
            subscription.setState(state);
        }

        if (slotCallback != null) {
            slotCallback.onSlotUpdate(slot, subId, state);
        }
    }

    @Override
    public void onSignalUpdate(int slot, int subId, int qualifier, int strength, int networkType, int networkClass, int serviceState, ServiceStateListener.ReportMode reportAs) {
        super.onSignalUpdate(slot, subId, qualifier, strength, networkType, networkClass, serviceState, reportAs);

        SubscriptionHolder subscription = subscriptions.get(subId);

        subscription.setSignalQuality(qualifier);
        subscription.setSignalDbm(strength);
        subscription.setNetworkType(networkType);
        subscription.setNetworkClass(networkClass);
        subscription.setServiceState(serviceState);
        // Roaming is not an argument of the callback, so it is read from SignalStore for subId.
        subscription.setRoaming(SignalStore.isRoaming(context, subId));

        refreshSummary(reportAs == ServiceStateListener.ReportMode.SIGNAL_RESTORE);
    }

    @Override
    protected void onSubscriptionAdded(SubscriptionHolder subscription, Object info, int slot, boolean requiresPermission) {
        // This source has no SubscriptionInfo, so data roaming is set to -1 and embedded to false,
        // and the network type is resolved with the slot passed in the id position.
        if (info instanceof TelephonyManager) {
            TelephonyManager telephonyManager = (TelephonyManager) info;

            subscription.setCarrierName(telephonyManager.getNetworkOperatorName());
            subscription.setNetworkOperator(telephonyManager.getNetworkOperator());
            int networkType = SignalUtils.getNetworkType(telephonyManager, slot, requiresPermission);
            subscription.setNetworkType(networkType);
            subscription.setNetworkClass(SignalUtils.getNetworkClass(networkType));
            subscription.setDataRoaming(-1);
            subscription.setIccId(telephonyManager.getSimSerialNumber());
            subscription.setSubscriberId(telephonyManager.getSubscriberId());
            subscription.setCountryIso(telephonyManager.getSimCountryIso());
            subscription.setNumber(telephonyManager.getLine1Number());
            subscription.setVoiceMailNumber(telephonyManager.getVoiceMailNumber());

            subscription.setEmbedded(false);
        } else {
            // Names are checked for null before conversion. isEmbedded exists only from Android P,
            // so older releases record false.
            int sdkInt = Build.VERSION.SDK_INT;
            SubscriptionInfo subscriptionInfo = (SubscriptionInfo) info;
            CharSequence opName = subscriptionInfo.getCarrierName();
            if (opName != null) {
                subscription.setCarrierName(opName.toString());
            }
            CharSequence displayName = subscriptionInfo.getDisplayName();
            if (displayName != null) {
                subscription.setDisplayName(displayName.toString());
            }
            subscription.setNetworkOperator(SignalUtils.getNetworkOperator(subscriptionInfo));
            subscription.setDataRoaming(subscriptionInfo.getDataRoaming());

            subscription.setIccId(subscriptionInfo.getIccId());
            subscription.setSimSlot(subscriptionInfo.getSimSlotIndex());
            subscription.setCountryIso(subscriptionInfo.getCountryIso());
            subscription.setNumber(subscriptionInfo.getNumber());

            subscription.setEmbedded((sdkInt >= Build.VERSION_CODES.P) && subscriptionInfo.isEmbedded());
        }
    }

    public interface ReportCallback {
        void onSummaryReady(String summary, ArrayList infos, boolean restored);
    }

    public interface SlotCallback {
        void onSlotUpdate(int slot, int subId, int state);
    }
}
