/*
 * Client for an eToken one-time-password service. It registers a user's token with a remote
 * service, saves push keys, verifies OTPs and deactivates tokens, and forwards local PIN,
 * fingerprint and OTP work to Utils. Remote calls go through Webservices, whose execute(...).get()
 * makes each method wait for the reply before turning it into an integer code. State is shared
 * through statics: serviceUrl is set by registerEtoken and read by the calls that take no URL, and
 * Utils.userIdDefault, Utils.dataObject and Utils.sessionID are read or overwritten here. Stored
 * token records come from DataBaseSQL.
 */
package vn.braverex.coreca.libotp;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import vn.braverex.coreca.libotp.Util.DataObject;
import vn.braverex.coreca.libotp.Util.Device;
import vn.braverex.coreca.libotp.Util.ETokenObject;

public class AuthenticatorClient {

    private Utils utils = new Utils();
    /**
     * Set only by registerEtoken (also reached through addServiceToEToken), so savePushTokenKey,
     * VerifyOTP2RegisterService and RegisterPinToken need a prior registration in this process.
     */
    private static String serviceUrl = "";
    public static String dataSSL;
    private static String passwordUser = "";

    /**
     * Stores the value in the static dataSSL, which is shared by every instance. Returns 1, or -1
     * for null, in which case the old value stays.
     */
    public int SetSSL(String dataSSLNew) {
        if (dataSSLNew != null) {
            dataSSL = dataSSLNew;

            return 1;
        } else {
            return -1;
        }

    }

    public int registerEtoken(String URLSevices, String userId, String password,
                              String serviceId) {
        String result = "";
        serviceUrl = URLSevices;
        // Device info is sent Base64 encoded without padding, with its bytes taken in the platform
        // default charset.
        String DeviceInfo = Base64.encodeToString(Device.DeviceInfo().getBytes(), Base64.NO_PADDING);
        passwordUser = password;
        try {
            result = new Webservices().execute("register", URLSevices, "urn:registerEToken",
                    "registerEToken", userId, password, serviceId, DeviceInfo
            ).get();
            Log.e("result Excute", result);
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = "-10";
        } catch (ExecutionException e) {
            e.printStackTrace();
            result = "-11";
        }
        // Codes: -10 if the wait was interrupted, -11 if the request threw, -1 for an empty reply;
        // otherwise the reply is parsed as an integer, so a reply of "0" returns 0.
        if (result.equals("")) {
            return -1;
        } else {
            return Integer.parseInt(result);
        }
    }

    public int savePushTokenKey(String pushTokenKey) {
        // The reply string is not used; only interruption (-10) and a thrown request (-11) are
        // reported directly.
        Webservices webservices = new Webservices();
        try {
            webservices.execute("savePushTokenKey", serviceUrl, "urn:savePushTokenKey",
                    "savePushTokenKey", pushTokenKey).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -10;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return -11;
        }
        // Webservices.errocode now holds this request's code, -10 if it failed.
        return Webservices.errocode;
    }

