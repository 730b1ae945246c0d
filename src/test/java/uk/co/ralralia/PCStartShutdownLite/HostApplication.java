/*
 * Test application that, on creation, installs the keystore provider and sets external storage to
 * mounted, so every screen under test starts with both available.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.app.Application;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import keystore.AndroidKeyStoreProvider;

/**
 * The host as a device gives it: the keystore provider installed and external storage mounted.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidKeyStoreProvider.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
