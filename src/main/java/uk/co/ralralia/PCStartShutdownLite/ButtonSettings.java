package uk.co.ralralia.PCStartShutdownLite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nat.PCStartShutdownandMoreLite.app.R;

import app.settings.AesCipher;
import app.settings.KeyDeriver;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * ****************************************************************
 * User-defined buttons screen - Where the user can input various parameters such as the PC's IP address,
 * UserName, Password, the command to send, the button name etc.
 */
public class ButtonSettings extends AppCompatActivity {
	int buttonNumber;
	String keyPath = null;											// Holds file path for SSH key file
	String masterPassword = null;
	String customColor = "#D6D7D7";									// just in case custom color is used - hold its value
    String savedHost = "";
	Integer buttonCount;

	// Various On-screen widgets
	EditText ipEdit;
	EditText portEdit;
	EditText usernameEdit;
	EditText passwordEdit;
	EditText buttonTextEdit;
	EditText commandEdit;
	EditText statusBarText;
	CheckBox showOutputBox;
	CheckBox confirmBox;
	CheckBox userKeyBox;
	CheckBox sshBox;
	CheckBox wolBox;
	Spinner statusBarSpinner;
	Spinner imageSpinner;
	Spinner colorSpinner;
	Toast customToast;

	String buttonNumberString;

	SharedPreferences prefs;

	Boolean overrideMode = false;
    int currentButton = 1;

	String imagePath = null;

	static final Integer storagePermissionRequest = 4;

	/**
	 * Request necessary device permission.
	 */
	private void requestPermission(String permission, Integer permissionRequest){
		// Nothing happens when the permission is already granted. Both branches make the same
		// request, whether or not a rationale would be shown.
		if(ContextCompat.checkSelfPermission(ButtonSettings.this,
				permission) != PackageManager.PERMISSION_GRANTED){
			if(ActivityCompat.shouldShowRequestPermissionRationale(ButtonSettings.this,permission)){
				ActivityCompat.requestPermissions(ButtonSettings.this,new String[]{
						permission
				},permissionRequest);
			}else{
				ActivityCompat.requestPermissions(ButtonSettings.this,new String[]{
						permission
				},permissionRequest);
			}
		}
	}

