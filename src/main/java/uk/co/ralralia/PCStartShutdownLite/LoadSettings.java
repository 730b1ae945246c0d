/*
 * Lists the saved settings files in the app's external files directory as one button per file,
 * leaving out known_hosts. The actionType read from the launching intent decides what a click
 * does: type 1 imports the file through SettingsImporter, refreshes every SshWidgetProvider widget
 * and closes the screen; type 2 opens a create-document picker. When the picker returns,
 * onActivityResult copies the file into the chosen document. selectedName carries the clicked file
 * from the click handler to that result.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nat.PCStartShutdownandMoreLite.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import app.settings.SettingsImporter;

public class LoadSettings extends AppCompatActivity {

    /**
     * Clicked file name without its extension; set in the click handler and read again when the
     * picker returns.
     */
    String selectedName ;

    /**
     * 1 means import and 2 means export; it is replaced in onCreate by the intent extra, which
     * defaults to 1.
     */
    Integer actionType = 1 ;

    // Storage Permissions
    static final Integer STORAGE_PERMISSION_REQUEST = 4;

    /**
     * Asks for the permission only when it is not already granted; both branches make the same
     * request with the given code.
     */
    private void requestStoragePermission(String permission, Integer requestCode) {
        // Runtime permission check
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {

                // Register the permission
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }

        }
    }


    SharedPreferences prefs ;

    final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            selectedName = v.getTag().toString() ;
                if(actionType == 1){

                    SettingsImporter.importSettingsFile(LoadSettings.this,selectedName);

                    // Redraws each placed SshWidgetProvider widget so it reflects the imported
                    // settings. Any exception is swallowed so that the toast and finish still
                    // happen.
                    try {
                        AppWidgetManager wm = AppWidgetManager.getInstance(getApplication());
                        ComponentName name = new ComponentName(getApplication(), SshWidgetProvider.class);

                        int[] ids = wm.getAppWidgetIds(name);
                        for (int appWidgetId : ids) {
                            SshWidgetProvider.updateWidget(LoadSettings.this, wm, appWidgetId);
                        }
                    } catch (Exception e){
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), "Saved Settings Loaded", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();

                    finish();
                }
                // Any actionType other than 1 or 2 makes a click do nothing.
                if(actionType == 2){

                    // The suggested document name is selectedName plus ".txt". Request code 10
                    // ties the picker's reply to onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TITLE, selectedName + ".txt");
                    setResult(Activity.RESULT_OK, intent);
                    startActivityForResult(intent,10);

                }

        }
    };


    /**
     * Builds one full-width button per regular file and places the whole list in the layout's
     * ScrollView. If external storage is not mounted, no list is added.
     */
    public void populateSettingsList(){

        LinearLayout fileList= new LinearLayout(this);
        fileList.setOrientation(LinearLayout.VERTICAL); //1 is for vertical orientation

        boolean externalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalStorageAvailable = true;
        }

        if(externalStorageAvailable) {

            //Sort the file list
            File[] files = getExternalFilesDir(null).listFiles();
            // File compares by pathname, so the buttons appear in alphabetical order of path.
            Arrays.sort(files);


            for (File pathname : files) {

                if(pathname.isFile()){

                    //Beware a kludge
                    int lastSlashIndex = pathname.getPath().toString().lastIndexOf("/");

                    String fileName = pathname.getPath().toString().substring(lastSlashIndex+1,pathname.getPath().toString().length());

                    // The SSH known-hosts cache lives in the same directory, but it is not a
                    // settings file.
                    if (!fileName.equals("known_hosts")) {

                        LinearLayout fileRow= new LinearLayout(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        fileRow.setLayoutParams(params);
                        Button fileButton = new Button(this);
                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        fileButton.setLayoutParams(buttonParams);

                        String buttonText ;

                        // Strip the ".txt" extension; a name of fewer than four characters is shown whole
                        buttonText = fileName.substring(0, fileName.length() < 4 ? fileName.length() : fileName.length() - 4);

                        // For "home.txt" the text is "home". The last four characters are dropped
                        // whatever they are, so "notes.cfg" also becomes "notes".
                        fileButton.setText(buttonText);
                        fileButton.setTextColor(Color.BLACK);
                        fileButton.setBackgroundResource(R.drawable.btn_load_deletebutton);

                        // The tag carries the shortened name to the click handler; the export path
                        // adds ".txt" back.
                        fileButton.setTag(buttonText);

                        fileButton.setOnClickListener(buttonClickListener);

                        fileRow.addView(fileButton,buttonParams);

                        fileList.addView(fileRow); //Add button to main linear layout

                    }


               }



            }

            // A ScrollView accepts only one direct child, so the list is added once, from
            // onCreate.
            ScrollView sv= (ScrollView) findViewById(R.id.scrollView);
            sv.addView(fileList);
        }



    }

    /**
     * Handles only the export picker's reply (code 10) when it succeeded and carries data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (resultCode == RESULT_OK && resultData != null) {
            if (requestCode == 10){
                Uri currentUri = null;
                try {
                    currentUri = resultData.getData();

                    // Export needs API 26 because it uses java.nio.file.Files. Older versions get
                    // an explanatory toast, and the screen stays open.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // Opens the picked document for writing and copies the selected file's
                        // bytes into it. try-with-resources closes both the stream and the
                        // descriptor, even on failure.
                        try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(currentUri, "w");
                             FileOutputStream fileOutputStream  = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {

                            Files.copy(new File(getExternalFilesDir(null) + "/" + selectedName + ".txt").toPath(),fileOutputStream);
                        }

                        Toast toast = Toast.makeText(getApplicationContext(), "File Exported", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        finish();

                     } else{

                        Toast toast = Toast.makeText(getApplicationContext(), "The export feature is only available on Android 8 " +
                                "and above. On older versions of Android you will need to copy files from the appropriate folders manually. " +
                                "Please see the help for more details.", Toast.LENGTH_SHORT);
                        toast.show();

                    }


                } catch (Exception e) {
                    // Any failure, such as a missing source file or a URI that cannot be opened,
                    // is shown in a toast, and the screen stays open.
                    Toast toast = Toast.makeText(LoadSettings.this, "Error Copying File " + e, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before populateSettingsList, which looks up the ScrollView in it.
        setContentView(R.layout.activity_load_settings);

        prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);


        populateSettingsList();

        requestStoragePermission(Manifest.permission.READ_EXTERNAL_STORAGE,STORAGE_PERMISSION_REQUEST);



        // Reading actionType after the list is built causes no problem, because the click handler
        // checks it only when a button is pressed.
        actionType = getIntent().getIntExtra("actiontotaketype",1);

        if(actionType == 2) {
            TextView guidanceText = (TextView) findViewById(R.id.exportguidancetv);
            guidanceText.setText("Choose a Config File to Export");
            guidanceText.setPadding(0,28,0,12);
            guidanceText.setGravity(Gravity.CENTER_HORIZONTAL);
            guidanceText.setTextSize(18f);
        }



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

        //noinspection SimplifiableIfStatement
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
     * Closes the screen without importing or exporting anything.
     */
    public void oncancelbuttonclick(View view) {
        finish();
    }


}
