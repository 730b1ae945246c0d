package tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

import uk.co.ralralia.PCStartShutdownLite.MainActivity2;

/**
 * Deletes several buttons at once: the buttons that stay move down into the freed slots, keeping
 * their order, and the keys past the new count are removed.
 */
public class ButtonDeleter {

    /**
     * The per-button keys, as ButtonSettings.deleteButton moves them.
     */
    private static final String[] BUTTON_KEYS = {"PINGIP", "PORT", "USERNAME", "PASSWORD", "SSHCHECKBOX", "USERSAKEY",
            "RSAKEYPATH", "BTNTEXT", "BTNCOLOR", "COMMANDONE", "SHOWOUTPUT", "ASKFORCONFIRMATION", "BUTTONIMAGESTATE",
            "BUTTONIMAGEPATH", "ADDASTATUSBAR", "STATUSBARLABEL", "THEBUTTONTYPE"};

    /**
     * selectedButtonIds are view ids, 1000 + slot.
     */
    public String deleteButtons(MainActivity2 activity, ArrayList<Integer> selectedButtonIds, Integer numberOfButtons) {
        SharedPreferences prefs = activity.getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
        Map<String, ?> stored = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();

        int newSlot = 0;
        for (int oldSlot = 1; oldSlot <= numberOfButtons; oldSlot++) {
            if (selectedButtonIds.contains(1000 + oldSlot)) {
                continue;
            }
            newSlot++;
            if (newSlot != oldSlot) {
                for (String key : BUTTON_KEYS) {
                    Object value = stored.get(key + oldSlot);
                    if (value instanceof Boolean) {
                        editor.putBoolean(key + newSlot, (Boolean) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key + newSlot, (Integer) value);
                    } else if (value instanceof String) {
                        editor.putString(key + newSlot, (String) value);
                    } else {
                        editor.remove(key + newSlot);
                    }
                }
            }
        }
        for (int slot = newSlot + 1; slot <= numberOfButtons; slot++) {
            for (String key : BUTTON_KEYS) {
                editor.remove(key + slot);
            }
        }
        editor.putInt("NumberOfButtons", newSlot);
        editor.commit();

        int deleted = numberOfButtons - newSlot;
        return deleted + (deleted == 1 ? " Button Deleted" : " Buttons Deleted");
    }
}
