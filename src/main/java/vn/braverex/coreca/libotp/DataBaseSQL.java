/*
 * Stores OTP service data in SQLCipher-encrypted SQLite files on the device. Each user has one
 * file, named from the user id and opened with the user's PIN as passphrase, holding a table of
 * services whose secret keys are also encrypted through CryptoFile before storage and decrypted
 * when listed. A shared eTokenManager.db, opened with a fixed passphrase string, keeps one config
 * row per user (active flag, incorrect PIN count, token id, fingerprint, temp-user flag) and a
 * deviceinfo table holding a device key. insertDB creates a user's file and registers the user in
 * eTokenManager. openDataBase then checks a PIN against that file and updates the failure counter,
 * which can lock the user out, and deactiveEToken removes a service and clears the active flag.
 */
package vn.braverex.coreca.libotp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import vn.braverex.coreca.libotp.Keystore.CryptoFile;
import vn.braverex.coreca.libotp.Util.DataObject;

public class DataBaseSQL {
    /**
     * Column names shared by the per-user service tables and the eTokenManager config table;
     * PIN_ETOKEN and ACTIVE both name the same column "active".
     */
    protected static final String ID_SERVICE = "serviceId";
    protected static final String ID_TOKEN = "tokenId";
    protected static final String SECRET_KEY = "secretkey";
    protected static final String ID_USER = "userId";
    protected static final String TIME_STEP = "timestep";
    protected static final String fingerprint = "fingerprint";
    protected static final String PIN_ETOKEN = "active";
    protected static final String ACTIVE = "active";
    protected static final String COUNT = "incorrectPinCount";
    /**
     * Column holding "true" for the user that getUserTemp returns.
     */
    protected static final String iCheckUserTemp = "icheckusertemp";

