/*
 * Reads and writes the SQLite key-value table that React Native's AsyncStorage uses, so native
 * code can see and change what JS persisted. The constructor creates the table if needed. Each
 * later call opens the database, runs one query or upsert, and closes it again.
 * convertStringToJsonObject turns a stored string into a JSONObject whose nested JSON-object
 * strings become real objects.
 */
package com.solbeza.reactnativepushnotification.apis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * React Native's AsyncStorage data on Android (database "RKStorage"), so these helpers and JS
 * share it.
 */
public class AsyncStorageApi {
  /**
   * These names select the table that JS AsyncStorage reads; any other name gives a separate,
   * empty store.
   */
  private static final String DATABASE_NAME = "RKStorage";
  private static final String TABLE_CATALYST = "catalystLocalStorage";
  private static final String KEY_COLUMN = "key";
  private static final String VALUE_COLUMN = "value";
  private ReactApplicationContext mContext;

  public AsyncStorageApi(ReactApplicationContext context) {
    mContext = context;
    // The try-with-resources block closes the handle after the CREATE, and IF NOT EXISTS lets this
    // run on every construction without touching existing rows.
    try (SQLiteDatabase db = open()) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CATALYST + " (" + KEY_COLUMN + " TEXT PRIMARY KEY, "
              + VALUE_COLUMN + " TEXT NOT NULL)");
    }
  }

  /**
   * Opens a fresh handle on each call; the caller closes it with try-with-resources.
   */
  private SQLiteDatabase open() {
    return mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
  }

  /** The stored value, or null when the key is absent. */
  public String getItem(String key) throws JSONException {
    try (SQLiteDatabase db = open();
         Cursor cursor = db.query(TABLE_CATALYST, new String[]{VALUE_COLUMN}, KEY_COLUMN + "=?",
                 new String[]{key}, null, null, null)) {
      // Only the first row is read; the primary key on the key column allows at most one match.
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    }
  }

  public void setItem(String key, String value) {
    ContentValues values = new ContentValues();
    values.put(KEY_COLUMN, key);
    values.put(VALUE_COLUMN, value);
    try (SQLiteDatabase db = open()) {
      // CONFLICT_REPLACE makes this an upsert: an existing row with the same key is replaced, so
      // setItem both creates and overwrites.
      db.insertWithOnConflict(TABLE_CATALYST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
  }

  /**
   * Members stored as JSON-encoded objects, as redux-persist writes each reducer, are read as
   * objects. Null gives an empty object.
   */
  public JSONObject convertStringToJsonObject(String text) throws JSONException {
    JSONObject result = text == null ? new JSONObject() : new JSONObject(text);
    Iterator<String> keys = result.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = result.get(key);
      // Only strings whose trimmed text starts with "{" are parsed. For example,
      // {"threads":"{\"t1\":{}}"} yields threads as an object, while "abc" or "[1]" stay strings.
      if (value instanceof String && ((String) value).trim().startsWith("{")) {
        // nextValue parses the leading JSON value, and a malformed one throws JSONException out of
        // this method.
        result.put(key, new JSONTokener((String) value).nextValue());
      }
    }
    return result;
  }
}
