/*
 * Reads a plain-text settings export from the app's external files directory and writes its values
 * into the private "natsappsettings" SharedPreferences. The file holds one value per line in a
 * fixed order. importSettingsFile switches on the first line. The "PCStartShutdownVer6+" marker
 * selects a header of global options followed by one fixed-size block per button; any other first
 * line is taken as the group count of an older layout in which each group fills four button slots.
 * Only the older layout's password lines go through decryptStoredValue, which builds a key from
 * the stored MasterPassword. Read failures and files that end early are reported to the user as
 * toasts.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Holds only static methods and no fields, so the preferences file is the only state that separate
 * imports share.
 */
public class SettingsImporter {

    // for imported files with encrypted passwords
    private static String decryptStoredValue(String encryptedValue, SharedPreferences sharedPreferences) {
        // The key starts as null so that the second try can read it. If any step of building the
        // key throws, the exception is dropped, key stays null, and decryption is still attempted.
        byte[] key = null;
        // The derivation input is the stored MasterPassword when that entry exists and null
        // otherwise. contains() is checked first, so an absent entry passes an explicit null to
        // KeyDeriver.derive.
        try {
            // create the key
            String encryptionkey = KeyDeriver
                    .derive(
                            sharedPreferences.contains("MasterPassword") ? sharedPreferences
                                    .getString("MasterPassword", null) : null
                    )
                    ;
            // getInstance throws a checked exception if SHA-1 is unavailable, and the empty catch
            // below swallows it.
            MessageDigest sha1 = MessageDigest
                    .getInstance("SHA-1");
            // getBytes with a charset name declares UnsupportedEncodingException, which is another
            // reason this block sits in a try.
            key = encryptionkey.getBytes("UTF-8");
            key = sha1.digest(key);
            // A SHA-1 digest is 20 bytes and copyOf keeps the first 16. For example, digest bytes
            // 0 to 19 become a 16-byte key made of bytes 0 to 15.
            key = Arrays.copyOf(key, 16);
        } catch (Exception e1) {
        }

        // Decryption runs in two stages. DesDecryptor.decrypt gets the fixed string and the raw
        // value from the file, and its output goes to AesCipher.decrypt together with the derived
        // key.
        try {
            // use the key to decrypt
            String decoded = new DesDecryptor()
                    .decrypt(
                            "ENCRYPTION_KEY_PLACEHOLDER",
                            encryptedValue);
            return AesCipher.decrypt(
                    decoded,
                    key
            );
        } catch (Exception e2) {
            // Any exception from either stage ends here. The caller therefore receives null
            // instead of an exception and passes that null on to putString.
            return null;
        }
    }

