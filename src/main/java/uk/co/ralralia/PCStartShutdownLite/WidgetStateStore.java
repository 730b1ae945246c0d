/*
 * Stores per-widget state in the natsappsettings preferences. saveLink ties a widget id to a
 * button number, and deleteWidget clears both of that widget's keys once it is gone.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.content.Context;

/**
 * The per-widget keys in natsappsettings: the button a widget runs and its running flag.
 */
class WidgetStateStore {

    /**
     * The key is built from the widget id, so widget 7 links through "Widget7Link". commit writes
     * synchronously, so a widget update that runs right after this already sees the link.
     */
    static void saveLink(Context context, int widgetId, int button) {
        context.getSharedPreferences("natsappsettings", Context.MODE_PRIVATE).edit()
                .putInt("Widget" + widgetId + "Link", button).commit();
    }

    /**
     * Removes the link and the running flag in one edit, so neither key is left behind for a
     * recycled widget id.
     */
    static void deleteWidget(Context context, int widgetId) {
        context.getSharedPreferences("natsappsettings", Context.MODE_PRIVATE).edit()
                .remove("Widget" + widgetId + "Link")
                .remove("IsWidgetAlreadyRunning" + widgetId)
                .commit();
    }
}