    final static int DB_Version = 1;
    /**
     * Column type placed between each column name and its constraints when tables are built, so
     * each column is declared as text.
     */
    private static String type = " text ";

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so a user id such as a"b
     * becomes the table name "a""b"; used wherever a user id names a table.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private void InitializeSQLCipher(Context context){
        SQLiteDatabase.loadLibs(context);
        File databaseFile = context.getDatabasePath("eTokenManager.db");
        databaseFile.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(databaseFile, "INIT_DB_PASSWORD_PLACEHOLDER", null);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected String encrytData(final Context context, String keyValue) {
        // A fresh CryptoFile is built and its key initialized on each call, so the caller needs no
        // setup before encrypting.
        final CryptoFile cryptoFile = new CryptoFile(context);

        cryptoFile.initKeyCrypto();

        return cryptoFile.encrytData(keyValue);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected String decrytData(final Context context, String keyValue) {
        // Same setup as encrytData; the result is the plain secret for a value stored by
        // insertServiceToDB or insertDB.
        final CryptoFile cryptoFile = new CryptoFile(context);
        cryptoFile.initKeyCrypto();

        return cryptoFile.decrytData(keyValue);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected int insertServiceToDB(Context context, String pinetoken, DataObject data, int checkCreate) {
        SQLiteDatabase.loadLibs(context);

        // Replaces the secret in the caller's DataObject with its encrypted form, so after this
        // call data holds the ciphertext, not the plain key.
        data.setKeyValue(encrytData(context, data.getKeyValue()));

        SQLiteDatabase eTokenDBPath;
        // Each user gets a separate database file named after the user id, encrypted with the PIN
        // passed in.
        File databaseFile = context.getDatabasePath(data.getUserId() + ".db");
        databaseFile.getParentFile().mkdirs();
        // checkCreate 0 removes any existing file so the user's database starts empty; any other
        // value adds a service to the existing file.
        if (checkCreate == 0)// tao moi
            databaseFile.delete();

        try {
            // For an existing file, a wrong PIN makes the open fail and the method returns -3.
            eTokenDBPath = SQLiteDatabase.openOrCreateDatabase(databaseFile, pinetoken, null);
        } catch (Exception e) {
            return -3;

        }

        try {
            // Without if not exists, this fails when the table is already there (checkCreate not
            // 0); the error is only printed and the insert still runs.
            eTokenDBPath.execSQL("create table " + quoteIdentifier(data.getUserId()) + "( " + ID_SERVICE + type + " primary key, " + ID_USER + type + ", " + SECRET_KEY + type + ", " + ID_TOKEN + type + ", "

                    + TIME_STEP + type + ", " + fingerprint + type + ")");

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // serviceId is the primary key, so inserting a service id already in the table fails
            // and -1 is returned.
            eTokenDBPath.execSQL("insert into " + quoteIdentifier(data.getUserId()) + " values(?, ?, ?, ?," + "?, ?)", new Object[]{data.getServiceId(), data.getUserId(), data.getKeyValue(), data.getTokenId(), data.getTimestepOTP(), data.getFingerprint()});

        } catch (Exception e) {
            e.printStackTrace();
            eTokenDBPath.close();
            return -1;
        }
        eTokenDBPath.close();
        return 1;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected int insertDB(Context context, String pinetoken, DataObject data) {
        SQLiteDatabase.loadLibs(context);

        data.setKeyValue(encrytData(context, data.getKeyValue()));

        SQLiteDatabase eTokenDBPath;
        File databaseFile = context.getDatabasePath(data.getUserId() + ".db");
        databaseFile.getParentFile().mkdirs();
        // The file is always deleted first, so after insertDB the user's database holds only this
        // one service.
        databaseFile.delete();

        try {
            eTokenDBPath = SQLiteDatabase.openOrCreateDatabase(databaseFile, pinetoken, null);
        } catch (Exception e) {
            return -3;

        }

        try {
            eTokenDBPath.execSQL("create table if not exists  " + quoteIdentifier(data.getUserId()) + "( " + ID_SERVICE + type + " primary key, " + ID_USER + type + ", " + SECRET_KEY + type + ", " + ID_TOKEN + type + ", "

                    + TIME_STEP + type + ", " + fingerprint + type + ")");


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            eTokenDBPath.execSQL("insert into " + quoteIdentifier(data.getUserId()) + " values(?, ?, ?, ?," + "?, ?)", new Object[]{data.getServiceId(), data.getUserId(), data.getKeyValue(), data.getTokenId(), data.getTimestepOTP(), data.getFingerprint()});

        } catch (Exception e) {
            e.printStackTrace();
            eTokenDBPath.close();
            return -1;
        }
        eTokenDBPath.close();
        // Registers the user in eTokenManager with incorrect PIN count "0", active "1" and temp
        // flag "true"; its result is not checked, so 1 is returned even if that write fails.
        insertDBConfig(context, data.getUserId(), "0", "1", data.getTokenId(), data.getFingerprint(), "true");
        return 1;
    }

    /**
     * Overwrites active and incorrectPinCount on the user's row in eTokenManager; a user with no
     * row is left unchanged, and 0 is returned whenever the file opens.
     */
    private int updateDBConfig(Context context, String userId, String active, String count) {
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase eTokenDBPath;
        File databaseFile = context.getDatabasePath("eTokenManager.db");
        databaseFile.getParentFile().mkdirs();
        try {
            eTokenDBPath = SQLiteDatabase.openOrCreateDatabase(databaseFile, "DB_PASSWORD_PLACEHOLDER", null);
        } catch (Exception e) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put(ID_USER, userId);
        cv.put(ACTIVE, active);
        cv.put(COUNT, count);
        eTokenDBPath.update("eTokenManager", cv, ID_USER + " = ?", new String[]{userId});
        eTokenDBPath.close();
        return 0;
    }


    protected int setUserTemp(Context context, String userId) {
        SQLiteDatabase.loadLibs(context);
        return 1;
    }

    protected String getUserTemp(Context context) {
        SQLiteDatabase.loadLibs(context);
        String userID = "";
        SQLiteDatabase eTokenDBPath;
        File databaseFile = context.getDatabasePath("eTokenManager.db");
        databaseFile.getParentFile().mkdirs();
        try {
            eTokenDBPath = SQLiteDatabase.openOrCreateDatabase(databaseFile, "DB_PASSWORD_PLACEHOLDER", null);
        } catch (Exception e) {
            return "-10";
        }
        try {

            // Only rows flagged "true" are read; if several match, the loop keeps the user id of
            // the last one, and an empty string means none matched. Returns "-10" if the file
            // cannot be opened.
            Cursor c = eTokenDBPath.rawQuery("select * from eTokenManager where " + iCheckUserTemp + "='true'", null);
            if (c != null) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    // Index 5 is the icheckusertemp column and index 0 the user id, in the order
                    // insertDBConfig creates them.
                    if ("true".equals(c.getString(5))) {
                        userID = c.getString(0);
                    }
                    c.moveToNext();
                }
                c.close();
            }
            eTokenDBPath.close();
            return userID;
        } catch (Exception e) {
            e.printStackTrace();
            return userID;
        }
    }

    private ArrayList<String> getDBConfig(Context context, String userId) {
        SQLiteDatabase.loadLibs(context);
        ArrayList<String> listCount = new ArrayList<String>();
        SQLiteDatabase eTokenDBPath;
        File databaseFile = context.getDatabasePath("eTokenManager.db");
        databaseFile.getParentFile().mkdirs();
        try {
            eTokenDBPath = SQLiteDatabase.openOrCreateDatabase(databaseFile, "DB_PASSWORD_PLACEHOLDER", null);
        } catch (Exception e) {
            return listCount;
        }
        try {

            // For each matching row this adds the active value (column 1) then the incorrect PIN
            // count (column 2); userId is the primary key, so the list has two entries or none,
            // e.g. ["1", "0"] right after insertDB.
            Cursor c = eTokenDBPath.rawQuery("select * from eTokenManager where " + ID_USER + "=?", new String[]{userId});
            if (c != null) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    listCount.add(c.getString(1));
                    listCount.add(c.getString(2));
                    c.moveToNext();
                }
                c.close();
            }
            eTokenDBPath.close();
            return listCount;
        } catch (Exception e) {
            e.printStackTrace();
            return listCount;
        }
    }

