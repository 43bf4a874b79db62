/*
 * Encrypts and decrypts the files of the token folder, and single strings, with an AES key guarded
 * by the Android keystore under ConstantVariable.ALIAS. On API 23 and up, createKeyStore generates
 * that AES key inside AndroidKeyStore. Below that level, it creates an RSA pair there instead, and
 * initKeyCrypto generates an AES key, wraps it with the RSA public key and writes it
 * Base64-encoded to files/SecretKey. getSecretKey supplies the key to cryptoFileEToken, encrytData
 * and decrytData, unwrapping the file on older devices. CryptoFileState remembers each file's last
 * mode so a file is never transformed twice in the same direction. initKeyCrypto must run before
 * any of these, otherwise getSecretKey returns null.
 */
package vn.braverex.coreca.libotp.Keystore;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;

public class CryptoFile {

    /**
     * A 16-byte IV, one AES block, is set once in the constructor and reused by every CBC call in
     * both directions. Decryption only succeeds with the same bytes used at encryption, so
     * changing it makes existing ciphertext unreadable.
     */
    byte[] iv;
    KeyStore keyStore;
    File fileSecretKey;
    Context context;
    Logger log = Logger.getLogger(CryptoFile.class);
    CryptoFileState cryptoFileState;

    /**
     * Any exception is printed and swallowed, so the object is still returned, and fields assigned
     * after the failing step stay null.
     */
    public CryptoFile(Context context) {
        try {
            iv = new byte[16];
            this.context = context;
            cryptoFileState = new CryptoFileState(context);
            fileSecretKey = new File(context.getFilesDir() + "/SecretKey");
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded before containsAlias, getEntry or getKey are used.
            // The null argument means no input stream is given.
            keyStore.load(null);
            Arrays.fill(iv, (byte) 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each character is drawn independently and uniformly with SecureRandom. For example, len 8
     * gives 62^8 = 218,340,105,584,896 possible strings. len 0 returns an empty string, and a
     * negative len throws from the StringBuilder constructor.
     */
    public static String randomString( int len )
    {
        SecureRandom rand = new SecureRandom();
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( ConstantVariable.ALLOWED_CHARACTERS.charAt( rand.nextInt(ConstantVariable.ALLOWED_CHARACTERS.length()) ) );
        return sb.toString();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void initKeyCrypto(){
        try {
            createKeyStore();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                kgen.init(128, new SecureRandom());
                byte[] secrcetKey = kgen.generateKey().getEncoded();// from API 23 the AES key lives in the AndroidKeyStore
                saveSecretKeyToFile(secrcetKey);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The password's UTF-8 bytes seed the SHA1PRNG before kgen draws its 128-bit key from it, so
     * the resulting key depends on that provider's seeding. The provider lookup throws
     * NoSuchProviderException if no provider named "Crypto" is installed, and that exception
     * propagates to the caller.
     */
    public byte[] generateSecretKey(String pass) throws Exception {
        byte[] keyStart = pass.getBytes("UTF-8");

        KeyGenerator kgen = KeyGenerator.getInstance("AES");

        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(keyStart);
        kgen.init(128, sr);
        return kgen.generateKey().getEncoded();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean createKeyStore() {
        try {
            if (!keyStore.containsAlias(ConstantVariable.ALIAS)) {
                // Create new key if needed
                // Set the alias of the entry in Android KeyStore where the key will appear
                // and the constrains (purposes) in the constructor of the Builder
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // setRandomizedEncryptionRequired(false) is what lets doCrypto and
                    // doCryptoData pass their own fixed IV in encrypt mode. Without it, the
                    // keystore rejects a caller-supplied IV.
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    keyGenerator.init(new KeyGenParameterSpec.Builder(ConstantVariable.ALIAS,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setRandomizedEncryptionRequired(false)
                            .build());
                    keyGenerator.generateKey();
                } else {
                    // AndroidKeyStore below API 23 holds no AES keys. An RSA pair with a
                    // self-signed certificate, valid for 10 years from now, is generated instead,
                    // and it is used only to wrap the AES key file.
                    Calendar end = Calendar.getInstance();
                    Calendar start = Calendar.getInstance();

                    end.add(Calendar.YEAR, 10);
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(ConstantVariable.ALIAS)
                            .setSubject(new X500Principal("CN=" + ConstantVariable.ALIAS + ", O=Bkav"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();

                    /**
                     * RSA cipher with PKCS1Padding
                     * */
                    KeyPairGenerator kpGenerator = KeyPairGenerator
                            .getInstance("RSA", "AndroidKeyStore");
                    kpGenerator.initialize(spec);
                    kpGenerator.generateKeyPair();
                }
                return true;
            } else {
                return false;
            }
        } catch (NoSuchAlgorithmException | KeyStoreException | NoSuchProviderException
                | InvalidAlgorithmParameterException e) {
            log.error(e.getMessage().toString());
            return false;
        }
    }

    public boolean saveSecretKeyToFile(byte[] secrcetKey) {
        // An existing key file is never overwritten. Replacing it would leave previously encrypted
        // files and strings undecryptable.
        if (!fileSecretKey.exists()) {
            try {
                // A key that could not be wrapped writes no file, so the next call tries again.
                String encryptedKey = encryptSecretCode(ConstantVariable.ALIAS,secrcetKey);
                if (encryptedKey == null)
                    return false;
                fileSecretKey.createNewFile();
                fwriteToFile(fileSecretKey.getAbsolutePath(),encryptedKey);
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Replaces the file's content with the value's bytes in the default charset. The key text is
     * Base64, so it is plain ASCII. Returns true on success and false on IOException.
     */
    public boolean fwriteToFile(String fileName, String value) {
        File fi = new File(fileName);
        try {
            FileOutputStream fos = new FileOutputStream(fi);
            byte[] buffer = value.getBytes();
            if (buffer != null) {
                fos.write(buffer);
                fos.flush();
                fos.close();
            }
            return true;
        } catch (IOException e) {
            Log.w("IOException", e.getMessage().toString());
        }
        return false;
    }

    public String encryptSecretCode(String alias, byte[] secrcetKey) {
        String encryptedText = null;
        try {
            RSAPublicKey publicKey;
            // On API 23 and up, the alias holds a secret key, so this cast throws. A missing alias
            // makes getEntry return null. Both cases are caught, and the method returns null.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            Certificate certificate = privateKeyEntry.getCertificate();
            publicKey = (RSAPublicKey) certificate.getPublicKey();

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(secrcetKey);
            // Closing the stream runs the cipher's final step. Reading outputStream before this
            // would give empty output. The 16-byte AES key fits in one RSA block.
            cipherOutputStream.close();

            byte[] vals = outputStream.toByteArray();
            encryptedText = Base64.encodeToString(vals, Base64.DEFAULT);

        } catch (Exception e){
            log.error(e.getMessage().toString());
        }
        return encryptedText;
    }

    /**
     * Reverses encryptSecretCode with the private key, reading the plaintext byte by byte until
     * -1. A null text, which is what getSecretKey passes when the key file is missing, fails
     * inside the try, so the method returns null.
     */
    public byte[] decryptSecretCode(String alias, String encryptedText){
        byte[] decryptedBytes = null;
        try{
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            RSAPrivateKey privateKey = (RSAPrivateKey) privateKeyEntry.getPrivateKey();
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            output.init(Cipher.DECRYPT_MODE, privateKey);

            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(encryptedText, Base64.DEFAULT)), output);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read())!= -1){
                values.add((byte)nextByte);
            }

            decryptedBytes = new byte[values.size()];
            for (int i = 0; i < decryptedBytes.length; i++){
                decryptedBytes[i] = values.get(i).byteValue();
            }

        } catch (Exception e){
            log.error(e.getMessage().toString());
        }
        return decryptedBytes;
    }

    /**
     * Only the first entry that listFiles returns is descended into, and listFiles guarantees no
     * order. Only files directly inside that entry are processed. The key is fetched once for the
     * whole loop.
     */
    public void cryptoFileEToken(int cipherMode){
        File file = new File(ConstantVariable.BKAVCA_ETOKEN_FOLDER);

        if (file.exists()){
            File[] listFolderInEtoken = file.listFiles();
            if (listFolderInEtoken!=null && listFolderInEtoken.length>0){

                File[] listFileInEtoken = listFolderInEtoken[0].listFiles();

                if (listFileInEtoken!=null && listFileInEtoken.length>0){

                    SecretKey secretKey = getSecretKey();

                    for (int i=0; i<listFileInEtoken.length; i++){
                        String path = listFileInEtoken[i].getAbsolutePath();
                        File f = new File(path);

                        // An untracked path reads as DECRYPT_MODE (2). The first ENCRYPT_MODE (1)
                        // call therefore encrypts the file and records 1, and a second such call
                        // skips it. The state is written only after success, so a failed file is
                        // tried again on the next call.
                        if (cryptoFileState.getState(path) != cipherMode){
                            boolean isCryptoOkay = doCrypto(cipherMode,secretKey,f);
                            if (isCryptoOkay){
                                cryptoFileState.setState(path,cipherMode);
                            }
                        }
                    }
                }
            }

        } else {
            log.error("Tokens Folder Not Exist");
        }
    }

    /**
     * Looks up the key on every call and returns Base64 ciphertext. An empty input or a crypto
     * failure returns "" instead.
     */
    public String encrytData(String input) {
        return doCryptoData(Cipher.ENCRYPT_MODE, getSecretKey(),input);
    }


    /**
     * Expects Base64 produced by encrytData and returns the UTF-8 plaintext. A wrong key or
     * corrupted input ends in a caught padding error and returns "".
     */
    public String decrytData(String input) {
        return doCryptoData(Cipher.DECRYPT_MODE, getSecretKey(),input);
    }

    /**
     * Reads the whole file into memory, transforms it with one doFinal and overwrites the same
     * file in place. An empty file returns false with no change, so its state is never recorded.
     */
    private boolean doCrypto(int cipherMode, SecretKey secretKey, File inputFile) {
        try (FileInputStream inputStream = new FileInputStream(inputFile)) {
            Cipher cipher;

            int length = (int) inputFile.length();

            if (length>0) {
                Log.e("CipherMode",cipherMode+" "+inputFile.getName());
                byte[] inputBytes = new byte[length];
                inputStream.read(inputBytes);
                inputStream.close();
                byte[] outputBytes;
                // The branch follows the running API level, matching the key source that
                // getSecretKey chooses. Below API 23, the provider's default AES transformation
                // runs without the IV.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                    cipher.init(cipherMode, secretKey, ivParameterSpec);
                }else {
                    cipher = Cipher.getInstance("AES");
                    cipher.init(cipherMode, secretKey);
                }
                outputBytes = cipher.doFinal(inputBytes);
                FileOutputStream outputStream = new FileOutputStream(inputFile);
                outputStream.write(outputBytes);
                outputStream.close();
                return true;
            }
        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException
                | BadPaddingException
                | IllegalBlockSizeException
                | IOException
                | InvalidAlgorithmParameterException e) {
            log.error(e.getMessage().toString());
        }
        return false;
    }


    /**
     * Input must not be null: the length check would throw a NullPointerException, and that
     * exception is not in the catch list. An empty input returns "" without touching the cipher.
     */
    private String doCryptoData(int cipherMode, SecretKey secretKey, String inputBytes) {
        try {
            Cipher cipher;
            if ( inputBytes.length() > 0 ) {
                byte[] outputBytes;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                    Log.w("secretKey", secretKey.toString());
                    cipher.init(cipherMode, secretKey, ivParameterSpec);
                } else {
                    cipher = Cipher.getInstance("AES");
                    cipher.init(cipherMode, secretKey);
                }
                String result = null;

                try {
                    // Encryption Base64-encodes the ciphertext with DEFAULT, which adds line
                    // breaks. Decryption decodes Base64 first, so both calls must use the same
                    // flag.
                    if (cipherMode== Cipher.ENCRYPT_MODE){
                        result = Base64.encodeToString(cipher.doFinal(inputBytes.getBytes()),  Base64.DEFAULT);
                    } else {
                        outputBytes = cipher.doFinal(Base64.decode(inputBytes,Base64.DEFAULT ));
                        result = new String(outputBytes, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException
                | BadPaddingException
                | IllegalBlockSizeException
                | InvalidAlgorithmParameterException e) {
            log.error(e.getMessage());
        }
        return "";
    }

    /**
     * Returns null when the keystore lookup fails or, below API 23, when the key file is missing
     * or unreadable.
     */
    public SecretKey getSecretKey() {
        SecretKey secretKey=null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Returns null if the alias is absent. The password argument is null because
                // AndroidKeyStore keys have no password.
                secretKey = (SecretKey) keyStore.getKey(ConstantVariable.ALIAS, null);
            }else {
                // The key file is read and RSA-unwrapped on every call, so loops should fetch the
                // key once, as cryptoFileEToken does.
                byte[] secretKeyByte = decryptSecretCode(ConstantVariable.ALIAS,readFiletoString(fileSecretKey));
                if (secretKeyByte != null)
                    secretKey = new SecretKeySpec(secretKeyByte, 0, secretKeyByte.length, "AES");
            }
        }catch (UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException e) {
            log.error(e.getMessage().toString());
        }
        return secretKey;
    }

    /**
     * Reads in 8192-character chunks using the default charset. Returns null when the file is
     * missing or a read fails.
     */
    public String readFiletoString(File pathFile) {
        Log.i(ConstantVariable.UTIL_LOG,"read file in "+pathFile.getAbsolutePath());
        if (pathFile.exists()) {
            try (FileReader fr = new FileReader(pathFile)) {
                char[] buf = new char[8192];
                StringBuffer myBuffer = new StringBuffer();
                int readCount;
                while ((readCount = fr.read(buf)) > 0) {
                    myBuffer.append(buf, 0, readCount);
                }
                return myBuffer.toString();
            } catch (IOException e) {
                log.error(e.getMessage().toString());
                return null;
            }
        }
        return null;
    }
}
