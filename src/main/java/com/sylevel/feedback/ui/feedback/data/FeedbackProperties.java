package com.sylevel.feedback.ui.feedback.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the feedback screen shows (padding, toolbar, vendor and privacy policy) and the app token
 * sent with the report.
 */
public final class FeedbackProperties implements Parcelable {
    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingRight;
    private final int paddingBottom;
    private final boolean toolbarShown;
    private final String vendorName;
    private final String privacyPolicyUrl;
    private final String appToken;

    public FeedbackProperties(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom,
            boolean toolbarShown, String vendorName, String privacyPolicyUrl, String appToken) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.toolbarShown = toolbarShown;
        this.vendorName = vendorName;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.appToken = appToken;
    }

    public int getPaddingLeft() { return paddingLeft; }

    public int getPaddingTop() { return paddingTop; }

    public int getPaddingRight() { return paddingRight; }

    public int getPaddingBottom() { return paddingBottom; }

    public boolean isToolbarShown() { return toolbarShown; }

    public String getVendorName() { return vendorName; }

    public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }

    public String getAppToken() { return appToken; }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel exactly, field by field.
        out.writeInt(paddingLeft);
        out.writeInt(paddingTop);
        out.writeInt(paddingRight);
        out.writeInt(paddingBottom);
        // Stored as 1 or 0; createFromParcel treats only 1 as true.
        out.writeInt(toolbarShown ? 1 : 0);
        // writeString accepts null and readString returns it, so null strings round-trip.
        out.writeString(vendorName);
        out.writeString(privacyPolicyUrl);
        out.writeString(appToken);
    }

    public static final Creator<FeedbackProperties> CREATOR = new Creator<FeedbackProperties>() {
        @Override
        public FeedbackProperties createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the order
            // writeToParcel wrote.
            return new FeedbackProperties(in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                    in.readInt() == 1, in.readString(), in.readString(), in.readString());
        }

        @Override
        public FeedbackProperties[] newArray(int size) {
            return new FeedbackProperties[size];
        }
    };
}
