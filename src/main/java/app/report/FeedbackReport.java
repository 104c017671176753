/*
 * Holds one feedback submission, the user's email, rating and text, with app version and device
 * details, and turns them into a JSONObject through toJson. Callers fill fields through setters
 * that store values as given, then serialize. The sent flag is read and written only through
 * isSent and setSent. The Companion carries no members and serves only as a static holder.
 */
package app.report;

import app.storage.Record;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable feedback record; boxed fields stay null until set, while deviceRoot defaults to 0 and
 * sent to false.
 */
public final class FeedbackReport extends Record {
    public static final Companion Companion = new Companion(null);
    private String appName;

    private Long appVersionCode;

    private String deviceLocale;

    /**
     * Dpi, width and height are separate boxed values; setting one does not fill the others, so
     * any of them can be missing from the JSON on its own.
     */
    private Integer deviceDpi;

    private Integer deviceScreenWidth;

    private Integer deviceScreenHeight;

    private String deviceSdk;

    /**
     * Primitive, so toJson always emits deviceRoot, as 0 when never set, unlike the boxed fields.
     */
    private int deviceRoot;

    private boolean sent;

    private String feedbackEmail;

    /**
     * Boxed so an unset rating stays null and is left out of the JSON.
     */
    private Float feedbackRating;
    private String feedbackText;

    private String appVersionName;

    private String deviceModel;

    private String deviceOs;

    private String deviceOsVersion;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * No range is checked, so any int reaches the JSON unchanged.
     */
    public final void setDeviceRoot(final int i) {
        this.deviceRoot = i;
    }

    public final void setDeviceScreenHeight(final Integer num) {
        this.deviceScreenHeight = num;
    }

    public final void setDeviceScreenWidth(final Integer num) {
        this.deviceScreenWidth = num;
    }

    public final void setDeviceSdk(final String str) {
        this.deviceSdk = str;
    }

    public final void setFeedbackEmail(final String str) {
        this.feedbackEmail = str;
    }

    /**
     * Null clears the rating; a NaN or infinite value makes toJson throw JSONException, because
     * JSONObject rejects non-finite numbers.
     */
    public final void setFeedbackRating(final Float f) {
        this.feedbackRating = f;
    }

    public final void setFeedbackText(final String str) {
        this.feedbackText = str;
    }

    public final void setSent(final boolean z) {
        this.sent = z;
    }

    /**
     * Null boxed values are dropped by JSONObject.put, so unset fields do not appear as keys.
     * sent is not serialized.
     */
    public final JSONObject toJson() throws JSONException {
        // A new JSONObject is built on each call, so later setter calls leave JSON already
        // returned unchanged.
        final JSONObject json = new JSONObject();
        json.put("feedbackEmail", this.feedbackEmail);
        json.put("feedbackRating", this.feedbackRating);
        json.put("feedbackText", this.feedbackText);
        json.put("appName", this.appName);
        json.put("appVersionName", this.appVersionName);
        // A Long value is written as a JSON number, not a string.
        json.put("appVersionCode", this.appVersionCode);
        json.put("deviceModel", this.deviceModel);
        json.put("deviceOs", this.deviceOs);
        json.put("deviceOsVersion", this.deviceOsVersion);
        json.put("deviceSdk", this.deviceSdk);
        json.put("deviceDpi", this.deviceDpi);
        json.put("deviceScreenWidth", this.deviceScreenWidth);
        json.put("deviceScreenHeight", this.deviceScreenHeight);
        json.put("deviceLocale", this.deviceLocale);
        json.put("deviceRoot", this.deviceRoot);
        return json;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final Long getAppVersionCode() {
        return this.appVersionCode;
    }

    public final String getAppVersionName() {
        return this.appVersionName;
    }

    public final Integer getDeviceDpi() {
        return this.deviceDpi;
    }

    public final String getDeviceLocale() {
        return this.deviceLocale;
    }

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    public final String getDeviceOs() {
        return this.deviceOs;
    }

    public final String getDeviceOsVersion() {
        return this.deviceOsVersion;
    }

    /**
     * A report whose root value was never set returns 0, indistinguishable from an explicit 0.
     */
    public final int getDeviceRoot() {
        return this.deviceRoot;
    }

    public final Integer getDeviceScreenHeight() {
        return this.deviceScreenHeight;
    }

    public final Integer getDeviceScreenWidth() {
        return this.deviceScreenWidth;
    }

    public final String getDeviceSdk() {
        return this.deviceSdk;
    }

    public final String getFeedbackEmail() {
        return this.feedbackEmail;
    }

    public final Float getFeedbackRating() {
        return this.feedbackRating;
    }

    public final String getFeedbackText() {
        return this.feedbackText;
    }

    public final boolean isSent() {
        return this.sent;
    }

    public final void setAppName(final String str) {
        this.appName = str;
    }

    /**
     * Passing null leaves the version code unset, so the appVersionCode key is omitted.
     */
    public final void setAppVersionCode(final Long l) {
        this.appVersionCode = l;
    }

    public final void setAppVersionName(final String str) {
        this.appVersionName = str;
    }

    public final void setDeviceDpi(final Integer num) {
        this.deviceDpi = num;
    }

    public final void setDeviceLocale(final String str) {
        this.deviceLocale = str;
    }

    public final void setDeviceModel(final String str) {
        this.deviceModel = str;
    }

    public final void setDeviceOs(final String str) {
        this.deviceOs = str;
    }

    public final void setDeviceOsVersion(final String str) {
        this.deviceOsVersion = str;
    }
}
