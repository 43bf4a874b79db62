/*
 * Keeps a process-wide eToken session in static fields and derives time-based OTPs from service
 * records that DataBaseSQL stores under a password. A registration or login sets sessionID and
 * caches the password in passTemp only when DataBaseSQL reports success. Each OTP method needs
 * both before it reads the records again with that password. Each OTP secret is the Base32 form of
 * a SHA-256 hash over the record's key value, user id, token id and service id, plus a transaction
 * id or a PIN-derived value. That secret goes to TimeBasedOneTimePasswordUtil with the record's
 * time step, and results travel as ETokenObject lists whose OTP text carries negative status codes
 * on failure.
 */
package vn.braverex.coreca.libotp;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import vn.braverex.coreca.libotp.Util.AESCryptData;
import vn.braverex.coreca.libotp.Util.Base32;
import vn.braverex.coreca.libotp.Util.DataObject;
import vn.braverex.coreca.libotp.Util.ETokenObject;

public class Utils {
    /**
     * Shared with Webservices: the register and verify steps fill its user, service, token and key
     * fields, and RegisterTokenNoFingerprint persists it.
     */
    protected static DataObject dataObject = new DataObject();
    /**
     * User whose records the OTP methods load; set from dataObject by registration or from the
     * argument by login, and kept after logout.
     */
    protected static String userIdDefault;
    /**
     * Session flag checked by each OTP method; set only after a successful insert or open, and
     * cleared by LogoutEToken.
     */
    protected static boolean sessionID;
    /**
     * Password from the last successful registration, login or PIN change; the OTP methods pass it
     * to DataBaseSQL.getlist, so an empty value yields status -3, or 0 in genOTP.
     */
    private static String passTemp = "";


    public static final long MINUTE_IN_MILLIS = 60000;
    public static final long SECOND_IN_MILLIS = 1000;

    /**
     * Integer division truncates, e.g. 1999 ms gives 1 second.
     */
    public static final long millisToSeconds(long millis) {
        return millis / SECOND_IN_MILLIS;
    }

    /**
     * Hashes the UTF-8 bytes of raw with SHA-256 and Base32-encodes the 32-byte digest; callers
     * chain this to derive OTP secrets, the IV and the PIN digest. SHA-256 is a required algorithm
     * on standard Java platforms, so the -1 return is not expected in practice.
     */
    public static String genSecretKey(String raw) {
        byte[] bytes = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            bytes = digest.digest(raw.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "-1";
        }
        return Base32.encode(bytes);
    }

    /**
     * Persists dataObject under password and opens the session only when insertDB returns 1; other
     * insertDB results are returned as they are, and an empty password gives -1 without touching
     * the database. Runs after the Webservices register and verify steps, since the time step is
     * taken from the last Webservices.dataResult and the token and key fields from dataObject. The
     * password must be non-null.
     */
    protected int RegisterTokenNoFingerprint(Context context, String password) {
        DataBaseSQL dataBaseSQLObject = new DataBaseSQL();
        userIdDefault = dataObject.getUserId();
        dataObject.setTimestepOTP(Webservices.dataResult);
        dataObject.setFingerprint("0");
        int i = 0;
        if (password.equals("") || password.isEmpty()) {
            i = -1;
        } else {
            i = dataBaseSQLObject.insertDB(context, password, dataObject);
            if (i == 1) {
                sessionID = true;
                passTemp = password;
            }
        }
        return i;
    }

    /**
     * Opens the store with userId and password; only a result of 1 switches the session to this
     * user and caches the password, other results pass through unchanged.
     */
    protected int LoginEtoken(Context context, String userId, String password) {
        DataBaseSQL dataBaseSQLObject = new DataBaseSQL();
        int result = dataBaseSQLObject.openDataBase(context, userId, password);
        if (result == 1) {
            passTemp = password;
            userIdDefault = userId;
            sessionID = true;
        }
        return result;
    }

    //check login bang van tay
    protected int LoginFingerEtoken(Context context, String fingerprint){
        return 1;
    }

    /**
     * Clears only the flag; userIdDefault and passTemp stay set, so ChangePinEToken still proceeds
     * afterwards because it also accepts a non-empty userIdDefault.
     */
    protected int LogoutEToken() {
        sessionID = false;
        return 1;
    }

