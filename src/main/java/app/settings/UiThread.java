package app.settings;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, for toasts raised by worker threads.
 */
public class UiThread {

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
