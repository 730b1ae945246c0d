package app.settings;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 for the passwords kept in preferences and save files. The stored text is Base64 of the
 * 12-byte IV followed by the GCM cipher text, so a wrong key or foreign text fails to decrypt.
 */
public class AesCipher {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    public static String encrypt(String plain, byte[] key16) throws Exception {
        return encrypt(plain, new SecretKeySpec(key16, "AES"));
    }

    public static String decrypt(String stored, byte[] key16) throws Exception {
        return decrypt(stored, new SecretKeySpec(key16, "AES"));
    }

    /**
     * The cipher picks the IV itself, as the Android keystore insists for its own keys.
     */
    static String encrypt(String plain, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] iv = cipher.getIV();
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    static String decrypt(String stored, Key key) throws Exception {
        byte[] in = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