    private int insertDBConfig(Context context, String userId, String count, String active, String tokenId, String fingerprintValue, String icheckusertemp) {
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase eTokenDBPath;
        File databaseFile = context.getDatabasePath("eTokenManager.db");
        databaseFile.getParentFile().mkdirs();
        try {
            eTokenDBPath = SQLiteDatabase.openOrCreateDatabase(databaseFile, "DB_PASSWORD_PLACEHOLDER", null);
        } catch (Exception e) {
            Log.e("insertDBConfig", "database not open");

            return -3;

        }
        // Create table.
        try {
            // userId is the primary key, so each user has at most one config row.
            eTokenDBPath.execSQL("create table if not exists eTokenManager ( " + ID_USER + type + " primary key, " + ACTIVE + type + ", " + COUNT + type + "," + ID_TOKEN + type + "," + fingerprint + type + "," + iCheckUserTemp + type + ")");
        } catch (Exception e) {
            eTokenDBPath.close();
            e.printStackTrace();
        }
        try {
            Log.e("userId insert: ", userId);
            // The parameters arrive as count then active, but the row is written as active then
            // count to match the table's column order.
            eTokenDBPath.execSQL("insert into eTokenManager values(?, ?, ?, ?, ?, ?)", new Object[]{userId, active, count, tokenId, fingerprintValue, icheckusertemp});
        } catch (Exception e) {
            // Row already exists: update it instead
            eTokenDBPath.execSQL("UPDATE eTokenManager SET " + ACTIVE + " = ?, " + COUNT + " = ?, " + ID_TOKEN + " = ?, " + fingerprint + " = ?, " + iCheckUserTemp + " = ?" + "  WHERE " + ID_USER + " = ?", new Object[]{active, count, tokenId, fingerprintValue, icheckusertemp, userId});
            eTokenDBPath.close();
            e.printStackTrace();
            // The caller gets -1 on this path whether or not the update above succeeded.
            return -1;
        }
        eTokenDBPath.close();
        return 1;
    }

