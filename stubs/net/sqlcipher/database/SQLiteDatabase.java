/*
 * Stand-in for SQLCipher for Android (its native library is built for Android only), over
 * android.database.sqlite. It does NOT encrypt: the file is a plain SQLite database. It keeps a
 * SHA-256 hash of the password it was made with, and opening it with another password throws, as
 * SQLCipher does. See the README.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A database opened with a password. */
public class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    private static final String KEY_TABLE = "sqlcipher_stand_in_key";

    private final android.database.sqlite.SQLiteDatabase mDatabase;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database, String password) {
        mDatabase = database;
        String hash = sha256(password);
        if (DatabaseUtils.longForQuery(database, "select count(*) from sqlite_master where type = 'table' and name = ?", new String[]{KEY_TABLE}) > 0) {
            if (!hash.equals(DatabaseUtils.stringForQuery(database, "select hash from " + KEY_TABLE, null))) {
                database.close();
                throw new SQLiteException("file is not a database");
            }
        } else if (!database.isReadOnly()) {
            database.execSQL("create table " + KEY_TABLE + " (hash text)");
            database.execSQL("insert into " + KEY_TABLE + " values (?)", new Object[]{hash});
        }
    }

    /** SQLCipher loads its native library here; there is none to load. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory), password);
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags), password);
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        mDatabase.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDatabase.rawQuery(sql, selectionArgs);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return mDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDatabase.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDatabase.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDatabase.delete(table, whereClause, whereArgs);
    }

    public void close() {
        mDatabase.close();
    }

    private static String sha256(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
