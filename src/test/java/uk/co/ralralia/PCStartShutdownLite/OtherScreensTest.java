/*
 * Robolectric tests for the secondary screens. Each test seeds preferences through
 * TestSupport.setUpUser, starts a screen, and then drives its views or calls its click handlers
 * directly with a null view. It then checks stored preferences, files in external storage, toasts
 * and, where it matters, how a newly started MainActivity2 reflects the change. Saved
 * configurations are .txt files in the external files directory. LoadSettings and DeleteSettings
 * list them as tagged entries inside the scroll view's first child, and the main screen's drawer
 * lists the same files.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.nat.PCStartShutdownandMoreLite.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import app.settings.AesCipher;
import app.settings.KeyDeriver;
import util.ColorPickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, admin tools, themes, appearance, master password, load, export and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * The file buttons LoadSettings and DeleteSettings list.
     */
    private static ViewGroup fileList(Activity screen) {
        // Both screens hold a single container inside the scroll view, with one entry per file in
        // it; the cast relies on that layout.
        return (ViewGroup) ((ScrollView) screen.findViewById(R.id.scrollView)).getChildAt(0);
    }

    @Test
    public void globalSettingsSaveAndChangeWhatTheMainScreenDoes() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        GlobalSettings screen = TestSupport.start(GlobalSettings.class);

        // The checkboxes save when clicked, before close. debugmode and stricthostchecking are
        // read with a default of true, so a missing key would fail the check.
        screen.findViewById(R.id.checkBox).performClick();
        screen.findViewById(R.id.stricthostcheckBox).performClick();
        assertFalse(prefs.getBoolean("debugmode", true));
        assertFalse(prefs.getBoolean("stricthostchecking", true));
        ((EditText) screen.findViewById(R.id.sshtimeout)).setText("5000");
        ((NumberPicker) screen.findViewById(R.id.np)).setValue(1);
        ((EditText) screen.findViewById(R.id.telnetusernameET)).setText("User>");
        // Closing saves the timeout as an int and the username prompt. telnetpasswordprompt, which
        // the test leaves untouched, is not written.
        screen.closeclicked(null);
        assertEquals(5000, prefs.getInt("sshtimeout", 0));
        assertEquals("User>", prefs.getString("telnetusernameprompt", null));
        assertFalse(prefs.contains("telnetpasswordprompt"));

        // Two buttons are enough to show the row setting chosen on the picker: each button's row
        // is its grandparent view.
        prefs.edit().putInt("NumberOfButtons", 2).commit();
        MainActivity2 main = TestSupport.startMain();
        // one button a row: the second button is in a row of its own
        assertTrue(main.findViewById(1001).getParent().getParent() != main.findViewById(1002).getParent().getParent());
        // The main screen's debugMode follows the preference that the checkbox cleared.
        assertFalse(main.debugMode);
    }

    @Test
    public void badTimeoutSavesNothingAndKnownHostsAndAdminCode() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        GlobalSettings screen = TestSupport.start(GlobalSettings.class);
        ((EditText) screen.findViewById(R.id.sshtimeout)).setText("soon");
        ((EditText) screen.findViewById(R.id.telnetusernameET)).setText("User>");
        // A non-numeric timeout stops the whole save, including the valid prompt, and the screen
        // stays open.
        screen.closeclicked(null);
        assertFalse(prefs.contains("sshtimeout") || prefs.contains("telnetusernameprompt"));
        assertFalse(screen.isFinishing());

        File knownHosts = new File(screen.getExternalFilesDir(null), "known_hosts");
        Files.write(knownHosts.toPath(), "host ssh-rsa AAAA\n".getBytes(StandardCharsets.UTF_8));
        // After confirmation, clearing known hosts empties the file but keeps it.
        screen.clearknownhostclick(null);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, knownHosts.length());

        // A wrong admin code shows a toast and starts no activity.
        screen.admintoolsclick(null);
        TestSupport.find(TestSupport.latestDialog(), EditText.class).setText("1");
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Incorrect Code", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }

    @Test
    public void adminToolsListTheStoredSettings() throws Exception {
        TestSupport.setUpUser().edit().putInt("NumberOfButtons", 3).putString("BTNTEXT1", "Shut").commit();
        AdminTools screen = TestSupport.start(AdminTools.class);

        // AdminTools prints every preference as a "key = value" line ending in a newline, with
        // ints written in decimal.
        String text = ((TextView) ((ScrollView) screen.findViewById(R.id.scrollView)).getChildAt(0)).getText().toString();
        assertTrue(text.contains("BTNTEXT1 = Shut\n"));
        assertTrue(text.contains("NumberOfButtons = 3\n"));
    }

    @Test
    public void themeIsPreviewedSavedAndRecoloursButtons() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        prefs.edit().putInt("NumberOfButtons", 2).putString("BTNCOLOR2", "Invisible").commit();
        Themes screen = TestSupport.start(Themes.class);

        ((Spinner) screen.findViewById(R.id.themechooser)).setSelection(1);
        // Idling the main looper lets the spinner's selection callback run, and that callback
        // previews the theme on the sample buttons.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Orange", ((Button) screen.findViewById(R.id.themebut1)).getText().toString());
        // The checkbox of button 1 starts checked, so one click unchecks it and a later click
        // rechecks it. Only button 1 takes the theme colour, and button 2, left unchecked, keeps
        // Invisible.
        screen.findViewById(R.id.button1checkbox).performClick();
        screen.findViewById(R.id.button2checkbox).performClick();
        assertFalse(((CheckBox) screen.findViewById(R.id.button1checkbox)).isChecked());
        screen.findViewById(R.id.button1checkbox).performClick();
        // Saving theme 1 stores wallpaper number 3, label colour 0xFFF9672B and Orange on the
        // checked button.
        screen.save(null);

        assertEquals(3, prefs.getInt("USEWALLPAPERNUMBER", 0));
        assertEquals(0xFFF9672B, prefs.getInt("LABELTEXTCOLOR", 0));
        assertEquals("Orange", prefs.getString("BTNCOLOR1", null));
        assertEquals("Invisible", prefs.getString("BTNCOLOR2", null));
    }

    @Test
    public void appearanceSetsTitleSizesRowsAndColours() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        Appearance screen = TestSupport.start(Appearance.class);

        ((EditText) screen.findViewById(R.id.customtitle)).setText("Lab");
        ((EditText) screen.findViewById(R.id.buttontextsize)).setText("18");
        screen.findViewById(R.id.addlinecheckbox).performClick();
        screen.findViewById(R.id.backgroundcolorbutton).performClick();
        // The dialog's ColorPickerView is set directly and then confirmed, which stores 0xFF112233
        // as BACKGROUNDCOLOR.
        TestSupport.find(TestSupport.latestDialog(), ColorPickerView.class).setColor(0xFF112233);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        screen.save(null);

        assertEquals("Lab", prefs.getString("CUSTOMTITLE", null));
        assertEquals(18, prefs.getInt("buttontextsize", 0));
        assertTrue(prefs.getBoolean("ADDLINEBETWEENROWS", false));
        assertEquals(0xFF112233, prefs.getInt("BACKGROUNDCOLOR", 0));
        MainActivity2 main = TestSupport.startMain();
        assertEquals("Lab", main.getSupportActionBar().getTitle().toString());
        // The text size is applied in sp, so the pixel size divided by scaledDensity gives back
        // 18.
        assertEquals(18f, ((Button) main.findViewById(1001)).getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01);

        // A second visit: a non-integer label size blocks the save with a toast. Clearing the
        // background colour and then saving with a valid size removes BACKGROUNDCOLOR instead of
        // storing a value.
        Appearance again = TestSupport.start(Appearance.class);
        ((EditText) again.findViewById(R.id.labeltextsize)).setText("big");
        again.save(null);
        assertEquals("Text sizes must be whole numbers", ShadowToast.getTextOfLatestToast());
        again.clearbackgroundcolor(null);
        ((EditText) again.findViewById(R.id.labeltextsize)).setText("20");
        again.save(null);
        assertFalse(prefs.contains("BACKGROUNDCOLOR"));
    }

    @Test
    public void changedMasterPasswordKeepsStoredPasswordsWorking() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        prefs.edit().putInt("NumberOfButtons", 2).putString("PASSWORD1", TestSupport.encrypted("pw1")).commit();
        ChangeMasterPassword screen = TestSupport.start(ChangeMasterPassword.class);
        TextView error = screen.findViewById(R.id.errortextview);

        ((EditText) screen.findViewById(R.id.currentpassword)).setText("guess");
        ((EditText) screen.findViewById(R.id.password1)).setText("newpass");
        ((EditText) screen.findViewById(R.id.password2)).setText("newpass");
        // The current password is checked first, before the new pair is compared.
        screen.changemasterpassword(null);
        assertEquals("Error: The current master password is not correct!", error.getText().toString());
        ((EditText) screen.findViewById(R.id.currentpassword)).setText(TestSupport.MASTER);
        ((EditText) screen.findViewById(R.id.password2)).setText("newpas");
        screen.changemasterpassword(null);
        assertEquals("Error: Passwords do not match!", error.getText().toString());
        ((EditText) screen.findViewById(R.id.password2)).setText("newpass");
        // On success the new master password is stored in derived form and each stored password is
        // re-encrypted under the new key, so both direct AES decryption and the main screen
        // recover pw1.
        screen.changemasterpassword(null);

        assertTrue(screen.isFinishing());
        assertEquals("newpass", KeyDeriver.derive(prefs.getString("MasterPassword", null)));
        // The key follows the app's rule: the SHA-1 digest of the UTF-8 bytes, cut to 16 bytes.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest("newpass".getBytes("UTF-8")), 16);
        assertEquals("pw1", AesCipher.decrypt(prefs.getString("PASSWORD1", null), key));
        assertEquals("pw1", TestSupport.startMain().decryptPassword(prefs.getString("PASSWORD1", null)));
    }

    @Test
    public void loadSettingsLoadsASavedFile() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        prefs.edit().putInt("NumberOfButtons", 2).putString("BTNTEXT2", "Saved").putString("PINGIP2", "pc.local")
                .putBoolean("debugmode", false).putString("CUSTOMTITLE", "Home").commit();
        MainActivity2 main = TestSupport.startMain();
        // saveFileName is set directly, so no name dialog is needed, and saveSettingsToFile writes
        // home.txt from the current preferences.
        main.saveFileName = "home";
        main.saveSettingsToFile();
        // The preferences are then changed, so that loading has values to restore.
        prefs.edit().putInt("NumberOfButtons", 1).remove("BTNTEXT2").remove("PINGIP2").putBoolean("debugmode", true).remove("CUSTOMTITLE").commit();

        LoadSettings screen = TestSupport.start(LoadSettings.class);
        // The first entry in the list holds the button tagged with the file name minus .txt.
        fileList(screen).getChildAt(0).findViewWithTag("home").performClick();

        assertEquals("Saved Settings Loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs.getInt("NumberOfButtons", 0));
        assertEquals("Saved", prefs.getString("BTNTEXT2", null));
        assertEquals("pc.local", prefs.getString("PINGIP2", null));
        assertFalse(prefs.getBoolean("debugmode", true));
        assertEquals("Home", prefs.getString("CUSTOMTITLE", null));

        File truncated = new File(main.getExternalFilesDir(null), "cut.txt");
        // This file has the version header and only two more lines. Loading it leaves
        // NumberOfButtons at 2, the value from the earlier load.
        Files.write(truncated.toPath(), "PCStartShutdownVer6+\nfalse\n7\n".getBytes(StandardCharsets.UTF_8));
        LoadSettings again = TestSupport.start(LoadSettings.class);
        fileList(again).getChildAt(0).findViewWithTag("cut").performClick();
        assertEquals(2, prefs.getInt("NumberOfButtons", 0));
    }

    @Test
    public void oldFormatFileGivesEachGroupItsWakeOnLanButton() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        // Each group has 19 lines, and the file starts with 2 and true with no version header. The
        // 2 matches the two groups, and true is the debug flag checked below.
        String group = "Office\nOn\nOff\nRestart\nSleep\n127.0.0.1\n001a2b3c4d5e\nbob\nnotdes\nreboot\nsleep\npoweroff\npc.local\ntrue\n22\nx\nx\nx\nx\n";
        Files.write(new File(TestSupport.startMain().getExternalFilesDir(null), "old.txt").toPath(),
                ("2\ntrue\n" + group + group).getBytes(StandardCharsets.UTF_8));

        LoadSettings screen = TestSupport.start(LoadSettings.class);
        fileList(screen).getChildAt(0).findViewWithTag("old").performClick();

        // Each group becomes four buttons, so two groups give 8. The first button of each group,
        // slots 1 and 5, is type 2 with the group's seventh line as its command, and slot 6 gets
        // the group name as its status-bar label.
        assertEquals(8, prefs.getInt("NumberOfButtons", 0));
        assertEquals(2, prefs.getInt("THEBUTTONTYPE1", 0));
        assertEquals(2, prefs.getInt("THEBUTTONTYPE5", 0));
        assertFalse(prefs.contains("THEBUTTONTYPE41"));
        assertTrue(prefs.getBoolean("debugmode", false));
        assertEquals("001a2b3c4d5e", prefs.getString("COMMANDONE5", null));
        assertEquals("Office", prefs.getString("STATUSBARLABEL6", null));
    }

    @Test
    public void exportCopiesTheChosenFileAndDeleteRemovesOne() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        File config = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "work.txt");
        Files.write(config.toPath(), "PCStartShutdownVer6+\n".getBytes(StandardCharsets.UTF_8));
        // The controller is kept so the activity can be paused and resumed at the end, which
        // rebuilds the drawer.
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 main = controller.get();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        assertEquals("work", drawer.getMenu().getItem(0).getTitle().toString());

        // actiontotaketype 2 puts LoadSettings into export mode. Picking a file starts
        // ACTION_CREATE_DOCUMENT, and an OK result copies the file's bytes to the returned Uri.
        LoadSettings export = Robolectric.buildActivity(LoadSettings.class, new Intent().putExtra("actiontotaketype", 2)).setup().get();
        assertEquals("Choose a Config File to Export", ((TextView) export.findViewById(R.id.exportguidancetv)).getText().toString());
        fileList(export).getChildAt(0).findViewWithTag("work").performClick();
        Intent create = shadowOf(export).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File target = new File(main.getCacheDir(), "exported.txt");
        target.createNewFile();
        shadowOf(export).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        assertEquals("File Exported", ShadowToast.getTextOfLatestToast());
        assertEquals("PCStartShutdownVer6+\n", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        // filetypetodelete 1 lists only the config file, so known_hosts in the same folder is not
        // offered and survives the delete.
        DeleteSettings delete = Robolectric.buildActivity(DeleteSettings.class, new Intent().putExtra("filetypetodelete", 1)).setup().get();
        assertEquals(1, fileList(delete).getChildCount());
        fileList(delete).getChildAt(0).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(config.exists());
        assertTrue(new File(main.getExternalFilesDir(null), "known_hosts").exists());
        // Deleting sets NAVDrawerneedsupdating. The main screen's resume then rebuilds the drawer,
        // now empty, and clears the flag.
        assertTrue(prefs.getBoolean("NAVDrawerneedsupdating", false));
        controller.pause().resume();
        assertEquals(0, drawer.getMenu().size());
        assertFalse(prefs.getBoolean("NAVDrawerneedsupdating", true));
    }
}