    protected int openDataBase(Context context, String userId, String pincode) {
        SQLiteDatabase qldb;
        SQLiteDatabase.loadLibs(context);

        int open;
        File databaseFile = context.getDatabasePath(userId + ".db");
        databaseFile.getParentFile().mkdirs();
        try {
            // Opening read-only with the PIN is the PIN check: success sets open to 1, and
            // SQLCipher rejects a wrong passphrase with an exception.
            qldb = SQLiteDatabase.openDatabase(databaseFile.toString(), pincode, null, SQLiteDatabase.OPEN_READONLY);
            open = 1;
            qldb.close();
        } catch (Exception e) {
            // An exception with exactly this message returns -1 at once, before the failure
            // counter is touched; any other failure is counted as a wrong PIN with result -2.
            if (e.getMessage().equals("error code 10: Could not open database"))
                return -1;
            else
                open = -2;
        }

        try {
            ArrayList<String> listCount = getDBConfig(context, userId);
            String active = listCount.get(0);
            int count = Integer.parseInt(listCount.get(1));
            // An inactive user gets -3 whatever the PIN was, so a locked or deactivated token
            // cannot be opened.
            if (active.equals("0"))
                return -3;
            // Each failed open adds one to the count, and a failure seen with a count above 5 also
            // sets active to "0": starting from 0, failures write counts 1 to 6 with active "1",
            // the seventh writes 7 with active "0", and the next call returns -3. A successful
            // open resets the count to 0.
            if (open != 1) {
                if (count > 5)
                    updateDBConfig(context, userId, "0", String.valueOf(count + 1));
                else
                    updateDBConfig(context, userId, "1", String.valueOf(count + 1));
            } else
                updateDBConfig(context, userId, "1", String.valueOf(0));
        } catch (Exception e) {
            // A missing config row leaves listCount empty, so get(0) throws; this is only logged
            // and the open result is still returned.
            Log.w("Exception", e.toString());
        }
        return open;
    }

