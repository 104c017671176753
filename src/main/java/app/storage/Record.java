package app.storage;

import java.io.Serializable;

/**
 * Base for stored rows; an id of 0 means the record has not been saved yet.
 */
public abstract class Record implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;

    protected Record() {
        // Zero marks an unsaved record, so findById and update reject it.
        id = 0L;
    }

    /**
     * Returns the record's row ID in the database.
     * @return the row ID
     */
    public long getId() {
        return this.id;
    }

    /**
     * Sets the record's row ID in the database.
     * @param id the row ID
     */
    public void setId(long id) {
        this.id = id;
    }
}
