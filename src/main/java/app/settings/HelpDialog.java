package app.settings;

import android.app.Activity;
import android.app.AlertDialog;

public class HelpDialog {

    private final Activity activity;

    public HelpDialog(Activity activity) {
        this.activity = activity;
    }

    public void showHelp() {
        new AlertDialog.Builder(activity).setTitle("Help").setMessage(
                "Tap a button to run its command on your computer over SSH, or over telnet when its SSH box is unticked. A Wake-on-LAN button sends a magic packet instead.\n\n"
                + "Long press a button to change its host, port, user name, password, command, colour, label, image or key file. Add buttons, delete several at once, change themes and appearance from the app menu.\n\n"
                + "A status bar above a button turns green when its host answers a ping, red when it does not and orange when there is no result.\n\n"
                + "Settings holds debug mode, the tick shown after a command, strict host key checking, the SSH timeout, buttons per row and custom telnet prompts.\n\n"
                + "Save Settings writes your buttons to a file; File Management imports, exports and deletes config, key and picture files.")
                .setPositiveButton("OK", null).show();
    }
}
