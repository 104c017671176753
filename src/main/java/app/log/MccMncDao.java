/*
 * Turns rows of the mcc_mnc table into MccMncRecord objects by giving BaseDao the table name,
 * column list and a row reader. readRecord reads columns by position, so it expects cursors to
 * carry them in the order getColumnNames lists.
 */
package app.log;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import model.MccMncRecord;
import dao.BaseDao;

public final class MccMncDao extends BaseDao<MccMncRecord> {

    public static final Companion Companion = new Companion();

    /**
     * Creates a DAO for the MCC-MNC table.
     *
     * @param sqLiteDatabase Database instance used for queries.
     */
    public MccMncDao(@NonNull SQLiteDatabase sqLiteDatabase) {
        super("mcc_mnc", sqLiteDatabase);
    }

    @NonNull
    @Override
    protected String getPrimaryKeyColumn() {
        // This table names no primary key column, so an empty string is returned.
        return "";
    }

    @NonNull
    @Override
    protected String[] getColumnNames() {
        // readRecord reads index 0 as mcc through 3 as network, so any reordering here must be
        // matched there.
        return new String[]{
                "mcc",
                "mnc",
                "country",
                "network"
        };
    }

    @NonNull
    @Override
    protected MccMncRecord readRecord( @NonNull Cursor cursor) {
        MccMncRecord r = new MccMncRecord();

        r.setMcc(cursor.getInt(0));
        r.setMnc(cursor.getInt(1));
        r.setCountry(cursor.getString(2));
        r.setNetwork(cursor.getString(3));
        return r;
    }

    /**
     * The class has no members, and its constructor is private, so the static Companion field is
     * its only instance.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
