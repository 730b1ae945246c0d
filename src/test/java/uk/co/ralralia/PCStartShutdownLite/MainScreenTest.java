/*
 * Robolectric tests that drive MainActivity2, and the screens it launches, through its menu
 * handlers, button clicks and dialogs, then check the stored preferences, files and started
 * intents. Most tests first seed SharedPreferences through the buttons helper and then start the
 * main screen, so the grid is built from the seeded values. Button views are found by id 1000 plus
 * the one-based slot number that keys such as BTNTEXT1 use. Dialogs are read through
 * ShadowAlertDialog's latest dialog and answered with TestSupport.press, so a dialog must be the
 * latest one shown before its button is pressed.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.nat.PCStartShutdownandMoreLite.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import app.settings.AesCipher;
import app.settings.KeyDeriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: first start, the grid, the menu's actions and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Reads the title of the most recently shown AlertDialog, so it assumes a dialog has been
     * shown since the last ShadowAlertDialog.reset.
     */
    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Simulates a menu choice by passing a bare RoboMenuItem with the given id straight to
     * onOptionsItemSelected, without inflating the menu. The item is returned so a test can read
     * the title the handler set on it, as the multi-delete test does.
     */
    private static RoboMenuItem select(MainActivity2 activity, int id) {
        RoboMenuItem item = new RoboMenuItem(id);
        activity.onOptionsItemSelected(item);
        return item;
    }

    /**
     * Seeds one button per text: NumberOfButtons holds the count and BTNTEXTn the label, with n
     * counted from 1, so buttons("A", "B") writes BTNTEXT1=A and BTNTEXT2=B on top of
     * TestSupport.setUpUser's preferences. It returns TestSupport.prefs() so callers can chain
     * further edits.
     */
    private static SharedPreferences buttons(String... texts) throws Exception {
        SharedPreferences.Editor editor = TestSupport.setUpUser().edit().putInt("NumberOfButtons", texts.length);
        for (int i = 0; i < texts.length; i++) {
            editor.putString("BTNTEXT" + (i + 1), texts[i]);
        }
        // commit writes synchronously, so the values are in place before the test starts the
        // activity.
        editor.commit();
        return TestSupport.prefs();
    }

    @Test
    public void firstStartSetsTheMasterPasswordOnTheSecurityScreen() throws Exception {
        // Storage is granted up front; the keyfiles directory checked below is created during this
        // first start.
        TestSupport.grantStorage();
        MainActivity2 main = TestSupport.startMain();
        // With no master password stored, the first start hands over to the Security screen
        // instead of staying on the grid.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Security.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(main.getExternalFilesDir(null), "keyfiles").isDirectory());

        // The Security screen is built from the intent the main screen sent, so any extras it
        // carried reach it. It opens with the licence dialog, which is accepted before the fields
        // are used.
        Security security = Robolectric.buildActivity(Security.class, next).setup().get();
        assertEquals("Licence Agreement", dialogTitle());
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        EditText p1 = security.findViewById(R.id.password1);
        EditText p2 = security.findViewById(R.id.password2);
        TextView error = security.findViewById(R.id.errortextview);
        // Three matching characters fail the 4 to 16 length rule first. Then abcd against abce
        // passes the length check but fails the match check.
        p1.setText("abc");
        p2.setText("abc");
        security.setmasterpasswordfirsttime(null);
        assertEquals("Error: Password needs to be between 4 and 16 characters!", error.getText().toString());
        p1.setText("abcd");
        p2.setText("abce");
        security.setmasterpasswordfirsttime(null);
        assertEquals("Error: Passwords do not match!", error.getText().toString());
        p2.setText("abcd");
        security.setmasterpasswordfirsttime(null);
        // A valid pair finishes the screen and stores MasterPassword in a form that differs from
        // the plain text, which KeyDeriver.derive turns back into abcd.
        assertTrue(security.isFinishing());
        String stored = TestSupport.prefs().getString("MasterPassword", null);
        assertFalse("abcd".equals(stored));
        assertEquals("abcd", KeyDeriver.derive(stored));

        // With the password now stored, a second start launches nothing, which ties the redirect
        // to the missing password.
        MainActivity2 again = TestSupport.startMain();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void gridIsDrawnFromTheButtonsSettings() throws Exception {
        // An 8 by 8 PNG is written under pictures so that button 4 has a real image file to load
        // from BUTTONIMAGEPATH4.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pictures/pc.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Five buttons at two per row, each with one look: a named colour, a custom hex colour,
        // Invisible, image state 3 with a picture path, and a status-bar label on button 5.
        buttons("Alpha", "Beta", "Gamma", "Delta", "Eps").edit().putInt("buttonsperrow", 2).putString("CUSTOMTITLE", "My PCs")
                .putString("BTNCOLOR1", "Blue").putString("BTNCOLOR2", "Custom:#336699").putString("BTNCOLOR3", "Invisible")
                .putInt("BUTTONIMAGESTATE4", 3).putString("BUTTONIMAGEPATH4", picture.getPath())
                .putString("ADDASTATUSBAR5", "Add a Label").putString("STATUSBARLABEL5", "Server").commit();
        MainActivity2 main = TestSupport.startMain();

        assertEquals("My PCs", main.getSupportActionBar().getTitle().toString());
        Button first = main.findViewById(1001);
        assertEquals("Alpha", first.getText().toString());
        // A named colour such as Blue maps to a drawable resource. Custom:#336699 is parsed into a
        // GradientDrawable whose colour gains full alpha, 0xFF336699.
        assertEquals(R.drawable.btn_bluebutton, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(0xFF336699, ((GradientDrawable) ((Button) main.findViewById(1002)).getBackground()).getColor().getDefaultColor());
        // The Invisible colour also blanks the label.
        assertEquals("", ((Button) main.findViewById(1003)).getText().toString());
        // Image state 3 puts the picture in the top slot of the compound drawables (index 1 of
        // start, top, end, bottom) and drops the text.
        Button imageOnly = main.findViewById(1004);
        assertEquals("", imageOnly.getText().toString());
        assertNotNull(imageOnly.getCompoundDrawablesRelative()[1]);
        // 5 buttons at 2 a row make 3 rows, the last one with an invisible filler
        assertEquals(android.view.View.INVISIBLE, main.findViewById(1006).getVisibility());
    }

    @Test
    public void liteLimitShowsTheLiteDialogInsteadOfRunning() throws Exception {
        // Four buttons, with the fourth given type 2, a ping address and a command, so it has an
        // action to run when clicked.
        buttons("1", "2", "3", "4").edit().putInt("THEBUTTONTYPE4", 2).putString("PINGIP4", "127.0.0.1")
                .putString("COMMANDONE4", "001a2b3c4d5e").commit();
        MainActivity2 main = TestSupport.startMain();
        // saved.txt is created after start, so the drawer lists it only once
        // populateNavigationMenu runs again below.
        new File(main.getExternalFilesDir(null), "saved.txt").createNewFile();

        // Each of the three entry points checked here (a button click, the load-settings menu item
        // and a drawer entry) must stop at the Thank You! dialog.
        main.findViewById(1004).performClick();
        assertEquals("Thank You!", dialogTitle());
        // reset forgets the latest dialog, so the next title check can't pass on the dialog that
        // is already showing.
        ShadowAlertDialog.reset();
        select(main, R.id.action_loadsettings);
        assertEquals("Thank You!", dialogTitle());
        ShadowAlertDialog.reset();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // Clearing the drawer first keeps populateNavigationMenu from appending to the entries
        // added at start, so item 0 is the first entry it adds.
        drawer.getMenu().clear();
        main.populateNavigationMenu(drawer);
        drawer.getMenu().performIdentifierAction(drawer.getMenu().getItem(0).getItemId(), 0);
        assertEquals("Thank You!", dialogTitle());
        // None of the three attempts showed a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOpensThatButtonsSettings() throws Exception {
        buttons("1", "2");
        MainActivity2 main = TestSupport.startMain();

        // A long press opens ButtonSettings and passes the view id itself, 1002, rather than the
        // slot number 2, as thebuttonnumber.
        main.findViewById(1002).performLongClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ButtonSettings.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, next.getIntExtra("thebuttonnumber", 0));
    }

    @Test
    public void addOneButtonThenSeveralWithSharedSettings() throws Exception {
        buttons("1");
        MainActivity2 main = TestSupport.startMain();

        // Adding one button raises NumberOfButtons from 1 to 2 and redraws the grid at once, so
        // view 1002 exists without a restart.
        select(main, R.id.action_addbutton);
        assertEquals(2, TestSupport.prefs().getInt("NumberOfButtons", 0));
        assertNotNull(main.findViewById(1002));

        // The multi-add dialog takes a count and one set of connection fields that every new
        // button shares. There are 2 buttons after the single add, so 3 more fill slots 3 to 5.
        select(main, R.id.action_multiaddbutton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.dialog_number_picker)).setValue(3);
        ((EditText) dialog.findViewById(R.id.PINGIP1)).setText("pc.local");
        ((EditText) dialog.findViewById(R.id.USERNAME1)).setText("bob");
        ((EditText) dialog.findViewById(R.id.PASSWORD1)).setText("pw");
        ((Spinner) dialog.findViewById(R.id.colorspinner)).setSelection(2);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);

        SharedPreferences prefs = TestSupport.prefs();
        assertEquals(5, prefs.getInt("NumberOfButtons", 0));
        for (int slot = 3; slot <= 5; slot++) {
            assertEquals("pc.local", prefs.getString("PINGIP" + slot, null));
            assertEquals("bob", prefs.getString("USERNAME" + slot, null));
            // Spinner position 2 is stored as the colour name Green.
            assertEquals("Green", prefs.getString("BTNCOLOR" + slot, null));
            // Passwords are stored encrypted, and decryptPassword must recover pw from each slot.
            assertEquals("pw", main.decryptPassword(prefs.getString("PASSWORD" + slot, null)));
        }
        assertNotNull(main.findViewById(1005));
    }

    @Test
    public void multiDeleteRemovesTheSelectedButtonsAndMovesTheRestDown() throws Exception {
        buttons("A", "B", "C", "D");
        MainActivity2 main = TestSupport.startMain();

        // Entering the mode renames the menu item to its exit title.
        assertEquals("Exit Multi Delete Mode", select(main, R.id.action_multideleteenable).getTitle().toString());
        // Buttons 1001 to 1003 are selected, and the fourth click is refused with a toast because
        // it would select every button. Clicking 1001 again deselects it, which leaves 1002 and
        // 1003 in click order.
        main.findViewById(1001).performClick();
        main.findViewById(1002).performClick();
        main.findViewById(1003).performClick();
        main.findViewById(1004).performClick();
        assertEquals("You can't delete the last button!", ShadowToast.getTextOfLatestToast());
        main.findViewById(1001).performClick();
        assertEquals(List.of(1002, 1003), main.selectedButtonIds);

        // After confirmation the survivors A and D are packed into slots 1 and 2, and the keys of
        // the freed slot 3 are removed rather than left behind.
        select(main, R.id.action_multideletebutton);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        SharedPreferences prefs = TestSupport.prefs();
        assertEquals(2, prefs.getInt("NumberOfButtons", 0));
        assertEquals("A", prefs.getString("BTNTEXT1", null));
        assertEquals("D", prefs.getString("BTNTEXT2", null));
        assertFalse(prefs.contains("BTNTEXT3"));
    }

    @Test
    public void resetAllLeavesOneEmptyButton() throws Exception {
        buttons("A", "B", "C");
        MainActivity2 main = TestSupport.startMain();

        // Confirming reset clears the button settings, keeps a count of one button and finishes
        // the activity.
        select(main, R.id.action_resetall);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, TestSupport.prefs().getInt("NumberOfButtons", 0));
        assertFalse(TestSupport.prefs().contains("BTNTEXT1"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void saveSettingsWritesANamedFileListedInTheDrawer() throws Exception {
        buttons("A");
        // A file named ab, with the version header and no .txt suffix, is written before start. It
        // is still listed under its full name ahead of office, both in the drawer and in
        // LoadSettings.
        File shortName = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ab");
        Files.write(shortName.toPath(), "PCStartShutdownVer6+\n".getBytes(StandardCharsets.UTF_8));
        MainActivity2 main = TestSupport.startMain();

        // The same name is saved twice. The first save writes office.txt starting with the version
        // header line. The second is refused with a toast and leaves that file in place.
        for (int i = 0; i < 2; i++) {
            select(main, R.id.action_savesettings);
            ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.userInput)).setText("office");
            TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        }
        File saved = new File(main.getExternalFilesDir(null), "office.txt");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).startsWith("PCStartShutdownVer6+\n"));
        assertEquals("A save file with that name already exists. Operation cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("ab", ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().getItem(0).getTitle().toString());
        assertEquals("office", ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().getItem(1).getTitle().toString());
        // LoadSettings tags each file's button with its displayed name, which is how the test
        // finds ab.
        LoadSettings load = TestSupport.start(LoadSettings.class);
        assertNotNull(load.findViewById(R.id.scrollView).findViewWithTag("ab"));
    }

    @Test
    public void fileManagementImportsIntoTheRightFolderAndOpensExportAndDelete() throws Exception {
        buttons("A");
        MainActivity2 main = TestSupport.startMain();
        // The key file to import lives in the cache directory, outside the app's files directory,
        // and is returned below as the picker's file Uri.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked/id_ed25519");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), "KEY".getBytes(StandardCharsets.UTF_8));

        select(main, R.id.action_filemanagement);
        // Item 3 of the file-management list opens a confirmation. Accepting it launches
        // ACTION_OPEN_DOCUMENT, and the content behind the returned Uri is copied into keyfiles
        // under the same file name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("KEY", new String(Files.readAllBytes(new File(main.getExternalFilesDir(null), "keyfiles/id_ed25519").toPath())));

        select(main, R.id.action_filemanagement);
        // Item 1 starts an activity with actiontotaketype 2, the value that puts LoadSettings into
        // export mode in the other screens' tests.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("actiontotaketype", 0));
        select(main, R.id.action_filemanagement);
        // Item 6 opens DeleteSettings with filetypetodelete 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(DeleteSettings.class.getName(), delete.getComponent().getClassName());
        assertEquals(3, delete.getIntExtra("filetypetodelete", 0));
    }

    @Test
    public void helpFaqTipsEulaAndRatingPrompt() throws Exception {
        // Removing ShowTip and EulaAccepted and setting RateCount to 25 makes a single start show
        // every prompt. The order asserted below is the order they were shown.
        TestSupport.setUpUser().edit().remove("ShowTip").remove("EulaAccepted").putInt("RateCount", 25).commit();
        MainActivity2 main = TestSupport.startMain();
        List<android.app.Dialog> shown = ShadowAlertDialog.getShownDialogs();
        List<String> titles = new java.util.ArrayList<>();
        for (android.app.Dialog dialog : shown) {
            titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
        }
        assertEquals(List.of("Please Rate!", "Tips", "Thank You!", "Licence Agreement"), titles);
        // The licence dialog is shown last, so it is the latest one, and declining it finishes the
        // main screen.
        TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        // The help and FAQ menu items still open their dialogs on the finishing activity, and each
        // becomes the latest dialog in turn.
        select(main, R.id.action_showhelp);
        assertEquals("Help", dialogTitle());
        select(main, R.id.action_showfaq);
        assertEquals("FAQ", dialogTitle());
    }

    /**
     * Encrypts with DES/ECB/PKCS5Padding and Base64-encodes the result, producing the PASSWORDn
     * values that the upgrade path is expected to re-encrypt.
     */
    private static String des(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("PLACEHOLDER_DES_KEY".getBytes(StandardCharsets.UTF_8))));
        return android.util.Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), android.util.Base64.DEFAULT);
    }

    @Test
    public void oldRowSettingsAreUpgradedAndTheirDesPasswordsReencrypted() throws Exception {
        // Settings in the row layout: NumberOfRows, NAME1, WOLIP1, WOLMAC1, BTN2TEXT1, and
        // lower-case sshcheckbox1 and portnumber1, with no NumberOfButtons key.
        TestSupport.prefs().edit().putInt("RateCount", 30).putInt("NumberOfRows", 1).putString("NAME1", "Office")
                .putString("PINGIP1", "127.0.0.1").putString("WOLIP1", "127.0.0.1").putString("WOLMAC1", "001a2b3c4d5e")
                .putString("BTN2TEXT1", "Off").putString("COMMANDONE1", "shutdown -h now").putString("USERNAME1", "bob")
                .putString("PASSWORD1", des("oldpw")).putBoolean("sshcheckbox1", true).putInt("portnumber1", 2222).commit();
        MainActivity2 main = TestSupport.startMain();

        SharedPreferences prefs = TestSupport.prefs();
        // The one row becomes four buttons. Button 1 is type 2 with the WOLMAC1 value as its
        // command. Button 2 takes the row's second label and command, with the row name as its
        // status-bar label. Button 3 gets the port as the string 2222.
        assertEquals(4, prefs.getInt("NumberOfButtons", 0));
        assertEquals(2, prefs.getInt("THEBUTTONTYPE1", 0));
        assertEquals("001a2b3c4d5e", prefs.getString("COMMANDONE1", null));
        assertEquals("Off", prefs.getString("BTNTEXT2", null));
        assertEquals("shutdown -h now", prefs.getString("COMMANDONE2", null));
        assertEquals("Office", prefs.getString("STATUSBARLABEL2", null));
        assertEquals("2222", prefs.getString("PORT3", null));

        // PASSWORD4 gets a value that is not DES output, to check that re-encryption leaves it
        // untouched.
        prefs.edit().putString("PASSWORD4", "notdes").commit();
        // The upgrade sends the user to Security, and setting a master password there re-encrypts
        // the DES passwords with AES.
        Security security = Robolectric.buildActivity(Security.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) security.findViewById(R.id.password1)).setText("newmaster");
        ((EditText) security.findViewById(R.id.password2)).setText("newmaster");
        security.setmasterpasswordfirsttime(null);
        // The AES key is rebuilt here independently of the app: the first 16 bytes of the SHA-1
        // digest of the master password's UTF-8 bytes.
        byte[] key = java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-1").digest("newmaster".getBytes("UTF-8")), 16);
        assertEquals("oldpw", AesCipher.decrypt(TestSupport.prefs().getString("PASSWORD2", null), key));
        assertEquals("notdes", TestSupport.prefs().getString("PASSWORD4", null));
        // The Theoldpasswordswillneedreencrypting flag is removed once re-encryption has run.
        assertFalse(TestSupport.prefs().contains("Theoldpasswordswillneedreencrypting"));
    }

    @Test
    public void lostKeystoreKeyAsksForTheMasterPasswordAgain() throws Exception {
        // One button with an SSH password encrypted under the current keystore key. The
        // PCStartShutdownandMoreSSHKey entry is then deleted, and clicking the button must lead to
        // Security with RestoreDetected set.
        buttons("A").edit().putString("PINGIP1", "127.0.0.1").putString("PASSWORD1", TestSupport.encrypted("pw"))
                .putBoolean("SSHCHECKBOX1", true).commit();
        MainActivity2 main = TestSupport.startMain();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry("PCStartShutdownandMoreSSHKey");

        main.findViewById(1001).performClick();
        // The click does not record the activity start immediately, so the test waits until one is
        // pending before taking it.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Security.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("RestoreDetected", false));
    }
}
