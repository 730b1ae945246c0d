/*
 * Builds a full-screen alert dialog that lists, by name and in sorted order, the readable files
 * (not subdirectories) of one directory, under a Close button. Picking a name turns it back into a
 * File in the listed directory, passes it to any listener set through setFileListener, and closes
 * the dialog. The listing is built once in the constructor. Callers chain setFileListener and then
 * call show, and the listener is read at click time.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import app.settings.AssetImageCopier;

public class FileBrowserDialog {
    private final Activity activity;
    private ListView listView;
    /**
     * Nothing in this class reassigns it, so loadFiles accepts every readable file. When non-null,
     * the lower-cased name must end with it, so ".png" would accept "Photo.PNG".
     */
    private String extensionFilter = null;
    private OnFileSelectedListener fileListener;
    private File directory;
    private Dialog dialog;


    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };


    public FileBrowserDialog(File dir, String title, String blurb, Activity activity) {
        this.activity = activity;
        // A missing directory triggers creation of the app's storage folders before the listing.
        // loadFiles checks existence again and leaves the list without an adapter if the directory
        // is still absent.
        if (!dir.exists())
        {
            AssetImageCopier.createStorageDirs(activity);
        }
        AlertDialog.Builder fileDialog = new AlertDialog.Builder(activity);
        fileDialog.setTitle(title);
        fileDialog.setMessage(blurb);
        listView = new ListView(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                String item = (String) listView.getItemAtPosition(position);

                // The list item is a bare name; childFile resolves it against the directory that
                // loadFiles recorded.
                File file = childFile(item);
                if (fileListener != null)
                    fileListener.onFileSelected(file);
                dialog.dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button closeButton = new Button(activity);
        closeButton.setOnClickListener(closeClickListener);
        closeButton.setText("Close");
        layout.addView(closeButton);
        layout.addView(listView);
        fileDialog.setView(layout);
        dialog = fileDialog.create();
        // The window size is set after create so the dialog fills the screen instead of wrapping
        // the list.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadFiles(dir);
    }

    private File childFile(String name) {
        return new File(directory, name);
    }

    private void loadFiles(File dir) {
        try {
            directory = dir;
            if (dir.exists()) {
                // listFiles returns null if the directory can't be read. files.length then throws,
                // and the catch below shows the permission toast instead of a list.
                File[] files = dir.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File file) {
                        if (file.isDirectory())
                            return false;
                        if (!file.canRead())
                            return false;
                        if (extensionFilter == null)
                            return true;
                        return file.getName().toLowerCase().endsWith(extensionFilter);
                    }
                });
                String[] names = new String[files.length];
                // Sorting the File objects before copying names keeps the displayed names in
                // File's natural path order.
                Arrays.sort(files);
                int i = 0;
                for (File file : files)
                    names[i++] = file.getName();
                ArrayAdapter<String> fileAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names);
                listView.setAdapter(fileAdapter);
            }
        } catch (Exception e){
            Toast.makeText(activity, "There has been an error. If you are using Android 6 or above please check the app has rights to read from the filesystem.", Toast.LENGTH_LONG).show();
        }
    }
    public FileBrowserDialog setFileListener(OnFileSelectedListener fileListener) {
        this.fileListener = fileListener;
        return this;
    }
    public void show() {

        dialog.show();
    }


    public interface OnFileSelectedListener {
        void onFileSelected(File file);
    }
}
