package uk.co.ralralia.PCStartShutdownLite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nat.PCStartShutdownandMoreLite.app.R;

/**
 * Edits the look that the main screen reads: title, text sizes, row spacing and lines, and the
 * background, text, label and line colours. Nothing is stored until Save.
 */
public class Appearance extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * null when no custom background colour is set, so the theme's wallpaper shows.
     */
    Integer backgroundColor;
    int textColor;
    int labelTextColor;
    int lineColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appearance);
        prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);

        // The defaults are the ones MainActivity2 falls back on.
        ((EditText) findViewById(R.id.customtitle)).setText(prefs.getString("CUSTOMTITLE", ""));
        ((EditText) findViewById(R.id.labeltextsize)).setText(Integer.toString(prefs.getInt("labeltextsize", 20)));
        ((EditText) findViewById(R.id.buttontextsize)).setText(Integer.toString(prefs.getInt("buttontextsize", 14)));
        ((EditText) findViewById(R.id.outputtextsize)).setText(Integer.toString(prefs.getInt("outputtextsize", 0)));
        ((CheckBox) findViewById(R.id.addspacecheckbox)).setChecked(prefs.getBoolean("ADDSPACEBETWEENROWS", false));
        ((CheckBox) findViewById(R.id.addlinecheckbox)).setChecked(prefs.getBoolean("ADDLINEBETWEENROWS", false));

        backgroundColor = prefs.contains("BACKGROUNDCOLOR") ? prefs.getInt("BACKGROUNDCOLOR", 0) : null;
        textColor = prefs.getInt("TEXTCOLOR", Color.parseColor("#FFFFFF"));
        labelTextColor = prefs.getInt("LABELTEXTCOLOR", Color.parseColor("#33A7CE"));
        lineColor = prefs.getInt("LINECOLOR", Color.parseColor("#2A8CAF"));

        if (backgroundColor != null) {
            findViewById(R.id.backgroundcolorbutton).setBackgroundColor(backgroundColor);
        }
        findViewById(R.id.textcolorbutton).setBackgroundColor(textColor);
        findViewById(R.id.labeltextcolorbutton).setBackgroundColor(labelTextColor);
        findViewById(R.id.linecolorbutton).setBackgroundColor(lineColor);
    }

    /**
     * Opens the colour picker for the tapped colour button; OK keeps the colour and shows it on
     * the button.
     */
    public void pickcolor(final View view) {
        final int id = view.getId();
        int initialColor = id == R.id.textcolorbutton ? textColor : id == R.id.labeltextcolorbutton ? labelTextColor
                : id == R.id.linecolorbutton ? lineColor : backgroundColor == null ? Color.WHITE : backgroundColor;
        new ColorPickerDialog(this, initialColor, new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                if (id == R.id.textcolorbutton) {
                    textColor = color;
                } else if (id == R.id.labeltextcolorbutton) {
                    labelTextColor = color;
                } else if (id == R.id.linecolorbutton) {
                    lineColor = color;
                } else {
                    backgroundColor = color;
                }
                view.setBackgroundColor(color);
            }
        }).show();
    }

    public void clearbackgroundcolor(View view) {
        backgroundColor = null;
        findViewById(R.id.backgroundcolorbutton).setBackgroundColor(Color.LTGRAY);
    }

    public void save(View view) {
        int labelSize;
        int buttonSize;
        int outputSize;
        try {
            labelSize = Integer.parseInt(((EditText) findViewById(R.id.labeltextsize)).getText().toString());
            buttonSize = Integer.parseInt(((EditText) findViewById(R.id.buttontextsize)).getText().toString());
            outputSize = Integer.parseInt(((EditText) findViewById(R.id.outputtextsize)).getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(), "Text sizes must be whole numbers", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        String title = ((EditText) findViewById(R.id.customtitle)).getText().toString();
        if (title.length() > 0) {
            editor.putString("CUSTOMTITLE", title);
        } else {
            editor.remove("CUSTOMTITLE");
        }
        editor.putInt("labeltextsize", labelSize);
        editor.putInt("buttontextsize", buttonSize);
        editor.putInt("outputtextsize", outputSize);
        editor.putBoolean("ADDSPACEBETWEENROWS", ((CheckBox) findViewById(R.id.addspacecheckbox)).isChecked());
        editor.putBoolean("ADDLINEBETWEENROWS", ((CheckBox) findViewById(R.id.addlinecheckbox)).isChecked());
        if (backgroundColor != null) {
            editor.putInt("BACKGROUNDCOLOR", backgroundColor);
        } else {
            editor.remove("BACKGROUNDCOLOR");
        }
        editor.putInt("TEXTCOLOR", textColor);
        editor.putInt("LABELTEXTCOLOR", labelTextColor);
        editor.putInt("LINECOLOR", lineColor);
        editor.commit();
        finish();
    }

    public void onclickclose(View view) {
        finish();
    }
}
