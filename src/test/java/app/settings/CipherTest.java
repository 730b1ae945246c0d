/*
 * Checks the two sealing paths the app relies on: AesCipher with a caller-given key, and
 * KeyDeriver with a key held in the Android keystore. Robolectric provides the keystore for the
 * second test.
 */
package app.settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * What the "no password or decryption error" and "keys gone" messages rest on: stored text opens
 * only under the key that sealed it.
 */
@RunWith(RobolectricTestRunner.class)
public class CipherTest {

    @Test
    public void storedPasswordOpensOnlyUnderItsOwnKey() throws Exception {
        // Sixteen bytes, the length of an AES-128 key.
        byte[] key = "0123456789abcdef".getBytes("UTF-8");
        String stored = AesCipher.encrypt("secret", key);

        assertEquals("secret", AesCipher.decrypt(stored, key));
        // Both a different key and an empty input must throw instead of returning text.
        assertThrows(Exception.class, () -> AesCipher.decrypt(stored, "fedcba9876543210".getBytes("UTF-8")));
        assertThrows(Exception.class, () -> AesCipher.decrypt("", key));
    }

    @Test
    public void masterPasswordCannotBeDerivedOnceTheKeystoreKeyIsGone() throws Exception {
        // prepare must run before encrypt, so that the keystore holds the key the text is sealed
        // under.
        KeyDeriver.prepare();
        String stored = KeyDeriver.encrypt("master");
        assertEquals("master", KeyDeriver.derive(stored));

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Deleting the entry by its alias stands for the keystore losing the key.
        keyStore.deleteEntry("PCStartShutdownandMoreSSHKey");
        assertThrows(Exception.class, () -> KeyDeriver.derive(stored));
        assertEquals(0, KeyDeriver.getKeyAliases().size());
        // A fresh prepare makes a new key, but text sealed under the old one still cannot be
        // opened.
        KeyDeriver.prepare();
        assertThrows(Exception.class, () -> KeyDeriver.derive(stored));
    }
}
