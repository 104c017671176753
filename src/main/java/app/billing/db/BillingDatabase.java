/*
 * Opens the billing SQLite database through one process-wide helper instance and defines its
 * schema: the pending-actions table plus indexes on its type, token and processed columns. Any
 * version change drops that table and rebuilds it, so stored rows are lost on upgrade.
 */
package app.billing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BillingDatabase
        extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "AcmeBilling.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * getInstance is synchronized, so concurrent first calls cannot create two helpers.
     */
    private static BillingDatabase _this = null;

    private BillingDatabase( Context context )
    {
        super( context, DATABASE_NAME, null, DATABASE_VERSION );
    }

    public static synchronized BillingDatabase getInstance( Context context )
    {
        if ( _this == null ) {
            _this = new BillingDatabase( context );
        }
        return _this;
    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        db.execSQL( new PendingBillingActionTable( db ).getCreateTableSql() );

        db.execSQL( "CREATE INDEX IF NOT EXISTS TYPE ON PENDING_BILLING_ACTIONS(TYPE)" );
        db.execSQL( "CREATE INDEX IF NOT EXISTS TOKEN ON PENDING_BILLING_ACTIONS(TOKEN)" );
        db.execSQL( "CREATE INDEX IF NOT EXISTS PROCESSED ON PENDING_BILLING_ACTIONS(PROCESSED)" );
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
        // drop and recreate the table
        db.execSQL( new PendingBillingActionTable( db ).getDropTableSql() );

        onCreate( db );
    }
}
