/*
 * Local SQLite store for the app, holding five tables: country rates, recent calls, a list of call
 * references, payment transactions and a single profile row. open() must run before any other
 * method, because every insert, update, delete and query goes through the database field it sets,
 * which starts as null. Query methods that return a Cursor return null instead of an empty one and
 * leave closing to the caller. Writes are direct and never wrapped in transactions;
 * insertProfileInfo and insertTransaction first query the table and then choose between insert and
 * update.
 */
package com.obvevex.ayapatalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.obvevex.ayapatalk.model.ProfileBean;
import com.obvevex.ayapatalk.model.TransactionBean;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Log tag used only by insertTransaction's error path.
     */
    private static final String TAG = "DB Helper";

    private static final String DATABASE_NAME = "ayapatalk.db";
    //country rate tabel
    private static final String RATE_TABLE_NAME = "country_rate";
    /**
     * The CREATE TABLE strings in onCreate and the raw SQL in several methods spell these column
     * names out literally, so renaming a constant also means editing that SQL.
     */
    private static final String RATE_COLUMN_NAME = "country_name";
    private static final String RATE_COLUMN_CODE = "country_code";
    private static final String RATE_COLUMN_ISOCODE = "iso_code";
    private static final String RATE_COLUMN_LANDLINE = "landline";
    private static final String RATE_COLUMN_MOBILE = "mobile";
    private static final String RATE_COLUMN_IMAGEBLOB = "imageblob";
    private static final String RATE_COLUMN_TIMEZONE = "time_zone";
    //call info tabel
    private static final String CALL_TABLE_NAME = "call_info";
    /**
     * call_info is keyed by callref; the raw deletes below refer to call_date, callref and
     * offlineonline by their literal names.
     */
    private static final String CALL_COLUMN_DURATION = "duration";
    private static final String CALL_COLUMN_DATE = "call_date";
    private static final String CALL_COLUMN_TO = "phone_no_to";
    private static final String CALL_COLUMN_CALLCHARGE = "charge";
    private static final String CALL_COLUMN_NAME = "name";
    private static final String CALL_COLUMN_CALLREF = "callref";
    private static final String CALL_COLUMN_ORIGIN_NUM = "origin_num";
    private static final String CALL_COLUMN_OFFLINE = "offlineonline";
    private static final String CALL_COLUMN_SERVICE_PROVIDER = "service_provider";
    //transaction tabel
    private static final String TRANSACTION_TABLE_NAME = "table_transaction";
    /**
     * table_transaction has a unique datetime column, and insertTransaction uses it as the key for
     * its upsert.
     */
    private static final String TRANSACTION_COLUMN_TYPEPAYMENT = "typeofpayment";
    private static final String TRANSACTION_COLUMN_DATETIME = "datetime";
    private static final String TRANSACTION_COLUMN_AMOUNT = "amount";
    private static final String TRANSACTION_COLUMN_BONUS = "bonus";
    private static final String TRANSACTION_COLUMN_BALANCE = "balance";
    private static final String TRANSACTION_COLUMN_ACCOUNT = "account";
    private static final String TRANSACTION_COLUMN_ID = "id";
    //profile tabel
    private static final String PROFILE_TABLE_NAME = "profile";
    /**
     * The profile table is meant to hold one row; insertProfileInfo updates all of its rows once
     * any exist.
     */
    private static final String PROFILE_COLUMN_NAME = "name";
    private static final String PROFILE_COLUMN_PHONE = "phone_no";
    private static final String PROFILE_COLUMN_EMAIL = "email";
    private static final String PROFILE_COLUMN_COUNTRY_CODE = "country_code";
    private static final String PROFILE_COLUMN_ACCOUNT = "account_no";
    private static final String PROFILE_COLUMN_IMIE = "imie_no";
    private static final String PROFILE_COLUMN_IMAGE = "image";
    private static final String PROFILE_COLUMN_ID = "id";
    // call refs table
    private static final String CALLREF_RECENTS_TABLE = "callref_recent_history";
    /**
     * Sole column and primary key of callref_recent_history, so a given call reference is stored
     * at most once.
     */
    private static final String CALLREF_RECENTS_COLUMN = "callref_recent";
    // Writable database, set by open()
    private SQLiteDatabase database = null;

    public DBHelper(Context context) {
        // Schema version is 1; raising it runs onUpgrade, which wipes every table.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // "if not exists" lets this run harmlessly against tables that already exist, such as when
        // onUpgrade calls back into it.
        db.execSQL("create table if not exists " + RATE_TABLE_NAME
                + "(country_name text, country_code text, iso_code text, landline text, mobile text,"
                + "imageblob blob, time_zone text)");
        db.execSQL("create table if not exists " + CALL_TABLE_NAME
                + "(phone_no_to text, call_date date , duration text,"
                + "charge text, name text ,origin_num text ,service_provider text ,offlineonline integer, callref text primary key)");
        db.execSQL("create table if not exists " + PROFILE_TABLE_NAME
                + "(id integer primary key autoincrement, name text, phone_no text unique, email text, country_code text, account_no text, imie_no text, image blob)");
        db.execSQL("create table if not exists " + CALLREF_RECENTS_TABLE
                + "(" + CALLREF_RECENTS_COLUMN + " text primary key)");
        db.execSQL("create table if not exists " + TRANSACTION_TABLE_NAME
                + "(id integer primary key autoincrement, typeofpayment text, datetime date unique, amount text, bonus text , balance text , account text )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade keeps no data: all five tables are dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS country_rate");
        db.execSQL("DROP TABLE IF EXISTS call_info");
        db.execSQL("DROP TABLE IF EXISTS profile");
        db.execSQL("DROP TABLE IF EXISTS table_transaction");
        db.execSQL("DROP TABLE IF EXISTS callref_recent_history");
        onCreate(db);
    }

    public void insertCountryRates(String countryName, String countryCode, String isocode, String landline,
                                    String mobileRates, byte[] imageBlob, String timezone) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(RATE_COLUMN_NAME, countryName);
        contentValues.put(RATE_COLUMN_CODE, countryCode);
        contentValues.put(RATE_COLUMN_ISOCODE, isocode);
        contentValues.put(RATE_COLUMN_LANDLINE, landline);
        contentValues.put(RATE_COLUMN_MOBILE, mobileRates);
        contentValues.put(RATE_COLUMN_IMAGEBLOB, imageBlob);
        contentValues.put(RATE_COLUMN_TIMEZONE, timezone);
        // insert returns -1 rather than throwing on failure, and the result is not checked, so a
        // failed row is silently dropped.
        database.insert(RATE_TABLE_NAME, null, contentValues);

    }

    public void deleteExistingRecent() {

        // For API Level 23
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // Keeps only the 20 rows with the newest call_date. On API 23 the sort uses
            // DATE(call_date), the day part alone, so calls on the same day are not ordered by
            // time.
            database.execSQL("DELETE FROM call_info WHERE callref NOT IN (SELECT callref FROM call_info ORDER BY DATE(call_date) DESC LIMIT 20)");
        }else {
            database.execSQL("DELETE FROM call_info WHERE callref NOT IN (SELECT callref FROM call_info ORDER BY call_date DESC LIMIT 20)"); //offline and online
        }

    }

    public void deleteOfflineRecent() {

        // Removes every call row whose offlineonline flag is 1, whatever its age.
        database.execSQL("DELETE FROM call_info WHERE offlineonline = 1");

    }

    public void insertCallInfo(String callToNumber, String callDate, String duration, String name,
                               String callChargePerMin, String callRefKey, String originnum, int onlineoffline, String provider) {

        // Trimming runs before the insert, so the table can hold 21 rows afterwards: 20 survivors
        // plus the new call.
        deleteExistingRecent();

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CALL_COLUMN_TO, callToNumber);
            contentValues.put(CALL_COLUMN_DATE, callDate);
            contentValues.put(CALL_COLUMN_DURATION, duration);
            contentValues.put(CALL_COLUMN_NAME, name);
            contentValues.put(CALL_COLUMN_CALLREF, callRefKey);
            contentValues.put(CALL_COLUMN_CALLCHARGE, callChargePerMin);
            contentValues.put(CALL_COLUMN_ORIGIN_NUM, originnum);
            contentValues.put(CALL_COLUMN_OFFLINE, onlineoffline);
            contentValues.put(CALL_COLUMN_SERVICE_PROVIDER, provider);
            // A callref that already exists breaks the primary key; insert reports this by
            // returning -1, so the earlier row stays and the new one is lost.
            database.insert(CALL_TABLE_NAME, null, contentValues);

        } catch (SQLException e) {
            Log.e("SQLiteError",e.toString());
        }


    }

    public void insertRecentBackup(String callRef) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(CALLREF_RECENTS_COLUMN, callRef);
        // A duplicate callRef breaks the primary key and is dropped without notice.
        database.insert(CALLREF_RECENTS_TABLE, null, contentValues);

    }

    public void insertProfileInfo(ProfileBean profileBean) {
        ContentValues contentValues = new ContentValues();
        Cursor cursor;
        // This query is used only to count the rows.
        cursor = database.query(PROFILE_TABLE_NAME, null, null, null, null, null, null); //check table empty

        // The image column is never written here, so on update an existing image is left as it is.
        contentValues.put(PROFILE_COLUMN_NAME, profileBean.getName());
        contentValues.put(PROFILE_COLUMN_PHONE, profileBean.getPhone());
        contentValues.put(PROFILE_COLUMN_ACCOUNT, profileBean.getAccount());
        contentValues.put(PROFILE_COLUMN_IMIE, profileBean.getImei());
        contentValues.put(PROFILE_COLUMN_EMAIL, profileBean.getEmail());
        contentValues.put(PROFILE_COLUMN_COUNTRY_CODE, profileBean.getCountry());

        if (cursor.getCount()<1) {
            database.insert(PROFILE_TABLE_NAME, null, contentValues);
        }
        else {
            // The null where clause updates every profile row with these values.
            database.update(PROFILE_TABLE_NAME, contentValues, null, null);
        }
        cursor.close();

    }

    public void insertTransaction(TransactionBean tranbean) {

        Cursor res = null;
        try {

            // Looks for an existing row with the same datetime; with the unique constraint there
            // can be at most one.
            res = database.query(TRANSACTION_TABLE_NAME, null, "datetime=?",
                    new String[]{tranbean.getDateTime()}, null, null, null);

            ContentValues ct = new ContentValues();
            ct.put(TRANSACTION_COLUMN_TYPEPAYMENT, tranbean.getType());
            ct.put(TRANSACTION_COLUMN_DATETIME, tranbean.getDateTime());
            ct.put(TRANSACTION_COLUMN_AMOUNT, tranbean.getAmount());
            ct.put(TRANSACTION_COLUMN_BONUS, tranbean.getBonus());
            ct.put(TRANSACTION_COLUMN_BALANCE, tranbean.getBalance());
            // A null account number throws here; the catch below logs it and nothing is written.
            ct.put(TRANSACTION_COLUMN_ACCOUNT, tranbean.getAccNo().trim());

            if (res.getCount() < 1) {
                database.insert(TRANSACTION_TABLE_NAME, null, ct);

            } else {
                res.moveToFirst();
                int id = res.getInt(res.getColumnIndex(TRANSACTION_COLUMN_ID));
                // Example: if the row with this datetime has id 7, the update runs with "id = 7"
                // and overwrites all six value columns.
                database.update(TRANSACTION_TABLE_NAME, ct, "id = "+id, null);
            }

        } catch (Exception e) {
            Log.e(TAG,"ERROR");
        }
        // The cursor is closed after the try so it is released even when an exception was caught.
        if (res != null) {
            res.close();
        }
    }





    //------------------------------------- update ----------------------------------------------//

    public void updateTimezone(String countrycode, String gmt_timezone) {
        // Matches rows by country_code, while getRateTimeZone looks rows up by iso_code.
        database.execSQL("UPDATE country_rate SET time_zone = ? WHERE country_code = ?",
                new Object[]{gmt_timezone, countrycode});
    }


    //---------------------------------------- select -------------------------------------------//

    public Cursor getTransaction(String myaccountno) {
        Cursor res = null;
        // Selects this account's rows ordered by strftime(datetime) descending; the caller must
        // close the returned cursor.
        res = database.query(TRANSACTION_TABLE_NAME, null, "account=?", new String[]{myaccountno}, null, null, " strftime(datetime) DESC ", null);
        if (res != null) {
            if (!(res.getCount() < 1)) {
                return res;
            } else {
                res.close();
                res = null;
            }
        }
        return res;
    }

    public String getRateTimeZone(String countrycode) {
        // Compares the argument against iso_code; if several rows match, the time zone of the
        // first row returned is used.
        Cursor cur = database.query(RATE_TABLE_NAME, null, "iso_code =?", new String[]{countrycode}, null, null, null, null);
        if (cur.getCount()<1) {
            cur.close();
            return null;
        } else {
            cur.moveToFirst();
            String timezone = cur.getString(cur.getColumnIndex(RATE_COLUMN_TIMEZONE));
            cur.close();
            return timezone;
        }
    }

    public Cursor getProfileDataDb(String phonenum) {
        // A null phone number returns null without querying.
        Cursor cur = phonenum == null ? null
                : database.rawQuery("SELECT * FROM profile WHERE phone_no = ?", new String[]{phonenum});
        if (cur !=null) {
            if (!(cur.getCount() < 1)) {
                return cur;
            } else {
                cur.close();
                cur = null;
            }
        }
        return cur;
    }

    public void deleteRecentCallFromLog(String callrefnum) {
        // Deletes at most one row, since callref is the primary key of call_info.
        database.delete(CALL_TABLE_NAME, "callref = ? ", new String[]{callrefnum});
    }

    public Cursor getAllRecentCalls(String phonenumber) {
        Cursor res = null;
        // Calls are filtered by the originating number, not by the number called.
        res = database.query(CALL_TABLE_NAME, null, "origin_num=?", new String[]{phonenumber}, null, null, " strftime(call_date) DESC", null);
        if (res != null) {
            if (!(res.getCount() < 1)) {
                return res;
            } else {
                res.close();
                res = null;
            }
        }
        return res;
    }

    public void deleteAllRates() {
        database.execSQL("DELETE FROM country_rate");
    }

    public void deleteAllRecent() {
        database.execSQL("DELETE FROM call_info");
    }

    public void deleteAllTransaction() {
        database.execSQL("DELETE FROM table_transaction");
    }

    public Cursor getAllDeletedCallHistory() {
        // The text primary key is sorted descending as a string, not as a number.
        Cursor cur = database.rawQuery("SELECT * FROM callref_recent_history ORDER BY callref_recent DESC", null);
        if (cur != null) {
            if (!(cur.getCount() < 1)) {
                return cur;
            } else {
                cur.close();
                cur = null;
            }
        }
        return cur;
    }

    public Cursor getCountryRatedb() {
        String selectQuery = "SELECT * FROM country_rate";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Unlike the other getters, this one does not check the cursor for null before reading its
        // count.
        if (cursor.getCount() > 0) {
            return cursor;
        } else {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }


    //----------------------------- open ----------------------------------//
    public void open() throws SQLException {
        // Must be called before any other method here; it opens or creates the file and runs
        // onCreate or onUpgrade when needed.
        database = this.getWritableDatabase();
    }

    @Override
    public void close() {
        // Closes only the handle stored by open(); if open() was never called, it does nothing.
        if (database != null) {
            database.close();
        }
    }

    public void closeMain() {
        // Same effect as close().
        close();
    }

}