    /**
     * Expects a bare file name without extension. All writes go through one Editor, and only
     * commit() saves them. The version-6 layout commits once, at the end, while the older layout
     * also commits part-way through.
     */
    public static void importSettingsFile(Context context, String filepath) {
        // Only the directory path and filepath are trimmed. For example, " backup " resolves to
        // the external files directory followed by "/backup.txt".
        String fullFilePath = context.getExternalFilesDir(null)
                .getPath().trim() + "/" + filepath.trim() + ".txt";
        // The same preferences object is handed to decryptStoredValue, which reads MasterPassword
        // from it.
        SharedPreferences sharedPref = context.getSharedPreferences(
                "natsappsettings",
                Context.MODE_PRIVATE );
        // try-with-resources closes the reader on every exit, including the paths that end in a
        // toast.
        try (LineNumberReader reader = new LineNumberReader(
                new FileReader(
                        fullFilePath))) {
            SharedPreferences.Editor edit = sharedPref.edit();
            // The first line selects the format. An empty file gives null here, and the trim in
            // the switch throws a NullPointerException, which the last catch reports.
            String versionLine = reader.readLine();
            switch (versionLine.trim()) {
                case "PCStartShutdownVer6+":
                    // is version 6+
                    boolean debugMode = Boolean.parseBoolean(reader.readLine().trim());
                    // The debug line was trimmed outside any try, so a file that ends right after
                    // the marker aborts the whole import. parseBoolean never throws and returns
                    // true only for "true" in any letter case, so "yes" or "1" stores false.
                    try {
                        edit.putBoolean("debugmode", debugMode);
                    } catch (Exception e) {

                    }
                    String buttonCounterString = reader.readLine();
                    int numberofbuttons;
                    // A non-integer count leaves NumberOfButtons unchanged, yet the loop still
                    // reads one block. "abc" gives one pass, "0" gives none, and "-2" is stored as
                    // -2 and also gives none.
                    try {
                        numberofbuttons = Integer
                                .parseInt(buttonCounterString.trim());
                        edit.putInt("NumberOfButtons",
                                numberofbuttons);
                    } catch (Exception e) {
                        numberofbuttons = 1;
                    }

                    String feedbackModeString = reader.readLine();
                    // As with the other boolean options, this try only matters when the line is
                    // missing: trim on null throws and feedbackmode keeps its old value.
                    try {
                        boolean feedbackMode = Boolean.parseBoolean(feedbackModeString.trim());
                        edit.putBoolean("feedbackmode",
                                feedbackMode);
                    } catch (Exception e) {

                    }

                    String sshTimeoutString = reader.readLine();
                    // A non-integer timeout leaves sshtimeout unchanged; no default is written.
                    try {
                        int sshTimeout = Integer.parseInt(sshTimeoutString.trim());
                        edit.putInt("sshtimeout",
                                sshTimeout);
                    } catch (Exception e) {

                    }


                    String jvmIssueFixString = reader.readLine();
                    try {
                        boolean jvmIssueFix = Boolean.parseBoolean(jvmIssueFixString.trim());
                        edit.putBoolean("jvmthreadfix",
                                jvmIssueFix);
                    } catch (Exception e) {

                    }

                    String strictHostCheckingString = reader.readLine();
                    try {
                        boolean strictHostChecking = Boolean.parseBoolean(strictHostCheckingString.trim());
                        edit.putBoolean("stricthostchecking",
                                strictHostChecking);
                    } catch (Exception e) {

                    }

                    // The three telnet prompts are stored trimmed. A missing line leaves the
                    // previous prompt in place.
                    String usernamePrompt = reader.readLine();
                    try {
                        edit.putString("telnetusernameprompt",
                                usernamePrompt.trim());
                    } catch (Exception e) {

                    }

                    String passwordPrompt = reader.readLine();
                    try {
                        edit.putString("telnetpasswordprompt", passwordPrompt.trim());
                    } catch (Exception e) {

                    }

                    String commandPrompt = reader.readLine();
                    try {
                        edit.putString("telnetcommandprompt", commandPrompt.trim());
                    } catch (Exception e) {

                    }


                    // One line is skipped before buttons-per-row. An unparsable or missing value
                    // stores 2, whereas the later integer options keep their old value.
                    reader.readLine();
                    try {
                        edit.putInt("buttonsperrow", Integer.parseInt(reader.readLine().trim()));
                    } catch (Exception e) {
                        edit.putInt("buttonsperrow", 2);
                    }


                    // Skips a line. matches needs the whole string, so only a title of exactly
                    // "Nothing Set" or "Spare Ping Setting 5" is ignored. In that case the
                    // existing CUSTOMTITLE is left in place, not removed.
                    reader.readLine();
                    String customTitle = reader.readLine();
                    try {
                        if (!customTitle.trim().matches("Nothing Set|Spare Ping Setting 5")) {
                            edit.putString("CUSTOMTITLE", customTitle.trim());
                        }
                    } catch (Exception e) {

                    }


                    // Skips a line. This read has no try, so a missing line here throws outside
                    // the guarded blocks and aborts the import.
                    reader.readLine();
                    String colorCustomBkg = reader.readLine();
                    // "0" clears BACKGROUNDCOLOR entirely. Any other value must parse as an int,
                    // or the key keeps its old value.
                    if (colorCustomBkg.trim().equals("0")) {
                        edit.remove("BACKGROUNDCOLOR");
                    } else {
                        try {
                            edit.putInt("BACKGROUNDCOLOR",
                                    Integer.parseInt(colorCustomBkg.trim()));
                        } catch (Exception e) {

                        }
                    }

                    // Colour lines must be base-10 integers, and negatives are accepted. A form
                    // such as "#FF0000" fails parseInt and leaves TEXTCOLOR unchanged.
                    String colorText = reader.readLine();
                    try {
                        edit.putInt("TEXTCOLOR",
                                Integer.parseInt(colorText.trim()));
                    } catch (Exception e) {

                    }

                    String labelTextColor = reader.readLine();
                    try {
                        edit.putInt("LABELTEXTCOLOR",
                                Integer.parseInt(labelTextColor.trim()));
                    } catch (Exception e) {

                    }

                    // Both row options accept any text, and anything other than "true" stores
                    // false.
                    String addBlankSpaceBetweenStatus = reader.readLine();
                    try {
                        edit.putBoolean("ADDSPACEBETWEENROWS",
                                Boolean.parseBoolean(addBlankSpaceBetweenStatus.trim()));
                    } catch (Exception e) {

                    }

                    String addLineBetweenRows = reader.readLine();
                    try {
                        edit.putBoolean("ADDLINEBETWEENROWS",
                                Boolean.parseBoolean(addLineBetweenRows.trim()));
                    } catch (Exception e) {

                    }

                    String LineSeparatorColor = reader.readLine();
                    try {
                        edit.putInt("LINECOLOR",
                                Integer.parseInt(LineSeparatorColor.trim()));
                    } catch (Exception e) {

                    }

                    // The three text sizes follow the same rule: a non-integer leaves the stored
                    // size as it was.
                    String LabelTextSizeString = reader.readLine();
                    try {
                        edit.putInt("labeltextsize",
                                Integer.parseInt(LabelTextSizeString.trim()));
                    } catch (Exception e) {

                    }

                    String BtnTextSizeString = reader.readLine();
                    try {
                        edit.putInt("buttontextsize",
                                Integer.parseInt(BtnTextSizeString.trim()));
                    } catch (Exception e) {

                    }

                    String OutputTextSizeString = reader.readLine();
                    try {
                        edit.putInt("outputtextsize",
                                Integer.parseInt(OutputTextSizeString.trim()));
                    } catch (Exception e) {

                    }

                    // Stored as an int, so a value like "true" fails parseInt and leaves
                    // USEWALLPAPERNUMBER unchanged.
                    String ToUseWallpaperYesNo = reader.readLine();
                    try {
                        edit.putInt("USEWALLPAPERNUMBER",
                                Integer.parseInt(ToUseWallpaperYesNo.trim()));
                    } catch (Exception e) {

                    }

                    String ToUseActionbarYesNo = reader.readLine();
                    try {
                        edit.putInt("USEACTIONBARNO",
                                Integer.parseInt(ToUseActionbarYesNo.trim()));
                    } catch (Exception e) {

                    }

                    // skip unused lines
                    reader.readLine();
                    // Together with the read above, fourteen lines are discarded. This completes
                    // the 40-line header, so the first button block begins at the file's 41st
                    // line.
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();

                    // Each pass reads one 22-line block and writes keys with the 1-based index
                    // appended. For example, i = 2 writes PINGIP3, PORT3, USERNAME3 and so on.
                    for (int i = 0; i < numberofbuttons; i++) {
                        // Each block opens with a line that is read and discarded.
                        reader.readLine();
                        // The six string fields are trimmed without a try, so a file that ends
                        // inside a block aborts the import. The only commit comes after the
                        // switch, so the header values are then lost as well.
                        String pingIP = reader.readLine().trim();
                        edit.putString(
                                "PINGIP" + Integer.toString(i + 1),
                                pingIP);
                        String Port = reader.readLine().trim();
                        edit.putString("PORT" + Integer.toString(i + 1),
                                Port);
                        String username = reader.readLine().trim();
                        edit.putString("USERNAME"
                                        + Integer.toString(i + 1),
                                username);
                        // In this layout the password is stored as read, only trimmed;
                        // decryptStoredValue is not called.
                        String password = reader.readLine().trim();
                        edit.putString(
                                "PASSWORD" + Integer.toString(i + 1),
                                password);
                        String BUTTONTEXTTEXT = reader.readLine().trim();
                        edit.putString(
                                "BTNTEXT" + Integer.toString(i + 1),
                                BUTTONTEXTTEXT);
                        String commandOne = reader.readLine().trim();
                        edit.putString(
                                "COMMANDONE" + Integer.toString(i + 1),
                                commandOne);
                        String SHOWOUTPUT = reader.readLine();
                        // The catch runs only when the line is missing, and then stores false for
                        // this slot.
                        try {
                            edit.putBoolean(
                                    "SHOWOUTPUT" + Integer.toString(i + 1),
                                    Boolean.parseBoolean(SHOWOUTPUT.trim()));
                        } catch (Exception e) {
                            edit.putBoolean("SHOWOUTPUT" + Integer.toString(i + 1), false);
                        }

                        String ASKFORCONFIRMATION = reader.readLine();
                        try {
                            edit.putBoolean(
                                    "ASKFORCONFIRMATION"
                                            + Integer.toString(i + 1),
                                    Boolean.parseBoolean(ASKFORCONFIRMATION.trim()));
                        } catch (Exception e) {
                            edit.putBoolean("ASKFORCONFIRMATION" + Integer.toString(i + 1), false);
                        }


                        String useSsh = reader.readLine();
                        // Unlike the other per-button flags, a missing SSH line defaults to true.
                        try {
                            edit.putBoolean(
                                    "SSHCHECKBOX"
                                            + Integer.toString(i + 1),
                                    Boolean.parseBoolean(useSsh.trim()));
                        } catch (Exception e) {
                            edit.putBoolean("SSHCHECKBOX" + Integer.toString(i + 1), true);
                        }

                        String useRsaKey = reader.readLine();
                        try {
                            edit.putBoolean(
                                    "USERSAKEY" + Integer.toString(i + 1),
                                    Boolean.parseBoolean(useRsaKey.trim()));
                        } catch (Exception e) {
                            edit.putBoolean("USERSAKEY" + Integer.toString(i + 1), false);
                        }


                        // The key path and button colour are stored as trimmed text with no
                        // parsing.
                        String keypath = reader.readLine().trim();
                        edit.putString("RSAKEYPATH" + Integer.toString(i + 1),
                                keypath);

                        String ButtonColor = reader.readLine().trim();
                        edit.putString(
                                "BTNCOLOR" + Integer.toString(i + 1),
                                ButtonColor);

                        String addaStatusBar = reader.readLine().trim();
                        // "Nothing Set" removes any earlier status-bar entry for this slot; any
                        // other text is stored verbatim.
                        if (addaStatusBar.equals("Nothing Set")) {
                            edit.remove("ADDASTATUSBAR" + Integer.toString(i + 1));
                        } else {
                            try {
                                edit.putString("ADDASTATUSBAR" + Integer.toString(i + 1),
                                        addaStatusBar);
                            } catch (Exception e) {

                            }
                        }

                        String statusBarLabel = reader.readLine().trim();
                        // Either of the two exact texts removes the label for this slot.
                        if (statusBarLabel.matches("Nothing Set|Spare Button Setting 2")) {
                            edit.remove("STATUSBARLABEL" + Integer.toString(i + 1));
                        } else {
                            try {
                                edit.putString("STATUSBARLABEL" + Integer.toString(i + 1),
                                        statusBarLabel);
                            } catch (Exception e) {

                            }
                        }


                        String thebuttontype = reader.readLine();
                        // A non-integer button type leaves that slot's type unchanged.
                        try {
                            edit.putInt("THEBUTTONTYPE" + Integer.toString(i + 1),
                                    Integer.parseInt(thebuttontype.trim()));
                        } catch (Exception e) {

                        }

                        String usebuttonimage = reader.readLine().trim();
                        // "0" removes the image state. Any other value is parsed, so "2" stores 2,
                        // while "x" throws inside the try and leaves the key as it was.
                        if (usebuttonimage.equals("0")) {
                            edit.remove("BUTTONIMAGESTATE" + Integer.toString(i + 1));
                        } else {
                            try {
                                edit.putInt("BUTTONIMAGESTATE" + Integer.toString(i + 1),
                                        Integer.parseInt(usebuttonimage));
                            } catch (Exception e) {

                            }
                        }

                        String buttonimagepath = reader.readLine().trim();
                        // "No Image" removes the path, and any other text is stored as the image
                        // path.
                        if (buttonimagepath.equals("No Image")) {
                            edit.remove("BUTTONIMAGEPATH" + Integer.toString(i + 1));
                        } else {
                            try {
                                edit.putString("BUTTONIMAGEPATH" + Integer.toString(i + 1),
                                        buttonimagepath);
                            } catch (Exception e) {

                            }
                        }


                        // Four trailing lines are discarded, completing the 22-line block.
                        reader.readLine();
                        reader.readLine();
                        reader.readLine();
                        reader.readLine();
                    }
                    break;
                // Any first line other than the marker is handled as the older layout.
                default:
                    // The warning is shown before parsing, so it appears even when the file then
                    // fails to import.
                    Toast.makeText(context,
                            "WARNING: This is a save file created with an old version of the app. We recommend you re-save your settings to a new file to take advantage of new app features and better security - then delete the old save file. Backwards compatability is currently maintained but cannot be guaranteed in future versions. ",
                            Toast.LENGTH_LONG).show();
                    try {
                        // The first line is the number of groups, and each group fills four
                        // consecutive slots. "3" therefore gives 12 buttons, and group j covers
                        // slots 4j+1 to 4j+4 (j = 1 covers 5 to 8). A non-integer throws and ends
                        // up in the "Can not read file" toast.
                        int number = Integer.parseInt(versionLine.trim());
                        edit.putInt("NumberOfButtons", number * 4);
                        edit.remove("NumberOfRows");
                        // Not trimmed. " true" with a leading space stores false, and a missing
                        // line passes null, which parseBoolean turns into false without throwing.
                        boolean DebugModeBoolean = Boolean
                                .parseBoolean(reader.readLine());
                        edit.putBoolean("debugmode",
                                DebugModeBoolean);
                        // This commit saves the button count, the removal of NumberOfRows and the
                        // debug flag immediately, even if a later group fails.
                        edit.commit();
                        int j;
                        // Each group is 19 lines of the file, and the second group starts at the
                        // 22nd line.
                        for (j = 0; j < number; j++) {
                            // These six per-slot settings have no line in this layout. They are
                            // cleared for all four slots so that earlier values do not carry over.
                            edit.remove("BUTTONIMAGESTATE"
                                    + Integer.toString(j * 4 + 1));
                            edit.remove("BUTTONIMAGESTATE"
                                    + Integer.toString(j * 4 + 2));
                            edit.remove("BUTTONIMAGESTATE"
                                    + Integer.toString(j * 4 + 3));
                            edit.remove("BUTTONIMAGESTATE"
                                    + Integer.toString(j * 4 + 4));
                            edit.remove("BUTTONIMAGEPATH"
                                    + Integer.toString(j * 4 + 1));
                            edit.remove("BUTTONIMAGEPATH"
                                    + Integer.toString(j * 4 + 2));
                            edit.remove("BUTTONIMAGEPATH"
                                    + Integer.toString(j * 4 + 3));
                            edit.remove("BUTTONIMAGEPATH"
                                    + Integer.toString(j * 4 + 4));
                            edit.remove("ASKFORCONFIRMATION"
                                    + Integer.toString(j * 4 + 1));
                            edit.remove("ASKFORCONFIRMATION"
                                    + Integer.toString(j * 4 + 2));
                            edit.remove("ASKFORCONFIRMATION"
                                    + Integer.toString(j * 4 + 3));
                            edit.remove("ASKFORCONFIRMATION"
                                    + Integer.toString(j * 4 + 4));
                            edit.remove("SHOWOUTPUT"
                                    + Integer.toString(j * 4 + 1));
                            edit.remove("SHOWOUTPUT"
                                    + Integer.toString(j * 4 + 2));
                            edit.remove("SHOWOUTPUT"
                                    + Integer.toString(j * 4 + 3));
                            edit.remove("SHOWOUTPUT"
                                    + Integer.toString(j * 4 + 4));
                            edit.remove("BTNCOLOR"
                                    + Integer.toString(j * 4 + 1));
                            edit.remove("BTNCOLOR"
                                    + Integer.toString(j * 4 + 2));
                            edit.remove("BTNCOLOR"
                                    + Integer.toString(j * 4 + 3));
                            edit.remove("BTNCOLOR"
                                    + Integer.toString(j * 4 + 4));
                            edit.remove("ADDASTATUSBAR"
                                    + Integer.toString(j * 4 + 1));
                            edit.remove("ADDASTATUSBAR"
                                    + Integer.toString(j * 4 + 2));
                            edit.remove("ADDASTATUSBAR"
                                    + Integer.toString(j * 4 + 3));
                            edit.remove("ADDASTATUSBAR"
                                    + Integer.toString(j * 4 + 4));
                            edit.remove("STATUSBARLABEL"
                                    + Integer.toString(j * 4 + 1));
                            edit.remove("STATUSBARLABEL"
                                    + Integer.toString(j * 4 + 2));
                            edit.remove("STATUSBARLABEL"
                                    + Integer.toString(j * 4 + 3));
                            edit.remove("STATUSBARLABEL"
                                    + Integer.toString(j * 4 + 4));

                            // read line "Status Bar Label"
                            String computerName = reader.readLine();
                            // Slot 2 of each group gets a status bar labelled with the group's
                            // first line, and slot 1 becomes type 2. Slots 2 to 4 keep whatever
                            // THEBUTTONTYPE they had, because the layout has no type lines.
                            edit.putString("ADDASTATUSBAR"
                                    + Integer.toString(j * 4 + 2),
                                    "Add a Status Bar");
                            edit.putString("STATUSBARLABEL"
                                            + Integer.toString(j * 4 + 2),
                                    computerName);
                            edit.putInt("THEBUTTONTYPE" + Integer.toString(j * 4
                                    + 1), 2);
                            // Commits once per group, so the clearing and the writes made so far
                            // survive a failure in a later line.
                            edit.commit();
                            // Button texts are stored untrimmed, and the four lines go to the
                            // group's four slots in order.
                            String button1Text = reader.readLine();
                            edit.putString(
                                    "BTNTEXT" + Integer.toString(j * 4 + 1),
                                    button1Text);
                            String button2Text = reader.readLine();
                            edit.putString(
                                    "BTNTEXT" + Integer.toString(j * 4 + 2),
                                    button2Text);
                            String button3Text = reader.readLine();
                            edit.putString(
                                    "BTNTEXT" + Integer.toString(j * 4 + 3),
                                    button3Text);
                            String button4Text = reader.readLine();
                            edit.putString(
                                    "BTNTEXT" + Integer.toString(j * 4 + 4),
                                    button4Text);
                            // Slot 1 gets its own address and command. Slots 2 to 4 share the
                            // user, password, host, SSH flag and port read below.
                            String wolAddress = reader.readLine();
                            edit.putString(
                                    "PINGIP" + Integer.toString(j * 4 + 1),
                                    wolAddress);

                            String wolMac = reader.readLine();
                            edit.putString(
                                    "COMMANDONE" + Integer.toString(j * 4 + 1),
                                    wolMac);

                            // The single username line is copied to slots 2 to 4; slot 1 never
                            // receives a username.
                            String username = reader.readLine();
                            edit.putString(
                                    "USERNAME" + Integer.toString(j * 4 + 2),
                                    username);
                            edit.putString(
                                    "USERNAME" + Integer.toString(j * 4 + 3),
                                    username);
                            edit.putString(
                                    "USERNAME" + Integer.toString(j * 4 + 4),
                                    username);

                            // This is the only call to decryptStoredValue. A null result is stored
                            // as the password for all three slots.
                            String password = decryptStoredValue(reader.readLine(), sharedPref);
                            edit.putString(
                                    "PASSWORD" + Integer.toString(j * 4 + 2),
                                    password);
                            edit.putString(
                                    "PASSWORD" + Integer.toString(j * 4 + 3),
                                    password);
                            edit.putString(
                                    "PASSWORD" + Integer.toString(j * 4 + 4),
                                    password);

                            String button2Command = reader.readLine();
                            edit.putString(
                                    "COMMANDONE" + Integer.toString(j * 4 + 2),
                                    button2Command);
                            String button3Command = reader.readLine();
                            edit.putString(
                                    "COMMANDONE" + Integer.toString(j * 4 + 3),
                                    button3Command);
                            String button4Command = reader.readLine();
                            edit.putString(
                                    "COMMANDONE" + Integer.toString(j * 4 + 4),
                                    button4Command);
                            String hostAddress = reader.readLine();
                            edit.putString(
                                    "PINGIP" + Integer.toString(j * 4 + 2),
                                    hostAddress);
                            edit.putString(
                                    "PINGIP" + Integer.toString(j * 4 + 3),
                                    hostAddress);
                            edit.putString(
                                    "PINGIP" + Integer.toString(j * 4 + 4),
                                    hostAddress);

                            // Untrimmed, so " true" or "true " stores false for slots 2 to 4.
                            String useSsh = reader.readLine();
                            try {
                                edit.putBoolean(
                                        "SSHCHECKBOX"
                                                + Integer.toString(j * 4 + 2),
                                        Boolean.parseBoolean(useSsh));
                                edit.putBoolean(
                                        "SSHCHECKBOX"
                                                + Integer.toString(j * 4 + 3),
                                        Boolean.parseBoolean(useSsh));
                                edit.putBoolean(
                                        "SSHCHECKBOX"
                                                + Integer.toString(j * 4 + 4),
                                        Boolean.parseBoolean(useSsh));
                            } catch (Exception e) {
                                edit.putBoolean(
                                        "SSHCHECKBOX"
                                                + Integer.toString(j * 4 + 2),
                                        false);
                                edit.putBoolean(
                                        "SSHCHECKBOX"
                                                + Integer.toString(j * 4 + 3),
                                        false);
                                edit.putBoolean(
                                        "SSHCHECKBOX"
                                                + Integer.toString(j * 4 + 4),
                                        false);
                            }

                            // The port is kept as untrimmed text and shared by slots 2 to 4.
                            String port = reader.readLine();
                            edit.putString(
                                    "PORT" + Integer.toString(j * 4 + 2), port);
                            edit.putString(
                                    "PORT" + Integer.toString(j * 4 + 3), port);
                            edit.putString(
                                    "PORT" + Integer.toString(j * 4 + 4), port);

                            // The layout has no key settings, so RSA keys are turned off for all
                            // four slots.
                            edit.putBoolean("USERSAKEY" + Integer.toString(j * 4 + 1), false);
                            edit.putBoolean("USERSAKEY" + Integer.toString(j * 4 + 2), false);
                            edit.putBoolean("USERSAKEY" + Integer.toString(j * 4 + 3), false);
                            edit.putBoolean("USERSAKEY" + Integer.toString(j * 4 + 4), false);

                            // Four discarded lines close each 19-line group.
                            reader.readLine();
                            reader.readLine();
                            reader.readLine();
                            reader.readLine();

                        }

                    } catch (Exception e) {
                        // Any failure in this layout, including a NullPointerException from a
                        // short file, is rethrown as an IOException. It is then reported by the
                        // shared handler, and groups committed earlier stay saved.
                        throw new IOException(e);
                    }
                    break;
            }

            // For the version-6 layout this is the only commit, so that import is saved either
            // completely or not at all.
            edit.commit();
        } catch (FileNotFoundException e) {
            // This catch must come before the IOException one because FileNotFoundException is its
            // subclass; Java rejects the reverse order as unreachable.
            String error = "File not found: " + e.toString();
            Toast.makeText(context, error, Toast.LENGTH_LONG)
                    .show();
        } catch (IOException | NullPointerException e) {
            // A file that ends early gives readLine's null, whose trim throws
            String error = "Can not read file: " + e.toString()
                    + e.toString();
            // Uses the same long toast as the missing-file case, with the exception text appended
            // twice.
            Toast.makeText(context, error, Toast.LENGTH_LONG)
                    .show();
        }
    }



}