    public int deactiveService(Context context, String URLSevices, String pin, String serviceId) {
        String result = "";

        // A PIN login for the default user must return 1 before any record is read; otherwise the
        // method returns -1, the same code as an empty server reply.
        if (new Utils().LoginEtoken(context, Utils.userIdDefault, pin) == 1) {
            String otp = "";
            String tokenId = "";
            ArrayList<DataObject> list = new DataBaseSQL().getlist(context, Utils.userIdDefault, pin);
            // Every record whose serviceId matches recomputes the OTP and overwrites
            // Utils.userIdDefault, so among duplicates the last match wins. With no match, otp
            // stays empty and the method returns -5.
            for (int i = 0; i < list.size(); i++) {
                if (serviceId.equals(list.get(i).getServiceId())) {
                    Utils.userIdDefault = list.get(i).getUserId();
                    tokenId = list.get(i).getTokenId();
                    // The seed joins keyValue, userId, tokenId and serviceId with no separator, so
                    // "K1", "u2", "t3" and "s4" give "K1u2t3s4". RegisterPinToken builds the same
                    // seed.
                    String seed = list.get(i).getKeyValue() + Utils.userIdDefault + list.get(i).getTokenId()
                            + list.get(i).getServiceId();

                    String secretKey = Utils.genSecretKey(seed);
                    long time = System.currentTimeMillis();
                    // The time step is read from the stored record as a decimal string.
                    otp = TimeBasedOneTimePasswordUtil.generateNumberString(secretKey, time, Integer.parseInt(list.get(i).getTimestepOTP()));
                }
            }


            // An OTP shorter than six characters counts as a failure to generate one.
            if (otp.equals("") || otp.length() < 6) {
                return -5;
            } else {
                try {
                    result = new Webservices().execute(
                            "deactiveEToken", URLSevices, "urn:deactiveEToken",
                            "deactiveEToken", Utils.userIdDefault, otp,
                            tokenId, serviceId).get();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    result = "-10";
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    result = "-11";
                }
                // Codes as in registerEtoken: -10, -11, -1 for an empty reply (no server), else
                // the server's number.
                return result.equals("") ? -1 : Integer.parseInt(result);
            }
        } else {
            return -1;
        }

    }

    public int deactiveEToken(Context context, String URLSevices, String pin) {
        String result = "";

        // Same flow as deactiveService without a service filter: it expects at least one stored
        // record, uses the first, and sends an empty serviceId.
        if (new Utils().LoginEtoken(context, Utils.userIdDefault, pin) == 1) {
            String otp = "";

            String tokenId = "";
            ArrayList<DataObject> list = new DataBaseSQL().getlist(context, Utils.userIdDefault, pin);

            Utils.userIdDefault = list.get(0).getUserId();
            tokenId = list.get(0).getTokenId();
            String seed = list.get(0).getKeyValue() + Utils.userIdDefault + list.get(0).getTokenId()
                    + list.get(0).getServiceId();

            String secretKey = Utils.genSecretKey(seed);
            long time = System.currentTimeMillis();
            otp = TimeBasedOneTimePasswordUtil.generateNumberString(secretKey, time, Integer.parseInt(list.get(0).getTimestepOTP()));


            if (otp.equals("") || otp.length() < 6) {
                return -5;
            } else {
                try {
                    result = new Webservices().execute(
                            "deactiveEToken", URLSevices, "urn:deactiveEToken",
                            "deactiveEToken", Utils.userIdDefault, otp,
                            tokenId, "").get();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    result = "-10";
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    result = "-11";
                }
                return result.equals("") ? -1 : Integer.parseInt(result);
            }
        } else {
            return -1;
        }

    }


