package lb.android.vodafonecinema.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import lb.android.vodafonecinema.MainApp;

/**
 * Process-wide singleton. mDb stays null until getInstance has run once, so call getInstance
 * before any instance method.
 */
public class DbWrapper {

    public static final String DB_NAME = "cinemadb";
    public static final int DB_VERSION = 2;
    public static final String TABLE_CODES = "codes";
    public static final String CODE_ID = "code_id";
    public static final String CODE_VALUE = "code_code";
    public static final String CODE_DATE = "code_date";
    public static final String CODE_USED = "code_used";
    public static final String CODE_GROUP_ID = "code_group_id";
    public static final String[] TABLES = {TABLE_CODES};
    protected static DatabaseHelper mDatabaseHelper;
    public SQLiteDatabase mDb;
    private static final String[] TABLE_CODES_COLUMNS = {CODE_ID, CODE_VALUE, CODE_DATE, CODE_USED , CODE_GROUP_ID};
    private static final DbWrapper INSTANCE = new DbWrapper();

    private DbWrapper() {
    }

    public static DbWrapper getInstance(Context context) {
        if (mDatabaseHelper == null) {
            // Uses the application context because the static helper lives as long as the process
            // and must not hold on to an Activity.
            mDatabaseHelper = INSTANCE.new DatabaseHelper(context.getApplicationContext());
            INSTANCE.mDb = mDatabaseHelper.getReadableDatabase();
            // Logs every stored row, once per process, on the first open.
            printDebug();
        }
        return INSTANCE;
    }

    public static void printDebug() {
        MainApp.logv("[DBLOG START]");
        Cursor c = INSTANCE.mDb.rawQuery("SELECT * FROM " + TABLE_CODES, null);
        MainApp.logd("TABLE " + TABLE_CODES + ": " + c.getCount());
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                MainApp.logd("ROW: "
                                + CODE_ID
                                + " = "
                                + c.getInt(c.getColumnIndexOrThrow(CODE_ID))
                                + ", "
                                + CODE_VALUE
                                + " = "
                                + c.getString(c.getColumnIndexOrThrow(CODE_VALUE))
                                + ", "
                                + CODE_DATE
                                + " = "
                                + c.getInt(c.getColumnIndexOrThrow(CODE_DATE))
                                + ", "
                                + CODE_USED
                                + " = "
                                + c.getInt(c.getColumnIndexOrThrow(CODE_USED))
                                + " "
                                + CODE_GROUP_ID
                                + " = "
                                + c.getInt(c.getColumnIndexOrThrow(CODE_GROUP_ID))
                                + " "
                );
                c.moveToNext();
            }
        }
        c.close();
        MainApp.logv("[DBLOG END]");
    }

    public void saveCode(CodeData codeData) {
        ContentValues values = new ContentValues();
        codeData.fillContentValues(values);
        // code_id is the primary key, so a plain insert would be rejected for an existing id.
        // Deleting first turns the save into a replace.
        mDb.delete(TABLE_CODES, CODE_ID + "=?", new String[]{"" + codeData.id});
        mDb.insert(TABLE_CODES, null, values);

    }

    public void saveCodes(ArrayList<CodeData> list) {
        // The delete runs inside the transaction. If an insert throws, endTransaction rolls back
        // without success and the old rows come back.
        mDb.beginTransaction();
        // An empty where clause deletes every row, so the list replaces the whole table. An empty
        // list leaves the table empty.
        mDb.delete(TABLE_CODES, "", new String[]{});
        try {
            for (final CodeData item : list) {
                ContentValues values = new ContentValues();
                item.fillContentValues(values);
                mDb.insert(TABLE_CODES, null, values);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }

    }

    public int getCodesCount() {
        // COUNT always yields one row. res stays 0 only if the cursor is null or empty.
        Cursor c = mDb.rawQuery("SELECT COUNT(1) as cnt FROM " + TABLE_CODES, null);
        int res = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                res = c.getInt(0);
            }
            c.close();
        }
        return res;
    }

    public ArrayList<CodeData> getCodes() {
        ArrayList<CodeData> res = new ArrayList<CodeData>();
        // Oldest code_date first. Returns an empty list when the table has no rows.
        Cursor c = mDb.query(TABLE_CODES,
                TABLE_CODES_COLUMNS,
                "",
                new String[]{},
                null,
                null,
                CODE_DATE + " ASC"
        );
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    CodeData codeData = CodeData.fromCursor(c);
                    res.add(codeData);
                    c.moveToNext();
                }
            }
        }
        if (c != null) {
            c.close();
        }
        return res;
    }

    /**
     * Returns null when no row has this id.
     */
    public CodeData getCode(int codeId) {
        Cursor c = mDb.query(
                TABLE_CODES,
                TABLE_CODES_COLUMNS,
                CODE_ID + "=?",
                new String[]{"" + codeId},
                "",
                "",
                ""
        );
        CodeData res = null;
        if (c != null) {
            if (c.moveToFirst()) {
                res = CodeData.fromCursor(c);
            }
        }
        if (c != null) {
            c.close();
        }
        return res;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Raising DB_VERSION makes existing installs go through onUpgrade instead of onCreate.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTableCodes(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The only step is 1 to 2. Existing rows get code_group_id 1, the same value
            // Prefs.getGroupId returns when nothing is stored.
            if (oldVersion == 1) {
                String newCol = CODE_GROUP_ID + " INTEGER NOT NULL DEFAULT 1";
                String extraCmd = "ALTER TABLE " + TABLE_CODES + " ADD COLUMN " + newCol;
                db.execSQL(extraCmd);
            }
        }

        private void createTableCodes(SQLiteDatabase db) {
            // Dropping first means a re-run of createTableCodes always starts with an empty table.
            String statement = "DROP TABLE IF EXISTS " + TABLE_CODES;
            db.execSQL(statement);
            statement = "CREATE TABLE " + TABLE_CODES + " (" +
                    CODE_ID + " INTEGER PRIMARY KEY, " +
                    CODE_VALUE + " TEXT," +
                    CODE_DATE + " INTEGER," +
                    CODE_USED + " INTEGER," +
                    CODE_GROUP_ID + " INTEGER" +
                    ");";
            db.execSQL(statement);
        }
    }
}
