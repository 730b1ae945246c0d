package app.settings;

import android.app.Activity;
import android.app.AlertDialog;

public class FaqDialog {

    private final Activity activity;

    public FaqDialog(Activity activity) {
        this.activity = activity;
    }

    public void showFaq() {
        new AlertDialog.Builder(activity).setTitle("FAQ").setMessage(
                "Why does my Wake-on-LAN button not work?\nEnter the BROADCAST address of your network (eg: 192.168.1.255), not the device's IP address, and the MAC as 12 hex digits with no separators (eg: 00a9a123120d).\n\n"
                + "Why am I asked to add a host key?\nStrict host key checking is on. Add the key the first time you connect; if the key later changes you will be warned. Checking can be turned off in Settings.\n\n"
                + "Where do key files and images go?\nImport them with File Management from the app menu; they are kept in the app's keyfiles and pictures folders. Images must be under 100 KB.\n\n"
                + "My telnet device is not logging in.\nAdd its username, password and command prompts in Settings.\n\n"
                + "Why does a button say it has no password?\nOpen its settings with a long press, enter the password and save.")
                .setPositiveButton("OK", null).show();
    }
}