    public int VerifyOTP2RegisterService(String otp) {
        String result = "";
        // An empty OTP returns -3 without a request. A failed wait leaves result empty, so here it
        // returns -1 rather than -10 or -11.
        if (otp.equals("") || otp.isEmpty()) {
            return -3;
        } else {
            try {
                result = new Webservices().execute(
                        "verify", serviceUrl, "urn:verifyOTP2RegisterService",
                        "verifyOTP2RegisterService", otp
                ).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (result.equals("")) {
                return -1;
            } else {
                return Integer.parseInt(result);
            }
        }
    }

    public int RegisterPinToken(Context context, String pin, boolean flag) {
        DataBaseSQL dataBaseSQL = new DataBaseSQL();
        // Utils.dataObject must already hold the token record being saved, because every field
        // sent comes from it.
        String seed = Utils.dataObject.getKeyValue() + Utils.dataObject.getUserId() +
                Utils.dataObject.getTokenId() + Utils.dataObject.getServiceId();
        String secretKey = Utils.genSecretKey(seed);
        long time = System.currentTimeMillis();
        // Unlike the deactivate calls, this OTP uses a fixed step argument of 30 instead of the
        // record's own.
        String resultOTP_timePin = TimeBasedOneTimePasswordUtil.generateNumberString(secretKey, time, 30);
        Utils.userIdDefault = Utils.dataObject.getUserId();
        Log.w("RegisterPinToken", Utils.dataObject.getUserId());
        Log.w("RegisterPinToken", Utils.dataObject.getTokenId());
        Log.w("RegisterPinToken", Utils.dataObject.getServiceId());
        String token = dataBaseSQL.getKeyTokenDeviceConfig(context);
        // A null or empty stored device key is replaced by the literal "null data" before sending.
        if (token == null || token.isEmpty()) {
            token = "null data";
        }

        String result = "";
        try {
            String dataObjectJson = new Gson().toJson(Utils.dataObject);
            Log.w("dataObject", Utils.dataObject.toString());
            result = new Webservices().execute("saveTokenData", serviceUrl,
                    "urn:saveTokenData", "saveTokenData",
                    Utils.userIdDefault, Utils.dataObject.getTokenId(),
                    resultOTP_timePin, token, dataObjectJson, Utils.dataObject.getServiceId()).get();
            Log.w("time otp", result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Only a reply of "0" leaves Webservices.dataResult as the request set it. Any other
        // reply, including an empty result after a failed wait, resets it to "30".
        switch (result) {
            case "0":
                Log.w("time otp", Webservices.dataResult);
                break;
            default:
                Webservices.dataResult = "30";
                break;
        }
        // The return reflects only the local step: with flag true it is 1 whatever the server
        // replied; otherwise it is RegisterTokenNoFingerprint's code for the PIN.
        int FailResult = 1;
        if (!flag) {
            FailResult = utils.RegisterTokenNoFingerprint(context, pin);
        }

        return FailResult;
    }

    /**
     * This and the following wrappers forward to the Utils instance held in utils and return its
     * codes or lists unchanged.
     */
    public int LoginPinEtoken(Context context, String userId, String Pin) {

        return utils.LoginEtoken(context, userId, Pin);
    }

    public int LoginFingerEtoken(Context context, String userId) {
        return utils.LoginFingerEtoken(context, userId);
    }

    public int LogoutEToken() {
        return utils.LogoutEToken();
    }


    public int addServiceToEToken(
            Context context, String URLSevices, String password, String ServiceId) {
        // Adding a service reuses registration for the current default user and needs
        // Utils.sessionID set and a non-null user. It also replaces serviceUrl and passwordUser.
        if (Utils.sessionID && Utils.userIdDefault != null) {
            return registerEtoken(URLSevices, Utils.userIdDefault, password, ServiceId);
        } else {
            return -1;
        }
    }

    /**
     * The plain OTP list takes no user or PIN, unlike the two signing variants below.
     */
    public ArrayList<ETokenObject> genOTP(Context context) {

        return utils.genOTP(context);
    }


    public ArrayList<ETokenObject> genOTPSigningQRCode(Context context, String userName, String Pin) {

        return utils.genOTPSigningQRCode(context, userName, Pin);
    }

    public ArrayList<ETokenObject> genOTPSigningTransationId(Context context, String userName, String Pin) {

        return utils.genOTPSigningTransationId(context, userName, Pin);
    }


    public int ChangePinEToken(Context context, String OldPin, String NewPin) {

        return utils.ChangePinEToken(context, OldPin, NewPin);
    }

    public int SavekeyDevice(Context context, String key) {

        return utils.saveKeyDevice(context, key);
    }

    public int FogetPinEToken(Context context, String username) {
        return utils.ForgotPinEToken(context, username);
    }

    /**
     * Passes all five arguments to Utils.Test and returns its code.
     */
    public int test(Context context, String pin, String password, String mobileToken, String userId) {

        return utils.Test(context, pin, password, mobileToken, userId);
    }

}
