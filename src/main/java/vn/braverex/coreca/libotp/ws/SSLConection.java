/*
 * Installs process-wide HTTPS defaults that accept a connection only when the host and the server
 * certificate's CN equal one fixed value and the presented chain links to a matching trust
 * certificate. allowSSL registers a HostnameVerifier and a TLS socket factory on
 * HttpsURLConnection. After each handshake, the verifier converts the peer chain, stores it in a
 * shared static list and hands it to verifyCert. verifyCert checks the leaf CN, validity dates and
 * signatures link by link, then gets candidate anchors from getTrustAnchorsByCN, which reads
 * embedded text or the platform trust store depending on SDK level.
 */
package vn.braverex.coreca.libotp.ws;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.cert.CertificateEncodingException;

public class SSLConection {
    /**
     * Compared twice: case-insensitively against the requested host name in the verifier, and
     * exactly against the leaf certificate's CN in verifyCert.
     */
    public static final String CERT_SSL_DOMAIN = "203.0.113.10";
    static String LOG_TAG = "eToken ERROR";

    /**
     * Bridges the legacy javax.security.cert type returned by SSLSession.getPeerCertificateChain
     * to java.security.cert by re-encoding and re-parsing it; returns null when either step
     * throws.
     */
    public static X509Certificate convertToX509Certificate(javax.security.cert.X509Certificate cert) {
        X509Certificate x509Cert = null;
        try {
            // DER bytes of the legacy certificate; re-reading them through a CertificateFactory
            // yields an equivalent java.security.cert.X509Certificate.
            byte[] certbuffer = cert.getEncoded();

            ByteArrayInputStream bais = new ByteArrayInputStream(certbuffer);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            x509Cert = (X509Certificate) factory.generateCertificate(bais);

        } catch (CertificateEncodingException e) {
            // Không chuyển đổi được thì trả về null
        } catch (CertificateException ce) {
            // Không chuyển đổi được thì trả về null
        }
        return x509Cert;

    }

    /**
     * Overwritten on every verify call with the latest peer chain, leaf first; shared by all
     * connections because it is static.
     */
    private static ArrayList<X509Certificate> certsHTTPs;

