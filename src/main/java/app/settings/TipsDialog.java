package app.settings;

import android.app.Activity;
import android.app.AlertDialog;

public class TipsDialog {

    private final Activity activity;

    public TipsDialog(Activity activity) {
        this.activity = activity;
    }

    public void showTips() {
        new AlertDialog.Builder(activity).setTitle("Tips").setMessage(
                "Long press a button to set it up.\n\nUse the app menu to add more buttons, pick a theme or change the appearance.\n\n"
                + "Add a status bar to a button to see whether its computer is on.")
                .setPositiveButton("OK", null).show();
    }
}
