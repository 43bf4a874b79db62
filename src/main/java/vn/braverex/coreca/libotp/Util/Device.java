package vn.braverex.coreca.libotp.Util;

import android.os.Build;

/**
 * Names the device a token is registered on.
 */
public class Device {
    public static String DeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
