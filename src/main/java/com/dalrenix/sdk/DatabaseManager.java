/*
 * Stores pending PPEvent rows in a local SQLite table and hands them back for sending and
 * deletion. One shared instance is created by initInstance and fetched with getInstance. Every
 * public operation brackets its work with openDatabase and closeDatabase, which take and release
 * one ReentrantLock, so these calls reach the database one thread at a time. addEvent writes on a
 * fresh background thread and drops the event once the row count reaches the current limit, while
 * getAllEvents and removeEvents run on the caller's thread. The table has an integer id key
 * followed by the columns and types that PPEvent declares.
 */
package com.dalrenix.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton class that manages the database and all Create Read Update and Delete Operations for
 * the {@link PPEvent}s saved to the database
 *
 */
class DatabaseManager {

    /**
     * Stays null until initInstance runs; getInstance returns it as is, so callers before
     * initialization get null.
     */
    private static DatabaseManager msInstance;

    private static final String LOG_TAG = DatabaseManager.class.getSimpleName();

    public static final String TABLE_NAME = "EventsTable";

    private static final String ID_COL = "id";

    /**
     * Starting limit for addEvent; setEventNumberLimitation can replace it with a value clamped
     * between MINIMAL_NUMBER_OF_ITMES_IN_DB and MAXIMAL_NUMBER_OF_ITMES_IN_DB.
     */
    public static final int DEFAULT_NUM_OF_ITEMS_IN_DB = 300;

    public static final int MAXIMAL_NUMBER_OF_ITMES_IN_DB = 500;

    public static final int MINIMAL_NUMBER_OF_ITMES_IN_DB = 0;

    // Contains array of columns to retrieve the rows from database
    private static final String[] COLUMNS;

    static {
        // Query projection with id at index 0 and then every PPEvent column in the same order, so
        // each PPEvent column sits one position later in a cursor than in PPEvent.COLUMNS.
        COLUMNS = new String[PPEvent.COLUMNS.length + 1];
        COLUMNS[0] = ID_COL;
        System.arraycopy(PPEvent.COLUMNS, 0, COLUMNS, 1, PPEvent.COLUMNS.length);
    }

    /**
     * Held from openDatabase until closeDatabase; being reentrant, the thread that holds it can
     * take it again but must release it as many times as it took it.
     */
    private ReentrantLock mReentrantLock;

    private final PPSQLiteHelper mSQLiteHelper;

    /**
     * Only usable between openDatabase and closeDatabase; closeDatabase closes the helper, so each
     * operation gets a fresh handle.
     */
    private SQLiteDatabase mDB;

    // Defines the maximal number of items inside the database at the moment
    private int mActualEventLimitation = DEFAULT_NUM_OF_ITEMS_IN_DB;

    private class PPSQLiteHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "pandapepper.db";

        public static final int DATABASE_VERSION = 1;

