/*
 * Owns the single SQLiteOpenHelper for NoService.db at schema version 7. init must run exactly
 * once before getInstance; getInstance before init, or a second init, throws a checked Exception
 * that no signature declares. onConfigure sets write-ahead logging on each connection, onCreate
 * builds the LOG and LOG_ENTRY_DETAILS tables with their indexes, and onUpgrade inspects the live
 * schema instead of the version numbers, adding only what is absent.
 */
package app.log;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.NoServiceSettings;
import app.database.SchemaUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LogDbHelper extends SQLiteOpenHelper {
    public static final Companion Companion = new Companion(null);
    /**
     * Shared by the Companion and the static accessors; peekInstance and setInstance read and
     * write it without locking.
     */
    private static LogDbHelper instance;
    private final Application application;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }


        public final synchronized LogDbHelper getInstance() {
            final LogDbHelper logDbHelper;
            if (LogDbHelper.peekInstance() != null) {
                logDbHelper = LogDbHelper.peekInstance();
            } else {
                throw sneakyThrow(new Exception("DbHelper not initialized! Did you call init() first?"));
            }
            return logDbHelper;
        }


        public final synchronized void init(final Application application) {
            if (LogDbHelper.peekInstance() != null) {
                throw sneakyThrow(new Exception("DbHelper already initialized!"));
            }
            LogDbHelper.setInstance(new LogDbHelper(application, null));
        }

        // Throws a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
            // The cast to T is erased at runtime, so the original Throwable is thrown unchanged;
            // the RuntimeException return type only lets callers write throw sneakyThrow(...).
            throw (T) throwable;
        }
    }

    private LogDbHelper(final Application application) {
        super(application, "NoService.db", null, 7);
        this.application = application;
    }

    public LogDbHelper(final Application application, DefaultConstructorMarker defaultConstructorMarker) {
        this(application);
    }

    public static final LogDbHelper peekInstance() {
        return LogDbHelper.instance;
    }

    public static final void setInstance(final LogDbHelper dbHelper) {
        LogDbHelper.instance = dbHelper;
    }

    /**
     * Takes the LogDbHelper class lock, then the Companion lock, so calls through either entry
     * point serialize on the Companion.
     */
    public static final synchronized LogDbHelper getInstance() {
        return Companion.getInstance();
    }

    public static final synchronized void init(final Application application) {
        Companion.init(application);
    }

    @Override
    public void onConfigure(final SQLiteDatabase db) {
        super.onConfigure(db);
        // NORMAL synchronous mode with WAL syncs less often than FULL, trading some durability on
        // power loss for faster commits.
        db.enableWriteAheadLogging();
        db.execSQL("PRAGMA synchronous = NORMAL");
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        NoServiceSettings.updateVersionCode(application);
        db.execSQL(new LogDao(db).getCreateTableSql());
        db.execSQL("CREATE INDEX IF NOT EXISTS SIM_CARD ON LOG(SIM_CARD_NUMBER)");
        db.execSQL(new LogEntryDetailsTable(db).createTableSql());
        db.execSQL("CREATE INDEX IF NOT EXISTS EVENT ON LOG_ENTRY_DETAILS(EVENT_ID)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Each check ignores oldVersion, so an upgrade from any earlier schema adds just the
        // missing columns, and a rerun changes nothing.
        if (!SchemaUtils.columnExists(db, "LOG", "SIM_CARD_NUMBER")) {
            db.execSQL("ALTER TABLE LOG ADD COLUMN SIM_CARD_NUMBER INTEGER DEFAULT (0)");
            db.execSQL("CREATE INDEX IF NOT EXISTS SIM_CARD ON LOG(SIM_CARD_NUMBER)");
        }
        if (!SchemaUtils.columnExists(db, "LOG", "ENTRY_LAT")) {
            db.execSQL("ALTER TABLE LOG ADD COLUMN ENTRY_LAT REAL NOT NULL DEFAULT(0)");
        }
        if (!SchemaUtils.columnExists(db, "LOG", "ENTRY_LON")) {
            db.execSQL("ALTER TABLE LOG ADD COLUMN ENTRY_LON REAL NOT NULL DEFAULT(0)");
        }
        if (!SchemaUtils.columnExists(db, "LOG", "ENTRY_VERSION")) {
            db.execSQL("ALTER TABLE LOG ADD COLUMN ENTRY_VERSION INTEGER NOT NULL DEFAULT(1)");
        }
        // Runs after the column additions so the copy below can select SIM_CARD_NUMBER, ENTRY_LAT,
        // ENTRY_LON and ENTRY_VERSION even from a table that predates them.
        final CharSequence columnType = SchemaUtils.getColumnType(db, "LOG", "ENTRY_DATE_TIME");
        boolean newSchemaRequired = false;
        // A null or empty type leaves newSchemaRequired false; any declared type other than
        // exactly INTEGER triggers the rebuild.
        if (!(columnType == null || columnType.length() == 0)) {
            newSchemaRequired = !columnType.equals("INTEGER");
        }
        if (newSchemaRequired) {
            db.execSQL("ALTER TABLE LOG RENAME TO LOG_TMP");
            db.execSQL(new LogDao(db).getCreateTableSql());
            // strftime('%s', ..., 'utc') reads each text timestamp as local time and stores Unix
            // seconds; rows whose ENTRY_DATE_TIME is empty are not copied.
            db.execSQL("INSERT INTO LOG(ENTRY_DATE_TIME, ENTRY_TYPE, MESSAGE, SIM_CARD_NUMBER, ENTRY_LAT, ENTRY_LON, ENTRY_VERSION) SELECT CAST(strftime('%s', ENTRY_DATE_TIME, 'utc') AS LONG), ENTRY_TYPE, MESSAGE, SIM_CARD_NUMBER, ENTRY_LAT, ENTRY_LON, ENTRY_VERSION FROM LOG_TMP WHERE ENTRY_DATE_TIME != ''");
            db.execSQL("DROP TABLE LOG_TMP");
        }
        // Creates the same table and index that onCreate builds for a fresh install.
        if (!SchemaUtils.tableExists(db, "LOG_ENTRY_DETAILS")) {
            db.execSQL(new LogEntryDetailsTable(db).createTableSql());
            db.execSQL("CREATE INDEX IF NOT EXISTS EVENT ON LOG_ENTRY_DETAILS(EVENT_ID)");
        }
    }
}
