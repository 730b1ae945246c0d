package app.settings;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The Lite version's notice, shown instead of running buttons past the third or loading saved
 * settings.
 */
public class LiteThanksDialog {

    private final Activity activity;

    public LiteThanksDialog(Activity activity) {
        this.activity = activity;
    }

    public void showThanks() {
        new AlertDialog.Builder(activity).setTitle("Thank You!").setMessage(
                "Thanks for using PC Start Shutdown Lite.\n\nThe Lite version runs the first three buttons and does not load saved settings files. "
                + "Buttons past the third and loading saved settings are features of the full version.")
                .setPositiveButton("OK", null).show();
    }
}
