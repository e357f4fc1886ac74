/*
 * Reads and writes rows of the user table through the shared SQLite helper from
 * DatabaseHelperUtil, converting between User objects and rows. Each method opens the writable
 * database and builds ContentValues or a parameterized query from User's column constants. Reads
 * copy the first matching row, or every row, into User objects and close the cursor before
 * returning. Rows are matched by rb in getUser, by Userid in update, delete and getByUserId, and
 * by card number in the two card lookups.
 */
package com.briretix.hr.userentryappmobile.database.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briretix.hr.userentryappmobile.database.model.User;
import com.briretix.hr.userentryappmobile.utils.DatabaseHelperUtil;

import java.util.ArrayList;
import java.util.List;

public class UserCRUD {

    /**
     * Returns what SQLiteDatabase.insert gives back: the new row id, or -1 if the insert fails. rb
     * is not put, so SQLite assigns it from the AUTOINCREMENT key. The id is not written back into
     * user, so callers who need rb must take it from the return value.
     */
    public static long addUser(User user){

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();

        // Stamps the caller's own object with the current epoch milliseconds, so the passed User
        // changes and the stored updateTime matches it.
        user.updateTime = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put(User.COLUMN_USER_ID,user.getUserid());
        values.put(User.COLUMN_COMPANY_ID,user.getCompanyId());
        values.put(User.COLUMN_ACTIVE,user.getActive());
        values.put(User.COLUMN_CARD_NUM,user.getCardnum());
        values.put(User.COLUMN_UPDATE_TIME,user.getUpdateTime());

        return db.insert(User.TABLE_NAME,null,values);
    }

    /**
     * Rewrites every row whose Userid equals user's and returns how many rows changed, 0 when none
     * match. Unlike addUser, this does not refresh updateTime; the value already in the object is
     * stored. If two rows share Userid 7, both get this user's companyId, card and active flag,
     * and each keeps its own rb.
     */
    public static int updateUser(User user){

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(User.COLUMN_USER_ID,user.getUserid());
        values.put(User.COLUMN_COMPANY_ID,user.getCompanyId());
        values.put(User.COLUMN_ACTIVE,user.getActive());
        values.put(User.COLUMN_CARD_NUM,user.getCardnum());
        values.put(User.COLUMN_UPDATE_TIME,user.getUpdateTime());

        return db.update(User.TABLE_NAME,
                values,
                User.COLUMN_USER_ID + " = ?",
                new String[]{String.valueOf(user.getUserid())});
    }

