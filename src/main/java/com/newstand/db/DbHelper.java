/*
 * SQLite store, evrorex.db at version 1, for the signed-in user, that user's purchased issue ids
 * and subscription date ranges per magazine, and a cache of magazine issues. open must run before
 * any other method, since they all use the database it opens. Purchase and subscription writes
 * delete a magazine's rows and insert the new set in one transaction, so a failure part-way keeps
 * the old rows. Inserting a user first clears all three user tables. Issues are upserted by
 * edition id.
 */
package com.newstand.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newstand.model.Issues;
import com.newstand.model.UserDetails;

import java.util.ArrayList;
import java.util.List;

// The signed-in user, the issues bought, the subscriptions and the magazine's issues.
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Null until open is called.
     */
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        super(context, "evrorex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The user, purchased_issue and subscription tables have no keys. Each writer deletes the
        // old rows before inserting, which keeps duplicates out.
        db.execSQL("CREATE TABLE user (user_id TEXT, uuid TEXT, email TEXT, country_code TEXT, store_id TEXT)");
        db.execSQL("CREATE TABLE purchased_issue (mag_id TEXT, issue_id TEXT)");
        db.execSQL("CREATE TABLE subscription (mag_id TEXT, start_date TEXT, end_date TEXT)");
        // The edition_id primary key is what CONFLICT_REPLACE in insertMagazineIssues matches on,
        // so an edition id is unique across all magazines.
        db.execSQL("CREATE TABLE magazine_issue (mag_id TEXT, edition_id TEXT PRIMARY KEY, edition_name TEXT, edition_date TEXT)");
    }

    /**
     * With the version fixed at 1, this is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // On first use, getWritableDatabase creates the file and runs onCreate to build the
        // tables.
        db = getWritableDatabase();
    }

    // Signed out: a user with no id.
    public UserDetails getUserDetails() {
        // Only the first row is read. insertUserDetails keeps at most one row in this table.
        try (Cursor cursor = db.rawQuery("SELECT user_id, uuid, email, country_code, store_id FROM user", null)) {
            if (!cursor.moveToFirst())
                return new UserDetails();
            return new UserDetails(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
        }
    }

    // A new user replaces the previous one with its purchases and subscriptions.
    public void insertUserDetails(UserDetails user) {
        db.beginTransaction();
        try {
            // Purchases and subscriptions of every magazine are cleared too, so one user's
            // entitlements never carry over to the next.
            db.delete("user", null, null);
            db.delete("purchased_issue", null, null);
            db.delete("subscription", null, null);
            ContentValues values = new ContentValues();
            values.put("user_id", user.getUserID());
            values.put("uuid", user.getUuID());
            values.put("email", user.getUsrEmail());
            values.put("country_code", user.getCountry_Code());
            values.put("store_id", user.getStoreID());
            db.insert("user", null, values);
            // Without setTransactionSuccessful, endTransaction rolls back, so an exception leaves
            // the previous user and their rows in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<String> getPurchasedIssue(String magazineId) {
        ArrayList<String> issues = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT issue_id FROM purchased_issue WHERE mag_id = ?", new String[]{magazineId})) {
            while (cursor.moveToNext())
                issues.add(cursor.getString(0));
        }
        return issues;
    }

    public void insertPurchasedIssues(String magazineId, List<String> issueIds) {
        db.beginTransaction();
        try {
            // Replace semantics: an empty list clears the magazine's purchases, and a duplicate id
            // is stored twice.
            db.delete("purchased_issue", "mag_id = ?", new String[]{magazineId});
            for (String issueId : issueIds) {
                ContentValues values = new ContentValues();
                values.put("mag_id", magazineId);
                values.put("issue_id", issueId);
                db.insert("purchased_issue", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Each subscription as {start date, end date}, yyyy-MM-dd.
    public ArrayList<String[]> getSubscriptions(String magazineId) {
        ArrayList<String[]> subscriptions = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT start_date, end_date FROM subscription WHERE mag_id = ?", new String[]{magazineId})) {
            while (cursor.moveToNext())
                subscriptions.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        return subscriptions;
    }

    public void insertSubscriptions(String magazineId, List<String[]> subscriptions) {
        db.beginTransaction();
        try {
            db.delete("subscription", "mag_id = ?", new String[]{magazineId});
            for (String[] subscription : subscriptions) {
                ContentValues values = new ContentValues();
                values.put("mag_id", magazineId);
                // Each array needs at least two entries: index 0 is the start date and index 1 the
                // end date. Any further entries are ignored.
                values.put("start_date", subscription[0]);
                values.put("end_date", subscription[1]);
                db.insert("subscription", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertMagazineIssues(String magazineId, List<Issues> issues) {
        db.beginTransaction();
        try {
            for (Issues issue : issues) {
                ContentValues values = new ContentValues();
                values.put("mag_id", magazineId);
                values.put("edition_id", issue.getEditionId());
                values.put("edition_name", issue.getEditionName());
                values.put("edition_date", issue.getEditionDate());
                // Inserting an existing edition again replaces its name, date and magazine id.
                // Nothing is deleted, so issues no longer sent by the server stay in the table.
                db.insertWithOnConflict("magazine_issue", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // The magazine's issues, newest first; limit "0" for all, search "" for any name.
    public ArrayList<Issues> getMagazineIssue(String magazineId, String limit, String search) {
        ArrayList<Issues> issues = new ArrayList<>();
        // The limit is parsed as an int. "5" appends " LIMIT 5", zero or a negative adds no limit,
        // and non-numeric text throws NumberFormatException. Dates are sorted as text.
        String sql = "SELECT edition_id, edition_name, edition_date FROM magazine_issue WHERE mag_id = ? AND edition_name LIKE ?"
                + " ORDER BY edition_date DESC" + (Integer.parseInt(limit) > 0 ? " LIMIT " + Integer.parseInt(limit) : "");
        // The search is wrapped as %search%, so it matches anywhere in the name. SQLite LIKE
        // ignores case for ASCII letters, so "spring" matches "Special Spring Issue".
        try (Cursor cursor = db.rawQuery(sql, new String[]{magazineId, "%" + search + "%"})) {
            while (cursor.moveToNext())
                issues.add(new Issues(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        return issues;
    }
}
