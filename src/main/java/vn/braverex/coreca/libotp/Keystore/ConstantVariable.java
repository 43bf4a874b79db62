/*
 * Holds the shared constants of the token manager: the keystore alias, paths under the app's data
 * directory, service hosts, millisecond intervals, and integer or string codes for web-service
 * results, token states, operations and unlock kinds. Several code groups reuse the same numbers,
 * so a value only has meaning inside the group it was read from. CryptoFile reads ALIAS,
 * BKAVCA_ETOKEN_FOLDER, ALLOWED_CHARACTERS and UTIL_LOG from here.
 */
package vn.braverex.coreca.libotp.Keystore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConstantVariable {

    /**
     * CryptoFile uses this as the AndroidKeyStore alias for the AES key on API 23 and up, and for
     * the RSA wrapping pair below that. Changing it makes getSecretKey find no key, so data
     * already encrypted under the old alias can no longer be decrypted.
     */
    public static final String ALIAS = "BkavCA";
    public static final String APP_DATA_PATH = "/data/data/com.bkav.bkavcatokenmanager";
    public static final String CRYPTO_LIBRARY = "crypto.so.1.0.2";

    public static final String LOG_TAG = "ETOKEN MANAGER";

    public static final String ETK_LOG_TAG = "EToken Manager";

    public static final String EXTEND_TAG = "EXTEND MANAGER";

    public static final String URL = "service.tokenca.example";

    public static final String CERT_SSL_DOMAIN = "servicebeta.tokenca.example";

    public static final int ACTIVE = 1;

    /**
     * FILE_CERT, PATH_TEMP, FD_FILE and APP_LOG spell this folder out as literals instead of
     * building on it. Changing this value therefore moves BKAVCA_ETOKEN_FOLDER but none of those
     * four files.
     */
    public static final String BKAVCA_FOLDER = "/data/data/com.bkav.bkavcatokenmanager/bkavcaetoken";

    public static final int MAX_NUMBER_OF_CERT = 15;

    /**
     * Begins with a slash, so it can be appended directly onto a directory path with no separator
     * added.
     */
    public static final String NAME_SYNC_FILE = "/sync.log";

    public static final String FILE_CERT = "/data/data/com.bkav.bkavcatokenmanager/bkavcaetoken/certSave.xml";

    public static final String PATH_TEMP = "/data/data/com.bkav.bkavcatokenmanager/bkavcaetoken/temp.xml";

    public static final String FD_FILE = "/data/data/com.bkav.bkavcatokenmanager/bkavcaetoken/fdFile.txt";

    public static final String APP_LOG = "/data/data/com.bkav.bkavcatokenmanager/bkavcaetoken/MyLog.txt";

    public static final String LIB_DATA_PATH = "/data/data/com.bkav.bkavcatokenmanager/lib";

    /**
     * Built from LIB_DATA_PATH, so it follows any change to that directory.
     */
    public static final String PKCS11_ETOKEN_LIBRARY = LIB_DATA_PATH + "/libpkcs11etoken.so";

    public static final String ETOKEN_CONFIG_FILE = "bkavcaetoken.conf";

    // khai bao chuoi xac nhan dang ky thanh cong hay khong
    public static final String WS_CODE_SUCCESS = "10";
    /**
     * String forms of the result codes: WS_CODE_SUCCESS "10" equals
     * String.valueOf(WS_SUCCESS_CODE).
     */
    public static final String WS_CODE_ERROR = "21";

    /**
     * CryptoFile.cryptoFileEToken walks this folder. It takes one subfolder and encrypts or
     * decrypts the files directly inside it.
     */
    public static final String BKAVCA_ETOKEN_FOLDER = BKAVCA_FOLDER + "/Tokens";

    public static final int LOST_CERT_INFO = 4;

    public static final int TIMES_REPEAT = 10;

    // 5 minutes
    public static final int TIME_WAIT_STOP_SERVICE = 5 * 60 * 1000;

    /**
     * 15 * 1000 gives 15,000 ms. TIME_SMS below is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. That
     * product is computed in int arithmetic before widening to long, and it fits because it is
     * below 2,147,483,647.
     */
    public static final int TIME_TO_CALL_SERVICE_ON_CREATE = 15 * 1000;

    // 3 days
    public static final long TIME_SMS = 3 * 24 * 60 * 60 * 1000;

    /**
     * Token types are Strings, so compare them with equals, not ==.
     */
    public static final String ETK_TOKEN_TYPE_ETOKEN = "1";
    public static final String ETK_TOKEN_TYPE_NORMAL_TOKEN = "2";

    /**
     * Small result categories, separate from WS_SUCCESS_CODE, which is the numeric form of
     * WS_CODE_SUCCESS.
     */
    public static final int WS_ERROR = 2;
    public static final int WS_ERROR_EXCUTE = 3;
    public static final int WS_SUCCESS = 1;
    public static final int WS_SUCCESS_CODE = 10;
    public static final String WS_SUCCESS_MESSAGE = "Success";
    // Type validate

    public static final int BY_PHONE = 1;
    public static final int BY_EMAIL = 2;
    public static final int BY_EMAIL_AND_PHONE = 3;

    public static final String ETK_DEVICE_TYPE_PC = "PC";
    public static final String ETK_DEVICE_TYPE_MOBLIE = "Mobile";

    // definition error token
    public static final int ETK_GENNERAL_ERROR = 0;
    /**
     * Values 2 and 3 also appear below as ETK_HAVE_CERT and ETK_NOTHING. A switch over these ints
     * therefore cannot list both names of such a pair as separate cases, because Java rejects
     * duplicate case labels.
     */
    public static final int ETK_WAITING_CERT = 1;
    public static final int ETK_NOT_EXISTS = 2;
    public static final int ETK_SESSION_NULL = 3;
    public static final int ETK_TOKEN_LOCKED = 5;
    public static final int ETK_USERPIN_LOCKED = 6;
    public static final int ETK_SOPIN_LOCKED = 7;
    public static final int ETK_HAVE_CERT = 2;
    public static final int ETK_NOTHING = 3;
    public static final int ETK_OK = 8;
    /**
     * PIN lengths: 8 for the user PIN, 12 for the SO PIN.
     */
    public static final int ETK_USER_PIN_LENGH = 8;
    public static final int ETK_SO_PIN_LENGH = 12;

    // Check code
    public static final int ETK_TOKEN_LOCK_SUCCESS = 0;
    public static final int ETK_TOKEN_LOCK = 1;
    public static final int ETK_TOKEN_JUST_UNLOCK = 2;

    public static final String SWITCH_DEVIDE_LOG = "Switch devide";

    /**
     * Operation codes overlap in places: EXTEND and RENEWAL_SERVICE are both 2, RENEW and
     * LOCK_USB_TOKEN are both 4, and UNLOCK and UNLOCK_USB_TOKEN_BYBKAV are both 5. The same
     * duplicate-case rule applies.
     */
    public static final int UNLOCK = 5;
    public static final int UPDATE_TOKEN = 6;
    public static final int TRANFER_FILE_ETOKEN = 7;
    public static final int CHECK_NOTIFICATION = 8;
    public static final int SWITCH_DEVICE_CONFIRM = 9;
    public static final int COMPLETE_IMPORT_REGISTER_EXTEND = 10;
    public static final int COMPLETE_UNLOCK_PIN = 11;
    public static final int CHECK_CODE = 12;
    public static final int RENEW = 4;
    public static final int REVOKE = 3;
    public static final int EXTEND = 2;
    public static final int RENEWAL_SERVICE = 2;
    public static final int LOCK_USB_TOKEN = 4;
    public static final int UNLOCK_USB_TOKEN_BYBKAV = 5;
    public static final int GENERATE_CERT_WITH_CSR = 41;
    // ID notification
    public static final int ID_NOTIFICATION = 0;

    public static final int CHECK_CUSTOMER_INFO = 111;
    public static final int REQUEST_UNLOCK_TOKEN = 110;
    public static final int UPDATE_CUSTOMER_INFO = 112;

    public static final int REQUEST_UNLOCK_AUTO = 113;
    public static final int REQUEST_UNLOCK_AUTO_DATA = 114;

    public static final String UTIL_LOG = "Util";

    // Activity log
    public static final String UNLOCK_ACTIVITY_LOG = "UNLOCK";

    public static final String SERVICE_LOG = "SERVICE_LOG";

    public static final String REGISTER_ACTIVITY_LOG = "Register activity";

    public static final String REREGISTER_ACTIVITY_LOG = "Re_Register activity";

    public static final String ADD_CERT_CLASS_LOG = "Add cert";

    /**
     * 62 characters: 10 digits, 26 lowercase and 26 uppercase letters. CryptoFile.randomString
     * picks each position uniformly from them, so a string of length n has 62^n possible values.
     */
    public static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";

    // OTG STORAGE
    public static final String USB_OTG = "Usb";

    // Using for check renewal certificate
    public static final int RENEWAL_CERTIFICATE = 1;
    public static final int RENEWAL_CERTIFICATE_1 = 2;
    public static final int REGISTER_NEW_CERTIFICATE = 5;

    // Define manufacture usb token
    public static final Map<String, String> USB_MANUFACTURE = Collections.unmodifiableMap(new HashMap<String, String>() {{
        // Keys are lowercase, so a lookup must lowercase the manufacturer name first. Two keys map
        // to the same "/storage/usbotg/" path. The unmodifiable wrapper makes put or remove throw
        // UnsupportedOperationException.
        put("xiaomi", "/storage/usbotg/");
        put("lg", "/storage/USBstorage1/");
        put("samsung", "/storage/UsbDriveA/");
        put("moto", "/storage/usbdisk/");
        put("sony", "/storage/usbotg/");
        put("htc", "/storage/usb/");
        put("oppo", "/storage/UDiskA/");
    }});

    /**
     * UNLOCK_AUTO, UNLOCK_NORMAL and UNLOCK_GET_SOPIN take 50 to 52, apart from the kinds numbered
     * 1 to 3. UNLOCK_USB_TOKEN and UNLOCK_SOPIN share the value 3.
     */
    public static final int UNLOCK_AUTO = 50;
    public static final int UNLOCK_USER_PIN = 1;
    public static final int UNLOCK_USB_TOKEN = 3;
    public static final int UNLOCK_SOPIN = 3;

    public static final int UNLOCK_NORMAL = 51;
    public static final int UNLOCK_GET_SOPIN = 52;
}
