package model;

/**
 * One row of LOG_ENTRY_DETAILS: icon and label are resource entry names.
 */
public class EventDetail {
    private int id;
    /** EVENT_ID: the id of the LOG row. */
    public long eventId;
    /** ICON_RESOURCE */
    public String iconName;
    /** TITLE_RESOURCE */
    public String labelName;
    /** DATA */
    public String value;
    /** GROUP_TYPE: 1 network / SIM, 2 device */
    public int category;

    /**
     * id stays 0 until set; it has no getter.
     */
    public void setId(int id) {
        this.id = id;
    }
}
