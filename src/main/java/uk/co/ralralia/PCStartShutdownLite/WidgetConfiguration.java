package uk.co.ralralia.PCStartShutdownLite;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nat.PCStartShutdownandMoreLite.app.R;

/**
 * Opens when a widget is placed: the user picks the button the widget runs.
 */
public class WidgetConfiguration extends AppCompatActivity {

    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            WidgetStateStore.saveLink(WidgetConfiguration.this, widgetId, (Integer) v.getTag());
            SshWidgetProvider.updateWidget(WidgetConfiguration.this, AppWidgetManager.getInstance(WidgetConfiguration.this), widgetId);
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Backing out leaves the widget unplaced.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_load_settings);
        ((TextView) findViewById(R.id.exportguidancetv)).setText("Choose the Button for this Widget");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        SharedPreferences prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int numberOfButtons = prefs.getInt("NumberOfButtons", 1);
        for (int button = 1; button <= numberOfButtons; button++) {
            Button buttonChoice = new Button(this);
            buttonChoice.setText(button + ": " + prefs.getString("BTNTEXT" + button, "New Btn"));
            buttonChoice.setTextColor(Color.BLACK);
            buttonChoice.setBackgroundResource(R.drawable.btn_load_deletebutton);
            buttonChoice.setTag(button);
            buttonChoice.setOnClickListener(buttonClickListener);
            list.addView(buttonChoice, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((ScrollView) findViewById(R.id.scrollView)).addView(list);
    }

    public void oncancelbuttonclick(View view) {
        finish();
    }
}
