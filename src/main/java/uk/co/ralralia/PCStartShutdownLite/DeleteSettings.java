package uk.co.ralralia.PCStartShutdownLite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nat.PCStartShutdownandMoreLite.app.R;

import java.io.File;
import java.util.Arrays;

/**
 * Lists one kind of file as buttons, the way LoadSettings does, and deletes the tapped one after
 * Yes. filetypetodelete: 1 config files, 2 key files, 3 pictures.
 */
public class DeleteSettings extends AppCompatActivity {

    Integer fileType = 1;

    final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final File file = (File) v.getTag();
            new AlertDialog.Builder(DeleteSettings.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Delete Confirmation")
                    .setMessage("Are you sure you want to delete " + file.getName() + "?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (file.delete()) {
                                // A config file is listed in the main screen's drawer too.
                                if (fileType == 1) {
                                    getSharedPreferences("natsappsettings", Context.MODE_PRIVATE).edit()
                                            .putBoolean("NAVDrawerneedsupdating", true).commit();
                                }
                                Toast.makeText(getApplicationContext(), "File Deleted", Toast.LENGTH_SHORT).show();
                            }
                            populateFileList();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    };

    File folder() {
        File dir = getExternalFilesDir(null);
        return fileType == 2 ? new File(dir, "keyfiles") : fileType == 3 ? new File(dir, "pictures") : dir;
    }

    public void populateFileList() {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        File[] files = folder().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                // known_hosts is the SSH host key cache, not a config file.
                if (file.isFile() && !file.getName().equals("known_hosts")) {
                    Button button = new Button(this);
                    button.setText(file.getName());
                    button.setTextColor(Color.BLACK);
                    button.setBackgroundResource(R.drawable.btn_load_deletebutton);
                    button.setTag(file);
                    button.setOnClickListener(buttonClickListener);
                    list.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
        sv.removeAllViews();
        sv.addView(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_settings);
        fileType = getIntent().getIntExtra("filetypetodelete", 1);
        TextView heading = (TextView) findViewById(R.id.exportguidancetv);
        heading.setText(fileType == 2 ? "Choose a Key File to Delete" : fileType == 3 ? "Choose a Picture to Delete" : "Choose a Config File to Delete");
        heading.setGravity(Gravity.CENTER_HORIZONTAL);
        populateFileList();
    }

    public void oncancelbuttonclick(View view) {
        finish();
    }
}