	/********************************************************************************************************
	 * Event listener for user clicking or clearing the WOL Button checkbox - change the UI accordingly
	 *
	 * @param v - current ButtonSettings View
	 */
	public void changebuttontoWOLbutton2(View v) {

		CheckBox cb = (CheckBox) findViewById(R.id.usebuttonforwol);
		Boolean checked = cb.isChecked();											// Determine from checkbox whether we are creating/converting to a WOL button

		TextView buttontype = (TextView) findViewById(R.id.buttontype);				// Get required on-screen widgets which will have their values and visibility changed
		TextView ipLabel = (TextView) findViewById(R.id.textView8);
		EditText editTextIP = (EditText) findViewById(R.id.PINGIP1);
		TextView portLabel = (TextView) findViewById(R.id.porttextview);
		EditText editTextPort = (EditText) findViewById(R.id.PORT);
		TextView usernameLabel = (TextView) findViewById(R.id.textView4);
		EditText editTextUser = (EditText) findViewById(R.id.USERNAME1);
		TextView passwordLabel = (TextView) findViewById(R.id.textView5);
		EditText editTextPassword = (EditText) findViewById(R.id.PASSWORD1);
		CheckBox usersakeycheckbox = (CheckBox) findViewById(R.id.usersakeycheckbox);
		Button browseforrsakeybutton = (Button) findViewById(R.id.browseforrsakeybutton);
		TextView sshkeypasswordhints = (TextView) findViewById(R.id.sshkeypasswordhint);
		TextView textView6 = (TextView) findViewById(R.id.textView6);
		EditText editTextBTNTXT = (EditText) findViewById(R.id.BTNTEXT);
		EditText editTextCommand = (EditText) findViewById(R.id.COMMAND);
		CheckBox showoutputcb = (CheckBox) findViewById(R.id.showoutputcb);

		TextView hintsHeader = (TextView) findViewById(R.id.hints);
		TextView commandHeader = (TextView) findViewById(R.id.textView3);
		TextView outputHeader = (TextView) findViewById(R.id.outputtextview);

		ScrollView sv = (ScrollView) findViewById(R.id.scrollView);

		if (checked == true) {								// Converting to a WOL button
			// configure the on-screen widgets the way we want them on view
			buttontype.setText("WOL Button");
			ipLabel.setText("Broadcast:");
			editTextIP.setHint("eg: 192.168.1.255");
			// Switching the type clears the IP, text and command fields, so values from the old
			// type do not carry over.
			editTextIP.setText("");
			editTextIP.setEnabled(true);
			portLabel.setVisibility(View.GONE);
			editTextPort.setVisibility(View.GONE);
			usernameLabel.setVisibility(View.INVISIBLE);
			editTextUser.setVisibility(View.GONE);
			passwordLabel.setVisibility(View.GONE);
			editTextPassword.setVisibility(View.GONE);
			sshBox.setVisibility(View.GONE);
			usersakeycheckbox.setVisibility(View.GONE);
			browseforrsakeybutton.setVisibility(View.GONE);
			sshkeypasswordhints.setVisibility(View.GONE);
			showoutputcb.setVisibility(View.GONE);
			editTextBTNTXT.setText("");
			editTextBTNTXT.setHint("WOL Button Text Here");
			textView6.setText("MAC:");
			editTextCommand.setText("");
			editTextCommand.setHint("eg: 00a9a123120d");
			// A MAC address is 6 bytes, which is 12 hex digits with no separators, as in
			// 00a9a123120d.
			editTextCommand.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});			// Restrict input of MAC address to 12 hex values
			cb.setText("\nUncheck the box below to turn this button back into a standard SSH button. " + "\n \n" + "Top Tip: When using this button to send a WOL packet you MUST enter the BROADCAST address of your network in the broadcast box NOT the IP address of your device. This is to ensure that the device can still be reached if your router drops its ARP cache.");
			hintsHeader.setVisibility(View.GONE);
			commandHeader.setVisibility(View.GONE);
			outputHeader.setVisibility(View.GONE);
			sv.smoothScrollTo(0, 0);
			sv.smoothScrollTo(0, 0);

		}
		else {												// Converting back to a standard SSH button
			// revert on-screen widgets the way we want them on view
			buttontype.setText("SSH Button");
			ipLabel.setText("IP/Host");
			editTextIP.setHint("eg: 192.168.1.10");
			// In override mode the saved host is put back instead of leaving the field blank.
			if (overrideMode)
				editTextIP.setText(savedHost);
            else
			{
				editTextUser.setText("");													// Clear various fields so they are not carried over to the next button
				editTextPassword.setText("");
				editTextIP.setText("");
			}
			portLabel.setVisibility(View.VISIBLE);
			editTextPort.setVisibility(View.VISIBLE);
			usernameLabel.setVisibility(View.VISIBLE);
			editTextUser.setVisibility(View.VISIBLE);
			passwordLabel.setVisibility(View.VISIBLE);
			editTextPassword.setVisibility(View.VISIBLE);
			sshBox.setVisibility(View.VISIBLE);
			usersakeycheckbox.setVisibility(View.VISIBLE);
			browseforrsakeybutton.setVisibility(View.VISIBLE);
			// The browse button stays disabled until the key checkbox is ticked again.
			browseforrsakeybutton.setEnabled(false);
			sshkeypasswordhints.setVisibility(View.VISIBLE);
			showoutputcb.setVisibility(View.VISIBLE);
			editTextBTNTXT.setText("");
			editTextBTNTXT.setHint("Your Text Here");
			textView6.setText("Btn Cmd:");
			editTextCommand.setText("");
			editTextCommand.setHint("Your Command Here");
			// This replaces the 12-character MAC limit with the 500-character limit for commands.
			editTextCommand.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
			cb.setText("Convert this button into a WOL button! Use this button to send a WOL packet instead of an SSH command.");
			hintsHeader.setVisibility(View.VISIBLE);
			commandHeader.setVisibility(View.VISIBLE);
			outputHeader.setVisibility(View.VISIBLE);
			sv.smoothScrollTo(0, 0);
		}
	}


	/*****************************************************************************************************************
	 * Event listener for user choosing an SSH key file from the file browser dialog. Store the file path to a string variable
	 *
	 * @param v The current view
	 */
	public void chooseanrsafile(View v) {

		// The permission is requested only on API 29 and below. The key files are read from the
		// app's own external files directory.
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q)
			requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,storagePermissionRequest);

		String myPath = getExternalFilesDir(null) + "/keyfiles";
		File myFile = new File(myPath);

		// The shared-storage root "/storage/emulated/0/" is removed from the shown path to make it
		// shorter.
		String warningText = "\nKey files MUST now be stored in \n\n'" + myPath.replaceAll("/storage/emulated/0/", "") + "'\n\nUse FILE MANAGEMENT from the main app menu to import them or manually copy them into the correct directory.\n\nYou should then be able to select them below.";

		FileBrowserDialog fileBrowserDialog = new FileBrowserDialog(myFile, "Choose an SSH key file", warningText, this);

		fileBrowserDialog.setFileListener(new FileBrowserDialog.OnFileSelectedListener() {
			@Override
			public void onFileSelected(File file) {
				// Only the path is remembered here; it is written to prefs on SAVE or CLONE.
				keyPath = file.getPath().toString();
				String itemTrimmed = keyPath.replaceAll("/storage/emulated/0/", "");
				Toast toast = Toast.makeText(getApplicationContext(), "You have selected " + itemTrimmed, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);		// this centres the toast horizontally in the screen
				toast.show();
			}
		}).show();
	}


	/*****************************************************************************************************************
	 * Event listener for user tapping on the DELETE button. Start dialog requesting to confirm or cancel delete operation
	 *
	 * @param v The current view
	 */
	public void deleteanentry(View v) {
		// Deletion happens only after the user answers Yes; Cancel closes the dialog and changes
		// nothing.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Delete Confirmation")
		.setMessage("Are you sure you want to delete this button?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
		@Override
		public void onClick(DialogInterface dialog, int which) {
				deleteButton();
		}

		})
		.setNegativeButton("Cancel", null)
		.show();
	}


	/*****************************************************************************************************************
	 * Event listener for user tapping on the CLONE button. Store a copy of the current settings as a new button
	 * at the end of the list, then close the screen.
	 *
	 * @param v The current view
	 */

	public void duplicatebutton(View v) {
		EditText editTextIP;
		EditText editTextPort;
		EditText editTextUser;
		EditText editTextBTNTXT;
		EditText editTextCommand;
		EditText editTextPass;
		CheckBox showoutputcb;
		CheckBox confirmBox;
		CheckBox usersakeycheckbox;

		// The list holds at most 200 buttons. The count is raised first so the copy is written at
		// the new last position; with 7 buttons the clone is stored as button 8.
		if (buttonCount < 200) {
			buttonCount = buttonCount + 1;
			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("NumberOfButtons", buttonCount);		// Store number of buttons

			editTextIP = (EditText) findViewById(R.id.PINGIP1);
			// The clone is taken from the on-screen values, not from stored prefs, so unsaved
			// edits are included in the copy.
			editor.putString("PINGIP" + buttonCount, editTextIP.getText().toString());		// Store IP address

        	editTextPort = (EditText) findViewById(R.id.PORT);
        	editor.putString("PORT" + buttonCount, editTextPort.getText().toString());		// Store Port #

        	editTextUser = (EditText) findViewById(R.id.USERNAME1);
        	editor.putString("USERNAME" + buttonCount, editTextUser.getText().toString());	// Store Username

        	editTextPass = (EditText) findViewById(R.id.PASSWORD1);
        	String thePassword = editTextPass.getText().toString();
        	try {
				// Encrypt password input for storage...
				// The cipher key is the SHA-1 digest of the derived master key, cut to its first
				// 16 bytes. SHA-1 yields 20 bytes, and Arrays.copyOf keeps bytes 0 to 15. The same
				// steps appear wherever the password is read or stored, so changing them in one
				// place would leave stored passwords unreadable in another.
				String derivedKey = KeyDeriver.derive(masterPassword);

				MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
				byte[] messageDigestKey = messageDigest.digest(derivedKey.getBytes("UTF-8"));
				byte[] messageDigestKey16bytes = Arrays.copyOf(messageDigestKey, 16);

    			editor.putString("PASSWORD" + buttonCount, AesCipher.encrypt(thePassword, messageDigestKey16bytes));
        	} catch (Exception e) {}

        	sshBox = (CheckBox) findViewById(R.id.usesshcheckBox);
        	editor.putBoolean("SSHCHECKBOX" + buttonCount, sshBox.isChecked());

        	usersakeycheckbox = (CheckBox) findViewById(R.id.usersakeycheckbox);
        	editor.putBoolean("USERSAKEY" + buttonCount, usersakeycheckbox.isChecked());
        	editor.putString("RSAKEYPATH" + buttonCount, keyPath);

        	editTextBTNTXT = (EditText) findViewById(R.id.BTNTEXT);
        	editor.putString("BTNTEXT" + buttonCount, editTextBTNTXT.getText().toString());

        	// Now we may save the button's color - can be standard color or custom
    		if ((colorSpinner.getSelectedItem().toString()).equals("Custom"))
        		editor.putString("BTNCOLOR" + buttonCount, colorSpinner.getSelectedItem().toString() + ":" + customColor);
    		else
    			editor.putString("BTNCOLOR" + buttonCount, colorSpinner.getSelectedItem().toString());

        	editTextCommand = (EditText) findViewById(R.id.COMMAND);
        	editor.putString("COMMANDONE" + buttonCount, editTextCommand.getText().toString());		// Store command

        	showoutputcb = (CheckBox) findViewById(R.id.showoutputcb);
        	editor.putBoolean("SHOWOUTPUT" + buttonCount, showoutputcb.isChecked());

        	confirmBox = (CheckBox) findViewById(R.id.askforconfirmationcb);
        	editor.putBoolean("ASKFORCONFIRMATION" + buttonCount, confirmBox.isChecked());

			// Duplicate image spinner setting and image file note, if set
			String spinnerSetting = imageSpinner.getSelectedItem().toString();
			spinnerSetting = spinnerSetting.trim();
			if (!spinnerSetting.equals("No Image")) {
				editor.putInt("BUTTONIMAGESTATE" + buttonCount, imageSpinner.getSelectedItemPosition());
				editor.putString("BUTTONIMAGEPATH" + buttonCount, imagePath);					// Store image file path
			}

        	editor.putString("ADDASTATUSBAR" + buttonCount, statusBarSpinner.getSelectedItem().toString());
        	editor.putString("STATUSBARLABEL" + buttonCount, statusBarText.getText().toString());
			if (wolBox.isChecked())
				editor.putInt("THEBUTTONTYPE" + buttonCount, 2);
			else
				editor.putInt("THEBUTTONTYPE" + buttonCount, 1);

        	editor.commit();

        	// The toast is built from the application context, so it can still be shown after
        	// finish() is called.
        	finish();
        	showToast("Button Cloned.");
        }
		else
        {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Max Number of 200 Buttons Reached", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);		// this centres the toast horizontally in the screen
            toast.show();
        }
	}


	/**************************************************************************************************
	 * Show a message in a centred toast using the custom toast layout. A new toast is only shown if the
	 * previous one is no longer visible.
	 */
	public void showToast(final String toast) {
		View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout_id));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(toast);
		try {
			// The first call comes here with customToast null, and the exception path creates and
			// shows the toast. After that, a new toast is shown only once the previous one is no
			// longer visible.
			if (customToast.getView().getWindowVisibility() != View.VISIBLE) {
				customToast = Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG);
				customToast.setGravity(Gravity.CENTER, 0, 0);	// this centres the toast in the screen
				customToast.setView(layout);
				customToast.show();
			}
		}
		catch(Exception e){
			customToast = Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG);
			customToast.setGravity(Gravity.CENTER, 0, 0);	// this centres the toast in the screen
			customToast.setView(layout);
			customToast.show();
		}
	}


	/*****************************************************************************************************************
	 * Event listener for user tapping on the MOVE DOWN button. If this button is not in position one on the list,
	 * swap its stored settings with the button before it and move the button down one place.
	 *
	 * @param v The current view
	 */
	public void movedown(View v) {
		// "Down" means toward position one, so position 1 cannot go any lower. After the swap this
		// screen follows the button to its new, lower position.
		if (currentButton > 1) {
			SharedPreferences.Editor editor = prefs.edit();

			// Swap the settings of the current button position with those of the previous position
    		String currentButtonPosition = Integer.toString(currentButton);
    		String previousButtonPosition = Integer.toString(currentButton - 1);

    		String currentPingIP = prefs.getString("PINGIP" + currentButtonPosition, "host_or_IP_here");
    		String previousPingIP = prefs.getString("PINGIP" + previousButtonPosition, "host_or_IP_here");
    		editor.putString("PINGIP" + currentButtonPosition, previousPingIP);
    		editor.putString("PINGIP" + previousButtonPosition, currentPingIP);

    		String currentPort = prefs.getString("PORT" + currentButtonPosition, "22");
    		String previousPort = prefs.getString("PORT" + previousButtonPosition, "22");
    		editor.putString("PORT" + currentButtonPosition, previousPort);
    		editor.putString("PORT" + previousButtonPosition, currentPort);

    		String currentUsername = prefs.getString("USERNAME" + currentButtonPosition, "AUserName");
    		String previousUsername = prefs.getString("USERNAME" + previousButtonPosition, "AUserName");
    		editor.putString("USERNAME" + currentButtonPosition, previousUsername);
    		editor.putString("USERNAME" + previousButtonPosition, currentUsername);

    		String currentPassword = prefs.getString("PASSWORD" + currentButtonPosition, "");
    		String previousPassword = prefs.getString("PASSWORD" + previousButtonPosition, "");
    		editor.putString("PASSWORD" + currentButtonPosition, previousPassword);
    		editor.putString("PASSWORD" + previousButtonPosition, currentPassword);

    		Boolean currentSshCheckBox = prefs.getBoolean("SSHCHECKBOX" + currentButtonPosition, false);
    		Boolean previousSshCheckBox = prefs.getBoolean("SSHCHECKBOX" + previousButtonPosition, false);
    		editor.putBoolean("SSHCHECKBOX" + currentButtonPosition, previousSshCheckBox);
    		editor.putBoolean("SSHCHECKBOX" + previousButtonPosition, currentSshCheckBox);

    		Boolean currentUsersaKey = prefs.getBoolean("USERSAKEY" + currentButtonPosition, false);
    		Boolean previousUsersaKey = prefs.getBoolean("USERSAKEY" + previousButtonPosition, false);
    		editor.putBoolean("USERSAKEY" + currentButtonPosition, previousUsersaKey);
    		editor.putBoolean("USERSAKEY" + previousButtonPosition, currentUsersaKey);

    		String currentSSHKeyPath = prefs.getString("RSAKEYPATH" + currentButtonPosition, "null");
    		String previousSSHKeyPath = prefs.getString("RSAKEYPATH" + previousButtonPosition, "null");
    		editor.putString("RSAKEYPATH" + currentButtonPosition, previousSSHKeyPath);
    		editor.putString("RSAKEYPATH" + previousButtonPosition, currentSSHKeyPath);

    		String currentBtnText = prefs.getString("BTNTEXT" + currentButtonPosition, "");
    		String previousBtnText = prefs.getString("BTNTEXT" + previousButtonPosition, "");
    		editor.putString("BTNTEXT" + currentButtonPosition, previousBtnText);
    		editor.putString("BTNTEXT" + previousButtonPosition, currentBtnText);

    		String currentColor = prefs.getString("BTNCOLOR" + currentButtonPosition, "");
    		String previousColor = prefs.getString("BTNCOLOR" + previousButtonPosition, "");
    		editor.putString("BTNCOLOR" + currentButtonPosition, previousColor);
    		editor.putString("BTNCOLOR" + previousButtonPosition, currentColor);

    		String currentCommand = prefs.getString("COMMANDONE" + currentButtonPosition, "");
    		String previousCommand = prefs.getString("COMMANDONE" + previousButtonPosition, "");
    		editor.putString("COMMANDONE" + currentButtonPosition, previousCommand);
    		editor.putString("COMMANDONE" + previousButtonPosition, currentCommand);

    		Boolean currentShowOutput = prefs.getBoolean("SHOWOUTPUT" + currentButtonPosition, false);
    		Boolean previousShowOutput = prefs.getBoolean("SHOWOUTPUT" + previousButtonPosition, false);
    		editor.putBoolean("SHOWOUTPUT" + currentButtonPosition, previousShowOutput);
    		editor.putBoolean("SHOWOUTPUT" + previousButtonPosition, currentShowOutput);

    		Boolean currentAskForConfirmation = prefs.getBoolean("ASKFORCONFIRMATION" + currentButtonPosition, false);
    		Boolean previousAskForConfirmation = prefs.getBoolean("ASKFORCONFIRMATION" + previousButtonPosition, false);
    		editor.putBoolean("ASKFORCONFIRMATION" + currentButtonPosition, previousAskForConfirmation);
    		editor.putBoolean("ASKFORCONFIRMATION" + previousButtonPosition, currentAskForConfirmation);

			// Now moving image-related pref settings
			Integer currentImageSetting = prefs.getInt("BUTTONIMAGESTATE" + currentButtonPosition, 100);
    		Integer previousImageSetting = prefs.getInt("BUTTONIMAGESTATE" + previousButtonPosition, 100);
			// Create new entry for current and previous button if necessary, else delete it
			if (previousImageSetting != 100)
				editor.putInt("BUTTONIMAGESTATE" + currentButtonPosition, previousImageSetting);
			else
				editor.remove("BUTTONIMAGESTATE" + currentButtonPosition);
			if (currentImageSetting != 100)
				editor.putInt("BUTTONIMAGESTATE" + previousButtonPosition, currentImageSetting);
			else
				editor.remove("BUTTONIMAGESTATE" + previousButtonPosition);

    		// "noimage" plays the same part for the path. Only a real path is copied; otherwise
    		// the key is removed.
    		String currentImagePath = prefs.getString("BUTTONIMAGEPATH" + currentButtonPosition, "noimage");
    		String previousImagePath = prefs.getString("BUTTONIMAGEPATH" + previousButtonPosition, "noimage");
			// Create new entry for current and previous button if necessary, else delete it
			if (!previousImagePath.trim().equals("noimage"))
				editor.putString("BUTTONIMAGEPATH" + currentButtonPosition, previousImagePath);
			else
				editor.remove("BUTTONIMAGEPATH" + currentButtonPosition);
			if (!currentImagePath.trim().equals("noimage"))
				editor.putString("BUTTONIMAGEPATH" + previousButtonPosition, currentImagePath);
			else
				editor.remove("BUTTONIMAGEPATH" + previousButtonPosition);

			// Now we may swap the button's label settings
    		String currentAddAStatusBar = prefs.getString("ADDASTATUSBAR" + currentButtonPosition, "");
    		String previousAddAStatusBar = prefs.getString("ADDASTATUSBAR" + previousButtonPosition, "");
    		editor.putString("ADDASTATUSBAR" + currentButtonPosition, previousAddAStatusBar);
    		editor.putString("ADDASTATUSBAR" + previousButtonPosition, currentAddAStatusBar);

    		String currentStatusBarLabel = prefs.getString("STATUSBARLABEL" + currentButtonPosition, "");
    		String previousStatusBarLabel = prefs.getString("STATUSBARLABEL" + previousButtonPosition, "");
    		editor.putString("STATUSBARLABEL" + currentButtonPosition, previousStatusBarLabel);
    		editor.putString("STATUSBARLABEL" + previousButtonPosition, currentStatusBarLabel);

    		Integer currentThebuttontype = prefs.getInt("THEBUTTONTYPE" + currentButtonPosition, 1);
    		Integer previousThebuttontype = prefs.getInt("THEBUTTONTYPE" + previousButtonPosition, 1);
    		editor.putInt("THEBUTTONTYPE" + currentButtonPosition, previousThebuttontype);
    		editor.putInt("THEBUTTONTYPE" + previousButtonPosition, currentThebuttontype);

			// Update button header to reflect new button number
			TextView generalheader = (TextView) findViewById(R.id.generalheader);
			generalheader.setText("Button " + previousButtonPosition + " Settings");

    		editor.commit();
    		currentButton = currentButton - 1;
		}
		else {
			showToast("Button is now in position one and cannot be moved further down the list.");
		}

	}


	/*****************************************************************************************************************
	 * Event listener for user tapping on the MOVE UP button. If this button is not the last button on the list,
	 * swap its stored settings with the button after it and move the button up one place.
	 *
	 * @param v The current view
	 */
	public void moveup(View v) {
		// Positions run from 1 to buttonCount, so the last button cannot move up. After the swap
		// this screen follows the button to its new position.
		if (currentButton < buttonCount) {
			SharedPreferences.Editor editor = prefs.edit();

			// Swap the settings of the current button position with those of the next position
    		String currentButtonPosition = Integer.toString(currentButton);
    		String nextButtonPosition = Integer.toString(currentButton + 1);

    		String currentPingIP = prefs.getString("PINGIP" + currentButtonPosition, "host_or_IP_here");
    		String nextPingIP = prefs.getString("PINGIP" + nextButtonPosition, "host_or_IP_here");
    		editor.putString("PINGIP" + currentButtonPosition, nextPingIP);
    		editor.putString("PINGIP" + nextButtonPosition, currentPingIP);

    		String currentPort = prefs.getString("PORT" + currentButtonPosition, "22");
    		String nextPort = prefs.getString("PORT" + nextButtonPosition, "22");
    		editor.putString("PORT" + currentButtonPosition, nextPort);
    		editor.putString("PORT" + nextButtonPosition, currentPort);

    		String currentUsername = prefs.getString("USERNAME" + currentButtonPosition, "AUserName");
    		String nextUsername = prefs.getString("USERNAME" + nextButtonPosition, "AUserName");
    		editor.putString("USERNAME" + currentButtonPosition, nextUsername);
    		editor.putString("USERNAME" + nextButtonPosition, currentUsername);

    		String currentPassword = prefs.getString("PASSWORD" + currentButtonPosition, "");
    		String nextPassword = prefs.getString("PASSWORD" + nextButtonPosition, "");
    		editor.putString("PASSWORD" + currentButtonPosition, nextPassword);
    		editor.putString("PASSWORD" + nextButtonPosition, currentPassword);

    		Boolean currentSshCheckBox = prefs.getBoolean("SSHCHECKBOX" + currentButtonPosition, false);
    		Boolean nextSshCheckBox = prefs.getBoolean("SSHCHECKBOX" + nextButtonPosition, false);
    		editor.putBoolean("SSHCHECKBOX" + currentButtonPosition, nextSshCheckBox);
    		editor.putBoolean("SSHCHECKBOX" + nextButtonPosition, currentSshCheckBox);

    		Boolean currentUsersaKey = prefs.getBoolean("USERSAKEY" + currentButtonPosition, false);
    		Boolean nextUsersaKey = prefs.getBoolean("USERSAKEY" + nextButtonPosition, false);
    		editor.putBoolean("USERSAKEY" + currentButtonPosition, nextUsersaKey);
    		editor.putBoolean("USERSAKEY" + nextButtonPosition, currentUsersaKey);

    		String currentSSHKeyPath = prefs.getString("RSAKEYPATH" + currentButtonPosition, "null");
    		String nextSSHKeyPath = prefs.getString("RSAKEYPATH" + nextButtonPosition, "null");
    		editor.putString("RSAKEYPATH" + currentButtonPosition, nextSSHKeyPath);
    		editor.putString("RSAKEYPATH" + nextButtonPosition, currentSSHKeyPath);

    		String currentBtnText = prefs.getString("BTNTEXT" + currentButtonPosition, "");
    		String nextBtnText = prefs.getString("BTNTEXT" + nextButtonPosition, "");
    		editor.putString("BTNTEXT" + currentButtonPosition, nextBtnText);
    		editor.putString("BTNTEXT" + nextButtonPosition, currentBtnText);

    		String currentColor = prefs.getString("BTNCOLOR" + currentButtonPosition, "");
    		String nextColor = prefs.getString("BTNCOLOR" + nextButtonPosition, "");
    		editor.putString("BTNCOLOR" + currentButtonPosition, nextColor);
    		editor.putString("BTNCOLOR" + nextButtonPosition, currentColor);

    		String currentCommand = prefs.getString("COMMANDONE" + currentButtonPosition, "");
    		String nextCommand = prefs.getString("COMMANDONE" + nextButtonPosition, "");
    		editor.putString("COMMANDONE" + currentButtonPosition, nextCommand);
    		editor.putString("COMMANDONE" + nextButtonPosition, currentCommand);

    		Boolean currentShowOutput = prefs.getBoolean("SHOWOUTPUT" + currentButtonPosition, false);
    		Boolean nextShowOutput = prefs.getBoolean("SHOWOUTPUT" + nextButtonPosition, false);
    		editor.putBoolean("SHOWOUTPUT" + currentButtonPosition, nextShowOutput);
    		editor.putBoolean("SHOWOUTPUT" + nextButtonPosition, currentShowOutput);

    		Boolean currentAskForConfirmation = prefs.getBoolean("ASKFORCONFIRMATION" + currentButtonPosition, false);
    		Boolean nextAskForConfirmation = prefs.getBoolean("ASKFORCONFIRMATION" + nextButtonPosition, false);
    		editor.putBoolean("ASKFORCONFIRMATION" + currentButtonPosition, nextAskForConfirmation);
    		editor.putBoolean("ASKFORCONFIRMATION" + nextButtonPosition, currentAskForConfirmation);

			// Now moving image-related pref settings
			Integer currentImageSetting = prefs.getInt("BUTTONIMAGESTATE" + currentButtonPosition, 100);
    		Integer nextImageSetting = prefs.getInt("BUTTONIMAGESTATE" + nextButtonPosition, 100);
			// Create new entry for current and next button if necessary, else delete it
			if (nextImageSetting != 100)
				editor.putInt("BUTTONIMAGESTATE" + currentButtonPosition, nextImageSetting);
			else
				editor.remove("BUTTONIMAGESTATE" + currentButtonPosition);
			if (currentImageSetting != 100)
				editor.putInt("BUTTONIMAGESTATE" + nextButtonPosition, currentImageSetting);
			else
				editor.remove("BUTTONIMAGESTATE" + nextButtonPosition);

    		// "noimage" plays the same part for the path. Only a real path is copied; otherwise
    		// the key is removed.
    		String currentImagePath = prefs.getString("BUTTONIMAGEPATH" + currentButtonPosition, "noimage");
    		String nextImagePath = prefs.getString("BUTTONIMAGEPATH" + nextButtonPosition, "noimage");
			// Create new entry for current and next button if necessary, else delete it
			if (!nextImagePath.trim().equals("noimage"))
				editor.putString("BUTTONIMAGEPATH" + currentButtonPosition, nextImagePath);
			else
				editor.remove("BUTTONIMAGEPATH" + currentButtonPosition);
			if (!currentImagePath.trim().equals("noimage"))
				editor.putString("BUTTONIMAGEPATH" + nextButtonPosition, currentImagePath);
			else
				editor.remove("BUTTONIMAGEPATH" + nextButtonPosition);

			// Now we may swap the button's label settings
    		String currentAddAStatusBar = prefs.getString("ADDASTATUSBAR" + currentButtonPosition, "");
    		String nextAddAStatusBar = prefs.getString("ADDASTATUSBAR" + nextButtonPosition, "");
    		editor.putString("ADDASTATUSBAR" + currentButtonPosition, nextAddAStatusBar);
    		editor.putString("ADDASTATUSBAR" + nextButtonPosition, currentAddAStatusBar);

    		String currentStatusBarLabel = prefs.getString("STATUSBARLABEL" + currentButtonPosition, "");
    		String nextStatusBarLabel = prefs.getString("STATUSBARLABEL" + nextButtonPosition, "");
    		editor.putString("STATUSBARLABEL" + currentButtonPosition, nextStatusBarLabel);
    		editor.putString("STATUSBARLABEL" + nextButtonPosition, currentStatusBarLabel);

    		Integer currentThebuttontype = prefs.getInt("THEBUTTONTYPE" + currentButtonPosition, 1);
    		Integer nextThebuttontype = prefs.getInt("THEBUTTONTYPE" + nextButtonPosition, 1);
    		editor.putInt("THEBUTTONTYPE" + currentButtonPosition, nextThebuttontype);
    		editor.putInt("THEBUTTONTYPE" + nextButtonPosition, currentThebuttontype);

			// Update button header to reflect new button number
			TextView generalheader = (TextView) findViewById(R.id.generalheader);
			generalheader.setText("Button " + nextButtonPosition + " Settings");

			editor.commit();
			currentButton = currentButton + 1;
		}
		else {
			showToast("Button is now the last button in the list and cannot be moved further.");
		}
	}


	/*****************************************************************************************************************
	 * Delete the current button by shifting the settings of all following buttons down one place and
	 * removing the last button's entries.
	 */
    public void deleteButton() {
        // A single remaining button is never deleted. The screen closes in both cases, so the user
        // returns to the list either way.
        if (buttonCount > 1) {
        	SharedPreferences.Editor editor = prefs.edit();

			Integer buttonLoop = currentButton;
        	// Each later button is copied one place lower. With five buttons and button 2 deleted,
        	// 3 goes to 2, 4 to 3 and 5 to 4, then the entries at 5 are removed and the count
        	// becomes 4. Reads come from prefs, which do not see the editor's uncommitted writes,
        	// so every read still gets the original value. When the last button is deleted the
        	// loop does not run and only the removal below takes effect.
        	while (buttonLoop < buttonCount) {
        		String targetPosition = Integer.toString(buttonLoop);
        		String sourcePosition = Integer.toString(buttonLoop + 1);

    			String pingIP = prefs.getString("PINGIP" + sourcePosition, "host_or_IP_here");
    			editor.putString("PINGIP" + targetPosition, pingIP);

    			String port = prefs.getString("PORT" + sourcePosition, "22");
    			editor.putString("PORT" + targetPosition, port);

    			String username = prefs.getString("USERNAME" + sourcePosition, "AUserName");
    			editor.putString("USERNAME" + targetPosition, username);

    			String password = prefs.getString("PASSWORD" + sourcePosition, "");
    			editor.putString("PASSWORD" + targetPosition, password);

    			Boolean sshOn = prefs.getBoolean("SSHCHECKBOX" + sourcePosition, false);
    			editor.putBoolean("SSHCHECKBOX" + targetPosition, sshOn);

    			Boolean useRsaKey = prefs.getBoolean("USERSAKEY" + sourcePosition, false);
    			editor.putBoolean("USERSAKEY" + targetPosition, useRsaKey);

    			String rsaKeyPath = prefs.getString("RSAKEYPATH" + sourcePosition, "Error");
				editor.putString("RSAKEYPATH" + targetPosition, rsaKeyPath);

    			String buttonText = prefs.getString("BTNTEXT" + sourcePosition, "");
    			editor.putString("BTNTEXT" + targetPosition, buttonText);

    			String buttonColor = prefs.getString("BTNCOLOR" + sourcePosition, "");
    			editor.putString("BTNCOLOR" + targetPosition, buttonColor);

    			String sshCommand = prefs.getString("COMMANDONE" + sourcePosition, "");
    			editor.putString("COMMANDONE" + targetPosition, sshCommand);

        		Boolean showOutput = prefs.getBoolean("SHOWOUTPUT" + sourcePosition, false);
        		editor.putBoolean("SHOWOUTPUT" + targetPosition, showOutput);

        		Boolean askForConfirmation = prefs.getBoolean("ASKFORCONFIRMATION" + sourcePosition, false);
        		editor.putBoolean("ASKFORCONFIRMATION" + targetPosition, askForConfirmation);

				// Shift image-related settings, removing them where the next button has none
				if (prefs.contains("BUTTONIMAGESTATE" + sourcePosition)) {
					Integer btnImgSetting = prefs.getInt("BUTTONIMAGESTATE" + sourcePosition, 1);
					editor.putInt("BUTTONIMAGESTATE" + targetPosition, btnImgSetting);
				} else {
					editor.remove("BUTTONIMAGESTATE" + targetPosition);
				}
				if (prefs.contains("BUTTONIMAGEPATH" + sourcePosition)) {
					String btnImgPath = prefs.getString("BUTTONIMAGEPATH" + sourcePosition, "");
					editor.putString("BUTTONIMAGEPATH" + targetPosition, btnImgPath);
				} else {
					editor.remove("BUTTONIMAGEPATH" + targetPosition);
				}

        		String addAStatusBar = prefs.getString("ADDASTATUSBAR" + sourcePosition, "");
        		editor.putString("ADDASTATUSBAR" + targetPosition, addAStatusBar);

        		String statusbarlabel = prefs.getString("STATUSBARLABEL" + sourcePosition, "");
        		editor.putString("STATUSBARLABEL" + targetPosition, statusbarlabel);

        		Integer thebuttontype = prefs.getInt("THEBUTTONTYPE" + sourcePosition, 1);
        		editor.putInt("THEBUTTONTYPE" + targetPosition, thebuttontype);

        		buttonLoop = buttonLoop + 1;
        	}

        	// Now delete the last button's record (shifted up to the one before) by removing it
			editor.remove("PINGIP" + Integer.toString(buttonCount));
        	editor.remove("PORT" + Integer.toString(buttonCount));
        	editor.remove("USERNAME" + Integer.toString(buttonCount));
        	editor.remove("PASSWORD" + Integer.toString(buttonCount));
        	editor.remove("SSHCHECKBOX" + Integer.toString(buttonCount));
        	editor.remove("USERSAKEY" + Integer.toString(buttonCount));
        	editor.remove("RSAKEYPATH" + Integer.toString(buttonCount));
        	editor.remove("BTNTEXT" + Integer.toString(buttonCount));
        	editor.remove("BTNCOLOR" + Integer.toString(buttonCount));
        	editor.remove("COMMANDONE" + Integer.toString(buttonCount));
    		editor.remove("SHOWOUTPUT" + Integer.toString(buttonCount));
    		editor.remove("ASKFORCONFIRMATION" + Integer.toString(buttonCount));
			editor.remove("BUTTONIMAGESTATE" + Integer.toString(buttonCount));
			editor.remove("BUTTONIMAGEPATH" + Integer.toString(buttonCount));
        	editor.remove("ADDASTATUSBAR" + Integer.toString(buttonCount));
        	editor.remove("STATUSBARLABEL" + Integer.toString(buttonCount));
        	editor.remove("THEBUTTONTYPE" + Integer.toString(buttonCount));
        	// Decrement our entries counter to account for the deletion, commit changes and finish
        	editor.putInt("NumberOfButtons", buttonCount = buttonCount - 1);
        	editor.commit();
    }
    else
    {
        showToast("The first button cannot be deleted.");
    }
    finish();
}


	/*****************************************************************************************************************
	   Set up the screen and load this button's stored settings.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_button_settings);

		Intent intent = getIntent();
		Bundle data = intent.getExtras();

		buttonNumber = data.getInt("thebuttonnumber");

		// Only the last three digits of the passed number give the position, so 2005 opens button
		// 5 and 7 opens button 7. Every stored setting for this button is keyed by its field name
		// plus this position, such as "PINGIP5".
		currentButton = buttonNumber % 1000;
		buttonNumberString = Integer.toString(currentButton);

        // Every read and write in this screen goes to this same preference file.
        prefs = getSharedPreferences("natsappsettings", MODE_PRIVATE);

		// First, we must retrieve the user-defined master password from shared preferences
  		if (prefs.contains("MasterPassword")) {
  			masterPassword = prefs.getString("MasterPassword", null);
  		} else
  			masterPassword = null;

		// Retrieve the number of buttons set up from Shared Preferences
		if (prefs.contains("NumberOfButtons"))
				buttonCount = prefs.getInt("NumberOfButtons", 1);
		else
				buttonCount = 1;

		prefs = getSharedPreferences("natsappsettings", MODE_PRIVATE);

		ipEdit = (EditText) findViewById(R.id.PINGIP1);
		portEdit = (EditText) findViewById(R.id.PORT);
		usernameEdit = (EditText) findViewById(R.id.USERNAME1);
		passwordEdit = (EditText) findViewById(R.id.PASSWORD1);
		sshBox = (CheckBox) findViewById(R.id.usesshcheckBox);
		userKeyBox = (CheckBox) findViewById(R.id.usersakeycheckbox);
		buttonTextEdit = (EditText) findViewById(R.id.BTNTEXT);
		commandEdit = (EditText) findViewById(R.id.COMMAND);
		showOutputBox = (CheckBox) findViewById(R.id.showoutputcb);
		confirmBox = (CheckBox) findViewById(R.id.askforconfirmationcb);
		colorSpinner = (Spinner) findViewById(R.id.colorspinner);
		Button browseButton = (Button) findViewById(R.id.browseforrsakeybutton);
		statusBarSpinner = (Spinner) findViewById(R.id.buttonlabelspinner);
		statusBarText = (EditText) findViewById(R.id.statusbartextET);
		wolBox = (CheckBox) findViewById(R.id.usebuttonforwol);
        imageSpinner = (Spinner) findViewById(R.id.buttonimagespinner);

		// If this button is marked as being a WOL button then we need to modify the view, check the box etc.
		Boolean wolButton = false;
		// Type 2 marks a WOL button; any other value, or no entry, leaves the standard SSH layout.
		if (prefs.contains("THEBUTTONTYPE" + buttonNumberString))
		{
			if (prefs.getInt("THEBUTTONTYPE" + buttonNumberString, 1) == 2) {
				// Only the box state is set here. The WOL layout itself is applied further down,
				// after the stored values are loaded.
				wolBox.setChecked(true);
				wolButton = true;
			}
		}
		// If this is the first button, remind the user that a WOL button cannot be used together with override mode
		if (currentButton == 1)
			wolBox.setText("Convert this button into a WOL button! Use this button to send a WOL packet instead of an SSH command. " + "\n\n" + "WARNING: This is the very first button. Enabling WOL on this button will automatically disable OVERRIDE mode if it is being used as the two cannot be used together! If you're not using OVERRIDE mode then feel free to crack on.");

		if (prefs.contains("PINGIP" + buttonNumberString))
			ipEdit.setText(prefs.getString("PINGIP" + buttonNumberString, ""));
		// The stored SSH flag picks the default port: 22 when SSH is on and 23 when it is off. A
		// stored port always wins over the default.
		if (prefs.contains("SSHCHECKBOX" + buttonNumberString)) {
			sshBox.setChecked(prefs.getBoolean("SSHCHECKBOX" + buttonNumberString, true));

			if (prefs.getBoolean("SSHCHECKBOX" + buttonNumberString, true)) {
				if (!prefs.contains("PORT" + buttonNumberString)) {
					portEdit.setText("22");		// If port value hasn't already been stored, set the default value of 22
				} else
					portEdit.setText(prefs.getString("PORT" + buttonNumberString, "22"));
			} else {
				if (!prefs.contains("PORT" + buttonNumberString)) {
					portEdit.setText("23");		// If port value hasn't already been stored, set the default value of 23
				} else
					portEdit.setText(prefs.getString("PORT" + buttonNumberString, "23"));
			}
		}
		else {
			// With no stored SSH flag the port default is 22.
			if (!prefs.contains("PORT" + buttonNumberString)) {
				portEdit.setText("22");		// If port value hasn't already been stored, set the default value of 22
				} else
					portEdit.setText(prefs.getString("PORT" + buttonNumberString, "22"));
		}
		if (prefs.contains("USERNAME" + buttonNumberString))
			usernameEdit.setText(prefs.getString("USERNAME" + buttonNumberString, ""));
		if (prefs.contains("PASSWORD" + buttonNumberString)) {
			String thePassword = prefs.getString("PASSWORD" + buttonNumberString, "");
			try {
				// Decrypt password input for use...
				// The same key steps are used as when the password was stored: SHA-1 of the
				// derived key, cut to 16 bytes.
				String derivedKey = KeyDeriver.derive(masterPassword);

				MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
				byte[] messageDigestKey = messageDigest.digest(derivedKey.getBytes("UTF-8"));
				byte[] messageDigestKey16bytes = Arrays.copyOf(messageDigestKey, 16);

				passwordEdit.setText(AesCipher.decrypt(thePassword, messageDigestKey16bytes));
			} catch (Exception e) {}
		}
		if (prefs.contains("USERSAKEY" + buttonNumberString)) {
			userKeyBox.setChecked(prefs.getBoolean("USERSAKEY" + buttonNumberString, false));
			if (userKeyBox.isChecked()) {						// Check box is enabled, so we can make browse button active
				browseButton.setClickable(true);
				browseButton.setEnabled(true);
			}
			else {									// Check box is not checked, so set browse button to inactive
				browseButton.setClickable(false);
				browseButton.setEnabled(false);
			}
		}
		if (prefs.contains("RSAKEYPATH" + buttonNumberString))
			keyPath = prefs.getString("RSAKEYPATH" + buttonNumberString, "");

		ipEdit.setEnabled(true);
		portEdit.setEnabled(true);
		usernameEdit.setEnabled(true);
		userKeyBox.setEnabled(true);
		passwordEdit.setEnabled(true);
		if (prefs.contains("BTNTEXT" + buttonNumberString))
			buttonTextEdit.setText(prefs.getString("BTNTEXT" + buttonNumberString, ""));

		Integer btnimgstate = 0;
		if (prefs.contains("BUTTONIMAGESTATE" + buttonNumberString)) {
    		btnimgstate = prefs.getInt("BUTTONIMAGESTATE" + buttonNumberString, 0);
	    	// Only spinner positions 1 to 3 are restored; any other stored value leaves the
	    	// spinner at its default.
	    	switch (btnimgstate) {
	    		case 1:
	    			imageSpinner.setSelection(1);
	    			break;
	    		case 2:
	    			imageSpinner.setSelection(2);
	    			break;
	    		case 3:
	    			imageSpinner.setSelection(3);
	    			break;
	    		default:
	    			break;
	    	}
		}
        // Display name of image file only on View
		if (prefs.contains("BUTTONIMAGEPATH" + buttonNumberString)) {
        	imagePath = prefs.getString("BUTTONIMAGEPATH" + buttonNumberString, "");
        	// Only the last path segment is shown, so "/x/pictures/pic.png" shows "pic.png".
        	String[] paths = imagePath.split("/");
        	String filename = paths[paths.length - 1];
	     	TextView imageFileName = (TextView) findViewById(R.id.buttonimagefilename);
	    	imageFileName.setText("Current Image File: " + filename);
        }

    	if (prefs.contains("BTNCOLOR" + buttonNumberString)) {				// Must check if color is standard or custom
    		String buttoncolour = prefs.getString("BTNCOLOR" + buttonNumberString, "");
    		if (buttoncolour.contains("Custom")) {
    			// The stored form is "Custom:#RRGGBB", so the part after the colon is the hex
    			// colour; "Custom:#3366CC" gives "#3366CC".
    			customColor = buttoncolour.split(":")[1];
    			Button theCustomColorPick = (Button) findViewById(R.id.pickcustomcolor);
    			theCustomColorPick.setBackgroundColor(Color.parseColor(customColor));			//colorString must be formatted #xxxxxx
    			buttoncolour = "Custom";
    		}
    		// These spinner positions must follow the order of the colour list. 13 is also the
    		// position the colour picker selects for "Custom".
    		switch (buttoncolour) {
    			case "Blue":
    				colorSpinner.setSelection(1);
		            break;
    			case "Green":
    				colorSpinner.setSelection(2);
		            break;
    			case "Grey":
    				colorSpinner.setSelection(3);
		            break;
    			case "Orange":
            		colorSpinner.setSelection(4);
						break;
            	case "Purple":
            		colorSpinner.setSelection(5);
						break;
    			case "Red":
    				colorSpinner.setSelection(6);
					break;
            	case "Teal":
            		colorSpinner.setSelection(7);
						break;
    			case "Off White":
            		colorSpinner.setSelection(8);
						break;
    			case "Clear":
            		colorSpinner.setSelection(9);
						break;
            	case "Square White Outline":
            		colorSpinner.setSelection(10);
						break;
            	case "Square Black Outline":
            		colorSpinner.setSelection(11);
						break;
    			case "Translucent Blue":
            		colorSpinner.setSelection(12);
						break;
    			case "Custom":
            		colorSpinner.setSelection(13);
						break;
    			case "Invisible":
            		colorSpinner.setSelection(14);
						break;
				default:
		            colorSpinner.setSelection(0);
		    		break;
    		}
    	}
    	else {
    		colorSpinner.setSelection(0);
    	}
		if (prefs.contains("COMMANDONE" + buttonNumberString))
			commandEdit.setText(prefs.getString("COMMANDONE" + buttonNumberString, ""));
		if (prefs.contains("SHOWOUTPUT" + buttonNumberString))
			showOutputBox.setChecked(prefs.getBoolean("SHOWOUTPUT" + buttonNumberString, false));
		if (prefs.contains("ASKFORCONFIRMATION" + buttonNumberString))
			confirmBox.setChecked(prefs.getBoolean("ASKFORCONFIRMATION" + buttonNumberString, false));
		if (prefs.contains("ADDASTATUSBAR" + buttonNumberString)) {
			String statusbartog = prefs.getString("ADDASTATUSBAR" + buttonNumberString, "");
			switch (statusbartog) {
				case "Add a Label":
					statusBarSpinner.setSelection(1);			// Set to add a label
					break;
				case "Add a Clear Label":
					statusBarSpinner.setSelection(2);			// Set to add a clear label
					break;
				case "Add a Status Bar":
					statusBarSpinner.setSelection(3);			// Set to add a status bar
					break;
				default:
					statusBarSpinner.setSelection(0);
					break;
			}
		}
		if (prefs.contains("STATUSBARLABEL" + buttonNumberString)) {
			statusBarText.setText(prefs.getString("STATUSBARLABEL" + buttonNumberString, ""));
		}
		// Unlike the checkbox handler, this block clears no fields, so the stored broadcast
		// address, MAC and text stay shown. The hidden SSH fields keep their loaded values and are
		// still saved by SAVE.
		if (wolButton) {										// This is a WOL button
			// So lets modify the buttons view to reflect all this and disable various elements
			TextView buttontype = (TextView) findViewById(R.id.buttontype);				// Get required on-screen widgets which will have their values and visibility changed
			TextView ipLabel = (TextView) findViewById(R.id.textView8);
			TextView portLabel = (TextView) findViewById(R.id.porttextview);
			TextView usernameLabel = (TextView) findViewById(R.id.textView4);
			TextView passwordLabel = (TextView) findViewById(R.id.textView5);
			Button browseforrsakeybutton = (Button) findViewById(R.id.browseforrsakeybutton);
			TextView sshkeypasswordhints = (TextView) findViewById(R.id.sshkeypasswordhint);
			TextView textView6 = (TextView) findViewById(R.id.textView6);
			EditText editTextBTNTXT = (EditText) findViewById(R.id.BTNTEXT);

			TextView hintsHeader = (TextView) findViewById(R.id.hints);
			TextView commandHeader = (TextView) findViewById(R.id.textView3);
			TextView outputHeader = (TextView) findViewById(R.id.outputtextview);

			buttontype.setText("WOL Button");
			ipLabel.setText("Broadcast:");
			ipEdit.setHint("eg: 192.168.1.255");
			portLabel.setVisibility(View.GONE);
			portEdit.setVisibility(View.GONE);
			usernameLabel.setVisibility(View.INVISIBLE);
			usernameEdit.setVisibility(View.GONE);
			passwordLabel.setVisibility(View.GONE);
			passwordEdit.setVisibility(View.GONE);
			sshBox.setVisibility(View.GONE);
			userKeyBox.setVisibility(View.GONE);
			browseforrsakeybutton.setVisibility(View.GONE);
			sshkeypasswordhints.setVisibility(View.GONE);
			showOutputBox.setVisibility(View.GONE);
			editTextBTNTXT.setHint("WOL Button Text Here");
			textView6.setText("MAC:");
			commandEdit.setHint("eg: 00a9a123120d");
			// A MAC address is 6 bytes, which is 12 hex digits with no separators, as in
			// 00a9a123120d.
			commandEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});			// Restrict input of MAC address to 12 hex values
			wolBox.setText("\nUncheck the box below to turn this button back into a standard SSH button. " + "\n \n" + "Top Tip: When using this button to send a WOL packet you MUST enter the BROADCAST address of your network in the broadcast box NOT the IP address of your device. This is to ensure that the device can still be reached if your router drops its ARP cache.");
			hintsHeader.setVisibility(View.GONE);
			commandHeader.setVisibility(View.GONE);
			outputHeader.setVisibility(View.GONE);
		}
	}

    /*********************************************************************************************************
     * Action bar menu not used at present.
     *
     * @param menu menu item
     * @return always true
    */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	/*****************************************************************************************************************
	 * Event listener for user tapping on a MENU item. Action bar menu not used at present...
	 *
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	/*****************************************************************************************************************
	   Called when the user switches to another activity, or presses the Home
	  button.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}


	/*****************************************************************************************************************
	 * Called when the screen comes back to the foreground
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The header is refreshed from currentButton so it matches the button's position after any
		// move.
		TextView generalheader = (TextView) findViewById(R.id.generalheader);
		generalheader.setText("Button " + Integer.toString(currentButton) + " Settings");

		// The soft keyboard stays hidden until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		if (overrideMode)
		{
			// Show toast that we are maintaining PC settings
            Toast toast;
			toast = Toast.makeText(getApplicationContext(),
					"Just a reminder - override mode is currently enabled.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);		// this centres the toast horizontally in the screen
			toast.show();
		}
	}


	/*****************************************************************************************************************
	 * Event listener for user tapping on the CANCEL button. Close the current button created screen when tapped. No objects passed as user changes were not saved
	 *
	 * @param v The current view
	 */
	public void onclickclose(View v) {
		finish();
	}

	/*****************************************************************************************************************
	 * Event listener method for user tapping on the SAVE button. Saves user's entries or selections from all
	 * the user-editable widgets. Then closes the activity.
	 * @param v The current view
	 */
	public void onclicksave(View v) {
		EditText editTextIP;
		EditText editTextPort;
		EditText editTextUser;
		EditText editTextBTNTXT;
		EditText editTextCommand;
		EditText editTextPass;
		CheckBox showoutputcb;
		CheckBox confirmBox;
		CheckBox usersakeycheckbox;

    	// The position is rebuilt from currentButton rather than reused from onCreate, because
    	// MOVE UP and MOVE DOWN may have changed it while the screen was open. Saving to the old
    	// number would overwrite the button that was swapped into that place.
    	buttonNumberString = Integer.toString(currentButton);
    	SharedPreferences.Editor editor = prefs.edit();						// The first thing we do is to save the user's entries or selections

    	editTextIP = (EditText) findViewById(R.id.PINGIP1);
		editor.putString("PINGIP" + buttonNumberString, editTextIP.getText().toString());		// Store IP address

    	editTextPort = (EditText) findViewById(R.id.PORT);
    	editor.putString("PORT" + buttonNumberString, editTextPort.getText().toString());		// Store Port #

    	editTextUser = (EditText) findViewById(R.id.USERNAME1);
    	editor.putString("USERNAME" + buttonNumberString, editTextUser.getText().toString());	// Store Username

    	editTextPass = (EditText) findViewById(R.id.PASSWORD1);
    	String thePassword = editTextPass.getText().toString();
    	try {
    		// Encrypt password input for storage...
    		// The key is built the same way on load in onCreate: SHA-1 of the derived master key,
    		// cut to 16 bytes, out of SHA-1's 20.
    		String derivedKey = KeyDeriver.derive(masterPassword);

    		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
    		byte[] messageDigestKey = messageDigest.digest(derivedKey.getBytes("UTF-8"));
    		byte[] messageDigestKey16bytes = Arrays.copyOf(messageDigestKey, 16);

			editor.putString("PASSWORD" + buttonNumberString, AesCipher.encrypt(thePassword, messageDigestKey16bytes));
  		} catch (Exception e) {}

		sshBox = (CheckBox) findViewById(R.id.usesshcheckBox);
    	editor.putBoolean("SSHCHECKBOX" + buttonNumberString, sshBox.isChecked());

    	usersakeycheckbox = (CheckBox) findViewById(R.id.usersakeycheckbox);
    	editor.putBoolean("USERSAKEY" + buttonNumberString, usersakeycheckbox.isChecked());
    	editor.putString("RSAKEYPATH" + buttonNumberString, keyPath);

    	editTextBTNTXT = (EditText) findViewById(R.id.BTNTEXT);
    	editor.putString("BTNTEXT" + buttonNumberString, editTextBTNTXT.getText().toString());

    	editTextCommand = (EditText) findViewById(R.id.COMMAND);
    	editor.putString("COMMANDONE" + buttonNumberString, editTextCommand.getText().toString());		// Store command

    	showoutputcb = (CheckBox) findViewById(R.id.showoutputcb);
    	editor.putBoolean("SHOWOUTPUT" + buttonNumberString, showoutputcb.isChecked());

    	confirmBox = (CheckBox) findViewById(R.id.askforconfirmationcb);

    	editor.putBoolean("ASKFORCONFIRMATION" + buttonNumberString, confirmBox.isChecked());

		// Now storing button image settings
		String spinnerSetting = imageSpinner.getSelectedItem().toString();
		spinnerSetting = spinnerSetting.trim();
		// Choosing "No Image" removes both image keys. The move and delete code treats a missing
		// key as "no image".
		if (!spinnerSetting.equals("No Image")) {
			editor.putInt("BUTTONIMAGESTATE" + buttonNumberString, imageSpinner.getSelectedItemPosition());
			editor.putString("BUTTONIMAGEPATH" + buttonNumberString, imagePath);					// Store image file path
		} else {
			editor.remove("BUTTONIMAGESTATE" + buttonNumberString);
			editor.remove("BUTTONIMAGEPATH" + buttonNumberString);
		}

        // Now we may save the button's color - can be standard color or custom
    	if ((colorSpinner.getSelectedItem().toString()).equals("Custom"))
			editor.putString("BTNCOLOR" + buttonNumberString, "Custom:" + customColor);
    	else
    		editor.putString("BTNCOLOR" + buttonNumberString, colorSpinner.getSelectedItem().toString());

        editor.putString("ADDASTATUSBAR" + buttonNumberString, statusBarSpinner.getSelectedItem().toString());
        editor.putString("STATUSBARLABEL" + buttonNumberString, statusBarText.getText().toString());
		if (wolBox.isChecked())
			editor.putInt("THEBUTTONTYPE" + buttonNumberString, 2);
		else
			editor.putInt("THEBUTTONTYPE" + buttonNumberString, 1);

        // All fields are written in one commit, and then the screen closes.
        editor.commit();

        // Finally, return to parent activity
        finish();
	}

	/*****************************************************************************************************************
	 * Event listener for user clicking or clearing the Use SSH key checkbox - enable or disable the browse button.
	 *
	 * @param v The current view
	 */
	public void onusersakeycheckboxcheck(View v) {
		CheckBox usersakeycheckbox = (CheckBox) findViewById(R.id.usersakeycheckbox);
		Button browseButton = (Button) findViewById(R.id.browseforrsakeybutton);
		// Ticking the box enables the browse button and clearing it disables the button, matching
		// the state set up in onCreate.
		boolean checked = Boolean.valueOf(usersakeycheckbox.isChecked());
		if (checked) {						// Check box is enabled, so we can make browse button active
			browseButton.setClickable(true);
			browseButton.setEnabled(true);
		}
		else {									// Check box is not checked, so set browse button to inactive
			browseButton.setClickable(false);
			browseButton.setEnabled(false);
		}
	}

	/*****************************************************************************************************************
	 * Event listener for user tapping on the SELECT IMAGE button.
	 *
	 * @param v The current view
	 */
	public void selectanimage(View v) {

		String myPath = getExternalFilesDir(null) + "/pictures";
		File myFile = new File(myPath);

		String warningText = "\nUse FILE MANAGEMENT from the main app menu to import new images or manually copy them to \n\n'" + myPath.replaceAll("/storage/emulated/0/", "") + "'\n\nPNG and JPG files should both work. You should then be able to select them below.";

		try {
			FileBrowserDialog fileBrowserDialog = new FileBrowserDialog(myFile, "Choose an Image File", warningText, this);

			fileBrowserDialog.setFileListener(new FileBrowserDialog.OnFileSelectedListener() {
				@Override
				public void onFileSelected(File file) {
					long fileLen = file.length();
					// Integer division rounds down. 102399 bytes gives 99 KB and is accepted,
					// while 102400 bytes gives 100 KB and is refused, so images must be under
					// 102400 bytes.
					fileLen = fileLen / 1024;				// Length now in kilobytes
					String returnFileLen = Long.toString(fileLen);

					if (fileLen < 100) {
						// The path is kept only in memory until SAVE or CLONE writes it to prefs.
						imagePath = file.getPath().toString();
						String[] paths = imagePath.split("/");
						String filename = paths[paths.length - 1];
						TextView imageFileName = (TextView) findViewById(R.id.buttonimagefilename);
						imageFileName.setText("Current Image File: " + filename);
					} else {
						Toast toast = Toast.makeText(getApplicationContext(), returnFileLen + "KB file size is too big. Try something smaller than 100 Kilobytes ", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);        // this centres the toast horizontally in the screen
						toast.show();
					}
				}
			}).show();
		}
		catch (Exception e)
		{
			Toast toast;
			toast = Toast.makeText(getApplicationContext(),
					"Error trying to open image file - 28461", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);		// this centres the toast horizontally in the screen
			toast.show();
		}
		}


	/*****************************************************************************************************************
	 * Event listener on user clicking or clearing the Use SSH checkbox.
	 *
	 * @param v The current view
	 */
	public void sshcheckboxclicked(View v) {
		CheckBox sshBox = (CheckBox) findViewById(R.id.usesshcheckBox);
		EditText portEdit = (EditText) findViewById(R.id.PORT);
		CheckBox userKeyBox = (CheckBox) findViewById(R.id.usersakeycheckbox);
		Button browseButton = (Button) findViewById(R.id.browseforrsakeybutton);

		if (sshBox.isChecked()) {
			// Ticking or clearing SSH always resets the port to 22 or 23, overwriting whatever was
			// typed there.
			portEdit.setText("22");
			userKeyBox.setEnabled(true);
		} else {
			portEdit.setText("23");
			// Without SSH a key file cannot be used, so the key box is cleared and the browse
			// button is disabled too.
			userKeyBox.setEnabled(false);
			userKeyBox.setChecked(false);
			browseButton.setEnabled(false);
		}
	}


	/***************************************************************************************************************
	 * Event listener when user presses the CUSTOM COLOR PICKER.
	 *
	 * @param v The current view
	 */
	public void startbuttoncolorpicker(View v)
    {
		ColorPickerDialog myDialog = new ColorPickerDialog(ButtonSettings.this, -1, new ColorPickerDialog.OnColorPickedListener() {

			@Override
			public void onColorPicked(int color) {
				// Only the low 24 bits are kept, dropping alpha, so 0xFF3366CC becomes "#3366CC".
				// This matches the six-digit form that Color.parseColor reads back in onCreate.
				customColor = String.format("#%06X", (0xFFFFFF & color));
    			Button theCustomColorPick = (Button) findViewById(R.id.pickcustomcolor);
    			theCustomColorPick.setBackgroundColor(Color.parseColor(customColor));			//colorString must be formatted #xxxxxx
               	// Selecting position 13 sets the spinner to "Custom", so the saved colour string
               	// takes the "Custom:" form.
               	colorSpinner.setSelection(13);
			}

          });
          myDialog.show();
    }


}
