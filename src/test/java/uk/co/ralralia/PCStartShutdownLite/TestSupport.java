/*
 * Helpers for Robolectric tests of the app. setUpUser seeds the app's private preferences with a
 * master password and flags marking the first-start dialogs as seen. Other helpers start
 * activities through their whole lifecycle, search view trees and dialogs, and run the main looper
 * so that results posted back from background work get delivered. waitFor polls instead of
 * blocking, because posted results only arrive when the main looper is idled.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.settings.AesCipher;
import app.settings.AssetImageCopier;
import app.settings.KeyDeriver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps: the stored settings a user would have made, and waiting for the worker threads
 * that report back on the main thread.
 */
final class TestSupport {

    /**
     * Plain master password: setUpUser stores KeyDeriver's encryption of it, and encrypted derives
     * an AES key from it.
     */
    static final String MASTER = "master1";

    static SharedPreferences prefs() {
        // Every helper and test reads and writes settings through this one private file, so values
        // put here are the ones the code under test is checked against.
        return RuntimeEnvironment.getApplication().getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
    }

    /**
     * A master password set and the first-start dialogs already seen.
     */
    static SharedPreferences setUpUser() throws Exception {
        grantStorage();
        AssetImageCopier.createStorageDirs(RuntimeEnvironment.getApplication());
        // Runs ahead of KeyDeriver.encrypt on the next line, so encrypt works on a prepared
        // KeyDeriver.
        KeyDeriver.prepare();
        SharedPreferences prefs = prefs();
        // commit writes synchronously, so every value is in place before any activity or widget
        // reads it.
        prefs.edit().putString("MasterPassword", KeyDeriver.encrypt(MASTER)).putBoolean("EulaAccepted", true)
                .putBoolean("ShowTip", false).putInt("RateCount", 1).putBoolean("UpgradeRun", false).putInt("ImageScaleFactor", 100)
                .putInt("ShowThemThePlug", 1).commit();
        return prefs;
    }

    /**
     * The user's answer to the storage permission request.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static String encrypted(String plain) throws Exception {
        // SHA-1 gives 20 bytes from MASTER's UTF-8 form, and copyOf keeps the first 16, a 128-bit
        // AES key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(MASTER.getBytes("UTF-8")), 16);
        return AesCipher.encrypt(plain, key);
    }

    static MainActivity2 startMain() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist and its start-up code has run.
        return Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * The first view of the type in the tree, as a user would find it on the screen.
     */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root is checked before its children, and children left to
        // right, so the first match in layout order wins; null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View latestDialog() {
        // getLatestAlertDialog gives null when no dialog has been shown, so this throws a
        // NullPointerException in that case.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    /**
     * Presses a button of the newest dialog; the dialog hands the press on through the looper.
     */
    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling delivers the message the click queued, so the dialog's listener has run when
        // press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, at most 20 s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline in wall-clock milliseconds: 20000 ms = 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idles before each check so results posted from worker threads since the last pass
            // are delivered first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The 50 ms pause lets worker threads progress; that allows at most about 20000 / 50 =
            // 400 passes.
            Thread.sleep(50);
        }
        // Checks once more after the deadline; on failure the message includes the app's newest
        // toast text.
        assertTrue("timed out; latest toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }
}