    /**
     * Returns a one-element list. Its OTP text is -3 without a session or cached password, -4 when
     * no stored record for serviceId has both a key value and a token id, -2 if generation throws,
     * and otherwise the OTP with its time step.
     */
    protected ArrayList<ETokenObject> genOTPSigningTransationId(Context context, String serviceId, String transactionId) {
        ArrayList<ETokenObject> dataOTP = new ArrayList<ETokenObject>();
        if (sessionID) {
            DataBaseSQL dataBaseSQLObject = new DataBaseSQL();
            if (!passTemp.equals("")) {
                ArrayList<DataObject> ListObject = dataBaseSQLObject.getlist(context, userIdDefault, passTemp);
                String tokenId = "";
                String keyValue = "";
                int timeGenOTP = 30;
                // There is no break, so when several records share serviceId the last one wins;
                // Integer.parseInt sits outside any try, so a non-numeric stored time step throws
                // out of the method.
                for (int i = 0; i < ListObject.size(); i++) {
                    if (serviceId.equals(ListObject.get(i).getServiceId())) {
                        keyValue = ListObject.get(i).getKeyValue();//get keyValue
                        tokenId = ListObject.get(i).getTokenId();
                        timeGenOTP = Integer.parseInt(ListObject.get(i).getTimestepOTP());
                    }

                }
                Log.w("db", tokenId + "  " + serviceId);
                if (keyValue.equals("") || tokenId.equals("")) {
                    dataOTP.add(new ETokenObject(serviceId, "-4", "0"));
                    return dataOTP;
                }
                // Parts are joined without separators, e.g. key K, user U, token T, service S and
                // transaction X hash the string KUTSX, so the same transaction id yields a
                // different secret per service.
                String secretKey = genSecretKey(keyValue + userIdDefault + tokenId + serviceId + transactionId);
                String otp = null;
                try {
                    otp = TimeBasedOneTimePasswordUtil.generateNumberString(secretKey, System.currentTimeMillis(), timeGenOTP);
                } catch (Exception e) {
                    otp = "-2";
                }
                dataOTP.add(new ETokenObject(serviceId, otp, String.valueOf(timeGenOTP)));
            } else {
                dataOTP.add(new ETokenObject(serviceId, "-3", "0"));
            }
        } else {
            dataOTP.add(new ETokenObject(serviceId, "-3", "0"));
        }
        return dataOTP;
    }

    /**
     * Same lookup and status codes as genOTPSigningTransationId, except that the last input comes
     * from the pin argument passed through AESCryptData.decrypt, and a successful entry is
     * labelled OTPSigning rather than with serviceId. Base32 or encoding failures give -1;
     * exceptions from decrypt or OTP generation are not caught here.
     */
    protected ArrayList<ETokenObject> genOTPSigningQRCode(Context context, String serviceId, String pin) {
        ArrayList<ETokenObject> dataOTP = new ArrayList<>();
        if (sessionID) {
            DataBaseSQL dataBaseSQLObject = new DataBaseSQL();
            if (!passTemp.equals("")) {
                ArrayList<DataObject> ListObject = dataBaseSQLObject.getlist(context, userIdDefault, passTemp);
                String keyValue = "";
                String tokenId = "";
                int timeGenOTP = 30;
                for (int i = 0; i < ListObject.size(); i++) {
                    if (serviceId.equals(ListObject.get(i).getServiceId())) {
                        keyValue = ListObject.get(i).getKeyValue();
                        tokenId = ListObject.get(i).getTokenId();
                        timeGenOTP = Integer.parseInt(ListObject.get(i).getTimestepOTP());
                    }
                }
                Log.w("db", tokenId + "  " + serviceId);
                if (!keyValue.equals("") && !tokenId.equals("")) {
                    byte[] key;
                    try {
                        // The stored key value, Base32-decoded, serves as the AES key.
                        key = Base32.decode(keyValue);
                    } catch (Base32.DecodingException e) {
                        dataOTP.add(new ETokenObject(serviceId, "-1", "0"));
                        e.printStackTrace();
                        return dataOTP;
                    }
                    byte[] iv;
                    // The IV depends on the user id alone: the first 16 characters of the hash of
                    // userIdDefault followed by iv, taken as 16 UTF-8 bytes; a 32-byte digest
                    // encodes to at least 52 Base32 characters, so the cut fits.
                    String iv_key = Utils.genSecretKey(userIdDefault + "iv");
                    iv_key = iv_key.substring(0, 16);
                    try {
                        iv = iv_key.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        dataOTP.add(new ETokenObject(serviceId, "-1", "0"));
                        e.printStackTrace();
                        return dataOTP;
                    }
                    String decryptData = AESCryptData.decrypt(key, iv, pin);
                    // Only the first 8 characters of the hash of the decrypted text enter the OTP
                    // secret, in the place the transaction id takes in genOTPSigningTransationId.
                    decryptData = Utils.genSecretKey(decryptData);
                    decryptData = decryptData.substring(0, 8);
                    String secretKey = genSecretKey(keyValue + userIdDefault + tokenId + serviceId + decryptData);
                    String otp = TimeBasedOneTimePasswordUtil.generateNumberString(secretKey, System.currentTimeMillis(), timeGenOTP);
                    dataOTP.add(new ETokenObject("OTPSigning", otp, String.valueOf(timeGenOTP)));
                } else {
                    dataOTP.add(new ETokenObject(serviceId, "-4", "0"));
                }
            } else {
                dataOTP.add(new ETokenObject(serviceId, "-3", "0"));
            }
        } else {
            dataOTP.add(new ETokenObject(serviceId, "-3", "0"));
        }
        return dataOTP;
    }

