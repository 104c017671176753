/*
 * Gives subclasses generic SQLite access to one named table. Each subclass supplies the column
 * list, the id column and the mapping between a model and its row, and this class builds the
 * insert, update, count and query calls from them. Each insert and update runs in its own
 * transaction, which is committed only when the write reports success. The query methods take a
 * raw where clause and return early when it is empty.
 */
package app.billing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing.model.Resource;

import java.util.ArrayList;

public abstract class BaseTable
{
    protected final SQLiteDatabase database;
    private final String tableName;
	private String orderBy;


	protected BaseTable( String tableName, SQLiteDatabase database )
	{
		this.tableName = tableName;
		this.database = database;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getDropTableSql()
	{
		return "DROP TABLE IF EXISTS " + tableName;
	}

	protected abstract ContentValues toValues( Resource model );

	public long insert( Resource model )
	{
		database.beginTransaction();

        // SQLiteDatabase.insert returns the new row id, or -1 on error; the id is narrowed to int,
        // so the method returns the id when it is positive and 0 otherwise.
        int lastId = (int) database.insert(tableName, null, toValues(model));

		if ( lastId > 0 )
		{
            // Marking the transaction successful before ending it commits the insert; the failure
            // branch ends it unmarked, which rolls it back.
            if (database.inTransaction()) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }

            return lastId;
		} else
		{
            if (database.inTransaction()) {
                database.endTransaction();
            }

            return 0;
		}
	}

	/**
	 * Returns 0 for an empty clause without querying, -1 if the cursor has no row, and otherwise
	 * the matching row count.
	 */
	public int count( String whereClause )
	{
		if ( whereClause.length() > 0 )
		{
			// The clause is concatenated into the SQL as is, so callers must escape any literal
			// values they embed.
			Cursor c = database.rawQuery( "SELECT COUNT(*) FROM " + tableName + " WHERE " + whereClause, null );
			if ( !c.moveToFirst() )
			{
				c.close();
				return -1;
			} else
			{
				int result = c.getInt( 0 );
				c.close();
				return result;
			}
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Returns the first matching row mapped through readRow, or null when nothing matches or the
	 * clause is empty.
	 */
	public Resource queryFirst( String whereClause )
	{
		if ( whereClause.length( ) > 0 ) {
			Resource result;
			Cursor c = database.query( tableName, getColumns( ), whereClause, null, null, null, null );
			if ( !c.moveToFirst( ) ) {
				c.close();
				return null;
			} else {
				result = readRow( c );
				c.close( );
				return result;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Returns an empty list when nothing matches, but null when the clause is empty.
	 */
	public ArrayList queryAll( String whereClause )
	{
		if ( whereClause.length( ) > 0 ) {
			ArrayList list = new ArrayList( );
			Cursor c = database.query( tableName, getColumns( ), whereClause, null, null, null, orderBy );
			while ( c.moveToNext( ) ) {
				list.add( readRow( c ) );
			}
			c.close( );
			return list;
		}
		else {
			return null;
		}
	}

	protected abstract String getIdColumn();

	protected abstract Resource readRow( Cursor c );

	/**
	 * The query projection follows this array's order, so readRow's column indices must match it.
	 */
	protected abstract String[] getColumns();

	public int update( Resource model )
	{
        // A model without a positive id has never been stored, so it gets -1 and no transaction is
        // opened.
        if (model.getId() <= 0L) return -1;
        String whereClause = getIdColumn( ) + " = ?";
        // The id is bound as an argument rather than concatenated into the clause.
        String[] whereArgs = new String[] {String.valueOf( model.getId( ))};

        database.beginTransaction();

        int rowsAffected = database.update( getTableName( ), toValues( model ), whereClause, whereArgs );
        if ( rowsAffected > 0 )
        {
            database.setTransactionSuccessful( );
            database.endTransaction( );

            return rowsAffected;
        }
        else
        {
            if (database.inTransaction()) {
                database.endTransaction( );
            }

            return 0;
        }
	}
}
