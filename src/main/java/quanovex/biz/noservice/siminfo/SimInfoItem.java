/*
 * A mutable row model that SimInfoActivity.buildItems fills and hands to SimInfoAdapter. The share
 * text and clipboard copy read title and value, the phone-number row is dialed by its type, and
 * iconRes picks the row's drawable. Hint and warning are set only on the phone-number row, and
 * only when the SIM reports no number.
 */
package quanovex.biz.noservice.siminfo;

class SimInfoItem {

    private String title;
    private String value;
    private int iconRes;
    private int type; // 0 -> default item, 1 -> signal item, 2 -> dial item
    private String hint;
    /**
     * Stays false unless set, so only the phone row on API 29 and later with no number is ever
     * flagged.
     */
    private boolean warning = false;

    public String getHint() {
        return hint;
    }

    String getValue() {
        return value;
    }

    int getIconRes() {
        return iconRes;
    }

    String getTitle() {
        return title;
    }

    int getType() {
        return type;
    }

    public boolean isWarning() {
        return warning;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }

    void setValue(String value) {
        this.value = value;
    }

    void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setType(int type) {
        this.type = type;
    }
}