    protected ArrayList<DataObject> getlist(Context context, String userId, String pin) {
        ArrayList<DataObject> listOTP = new ArrayList<>();
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db;
        DataObject data;
        File databaseFile = context.getDatabasePath(userId + ".db");
        databaseFile.getParentFile().mkdirs();
        // Opened outside the try, so a wrong PIN or missing file throws to the caller instead of
        // giving an empty list.
        db = SQLiteDatabase.openDatabase(databaseFile.toString(), pin, null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Reads all columns of the user's table; the fixed indexes below follow the
            // create-table order serviceId, userId, secretkey, tokenId, timestep, fingerprint.
            Cursor c = db.query(true, quoteIdentifier(userId), new String[]{"*"}, null, null, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    data = new DataObject();
                    data.setServiceId(c.getString(0));
                    data.setUserId(c.getString(1));
                    // Secret keys were stored encrypted by encrytData and are decrypted here one
                    // row at a time.
                    data.setKeyValue(decrytData(context, c.getString(2)));
                    data.setTokenId(c.getString(3));
                    data.setTimestepOTP(c.getString(4));
                    data.setFingerprint(c.getString(5));
                    listOTP.add(data);
                    c.moveToNext();
                }
                c.close();
                db.close();
            } else {
                Log.e("getlist", "List OTP");
                db.close();
            }
        } catch (Exception e) {
            // On an error part way through, the rows already read are still returned.
            e.printStackTrace();
            db.close();
        }
        return listOTP;
    }

    protected boolean updateData(Context context, String pinETOKen, DataObject data) {
        SQLiteDatabase eTokenDBPath = null;
        try {
            SQLiteDatabase.loadLibs(context);
            File databaseFile = context.getDatabasePath(data.getUserId() + ".db");
            databaseFile.getParentFile().mkdirs();

            // openOrCreateDatabase creates an empty file if the user has none; the update then
            // fails on the missing table and false is returned.
            eTokenDBPath = SQLiteDatabase.openOrCreateDatabase(databaseFile, pinETOKen, null);

            ContentValues cv = new ContentValues();
            cv.put(ID_USER, data.getUserId());
            cv.put(TIME_STEP, data.getTimestepOTP());
            cv.put(fingerprint, data.getFingerprint());
            cv.put(ID_SERVICE, data.getServiceId());
            cv.put(ID_TOKEN, data.getTokenId());
            // Only metadata columns are rewritten, for the row whose serviceId matches; the secret
            // key is not changed, and true is returned even when no row matches.
            eTokenDBPath.update(quoteIdentifier(data.getUserId()), cv, ID_SERVICE + " = ?", new String[]{data.getServiceId()});
            eTokenDBPath.close();
            return true;
        } catch (Exception e) {
            if (eTokenDBPath != null)
                eTokenDBPath.close();
            return false;
        }
    }

    private int deleteAService(Context context, String pinToken, String serviceId, String userId) {
        SQLiteDatabase eTokenDBPath;
        try {
            SQLiteDatabase.loadLibs(context);
            File databaseFile = context.getDatabasePath(userId + ".db");
            databaseFile.getParentFile().mkdirs();
            try {
                // OPEN_READWRITE does not create the file, so a missing database or a wrong PIN
                // returns -1; other errors give -2.
                eTokenDBPath = SQLiteDatabase.openDatabase(databaseFile.toString(), pinToken, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                return -1;
            }

            // Returns 1 even if no row had this service id.
            eTokenDBPath.delete(quoteIdentifier(userId), ID_SERVICE + " = ?", new String[]{serviceId});

            eTokenDBPath.close();

            return 1;
        } catch (Exception e) {
            return -2;
        }
    }

    protected int deactiveEToken(Context context, String userId, String pinToken, String serviceId) {
        int serviceRemove = deleteAService(context, pinToken, serviceId, userId);
        if (serviceRemove != 1)
            return -1;
        // On success the config row gets active "0" and count "0", so later openDataBase calls for
        // this user return -3.
        updateDBConfig(context, userId, "0", "0");
        return 1;
    }

    protected String getKeyTokenDeviceConfig(Context context) {
        String keyToken = "";
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase eTokenDBPath;
        File databaseFile = context.getDatabasePath("eTokenManager.db");
        databaseFile.getParentFile().mkdirs();
        try {
            eTokenDBPath = SQLiteDatabase.openOrCreateDatabase(databaseFile, "DB_PASSWORD_PLACEHOLDER", null);
        } catch (Exception e) {
            return "-3";

        }
        try {
            // Reads the deviceinfo table written by saveKeyTokendeviceConfig; column 1 is the key,
            // and with several rows the last one wins. An empty table gives an empty string.
            Cursor c = eTokenDBPath.query(true, "deviceinfo", new String[]{"*"}, null, null, null, null, null, null);
            if (c != null) {
                c.moveToFirst();

                for (int i = 0; i < c.getCount(); i++) {
                    keyToken = c.getString(1);
                    c.moveToNext();
                }
                c.close();

                eTokenDBPath.close();
                return keyToken;
            } else {

                return "0";
            }
        } catch (Exception e) {
            // A missing deviceinfo table lands here: the handle is closed and control falls
            // through to return "-1"; "-2" means closing failed too.
            try {
                eTokenDBPath.close();
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                return "-2";

            }

        }


        return "-1";
    }

    protected int InsertDBConfig(Context context, String userId, String serviceId, String active, String fingerprintValue) {
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase eTokenDBPath;
        File databaseFile = context.getDatabasePath("eTokenConfig.db");
        databaseFile.getParentFile().mkdirs();
        try {
            eTokenDBPath = SQLiteDatabase.openOrCreateDatabase(databaseFile, "DB_PASSWORD_PLACEHOLDER", null);
        } catch (Exception e) {
            return -3;

        }
        // ContentValues maps column names to values, so the target table needs columns named
        // userId, serviceId, active and fingerprint.
        ContentValues cv = new ContentValues();
        cv.put(ID_USER, userId);
        cv.put(ID_SERVICE, serviceId);
        cv.put(ACTIVE, active);
        cv.put(fingerprint, fingerprintValue);
        long row = -1;
        try {

            // This writes into eTokenConfig.db, in a table named after the user, which is not
            // created here. A failed insert gives row -1, and then -1 is returned.
            row = eTokenDBPath.insert(quoteIdentifier(userId), null, cv);
        } catch (Exception e) {
            Log.w("Exception", e.toString());

        }
        eTokenDBPath.close();
        return row == -1 ? -1 : 1;
    }

    protected int saveKeyTokendeviceConfig(Context context, String keytoken) {
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase eTokenDBPath;
        File databaseFile = context.getDatabasePath("eTokenManager.db");
        databaseFile.getParentFile().mkdirs();

        try {

            eTokenDBPath = SQLiteDatabase.openOrCreateDatabase(databaseFile, "DB_PASSWORD_PLACEHOLDER", null);
        } catch (Exception e) {
            return -3;

        }
        // Create table.
        try {
            // deviceinfo lives in eTokenManager.db beside the user config table, with the device
            // column as primary key.
            eTokenDBPath.execSQL("create table if not exists deviceinfo ( device" + type + " primary key, key" + type + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Replaces the one "info" row; the users' rows in eTokenManager are kept.
            eTokenDBPath.execSQL("insert or replace into deviceinfo values(?, ?)", new Object[]{"info", keytoken});
        } catch (Exception e) {
            eTokenDBPath.close();
            e.printStackTrace();
            return -1;
        }
        eTokenDBPath.close();
        return 1;
    }
}