        public PPSQLiteHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Pairs PPEvent.COLUMNS with PPEvent.COLUMN_TYPES by index, so the two arrays must have
         * the same length and order; columns a and b of types TEXT and INTEGER give create table
         * EventsTable(id INTEGER PRIMARY KEY, a TEXT, b INTEGER);
         */
        private String getCreateDatabaseQuery() {
            String query = String.format("create table %s(%s INTEGER PRIMARY KEY",
                                         TABLE_NAME,
                                         ID_COL);

            StringBuilder strBuilder = new StringBuilder(query);
            for (int index = 0; index < PPEvent.COLUMNS.length; index++) {
                strBuilder.append(", ");
                strBuilder.append(PPEvent.COLUMNS[index]);
                strBuilder.append(" ");
                strBuilder.append(PPEvent.COLUMN_TYPES[index]);
            }

            strBuilder.append(");");

            return strBuilder.toString();
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(getCreateDatabaseQuery());
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Any version change drops the table with every pending event in it, then recreates it
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * The lock is created once here, so all operations of the single instance share it.
     */
    private DatabaseManager(final Context context) {
        mSQLiteHelper = new PPSQLiteHelper(context);
        mReentrantLock = new ReentrantLock();
    }

    /**
     * Sets the event number limitation
     *
     * @param eventLimit (int) maximal database entry number
     */
    public void setEventNumberLimitation(final int eventLimit) {
        // Clamps to the range 0 to 500: a request of 800 stores 500, -5 stores 0, and 0 makes
        // addEvent discard every event because no row count is below 0.
        if (eventLimit > MAXIMAL_NUMBER_OF_ITMES_IN_DB) {
            mActualEventLimitation = MAXIMAL_NUMBER_OF_ITMES_IN_DB;
        } else if (eventLimit < MINIMAL_NUMBER_OF_ITMES_IN_DB) {
            mActualEventLimitation = MINIMAL_NUMBER_OF_ITMES_IN_DB;
        } else {
            mActualEventLimitation = eventLimit;
        }
        LogPP.i(LOG_TAG, "Events number limitation is = " + mActualEventLimitation);
    }

    public static void initInstance(final Context context) {
        // Only the first call creates the instance; later calls keep the first context and ignore
        // theirs.
        if (msInstance == null) {
            msInstance = new DatabaseManager(context);
        }
    }

    public static DatabaseManager getInstance() {
        return msInstance;
    }

    private void openDatabase() throws SQLException {
        // Locking comes first so that no other thread is between its own open and close while this
        // thread takes the handle.
        mReentrantLock.lock();
        mDB = mSQLiteHelper.getWritableDatabase();
    }

    void closeDatabase() {
        // Must follow a matching openDatabase on the same thread, since unlocking a ReentrantLock
        // the thread does not hold throws IllegalMonitorStateException.
        mSQLiteHelper.close();
        mReentrantLock.unlock();
    }

    public void addEvent(final PPEvent event) {
        // Each call starts its own thread, so the insert happens after addEvent returns and the
        // caller gets no result or error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getRowCount takes and releases the lock on its own before the insert takes it
                // again; with the default limit of 300, a table holding 300 rows makes this false
                // and the event is only logged as disposed.
                if (getRowCount() < mActualEventLimitation) {
                    openDatabase();

                    ContentValues values = new ContentValues();
                    // PPEvent.fill supplies the column values for the new row.
                    PPEvent.fill(event, values);

                    // Inserting Row
                    mDB.insert(TABLE_NAME, null, values);

                    closeDatabase();
                    LogPP.d(LOG_TAG, "Added event " + event + " to pending event list");
                } else {
                    LogPP.d(LOG_TAG,
                            "Maximal limit of events in db was reached (" + mActualEventLimitation + ") event will be disposed");
                }
            }
        }).start();
    }

    /**
     * Gets the number of entires in the database
     *
     * @return (int) number of elements in database
     */
    public int getRowCount() {
        int count = 0;
        LogPP.internal(LOG_TAG, "getRawCount()");
        openDatabase();
        // Reads only the id column, since only the number of rows is needed.
        Cursor cursor = mDB.query(TABLE_NAME, new String[] { ID_COL }, null, null, null, null, null);
        count = cursor.getCount();
        cursor.close();
        closeDatabase();
        LogPP.internal(LOG_TAG, "Number of rows in database is" + String.valueOf(count));
        return count;
    }

    /**
     * Gets all the events in the in the database
     * @return (Collection (java.util)) of the events from the database
     */
    public Collection<PPEvent> getAllEvents() {
        LogPP.internal(LOG_TAG, "getAllEvents()");
        // Returned even when the table is empty or an IllegalStateException occurs partway, in
        // which case it holds the rows read before the failure.
        Collection<PPEvent> ppEvents = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = mDB.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
            // moveToFirst returns false on an empty result, so the do-while runs only when at
            // least one row exists.
            if (cursor.moveToFirst()) {
                // Retrieve all rows from the database and create a list of events
                do {
                    PPEvent event = createPPEvent(cursor);
                    ppEvents.add(event);
                } while (cursor.moveToNext());
            }
        } catch (IllegalStateException ise) {
            LogPP.e(LOG_TAG, ise.getMessage());
        } finally {
            // The finally block closes the cursor and releases the lock whether reading finished
            // or failed.
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return ppEvents;
    }

    private PPEvent createPPEvent(Cursor cursor) {
        // PPEvent.build reads the row at the cursor's current position, relying on the column
        // order set up in COLUMNS.
        return PPEvent.build(cursor);
    }

    /**
     * Removes all the relevant events (registers in the list that given) from the database
     *
     * @param ppEvents
     */
    public void removeEvents(Collection<PPEvent> ppEvents) {
        // A null collection throws here, before the lock is taken.
        LogPP.internal(LOG_TAG, "removeEvents() with list of " + ppEvents.size() + " events");
        try {
            // All deletions run under one lock hold; an IllegalStateException stops the loop, so
            // later events in the collection stay in the table.
            openDatabase();
            for (PPEvent ppEvent : ppEvents) {
                PPEvent.delete(mDB, ppEvent);
            }
        } catch (IllegalStateException ise) {
            LogPP.e(LOG_TAG, ise.getMessage());
        } finally {
            closeDatabase();
        }
    }

}
