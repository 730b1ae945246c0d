/*
 * Lets the user pick a theme from a spinner and previews it on a palette and two sample buttons.
 * On save it writes the theme's colours and flags to the "natsappsettings" preferences. Two check
 * boxes, which uncheck each other, can also recolour every visible button to the theme's first or
 * second sample colour. applyTheme drives the preview from spinner selections, skipping the first
 * one after onCreate. save reads the same spinner text and check boxes, commits the theme keys,
 * rewrites the BTNCOLOR entries and closes the activity.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nat.PCStartShutdownandMoreLite.app.R;

public class Themes extends AppCompatActivity {
    /**
     * Set by onCreate and cleared by the first spinner callback. applyTheme unboxes it, so it must
     * be assigned before any call.
     */
    Boolean skipNextApply;

    public void checkbox1click (View view) {
        CheckBox cb1 = (CheckBox)findViewById(R.id.button1checkbox);
        CheckBox cb2 = (CheckBox)findViewById(R.id.button2checkbox);
        // Checking one box clears the other, and unchecking leaves both clear, so clicks leave at
        // most one recolour option active.
        if (cb1.isChecked()) {cb2.setChecked(false);}
    }

    public void checkbox2click (View view) {
        CheckBox cb1 = (CheckBox)findViewById(R.id.button1checkbox);
        CheckBox cb2 = (CheckBox)findViewById(R.id.button2checkbox);
        if (cb2.isChecked()) {cb1.setChecked(false);}
    }

    public void applyTheme() {
        // The skipped call is the spinner reporting its initial selection, so opening the screen
        // keeps the preview the layout draws. Each later selection redraws it.
        if (skipNextApply) {skipNextApply=false;} else {
            Spinner themeSpinner = findViewById(R.id.themechooser);
            // getSelectedItem().toString() gives the spinner entry's text, which both applyTheme
            // and save match against the theme names.
            String theme = themeSpinner.getSelectedItem().toString();
            TextView paletteView = (TextView) findViewById(R.id.PaletteColour);
            Button button1 = (Button)findViewById(R.id.themebut1);
            Button button2 = (Button)findViewById(R.id.themebut2);
            CheckBox cb1 = (CheckBox)findViewById(R.id.button1checkbox);
            CheckBox cb2 = (CheckBox)findViewById(R.id.button2checkbox);
            // Any name not listed, including "Default", falls to the default case. The button
            // labels and check box texts name the same colours that save writes for that theme,
            // e.g. Moss shows Green and Off White, matching save's "Green" and "Off White".
            switch (theme) {
                case "Vibrant":
                    paletteView.setBackgroundResource(R.drawable.palettevibrant);
                    button1.setBackgroundResource(R.drawable.btn_orangebutton);
                    button1.setTextColor(Color.parseColor("#FFFFFF"));
                    button1.setText("Orange");
                    button2.setTextColor(Color.parseColor("#FFFFFF"));
                    button2.setBackgroundResource(R.drawable.btn_tealbutton);
                    button2.setText("Teal");
                    cb1.setText("Convert all your button colours to Orange");
                    cb2.setText("Convert all your button colours to Teal");
                    break;
                case "Moss":
                    paletteView.setBackgroundResource(R.drawable.palettemoss);
                    button1.setBackgroundResource(R.drawable.btn_greenbutton);
                    button1.setTextColor(Color.parseColor("#FFFFFF"));
                    button1.setText("Green");
                    button2.setBackgroundResource(R.drawable.btn_whitebutton);
                    // Off White is the only sample whose text is not white. It uses the same
                    // #839681 that save stores as TEXTCOLOR for Moss when the second box is
                    // checked.
                    button2.setText("Off White"); button2.setTextColor(Color.parseColor("#839681"));
                    cb1.setText("Convert all your button colours to Green");
                    cb2.setText("Convert all your button colours to Off White");
                    break;
                case "Simple":
                    // Simple shares the dark palette drawable with Darkish.
                    paletteView.setBackgroundResource(R.drawable.palettedark);
                    button1.setBackgroundResource(R.drawable.btn_orangebutton);
                    button1.setText("Orange");
                    button1.setTextColor(Color.parseColor("#FFFFFF"));
                    button2.setBackgroundResource(R.drawable.btn_purplebutton);
                    button2.setText("Purple");
                    button2.setTextColor(Color.parseColor("#FFFFFF"));
                    cb1.setText("Convert all your button colours to Orange");
                    cb2.setText("Convert all your button colours to Purple");
                    break;
                case "Darkish":
                    paletteView.setBackgroundResource(R.drawable.palettedark);
                    button1.setBackgroundResource(R.drawable.btn_purplebutton);
                    button1.setText("Purple");
                    button1.setTextColor(Color.parseColor("#FFFFFF"));
                    button2.setBackgroundResource(R.drawable.btn_orangebutton);
                    button2.setText("Orange");
                    button2.setTextColor(Color.parseColor("#FFFFFF"));
                    cb1.setText("Convert all your button colours to Purple");
                    cb2.setText("Convert all your button colours to Orange");
                    break;
                default:
                    paletteView.setBackgroundResource(R.drawable.palettedefault);
                    button1.setBackgroundResource(R.drawable.btn_defaultbutton);
                    button1.setText("Default");
                    button1.setTextColor(Color.parseColor("#FFFFFF"));
                    button2.setBackgroundResource(R.drawable.btn_bluebutton);
                    button2.setText("Blue");
                    button2.setTextColor(Color.parseColor("#FFFFFF"));
                    cb1.setText("Convert all your button colours to Default");
                    cb2.setText("Convert all your button colours to solid Blue");
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);

        // The flag is set before the listener is attached, so the spinner's first selection
        // callback only clears it.
        skipNextApply=true;
        Spinner spinner=(Spinner)findViewById(R.id.themechooser);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                applyTheme();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
    }
    public void onclickclose (View v) {
        finish();
    }


    public void save (View v) {
        SharedPreferences prefs = getSharedPreferences("natsappsettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Spinner themeSpinner = findViewById(R.id.themechooser);
        String theme = themeSpinner.getSelectedItem().toString();
        CheckBox cb1 = (CheckBox)findViewById(R.id.button1checkbox);
        CheckBox cb2 = (CheckBox)findViewById(R.id.button2checkbox);
        // Each named theme writes TEXTCOLOR, LABELTEXTCOLOR, LINECOLOR and both row flags. All but
        // Simple remove the explicit action-bar and background colours and select numbered assets
        // instead: Default 1, Moss 2, Vibrant 3, Darkish 4. Simple stores explicit colours and
        // leaves the numbered keys as they were.
        switch (theme)
        {
            case "Vibrant":
                editor.remove("ACTIONBARCOLOR");  editor.remove("BACKGROUNDCOLOR");
                editor.putInt("USEACTIONBARNO",3); editor.putInt("USEWALLPAPERNUMBER",3);
                editor.putInt("TEXTCOLOR", Color.parseColor("#FFFFFF"));
                editor.putInt("LABELTEXTCOLOR", Color.parseColor("#F9672B"));
                editor.putInt("LINECOLOR", Color.parseColor("#FFAA01"));
                editor.putBoolean("ADDLINEBETWEENROWS",false);
                editor.putBoolean("ADDSPACEBETWEENROWS",false);
                break;
            case "Moss":
                editor.remove("ACTIONBARCOLOR");  editor.remove("BACKGROUNDCOLOR");
                editor.putInt("USEACTIONBARNO",2); editor.putInt("USEWALLPAPERNUMBER",2);
                // Moss text follows the chosen button colour: with the second box checked (Off
                // White buttons) it gets #839681, otherwise white.
                if (cb2.isChecked()) {editor.putInt("TEXTCOLOR", Color.parseColor("#839681")); }
                else {editor.putInt("TEXTCOLOR", Color.parseColor("#FFFFFF")); }
                editor.putInt("LABELTEXTCOLOR", Color.parseColor("#FFFFFF"));
                editor.putInt("LINECOLOR", Color.parseColor("#DDE7DA"));
                editor.putBoolean("ADDLINEBETWEENROWS",false);
                editor.putBoolean("ADDSPACEBETWEENROWS",false);
                break;
            case "Simple":
                editor.putInt("ACTIONBARCOLOR", Color.parseColor("#94A2AF"));
                editor.putInt("BACKGROUNDCOLOR", Color.parseColor("#BDCEDE"));
                editor.putInt("TEXTCOLOR", Color.parseColor("#195F90"));
                editor.putInt("LABELTEXTCOLOR", Color.parseColor("#FFFFFF"));
                editor.putInt("LINECOLOR", Color.parseColor("#F8F3F7"));
                editor.putBoolean("ADDLINEBETWEENROWS",true);
                editor.putBoolean("ADDSPACEBETWEENROWS",true);
                break;
            case "Darkish":
                editor.remove("ACTIONBARCOLOR");  editor.remove("BACKGROUNDCOLOR");
                editor.putInt("USEACTIONBARNO",4); editor.putInt("USEWALLPAPERNUMBER",4);
                editor.putInt("TEXTCOLOR", Color.parseColor("#FF934D"));
                editor.putInt("LABELTEXTCOLOR", Color.parseColor("#FFFFFF"));
                editor.putInt("LINECOLOR", Color.parseColor("#A86034"));
                editor.putBoolean("ADDLINEBETWEENROWS",false);
                editor.putBoolean("ADDSPACEBETWEENROWS",false);
                break;
            case "Default":
                editor.remove("ACTIONBARCOLOR");  editor.remove("BACKGROUNDCOLOR");
                editor.putInt("USEACTIONBARNO",1); editor.putInt("USEWALLPAPERNUMBER",1);
                editor.putInt("TEXTCOLOR", Color.parseColor("#FFFFFF"));
                editor.putInt("LABELTEXTCOLOR", Color.parseColor("#33A7CE"));
                editor.putInt("LINECOLOR", Color.parseColor("#2A8CAF"));
                editor.putBoolean("ADDLINEBETWEENROWS",false);
                editor.putBoolean("ADDSPACEBETWEENROWS",false);
                break;
            default:
                // An unrecognised theme name clears the colour and wallpaper keys, leaving
                // LABELTEXTCOLOR, USEACTIONBARNO and the row flags untouched.
                editor.remove("ACTIONBARCOLOR");  editor.remove("BACKGROUNDCOLOR");
                editor.remove("USEWALLPAPERNUMBER");
                editor.remove("TEXTCOLOR");
                editor.remove("LINECOLOR");
                break;
        }
        // The theme keys are committed before the button loops, which reuse the same editor for
        // the BTNCOLOR entries.
        editor.commit();

        Integer numberOfButtons = 1;
        // Here the count defaults to 1, so with no stored count only BTNCOLOR1 is considered.
        if (prefs.contains("NumberOfButtons")){ numberOfButtons=prefs.getInt("NumberOfButtons",1);}

        // Buttons are numbered 1 to numberOfButtons. A button whose BTNCOLOR is "Invisible" is
        // left alone, and a missing entry counts as "Default" and is rewritten. For example, three
        // buttons with BTNCOLOR2 = "Invisible" under Vibrant get BTNCOLOR1 and BTNCOLOR3 set to
        // "Orange".
        if( cb1.isChecked() )
        {
            for (int tempid = 0; tempid <numberOfButtons; tempid++ ) {
            int buttonid = tempid + 1;
            String sname = Integer.toString(buttonid);
            String btncolor = "Default";
            if (prefs.contains("BTNCOLOR" + sname)){btncolor=prefs.getString("BTNCOLOR" + sname,"Default");}
            if (btncolor.equals("Invisible")) { }
            else {
                    // Simple has no case here, so its buttons keep their colours even with the box
                    // checked.
                    switch (theme) {
                        case "Vibrant":
                            editor.putString("BTNCOLOR" + buttonid, "Orange");
                            break;
                        case "Moss":
                            editor.putString("BTNCOLOR" + buttonid, "Green");
                            break;
                        case "Darkish":
                            editor.putString("BTNCOLOR" + buttonid, "Purple");
                            break;
                        case "Default":
                            editor.putString("BTNCOLOR" + buttonid, "Default");
                            break;
                    }
                }
                // Each button's change is committed inside the loop, as soon as it is made.
                editor.commit();
            }  } // end for loop and end of check box one checked

        // This loop applies the theme's second sample colour with the same Invisible and
        // missing-entry rules. It runs after the first loop, so its values would replace the first
        // loop's for any button both touch.
        if( cb2.isChecked() )
            {
                for (int tempid = 0; tempid <numberOfButtons; tempid++ ) {
                int buttonid = tempid + 1;
                String sname = Integer.toString(buttonid);
                String btncolor = "Default";
                if (prefs.contains("BTNCOLOR" + sname)) {
                    btncolor = prefs.getString("BTNCOLOR" + sname, "Default");
                }
                if (btncolor.equals("Invisible")) {
                } else {
                    switch (theme) {
                        case "Vibrant":
                            editor.putString("BTNCOLOR" + buttonid, "Teal");
                            break;
                        case "Moss":
                            editor.putString("BTNCOLOR" + buttonid, "Off White");
                            break;
                        case "Darkish":
                            editor.putString("BTNCOLOR" + buttonid, "Orange");
                            break;
                        case "Default":
                            editor.putString("BTNCOLOR" + buttonid, "Blue");
                            break;
                    }
                }
                editor.commit();
            }
        }
        // The activity closes after saving whether or not any button colours changed.
        finish();
    }
}
