/*
 * Holds one code as a plain record with three conversions: from an API JSON object, into
 * ContentValues for a database write, and back from a database Cursor. The JSON keys differ from
 * the column names, but all three methods map the same five fields, so a field added to one must
 * be added to the others.
 */
package lb.android.vodafonecinema.utils;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeData {
    public int id;
    public String code;
    /** Midnight GMT+3 of the code's day, in seconds. */
    public int date;
    /**
     * YourCodesActivity treats 1 as used and any other value as unused.
     */
    public int used;
    public int groupId;

    static public CodeData createFromJson(JSONObject jsdata) throws JSONException {
        CodeData tmp = new CodeData();
        // getInt and getString throw JSONException when a key is missing, so a single incomplete
        // entry fails the whole parse.
        tmp.id = jsdata.getInt("code_id");
        tmp.code = jsdata.getString("code");
        tmp.date = jsdata.getInt("date");
        tmp.used = jsdata.getInt("used");
        tmp.groupId = jsdata.getInt("group_id");
        return tmp;
    }

    public void fillContentValues(ContentValues values) {
        values.put(DbWrapper.CODE_ID, id);
        values.put(DbWrapper.CODE_VALUE, code);
        values.put(DbWrapper.CODE_DATE, date);
        values.put(DbWrapper.CODE_USED, used);
        values.put(DbWrapper.CODE_GROUP_ID, groupId);
    }

    static public CodeData fromCursor(Cursor c) {
        CodeData tmp = new CodeData();
        // getColumnIndexOrThrow throws IllegalArgumentException when the query did not select a
        // column.
        tmp.id = c.getInt(c.getColumnIndexOrThrow(DbWrapper.CODE_ID));
        tmp.code = c.getString(c.getColumnIndexOrThrow(DbWrapper.CODE_VALUE));
        tmp.date = c.getInt(c.getColumnIndexOrThrow(DbWrapper.CODE_DATE));
        tmp.used = c.getInt(c.getColumnIndexOrThrow(DbWrapper.CODE_USED));
        tmp.groupId = c.getInt(c.getColumnIndexOrThrow(DbWrapper.CODE_GROUP_ID));
        return tmp;
    }
}
