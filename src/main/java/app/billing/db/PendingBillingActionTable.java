/*
 * Maps PendingBillingAction objects to rows of the pending-actions table and offers lookups by
 * token, by type and by the processed flag. Type is stored as the enum ordinal and processed as 1
 * or 0. readRow reads columns by position, in getColumns order. upsert and markProcessedByToken
 * first look up the row by token, then update or insert it through BaseTable; token strings
 * embedded in where clauses pass through quoteSafe.
 */
package app.billing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing.model.PendingBillingAction;
import app.billing.model.Resource;

import java.util.ArrayList;
import java.util.Locale;

public class PendingBillingActionTable
        extends BaseTable
{
    public static final String TABLE_NAME = "PENDING_BILLING_ACTIONS";

    // Columns
    public static final String C_ID = "ID";
    public static final String C_TYPE = "TYPE";
    public static final String C_TOKEN = "TOKEN";
    public static final String C_ERROR_CODE = "ERROR_CODE";
    public static final String C_ERROR_MESSAGE = "ERROR_MESSAGE";
    public static final String C_PROCESSED = "PROCESSED";


    public PendingBillingActionTable( SQLiteDatabase database )
    {
        super( TABLE_NAME, database );
    }

    @Override
    protected ContentValues toValues( Resource model )
    {
        return toActionValues((PendingBillingAction)model);
    }

    @Override
    protected String getIdColumn()
    {
        return C_ID;
    }

    @Override
    protected String[] getColumns()
    {
        return new String[] {C_ID, C_TYPE, C_TOKEN, C_ERROR_CODE, C_ERROR_MESSAGE, C_PROCESSED};
    }

    protected ContentValues toActionValues( PendingBillingAction action )
    {
        ContentValues values = new ContentValues();

        // The ordinal is stored, so reordering the enum constants would change the meaning of rows
        // already saved; readRow indexes values() with it.
        values.put( C_TYPE, action.getType().ordinal() );
        values.put( C_TOKEN, action.getToken() );
        values.put( C_ERROR_CODE, action.getErrorCode() );
        values.put( C_ERROR_MESSAGE, action.getErrorMessage() );
        values.put( C_PROCESSED, action.isProcessed() ? 1 : 0 );

        return values;
    }

    // doubles single quotes so a value can't break out of its SQL literal
    private static String quoteSafe( String value )
    {
        return value == null ? null : value.replace( "'", "''" );
    }

    /**
     * Matches only unprocessed rows and returns null when there is none.
     */
    public PendingBillingAction findByToken( String token ) {
        return (PendingBillingAction) queryFirst(String.format(Locale.US, "%s = '%s' AND %s = %d",
                C_TOKEN, quoteSafe(token), C_PROCESSED, 0));
    }

    public String getCreateTableSql()
    {
        return String.format(Locale.US,
                "CREATE TABLE %s ( " +
                        " %s INTEGER PRIMARY KEY NOT NULL DEFAULT (0), " +
                        " %s INTEGER NOT NULL DEFAULT (0), " +
                        " %s TEXT NOT NULL DEFAULT (''), " +
                        "  %s INTEGER NOT NULL DEFAULT (0), " +
                        " %s TEXT NOT NULL DEFAULT (''), " +
                        " %s INTEGER NOT NULL DEFAULT (0) " +
                        " ) ",
                TABLE_NAME,
                C_ID, C_TYPE, C_TOKEN,
                C_ERROR_CODE, C_ERROR_MESSAGE, C_PROCESSED );
    }

    /**
     * Lists the unprocessed actions of the given type, in the order given by BaseTable's orderBy.
     */
    public ArrayList findByType(PendingBillingAction.ActionType type) {
        return queryAll(String.format(Locale.US, "%s = %d AND %s = %d", C_TYPE, type.ordinal(),
                C_PROCESSED, 0));
    }

    public boolean hasUnprocessed() {
        // count gives -1 when the cursor is empty, which also yields false here.
        return count(String.format(Locale.US, "%s = %d", C_PROCESSED, 0)) > 0;
    }

    /**
     * The token lookup also matches processed rows, so an already processed action becomes pending
     * again. On a match, only the stored row's processed flag is reset, and the passed action's
     * other fields are not written. Returns the rows updated, the new row id, or 0 on failure.
     */
    public long upsert(PendingBillingAction action) {
        PendingBillingAction existing = (PendingBillingAction) queryFirst(String.format(Locale.US,
                "%s = '%s'", C_TOKEN, quoteSafe(action.getToken())));
        if (existing != null) {
            existing.setProcessed(false);
            return update(existing);
        } else {
            action.setProcessed(false);
            return insert(action);
        }
    }

    /**
     * True only when a row with this token exists and the update changes at least one row.
     */
    public boolean markProcessedByToken(String token) {
        boolean result = false;

        PendingBillingAction action = (PendingBillingAction) queryFirst(String.format(Locale.US,
                "%s = '%s'", C_TOKEN, quoteSafe(token)));
        if (action != null) {
            action.setProcessed(true);

            long id = update(action);
            if (id > 0) {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected PendingBillingAction readRow( Cursor c ) {
        PendingBillingAction result = new PendingBillingAction();
        result.setId( c.getInt( 0 ));
        // The stored ordinal indexes values() directly, so a value outside the enum's range
        // throws.
        result.setType(PendingBillingAction.ActionType.values()[c.getInt( 1 )]);
        result.setToken( c.getString( 2 ));
        result.setErrorCode(c.getInt( 3 ));
        result.setErrorMessage(c.getString( 4 ));
        // Any stored value other than 1 reads as not processed.
        result.setProcessed( c.getInt( 5 ) == 1 );

        return result;
    }
}
