package uk.co.ralralia.PCStartShutdownLite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nat.PCStartShutdownandMoreLite.app.R;

import java.security.MessageDigest;
import java.util.Arrays;

import app.settings.AesCipher;
import app.settings.KeyDeriver;

/**
 * Replaces the master password after checking the current one. Every stored button password is
 * re-encrypted from the old AES key to the new one, so the buttons keep working.
 */
public class ChangeMasterPassword extends AppCompatActivity {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_master_password);
        prefs = getSharedPreferences("natsappsettings", Context.MODE_PRIVATE);
    }

    /**
     * The AES key built as everywhere in the app: SHA-1 of the plain master password, first 16
     * bytes.
     */
    private static byte[] aesKey(String masterPassword) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        return Arrays.copyOf(sha.digest(masterPassword.getBytes("UTF-8")), 16);
    }

    public void changemasterpassword(View view) {
        String current = ((EditText) findViewById(R.id.currentpassword)).getText().toString();
        String pass1 = ((EditText) findViewById(R.id.password1)).getText().toString();
        String pass2 = ((EditText) findViewById(R.id.password2)).getText().toString();
        TextView error = (TextView) findViewById(R.id.errortextview);

        String oldMasterPassword;
        try {
            oldMasterPassword = KeyDeriver.derive(prefs.getString("MasterPassword", null));
        } catch (Exception e) {
            error.setText("Error: The stored master password could not be read.");
            return;
        }
        if (!oldMasterPassword.equals(current)) {
            error.setText("Error: The current master password is not correct!");
        } else if (pass1.length() < 4 || pass1.length() > 16) {
            error.setText("Error: Password needs to be between 4 and 16 characters!");
        } else if (!pass1.equals(pass2)) {
            error.setText("Error: Passwords do not match!");
        } else {
            try {
                byte[] oldKey = aesKey(oldMasterPassword);
                byte[] newKey = aesKey(pass1);
                SharedPreferences.Editor editor = prefs.edit();
                int numberOfButtons = prefs.getInt("NumberOfButtons", 1);
                for (int button = 1; button <= numberOfButtons; button++) {
                    String stored = prefs.getString("PASSWORD" + button, null);
                    try {
                        editor.putString("PASSWORD" + button, AesCipher.encrypt(AesCipher.decrypt(stored, oldKey), newKey));
                    } catch (Exception e) {
                        // a button without a readable password keeps what it has
                    }
                }
                editor.putString("MasterPassword", KeyDeriver.encrypt(pass1));
                editor.commit();
            } catch (Exception e) {
                error.setText("Error: " + e.getMessage());
                return;
            }
            Toast toast = Toast.makeText(getApplicationContext(), "Master Password Changed!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            finish();
        }
    }

    public void onclickclose(View view) {
        finish();
    }
}
