/*
 * Keeps one SQLite table, operator, in multi.db, with every column typed TEXT. The column names,
 * the JSON keys read at login and the query names all come from the Table.Name enum, so those
 * three stay in step. Login calls replaceOperators after each successful sign-in, and other
 * screens query through findCursor with raw SQL.
 */
package app.ss.multi.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store of the operators the login reply lists; the recharge screens read them by service.
 */
public class DB extends SQLiteOpenHelper {

    /**
     * Each constant name is used as a column name and as a JSON key. Adding or renaming a constant
     * changes the schema, but onCreate only runs for a new database, so the version number must
     * change too.
     */
    public static class Table {
        public enum Name {
            serviceName, operatorId, operatorName, imgUrl, instantPayCode
        }
    }

    private static final String DATABASE_NAME = "multi.db";
    private static final String OPERATOR_TABLE = "operator";

    public DB(Context context) {
        // The version is 1. Raising it makes onUpgrade drop the table, so no operators are stored
        // until the next login.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + OPERATOR_TABLE + " ("
                + Table.Name.serviceName + " TEXT, "
                + Table.Name.operatorId + " TEXT, "
                + Table.Name.operatorName + " TEXT, "
                + Table.Name.imgUrl + " TEXT, "
                + Table.Name.instantPayCode + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + OPERATOR_TABLE);
        onCreate(db);
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor findCursor(String sql, String[] args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    /** Replaces every stored operator with the ones given, in one transaction. */
    public void replaceOperators(JSONArray operators) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(OPERATOR_TABLE, null, null);
            for (int i = 0; i < operators.length(); i++) {
                JSONObject operator = operators.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Table.Name column : Table.Name.values()) {
                    // optString gives "" for a missing key, so an operator without imgUrl is
                    // stored with an empty imgUrl instead of failing.
                    values.put(column.toString(), operator.optString(column.toString()));
                }
                db.insert(OPERATOR_TABLE, null, values);
            }
            // If a non-object entry makes getJSONObject throw, setTransactionSuccessful is never
            // reached and endTransaction rolls back, undoing the delete and keeping the previous
            // operators.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