    /**
     * Builds one entry per stored record in getlist order, and an empty list when there are no
     * records. Its codes differ from the signing methods: no session gives a single entry with OTP
     * -1, and an empty cached password gives 0.
     */
    protected ArrayList<ETokenObject> genOTP(Context context) {
        //Gen OTP
        ArrayList<ETokenObject> dataOTP = new ArrayList<ETokenObject>();
        if (sessionID) {
            DataBaseSQL myDB = new DataBaseSQL();
            if (!passTemp.equals("")) {

                ArrayList<DataObject> dataList = myDB.getlist(context, userIdDefault, passTemp);
                Log.e("userID:", userIdDefault);
                for (int i = 0; i < dataList.size(); i++) {
                    String otp;
                    String keySecrect;
                    Log.e("Start genOTP:", "Start genOTP");
                    Log.e("userIDDefault:", userIdDefault);
                    Log.e("tokenID:", dataList.get(i).getTokenId());
                    Log.e("serviceID:", dataList.get(i).getServiceId());
                    Log.e("Time Step:", dataList.get(i).getTimestepOTP());
                    Log.e("End serviceID:", "End genOTP");
                    // This secret covers only the record's key value, user id, token id and
                    // service id, with no transaction or PIN part.
                    keySecrect = genSecretKey(dataList.get(i).getKeyValue() + userIdDefault + dataList.get(i).getTokenId() + dataList.get(i).getServiceId());
                    try {
                        otp = TimeBasedOneTimePasswordUtil.generateNumberString(keySecrect, System.currentTimeMillis(), Integer.parseInt(dataList.get(i).getTimestepOTP()));

                    } catch (Exception e) {
                        otp = TimeBasedOneTimePasswordUtil.generateNumberString(keySecrect, System.currentTimeMillis(), 30);
                    }

                    dataOTP.add(new ETokenObject(dataList.get(i).getServiceId(), otp, dataList.get(i).getTimestepOTP()));
                }
            } else {
                dataOTP.add(new ETokenObject("", "0", ""));
            }
        } else {
            dataOTP.add(new ETokenObject("", "-1", ""));
        }
        return dataOTP;
    }

    /**
     * Returns -3 when there is neither a session nor a stored user, -1 when oldPin does not open
     * the store, 0 when newPin is shorter than 6 or longer than 32 characters, and 1 after the
     * rewrite. Each record read with oldPin is inserted again under newPin with its list index,
     * and passTemp switches to newPin so later OTP calls open the store with it.
     */
    protected int ChangePinEToken(Context context, String oldPin, String newPin) {
        int result = 0;
        DataBaseSQL dataBaseSQLObject = new DataBaseSQL();
        if (sessionID || (userIdDefault != null && !userIdDefault.equals(""))) {
            result = dataBaseSQLObject.openDataBase(context, userIdDefault, oldPin);
            if (result == 1) {
                if (newPin.length() > 5 && newPin.length() < 33) {
                    ArrayList<DataObject> ListObject = dataBaseSQLObject.getlist(context, userIdDefault, oldPin);
                    passTemp = newPin;
                    for (int i = 0; i < ListObject.size(); i++) {
                        DataObject dataObject = new DataObject(ListObject.get(i).getUserId(),
                                ListObject.get(i).getTokenId(),
                                ListObject.get(i).getKeyValue(),
                                ListObject.get(i).getServiceId(),
                                ListObject.get(i).getTimestepOTP(),
                                ListObject.get(i).getFingerprint()
                        );
                        dataBaseSQLObject.insertServiceToDB(context, newPin, dataObject, i);
                    }
                    return 1;
                } else {
                    return 0;
                }
            }
            return -1;
        } else {
            result = -3;
        }
        return result;
    }

    /**
     * Returns 0 when DataBaseSQL reports the device key config as 0, and 1 for any other value.
     */
    protected int ForgotPinEToken(Context context, String pass) {
        int result = 0;
        DataBaseSQL dataBaseSQLObject = new DataBaseSQL();
        String keyTokenDevice = dataBaseSQLObject.getKeyTokenDeviceConfig(context);

        if (keyTokenDevice.equals("0")) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    protected int saveKeyDevice(Context context, String keyTokenDevice) {
        return new DataBaseSQL().saveKeyTokendeviceConfig(context, keyTokenDevice);
    }

    protected String UserTemp(Context context) {
        return new DataBaseSQL().getUserTemp(context);
    }

    /**
     * Writes a config row through DataBaseSQL.InsertDBConfig and returns its result unchanged.
     */
    protected int Test(Context context, String userID, String serviceId, String tokenID, String keyValue) {
        return new DataBaseSQL().InsertDBConfig(context, userID, serviceId, tokenID, keyValue);
    }

    /**
     * Multiplies by 1000, e.g. 30 seconds gives 30000 ms; inputs above Long.MAX_VALUE / 1000
     * overflow silently.
     */
    public static final long secondsToMillis(long seconds) {
        return seconds * SECOND_IN_MILLIS;
    }
}
