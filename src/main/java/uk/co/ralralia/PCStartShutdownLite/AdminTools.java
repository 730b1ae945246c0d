package uk.co.ralralia.PCStartShutdownLite;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nat.PCStartShutdownandMoreLite.app.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * Shows what natsappsettings holds, one key = value line each, for app support to read.
 */
public class AdminTools extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_settings);
        ((TextView) findViewById(R.id.exportguidancetv)).setText("Stored Settings");

        StringBuilder lines = new StringBuilder();
        Map<String, ?> stored = new TreeMap<>(getSharedPreferences("natsappsettings", Context.MODE_PRIVATE).getAll());
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            lines.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        TextView text = new TextView(this);
        text.setText(lines);
        text.setTextIsSelectable(true);
        ((ScrollView) findViewById(R.id.scrollView)).addView(text);
    }

    public void oncancelbuttonclick(View view) {
        finish();
    }
}
