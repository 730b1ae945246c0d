/*
 * Drives ButtonSettings for one button against real preferences. The tests cover editing and
 * saving every field, the image size limit, switching to and from Wake-on-LAN, and cloning, moving
 * and deleting buttons. The last test covers the colour picker's touch mapping. Screens are opened
 * with the view id of the button they edit: 1001 stands for button 1, so its values land in keys
 * ending in 1. Each test starts with TestSupport.setUpUser and checks the stored keys directly.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nat.PCStartShutdownandMoreLite.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import util.ColorPickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One button's settings screen, opened as the long press opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonSettingsTest {

    /**
     * The extra carries the view id the long press would pass. 1001 edits button 1, and 1002 edits
     * button 2.
     */
    private static ButtonSettings open(int viewId) {
        Intent intent = new Intent().putExtra("thebuttonnumber", viewId);
        return Robolectric.buildActivity(ButtonSettings.class, intent).setup().get();
    }

    private static void type(ButtonSettings screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Picks the first file the newest file browser lists.
     */
    private static void pickFirstFile() {
        // The browser shows its list in the latest dialog. Clicking item 0 picks the first file,
        // as a tap would.
        ListView list = TestSupport.find(TestSupport.latestDialog(), ListView.class);
        shadowOf(list).performItemClick(0);
    }

    @Test
    public void editAndSaveAButton() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // These folders must exist by this point, since Files.write creates no directories. At 50
        // KB the image is under the size limit.
        Files.write(new File(dir, "pictures/small.png").toPath(), new byte[50 * 1024]);
        Files.write(new File(dir, "keyfiles/id_rsa").toPath(), new byte[10]);
        ButtonSettings screen = open(1001);

        type(screen, R.id.PINGIP1, "pc.local");
        type(screen, R.id.USERNAME1, "bob");
        type(screen, R.id.PASSWORD1, "pw");
        type(screen, R.id.BTNTEXT, "Shut");
        type(screen, R.id.COMMAND, "shutdown now");
        type(screen, R.id.statusbartextET, "Desk");
        ((CheckBox) screen.findViewById(R.id.showoutputcb)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.askforconfirmationcb)).setChecked(true);
        ((Spinner) screen.findViewById(R.id.buttonlabelspinner)).setSelection(3);
        ((Spinner) screen.findViewById(R.id.buttonimagespinner)).setSelection(1);
        // Two clicks return the box to its first state. The port follows the protocol each time:
        // 23 for telnet, 22 for SSH.
        screen.findViewById(R.id.usesshcheckBox).performClick();
        assertEquals("23", ((EditText) screen.findViewById(R.id.PORT)).getText().toString());
        screen.findViewById(R.id.usesshcheckBox).performClick();
        assertEquals("22", ((EditText) screen.findViewById(R.id.PORT)).getText().toString());
        // The browse button only becomes usable once the key box is ticked.
        screen.findViewById(R.id.usersakeycheckbox).performClick();
        assertTrue(screen.findViewById(R.id.browseforrsakeybutton).isEnabled());

        screen.findViewById(R.id.browseforrsakeybutton).performClick();
        pickFirstFile();
        // The image browser lists the pictures folder, where small.png is the file to pick.
        screen.selectanimage(null);
        pickFirstFile();
        screen.findViewById(R.id.pickcustomcolor).performClick();
        // The colour is set on the picker directly, and the positive button accepts it.
        TestSupport.find(TestSupport.latestDialog(), ColorPickerView.class).setColor(0xFF3366CC);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // Saving writes every field to preferences under the suffix 1.
        screen.onclicksave(null);

        assertEquals("pc.local", prefs.getString("PINGIP1", null));
        assertEquals("22", prefs.getString("PORT1", null));
        assertEquals("Shut", prefs.getString("BTNTEXT1", null));
        assertEquals("shutdown now", prefs.getString("COMMANDONE1", null));
        assertTrue(prefs.getBoolean("SHOWOUTPUT1", false) && prefs.getBoolean("ASKFORCONFIRMATION1", false));
        // The alpha byte of 0xFF3366CC is dropped, so the stored form is "Custom:#" plus six hex
        // digits.
        assertEquals("Custom:#3366CC", prefs.getString("BTNCOLOR1", null));
        assertEquals("Add a Status Bar", prefs.getString("ADDASTATUSBAR1", null));
        assertEquals("Desk", prefs.getString("STATUSBARLABEL1", null));
        assertEquals(1, prefs.getInt("BUTTONIMAGESTATE1", 0));
        assertTrue(prefs.getString("BUTTONIMAGEPATH1", "").endsWith("pictures/small.png"));
        assertTrue(prefs.getBoolean("USERSAKEY1", false));
        assertTrue(prefs.getString("RSAKEYPATH1", "").endsWith("keyfiles/id_rsa"));
        // The password is stored in a form other than the typed text, yet a new screen shows "pw"
        // again. So it is sealed on save and opened on load.
        assertFalse("pw".equals(prefs.getString("PASSWORD1", null)));
        assertEquals("pw", ((EditText) open(1001).findViewById(R.id.PASSWORD1)).getText().toString());

        // A stored label choice is mapped back to its spinner position on load: "Add a Clear
        // Label" is position 2, and "Add a Status Bar" was position 3.
        prefs.edit().putString("ADDASTATUSBAR1", "Add a Clear Label").commit();
        ButtonSettings clearLabel = open(1001);
        assertEquals(2, ((Spinner) clearLabel.findViewById(R.id.buttonlabelspinner)).getSelectedItemPosition());
        clearLabel.onclicksave(null);
        assertEquals("Add a Clear Label", prefs.getString("ADDASTATUSBAR1", null));
    }

    @Test
    public void imageOf100KbOrMoreIsRefused() throws Exception {
        TestSupport.setUpUser();
        ButtonSettings screen = open(1001);
        // The file is written after the screen opens, and the browser still lists it. So the
        // browser reads the folder when it is shown.
        Files.write(new File(screen.getExternalFilesDir(null), "pictures/big.png").toPath(), new byte[100 * 1024]);

        screen.selectanimage(null);
        pickFirstFile();
        // 100 × 1024 bytes is refused, while 50 KB passed in the first test, so the limit lies
        // below 102400 bytes.
        assertEquals("100KB file size is too big. Try something smaller than 100 Kilobytes ", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.buttonimagefilename)).getText().toString());
    }

    @Test
    public void wakeOnLanBoxTurnsTheButtonIntoAWakeOnLanButtonAndBack() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        ButtonSettings screen = open(1001);

        // The box switches the type label and hides the password field, which a Wake-on-LAN button
        // does not use.
        screen.findViewById(R.id.usebuttonforwol).performClick();
        assertEquals("WOL Button", ((TextView) screen.findViewById(R.id.buttontype)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.PASSWORD1).getVisibility());
        type(screen, R.id.PINGIP1, "192.168.1.255");
        type(screen, R.id.COMMAND, "001a2b3c4d5e00");
        screen.onclicksave(null);
        // Type 2 marks a Wake-on-LAN button, and type 1 marks an SSH button.
        assertEquals(2, prefs.getInt("THEBUTTONTYPE1", 0));
        // The command "001a2b3c4d5e00" is stored as only its first twelve characters.
        assertEquals("001a2b3c4d5e", prefs.getString("COMMANDONE1", null));

        ButtonSettings again = open(1001);
        assertEquals("WOL Button", ((TextView) again.findViewById(R.id.buttontype)).getText().toString());
        again.findViewById(R.id.usebuttonforwol).performClick();
        assertEquals("SSH Button", ((TextView) again.findViewById(R.id.buttontype)).getText().toString());
        again.onclicksave(null);
        assertEquals(1, prefs.getInt("THEBUTTONTYPE1", 0));
    }

    @Test
    public void cloneMoveAndDelete() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        prefs.edit().putInt("NumberOfButtons", 2).putString("BTNTEXT1", "A").putString("BTNTEXT2", "B").commit();

        // The clone is appended as button 3 with button 1's text.
        open(1001).duplicatebutton(null);
        assertEquals(3, prefs.getInt("NumberOfButtons", 0));
        assertEquals("A", prefs.getString("BTNTEXT3", null));

        ButtonSettings screen = open(1002);
        // open(1002) edits B. Moving up swaps it with the last button, so B becomes button 3, and
        // the header follows the new position.
        screen.moveup(null);
        assertEquals("B", prefs.getString("BTNTEXT3", null));
        assertEquals("Button 3 Settings", ((TextView) screen.findViewById(R.id.generalheader)).getText().toString());
        screen.moveup(null);
        assertEquals("Button is now the last button in the list and cannot be moved further.", ShadowToast.getTextOfLatestToast());
        // After the two moves down, the order is B, A, A, and the screen edits button 1.
        screen.movedown(null);
        screen.movedown(null);
        assertEquals("B", prefs.getString("BTNTEXT1", null));
        assertEquals("A", prefs.getString("BTNTEXT2", null));

        // Deleting button 1 shifts the later buttons down one place, drops the count to 2 and
        // removes every key for the old slot 3.
        screen.deleteanentry(null);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, prefs.getInt("NumberOfButtons", 0));
        assertEquals("A", prefs.getString("BTNTEXT1", null));
        assertEquals("A", prefs.getString("BTNTEXT2", null));
        assertFalse(prefs.contains("BTNTEXT3"));
    }

    @Test
    public void theOnlyButtonCannotBeDeleted() throws Exception {
        SharedPreferences prefs = TestSupport.setUpUser();
        ButtonSettings screen = open(1001);

        // deleteButton is called directly, skipping the confirmation dialog. The default of 1 in
        // the check below holds whether the count was stored or not.
        screen.deleteButton();
        assertEquals("The first button cannot be deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("NumberOfButtons", 1));
    }

    @Test
    public void colorPickerTouchChoosesTheColorUnderTheFinger() {
        ColorPickerView picker = new ColorPickerView(org.robolectric.RuntimeEnvironment.getApplication());
        // At a height of 200, the colour field is 170 pixels tall, and the width of 360 makes each
        // pixel one degree of hue.
        picker.layout(0, 0, 360, 200);

        // At x=0 and y=85 (half the field), the hue is 0, saturation is 1 and value is 1, which
        // gives red. Move events work too, because the view ignores the action.
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 85, 0));
        assertEquals(Color.RED, picker.getColor());
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 120, 0, 0));
        assertEquals(Color.WHITE, picker.getColor());
        // At y=170, the field's bottom edge, the touch still counts, and value 0 gives black
        // whatever the hue.
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 240, 170, 0));
        assertEquals(Color.BLACK, picker.getColor());
    }
}
