/*
 * Holds a snapshot of one SIM subscription's identity, operator, network and signal values. Code
 * in this package fills it through package-private setters, and callers read it through public
 * getters. On top of the plain getters it derives a summary string, a slot label, a status icon
 * and a service-state text from the stored fields. It implements Parcelable: writeToParcel and the
 * Parcel constructor handle the same fields in the same order. lostState is not part of the
 * parcel, so an unparcelled copy reports isDisabled as false.
 */
package quanovex.biz.noservice.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import java.util.Locale;

import quanovex.biz.noservice.R;

/**
 * Information about an installed SIM card.
 */

public class SimCardInfo implements Parcelable {

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the private Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<SimCardInfo> CREATOR = new Creator<SimCardInfo>() {
        @Override
        public SimCardInfo createFromParcel(Parcel source) {
            return new SimCardInfo(source);
        }

        @Override
        public SimCardInfo[] newArray(int size) {
            return new SimCardInfo[size];
        }
    };

    /**
     * Subscription id and slot index. The index is zero-based, and getSlotNumber reports it
     * one-based.
     */
    private int subId;
    private int slotIndex;
    private String carrierName;
    private String networkOperator;
    private String simOperator;
    /**
     * networkType and networkTypeCode are separate fields. getSignalSummary reads networkType,
     * while getIconResource and getServiceStateText read networkTypeCode.
     */
    private int networkType;
    private int networkClass;
    /**
     * Passed to SignalUtils in getSignalSummary for both the override generation and the override
     * type name.
     */
    private int overrideNetworkType;
    private int signalDbm;
    private boolean roaming;
    private String spn;
    private String imei;
    private String phoneNumber;
    private String simSerial;
    private String carrierCode;
    private String subscriberId;
    private int networkTypeCode;
    private int serviceState;
    private int rssi;
    private boolean emergencyOnly;
    private boolean dataEnabled;
    private boolean active;

    public boolean isRoaming() {
        return roaming;
    }

    public boolean isEmergencyOnly() {
        return emergencyOnly;
    }

    /*package private*/ void setDataEnabled(boolean dataEnabled) { this.dataEnabled = dataEnabled; }

    public void setActive(boolean active) { this.active = active; }

    public void setCarrierName(String carrierName) { this.carrierName = carrierName; }

    /*package private*/ void setRssi(int rssi) { this.rssi = rssi; }

    /*package private*/ void setServiceState(int serviceState) { this.serviceState = serviceState; }

    /*package private*/ void setRoaming(boolean roaming) { this.roaming = roaming; }

    /*package private*/ void setSimSerial(@Nullable String simSerial) { this.simSerial = simSerial; }

    /*package private*/ void setSignalDbm(int signalDbm) { this.signalDbm = signalDbm; }

    /*package private*/ void setSpn(String spn) { this.spn = spn; }

    /*package private*/ void setNetworkClass(int networkClass) { this.networkClass = networkClass; }

    /*package private*/ void setNetworkType(int networkType) { this.networkType = networkType; }

    /*package private*/ void setEmergencyOnly(boolean emergencyOnly) { this.emergencyOnly = emergencyOnly; }

    /*package private*/ void setSimOperator(String simOperator) { this.simOperator = simOperator; }

    /*package private*/ void setNetworkOperator(String networkOperator) { this.networkOperator = networkOperator; }

    /**
     * Builds "generation name (type name)" from networkClass, networkType and overrideNetworkType
     * using SignalUtils lookups.
     */
    public String getSignalSummary() {
        // Returns null only when networkType is unknown and networkClass is also 0. Either value
        // alone is enough to build a summary.
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN && networkClass == 0) { return null; }

        int generation = networkClass;

        int overrideGeneration = SignalUtils.getDisplayNetworkClass(this.overrideNetworkType);
        String overrideTypeName = SignalUtils.getDisplayNetworkTypeName(this.overrideNetworkType);

        // An override generation applies only when positive; zero or negative keeps the value
        // taken from networkClass.
        if (overrideGeneration > 0) {
            generation = overrideGeneration;
        }