    /**
     * Must run before the HttpsURLConnection objects it should affect are created, since only the
     * static defaults are changed.
     */
    public static void allowSSL() {
        //Lấy danh sách các chứng chỉ trong server trả về khi SSL
        //Có vai trò so khớp chuỗi chứng chỉ dùng để kiểm tra có tin cậy được không hay không.
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // Rejects any host other than CERT_SSL_DOMAIN before looking at certificates, so a
                // chain valid for another name is never examined.
                if (s == null || !CERT_SSL_DOMAIN.equalsIgnoreCase(s)) {
                    return false;
                }
                try {

                    // getPeerCertificateChain throws SSLPeerUnverifiedException when the peer sent
                    // no verified chain, which the catch below turns into a rejection.
                    ArrayList<javax.security.cert.X509Certificate> peerCertificates = new ArrayList<>(
                            Arrays.asList(sslSession.getPeerCertificateChain()));
                    // A fresh list per handshake, so certificates from an earlier connection never
                    // mix into this check.
                    certsHTTPs = new ArrayList<X509Certificate>();
                    for (int i = 0; i < peerCertificates.size(); i++) {
                        X509Certificate certificate = convertToX509Certificate(peerCertificates.get(i));
                        certsHTTPs.add(certificate);
                    }

                    // The verifier's answer is exactly verifyCert's; returning false makes
                    // HttpsURLConnection abort the connection.
                    return verifyCert(certsHTTPs);
                } catch (SSLPeerUnverifiedException e) {
                    Log.e(LOG_TAG, e.getMessage());
                    return false;
                }

            }
        };

        try {
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the installed providers' defaults,
            // so the normal platform chain validation still runs during the handshake before the
            // verifier is called.
            context.init(null, null, new SecureRandom());
            // If either exception above is thrown, the verifier is still installed but the default
            // socket factory stays unchanged.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            Log.e("allowSSL", e.toString());
        } catch (KeyManagementException e) {
            Log.e("allowSSL",e.toString());
        }
    }

    /**
     * Cắt lấy key có trong trường SubjectDN
     */
    public static String cutElementFromSubjectDN(String subjectDN, String key) {
        // Example: subjectDN "CN=host, O=Org" with key "CN" splits on "CN=" to get "host, O=Org",
        // then on "," to get "host". The presence test ignores case, but the split uses key as
        // given; returns null when the key text does not appear at all.
        if (subjectDN.toLowerCase().contains(key.toLowerCase())) {
            return subjectDN.split(key + "=")[1].split(",")[0];
        } else {
            return null;
        }
    }

    //////////////////////////////////////////
    //Hàm Kiểm tra chuỗi chứng chỉ có sinh ra một domain tin cậy hay không
    //Trả về true: là tin cậy
    ////            false: không tin cậy.
    ////////////////////////////////////////////

    private static boolean verifyCert(ArrayList<X509Certificate> certificates) {
        //Kiểm tra xem có Matching với Domain tin cậy hay không
        if (certificates.size() != 0) {
            // Index 0 is the server's own certificate, the order getPeerCertificateChain provides.
            X509Certificate serverCert = certificates.get(0);
            String cNServer = cutElementFromSubjectDN(serverCert.getSubjectDN().toString(), "CN");
            // The leaf CN must match the constant exactly, case included.
            if (!cNServer.equals(CERT_SSL_DOMAIN)) {
                return false;
            }
        } else {
            // An empty chain is rejected outright.
            return false;
        }
        //Kiểm tra danh sach chứng chỉ có đang trong được ký bởi danh sách chứng chỉ khác hay không
        for (int i = 0; i < certificates.size(); i++) {
            // Every certificate except the last is checked against its successor: for [leaf,
            // intermediate], i = 0 verifies the leaf's signature with the intermediate's public
            // key.
            if (i + 1 < certificates.size()) {
                X509Certificate cer = certificates.get(i);
                X509Certificate issuerCert = certificates.get(i + 1);
                try {
                    // checkValidity throws when the current time falls outside the certificate's
                    // validity dates, and any such failure ends the check with false.
                    cer.checkValidity();
                    cer.verify(issuerCert.getPublicKey());
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                    return false;
                }
            } else {
                // Last element of the chain: it has no successor, so its signer must be found
                // among the anchors.
                X509Certificate cer = certificates.get(i);
                try {
                    cer.checkValidity();
                } catch (Exception e) {
                    Log.e(LOG_TAG, " " + e.getMessage());
                    return false;
                }
                // Anchors are chosen by matching their subject CN to this certificate's issuer CN;
                // only the name is compared here, the signature check follows.
                ArrayList<X509Certificate> anchors = getTrustAnchorsByCN(
                        cutElementFromSubjectDN(
                                cer.getIssuerDN().toString(),
                                "CN"
                        )
                );
                // A null list comes from an exception inside getTrustAnchorsByCN and is treated
                // like no match.
                if (anchors != null && anchors.size() != 0) {
                    for (int j = 0; j < anchors.size(); j++) {
                        X509Certificate trusCert = anchors.get(j);
                        try {
                            trusCert.checkValidity();
                            // The first anchor that is itself within its dates and whose public
                            // key verifies the signature accepts the whole chain; a failing anchor
                            // only moves on to the next.
                            cer.verify(trusCert.getPublicKey());
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // No anchor verified the last certificate, so the chain is rejected.
                return false;
            }
        }

        // The loop always returns at its final element, and an empty list returned earlier, so
        // this only satisfies the compiler.
        return false;
    }

    /**
     * Đọc file
     */
    public static String readFiletoString(File file) {
        Log.i("Util", "read file in " + file.getAbsolutePath());

        // A missing file yields null without opening anything; try-with-resources closes the
        // reader on both success and IOException.
        if (file.exists()) {
            // FileReader decodes with the platform default charset.
            try (FileReader fileRea = new FileReader(file)) {
                char[] buffer = new char[1024 * 8];
                StringBuffer strBuff = new StringBuffer();

                int bufferLength = -1;

                // read returns -1 at end of file, ending the loop; an empty existing file
                // therefore returns an empty string, not null.
                while ((bufferLength = fileRea.read(buffer)) > 0) {
                    // Only the filled part of the buffer is appended, so a short last read adds no
                    // stale characters.
                    strBuff.append(buffer, 0, bufferLength);
                }

                return strBuff.toString();
            } catch (IOException e) {
                Log.w(LOG_TAG, e.getMessage().toString());
                // Any read failure gives null, the same result as a missing file, so callers
                // cannot tell the two apart.
                return null;
            }
        }
        return null;
    }




    /////////////////////////////////////////////////
    ////Hàm lấy ra các hàm Anchor theo CN được chỉ định.
    /////////////////////////////////////////////////
    private static ArrayList<X509Certificate> getTrustAnchorsByCN(String CN) {
        // Returns certificates whose subject CN equals the argument; the list may be empty, and
        // null means an exception escaped to the outer catch.
        ArrayList<X509Certificate> arrayList = new ArrayList<>();
        try {
            // SDK_INT at or above ICE_CREAM_SANDWICH uses the embedded data; lower levels use the
            // system trust store.
            if (versionAndroid() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // The embedded text is decoded with Base64.DEFAULT into the pfx bytes.
                byte[] pfx = Base64.decode("MIISqQIBAzCCEmIGCSqGSIb3DQEHAaCCElMEghJPMIISSzCCBW8GCSqGSIb3DQEHAaCCBWAEggVcMIIFWDCCBVQGCyqGSIb3DQEMCgECoIIE+zCCBPcwKQYKKoZIhvcNAQwBAzAbBBTshz3VtyIAtk5naNJH2iAJxZ+PpAIDAMNQBIIEyMGxSYx5amoRu9JgC+4/KeYjGSIw85gGR0sIQrDMiyIVjNi0Nu1ZTSuPVpWpTWOPuCjf3pxr4KtKWgTrhaw95mABbbFxjPjp39l+bgSpCEKo6UByvzRc9HlSvuCD66g8/HU1EVflIp/7JWAdHFNRmTlrGXdYTdieSbXEa8RKsHIsm6ZqrBFibMyNi4eU5SSr1zw4OY9RFuEF9JhKbPCIayP+u5xxASNYg2M0HtpJyBt9UhOvJrGNS9PzJcINENr/KSWEs7jsfWGl2/rGsL0KGjigF2TMN1rTtgvijMMLSVN0Lyw6K0MdnfRqeuq8PoajvRY1JLMM7jzaIH/kQLwhI39zMuk/0ZkxWdk1hBTZfph+AeiVV5aRDYu+i59Mh+tb5zBTXpzhzEVCSgoj/3+n6RB5xLWq4DzFi7ifkDsjX14vEZrSfM9p96KGMKm1/C0tcEBHzTKXN/pVfjAmRSzTkhFOTLsF5F+aFq3DbfwZ+PW1TkdSAO5tFQ6i9izSc1XAxxSDGnu4FgJW1eo7yMOGrlsZPuU4ONH4uR3xoP3L6BnVSFZ/EK7hBXcBSlD+5p/lvI4EkPV8FiZ6HdiKVW+bmsqiczFmrZ3SvtDa/0m7+JsutSSLI++smmHTCHpqYnLnxaT7mtUjR2tMB4RF1fvDzPP5Q4f6yNtX61JpjnKhUYBVP3noIsH1kDmAA0xK+yBlNGAKBSLrbrlZbUiAiUrVjJM43ZJU40KI6V1//YHl1yasBM92iTc3qEtH9SIuOxeSo3qiseCpLnXDHYy2DzHi9SgJlHgzZj0AfAFMBN7iy7jihkcj3SI6u4DraMf7hi0XOgHbeaZ5jNtUObVP65+KBxh1VcrsQb3qy0uXQ6vBaBIJqwyfN3sXC8XNRBOIR1Zhhw+w3HOOJ39urmsUukB5ZSheByD4HiepazPyNOc9ji2zbh7JyiOWy12ccR4CwB9C0CEfuYolXuHMSVKjqEZgroxrv22rZZk6PsWbqnmw/lc7GKsEmZgXqQGQGRPVRZCDQvOMG1e5mnZaHlPihDGsK/2Ni7J+dIrnkWvuZ+FyDkLG/uv0FLlvqGQ/hHtIbl21ZtBvve07c1X2N9XQdJoxHqf4rFLbm/xDH+8Ii2YEAi9MRqtw3fPILX+ipG1J2DLD1aXMWXQKC1mzU/E8pYbYoxIGtKrLQzQskNWHhgHaDbC+mqv0DCmkHgebo/BJR42/EgPd788GqFFj1pPbUueEuiH2pOFTAU1+G+UUouMGXztwzHb2Sxprgr5Y7og6Pd0BdWjbUVWDHjf5PiB/bp80LaePvYRnfDCwySSpy36gpWD0wcn+azdqAbR4D1gpnk0jTbdPrt3W3JIa1BGlXgxFwzaUmN51WFR5T2vzaTYWVw3/CPnjEjK5a3yqilVrijWIBVF3Jvqd3CjiXXukDNUpRZz7Z0CTkqY0tSiO44vDT+/Cy1hf0S5ZFxNh/Fs6sM1gzmTJX9ClSVyjytAJiJ2XuLvssFB9dTCvI/V/cOt+MixEoYz7ZfKUCkhfvspDQvq1SxhEKqbUfe6SwD+fjy/T8gYrvqLiWdRiPVeSl7t+HnpAAs0Ee9gpnCP6oxoxsytJ+66rk2NZFdV2en0QIEmqPpxcvZGEzw2LgjFGMCEGCSqGSIb3DQEJFDEUHhIAYgBrAGEAdgAtAHQAZQBzAHQwIQYJKoZIhvcNAQkVMRQEElRpbWUgMTU1MDcxNDExMDQ1MzCCDNQGCSqGSIb3DQEHBqCCDMUwggzBAgEAMIIMugYJKoZIhvcNAQcBMCkGCiqGSIb3DQEMAQYwGwQU2Mz9wx1aZmmvywS2Papu8ANE+kwCAwDDUICCDIBisCeSGl/NlHVNSA4dMOBXjyeldmT95H+zkrt4qAXxkORGVy4Hi9D6MI8bQ6d3gbcPQuL/JWspLyrZSY0BtakevqJzroYRrY5+ZsydPSkxUFgzrodBh5pCfDCnOTjqqGIBlOgTeTWEU1whO1yvLd4cDQuoylMvmeOczrqIru+CT3oNxAuUnQzgfHZavb8ZFbQx7eoLqOEGgJp0DkYod6Zkw6pU/e/pzy6aF59kQZPhIcGZl47uI6rlX7wIpWKazqTnXv5p0Y3yfEV3E5ivON+EV5B4EMagrjqtwbXT8NoEiYH+n7t64bdKpKbAEHI353xwuiXV/hOveDRJLPt7WoL1bbqswHVJP9Cm6M3TQh6wLIdDVYkKtuTm+fHoLtKq1WutV/NNXFAn4bW2dSl/sNxJCE4zX2w9xirHhVo3wOijrz4156tCcKLEQS8go5FXrKibI1//UJY1QaDqtK3kLHFtiWDBer0Wmbm9tK2YRAinMsSdnKgO3MYY8xcFgePHuCc8rYG3WSxg6Jo5SdisavNhY9RCTnGA+qrdfVH9UXJoVPyhXblmNozo7HqlpzOeCd50zolovt5HWk1TZZH/nMdICpYUEeuQQ2JMZl6Ayf5ePwITKKzLEPDpo6FoRyLwHOaVYzLRD1TQ1+TK5KHhiEG+rx/w25ybJSns8XUJhmL2kU4XcLIxASqcpxMtT4jAko0DPrGeOUQL9u15ygmf7QrEFJfLjj7PZ0SY0jp6dnAHI6DllQeT5dH6BZzrzu/+nDTDRl+s9AWk1Gxac1iD4wzZymR3w+bknWDbQEf4/nQj7z8aBShdx9k/zskCDsadNFeARb7jWBoAB4A+KcvDOqlc6NQRnrZUxYxzUHQlND8hZvSQPLMQ0DmKs/1eIibgBk+ZPtm0rzYpTdtKOO22qIldKLwVBn9I+w5lCz7ckZqiA7S/6tYjfLoxXbVdhzz8egOIWmUQyUWXjfKVpTU5cuJJdL8zo50nDbCdwiJpl1cnRIzO9l/x4ZByQe6cqKwe0PN6oj6yQZ6T358GAhINnGMtAx+FZB1uDEJ17J+fsoGHtn9dxo+UFg36mWIb6PJQIQboaTAK70GPx6btB/YGYdveqlRzP6pgKzrEwSXt6LvThNVX99Hd8znjnKmd662i8sBUl2QPuRe9+y3WkHLgWKhxAAO46VkVvCfF+rjdrutMVFPrf0HcaAf5kSi/8w3nVlyz7kL3KbHJf3vJgWgHcjfzxG2MorgPddFuLOaC14BZgvyIahwQHfz+K23EKXzCm7wkJpvooFlJ97E0V38yhynxq1XPgKBZMawku1YqW3pe6sGZwmJnbT6QS7byd9SyoZMJbWVzhjg1tRmsz807PH0BzEwVuJDJwOAZjbm+LQjNiBncqwXz2+VKsLOL1pwRmhZdSeGsN0+KdbNf0kYN3sHMyyrg/VsBn4vawvzdjEkPoQaqTwCIuSorEEhUagtzf+P0FUR4XazVuAo7+DqDoHdYf2D2Li9xHcJzmANwH/GZOoU/tIzJEcsR6kRE6UJzYRBQ73t0hl33p8B2MmmlEu5RqIa5nZgfmkMogxyBGUy4vihm8YMhECKYKxmAap8pdc18MEy38OFesAjn6MEto/6A+vjESYMLSlrPah6J2pdJkWpvEzu7nMdRiRZwuIDHXRPHIqgcnXoEVBmNC35iAXTai2qo/KSAXpAhCirmzQljyxxQm8vGR0ZhtwnEGQjke0Po7ohI61kAxkN04xHsvsFK1HrNfT5vGVpFSwdWyo7po/MSEKrEsHpnX0L3lZiVHhXJ61gyTeJdu9V0bJSziUOu9F38ZgFaVjxZa8TEeAw+gP1k6bmulzgcyrO8KmS4Z8TBHSWbi7SqPiRWGpgxWHD5cfxWShGsMEwID6eaQLDYb/XERtwbmaahD0W5kI48rpTE7SdMR06p9yqzi1zHIKUWJGv8TENPcEx6dQ7cetCJB3scUQUo0+5ys3iT97gN93W++WCEhCOHFAe2KI4DpaQMW69Z9IFgrHK3gVAHcWqTGaB3j0Q1Q/tZJ47pg6tyqPK1aDb8S+VELh3TwsQxwO/rIdi/38gWxQgVjNd4Fr/i3owSoLcu3acSLSV3/sqjChle6OuxTaEkWTRhqNrc8eB/BouxkHRNe7VhURduIYe4RohZpeCAfvUCH+TEFyMoB0AlkTj4zR+dQMFzfINmoE0qDCjGsfR+x3sxTGHGyZV7hajeCLifmoUZVs5b0MfUIcNoN61Td1dAfa8dyjprX3rrhWlAx2a4J/pfQ7OTsEk7GlIJSyxd+FOlQI6soH3OzCxMwZUBsoibtLW/LwEUcCXSymeKxdFZGGG8EHYUNTtLEM4EeiSSEwZYpAu7W4xAhdeU/1GuPST0uQFZrMSrMqt0iQTTJlE8bTdGqN855ESk0dRDcsoaJl6K0Rb9QmNNvgNILAXvmw+8Ux2VBkQt6DzFC+Kw13/PHkij5IiWNcI2+6IoZjAqQa4EVmqg4WjU6oMt00pW18/LrwNQZkyIWHXWPtnLKJxOWVzXb/8jt+NNMNZPkTC6W2aI6DsZ2e6nHlI1sIUKVkj/X7ujQR8Z5GVIW18nmyARNVm5SJInMy+p6SFdW1f+1oIyNcB7o87z3m2UkR3lEIBVpVXL1M7vF2esNoS8SLGCzb+ACguWFQarWr1Q5B6YPgZieNfotn0a7use5aF/dJZd2rSECcmKHssiEe9AtNIYiR6GBgX4HOHJjcS4WN4whqnATwuO30tRYShbcNIYlEVx4ZMNeketqcTMQ+OD6E1p8ekPYYErdaTY7j0zoCitDG3WyYCPXTd/JLUfLbZwAIkI5kar8U16kGjlTe78OWP8zJzpcwbruZ8umToRzbKKkK7xGtRz0yYu+4+x3Huau3cZZgN7k/CI7iOniCSfR1n0W9T/GTZP626/pou6hbMjIrp8snZdQalBxy86mXhXwkvLFX6d96qjM4Cci9JnoPmwQ4LNuyzbc53C8+hupLfZAkMv5F+nTBAjI+Al1C7esRA3ffhMEO8I6RSAmPSH+e/WDHzzSNUG+c2mIZfTX3fKDTGMq9gIaT4EH1LazPQ9MoUpBSKfd6hPVgK4QD0UqkUsnH8ImSOAansx+h9ea7Yt5hkokxahD7U1hh5KsATBByDB1XRqePy++GmxguuYLAafSRIALxEO1y2butgIoonesx2nkwmDzns1P7+oPyDt9bLr/aeEt3evKZ4mRt44/U8ndT+sLsyWUZE30HGbGPLSkBu72dzCNaztvYij+JQerqg+yW0254rU6cyfVP1KrDUh6yp+1re0KaU+FikRfCp7MKAY5FizkHQvBX0N1VZOVOUjDOTS1SGED0Gdnoo5i82mYpnSMcZfc1IsRlypdyfHeDgNeDTyuReveX3thRaSDgxgXpaLuYQA39lAr42QlGzt6cXTfXG88EpNfNHys/mJIdKu/4LDXCBfGDznRPD3COpvpwF9dWSoUGHmjWkIxOZKEymU8PLvCZjBeFvNKsHHWANBQNo3Z2AZmXBNMHq1WUz+A9HZA9ELWCmiFOdIq6Lb1SB5Jgt+TBuzNDbN6KrWIPhWwGmnE/i/wd3o/W0ileJZQFW31NivzqLPug31wTI/X7WrcCGSXpqdgDm2maCe+1rmjtEtKOpiAJVsIufuFYynRgwsvvK+6GNaYKdECzvvKW7hPjmbDJbf+mIUA4Z72GP8CxvY81F8c38+zORpHT/TiiZX1GEMFddT3TfQH2TfaTXo1d5ZP2H/QVUnPWuqS0TKvOpoyTr5Xz9eUzQ1VA1DhKovMo/Wb6gxgKj+A8myxiG8mXSmXEkki3o0gSvaXUV2kYEruBpXnB50XBkuN4jP4kvU1FR6qVNG/Y78Rl24DxohoGKq5j+53oA40EBpc2lwXAwtdeOWpVGxSXYL1fxVMOkdqZNT/9ns1+wjq8Oxtb0ZDFYfPIEaj4aom6Et8uQlzUxeTgIBkhBH5+dA5rOlA/nsAB3QO/jJUPy391jHZ+XIhMbmyf89gSiO2I1kHc9dAwr75RVw1n3JIu5jqHW43qh69HuSkIEL3tudR1/LSvrxt9jkvtoL3RErpqTTw4JnJapQ/iXrL2RQV1+C5O0GqrBmgGqf75VWpL/804NKA8BWIMnGWY9bcu0kwKipCmLHmWPGJii3oSe4WnQGBqt367usIyC80eXvDnoyRpN+g3jMgULqb+K8hBfmDsN+VvhfhmBh+KnwFo5WeS+yO6xeP5iTQd+bRbnVU+xssO14fmp8kEGU5pHMKjA+MCEwCQYFKw4DAhoFAAQU6gEggdFyvwwCIz1G1Lv9G2vQ7kkEFNQbCB8VvbpbVJHoeHNQDlv0tVXHAgMBhqA=", Base64.DEFAULT);

                String cer = new String(pfx, StandardCharsets.UTF_8);
                // Only the text before the first "Certificate:" marker is kept; split returns the
                // whole string when the marker is absent.
                String s1Cer = cer.split("Certificate:")[0];
                // getBytes without an argument uses the default charset when turning the kept text
                // back into bytes.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(s1Cer.getBytes());
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                // generateCertificate reads a single certificate from the stream, so at most one
                // candidate comes from this branch; a parse failure goes to the outer catch and
                // yields null.
                X509Certificate x509Cert = (X509Certificate) factory.generateCertificate(inputStream);
                String commonName = cutElementFromSubjectDN(x509Cert.getSubjectDN().toString(), "CN");
                if (commonName != null) {
                    // An exact, case-sensitive CN match is required for the certificate to become
                    // an anchor.
                    if (commonName.equals(CN)) {
                        arrayList.add(x509Cert);
                    }
                }

            } else {
                // Lỗi khi đọc kho chứng chỉ hệ thống chỉ in ra, vẫn trả về danh sách đã lấy được
                try {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory load the platform's default trusted
                    // certificates.
                    trustManagerFactory.init((KeyStore) null);
                    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                    // Only the first trust manager is used; its accepted issuers are the candidate
                    // anchors.
                    X509Certificate[] acceptedIssuers = ((X509TrustManager) (trustManagers[0])).getAcceptedIssuers();
                    for (X509Certificate cer : acceptedIssuers) {
                        String commonName = cutElementFromSubjectDN(cer.getSubjectDN().toString(), "CN");
                        if (commonName != null) {
                            if (commonName.equals(CN)) {
                                arrayList.add(cer);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures here are only printed, so this branch returns whatever matches were
                    // collected before the error, never null.
                    e.printStackTrace();
                }
                return arrayList;

            }
        } catch (Exception e) {
            Log.d(LOG_TAG, " " + e.getMessage());
            return null;
        }

        // Reached only by the embedded-data branch, with zero or one certificate.
        return arrayList;
    }

    /**
     * Wrapper around Build.VERSION.SDK_INT that getTrustAnchorsByCN compares against
     * ICE_CREAM_SANDWICH.
     */
    private static int versionAndroid() {
        return Build.VERSION.SDK_INT;
    }
}
