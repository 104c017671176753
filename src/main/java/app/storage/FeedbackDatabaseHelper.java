/*
 * Opens the database file holding both the FEEDBACK and APP_LOG tables at schema version 6. A new
 * file gets both tables plus an index on each IS_SEND column. Any version change drops both tables
 * and builds them again, so stored reports and logs are lost on upgrade.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FeedbackDatabaseHelper extends SQLiteOpenHelper {
    public static final Companion companion = new Companion(null);

    private final Context context;

    public FeedbackDatabaseHelper(Context context) {
        super(context, "SyleVelFeedback.db", null, 6);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        if (database == null) {
            return;
        }

        database.execSQL(
                FeedbackTable.companion.getCreateTableSql()
        );
        // The index serves the IS_SEND = 0 and IS_SEND = 1 filters used by the table companions.
        database.execSQL("CREATE INDEX IF NOT EXISTS IS_SEND ON FEEDBACK(IS_SEND)");
        database.execSQL(
                AppLogTable.companion.getCreateTableSql()
        );
        database.execSQL("CREATE INDEX IF NOT EXISTS IS_SEND ON APP_LOG(IS_SEND)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (database == null) {
            return;
        }
        // The drops must run before onCreate, whose CREATE TABLE statements have no IF NOT EXISTS
        // and would fail on a table that still exists.
        database.execSQL(
                FeedbackTable.companion.getDropTableSql()
        );
        database.execSQL(
                AppLogTable.companion.getDropTableSql()
        );
        onCreate(database);
    }
}
