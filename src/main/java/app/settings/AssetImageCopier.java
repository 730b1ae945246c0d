package app.settings;

import android.content.Context;

import java.io.File;

/**
 * Creates the folders that the key file and image browsers and the imports use.
 */
public class AssetImageCopier {

    public static void createStorageDirs(Context context) {
        File base = context.getExternalFilesDir(null);
        new File(base, "keyfiles").mkdirs();
        new File(base, "pictures").mkdirs();
    }
}
