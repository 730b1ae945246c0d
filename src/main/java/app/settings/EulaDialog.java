package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shows the licence agreement until it is accepted. Declining closes the activity.
 */
public class EulaDialog {

    private final Activity activity;

    public EulaDialog(Activity activity) {
        this.activity = activity;
    }

    public void showEulaIfNeeded() {
        final SharedPreferences prefs = activity.getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
        if (prefs.getBoolean("EulaAccepted", false)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Licence Agreement")
                .setMessage("This app sends the commands you set up to your own computers and devices over SSH or telnet, and wakes them with Wake-on-LAN packets. "
                        + "It is provided as is, without warranty of any kind. You are responsible for the commands you run and for having the right to control the devices you send them to. "
                        + "Passwords are stored encrypted with a key derived from your master password.\n\nDo you accept these terms?")
                .setCancelable(false)
                .setPositiveButton("Accept", (dialog, which) -> prefs.edit().putBoolean("EulaAccepted", true).commit())
                .setNegativeButton("Decline", (dialog, which) -> activity.finish())
                .show();
    }
}