        String networkTypeName = SignalUtils.getNetworkTypeName(networkType);
        // An empty override name falls back to the name of networkType. Example: networkClass 3
        // with an override whose display class is 0 and whose name is empty yields the class name
        // of 3 followed by networkType's name in parentheses.
        String typeName = TextUtils.isEmpty(overrideTypeName) ? networkTypeName : overrideTypeName;
        String netName = SignalUtils.getNetworkClassName(generation);

        return String.format(Locale.US, "%s (%s)", netName, typeName);
    }

    public void setOverrideNetworkType(int overrideNetworkType) { this.overrideNetworkType = overrideNetworkType; }

    public String getCarrierName() { return carrierName; }

    /*package private*/ void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    /*package private*/ SimCardInfo() {};

    /**
     * Returns a drawable for this SIM's state. The dark flag selects the dark variant of each
     * icon.
     */
    @DrawableRes
    public int getIconResource(boolean dark) {
        // Whenever any one of these holds, the 3g_50 icon is returned, so the switch below is
        // reached only when none of them applies.
        if (emergencyOnly || dataEnabled ||
                serviceState == ServiceState.STATE_IN_SERVICE ||
                networkTypeCode == TelephonyManager.NETWORK_TYPE_UMTS ||
                networkTypeCode == TelephonyManager.NETWORK_TYPE_GPRS ||
                networkTypeCode == TelephonyManager.NETWORK_TYPE_EDGE
        ) {
            return dark ? R.drawable.ic_network_3g_50_dark : R.drawable.ic_network_3g_50;
        }

        // default is written first, but Java runs it only for a serviceState that matches none of
        // the three cases. Each branch then picks the roaming or non-roaming icon.
        switch (serviceState) {
            default:
                if (roaming) {
                    return dark ? R.drawable.ic_network_roaming_3g_dark : R.drawable.ic_network_roaming_3g;
                } else {
                    return dark ? R.drawable.ic_network_3g_dark : R.drawable.ic_network_3g;
                }
            case ServiceState.STATE_OUT_OF_SERVICE:
                if (roaming) {
                    return dark ? R.drawable.ic_network_roaming_3g_off_dark : R.drawable.ic_network_roaming_3g_off;
                } else {
                    return dark ? R.drawable.ic_network_3g_off_dark : R.drawable.ic_network_3g_off;
                }
            case ServiceState.STATE_EMERGENCY_ONLY:
                if (roaming) {
                    return dark ? R.drawable.ic_network_roaming_sos_dark : R.drawable.ic_network_roaming_sos;
                } else {
                    return dark ? R.drawable.ic_network_sos_dark : R.drawable.ic_network_sos;
                }
            case ServiceState.STATE_POWER_OFF:
                if (roaming) {
                    return dark ? R.drawable.ic_network_roaming_no_sim_dark : R.drawable.ic_network_roaming_no_sim;
                } else {
                    return dark ? R.drawable.ic_network_no_sim_dark : R.drawable.ic_network_no_sim;
                }
        }
    }

    /*package private*/ void setNetworkTypeCode(int networkTypeCode) { this.networkTypeCode = networkTypeCode; }

    public String getServiceStateText(Context context) {
        int textRes = R.string.network_type_unknown;

        // These are the same conditions that select the 3g_50 icon, and under them the method
        // returns the network_type_unknown text.
        if (
                networkTypeCode == TelephonyManager.NETWORK_TYPE_UMTS ||
                serviceState == ServiceState.STATE_IN_SERVICE ||
                networkTypeCode == TelephonyManager.NETWORK_TYPE_GPRS ||
                networkTypeCode == TelephonyManager.NETWORK_TYPE_EDGE ||
                emergencyOnly ||
                dataEnabled
           ) {
            return context.getString(textRes);
        }

        final String serviceStateString;
        int swapState = serviceState;

        // Each branch formats rssi into a different string resource. Any state outside the three
        // listed cases uses level_50_sim.
        switch (swapState) {
            default:
                serviceStateString = context.getString(R.string.level_50_sim, rssi);
                break;
            case ServiceState.STATE_OUT_OF_SERVICE:
                serviceStateString = context.getString(R.string.level_75_sim, rssi);
                break;
            case ServiceState.STATE_EMERGENCY_ONLY:
                serviceStateString = context.getString(R.string.level_100_sim, rssi);
                break;
            case ServiceState.STATE_POWER_OFF:
                serviceStateString = context.getString(R.string.level_0_sim, rssi);
                break;
        }

        return serviceStateString;
    }

    /*package private*/ void setSlotIndex(int slotIndex) { this.slotIndex = slotIndex; }

    /**
     * Converts the zero-based index to a one-based number, for example slotIndex 0 gives 1, which
     * getSlotLabel formats into sim_slot_name.
     */
    public int getSlotNumber() { return slotIndex + 1; }

    /*package private*/ void setCarrierCode(String carrierCode) { this.carrierCode = carrierCode; }

    public String getSlotLabel(Context context) {
        String name = context.getString(R.string.sim_slot_name, getSlotNumber());
        return name;
    }

    /*package private*/ void setSubscriberId(String subscriberId) { this.subscriberId = subscriberId; }

    public int getRssi() { return rssi; }

    /*package private*/ void setSubId(int subId) { this.subId = subId; }

    public int getServiceState() { return serviceState; }

    /*package private*/ void setImei(String imei) { this.imei = imei; }

    /**
     * May be null, as the setter's annotation allows.
     */
    @Nullable
    public String getSimSerial() { return simSerial; }

    public int getSignalDbm() { return signalDbm; }

    public String getSpn() { return spn; }

    /** The SIM's display name (held in spn), else its carrier name. */
    public String getDisplayName() { return TextUtils.isEmpty(spn) ? carrierName : spn; }

    public String getSimOperator() { return simOperator; }

    public String getNetworkOperator() { return networkOperator; }

    public String getPhoneNumber() { return phoneNumber; }

    public int getNetworkTypeCode() { return networkTypeCode; }

    public int getSlotIndex() { return slotIndex; }

    public String getCarrierCode() { return carrierCode; }

    public String getSubscriberId() { return subscriberId; }

    public int getSubId() { return subId; }

    public String getImei() { return imei; }

    public boolean isDataEnabled() { return dataEnabled; }

    public boolean isActive() { return active; }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as single bytes 1 or 0, and strings may be null. A field added here
     * needs the same position in the Parcel constructor, or every later field is read back wrong.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.subId);
        dest.writeInt(this.slotIndex);
        dest.writeString(this.carrierName);
        dest.writeString(this.networkOperator);
        dest.writeString(this.simOperator);
        dest.writeInt(this.networkType);
        dest.writeInt(this.networkClass);
        dest.writeInt(this.overrideNetworkType);
        dest.writeInt(this.signalDbm);
        dest.writeByte(this.roaming ? (byte) 1 : (byte) 0);
        dest.writeString(this.spn);
        dest.writeString(this.imei);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.subscriberId);
        dest.writeString(this.simSerial);
        dest.writeString(this.carrierCode);
        dest.writeInt(this.networkTypeCode);
        dest.writeInt(this.serviceState);
        dest.writeInt(this.rssi);
        dest.writeByte(this.emergencyOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.dataEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A byte of 1 becomes true and
     * any other value false.
     */
    private SimCardInfo(Parcel in) {
        this.subId = in.readInt();
        this.slotIndex = in.readInt();
        this.carrierName = in.readString();
        this.networkOperator = in.readString();
        this.simOperator = in.readString();
        this.networkType = in.readInt();
        this.networkClass = in.readInt();
        this.overrideNetworkType = in.readInt();
        this.signalDbm = in.readInt();
        this.roaming = in.readByte() == 1;
        this.spn = in.readString();
        this.imei = in.readString();
        this.phoneNumber = in.readString();
        this.subscriberId = in.readString();
        this.simSerial = in.readString();
        this.carrierCode = in.readString();
        this.networkTypeCode = in.readInt();
        this.serviceState = in.readInt();
        this.rssi = in.readInt();
        this.emergencyOnly = in.readByte() == 1;
        this.dataEnabled = in.readByte() == 1;
        this.active = in.readByte() == 1;
    }

    /** The network generation (see getSignalSummary). */
    public int getNetworkClass() { return networkClass; }

    /** Set while the monitor holds this SIM's signal as lost; not parcelled. */
    private boolean lostState;

    void setLostState(boolean lostState) { this.lostState = lostState; }

    /**
     * Reports only the lost-signal flag, independent of serviceState and the other stored values.
     */
    public boolean isDisabled() { return lostState; }
}
