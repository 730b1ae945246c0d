/*
 * Settings screen that loads saved preferences into its widgets in onResume and writes them back.
 * Checkbox handlers save their state immediately on each click. The timeout, buttons per row and
 * telnet prompts are saved together only when the close button is pressed. The screen also empties
 * the known_hosts file in the app's external files directory, and offers a dialog that opens
 * AdminTools when the right code is entered. prefs is set in onCreate and read by onResume and
 * jvmthreadfixclick without fetching it again; the other handlers fetch it again before writing.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nat.PCStartShutdownandMoreLite.app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GlobalSettings extends AppCompatActivity {

    /**
     * Handle to the app's private settings file, shared by every handler in this activity.
     */
    SharedPreferences prefs ;


    /**
     * Shows a dialog with a text field. Only an exact match with the day's code starts AdminTools;
     * anything else shows an "Incorrect Code" toast.
     */
    public void admintoolsclick(View view) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);


        alert.setTitle("Access Admin Tools");
        alert.setMessage("Enter a code from App support to access admin tools");


        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                String valueText = input.getText().toString();

                // The code is derived from the current day of the month
                Integer valueOne = 998;
                Integer valueTwo = 42 ;

                String n = new SimpleDateFormat("dd", Locale.getDefault()).format(new Date());

                Integer nums = Integer.valueOf(n) ;

                valueTwo = valueTwo + (valueOne * nums) ;


                String valueTwos = valueTwo.toString();


                // The comparison is on strings, so leading zeros, spaces or other extra characters
                // in the entry make it fail.
                if (valueText.equals(valueTwos)) {
                    Intent intent = new Intent(getApplicationContext(), AdminTools.class);
                    startActivity(intent);
                } else {
                    Toast pointlessToast = Toast.makeText(getApplicationContext(), "Incorrect Code", Toast.LENGTH_LONG);
                    pointlessToast.setGravity(Gravity.CENTER, 0, 0);
                    pointlessToast.show();
                }

            }
        });

        // Cancel has an empty handler and relies on the dialog closing by default.
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

        alert.show();


    }

    /**
     * Asks for confirmation, then replaces the known_hosts file with an empty one.
     */
    public void clearknownhostclick(View view){

        AlertDialog.Builder alert = new AlertDialog.Builder(GlobalSettings.this);
        alert.setTitle("Clear All Known Hosts");
        alert.setMessage("Are you sure you want to clear all known host keys from the cache?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {

                boolean externalStorageAvailable = false;
                String state = Environment.getExternalStorageState();

                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    externalStorageAvailable = true;
                } else {
                    // Something else is wrong. It may be one of many other states, but all we need
                    //  to know is we can neither read nor write
                    externalStorageAvailable = false;
                }


                if(externalStorageAvailable){
                    // This is the same app-specific directory that LoadSettings lists, and that
                    // list skips known_hosts.
                    File knownhosts = getExternalFilesDir(null);

                    String khpath = knownhosts.getPath() + "/known_hosts";

                    try {

                        File fd = new File(khpath);

                        // Only an existing file is deleted and recreated empty; if there is none,
                        // nothing is created. Failures are only printed, and the dialog still
                        // closes.
                        if (fd.exists()) {

                            fd.delete();
                            fd.createNewFile();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                }
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    /**
     * Collects the typed settings into one editor, commits them together, then closes the screen.
     */
    public void closeclicked(View view){

        EditText sshtT = (EditText)findViewById(R.id.sshtimeout);
        NumberPicker np =(NumberPicker)findViewById(R.id.np);

        EditText telnetusernameprompt = (EditText)findViewById(R.id.telnetusernameET);
        EditText telnetpasswordprompt = (EditText)findViewById(R.id.telnetpasswordpromptET);
        EditText telnetcommandprompt = (EditText)findViewById(R.id.telnetcommandpromptET);

        prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // An empty or non-numeric timeout returns here, before commit, so nothing from this method
        // is saved and the screen stays open.
        try {
            edit.putInt("sshtimeout", Integer.parseInt(sshtT.getText().toString()));
        } catch (NumberFormatException e) {
            return;
        }

        // The picker is limited to 1–8 by onResume, so the stored count stays in that range.
        edit.putInt("buttonsperrow",np.getValue());

        String usernamePrompt ="";

        String passwordPrompt ="";

        String commandPrompt = "";

        // An empty prompt removes its key instead of storing an empty string, so onResume later
        // takes the "absent" branch and shows an empty field. The same rule applies to all three
        // prompts.
        if(telnetusernameprompt.getText().length() > 0){

            usernamePrompt=telnetusernameprompt.getText().toString();

            edit.putString("telnetusernameprompt",usernamePrompt);

        } else {

            edit.remove("telnetusernameprompt");
        }
        if(telnetpasswordprompt.getText().length() > 0){

            passwordPrompt=telnetpasswordprompt.getText().toString();

            edit.putString("telnetpasswordprompt",passwordPrompt);

        } else {

            edit.remove("telnetpasswordprompt");
        }
        if(telnetcommandprompt.getText().length() > 0){

            commandPrompt=telnetcommandprompt.getText().toString();

            edit.putString("telnetcommandprompt",commandPrompt);

        } else {

            edit.remove("telnetcommandprompt");
        }


        // commit writes the changes synchronously, before the activity finishes.
        edit.commit();

        finish();


    }

    /**
     * Saves the debug checkbox state as soon as it is clicked, so no close is needed for this
     * value.
     */
    public void debugcheckboxclick(View view){
        CheckBox debugmode = (CheckBox)findViewById(R.id.checkBox);
        SharedPreferences.Editor edit;
        if(debugmode.isChecked()){
            prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
            edit = prefs.edit();
            edit.putBoolean("debugmode", true);
        } else {
            prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
            edit = prefs.edit();
            edit.putBoolean("debugmode", false);
        }
        edit.commit();
    }

    /**
     * Saves the feedback checkbox state as soon as it is clicked.
     */
    public void feedbackcheckboxclick(View view){
        CheckBox feedbackcb = (CheckBox)findViewById(R.id.feedbackcheckBox);
        SharedPreferences.Editor edit;
        if(feedbackcb.isChecked()){
            prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
            edit = prefs.edit();
            edit.putBoolean("feedbackmode", true);
        } else {
            prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
            edit = prefs.edit();
            edit.putBoolean("feedbackmode", false);
        }
        edit.commit();
    }


    /**
     * Unlike the other checkbox handlers, this one reuses prefs as set in onCreate instead of
     * fetching it again.
     */
    public void jvmthreadfixclick(View view){
        CheckBox threadfix = (CheckBox)findViewById(R.id.speedupcheckbox);
        SharedPreferences.Editor edit;
        if(threadfix.isChecked()){
            edit = prefs.edit();
            edit.putBoolean("jvmthreadfix", true);
        } else {
            edit = prefs.edit();
            edit.putBoolean("jvmthreadfix", false);
        }
        edit.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefs must be set here, because onResume always runs after onCreate and reads it
        // directly.
        prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);


        setContentView(R.layout.activity_global_settings);

    }


    /**
     * Returns true without inflating any menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Refills every widget from prefs each time the screen comes to the foreground, and uses fixed
     * defaults for keys that are absent.
     */
    @Override
    public void onResume() {
        super.onResume();

        CheckBox debugmode = (CheckBox)findViewById(R.id.checkBox);
        CheckBox feedbackmode = (CheckBox)findViewById(R.id.feedbackcheckBox);
        CheckBox stricthostch = (CheckBox)findViewById(R.id.stricthostcheckBox);
        EditText sshT = (EditText)findViewById(R.id.sshtimeout);
        CheckBox threadfix = (CheckBox)findViewById(R.id.speedupcheckbox);
        EditText telnetusernameprompt = (EditText)findViewById(R.id.telnetusernameET);
        EditText telnetpasswordprompt = (EditText)findViewById(R.id.telnetpasswordpromptET);
        EditText telnetcommandprompt = (EditText)findViewById(R.id.telnetcommandpromptET);

        // With no saved value, debug mode, feedback mode and strict host checking all show as
        // checked; the thread option alone defaults to unchecked.
        if (prefs.contains("debugmode")) {

            debugmode.setChecked(prefs.getBoolean("debugmode", true));
        } else {

            debugmode.setChecked(true); //Default debugmode to start of set to enabled
        }

        if (prefs.contains("feedbackmode")) {

            feedbackmode.setChecked(prefs.getBoolean("feedbackmode", true));
        } else {

            feedbackmode.setChecked(true); //Default feedbackmode to start of set to enabled
        }

        if (prefs.contains("stricthostchecking")) {

            stricthostch.setChecked(prefs.getBoolean("stricthostchecking", false));
        } else {

            stricthostch.setChecked(true); //Default strict host checking to start of set to enabled
        }


        // Shows the int stored by closeclicked, or 10000 when none has been saved.
        if (prefs.contains("sshtimeout")) {

            Integer timeout;

            timeout = prefs.getInt("sshtimeout", 10000);

            String timeoutText = timeout.toString();

            sshT.setText(timeoutText);

        } else {

            sshT.setText("10000"); //Default ssh timeout
        }



        if (prefs.contains("jvmthreadfix")) {

            threadfix.setChecked(prefs.getBoolean("jvmthreadfix", false));
        } else {

            threadfix.setChecked(false); //Default thread fix to start of set to disabled
        }



        // Keeps the soft keyboard hidden when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);



        //Number picker for buttons per row
        NumberPicker numberPicker = (NumberPicker) findViewById(R.id.np);

        // The range is set before the value, so a stored count from 1 to 8 is shown as saved; 3 is
        // used when nothing is stored.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(8);

        if (prefs.contains("buttonsperrow")) {

            numberPicker.setValue(prefs.getInt("buttonsperrow", 3));

        } else {

            numberPicker.setValue(3);
        }


        if (prefs.contains("telnetusernameprompt")) {

            telnetusernameprompt.setText(prefs.getString("telnetusernameprompt", ""));

        } else {

            telnetusernameprompt.setText("");
        }
        if (prefs.contains("telnetpasswordprompt")) {

            telnetpasswordprompt.setText(prefs.getString("telnetpasswordprompt", ""));

        } else {

            telnetpasswordprompt.setText("");
        }
        if (prefs.contains("telnetcommandprompt")) {

            telnetcommandprompt.setText(prefs.getString("telnetcommandprompt", ""));

        } else {

            telnetcommandprompt.setText("");
        }






    }



    /**
     * Saves the strict host checking checkbox as soon as it is clicked; onResume shows it checked
     * until a value is saved.
     */
    public void stricthostcheckBoxclick(View view){
        CheckBox strict = (CheckBox)findViewById(R.id.stricthostcheckBox);
        SharedPreferences.Editor edit;
        if(strict.isChecked()){
            prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
            edit = prefs.edit();
            edit.putBoolean("stricthostchecking", true);
        } else {
            prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
            edit = prefs.edit();
            edit.putBoolean("stricthostchecking", false);
        }
        edit.commit();
    }
}
