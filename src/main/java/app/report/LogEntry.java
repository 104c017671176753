/*
 * Holds one log message with its type, timestamps, app version, device model, installation id, app
 * data and phone number, and serializes them through toJson. Object fields start null and are
 * filled through setters that store values as given; toJson writes every field except sent.
 */
package app.report;

import app.storage.Record;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogEntry extends Record {
    /**
     * The Companion has no members and serves only as a static holder.
     */
    public static final Companion Companion = new Companion(null);
    private String appData;

    /**
     * Kept beside the dateTime string; the two are set independently, and nothing here checks that
     * they agree.
     */
    private Long systemTimeMillis;

    private String appVersionName;

    private String message;

    /**
     * sent is never written by toJson, so it stays local to the object.
     */
    private boolean sent;

    private String installationUuid;

    private String deviceModel;

    private Long appVersionCode;

    /**
     * Boxed, so an unset type stays null and is left out of the JSON rather than written as 0.
     */
    private Integer messageType;

    private String dateTime;
    /**
     * Has a setter but no getter; its value leaves the object only through toJson.
     */
    private String phoneNumber;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final String getAppData() {
        return this.appData;
    }

    public final Long getAppVersionCode() {
        return this.appVersionCode;
    }

    public final String getAppVersionName() {
        return this.appVersionName;
    }

    public final String getDateTime() {
        return this.dateTime;
    }

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    public final String getInstallationUuid() {
        return this.installationUuid;
    }

    public final String getMessage() {
        return this.message;
    }

    public final Integer getMessageType() {
        return this.messageType;
    }

    public final Long getSystemTimeMillis() {
        return this.systemTimeMillis;
    }

    public final boolean isSent() {
        return this.sent;
    }

    public final void setAppData(final String str) {
        this.appData = str;
    }

    public final void setAppVersionCode(final Long l) {
        this.appVersionCode = l;
    }

    public final void setAppVersionName(final String str) {
        this.appVersionName = str;
    }

    public final void setDateTime(final String str) {
        this.dateTime = str;
    }

    public final void setDeviceModel(final String str) {
        this.deviceModel = str;
    }

    public final void setInstallationUuid(final String str) {
        this.installationUuid = str;
    }

    public final void setMessage(final String str) {
        this.message = str;
    }

    public final void setMessageType(final Integer num) {
        this.messageType = num;
    }

    /**
     * Stored as given, with no formatting or validation.
     */
    public final void setPhoneNumber(final String str) {
        this.phoneNumber = str;
    }

    public final void setSent(final boolean z) {
        this.sent = z;
    }

    public final void setSystemTimeMillis(final Long l) {
        this.systemTimeMillis = l;
    }

    /**
     * JSONObject.put removes the key for a null value, so only fields that were set appear; each
     * call builds a new object.
     */
    public final JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("appVersionName", this.appVersionName);
        json.put("appVersionCode", this.appVersionCode);
        json.put("installationUuid", this.installationUuid);
        json.put("deviceModel", this.deviceModel);
        json.put("dateTime", this.dateTime);
        json.put("systemTimeMillis", this.systemTimeMillis);
        json.put("messageType", this.messageType);
        json.put("message", this.message);
        json.put("appData", this.appData);
        json.put("phoneNumber", this.phoneNumber);
        return json;
    }
}
