/*
 * Encrypts and decrypts short strings, such as stored credentials, under keys taken from one
 * passphrase. The constructor splits a SHA-256 of the passphrase into an AES key and an HMAC key.
 * encrypt lays out the IV, ciphertext and MAC and Base64-encodes them. decrypt checks the MAC
 * before any decryption. Two instances built from the same passphrase read each other's output.
 */
package com.evlatia.musichype.login;

import com.evlatia.musichype.utils.CommonLog;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored credentials with a passphrase: AES/CBC/PKCS5Padding under the first 16 bytes
 * of SHA-256(passphrase), a random IV in front and an HMAC-SHA256 (keyed by the other 16 bytes)
 * behind, all Base64. "" stays "", and text that fails the check decrypts to null.
 */
public class PasswdEncrypter {
    private static final String CLASSTAG = PasswdEncrypter.class.getSimpleName();
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int MAC_LENGTH = 32;

    private final SecretKeySpec mCipherKey;
    private final SecretKeySpec mMacKey;
    private final SecureRandom mRandom = new SecureRandom();

    public PasswdEncrypter(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            // Bytes 0 to 15 form the AES-128 key and bytes 16 to 31 the HMAC key, so the two keys
            // share no bytes.
            mCipherKey = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
            mMacKey = new SecretKeySpec(Arrays.copyOfRange(hash, 16, 32), "HmacSHA256");
        } catch (Exception e) {
            // SHA-256 and UTF-8 are always there
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            mRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mCipherKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            // The layout is IV, ciphertext, MAC. For example, 5 bytes of UTF-8 text pad to one
            // 16-byte block, giving 16 + 16 + 32 = 64 bytes before Base64.
            byte[] out = new byte[IV_LENGTH + encrypted.length + MAC_LENGTH];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            // The MAC covers everything before it, both the IV and the ciphertext, so a change to
            // either fails the check in decrypt.
            System.arraycopy(mac(out, IV_LENGTH + encrypted.length), 0, out,
                    IV_LENGTH + encrypted.length, MAC_LENGTH);
            return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            // AES/CBC and HmacSHA256 are always there
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            byte[] data = android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
            int macOffset = data.length - MAC_LENGTH;
            // An IV plus one padded block (32 bytes) is the shortest valid body, so shorter input
            // is rejected before the MAC is computed. The computed MAC is then compared with the
            // last 32 bytes.
            if (macOffset < 2 * IV_LENGTH || !MessageDigest.isEqual(mac(data, macOffset),
                    Arrays.copyOfRange(data, macOffset, data.length))) {
                CommonLog.e(CLASSTAG, "Cannot decrypt: wrong key or damaged text");
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mCipherKey, new IvParameterSpec(data, 0, IV_LENGTH));
            // Decrypts only the bytes between the IV and the MAC; a wrong padding throws and is
            // caught below as null.
            return new String(cipher.doFinal(data, IV_LENGTH, macOffset - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            // bad Base64 or a bad block
            CommonLog.e(CLASSTAG, "Cannot decrypt: " + e);
            return null;
        }
    }

    private byte[] mac(byte[] data, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(mMacKey);
        mac.update(data, 0, length);
        return mac.doFinal();
    }
}
