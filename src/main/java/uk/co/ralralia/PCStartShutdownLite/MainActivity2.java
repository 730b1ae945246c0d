/*
 * Drives the main screen of a remote-control app. It draws a grid of user-defined buttons from
 * SharedPreferences and holds the methods that run a shell command over SSH (JSch) or telnet, send
 * a wake-on-LAN packet, or ping a host to colour a status image. onResume reloads the global
 * settings into fields, loadButtonSettings fills the parallel per-button lists (index n-1 for
 * button n), rebuildButtons draws the grid from them, and then a Timer runs PingStatusTask every 5
 * s. Views are found by computed ids: slot n has button 1000+n, progress bar 3000+n, status label
 * 500004+n and status image 600004+n, so the SSH, telnet and ping code move between them by adding
 * or subtracting. Stored passwords are decrypted with a 16-byte key cut from a SHA-1 digest of a
 * string derived from the master password. The menus also save settings to a text file, import
 * files through the document picker, keep host keys in a known_hosts file, and add, reset or
 * delete buttons.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.nat.PCStartShutdownandMoreLite.app.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import app.settings.AesCipher;
import app.settings.AssetImageCopier;
import tools.ButtonDeleter;
import app.settings.EulaDialog;
import app.settings.FaqDialog;
import app.settings.FileCopier;
import app.settings.HelpDialog;
import app.settings.KeyDeriver;
import app.settings.LiteThanksDialog;
import app.settings.TipsDialog;
import app.settings.TelnetLoginClient;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Request code sent with every READ_EXTERNAL_STORAGE request this activity makes, both from
     * the drawer refresh and from the first-run block in onResume.
     */
    static final Integer PERMISSION_REQUEST_CODE = 4;
    /**
     * Timer that runs PingStatusTask. A cancelled java.util.Timer cannot take new tasks, so
     * startPingTimer builds a fresh Timer on each start instead of reusing this one.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Count of configured buttons, read from NumberOfButtons in onResume and capped at 200 by both
     * add actions; after loadButtonSettings each per-button list holds exactly this many entries.
     */
    Integer numberOfButtons;
    /**
     * Columns per grid row, from buttonsperrow with a default of 3; rebuildButtons divides the
     * button count by it to get the row count and uses it in every id calculation.
     */
    Integer buttonsPerRow;
    SharedPreferences prefs;
    /**
     * Last toast made by showToast; while its view is still visible, showToast drops new messages
     * instead of stacking them.
     */
    Toast toast;
    Integer progressBarId;
    /**
     * Per-button settings, one list per setting, kept in step by index: entry n-1 belongs to
     * button n and comes from a preference key with n appended, such as PINGIP3 for button 3.
     */
    ArrayList<String> pingIps = new ArrayList<String>();
    ArrayList<String> usernames = new ArrayList<String>();
    ArrayList<String> passwords = new ArrayList<String>();
    ArrayList<Boolean> sshCheckBoxes = new ArrayList<Boolean>();
    ArrayList<Boolean> useRsaKeys = new ArrayList<Boolean>();
    /**
     * A missing key path is held as the literal text "null", not a null reference, so string calls
     * on entries are always possible.
     */
    ArrayList<String> rsaKeyPaths = new ArrayList<String>();
    ArrayList<String> buttonTexts = new ArrayList<String>();
    ArrayList<String> commandsOne = new ArrayList<String>();
    ArrayList<String> ports = new ArrayList<String>();
    ArrayList<Boolean> showOutputs = new ArrayList<Boolean>();
    /**
     * Colour names such as "Blue" or "Invisible"; a custom colour is held as "Custom:" followed by
     * a hex value, which rebuildButtons splits at the colon.
     */
    ArrayList<String> buttonColors = new ArrayList<String>();
    ArrayList<Boolean> askForConfirmations = new ArrayList<Boolean>();
    /**
     * rebuildButtons acts on "Add a Status Bar", "Add a Label" and "Add a Clear Label", and
     * PingStatusTask pings only the first; "Nothing Set" or any other text adds nothing.
     */
    ArrayList<String> statusBarTypes = new ArrayList<String>();
    ArrayList<String> statusBarLabels = new ArrayList<String>();
    /**
     * Defaults to 1 when unset; upgradeSettings stores 2 for the first button of each converted
     * row.
     */
    ArrayList<Integer> buttonTypes = new ArrayList<Integer>();
    /**
     * Image placement: 1, 2 and 3 put the picture left of, right of, or in place of the label in
     * rebuildButtons; 0 or any other value shows no picture.
     */
    ArrayList<Integer> buttonImageStates = new ArrayList<Integer>();
    ArrayList<String> buttonImagePaths = new ArrayList<String>();
    /**
     * View ids of buttons picked in multi-delete mode; leaving that mode clears each listed
     * button's colour filter and empties the list, and deleteSelectedButtons hands the list to
     * ButtonDeleter.
     */
    ArrayList<Integer> selectedButtonIds = new ArrayList<Integer>();
    /**
     * Base name used by saveSettingsToFile, which appends ".txt"; the save prompt sets it and
     * falls back to this text when the field is left empty.
     */
    String saveFileName = "No Name Entered";
    /**
     * When true, SSH output is toasted even for buttons that do not ask for an output dialog.
     */
    Boolean debugMode = true;
    /**
     * When true, a finished SSH or telnet command briefly replaces the button label with a check
     * mark.
     */
    Boolean feedbackMode = true;
    /**
     * Full path of known_hosts in the app's external files directory, set by ensureKnownHostsFile;
     * it stays null until storage has been found mounted.
     */
    String knownHostsPath = null;
    /**
     * Host of the last failed SSH connection, shown by both host-key dialogs and passed to
     * removeKnownHost.
     */
    String currentHost = null;
    /**
     * Key offered by the server in the last failed connection; hostKeyAvailable records whether it
     * and hostFingerprint could be read.
     */
    HostKey hostKey = null;
    String hostFingerprint = null;
    Boolean hostKeyAvailable = false;
    /**
     * Starts true and is only overwritten in onResume when the stricthostchecking key exists.
     */
    Boolean strictHostChecking = true;
    /**
     * Colour values here are ARGB ints; they are 0 until onResume loads them, and rebuildButtons
     * runs after that in onResume.
     */
    Integer textColor = 0;
    Integer labelTextColor = 0;
    /**
     * Set to 0 in onResume when a custom background colour is stored, otherwise to
     * USEWALLPAPERNUMBER; rebuildButtons adds a row background only for 4 and 5.
     */
    Integer backgroundStyle = 0;
    /**
     * One flag per button, true while runCommandViaSSH is working for it, so a second call for the
     * same button returns at once; loadButtonSettings resets every flag to false.
     */
    ArrayList<Boolean> buttonBusy = new ArrayList<Boolean>();
    Boolean spareFlag = false;
    /**
     * Master password from preferences, or null when none is set; it is fed to KeyDeriver.derive
     * whenever a password is encrypted or decrypted.
     */
    String masterPassword = null;
    /**
     * Milliseconds handed to Session.connect; loaded from sshtimeout in onResume with the same
     * default.
     */
    Integer sshTimeout = 10000;
    /**
     * When true, the SSH read loop waits 500 ms between polls instead of polling continuously.
     */
    Boolean jvmThreadFix = false;
    /**
     * Last colour from the colour picker as "#RRGGBB" with alpha dropped; the multi-add dialog
     * stores it as "Custom:" plus this value.
     */
    String customColor = "#D6D7D7";
    /**
     * Label text size in sp; rebuildButtons also sets the status image height from it, as this
     * value plus 10 dp.
     */
    Integer labelTextSize = 20;
    Integer buttonTextSize = 14;
    /**
     * 0 or 1 lets showCommandOutput size the text by message length; any other value gives that
     * value plus 4 sp.
     */
    Integer outputTextSize = 0;
    Boolean addSpaceBetweenRows = false;
    Boolean addLineBetweenRows = false;
    /**
     * ARGB colour of the separator drawn between rows when addLineBetweenRows is on.
     */
    Integer lineColor = Color.parseColor("#2A8CAF");
    File[] knownFiles = null;
    Integer spareCount = 0;
    /**
     * Cleared in onResume, so returning to the screen always leaves multi-delete mode off.
     */
    Boolean multiDeleteMode = false;

    /**
     * One listener instance, given this activity, shared by every real button in the grid; filler
     * slots get none.
     */
    final View.OnClickListener buttonClickListener = new ButtonClickListener(this);

    //This is the listener that shows the settings that pertain to the clicked button
    final View.OnLongClickListener buttonLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {

            // The view id (1000 + button number) is sent as thebuttonnumber, so button 7 sends
            // 1007; an error starting the screen is ignored, and returning true consumes the long
            // press so no click follows it.
            try {
                int id = v.getId();
                Intent intent = new Intent(MainActivity2.this, ButtonSettings.class);
                intent.putExtra("thebuttonnumber", id);
                startActivity(intent);
            } catch (Exception e) {
            }

            return true;
        }
    };

    /**
     * Parses a MAC written as 12 hex digits, e.g. "001A2B3C4D5E", into 6 bytes; colon or dash
     * separators, as in "00:1A:2B:3C:4D:5E", are dropped first. A pair that is not hex throws
     * NumberFormatException and a string shorter than 12 digits StringIndexOutOfBoundsException;
     * sendWakeOnLan's own catch reports either.
     */
    private static byte[] getMacBytes(String str) {
        Log.d("GetMacBytes", "method started");
        byte[] bytes = new byte[6];
        str = str.replaceAll("[:-]", "");
        for (int i = 0; i < 6; i++) {
            // Each byte comes from the two hex digits at 2i and 2i+1: for "001A2B3C4D5E" and i = 1
            // the text "1A" parses to 26. Values over 127 such as "FF" wrap to a negative byte,
            // which is the raw bit pattern wanted. Characters past the twelfth are never read.
            bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Hands the selection and the current count to ButtonDeleter and toasts the String it returns.
     * Finishing and restarting from the same intent makes onResume reload the count, lists and
     * grid from the updated preferences.
     */
    private void deleteSelectedButtons(DialogInterface dialog, int whichButton) {
        ButtonDeleter deleter = new ButtonDeleter();
        String result = deleter.deleteButtons(this, selectedButtonIds, numberOfButtons);

        showToast(result);
        finish();
        startActivity(getIntent());
    }

    /**
     * The file-management menu passes 0 for config files, 1 for key files and 2 for picture files;
     * DeleteSettings receives that value plus 1.
     */
    private void openDeleteSettings(Integer filetypetodelete) {
        Intent intent = new Intent(MainActivity2.this, DeleteSettings.class);
        intent.putExtra("filetypetodelete", filetypetodelete + 1);
        startActivity(intent);
    }

    /**
     * Reached from "Export Config Files" in the file-management menu; LoadSettings is started with
     * action type 2.
     */
    private void openLoadSettingsActivity() {
        Intent intent = new Intent(this, LoadSettings.class);
        intent.putExtra("actiontotaketype", 2);
        startActivity(intent);
    }

    /**
     * The file type doubles as the request code, so onActivityResult receives 0, 1 or 2 and copies
     * the picked document into the matching folder. Any MIME type may be picked.
     */
    private void openFilePicker(Integer filetype) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, filetype);
    }

    /**
     * Requests the permission only when it is not already granted; both branches of the rationale
     * check send the same request, so no explanation is shown before it.
     */
    private void requestPermission(final String permission, Integer permissionRequestCode) {
        // Check if the permission is granted
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
            }
        }
    }

    /**
     * Shown on the UI thread from the SSH error path when strict checking finds a changed key or a
     * known_hosts entry that fails to decode. "Delete Old Key" removes the stored lines for
     * currentHost, so the next connection reaches the add-key dialog and can store the new key.
     */
    public void showHostKeyMismatchDialog() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("WARNING Host Key Mismatch");
        builder.setMessage("The Host Key does NOT match the host key already saved for this connection or the key is corrupt. If you are not expecting this you may be victim of a man in the middle attack. Proceed with caution. If you are expecting this click 'Delete Old Key' to delete the old key from the cache. You will be prompted to save the new key next time you try to connect. If you are not expecting this press 'Cancel' to return to the app. See app Help for more information.");

        builder.setPositiveButton("Delete Old Key", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Delete the old key
                try {
                    // removeKnownHost rewrites known_hosts and throws IOException when the file
                    // cannot be read or written; the toast below reports that case.
                    removeKnownHost(currentHost);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("Error - failed to delete old host key and add new host key.");
                        }
                    });
                }
                dialog.dismiss();
            }
        });

        // The extra button is added only when runCommandViaSSH managed to read the key and
        // fingerprint from the session.
        if (hostKeyAvailable) {
            builder.setNeutralButton("Show New Key", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Reopening the dialog before toasting the key lets the user read the details
                    // and still choose Delete or Cancel.
                    showHostKeyMismatchDialog();
                    showToast("Host:" + currentHost + "\n\nType:" + hostKey.getType() + "\n\nFingerprint:" + hostFingerprint + "\n\nKey:" + hostKey.getKey());
                }
            });
        }

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Points knownHostsPath at known_hosts in the app's external files directory and creates the
     * file empty if absent; runCommandViaSSH opens this path whenever strict checking is on.
     * Called from each onResume before any command can run.
     */
    public void ensureKnownHostsFile() {

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                // Get the directory
                knownHostsPath = getExternalFilesDir(null).getPath();
                // The same fixed name is skipped by populateNavigationMenu, so this file never
                // appears among saved configs.
                knownHostsPath = knownHostsPath + "/known_hosts";

                //Create known hosts file if it doesn't already exist.
                try {
                    File f = new File(knownHostsPath);

                    // An existing file is left untouched, so stored host keys survive every
                    // resume.
                    if (!f.exists()) {
                        f.createNewFile();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // When storage is not mounted the path is not set, so on a first run it stays null
                // and strict-checking connections cannot open the file.
                Toast toast = Toast.makeText(getApplicationContext(), "No media available to create host file - enabling strict known hosts will not work.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds every per-button list from preferences for buttons 1 to numberOfButtons, clearing
     * them first so old entries never linger. A missing key gets a default: port "22", colour
     * "Default", type 1, image state 0, status type and label "Nothing Set", key path "null",
     * false for flags and "" for the rest. rebuildButtons and PingStatusTask index these lists by
     * button number, so this must run whenever the count changes.
     */
    public void loadButtonSettings() {

        pingIps.clear();
        ports.clear();
        usernames.clear();
        passwords.clear();
        sshCheckBoxes.clear();
        useRsaKeys.clear();
        rsaKeyPaths.clear();
        buttonTexts.clear();
        commandsOne.clear();
        showOutputs.clear();
        buttonColors.clear();
        askForConfirmations.clear();
        statusBarTypes.clear();
        statusBarLabels.clear();
        buttonTypes.clear();
        buttonImageStates.clear();
        buttonImagePaths.clear();
        buttonBusy.clear();

        int i = 1;
        // Counts i from 1 up to numberOfButtons inclusive; with 3 buttons it reads keys ending in
        // 1, 2 and 3 and appends to index 0, 1 and 2.
        while (i < numberOfButtons + 1) {

            String effi = Integer.toString(i);

            // Every reload starts all buttons as not busy, even if an SSH thread for one is still
            // running; that thread clears its flag again when it ends.
            buttonBusy.add(false);

            if (prefs.contains("PINGIP" + effi)) {
                pingIps.add(prefs.getString("PINGIP" + effi, ""));
            } else {
                pingIps.add("");
            }

            if (prefs.contains("PORT" + effi)) {
                ports.add(prefs.getString("PORT" + effi, ""));
            } else {
                ports.add("22");
            }

            if (prefs.contains("USERNAME" + effi)) {
                usernames.add(prefs.getString("USERNAME" + effi, ""));
            } else {
                usernames.add("");
            }

            if (prefs.contains("PASSWORD" + effi)) {
                passwords.add(prefs.getString("PASSWORD" + effi, ""));
            } else {
                passwords.add("");
            }

            // A button with no SSHCHECKBOX key counts as not using SSH.
            if (prefs.contains("SSHCHECKBOX" + effi)) {
                sshCheckBoxes.add(prefs.getBoolean("SSHCHECKBOX" + effi, true));
            } else {
                sshCheckBoxes.add(false);
            }

            if (prefs.contains("USERSAKEY" + effi)) {
                useRsaKeys.add(prefs.getBoolean("USERSAKEY" + effi, false));
            } else {
                useRsaKeys.add(false);
            }

            if (prefs.contains("RSAKEYPATH" + effi)) {
                rsaKeyPaths.add(prefs.getString("RSAKEYPATH" + effi, "null"));
            } else {
                rsaKeyPaths.add("null");
            }

            // An empty stored colour is treated like a missing one and becomes "Default".
            if (prefs.contains("BTNCOLOR" + effi) && !prefs.getString("BTNCOLOR" + effi, "").equals("")) {
                buttonColors.add(prefs.getString("BTNCOLOR" + effi, ""));
            } else {
                buttonColors.add("Default");
            }

            // Empty and missing labels both give "", which rebuildButtons later shows as "New Btn"
            // unless the colour is Invisible.
            if (prefs.contains("BTNTEXT" + effi)) {
                if (!prefs.getString("BTNTEXT" + effi, "").equals("")) {
                    buttonTexts.add(prefs.getString("BTNTEXT" + effi, ""));
                } else {
                    buttonTexts.add("");
                }
            } else {
                buttonTexts.add("");
            }

            if (prefs.contains("COMMANDONE" + effi)) {
                commandsOne.add(prefs.getString("COMMANDONE" + effi, ""));
            } else {
                commandsOne.add("");
            }

            if (prefs.contains("SHOWOUTPUT" + effi)) {
                showOutputs.add(prefs.getBoolean("SHOWOUTPUT" + effi, false));
            } else {
                showOutputs.add(false);
            }

            if (prefs.contains("ASKFORCONFIRMATION" + effi)) {
                askForConfirmations.add(prefs.getBoolean("ASKFORCONFIRMATION" + effi, false));
            } else {
                askForConfirmations.add(false);
            }

            // State 0 means no image; rebuildButtons only draws states 1 to 3.
            if (prefs.contains("BUTTONIMAGESTATE" + effi)) {
                buttonImageStates.add(prefs.getInt("BUTTONIMAGESTATE" + effi, 0));
            } else {
                buttonImageStates.add(0);
            }

            if (prefs.contains("BUTTONIMAGEPATH" + effi)) {
                buttonImagePaths.add(prefs.getString("BUTTONIMAGEPATH" + effi, ""));
            } else {
                buttonImagePaths.add("");
            }

            if (prefs.contains("ADDASTATUSBAR" + effi)) {
                statusBarTypes.add(prefs.getString("ADDASTATUSBAR" + effi, "Nothing Set"));
            } else {
                statusBarTypes.add("Nothing Set");
            }

            if (prefs.contains("STATUSBARLABEL" + effi)) {
                statusBarLabels.add(prefs.getString("STATUSBARLABEL" + effi, "Nothing Set"));
            } else {
                statusBarLabels.add("Nothing Set");
            }

            // Type 1 is also the default whenever the key is missing, such as for buttons made by
            // the add actions.
            if (prefs.contains("THEBUTTONTYPE" + effi)) {
                buttonTypes.add(prefs.getInt("THEBUTTONTYPE" + effi, 1));
            } else {
                buttonTypes.add(1);
            }

            i++;

        }
    }

    /**
     * Reads the whole file into memory first, then truncates it and writes back only the lines
     * that do not contain remoteHost anywhere in their text; the file must exist or the read
     * throws before anything is changed.
     */
    public void removeKnownHost(String remoteHost) throws IOException {

        //Open the known hosts file
        File file = new File(knownHostsPath);

        //Read all lines from the file into a Linked List
        List<String> out = new LinkedList<String>();
        Scanner scanner = new Scanner(new FileInputStream(file), "UTF-8");
        // The loop body reads a line and the for-update then appends it, so each line is added
        // exactly once, after it has been read.
        for (String line; scanner.hasNextLine(); out.add(line))
            line = scanner.nextLine();
        scanner.close();

        //With the list of lines in memory truncate the file and rewrite it without the lines containing the host
        BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
        // The writer above was opened with append false, which empties the file at once; that is
        // why every line had to be in memory before it was created.
        for (String line : out) {
            if (!line.contains(remoteHost)) {
                writer.write(line);
                writer.newLine();
            }
        }

        writer.flush();
        writer.close();
    }

    /**
     * Appends one line "host type key", separated by spaces, to known_hosts, which JSch then loads
     * through setKnownHosts on the next strict-checking connection. Called from the add-key dialog
     * after a connection to an unknown host was rejected.
     */
    public void appendKnownHost(HostKey theHostKey) {
        try {
            // Without mounted storage nothing is written and only an error toast appears; I/O
            // errors inside only print a stack trace.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    //Make sure the file is there and open it...
                    File file = new File(knownHostsPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    // Opened in append mode so the keys already stored for other hosts are kept.
                    FileWriter fileWriter = new FileWriter(file.getAbsoluteFile(), true);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                    //Write the host and key
                    bufferedWriter.write(theHostKey.getHost() + " ");
                    bufferedWriter.write(theHostKey.getType() + " ");
                    bufferedWriter.write(theHostKey.getKey());
                    bufferedWriter.newLine();

                    bufferedWriter.flush();
                    bufferedWriter.close();

                    // Runs from a dialog button, so this toast is already on the UI thread.
                    Toast toast = Toast.makeText(getApplicationContext(), "Host Added", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Error writing to known hosts", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        } catch (Exception e) {

        }
    }

    public void showSaveSettingsDialog() {
        try {
            //Open a dialog box to get the name to save as
            View mView = LayoutInflater.from(MainActivity2.this).inflate(R.layout.prompt, null);
            // The prompt cannot be dismissed by Back or by tapping outside; only OK or Cancel
            // closes it.
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity2.this);
            mBuilder.setView(mView);

            final EditText input = (EditText) mView.findViewById(R.id.userInput);

            mBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // An empty field saves under "No Name Entered", and since saveSettingsToFile
                    // never overwrites, a second unnamed save is refused.
                    if (input.getText().toString().isEmpty()) {
                        saveFileName = "No Name Entered";
                    } else {
                        saveFileName = input.getText().toString();
                    }
                    saveSettingsToFile();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = mBuilder.create();
            dialog.show();
        } catch (Exception e) {

        }
    }


    /**
     * Shows command output in a scrolling dialog titled with the command text, with black text on
     * the dialog background.
     */
    public void showCommandOutput(String alertTitle, String message) {

        // Measured before the leading newline is added, so it is the length of the output alone.
        Integer stringLength = message.length();

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this);

        final ScrollView scroll = new ScrollView(getApplicationContext());
        final TextView textView = new TextView(getApplicationContext());
        textView.setText("\n" + message);

        // Automatic sizing: up to 30 characters gives 24 sp, 31 to 70 gives 20 sp and over 70
        // gives 16 sp, so a 50-character reply shows at 20 sp. Any other setting gives
        // outputTextSize + 4, so 12 shows at 16 sp.
        if (outputTextSize == 0 || outputTextSize == 1) {
            // Determine the font size based on the length of the message
            float fontSize = 24; // default size
            if (stringLength > 70) {
                fontSize = 16; // large text, reduce size
            } else if (stringLength > 30) {
                fontSize = 20; // medium text, slightly smaller size
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (outputTextSize + 4));
        }

        textView.setTextColor(Color.BLACK);
        textView.setPadding(30, 30, 30, 20);
        scroll.addView(textView);
        builder.setTitle("Command: " + alertTitle);
        builder.setView(scroll);

        builder.setPositiveButton("DISMISS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Shared by the drawer items, the load-settings menu item and the every-third-start reminder
     * in onResume.
     */
    public void showLiteThanksDialog() {
        LiteThanksDialog dialog = new LiteThanksDialog(MainActivity2.this);
        dialog.showThanks();
    }

    /**
     * Runs one shell command over SSH and reports the result. It blocks on network I/O and posts
     * every view change through runOnUiThread. The button number is progressBarId - 3000, so bar
     * 3007 is button 7 at list index 6. Steps: decrypt the password, show the bar, set up JSch
     * with known_hosts and key or password, connect within sshTimeout, collect stdout, stderr and
     * extended output until the channel closes, then hide the bar and show feedback. Failures are
     * sorted by text found in the exception.
     */
    public void runCommandViaSSH(final String mHostName, final Integer mPort, final String mUserName, final String encryptedPassword, final Boolean mUseSshKey, final String mSshKeyPath, final String mShellCommand, final Boolean mShowOutput, final Integer progressBarId) {

        Integer theButtonNumber = progressBarId - 3000;

        // A command still running for this button turns this call into a no-op; every later return
        // path clears the flag again.
        if (buttonBusy.get(theButtonNumber - 1) == true) {
            return;
        } else {
            buttonBusy.set(theButtonNumber - 1, true);
        }

        Session session = null;
        String password;
        try {
            // Same key as decryptPassword and the multi-add dialog: SHA-1 of the derived string,
            // cut to its first 16 bytes. A different master password gives a different key, and
            // decryption then throws into the catch below.
            String passwordString = KeyDeriver.derive(masterPassword);

            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] digested = sha.digest(passwordString.getBytes("UTF-8"));

            password = AesCipher.decrypt(encryptedPassword, Arrays.copyOf(digested, 16));
        } catch (Exception e) {
            // A decryption failure splits two ways: with the keystore alias present the stored
            // data cannot be read and the user is told; without it the app is treated as restored
            // and sent to the Security screen.
            try {
                // The key exists, so the stored password could not be decrypted
                if (KeyDeriver.getKeyAliases().contains("PCStartShutdownandMoreSSHKey")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("No password set or key/password decryption error");
                        }
                    });
                    buttonBusy.set(theButtonNumber - 1, false);
                    return;
                }

                // Saves the first button's current pixel height (view id 1001) as ImageScaleFactor
                // before leaving, the size rebuildButtons uses for button images.
                View firstButton = findViewById(1001);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ImageScaleFactor", firstButton.getHeight());
                editor.apply();

                buttonBusy.set(theButtonNumber - 1, false);

                Intent intent = new Intent(MainActivity2.this, Security.class);
                intent.putExtra("BLURB", "No encryption key detected! We have detected that the app has been restored or its keys deleted. You must create a new key and re-enter your master password. The master password you choose must be the same as the one used previously if you want the app to be able to decrypt saved/restored passwords.");
                intent.putExtra("RestoreDetected", true);
                startActivity(intent);
                return;

            } catch (Exception e1) {
                // If the alias lookup itself throws, password is left null and the connection is
                // still attempted.
                password = null;
            }
        }

        //Turn the progress bar on
        runOnUiThread(new Runnable() {
            public void run() {
                ((ProgressBar) findViewById(progressBarId)).setVisibility(View.VISIBLE);
            }
        });

        // A new JSch per call, so identities and known hosts never carry over between buttons.
        JSch jsch = new JSch();

        try {
            // With strict checking, connect compares the server key to the entries in known_hosts
            // and throws when the host is unknown or its key differs; the error path below turns
            // those cases into host-key dialogs.
            if (strictHostChecking) {
                jsch.setKnownHosts(new FileInputStream(knownHostsPath));
            }

            // With key authentication, an empty decrypted password means the key file has no
            // passphrase; otherwise the decrypted value unlocks the key, and no login password is
            // sent to the server.
            if (mUseSshKey) {
                if (password.length() == 0) {
                    jsch.addIdentity(mSshKeyPath);
                } else {
                    jsch.addIdentity(mSshKeyPath, password); // key file path, password
                }
            }

            String host = mHostName;
            String user = mUserName;
            session = jsch.getSession(user, host, mPort);

            if (!mUseSshKey) {
                session.setPassword(password);
            }

            // StrictHostKeyChecking "no" makes JSch accept a host it has no entry for instead of
            // rejecting it; no known_hosts file is loaded in that mode.
            Properties config;
            if (strictHostChecking) {
                config = new Properties();
                config.put("StrictHostKeyChecking", "yes");
            } else {
                config = new Properties();
                config.put("StrictHostKeyChecking", "no");
            }
            session.setConfig(config);

            // Waits up to sshTimeout milliseconds, 10000 by default, for the session to be set up
            // before throwing.
            session.connect(sshTimeout);

            // SSH Channel
            ChannelExec channelssh = (ChannelExec) session.openChannel("exec");
            // The command is sent as a single exec request, so it runs without an interactive
            // shell.
            channelssh.setCommand(mShellCommand);

            // The streams are taken before connecting, or output that arrives first is lost.
            InputStream inStream = channelssh.getInputStream();
            InputStream errStream = channelssh.getErrStream();
            InputStream extStream = channelssh.getExtInputStream();
            channelssh.connect();

            // Polls the three streams, appending whatever is available in chunks of up to 1024
            // bytes, until the channel reports closed; each kind of output is kept apart and
            // joined only when shown. Bytes are decoded with the platform default charset.
            byte[] tmp = new byte[1024];
            String theOutput = "";
            String theErrors = "";
            String theExtras = "";

            while (true) {

                while (inStream.available() > 0) {
                    int i = inStream.read(tmp, 0, 1024);
                    if (i < 0) break;
                    theOutput = theOutput + new String(tmp, 0, i);
                }

                while (errStream.available() > 0) {
                    int i = errStream.read(tmp, 0, 1024);
                    if (i < 0) break;
                    theErrors = theErrors + new String(tmp, 0, i);
                }

                while (extStream.available() > 0) {
                    int i = extStream.read(tmp, 0, 1024);
                    if (i < 0) break;
                    theExtras = theExtras + new String(tmp, 0, i);
                }

                // Output can still be in the buffers after the remote side closes the channel, so
                // closing is acted on only once stdout is empty.
                if (channelssh.isClosed()) {
                    // The channel may close while output is still buffered, so keep reading until it is empty
                    if (inStream.available() > 0) continue;
                    inStream.close();
                    errStream.close();
                    extStream.close();

                    // A button that asks for output gets the dialog; otherwise debug mode shows a
                    // toast; with both off nothing is shown. Empty output of all three kinds is
                    // replaced by "No Info Available".
                    if (debugMode || mShowOutput) {
                        if (theOutput == "" && theErrors == "" && theExtras == "") {
                            theOutput = "No Info Available";
                        }

                        final String yourMessage = theOutput;
                        final String mErrorMessage = theErrors;
                        final String mExtraMessage = theExtras;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (debugMode && !mShowOutput) {
                                    showToast(yourMessage + mErrorMessage + mExtraMessage);
                                }
                                if (mShowOutput) {
                                    showCommandOutput(mShellCommand, yourMessage + mErrorMessage + mExtraMessage);
                                }
                            }
                        });
                    }
                    break;
                }

                //Workaround for the jvm thread bug - enabled from the settings menu.
                if (jvmThreadFix) {
                    // Each pass without new output then waits half a second, so results can show
                    // up to 500 ms later.
                    try {
                        Thread.sleep(500);
                    } catch (Exception ee) {

                    }
                    continue;
                }
            }
            // Both channel and session are closed here only on success; the catch below does not
            // close them.
            channelssh.disconnect();
            session.disconnect();

            // Back on the UI thread: hide the bar, then with feedbackMode swap the label for a
            // check mark for 1000 ms. The button id is progressBarId - 2000, so bar 3007 maps to
            // button 1007.
            runOnUiThread(new Runnable() {
                public void run() {
                    ((ProgressBar) findViewById(progressBarId)).setVisibility(View.GONE);

                    if (feedbackMode) {
                        int buttonViewId = progressBarId - 2000;

                        Button buttonOnBtn = (Button) findViewById(buttonViewId);
                        final String originalText = buttonOnBtn.getText().toString();
                        // Slot 1 of the relative compound drawables is the top one, which
                        // rebuildButtons sets only for image-only buttons; those also have text
                        // size 0, so the size is raised first to make the mark visible.
                        final Boolean isCompoundActive = buttonOnBtn.getCompoundDrawablesRelative()[1] != null;
                        final Drawable compoundDrawable = buttonOnBtn.getCompoundDrawablesRelative()[1];

                        if (isCompoundActive) {
                            buttonOnBtn.setTextSize(buttonTextSize);
                            // Clear the compound drawables
                            buttonOnBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        }

                        buttonOnBtn.setText("\u2713"); // Unicode for checkmark
                        // Made inside this UI-thread runnable, so the Handler is bound to the main
                        // looper and the restore also runs on the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Puts back the exact state found: image-only buttons return to
                                // size 0, no text and their top image; others get their text and
                                // size back.
                                if (isCompoundActive) {
                                    buttonOnBtn.setTextSize(0);
                                    buttonOnBtn.setText("");
                                    buttonOnBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, compoundDrawable, null, null);
                                } else {
                                    buttonOnBtn.setTextSize(buttonTextSize);
                                    buttonOnBtn.setText(originalText);
                                }
                            }
                        }, 1000);

                    }

                }
            });
            // Cleared only after the UI work has been posted, not after it has run.
            buttonBusy.set(theButtonNumber - 1, false);


        } catch (Exception e) {
            // errMsg is Exception.toString(), class name plus message; the branches below search
            // it for known phrases, and the first match in their order decides the outcome.
            final String errMsg = e.toString();
            // currentHost is read later by the host-key dialogs, both for display and for
            // removeKnownHost.
            currentHost = mHostName;  //Save as a global var

            runOnUiThread(new Runnable() {
                public void run() {
                    ((ProgressBar) findViewById(progressBarId)).setVisibility(View.GONE);
                }
            });

            // Cleared before the error reporting, so the button can be pressed again while a
            // dialog or toast is still up.
            buttonBusy.set(theButtonNumber - 1, false);

            // Without strict checking no host-key dialog applies, so every failure ends in a toast
            // and the method returns before the host-key code below.
            if (!strictHostChecking) {
                if (errMsg.contains("No such file or directory")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("Error - cant seem to find the RSA key. No such file or directory");
                        }
                    });
                    return;
                } else if (errMsg.contains("invalid privatekey")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("Error - could not connect. The RSA key seems to be invalid...");
                        }
                    });
                    return;
                } else if (errMsg.contains("failed to connect")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("Error - could not connect. Check host/ip address and that the device is on.");
                        }
                    });
                    return;
                } else if (errMsg.contains("Unable to resolve host")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("Error - unable to resolve host. Check the host name.");
                        }
                    });
                    return;
                } else if (errMsg.contains("Auth fail")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("Error - authentication failure. Check user name and password. ");
                        }
                    });
                    return;
                } else if (errMsg.contains("USERAUTH fail")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("Error - an authentication failure has occurred. If you are using an SSH key protected with a password check it is correct.");
                        }
                    });
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("Error - check your settings and that the device is on and connected! " + errMsg);
                        }
                    });
                    return;
                }
            }

            //Below is strict host checking method...

            //Try to get the host key
            try {
                // If session is null, or no key was received before the failure, one of these
                // calls throws and hostKeyAvailable ends up false, which hides the show-key option
                // of the mismatch dialog.
                hostKey = session.getHostKey();
                hostFingerprint = hostKey.getFingerPrint(jsch);
                hostKeyAvailable = true;
            } catch (Exception f) {
                hostKeyAvailable = false;
            }

            //If the host is not in the known hosts file offer to add it...
            if (errMsg.contains("reject HostKey")) {
                // The add-key dialog needs hostKey, which was read just above.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showAddHostKeyDialog();
                    }
                });
                return;
            }
            //RSA key issues
            else if (errMsg.contains("invalid privatekey")) {
                // Key-file problems are checked before connection failures, so a bad key file is
                // reported as such rather than as a generic error.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast("Error - could not connect. The RSA key seems to be invalid...");
                    }
                });
                return;
            } else if (errMsg.contains("No such file or directory")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast("Error - cant seem to find the RSA key. No such file or directory");
                    }
                });
                return;
            }
            //Host key issues
            else if (errMsg.contains("failed to connect")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast("Error - could not connect. Check host/ip address and that the device is on.");
                    }
                });
                return;
            } else if (errMsg.contains("invalid base64 data") || errMsg.contains("HostKey has been changed")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showHostKeyMismatchDialog();
                    }
                });
                return;
            } else if (errMsg.contains("Unable to resolve host")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast("Error - unable to resolve host. Check the host name.");
                    }
                });
                return;
            }//Other issues
            else if (errMsg.contains("Auth fail")) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast("Error - authentication failure. Check user name and password. ");
                    }
                });
                return;
            } else if (errMsg.contains("USERAUTH fail")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast("Error - an authentication failure has occurred. If you are using an SSH key protected with a password check it is correct.");
                    }
                });
                return;
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast("Error - check your settings and that the device is on and connected! " + errMsg);
                    }
                });
                return;
            }
        }
    }

    /**
     * Logs in over telnet with TelnetLoginClient and runs the commands, handing it the three
     * prompt strings from preferences or the built-in defaults. positionInArray is the 1-based
     * button number, used to title the output dialog with that button's command. Network work
     * happens on the calling thread; views are touched only through runOnUiThread.
     */
    public void runTelnetCommand(String ip, Integer port, String username, String encryptedPassword, String commands, final Boolean showOutput, final Integer progressBarId, final Integer positionInArray) {

        //This turns on the progress bar
        runOnUiThread(new Runnable() {
            public void run() {
                ((ProgressBar) findViewById(progressBarId)).setVisibility(View.VISIBLE);
            }
        });

        //Get the Username/Password Prompts from preferences. Defaults are used when not set.
        String telnetUsernamePrompt = "uuuuuuuuuuuu";
        // These stay at their defaults unless the matching telnet prompt keys exist in
        // preferences.
        String telnetPasswordPrompt = "uuuuuuuuuuuu";
        String telnetCommandPrompt = "uuuuuuuuuuuu";

        if (prefs.contains("telnetusernameprompt")) {
            telnetUsernamePrompt = prefs.getString("telnetusernameprompt", "uuuuuuuuuuuu");
        }
        if (prefs.contains("telnetpasswordprompt")) {
            telnetPasswordPrompt = prefs.getString("telnetpasswordprompt", "uuuuuuuuuuuu");
        }
        if (prefs.contains("telnetcommandprompt")) {
            telnetCommandPrompt = prefs.getString("telnetcommandprompt", "uuuuuuuuuuuu");
        }

        // One client per call, so no login state is shared between buttons.
        TelnetLoginClient client = new TelnetLoginClient();

        // decryptPassword returns "no" after it has already told the user or opened the Security
        // screen, and this call then stops without connecting.
        String password = decryptPassword(encryptedPassword);
        if (password == "no") {
            runOnUiThread(new Runnable() {
                public void run() {
                    ((ProgressBar) findViewById(MainActivity2.this.progressBarId)).setVisibility(View.GONE);
                }
            });
            return;
        }

        // Blocks until the client returns, and the returned text is what the dialog or toast below
        // displays.
        String theOutput = client.connectAndLogin(ip, commands, username, password, port, telnetUsernamePrompt, telnetPasswordPrompt, telnetCommandPrompt);

        runOnUiThread(new Runnable() {
            public void run() {

                ((ProgressBar) findViewById(MainActivity2.this.progressBarId)).setVisibility(View.GONE);

                // Same check-mark feedback as runCommandViaSSH, with the button id again found as
                // progressBarId - 2000.
                if (feedbackMode) {
                    Integer buttonViewId = progressBarId - 2000;

                    Button buttonOnBtn = (Button) findViewById(buttonViewId);
                    final String originalText = buttonOnBtn.getText().toString();
                    final Boolean isCompoundActive = buttonOnBtn.getCompoundDrawablesRelative()[1] != null;
                    final Drawable compoundDrawable = buttonOnBtn.getCompoundDrawablesRelative()[1];

                    if (isCompoundActive) {
                        buttonOnBtn.setTextSize(buttonTextSize);
                        // Clear the compound drawables
                        buttonOnBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    }

                    buttonOnBtn.setText("\u2713"); // Unicode for checkmark
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isCompoundActive) {
                                buttonOnBtn.setTextSize(0);
                                buttonOnBtn.setText("");
                                buttonOnBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, compoundDrawable, null, null);
                            } else {
                                buttonOnBtn.setTextSize(buttonTextSize);
                                buttonOnBtn.setText(originalText);
                            }
                        }
                    }, 1000);
                }

            }
        });

        // Unlike the SSH path, telnet output is always shown: in a dialog when asked, otherwise as
        // a toast.
        if (showOutput) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showCommandOutput(commandsOne.get(positionInArray - 1), theOutput);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    showToast(theOutput);
                }
            });
        }

        return;
    }

    /**
     * Sends a wake-on-LAN magic packet once over UDP. A null MAC returns silently; a malformed
     * MAC, an unresolvable address or a failed send all end in the same error toast.
     */
    public void sendWakeOnLan(String ipAddress, final String macString) {
        if (macString == null)
            return;
        try {
            byte[] macBytes = getMacBytes(macString);

            // 6 + 16 × 6 = 102 bytes. The first loop fills all of them with 0xFF; the second
            // copies the MAC from offset 6 in steps of 6 (6, 12, ... 96), so only offsets 0 to 5
            // keep 0xFF.
            byte[] bytes = new byte[6 + 16 * macBytes.length];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) 0xff;
            }
            for (int i = 6; i < bytes.length; i += macBytes.length) {
                System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
            }

            // Accepts a host name or a dotted address; resolution errors go to the catch below.
            InetAddress address = InetAddress.getByName(ipAddress);
            // Port 9 is the conventional discard port for wake-on-LAN. The packet goes to whatever
            // address ipAddress resolves to, so a broadcast address reaches the whole subnet.
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 9);
            // try-with-resources closes the socket even when send throws.
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(packet);
            }

            // Called off the UI thread, so both toasts are posted through runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "WOL Packet Sent", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "Error Sending Magic Packet, check your settings...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * Writes all settings to <name>.txt in the app's external files directory, one value per line
     * with no keys, so every value is known only by its position. The file holds a marker line,
     * the global settings with fixed spare lines, then a block per button. Inserting or removing a
     * line shifts every value after it. An existing file is never overwritten.
     */
    public void saveSettingsToFile() {
        try {
            // check if external storage is available
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Toast toast = Toast.makeText(getApplicationContext(), "No media available to save files", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                return;
            }
            //Get the directory
            String dirPath = getExternalFilesDir(null)
                    .getPath();

            //Create the save file if it doesn't already exist. Don't write to it if it does!
            try {
                // A name "Lab" gives Lab.txt, which the drawer lists as "Lab" after cutting the
                // four-character extension.
                File mFile = new File(dirPath + "/" + saveFileName + ".txt");
                if (mFile.exists()) {
                    showToast("A save file with that name already exists. Operation cancelled.");
                    return;
                }

                // The file is created before writing, so a failure part-way leaves a partial file
                // that later saves under that name will refuse to replace.
                mFile.createNewFile();
                FileWriter fileWriter = new FileWriter(mFile.getAbsoluteFile());
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                //Write the version identifier and other global items first
                bufferedWriter.write("PCStartShutdownVer6+");
                // The first line is a fixed marker; the values below follow in this exact order.
                bufferedWriter.newLine();
                bufferedWriter.flush();
                bufferedWriter.write(Boolean.toString(debugMode)); //Debug mode toggle
                bufferedWriter.newLine();
                bufferedWriter.flush();
                // The button count also tells how many per-button blocks follow the global
                // section.
                bufferedWriter.write(Integer.toString(numberOfButtons));
                bufferedWriter.newLine();
                bufferedWriter.flush();
                bufferedWriter.write(Boolean.toString(feedbackMode)); //feedback mode toggle
                bufferedWriter.newLine();
                // The timeout is written in milliseconds, as held in sshTimeout.
                bufferedWriter.write(Integer.toString(sshTimeout)); //The timeout period for SSH commands
                bufferedWriter.newLine();
                bufferedWriter.write(Boolean.toString(jvmThreadFix));
                bufferedWriter.newLine();
                bufferedWriter.write(Boolean.toString(strictHostChecking));
                bufferedWriter.flush();
                bufferedWriter.newLine();

                // An unset telnet prompt is written as an empty line, so the lines after it keep
                // their positions.
                if (prefs.contains("telnetusernameprompt")) {
                    bufferedWriter.write(prefs.getString("telnetusernameprompt", ""));
                } else {
                    bufferedWriter.write("");
                }
                bufferedWriter.newLine();

                if (prefs.contains("telnetpasswordprompt")) {
                    bufferedWriter.write(prefs.getString("telnetpasswordprompt", ""));
                } else {
                    bufferedWriter.write("");
                }
                bufferedWriter.newLine();

                if (prefs.contains("telnetcommandprompt")) {
                    bufferedWriter.write(prefs.getString("telnetcommandprompt", ""));
                } else {
                    bufferedWriter.write("");
                }

                bufferedWriter.newLine();
                // Placeholder lines hold positions in the format; removing one would shift every
                // value that follows.
                bufferedWriter.write("Spare4");
                bufferedWriter.newLine();
                bufferedWriter.flush();
                // Buttons per row sits between the two placeholders.
                bufferedWriter.write(Integer.toString(buttonsPerRow));
                bufferedWriter.newLine();
                bufferedWriter.flush();
                bufferedWriter.write("Spare5");
                bufferedWriter.newLine();
                bufferedWriter.flush();

                // Without a custom title the default text is written, not an empty line.
                if (prefs.contains("CUSTOMTITLE")) {
                    bufferedWriter.write(prefs.getString("CUSTOMTITLE", ""));
                } else {
                    bufferedWriter.write("PC Start Shutdown");
                }
                bufferedWriter.newLine();
                bufferedWriter.flush();

                bufferedWriter.write("Spare");
                bufferedWriter.newLine();
                bufferedWriter.flush();

                // The background colour is written as a signed ARGB int, so opaque white appears
                // as -1; "0" is written when none is set.
                if (prefs.contains("BACKGROUNDCOLOR")) {
                    int bgcolor = prefs.getInt("BACKGROUNDCOLOR", Color.parseColor("#E6E2DD"));
                    bufferedWriter.write(Integer.toString(bgcolor));
                } else {
                    bufferedWriter.write("0");
                }

                bufferedWriter.newLine();
                bufferedWriter.flush();
                //Text Color
                bufferedWriter.write(Integer.toString(textColor));
                // Text and label colours follow, also as signed ARGB ints.
                bufferedWriter.newLine();
                bufferedWriter.flush();

                //Label Text Color
                bufferedWriter.write(Integer.toString(labelTextColor));
                bufferedWriter.newLine();
                bufferedWriter.flush();

                // Row spacing, separator line, its colour and the three text sizes come next, in
                // that order.
                bufferedWriter.write(Boolean.toString(addSpaceBetweenRows));
                bufferedWriter.newLine();
                bufferedWriter.flush();

                bufferedWriter.write(Boolean.toString(addLineBetweenRows));
                bufferedWriter.newLine();
                bufferedWriter.flush();

                bufferedWriter.write(Integer.toString(lineColor));
                bufferedWriter.newLine();
                bufferedWriter.flush();

                bufferedWriter.write(Integer.toString(labelTextSize));
                bufferedWriter.newLine();
                bufferedWriter.flush();

                bufferedWriter.write(Integer.toString(buttonTextSize));
                bufferedWriter.newLine();
                bufferedWriter.flush();

                bufferedWriter.write(Integer.toString(outputTextSize));
                bufferedWriter.newLine();
                bufferedWriter.flush();

                //Now write the background style
                bufferedWriter.write(Integer.toString(backgroundStyle));
                // Written after the text sizes and before USEACTIONBARNO.
                bufferedWriter.newLine();
                bufferedWriter.flush();

                // The stored int is written, or "0" when the key is absent.
                if (prefs.contains("USEACTIONBARNO")) {
                    int useActionBar = prefs.getInt("USEACTIONBARNO", 0);
                    bufferedWriter.write(Integer.toString(useActionBar));
                } else {
                    bufferedWriter.write("0");
                }

                bufferedWriter.newLine();
                // Fourteen more placeholders, numbered 19 to 32, end the global section.
                bufferedWriter.write("Spare Setting 19");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 20");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 21");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 22");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 23");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 24");
                bufferedWriter.newLine();
                bufferedWriter.flush();
                bufferedWriter.write("Spare Setting 25");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 26");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 27");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 28");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 29");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 30");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 31");
                bufferedWriter.newLine();
                bufferedWriter.write("Spare Setting 32");
                bufferedWriter.newLine();
                bufferedWriter.flush();

                // Each button block is 22 lines: a "Button n Setting" marker, 17 values in the
                // order below, and 4 placeholders. If a list is shorter than numberOfButtons, get
                // throws and the catch writes that field's default, so every block keeps its
                // length.
                int i = 0;
                while (i < numberOfButtons) {

                    // The marker numbers buttons from 1, so the third block starts "Button 3
                    // Setting".
                    bufferedWriter.write("Button " + Integer.toString(i + 1) + " Setting");
                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(pingIps.get(i));
                    } catch (Exception e) {
                        bufferedWriter.write("");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(ports.get(i));
                    } catch (Exception e) {
                        bufferedWriter.write("22");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(usernames.get(i));
                    } catch (Exception e) {
                        bufferedWriter.write("");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        // Passwords are written exactly as held in preferences, where the add
                        // dialog stores them encrypted with the master-password key.
                        bufferedWriter.write(passwords.get(i));
                        bufferedWriter.newLine();
                    } catch (Exception e) {
                        bufferedWriter.write("");
                        bufferedWriter.newLine();
                    }
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(buttonTexts.get(i));
                    } catch (Exception e) {
                        bufferedWriter.write("");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(commandsOne.get(i));
                    } catch (Exception e) {
                        bufferedWriter.write("");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                    try {
                        bufferedWriter.write(showOutputs.get(i).toString());
                    } catch (Exception e) {
                        bufferedWriter.write("false");
                    }
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                    try {
                        bufferedWriter.write(askForConfirmations.get(i).toString());
                    } catch (Exception e) {
                        bufferedWriter.write("false");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                    try {
                        // The fallback here is "true", unlike loadButtonSettings, which treats a
                        // missing flag as false.
                        bufferedWriter.write(sshCheckBoxes.get(i).toString());
                    } catch (Exception e) {
                        bufferedWriter.write("true");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(useRsaKeys.get(i).toString());
                    } catch (Exception e) {
                        bufferedWriter.write("false");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        // A missing path is written as "No Path", while loadButtonSettings uses
                        // "null" for the same case.
                        bufferedWriter.write(rsaKeyPaths.get(i));
                    } catch (Exception e) {
                        bufferedWriter.write("No Path");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(buttonColors.get(i));
                    } catch (Exception e) {
                        bufferedWriter.write("Default");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(statusBarTypes.get(i));
                    } catch (Exception e) {
                        bufferedWriter.write("Nothing Set");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(statusBarLabels.get(i));
                    } catch (Exception e) {
                        bufferedWriter.write("Nothing Set");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        // The fallback type written here is 0, while loadButtonSettings defaults
                        // to 1.
                        bufferedWriter.write(buttonTypes.get(i).toString());
                    } catch (Exception e) {
                        bufferedWriter.write("0");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(buttonImageStates.get(i).toString());
                    } catch (Exception e) {
                        bufferedWriter.write("0");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    try {
                        bufferedWriter.write(buttonImagePaths.get(i));
                    } catch (Exception e) {
                        bufferedWriter.write("No Image");
                    }

                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    //At the end of each button's settings write these spare settings
                    bufferedWriter.write("Spare Button Setting 1");
                    // Four placeholders end every block.
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                    bufferedWriter.write("Spare Button Setting 2");
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                    bufferedWriter.write("Spare Button Setting 3");
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                    bufferedWriter.write("Spare Button Setting 4");
                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    i++;
                }

                // Closing flushes any text still buffered.
                bufferedWriter.close();

                Toast toast = Toast.makeText(getApplicationContext(), "Settings Saved", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();

                // The drawer lists the files in the settings directory, so it is cleared and
                // refilled to show the new file.
                NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
                navigationView.getMenu().clear();
                populateNavigationMenu(navigationView);

            } catch (IOException e) {
                // An I/O error only prints a stack trace; no toast tells the user the save failed.
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    //This listener changes the port when the user switches between ssh and not using ssh
    public void changeportnumber(View view) {
        Integer portNumberInt = 0;
        // Looks up the checkbox and port field from the root view, so it works from any view
        // inside the same layout or dialog. Ticking SSH sets 22 and clearing it sets 23, replacing
        // any port typed before.
        View theview = view.getRootView();
        CheckBox sshCheckBox = (CheckBox) theview.findViewById(R.id.usesshcheckBox);
        EditText portNumber = (EditText) theview.findViewById(R.id.PORT);
        boolean checked = sshCheckBox.isChecked();

        if (checked) {
            portNumberInt = 22;
        } else {
            portNumberInt = 23;
        }
        portNumber.setText(portNumberInt.toString());

    }

    /**
     * Rebuilds the whole grid from the per-button lists, so loadButtonSettings must have run with
     * the same numberOfButtons. Each row is its own TableLayout holding that row's status bars or
     * labels, then one TableRow of buttons; the last row is padded with invisible buttons so every
     * row has perRow columns. Any exception ends the build with a toast of the exception, leaving
     * the rows added so far.
     */
    public void rebuildButtons() {
        // Captured once, so the row count and every id below use the same value.
        final Integer perRow = buttonsPerRow;

        // These options are read from preferences here rather than in onResume, so each rebuild
        // picks up changes.
        if (prefs.contains("ADDSPACEBETWEENROWS")) {
            addSpaceBetweenRows = prefs.getBoolean("ADDSPACEBETWEENROWS", false);
        } else {
            addSpaceBetweenRows = false;
        }

        if (prefs.contains("ADDLINEBETWEENROWS")) {
            addLineBetweenRows = prefs.getBoolean("ADDLINEBETWEENROWS", false);
        } else {
            addLineBetweenRows = false;
        }

        // The line colour is only reloaded when lines are on; otherwise the field keeps its last
        // value.
        if (addLineBetweenRows) {
            if (prefs.contains("LINECOLOR")) {
                lineColor = prefs.getInt("LINECOLOR", Color.parseColor("#2A8CAF"));
            } else {
                lineColor = Color.parseColor("#2A8CAF");
            }
        }

        if (prefs.contains("labeltextsize")) {
            labelTextSize = prefs.getInt("labeltextsize", 20);
        } else {
            labelTextSize = 20;
        }

        if (prefs.contains("buttontextsize")) {
            buttonTextSize = prefs.getInt("buttontextsize", 14);
        } else {
            buttonTextSize = 14;
        }

        Integer buttonScaleFactor;

        // ImageScaleFactor is the first button's pixel height, saved elsewhere in this class;
        // images are scaled to it minus 6 px, or minus 3 for image-only buttons, and use 100
        // before it has been measured.
        if (prefs.contains("ImageScaleFactor")) {
            buttonScaleFactor = prefs.getInt("ImageScaleFactor", 100);
        } else {
            buttonScaleFactor = 100;
        }

        try {
            // Rows are rounded up: 10 buttons at 3 per row gives ceil(3.33) = 4 rows, the last
            // holding one real button and two fillers.
            int rowCount = (int) Math.ceil((double) numberOfButtons / perRow);
            TableLayout table = (TableLayout) findViewById(R.id.MainTableLayout);
            // Removing all views first means repeated calls replace the grid instead of adding to
            // it.
            table.removeAllViews();
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Label height in dp turned into pixels with rounding: size 20 gives 30 dp, and at
            // density 2.0 that is (int)(60.5) = 60 px, used as the status image height.
            float scale = getResources().getDisplayMetrics().density;
            int customHeight = labelTextSize + 10;
            int dpAsPixels = (int) (customHeight * scale + 0.5f);

            //Add spaces to the top to make it prettier
            View myView = new View(this);
            // A 20 px transparent strip above the first row.
            TableLayout.LayoutParams spaceParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 20);
            myView.setLayoutParams(spaceParams);
            myView.setBackgroundColor(Color.TRANSPARENT); // Ensuring it's transparent
            table.addView(myView);

            // Every cell shares this params object, weight 3 and width 0, so the cells of a row
            // split its width equally.
            ViewGroup.MarginLayoutParams buttonParams = new TableRow.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);
            buttonParams.setMargins(10, 10, 10, 10);

            // i is the 1-based slot number and keeps counting across rows, filler slots included.
            int i = 0;       //count from 1 to number of buttons
            // Keeps the hex from the last custom-coloured button in this pass; it is only read for
            // buttons whose colour is Custom, and those set it just before.
            String customColorHex = "#000000";

            //Create the buttons and add them to the layout...
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                // Create a new TableLayout for each row
                TableLayout tableLayout = new TableLayout(this);
                // Each row's TableLayout holds the labels above and the button row beneath.
                tableLayout.setPadding(10, 8, 10, 4);

                // Create a new row for each iteration of the outer loop
                TableRow rowView = new TableRow(this);
                rowView.setGravity(Gravity.CENTER);

                TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                        0, TableRow.LayoutParams.MATCH_PARENT, 3.0f);
                tableRowParams.setMargins(0, 10, 0, 10);
                // Every row runs perRow columns, including the last, where slots past
                // numberOfButtons become fillers.
                for (int columnIndex = 0; columnIndex < perRow; columnIndex++) {
                    i++;
                    RelativeLayout myLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_button, null);

                    ProgressBar progressBar = myLayout.findViewById(R.id.progressBar);
                    // Ids follow the slot number i = perRow × rowIndex + columnIndex + 1: progress
                    // bar 3000 + i and button 1000 + i. With 3 per row, row 1 column 2 is slot 6,
                    // giving 3006 and 1006.
                    int progressBarViewId = (perRow * rowIndex) + (3000 + columnIndex) + 1;
                    progressBar.setId(progressBarViewId);

                    Button buttonNew = myLayout.findViewById(R.id.button);
                    Integer buttonViewId = (perRow * rowIndex) + (1000 + columnIndex) + 1;
                    buttonNew.setId(buttonViewId);
                    // Text colour and size are applied to filler buttons too, though they stay
                    // invisible.
                    buttonNew.setTextColor(textColor);
                    buttonNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
                    myLayout.setLayoutParams(buttonParams);
                    myLayout.setPadding(6, 2, 6, 2);

                    // Fillers keep their space in the row but get no listeners, so they take no
                    // input.
                    if (i > numberOfButtons) {
                        //Filler slot at the end of the last row
                        buttonNew.setVisibility(View.INVISIBLE);
                        String myLastTag = Integer.toString(i);
                        buttonNew.setTag(myLastTag);
                    } else {

                        // The tag is the slot number as text, "6" for slot 6.
                        buttonNew.setOnClickListener(buttonClickListener);
                        buttonNew.setOnLongClickListener(buttonLongClickListener);
                        String myTag = Integer.toString(i);
                        buttonNew.setTag(myTag);

                        // List index is slot - 1. A value such as "Custom:#12AB34" is split into
                        // "Custom", used by the switches below, and the hex, used for the
                        // GradientDrawable.
                        String backgroundColor = buttonColors.get((perRow * rowIndex) + columnIndex);
                        if (backgroundColor.contains("Custom")) {
                            String[] parts = backgroundColor.split(":");
                            backgroundColor = parts[0];
                            customColorHex = parts[1];
                        }

                        //Add the text
                        if (buttonTexts.get((perRow * rowIndex) + columnIndex).length() > 0) {
                            // Invisible buttons never show text, whether or not a label is stored.
                            if (backgroundColor.trim().equals("Invisible")) {
                                buttonNew.setText(null); // No text for these button types
                            } else {
                                buttonNew.setText(buttonTexts.get((perRow * rowIndex) + columnIndex));
                            }
                        } else {
                            if (backgroundColor.trim().equals("Invisible")) {
                                buttonNew.setText(null); // No text for these button types
                            } else {
                                buttonNew.setText("New Btn");
                            }
                        }

                        //Add the image
                        if (!backgroundColor.trim().equals("Invisible")) {
                            // Invisible buttons get no image; for others, states other than 1, 2
                            // and 3 add none.
                            switch (buttonImageStates.get((perRow * rowIndex) + columnIndex)) {

                                // A missing file sets "Btn Image Error 1"; a file that cannot be
                                // decoded leaves bitmap null, createScaledBitmap then throws, and
                                // the label becomes "Btn Image Error 2".
                                case 1:
                                    //Image to the left of the label.
                                    try {
                                        File imageForButton = new File(buttonImagePaths.get((perRow * rowIndex) + columnIndex));

                                        if (imageForButton.exists()) {

                                            BitmapFactory.Options options = new BitmapFactory.Options();

                                            Bitmap bitmap = BitmapFactory.decodeFile(imageForButton.getAbsolutePath(), options);

                                            // createScaledBitmap makes a square of
                                            // ImageScaleFactor - 6 px, so a factor of 120 gives
                                            // 114 × 114 px whatever the source shape.
                                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, buttonScaleFactor - 6, buttonScaleFactor - 6, true);

                                            buttonNew.setCompoundDrawablesRelativeWithIntrinsicBounds(new BitmapDrawable(getResources(), scaled), null, null, null);
                                            buttonNew.setPadding(15, 2, 2, 2);
                                            buttonNew.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                                        } else {
                                            buttonNew.setText("Btn Image Error 1");
                                        }
                                    } catch (Exception e) {
                                        buttonNew.setText("Btn Image Error 2");
                                    }
                                    break;

                                // Same as the left case but with the image at the end and padding
                                // on the right side.
                                case 2:
                                    //Image to the right of the label.
                                    try {
                                        File imageForButton = new File(buttonImagePaths.get((perRow * rowIndex) + columnIndex));

                                        if (imageForButton.exists()) {

                                            BitmapFactory.Options options = new BitmapFactory.Options();

                                            Bitmap bitmap = BitmapFactory.decodeFile(imageForButton.getAbsolutePath(), options);

                                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, buttonScaleFactor - 6, buttonScaleFactor - 6, true);

                                            buttonNew.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), scaled), null);
                                            buttonNew.setPadding(2, 2, 15, 2);
                                            buttonNew.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                                        } else {
                                            buttonNew.setText("Btn Image Error 1");
                                        }
                                    } catch (Exception e) {
                                        buttonNew.setText("Btn Image Error 2");
                                    }
                                    break;

                                // Image-only buttons use the top drawable slot, which the SSH and
                                // telnet feedback code tests to know it must restore the image.
                                case 3:
                                    //Image only, replacing the label.
                                    try {
                                        File imageForButton = new File(buttonImagePaths.get((perRow * rowIndex) + columnIndex));

                                        if (imageForButton.exists()) {

                                            BitmapFactory.Options options = new BitmapFactory.Options();

                                            Bitmap bitmap = BitmapFactory.decodeFile(imageForButton.getAbsolutePath(), options);

                                            // Image-only buttons lose only 3 px, giving a larger
                                            // picture than the side layouts.
                                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, buttonScaleFactor - 3, buttonScaleFactor - 3, true);

                                            buttonNew.setCompoundDrawablesRelativeWithIntrinsicBounds(null, new BitmapDrawable(getResources(), scaled), null, null);
                                            // Text size 0 hides the label entirely; feedback code
                                            // sets the size back to 0 after showing the check
                                            // mark.
                                            buttonNew.setText("");
                                            buttonNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
                                            buttonNew.setPadding(0, 0, 0, 0);
                                        } else {
                                            buttonNew.setText("Btn Image Error 1");
                                        }
                                    } catch (Exception e) {
                                        buttonNew.setText("Btn Image Error 2");
                                    }
                                    break;
                            }
                        }

                        //Add a title if required
                        switch (statusBarTypes.get((perRow * rowIndex) + columnIndex)) {

                            // Status bars and labels are added to the row's TableLayout before its
                            // button row is added, so they sit above the buttons; several in one
                            // row stack in column order.
                            case "Add a Status Bar": {
                                // Create a new RelativeLayout
                                RelativeLayout statusBarLayout = new RelativeLayout(this);

                                // A status bar is a full-width layout with the status image on the
                                // right and a bold label over it.
                                statusBarLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                                RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                                // Create a new ImageView
                                ImageView imageView = new ImageView(this);
                                // The status image height is the dp value computed from the label
                                // size, 60 px in the worked example above.
                                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpAsPixels);
                                imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                imageView.setLayoutParams(imageParams);

                                // Set the image for the ImageView
                                imageView.setImageResource(R.drawable.orangestatus);
                                // Starts orange; pingHost replaces it with green, red or orange by
                                // id.
                                imageView.setScaleType(ImageView.ScaleType.FIT_END);  // Fit to the height
                                imageView.setPadding(0, 1, 0, 1);

                                // Slot 5 gets image id 600009 and label id 500009; PingStatusTask
                                // passes slot + 4 to pingHost, which adds 600000 to reach the same
                                // image.
                                int statusImageId = (i) + 600004;
                                imageView.setId(statusImageId);

                                TextView myTextView = new TextView(this);
                                myTextView.setLayoutParams(labelParams);

                                myTextView.setTextColor(labelTextColor);
                                myTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);

                                myTextView.setTypeface(Typeface.DEFAULT_BOLD);

                                myTextView.setText(" " + statusBarLabels.get((perRow * rowIndex) + columnIndex));

                                int labelId = (i) + 500004;
                                myTextView.setId(labelId);
                                myTextView.setPadding(10, 0, 0, 0);

                                statusBarLayout.addView(imageView);
                                statusBarLayout.addView(myTextView);
                                // Only the image and label are added here; the button row follows
                                // after the column loop.
                                tableLayout.addView(statusBarLayout); //Add the status bar above the button row
                            }
                            break;

                            // A plain label row whose background matches the button's colour name.
                            case "Add a Label": {

                                TableRow labelRow = new TableRow(this);
                                labelRow.setLayoutParams(tableParams);

                                TextView myTextView = new TextView(this);
                                myTextView.setText(" " + statusBarLabels.get((perRow * rowIndex) + columnIndex));

                                myTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);

                                myTextView.setTypeface(Typeface.DEFAULT_BOLD);
                                myTextView.setTextColor(labelTextColor);
                                myTextView.setLayoutParams(tableRowParams);
                                myTextView.setPadding(10, 5, 0, 5);

                                // Mirrors the button background switch below, so a label looks
                                // like its button; unknown names get the default background.
                                switch (backgroundColor) {
                                    case "Blue":
                                        myTextView.setBackgroundResource(R.drawable.btn_bluebutton);
                                        break;

                                    case "Grey":
                                        myTextView.setBackgroundResource(R.drawable.btn_greybutton);
                                        break;

                                    case "Orange":
                                        myTextView.setBackgroundResource(R.drawable.btn_orangebutton);
                                        break;

                                    case "Purple":
                                        myTextView.setBackgroundResource(R.drawable.btn_purplebutton);
                                        break;

                                    case "Green":
                                        myTextView.setBackgroundResource(R.drawable.btn_greenbutton);
                                        break;

                                    case "Red":
                                        myTextView.setBackgroundResource(R.drawable.btn_redbutton);
                                        break;

                                    case "Teal":
                                        myTextView.setBackgroundResource(R.drawable.btn_tealbutton);
                                        break;

                                    case "Off White":
                                        myTextView.setBackgroundResource(R.drawable.btn_whitebutton);
                                        break;

                                    case "Clear":
                                    case "Invisible":
                                        myTextView.setBackgroundResource(R.drawable.btn_invisibutton);
                                        break;

                                    case "Translucent Blue":
                                        myTextView.setBackgroundResource(R.drawable.btn_custombluebutton);
                                        break;

                                    case "Translucent White":
                                        myTextView.setBackgroundResource(R.drawable.btn_customwhitebutton);
                                        break;

                                    case "Square White Outline":
                                        myTextView.setBackgroundResource(R.drawable.btn_squarewhiteoutlinebutton);
                                        break;

                                    case "Square Black Outline":
                                        myTextView.setBackgroundResource(R.drawable.btn_squareblackoutlinebutton);
                                        break;

                                    // Rounded corners with radius 33 px in the parsed custom
                                    // colour.
                                    case "Custom":
                                        GradientDrawable gdDefault = new GradientDrawable();
                                        gdDefault.setCornerRadius(33);
                                        gdDefault.setColor(Color.parseColor(customColorHex));
                                        myTextView.setBackground(gdDefault);

                                        break;

                                    default:
                                        myTextView.setBackgroundResource(R.drawable.btn_defaultbutton);
                                }


                                labelRow.addView(myTextView);
                                tableLayout.addView(labelRow);
                            }
                            break;
                            // Same label without a background: the colour is fully transparent.
                            case "Add a Clear Label": {

                                TableRow labelRow = new TableRow(this);
                                labelRow.setLayoutParams(tableParams);

                                TextView myTextView = new TextView(this);
                                myTextView.setText(" " + statusBarLabels.get((perRow * rowIndex) + columnIndex));

                                myTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);

                                myTextView.setTextColor(labelTextColor);
                                myTextView.setTypeface(Typeface.DEFAULT_BOLD);
                                myTextView.setLayoutParams(tableRowParams);
                                myTextView.setPadding(10, 5, 0, 5);
                                myTextView.setBackgroundColor(Color.parseColor("#00FFFFFF"));

                                labelRow.addView(myTextView);
                                tableLayout.addView(labelRow);
                            }
                            break;
                        }

                        //Set the background
                        switch (backgroundColor) {
                            // Colour names map to drawables; the names must match the strings
                            // stored in BTNCOLOR exactly, spaces and capitals included.
                            case "Blue":
                                buttonNew.setBackgroundResource(R.drawable.btn_bluebutton);
                                break;

                            case "Grey":
                                buttonNew.setBackgroundResource(R.drawable.btn_greybutton);
                                break;

                            case "Orange":
                                buttonNew.setBackgroundResource(R.drawable.btn_orangebutton);
                                break;

                            case "Purple":
                                buttonNew.setBackgroundResource(R.drawable.btn_purplebutton);
                                break;

                            case "Green":
                                buttonNew.setBackgroundResource(R.drawable.btn_greenbutton);
                                break;

                            case "Red":
                                buttonNew.setBackgroundResource(R.drawable.btn_redbutton);
                                break;

                            case "Teal":
                                buttonNew.setBackgroundResource(R.drawable.btn_tealbutton);
                                break;

                            case "Off White":
                                buttonNew.setBackgroundResource(R.drawable.btn_whitebutton);
                                break;

                            case "Clear":
                            case "Invisible":
                                buttonNew.setBackgroundResource(R.drawable.btn_invisibutton);
                                break;

                            case "Translucent Blue":
                                buttonNew.setBackgroundResource(R.drawable.btn_custombluebutton);
                                break;

                            case "Translucent White":
                                buttonNew.setBackgroundResource(R.drawable.btn_customwhitebutton);
                                break;

                            case "Square White Outline":
                                buttonNew.setBackgroundResource(R.drawable.btn_squarewhiteoutlinebutton);
                                break;

                            case "Square Black Outline":
                                buttonNew.setBackgroundResource(R.drawable.btn_squareblackoutlinebutton);
                                break;

                            // Custom buttons are drawn in code with the hex taken from the
                            // "Custom:" value.
                            case "Custom":
                                GradientDrawable gdDefault = new GradientDrawable();
                                gdDefault.setCornerRadius(33);
                                gdDefault.setColor(Color.parseColor(customColorHex));
                                buttonNew.setBackground(gdDefault);

                                break;

                            // "Default" and any name not listed above fall to the standard
                            // background.
                            default:
                                buttonNew.setBackgroundResource(R.drawable.btn_defaultbutton);
                                break;
                        }
                    }
                    // Fillers are added as well, so the last row keeps its column layout.
                    rowView.addView(myLayout);
                    // Style 4 sets the background on the row's TableLayout, style 5 on the
                    // TableRow alone; other styles set none.
                    if (backgroundStyle == 4) {
                        tableLayout.setBackgroundResource(R.drawable.rowdarkbackground);
                    } else if (backgroundStyle == 5) {
                        rowView.setBackgroundResource(R.drawable.rowraspbackground);
                    }

                }
                // Rows are centred, so a short row is not pushed to one side.
                tableLayout.setGravity(Gravity.CENTER);
                // Add the row to the table
                tableLayout.addView(rowView);
                table.addView(tableLayout);

                // Separators go only between rows, never after the last one. With both options on
                // each gap is a 20 px space, a 6 px line and another 20 px space.
                if (rowIndex != (rowCount - 1)) {
                    if(addSpaceBetweenRows) {
                        // Create a custom View for the space above the line
                        View spaceBelowView = new View(this);
                        TableLayout.LayoutParams spaceBelowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 20);
                        spaceBelowView.setLayoutParams(spaceBelowParams);
                        spaceBelowView.setVisibility(View.INVISIBLE); // This will maintain the space but make it invisible
                        table.addView(spaceBelowView);
                    }

                    if(addLineBetweenRows) {
                        // Create a custom View for the line
                        View lineView = new View(this);
                        TableLayout.LayoutParams lineParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 6);
                        lineView.setLayoutParams(lineParams);
                        lineView.setBackgroundColor(lineColor);
                        table.addView(lineView);
                    }
                    if(addSpaceBetweenRows) {
                        // Create a custom View for the space below the line
                        View spaceBelowView = new View(this);
                        TableLayout.LayoutParams spaceBelowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 20);
                        spaceBelowView.setLayoutParams(spaceBelowParams);
                        spaceBelowView.setVisibility(View.INVISIBLE); // This will maintain the space but make it invisible
                        table.addView(spaceBelowView);
                    }
                }

            }

        } catch (Exception e) {
            // Errors are shown as the raw exception text.
            Toast toast = Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Resolves myIp, runs the system ping once with a 2 s wait, and sets the status image by id:
     * green for "1 received", red for "0 received", orange when nothing was printed or the command
     * could not start. The image id is statusImageNumber + 600000, so callers pass slot + 4. It
     * blocks, and PingStatusTask runs each call on its own thread.
     */
    public void pingHost(final String myIp, final Integer statusImageNumber) {
        // An unresolvable name leaves the literal "noip" as the ping target.
        String ipAddress = "noip";

        //Resolve the host name to an IP address
        try {
            InetAddress result = InetAddress.getByName(myIp);
            ipAddress = result.getHostAddress();
        } catch (UnknownHostException e) {
            //Do nothing because we take the default
        }

        // The double space is harmless, since exec splits the command on whitespace before running
        // it.
        String command = "ping -c 1 -W 2  " + ipAddress;

        try {
            Process process = Runtime.getRuntime().exec(command);

            // Only standard output is read; the summary line searched below appears there.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            String cached = "";

            while ((line = reader.readLine()) != null) {
                cached = cached + line + "\n";
            }

            // Matches the summary line of ping's output; with -c 1 only a single reply is
            // possible.
            Boolean noneReceived = cached.contains("0 received");
            Boolean oneReceived = cached.contains("1 received");

            // cached still holds its starting literal only when ping printed no lines at all.
            if (cached == "") {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((ImageView) (findViewById(statusImageNumber + 600000))).setImageResource(R.drawable.orangestatus);
                        } catch (Exception e) {
                            showToast("Ping Error");
                        }
                    }
                });
            }

            // Image updates go through runOnUiThread because this code runs on a worker thread.
            if (noneReceived) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ((ImageView) (findViewById(statusImageNumber + 600000))).setImageResource(R.drawable.redstatus);
                    }
                });
            }

            if (oneReceived) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ((ImageView) (findViewById(statusImageNumber + 600000))).setImageResource(R.drawable.greenstatus);
                    }
                });
            }

            // Both are released only on the normal path; the IOException path below skips them.
            reader.close();
            process.destroy();

        } catch (IOException e) {
            // Failing to start ping or to read its output turns the image orange.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (statusImageNumber != null) {
                        ((ImageView) (findViewById(statusImageNumber + 600000))).setImageResource(R.drawable.orangestatus);
                    }
                }
            });
        }
    }

    /**
     * Handles the document picker started by openFilePicker: request 0 copies into the app's
     * external files directory, 1 into its keyfiles folder and 2 into its pictures folder. The
     * picked content is first turned into a local file by FileCopier, then copied over any file of
     * the same name, and the temporary file deleted. Android 8 (API 26) is needed for the java.nio
     * Files and Paths classes used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataToReturn) {
        super.onActivityResult(requestCode, resultCode, dataToReturn);
        // Other request codes are passed to the superclass only.
        if (requestCode == 0 || requestCode == 1 || requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (dataToReturn != null) {
                    Uri uri;
                    String dirPath;
                    try {
                        // A cancelled pick gives a result other than RESULT_OK and is ignored
                        // above.
                        uri = dataToReturn.getData();

                        // check if external storage is available
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            showToast("Issue with storage");
                            return;
                        }

                        //Get the directory
                        dirPath = getExternalFilesDir(null)
                                .getPath();

                        // Checked again here because the copy below needs API 26 classes.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Toast toast = Toast.makeText(getApplicationContext(), "The import feature is only available on Android 8 and above. On older versions of Android please copy files into the appropriate directories manually.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                    } catch (Exception e) {
                        showToast("Error Copying File " + e);
                        return;
                    }

                    try {
                        //Copy the data we got into a real file in the apps cache then move it to the apps data directory...
                        File mTempFile;

                        // The name of the returned file becomes the name of the target file.
                        mTempFile = FileCopier.copyUriToFile(getApplicationContext(), uri);

                        Path fileToCopy;
                        Path targetPath;

                        // Only the target folder and the drawer refresh differ between the three
                        // cases.
                        switch (requestCode) {
                            case (0):
                                fileToCopy = mTempFile.toPath();
                                // Config files go straight into the directory the drawer lists, so
                                // the drawer is refreshed afterwards.
                                targetPath = Paths.get(dirPath + "/" + mTempFile.getName());
                                Files.copy(fileToCopy, targetPath, StandardCopyOption.REPLACE_EXISTING);

                                //Delete the temp file
                                mTempFile.delete();

                                Toast toast = Toast.makeText(getApplicationContext(), "File Imported", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                //Refresh nav drawer
                                NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
                                navigationView.getMenu().clear();
                                populateNavigationMenu(navigationView);
                                break;
                            case (1):
                                fileToCopy = mTempFile.toPath();
                                // Key files go into the keyfiles subfolder; the copy throws if
                                // that folder does not exist.
                                targetPath = Paths.get(dirPath + "/keyfiles/" + mTempFile.getName());
                                Files.copy(fileToCopy, targetPath, StandardCopyOption.REPLACE_EXISTING);

                                //Delete the temp file
                                mTempFile.delete();

                                Toast toast2 = Toast.makeText(getApplicationContext(), "File Imported", Toast.LENGTH_SHORT);
                                toast2.setGravity(Gravity.CENTER, 0, 0);
                                toast2.show();
                                break;
                            case (2):
                                fileToCopy = mTempFile.toPath();
                                // Pictures go into the pictures subfolder, where button images can
                                // be chosen from.
                                targetPath = Paths.get(dirPath + "/pictures/" + mTempFile.getName());
                                Files.copy(fileToCopy, targetPath, StandardCopyOption.REPLACE_EXISTING);

                                //Delete the temp file
                                mTempFile.delete();

                                Toast toast3 = Toast.makeText(getApplicationContext(), "File Imported", Toast.LENGTH_SHORT);
                                toast3.setGravity(Gravity.CENTER, 0, 0);
                                toast3.show();
                                break;
                        }
                    } catch (Exception e) {
                        showToast("Error Copying File " + e);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is shut.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the toolbar, the drawer and its file list, and the preference store; settings and
     * the grid are loaded later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below can find the toolbar and drawer.
        setContentView(R.layout.activity_main_2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Drawer Layout
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // The toggle is tinted white and synced so the home icon shows the drawer state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.opentoolbar, R.string.closetoolbar);
        drawerToggle.getDrawerArrowDrawable().setColor(Color.parseColor("#FFFFFF")); //Tint the drawer toggle white
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Nav drawer
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // Called before prefs is assigned; it only reads the file system and asks for permission.
        populateNavigationMenu(navigationView);

        // Handle navigation item clicks
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every drawer item opens the thanks dialog, whatever item was tapped.
                try {
                    showLiteThanksDialog();

                } catch (Exception e) {
                    showToast("Error " + e);
                    // An error shows a toast and recreates the activity.
                    recreate();
                }
                return true;
            }
        });

        // Every preference key in this class lives in this one store, opened in private mode.
        prefs = getSharedPreferences("natsappsettings", MODE_PRIVATE);

        //Convert settings from the old rows layout to individual buttons
        if (prefs.contains("RateCount") && !prefs.contains("UpgradeRun")) {
            // An older install is recognised by RateCount without UpgradeRun. Each old row becomes
            // four buttons, so NumberOfRows 3 gives 12, laid out four per row, and upgradeSettings
            // copies the row keys into per-button keys.
            numberOfButtons = prefs.getInt("NumberOfRows", 1) * 4;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("NumberOfButtons", numberOfButtons);
            editor.putBoolean("UpgradeRun", true);
            editor.remove("NumberOfRows");
            editor.putInt("buttonsperrow", 4);
            editor.commit();

            upgradeSettings();
        } else {
            // Every other start writes UpgradeRun false, so the key exists from then on and the
            // conversion can run at most once.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("UpgradeRun", false);
            editor.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //Drawer Layout
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // A fresh toggle is made here only so a press on the home icon opens or closes the drawer.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.opentoolbar, R.string.closetoolbar);

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Each handled item returns true, so later checks never see it.
        if (id == R.id.action_settings) {
            Intent mi = new Intent(this, GlobalSettings.class);
            startActivity(mi);
            return true;
        }

        if (id == R.id.action_addbutton) {
            // As in the multi-add dialog, the timer is stopped while the count and lists change.
            stopPingTimer();
            // Adds one button up to the limit of 200. Leftover keys for the new number are removed
            // only when its PINGIP key still exists, then the count is saved and the lists and
            // grid rebuilt.
            if (numberOfButtons < 200) {
                numberOfButtons++;

                try {

                    //Clean existing shared prefs for this button in case they are left over from an old config...
                    if (prefs.contains("PINGIP" + Integer.toString(numberOfButtons))) {
                        // Keys can be left over from a button that once had this number, for
                        // example after a reset, which removes only button 1's keys.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("PINGIP" + Integer.toString(numberOfButtons));
                        editor.remove("PORT" + Integer.toString(numberOfButtons));
                        editor.remove("USERNAME" + Integer.toString(numberOfButtons));
                        editor.remove("PASSWORD" + Integer.toString(numberOfButtons));
                        editor.remove("USERSAKEY" + Integer.toString(numberOfButtons));
                        editor.remove("RSAKEYPATH" + Integer.toString(numberOfButtons));
                        editor.remove("BTNTEXT" + Integer.toString(numberOfButtons));
                        editor.remove("BUTTONIMAGESTATE" + Integer.toString(numberOfButtons));
                        editor.remove("BUTTONIMAGEPATH" + Integer.toString(numberOfButtons));
                        editor.remove("BTNCOLOR" + Integer.toString(numberOfButtons));
                        editor.remove("COMMANDONE" + Integer.toString(numberOfButtons));
                        editor.remove("SHOWOUTPUT" + Integer.toString(numberOfButtons));
                        editor.remove("ASKFORCONFIRMATION" + Integer.toString(numberOfButtons));
                        editor.remove("ADDASTATUSBAR" + Integer.toString(numberOfButtons));
                        editor.remove("STATUSBARLABEL" + Integer.toString(numberOfButtons));
                        editor.remove("THEBUTTONTYPE" + Integer.toString(numberOfButtons));
                        editor.commit();
                    }

                } catch (Exception e) {
                    showToast("Error Adding Button - " + e);
                }

            } else {
                showToast("Max Number of 200 Buttons Reached");
            }
            // Runs even when the limit was reached, saving an unchanged count.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("NumberOfButtons", numberOfButtons);
            editor.commit();
            try {
                loadButtonSettings();
            } catch (Exception e) {
                showToast("Error Loading the Arrays - " + e);
            }
            try {
                rebuildButtons();
            } catch (Exception e) {
                showToast("Error Loading the Buttons - " + e);
            }
            // The timer restarts only after the lists match the new count.
            startPingTimer();

            return true;
        }

        // Opens a dialog that adds 1 or more buttons sharing the host, port, user, SSH flag,
        // password and colour entered there.
        if (id == R.id.action_multiaddbutton) {
            try {
                // Create an alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();
                // The dialog's fields use the same ids as the button settings layout, so
                // changeportnumber also works inside it.
                View dialogView = inflater.inflate(R.layout.number_picker_dialog, null);

                //Set the Title
                builder.setTitle("Add Multiple Buttons");

                //Set the View
                builder.setView(dialogView);

                // Create and Initialize the Number Picker
                final NumberPicker numberPicker = dialogView.findViewById(R.id.dialog_number_picker);

                // Set the numeric range
                numberPicker.setMaxValue(200 - numberOfButtons);
                // The range 1 to 200 - numberOfButtons keeps the total within 200.
                numberPicker.setMinValue(1);

                // Without wrapping, scrolling past either end stops instead of jumping to the
                // other end.
                numberPicker.setWrapSelectorWheel(false);

                EditText pingIpEditText = dialogView.findViewById(R.id.PINGIP1);
                EditText portEditText = dialogView.findViewById(R.id.PORT);
                EditText usernameEditText = dialogView.findViewById(R.id.USERNAME1);
                EditText passwordEditText = dialogView.findViewById(R.id.PASSWORD1);
                Spinner mycolorspinner = dialogView.findViewById(R.id.colorspinner);
                CheckBox useSshCheckbox = dialogView.findViewById(R.id.usesshcheckBox);

                // The listener reads the dialog fields when Add is pressed, not when the dialog is
                // built.
                DialogInterface.OnClickListener addListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Integer selectedNumber;

                        // Get the selected number from the number picker
                        try {
                            // Falls back to adding one button if the value cannot be read.
                            selectedNumber = numberPicker.getValue();
                        } catch (Exception e) {
                            selectedNumber = 1;
                        }

                        // The timer is stopped before the count grows, since PingStatusTask reads
                        // the lists by number.
                        stopPingTimer();

                        for (int i = 0; i < selectedNumber; i++) {

                            // Each pass adds one button and writes its keys with commit, so a
                            // later failure leaves the earlier buttons in place.
                            if (numberOfButtons < 200) {
                                numberOfButtons++;

                                try {

                                    //Clean existing shared prefs for this button in case they are left over from an old config...
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Leftover keys for this number are cleared first, except
                                    // PINGIP, PORT, USERNAME, PASSWORD, BTNCOLOR and SSHCHECKBOX,
                                    // which are written below anyway.
                                    if (prefs.contains("PINGIP" + Integer.toString(numberOfButtons))) {
                                        editor.remove("USERSAKEY" + Integer.toString(numberOfButtons));
                                        editor.remove("RSAKEYPATH" + Integer.toString(numberOfButtons));
                                        editor.remove("BTNTEXT" + Integer.toString(numberOfButtons));
                                        editor.remove("BUTTONIMAGESTATE" + Integer.toString(numberOfButtons));
                                        editor.remove("BUTTONIMAGEPATH" + Integer.toString(numberOfButtons));
                                        editor.remove("COMMANDONE" + Integer.toString(numberOfButtons));
                                        editor.remove("SHOWOUTPUT" + Integer.toString(numberOfButtons));
                                        editor.remove("ASKFORCONFIRMATION" + Integer.toString(numberOfButtons));
                                        editor.remove("ADDASTATUSBAR" + Integer.toString(numberOfButtons));
                                        editor.remove("STATUSBARLABEL" + Integer.toString(numberOfButtons));
                                        editor.remove("THEBUTTONTYPE" + Integer.toString(numberOfButtons));
                                    }

                                    // All new buttons get the same values from the dialog.
                                    editor.putString("PINGIP" + numberOfButtons, pingIpEditText.getText().toString());
                                    editor.putString("PORT" + numberOfButtons, portEditText.getText().toString());
                                    editor.putString("USERNAME" + numberOfButtons, usernameEditText.getText().toString());
                                    editor.putBoolean("SSHCHECKBOX" + numberOfButtons, useSshCheckbox.isChecked());

                                    try {
                                        // Encrypted with the same key as decryptPassword uses; if
                                        // encryption fails no PASSWORD key is written for this
                                        // button and the rest are still saved.
                                        String passwordString = KeyDeriver.derive(masterPassword);
                                        MessageDigest sha = MessageDigest.getInstance("SHA-1");
                                        byte[] keyBytes = Arrays.copyOf(sha.digest(passwordString.getBytes("UTF-8")), 16);
                                        String encryptedPassword = AesCipher.encrypt(passwordEditText.getText().toString(), keyBytes);

                                        editor.putString("PASSWORD" + numberOfButtons, encryptedPassword);

                                    } catch (Exception e) {
                                        showToast("Error Encrypting Password - " + e);
                                    }

                                    // A Custom choice is stored with the hex last chosen in the
                                    // colour picker, such as "Custom:#336699".
                                    if (mycolorspinner.getSelectedItem().toString().equals("Custom")) {
                                        editor.putString("BTNCOLOR" + Integer.toString(numberOfButtons), "Custom:" + customColor);

                                    } else {
                                        editor.putString("BTNCOLOR" + Integer.toString(numberOfButtons), mycolorspinner.getSelectedItem().toString());
                                    }
                                    editor.commit();


                                } catch (Exception e) {
                                    showToast("Error Adding Button - " + e);
                                }

                            } else {
                                showToast("Max Number of 200 Buttons Reached");
                                // Setting i to 200 ends the loop, since the picker never asks for
                                // more than 200.
                                i = 200;
                            }
                        }
                        // The count is saved once after the loop, and then the lists and grid are
                        // rebuilt to match.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("NumberOfButtons", numberOfButtons);
                        editor.commit();
                        try {
                            loadButtonSettings();
                        } catch (Exception e) {
                            showToast("Error Loading the Arrays - " + e);
                        }
                        try {
                            rebuildButtons();
                        } catch (Exception e) {
                            showToast("Error Loading the Buttons - " + e);
                        }

                        // The ping timer restarts with the new buttons included.
                        startPingTimer();
                    }
                };

                builder.setPositiveButton("Add", addListener);

                // Cancel does nothing; the dialog closes on its own.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        return;
                    }
                };

                builder.setNegativeButton("Cancel", cancelListener);

                // Create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();

                return true;
            } catch (Exception e) {
                showToast("Error Adding Buttons - " + e);
            }

        }

        // Toggles multi-delete mode and renames the menu item to match.
        if (id == R.id.action_multideleteenable) {
            if (multiDeleteMode) {
                multiDeleteMode = false;
                item.setTitle("Enter Multi Delete Mode");
                // Leaving the mode removes the colour filter that marks each selected button and
                // empties the selection.
                if (!selectedButtonIds.isEmpty()) {
                    //Loop here not foreach due to concurrent modification exception
                    for (int i = 0; i < selectedButtonIds.size(); i++) {
                        Button buttonOnBtn = (Button) findViewById(selectedButtonIds.get(i));
                        // Ids in the list must belong to Buttons still in the grid, since each is
                        // cast and its background used.
                        buttonOnBtn.getBackground().clearColorFilter();
                    }
                    selectedButtonIds.clear();
                }
            } else {
                multiDeleteMode = true;
                item.setTitle("Exit Multi Delete Mode");
                showToast("Tap the buttons you want to delete and then choose 'Delete Selected Buttons' from the app menu.");
            }

            return true;
        }

        // Needs at least one selected button; the actual deletion happens in deleteSelectedButtons
        // after confirmation.
        if (id == R.id.action_multideletebutton) {
            if (selectedButtonIds.isEmpty()) {
                showToast("You need to enter Multi Delete mode and select at least one button to delete first!");
            } else {

                //Ask for confirmation before deleting
                new AlertDialog.Builder(MainActivity2.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Delete Confirmation")
                        .setMessage("Are you sure you want to delete all selected buttons? Single buttons can be deleted directly by long pressing and selecting delete. Before doing batch deletion we recommend you save your config just in case.")
                        .setPositiveButton("Yes Delete Them", (dialog, whichButton) -> deleteSelectedButtons(dialog, whichButton))
                        .setNegativeButton("Cancel", null).show();
            }

            return true;
        }

        if (id == R.id.action_appearance) {
            Intent myi = new Intent(this, Appearance.class);
            startActivity(myi);
            return true;
        }

        if (id == R.id.action_themes) {
            Intent mi = new Intent(this, Themes.class);
            startActivity(mi);
            return true;
        }

        // Resets to a single button after confirmation.
        if (id == R.id.action_resetall) {
            new AlertDialog.Builder(MainActivity2.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Reset Confirmation")
                    .setMessage("Are you sure you want to delete all the buttons?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Button 1's height is stored as ImageScaleFactor before the grid
                            // changes; the count drops to 1 and the four showping flags are
                            // cleared.
                            numberOfButtons = 1;
                            View firstButton = findViewById(1001);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("ImageScaleFactor", firstButton.getHeight());
                            editor.apply();

                            // The same editor, already applied once, carries these writes into the
                            // commit.
                            editor.putInt("NumberOfButtons", numberOfButtons);
                            editor.putBoolean("showping1", false);
                            editor.putBoolean("showping2", false);
                            editor.putBoolean("showping3", false);
                            editor.putBoolean("showping4", false);
                            editor.commit();
                            try {
                                // Only button 1's keys are removed, so it comes back with
                                // defaults; keys of buttons 2 and up stay in preferences until an
                                // add action reuses their numbers and clears them.
                                editor.remove("PINGIP" + Integer.toString(1));
                                editor.remove("PORT" + Integer.toString(1));
                                editor.remove("USERNAME" + Integer.toString(1));
                                editor.remove("PASSWORD" + Integer.toString(1));
                                editor.remove("USERSAKEY" + Integer.toString(1));
                                editor.remove("RSAKEYPATH" + Integer.toString(1));
                                editor.remove("BTNTEXT" + Integer.toString(1));
                                editor.remove("BUTTONIMAGESTATE" + Integer.toString(1));
                                editor.remove("BUTTONIMAGEPATH" + Integer.toString(1));
                                editor.remove("BTNCOLOR1");
                                editor.remove("COMMANDONE" + Integer.toString(1));
                                editor.remove("SHOWOUTPUT" + Integer.toString(1));
                                editor.remove("ASKFORCONFIRMATION" + Integer.toString(1));
                                editor.remove("ADDASTATUSBAR" + Integer.toString(1));
                                editor.remove("STATUSBARLABEL" + Integer.toString(1));
                                editor.remove("THEBUTTONTYPE" + Integer.toString(1));
                                editor.commit();
                            } catch (Exception e) {
                                showToast("Error " + e);
                            }
                            // Restarting from the same intent makes onResume rebuild everything
                            // from the new settings.
                            finish();
                            startActivity(getIntent());
                        }
                    })
                    .setNegativeButton("Cancel", null).show();
            return true;
        }


        if (id == R.id.action_showfaq) {
            FaqDialog dialog = new FaqDialog(MainActivity2.this);
            dialog.showFaq();
            return true;
        }

        if (id == R.id.action_showhelp) {
            HelpDialog dialog = new HelpDialog(MainActivity2.this);
            dialog.showHelp();
            return true;
        }

        if (id == R.id.action_loadsettings) {
            showLiteThanksDialog();
            return true;
        }

        if (id == R.id.action_savesettings) {
            showSaveSettingsDialog();
            return true;
        }

        if (id == R.id.action_security) {
            startActivity(new Intent(MainActivity2.this, ChangeMasterPassword.class));
            return true;
        }

        // File-management menu: import, export and delete for config, key and picture files.
        if (id == R.id.action_filemanagement) {
            // The item positions here are the switch cases below, so reordering the array changes
            // which action each item runs.
            final String[] items = new String[]{"Import Config Files", "Export Config Files", "Delete Config Files", "Import Key Files", "Delete Key Files", "Import Picture Files", "Delete Picture Files"};
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this);
            builder.setTitle("Do you want to...");
            builder.setItems(items,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int item) {
                            Toast toast;
                            switch (item) {

                                // Import for config, key and picture files first warns that
                                // same-named files are overwritten, then opens the picker with
                                // request code 0, 1 or 2.
                                case 0:
                                    // Import and export need Android 8; older versions only get an
                                    // explanation toast.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        //Confirm before picking a file that may overwrite an existing one
                                        new AlertDialog.Builder(MainActivity2.this)
                                                .setTitle("Import Config File")
                                                .setMessage("Press CONTINUE to select a file to import. Warning: Existing files with the same name will be overwritten!")
                                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        openFilePicker(0);
                                                    }
                                                })
                                                .setNegativeButton("Cancel", null)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    } else {
                                        toast = Toast.makeText(getApplicationContext(), "The import feature is only available on Android 8 and above. On older versions of Android please copy files into the appropriate directories manually. Please see the help for more details.", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                    break;

                                // Export goes through LoadSettings.
                                case 1:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        openLoadSettingsActivity();
                                    } else {
                                        toast = Toast.makeText(getApplicationContext(), "The export feature is only available on Android 8 and above. On older versions of Android you will need to copy files from the appropriate folders manually. Please see the help for more details.", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                    break;

                                // Deletion works on all Android versions.
                                case 2:
                                    openDeleteSettings(0);
                                    break;

                                case 3:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        //Confirm before picking a file that may overwrite an existing one
                                        new AlertDialog.Builder(MainActivity2.this)
                                                .setTitle("Import Key File")
                                                .setMessage("Press CONTINUE to select a file to import. Warning: Existing files with the same name will be overwritten!")
                                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        openFilePicker(1);
                                                    }
                                                })
                                                .setNegativeButton("Cancel", null)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    } else {
                                        toast = Toast.makeText(getApplicationContext(), "The import feature is only available on Android 8 and above. On older versions of Android please copy files into the appropriate directories manually. Please see the help for more details.", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                    break;

                                case 4:
                                    openDeleteSettings(1);
                                    break;

                                case 5:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        //Confirm before picking a file that may overwrite an existing one
                                        new AlertDialog.Builder(MainActivity2.this)
                                                .setTitle("Import Picture File")
                                                .setMessage("Press CONTINUE to select a file to import. Warning: Existing files with the same name will be overwritten!")
                                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        openFilePicker(2);
                                                    }
                                                })
                                                .setNegativeButton("Cancel", null)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    } else {
                                        toast = Toast.makeText(getApplicationContext(), "The import feature is only available on Android 8 and above. On older versions of Android please copy files into the appropriate directories manually. Please see the help for more details.", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                    break;

                                case 6:
                                    openDeleteSettings(2);
                                    break;

                                default:
                                    Toast.makeText(getApplicationContext(), "A File Mgmt Error has Occured", Toast.LENGTH_SHORT);
                                    MainActivity2.this.toast.setGravity(Gravity.CENTER, 0, 0);
                                    MainActivity2.this.toast.show();
                            }
                        }
                    });

            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here means no ping threads start while the screen is not in front;
        // onResume starts it again.
        stopPingTimer();
    }


    /**
     * Reloads every global setting from preferences each time the screen comes to the front, then
     * reloads the lists and redraws the grid, so changes made in other screens appear on return.
     * It also applies the background and bar colours, shows first-run and periodic dialogs, and
     * finally restarts the ping timer.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding the options menu resets the multi-delete item title along with the mode flag
        // below.
        invalidateOptionsMenu();
        multiDeleteMode = false;

        // One editor is reused for many writes below; each commit or apply saves whatever is
        // pending at that point.
        SharedPreferences.Editor editor = prefs.edit();

        // Other screens can set this flag to ask for one drawer refresh; it is reset before the
        // drawer is rebuilt.
        if (prefs.contains("NAVDrawerneedsupdating")) {
            boolean drawerNeedsUpdating = prefs.getBoolean("NAVDrawerneedsupdating", false);
            if (drawerNeedsUpdating) {
                editor.putBoolean("NAVDrawerneedsupdating", false);
                editor.commit();
                NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
                navigationView.getMenu().clear();
                populateNavigationMenu(navigationView);
            }
        }

        ActionBar actionBar = getSupportActionBar();

        // Without a custom title the Lite title is shown.
        if (prefs.contains("CUSTOMTITLE")) {
            actionBar.setTitle(prefs.getString("CUSTOMTITLE", ""));
        } else {
            actionBar.setTitle("PC Start Shutdown Lite");
        }


        ImageView bgImageView = (ImageView) findViewById(R.id.backgroundimageview);

        // A stored custom colour overrides any wallpaper style.
        if (prefs.contains("BACKGROUNDCOLOR")) {

            int startColor = prefs.getInt("BACKGROUNDCOLOR", Color.parseColor("#E6E2DD"));
            // The background gradient runs from the colour to the same colour blended 20% toward
            // black; the action bar and status bar take the plain colour.
            int endColor = ColorUtils.blendARGB(startColor, Color.BLACK, 0.2f);
            int[] gradientColors = {startColor, endColor};

            // Clearing the image resource lets the gradient background show through.
            bgImageView.setImageResource(0);

            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
            bgImageView.setBackground(gradientDrawable);

            GradientDrawable actionBarBackgroundDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{startColor, startColor});

            actionBarBackgroundDrawable.setCornerRadius(0.0f);
            actionBar.setBackgroundDrawable(actionBarBackgroundDrawable);
            getWindow().setStatusBarColor(startColor);
            // Style 0 means rebuildButtons adds no row backgrounds.
            backgroundStyle = 0;
        } else {
            // Styles 2 and 3 have their own palettes; any other value, including 4 and 5, uses the
            // #1E6581 palette.
            backgroundStyle = prefs.getInt("USEWALLPAPERNUMBER", 1);
            String defaultActionBarColor = "#1E6581";
            int defaultActionBarColorInt = Color.parseColor("#1E6581");
            // The default gradient ends at #1E6581 blended 30% toward #0E303D.
            int defaultActionBarColorTwo = ColorUtils.blendARGB(defaultActionBarColorInt, Color.parseColor("#0E303D"), 0.3f);

            switch (backgroundStyle) {
                case 2: {
                    defaultActionBarColor = "#839681";
                    defaultActionBarColorInt = Color.parseColor("#839681");
                    defaultActionBarColorTwo = ColorUtils.blendARGB(defaultActionBarColorInt, Color.BLACK, 0.2f);
                    bgImageView.setImageResource(0);
                    GradientDrawable gradientDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, new int[]{defaultActionBarColorInt, defaultActionBarColorTwo});
                    bgImageView.setBackground(gradientDrawable);
                    GradientDrawable actionBarBackgroundDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{0xFF839681, 0xFF839681});
                    actionBarBackgroundDrawable.setCornerRadius(0.0f);
                    actionBar.setBackgroundDrawable(actionBarBackgroundDrawable);
                    getWindow().setStatusBarColor(Color.parseColor(defaultActionBarColor));
                    break;
                }
                case 3: {
                    defaultActionBarColor = "#6C0CB7";
                    defaultActionBarColorInt = Color.parseColor("#6C0CB7");
                    defaultActionBarColorTwo = ColorUtils.blendARGB(defaultActionBarColorInt, Color.parseColor("#FFAA02"), 0.3f);
                    bgImageView.setImageResource(0);
                    GradientDrawable gradientDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, new int[]{defaultActionBarColorInt, defaultActionBarColorTwo});
                    bgImageView.setBackground(gradientDrawable);
                    GradientDrawable actionBarBackgroundDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{0xFF6C0CB7, 0xFF6C0CB7});
                    actionBarBackgroundDrawable.setCornerRadius(0.0f);
                    actionBar.setBackgroundDrawable(actionBarBackgroundDrawable);
                    getWindow().setStatusBarColor(Color.parseColor(defaultActionBarColor));
                    break;
                }
                default: {
                    bgImageView.setImageResource(0);
                    GradientDrawable gradientDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, new int[]{defaultActionBarColorInt, defaultActionBarColorTwo});
                    bgImageView.setBackground(gradientDrawable);
                    GradientDrawable actionBarBackgroundDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{0xFF1E6581, 0xFF1E6581});
                    actionBarBackgroundDrawable.setCornerRadius(0.0f);
                    actionBar.setBackgroundDrawable(actionBarBackgroundDrawable);
                    getWindow().setStatusBarColor(Color.parseColor(defaultActionBarColor));
                    break;
                }
            }
        }

        // Button and label text colours must be loaded before rebuildButtons runs below.
        if (prefs.contains("TEXTCOLOR")) {
            textColor = prefs.getInt("TEXTCOLOR", Color.parseColor("#FFFFFF"));
        } else {
            textColor = Color.parseColor("#FFFFFF");
        }

        if (prefs.contains("LABELTEXTCOLOR")) {
            labelTextColor = prefs.getInt("LABELTEXTCOLOR", Color.parseColor("#33A7CE"));
        } else {
            labelTextColor = Color.parseColor("#33A7CE");
        }

        // A missing key sets the field back to null, so a removed password is noticed on the next
        // resume.
        if (prefs.contains("MasterPassword")) {
            masterPassword = prefs.getString("MasterPassword", null);
        } else {
            masterPassword = null;
        }
        // The timeout, thread-wait option and debug and feedback flags are read on every resume,
        // so changes in the settings screen apply on return.
        if (prefs.contains("sshtimeout")) {
            sshTimeout = prefs.getInt("sshtimeout", 10000);
        } else {
            sshTimeout = 10000;
        }

        if (prefs.contains("jvmthreadfix")) {
            jvmThreadFix = prefs.getBoolean("jvmthreadfix", false);
        } else {
            jvmThreadFix = false;
        }

        if (prefs.contains("debugmode")) {
            debugMode = prefs.getBoolean("debugmode", true);
        } else {
            debugMode = true;
        }

        if (prefs.contains("feedbackmode")) {
            feedbackMode = prefs.getBoolean("feedbackmode", true);
        } else {
            feedbackMode = true;
        }

        // The count and columns are read before the lists and grid are rebuilt below.
        if (prefs.contains("NumberOfButtons")) {
            numberOfButtons = prefs.getInt("NumberOfButtons", 1);
        } else {
            numberOfButtons = 1;
        }

        if (prefs.contains("buttonsperrow")) {
            buttonsPerRow = prefs.getInt("buttonsperrow", 3);
        } else {
            buttonsPerRow = 3;
        }

        // When the key is absent the field keeps its current value, which starts as true.
        if (prefs.contains("stricthostchecking")) {
            strictHostChecking = prefs.getBoolean("stricthostchecking", true);
        }

        // Read here and used by showCommandOutput.
        if (prefs.contains("outputtextsize")) {
            outputTextSize = prefs.getInt("outputtextsize", 0);
        } else {
            outputTextSize = 0;
        }

        //Load the button settings and draw the buttons
        try {
            // Lists first, then the grid, since rebuildButtons indexes the lists.
            loadButtonSettings();
        } catch (Exception e) {
            showToast("Error Loading the Arrays - " + e);
        }
        try {
            rebuildButtons();
        } catch (Exception e) {
            showToast("Error Loading the Buttons - " + e);
        }

        //Make sure the file for known hosts is created.
        ensureKnownHostsFile();

        //Count app starts and ask for a rating once the count is reached.
        if (prefs.contains("RateCount")) {
            // Counts starts up to 25, with a fresh install starting at 1. The check for 25 reads
            // the stored value, not the pending increment, so the prompt appears on the start
            // after the count reaches 25 and the value then becomes 26, past which neither branch
            // fires.
            if (prefs.getInt("RateCount", 0) < 25) {
                editor.putInt("RateCount", prefs.getInt("RateCount", 0) + 1);
            }

            // Shown once; after it the count is set past 25.
            if (prefs.getInt("RateCount", 0) == 25) {
                AlertDialog d = new AlertDialog.Builder(this)
                        .setTitle("Please Rate!")
                        .setMessage(Html.fromHtml("<p>If you like this app and you haven't already done so please help me out by taking thirty seconds to rate it! Click the link to go directly to Google Play. <a href=\"https://play.google.com/store/apps/details?id=com.nat.PCStartShutdownandMoreLite.app\">PC Start Shutdown and More Lite on Google Play</a>.</p>"))
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                        .show();

                // Make the textview clickable. Must be called after show()
                ((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

                // 26 keeps both branches from ever firing again.
                editor.putInt("RateCount", 26);

            }
        } else {
            editor.putInt("RateCount", 1);

        }

        // Saves the rating count and anything else pending on the shared editor.
        editor.commit();

        // Runs once, on the first resume after a master password exists: tips, the thanks dialog
        // and the storage permission request. Writing ShowTip keeps it from running again.
        if (!prefs.contains("ShowTip") & prefs.contains("MasterPassword")) {
            editor.putBoolean("ShowTip", false);
            editor.commit();
            TipsDialog dialog = new TipsDialog(MainActivity2.this);
            dialog.showTips();

            LiteThanksDialog thanksDialog = new LiteThanksDialog(MainActivity2.this);
            thanksDialog.showThanks();

            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_REQUEST_CODE);
        }

        // Until the first button has been measured, waits 4 s for layout and stores its pixel
        // height (view id 1001) as ImageScaleFactor; images use 100 px until then.
        if (!prefs.contains("ImageScaleFactor")) {

            // The Handler is made on the UI thread, so the measurement also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View firstButton = findViewById(1001);
                    editor.putInt("ImageScaleFactor", firstButton.getHeight());
                    editor.apply();
                }
            }, 4000);
        }

        // With no master password, the storage folders are created and the Security screen asks
        // for one; otherwise the EULA is shown if still needed.
        if (!prefs.contains("MasterPassword")) {
            // Creates the app's storage folders, such as those the import code copies into.
            AssetImageCopier.createStorageDirs(this);

            Intent i = new Intent(MainActivity2.this, Security.class);
            i.putExtra("BLURB", "All passwords stored by the app are now encrypted with an AES 128 bit key derived from a master password set by you. Please create a password between 4 and 16 characters to protect your data.");
            i.putExtra("RestoreDetected", false);
            startActivity(i);
        } else {
            EulaDialog eulaDialog = new EulaDialog(MainActivity2.this);
            eulaDialog.showEulaIfNeeded();
        }

        // Counts starts from 1; on reaching 4 the thanks dialog shows and the counter returns to
        // 1, so it appears on the fourth start and then every third start.
        if (prefs.contains("ShowThemThePlug")) {
            Integer plugInt = prefs.getInt("ShowThemThePlug", 1);
            plugInt++;
            editor.putInt("ShowThemThePlug", plugInt);
            editor.apply();
            if (plugInt == 4) {

                showLiteThanksDialog();

                editor.putInt("ShowThemThePlug", 1);
                editor.apply();

            }
        } else {
            editor.putInt("ShowThemThePlug", 1);
            editor.apply();
        }

        //Kick off the ping status timer...
        startPingTimer();

    }

    /**
     * Shows message for the long duration, centred, in the custom_toast layout, unless the
     * previous toast from here is still visible, in which case the new message is dropped. On the
     * first call there is no previous toast, the null access throws, and the catch shows the
     * message instead.
     */
    public void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated before the visibility check, so it is built even when the message
        // is then dropped.
        View layout = inflater.inflate(
                R.layout.custom_toast,
                (ViewGroup) findViewById(R.id.custom_toast_layout_id)
        );

        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        try {
            // Only a toast still on screen blocks the new one; an expired toast lets it through.
            if (toast.getView().getWindowVisibility() == View.VISIBLE) {
                return;
            } else {
                toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {
            // Same display as above, reached when there is no earlier toast.
            toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layout);
            toast.show();
        }

    }

    //Start the ping status counter
    public void startPingTimer() {

        // Any running timer is cancelled first, so only one PingStatusTask is ever scheduled.
        if (timer != null) {
            timer.cancel();
        }
        // A cancelled Timer cannot take new tasks, so a fresh one is made on each start.
        timer = new Timer();
        timerTask = new PingStatusTask();
        // The first run is 1 s after starting, then every 5 s.
        timer.schedule(timerTask, 1000, 5000);
    }

    //Stop the ping status counter
    public void stopPingTimer() {
        // Cancelling leaves the field set; startPingTimer replaces it on the next start.
        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * Opens ColorPickerDialog for the clicked view in the add dialog.
     */
    public void startbuttoncolorpicker(final View view) {
        ColorPickerDialog cd = new ColorPickerDialog(MainActivity2.this, -1, new ColorPickerDialog.OnColorPickedListener() {
            public void onColorPicked(int pickedColor) {
                // The alpha is masked off, so a picked 0xFF336699 becomes "#336699".
                customColor = String.format("#%06X", 0xFFFFFF & pickedColor);
                view.setBackgroundColor(Color.parseColor(customColor));
                Spinner mycolorspinner = view.getRootView().findViewById(R.id.colorspinner);
                // Moves the dialog's colour spinner to position 13 after a colour is picked.
                mycolorspinner.setSelection(13);
            }
        });
        cd.show();
    }

    /**
     * Shown on the UI thread after strict checking rejected a host with no known_hosts entry. "Add
     * Key" appends hostKey, so the next connection to this host passes the key check.
     */
    public void showAddHostKeyDialog() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Host Key");
        builder.setMessage("Strict Host Key Checking is enabled. Strict Host Key checking can be disabled via the app settings but your connection will be more secure with it turned on. An entry for this host does not exist in the app cache. Would you like to add it?");

        // appendKnownHost reports its own storage problems; this catch covers any other error.
        builder.setPositiveButton("Add Key", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // add this host to the known hosts file
                try {
                    appendKnownHost(hostKey);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("Error - failed to write host key.");
                        }
                    });
                }
                dialog.dismiss();
            }
        });

        // Reopening the dialog before the toast lets the user read the key and still choose Add or
        // Cancel.
        builder.setNeutralButton("Show Key", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                showAddHostKeyDialog();
                showToast("Host:" + currentHost + "\n\nType:" + hostKey.getType() + "\n\nFingerprint:" + hostFingerprint + "\n\nKey:" + hostKey.getKey());
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Adds one drawer item per regular file in the app's external files directory, skipping
     * known_hosts and dropping the last four characters, so "Lab.txt" shows as "Lab". It only
     * adds, so callers clear the menu first to avoid duplicates.
     */
    public void populateNavigationMenu(NavigationView navigationView) {

        Menu menu = navigationView.getMenu();

        // Asks for storage permission each time the drawer is filled, if not yet granted.
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_REQUEST_CODE);

        // check if external storage is available
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Only the top level is listed; the keyfiles and pictures subfolders are directories
            // and are skipped below.
            File[] files = getExternalFilesDir(null).listFiles();

            // Sort the files based on their filenames
            Arrays.sort(files);

            int lastSlashIndex;
            String fileName;

            // Files are sorted by path, which puts capital letters before lower case, so
            // "Zeta.txt" comes before "alpha.txt".
            for (File file : files) {
                if (file.isFile()) {
                    // The name is the text after the last "/".
                    lastSlashIndex = file.getPath().toString().lastIndexOf("/");
                    fileName = file.getPath().toString().substring(lastSlashIndex + 1);
                    // known_hosts shares the directory with saved configs, so it is filtered out
                    // by name.
                    if (!fileName.equals("known_hosts")) {
                        // Show the file name without its extension
                        // A name of fewer than four characters is shown whole.
                        int nameLength = fileName.length() < 4 ? fileName.length() : fileName.length() - 4;
                        menu.add(fileName.substring(0, nameLength));
                    }
                }
            }
        }

    }

    /**
     * Converts the old per-row keys, suffixed with the row number, into per-button keys with four
     * buttons per row: row r owns buttons 4r-3 to 4r. All four share the row's port, user,
     * password and SSH flag; buttons two to four also share its PINGIP, and button two gets a
     * status bar labelled with the row's NAME. Old BTNnTEXT keys are removed once copied.
     */
    public void upgradeSettings() {

        // Row values are read into lists first so the second loop can write them to four buttons
        // each.
        final ArrayList<String> computerNameArray = new ArrayList<String>();
        final ArrayList<Integer> port1Array = new ArrayList<Integer>();
        final ArrayList<Boolean> boolSshCheckbox = new ArrayList<Boolean>();

        // The shared lists usernames, passwords and pingIps are reused here as scratch space;
        // onResume reloads them afterwards.
        computerNameArray.clear();
        usernames.clear();
        passwords.clear();
        commandsOne.clear();
        pingIps.clear();
        boolSshCheckbox.clear();
        port1Array.clear();
        buttonTypes.clear();

        // One editor for all writes, committed after each group.
        final SharedPreferences.Editor editor = prefs.edit();

        int i2 = 0;
        // Makes numberOfButtons / 4 + 1 passes; with 12 buttons from 3 old rows that is 4 passes,
        // reading rows 1 to 4.
        while (i2 < ((numberOfButtons / 4) + 1)) {
            i2++;
            String whichBtn = Integer.toString(i2);

            // A row with no NAME key is labelled "Computer Name".
            if (!prefs.contains("NAME" + whichBtn)) {
                computerNameArray.add("Computer Name");
            } else {
                computerNameArray.add(prefs.getString("NAME" + whichBtn, ""));
            }

            if (prefs.contains("PINGIP" + whichBtn)) {
                pingIps.add(prefs.getString("PINGIP" + whichBtn, ""));
            } else {
                pingIps.add("");
            }

            // The old port is an int under portnumber; below it becomes the PORT string for all
            // four buttons.
            if (prefs.contains("portnumber" + whichBtn)) {
                port1Array.add(prefs.getInt("portnumber" + whichBtn, 22));
            } else {
                port1Array.add(22);
            }

            if (prefs.contains("USERNAME" + whichBtn)) {
                usernames.add(prefs.getString("USERNAME" + whichBtn, ""));
            } else {
                usernames.add("");
            }

            if (prefs.contains("PASSWORD" + whichBtn)) {
                //Saved passwords are copied as they are stored
                passwords.add(prefs.getString("PASSWORD" + whichBtn, ""));
            } else {
                passwords.add("");
            }

            // The old flag key is lower case, sshcheckbox; the new one is SSHCHECKBOX.
            if (prefs.contains("sshcheckbox" + whichBtn)) {
                boolSshCheckbox.add(prefs.getBoolean("sshcheckbox" + whichBtn, true));
            } else {
                boolSshCheckbox.add(false);
            }

        }

        int i1 = 0;
        // Same number of passes as above, so every list entry read there has a row to write to.
        while (i1 < ((numberOfButtons / 4) + 1)) {
            i1++;
            String effNum = Integer.toString(i1);

            // Row 2 gives a base of 4, so its buttons are 5, 6, 7 and 8.
            int arrayNumZeroBased = (4 * (i1 - 1));
            String buttonOne = Integer.toString((arrayNumZeroBased) + 1);
            String buttonTwo = Integer.toString(arrayNumZeroBased + 2);
            String buttonThree = Integer.toString(arrayNumZeroBased + 3);
            String buttonFour = Integer.toString(arrayNumZeroBased + 4);

            // The second button of each row carries the status bar, labelled with the row's name.
            editor.putString("ADDASTATUSBAR" + buttonTwo, "Add a Status Bar");
            editor.putString("STATUSBARLABEL" + buttonTwo, computerNameArray.get(i1 - 1));
            editor.commit();

            // The first button is not given the row's PINGIP; it takes the WOLIP value further
            // below.
            editor.putString("PINGIP" + buttonTwo, pingIps.get(i1 - 1));
            editor.putString("PINGIP" + buttonThree, pingIps.get(i1 - 1));
            editor.putString("PINGIP" + buttonFour, pingIps.get(i1 - 1));
            editor.commit();

            editor.putString("PORT" + buttonOne, port1Array.get(i1 - 1).toString());
            editor.putString("PORT" + buttonTwo, port1Array.get(i1 - 1).toString());
            editor.putString("PORT" + buttonThree, port1Array.get(i1 - 1).toString());
            editor.putString("PORT" + buttonFour, port1Array.get(i1 - 1).toString());
            editor.commit();

            // Missing old labels become "On", "Off", "Restart" and "Spare" for buttons one to
            // four.
            if (prefs.contains("BTN1TEXT" + effNum)) {
                editor.putString("BTNTEXT" + buttonOne, prefs.getString("BTN1TEXT" + effNum, "On"));
            } else {
                editor.putString("BTNTEXT" + buttonOne, "On");
            }
            // Each old text key is removed whether or not it existed.
            editor.remove("BTN1TEXT" + effNum);
            editor.commit();

            if (prefs.contains("BTN2TEXT" + effNum)) {
                editor.putString("BTNTEXT" + buttonTwo, prefs.getString("BTN2TEXT" + effNum, "Off"));
            } else {
                editor.putString("BTNTEXT" + buttonTwo, "Off");
            }
            editor.remove("BTN2TEXT" + effNum);
            editor.commit();

            if (prefs.contains("BTN3TEXT" + effNum)) {
                editor.putString("BTNTEXT" + buttonThree, prefs.getString("BTN3TEXT" + effNum, "Restart"));
            } else {
                editor.putString("BTNTEXT" + buttonThree, "Restart");
            }
            editor.remove("BTN3TEXT" + effNum);
            editor.commit();

            if (prefs.contains("BTN4TEXT" + effNum)) {
                editor.putString("BTNTEXT" + buttonFour, prefs.getString("BTN4TEXT" + effNum, "Spare"));
            } else {
                editor.putString("BTNTEXT" + buttonFour, "Spare");
            }
            editor.remove("BTN4TEXT" + effNum);
            editor.commit();

            // The first button's PINGIP comes from WOLIP.
            if (prefs.contains("WOLIP" + effNum)) {
                editor.putString("PINGIP" + buttonOne, prefs.getString("WOLIP" + effNum, ""));
            } else {
                editor.putString("PINGIP" + buttonOne, "");
            }
            editor.commit();

            // Commands shift by one button: the row's COMMANDONE goes to button two, COMMANDTWO to
            // three and COMMANDTHREE to four.
            if (prefs.contains("COMMANDONE" + effNum)) {
                editor.putString("COMMANDONE" + buttonTwo, prefs.getString("COMMANDONE" + effNum, ""));
            } else {
                editor.putString("COMMANDONE" + buttonTwo, "");
            }
            editor.commit();

            if (prefs.contains("COMMANDTWO" + effNum)) {
                editor.putString("COMMANDONE" + buttonThree, prefs.getString("COMMANDTWO" + effNum, ""));
            } else {
                editor.putString("COMMANDONE" + buttonThree, "");
            }
            editor.commit();

            if (prefs.contains("COMMANDTHREE" + effNum)) {
                editor.putString("COMMANDONE" + buttonFour, prefs.getString("COMMANDTHREE" + effNum, ""));
            } else {
                editor.putString("COMMANDONE" + buttonFour, "");
            }
            editor.commit();

            // The first button's COMMANDONE takes the row's WOLMAC value.
            if (prefs.contains("WOLMAC" + effNum)) {
                editor.putString("COMMANDONE" + buttonOne, prefs.getString("WOLMAC" + effNum, ""));
            } else {
                editor.putString("COMMANDONE" + buttonOne, "");
            }
            editor.commit();

            // Every button in the row gets the row's user name.
            editor.putString("USERNAME" + buttonOne, usernames.get(i1 - 1));
            editor.putString("USERNAME" + buttonTwo, usernames.get(i1 - 1));
            editor.putString("USERNAME" + buttonThree, usernames.get(i1 - 1));
            editor.putString("USERNAME" + buttonFour, usernames.get(i1 - 1));
            editor.commit();

            // Passwords are copied in their stored form, and the flag below is set to mark them.
            editor.putString("PASSWORD" + buttonOne, passwords.get(i1 - 1));
            editor.putString("PASSWORD" + buttonTwo, passwords.get(i1 - 1));
            editor.putString("PASSWORD" + buttonThree, passwords.get(i1 - 1));
            editor.putString("PASSWORD" + buttonFour, passwords.get(i1 - 1));

            // This class only sets the flag; nothing here reads it.
            editor.putBoolean("Theoldpasswordswillneedreencrypting", true);
            editor.commit();

            editor.putBoolean("SSHCHECKBOX" + buttonOne, boolSshCheckbox.get(i1 - 1));
            editor.putBoolean("SSHCHECKBOX" + buttonTwo, boolSshCheckbox.get(i1 - 1));
            editor.putBoolean("SSHCHECKBOX" + buttonThree, boolSshCheckbox.get(i1 - 1));
            editor.putBoolean("SSHCHECKBOX" + buttonFour, boolSshCheckbox.get(i1 - 1));
            editor.commit();

            // Only the first button of a row gets type 2; the others keep the default of 1.
            editor.putInt("THEBUTTONTYPE" + buttonOne, 2);
            editor.commit();
        }

    }

    /**
     * Decrypts a stored password with the master-password key and returns the plain text. It
     * returns "no" after it has already handled a failure, by toast or by opening the Security
     * screen, and null when even the alias check throws; runTelnetCommand stops on "no".
     */
    public String decryptPassword(String encryptedPassword) {
        try {
            // Same derivation as runCommandViaSSH and the multi-add dialog, so all three must
            // change together.
            String passwordString = KeyDeriver.derive(masterPassword);

            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] digested = sha.digest(passwordString.getBytes("UTF-8"));

            // A wrong master password or corrupt data makes this throw into the catch below.
            return AesCipher.decrypt(encryptedPassword, Arrays.copyOf(digested, 16));
        } catch (Exception e) {
            // The alias is present but decryption failed, so the stored value or password is at
            // fault.
            try {
                // The key exists, so the stored password could not be decrypted
                if (KeyDeriver.getKeyAliases().contains("PCStartShutdownandMoreSSHKey")) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("No password set or key/password decryption error");
                        }
                    });
                    return "no";
                }

                // As in runCommandViaSSH, the first button's height is saved before leaving for
                // the Security screen.
                View firstButton = findViewById(1001);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ImageScaleFactor", firstButton.getHeight());
                editor.apply();

                Intent intent = new Intent(MainActivity2.this, Security.class);
                intent.putExtra("BLURB", "No encryption key detected! We have detected that the app has been restored or its keys deleted. You must create a new key and re-enter your master password. The master password you choose must be the same as the one used previously if you want the app to be able to decrypt saved/restored passwords.");
                intent.putExtra("RestoreDetected", true);
                startActivity(intent);
                return "no";

            } catch (Exception ee) {
                // null differs from "no": no toast or screen change has happened, and the caller
                // receives null.
                return null;
            }
        }
    }

    /**
     * Runs on the Timer's background thread every 5 s and starts one thread per status-bar button,
     * so slow pings do not hold up the others. It reads statusBarTypes for 1..numberOfButtons, so
     * the lists must be reloaded before numberOfButtons grows. This is why adding buttons
     * stops the timer first, singly or through the multi-add dialog.
     */
    class PingStatusTask extends TimerTask {
        @Override
        public void run() {
            // Checks buttons 1 to numberOfButtons, reading the type list at index i - 1.
            int i = 1;

            while (i < (numberOfButtons + 1)) {
                //Only buttons with a status bar are pinged
                switch (statusBarTypes.get(i - 1)) {
                    case "Add a Status Bar": {
                        // A final copy of the loop counter, since the thread runs after i has
                        // moved on.
                        final int slot = i;
                        // One thread per status bar each cycle: ten status bars start ten threads
                        // every 5 s, each ending after its single ping.
                        new Thread(new Runnable() {
                            public void run() {
                                // pingHost adds 600000 to slot + 4 to reach slot + 600004,
                                // the id rebuildButtons gives the status ImageView. Slot 3
                                // passes 7 and the image is 600007.
                                pingHost(pingIps.get(slot - 1), slot + 4);
                            }
                        }).start();
                    }
                    break;
                }
                i++;
            }
        }
    }

}
