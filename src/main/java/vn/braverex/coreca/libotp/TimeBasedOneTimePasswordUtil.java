package vn.braverex.coreca.libotp;

import java.security.GeneralSecurityException;

/**
 * The 6-digit RFC 6238 one-time password of a Base32 secret, from the two-factor-auth library.
 */
public class TimeBasedOneTimePasswordUtil {
    private static final int OTP_DIGITS = 6;

    public static String generateNumberString(String base32Secret, long timeMillis, int timeStepSeconds) {
        try {
            return com.j256.twofactorauth.TimeBasedOneTimePasswordUtil.generateNumberString(
                    base32Secret, timeMillis, timeStepSeconds, OTP_DIGITS);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