    /**
     * Filters on the rb primary key, so at most one row matches; for rb 5 the selection is rb=?
     * with argument "5".
     */
    public static User getUser(long rb){

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();

        String[] columns = {
                User.COLUMN_RB,
                User.COLUMN_USER_ID,
                User.COLUMN_COMPANY_ID,
                User.COLUMN_CARD_NUM,
                User.COLUMN_ACTIVE,
                User.COLUMN_UPDATE_TIME,
        };

        Cursor cursor = db.query(User.TABLE_NAME,
                columns,
                User.COLUMN_RB + "=?",
                new String[]{String.valueOf(rb)},
                null,
                null,
                null,
                null);

        if(cursor == null) return null;

        // A row must be selected with moveToFirst before any get call; on an empty result the
        // cursor is closed and null returned.
        if(cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // Columns are looked up by name, so the order of the columns array does not matter; active
        // becomes true for any stored value above 0.
        User user = new User(cursor.getInt(cursor.getColumnIndex(User.COLUMN_RB)),
                cursor.getInt(cursor.getColumnIndex(User.COLUMN_USER_ID)),
                cursor.getInt(cursor.getColumnIndex(User.COLUMN_COMPANY_ID)),
                cursor.getString(cursor.getColumnIndex(User.COLUMN_CARD_NUM)),
                cursor.getInt(cursor.getColumnIndex(User.COLUMN_ACTIVE)) > 0,
                cursor.getLong(cursor.getColumnIndex(User.COLUMN_UPDATE_TIME)));

        cursor.close();

        return user;
    }

    /**
     * Same read path as getUser but filtered on Userid, which the schema does not make unique;
     * with no orderBy, the row returned when several match is whichever SQLite yields first.
     */
    public static User getByUserId(long user_id){

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();

        String[] columns = {
                User.COLUMN_RB,
                User.COLUMN_USER_ID,
                User.COLUMN_COMPANY_ID,
                User.COLUMN_CARD_NUM,
                User.COLUMN_ACTIVE,
                User.COLUMN_UPDATE_TIME,
        };

        Cursor cursor = db.query(User.TABLE_NAME,
                columns,
                User.COLUMN_USER_ID + "=?",
                new String[]{String.valueOf(user_id)},
                null,
                null,
                null,
                null);

        if(cursor == null) return null;

        if(cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        User user = new User(cursor.getInt(cursor.getColumnIndex(User.COLUMN_RB)),
                cursor.getInt(cursor.getColumnIndex(User.COLUMN_USER_ID)),
                cursor.getInt(cursor.getColumnIndex(User.COLUMN_COMPANY_ID)),
                cursor.getString(cursor.getColumnIndex(User.COLUMN_CARD_NUM)),
                cursor.getInt(cursor.getColumnIndex(User.COLUMN_ACTIVE)) > 0,
                cursor.getLong(cursor.getColumnIndex(User.COLUMN_UPDATE_TIME)));

        cursor.close();

        return user;
    }

    /**
     * Returns a new list, empty when the table has no rows, because moveToFirst then returns false
     * and the loop never runs.
     */
    public static List<User> getAllUsers(){

        List<User> userList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + User.TABLE_NAME;

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,null);

        if(cursor.moveToFirst()){
            do {

                User user = new User();
                user.setRb(cursor.getInt(cursor.getColumnIndex(User.COLUMN_RB)));
                user.setUserid(cursor.getInt(cursor.getColumnIndex(User.COLUMN_USER_ID)));
                user.setCompanyId(cursor.getInt(cursor.getColumnIndex(User.COLUMN_COMPANY_ID)));
                user.setCardnum(cursor.getString(cursor.getColumnIndex(User.COLUMN_CARD_NUM)));
                user.setActive(cursor.getInt(cursor.getColumnIndex(User.COLUMN_ACTIVE))>0);
                user.setUpdateTime(cursor.getLong(cursor.getColumnIndex(User.COLUMN_UPDATE_TIME)));

                userList.add(user);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return userList;
    }

    /**
     * Matches the card number and active = 1 and returns null when no row does, so rows stored
     * with active false (0) are skipped. Only the first match is used if several active rows share
     * the card. A null cardUID becomes the text "null" through String.valueOf.
     */
    public static User getActiveUserByCardUID(String cardUID){

        String selectQuery = "SELECT * FROM " + User.TABLE_NAME
                + " WHERE " + User.COLUMN_CARD_NUM + "=?"
                + " AND " + User.COLUMN_ACTIVE + "=1";

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,new String[]{String.valueOf(cardUID)});

        if(cursor == null) return null;

        if(cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        User user = new User();
        user.setRb(cursor.getInt(cursor.getColumnIndex(User.COLUMN_RB)));
        user.setUserid(cursor.getInt(cursor.getColumnIndex(User.COLUMN_USER_ID)));
        user.setCompanyId(cursor.getInt(cursor.getColumnIndex(User.COLUMN_COMPANY_ID)));
        user.setCardnum(cursor.getString(cursor.getColumnIndex(User.COLUMN_CARD_NUM)));
        user.setActive(cursor.getInt(cursor.getColumnIndex(User.COLUMN_ACTIVE))>0);
        user.setUpdateTime(cursor.getLong(cursor.getColumnIndex(User.COLUMN_UPDATE_TIME)));

        cursor.close();
        return user;
    }

    /**
     * Same as getActiveUserByCardUID without the active filter, so an inactive holder of the card
     * is returned as well; getActive() on the result tells the two apart.
     */
    public static User getUserByCardUID(String cardUID){

        String selectQuery = "SELECT * FROM " + User.TABLE_NAME
                + " WHERE " + User.COLUMN_CARD_NUM + "=?";

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,new String[]{String.valueOf(cardUID)});

        if(cursor == null) return null;

        if(cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        User user = new User();
        user.setRb(cursor.getInt(cursor.getColumnIndex(User.COLUMN_RB)));
        user.setUserid(cursor.getInt(cursor.getColumnIndex(User.COLUMN_USER_ID)));
        user.setCompanyId(cursor.getInt(cursor.getColumnIndex(User.COLUMN_COMPANY_ID)));
        user.setCardnum(cursor.getString(cursor.getColumnIndex(User.COLUMN_CARD_NUM)));
        user.setActive(cursor.getInt(cursor.getColumnIndex(User.COLUMN_ACTIVE))>0);
        user.setUpdateTime(cursor.getLong(cursor.getColumnIndex(User.COLUMN_UPDATE_TIME)));

        cursor.close();
        return user;
    }

    /**
     * Deletes every row with this Userid, not only the one with user's rb, and discards the row
     * count. Unlike the other methods, this is an instance method.
     */
    public void deleteUser(User user){

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();

        db.delete(User.TABLE_NAME,User.COLUMN_USER_ID + " = ?",
                new String[]{String.valueOf(user.getUserid())});
    }
}
