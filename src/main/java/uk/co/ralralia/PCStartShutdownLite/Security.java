/*
 * Activity where the user sets the master password for the first time. If a flag in the
 * "natsappsettings" preferences asks for it, it also converts the stored per-button passwords from
 * the old DES form to AES under a key derived from that master password.
 * setmasterpasswordfirsttime validates the two entry fields, stores the KeyDeriver-encrypted
 * password, and only then calls reencryptPasswords, which reads the preferences field assigned
 * just before. onResume shows the EULA if needed and fills the explanatory text from the intent's
 * BLURB extra.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nat.PCStartShutdownandMoreLite.app.R;

import java.security.MessageDigest;
import java.util.Arrays;

import app.settings.AesCipher;
import app.settings.DesDecryptor;
import app.settings.EulaDialog;
import app.settings.KeyDeriver;

public class Security extends AppCompatActivity {
    SharedPreferences preferences;
    Boolean restoreDetected = false;

    public void reencryptPasswords()
    {
        // The conversion flag is removed and committed before any password is touched, so the
        // conversion is attempted once even if some buttons later fail.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("Theoldpasswordswillneedreencrypting");
        editor.commit();
        Integer numberOfButtons=0;
        String masterpwd = null;
        byte[] key = null;
        String decryptedvalue = null;
        // Without a stored button count, the count stays 0 and the loop below does nothing.
        if (preferences.contains("NumberOfButtons")){numberOfButtons=preferences.getInt("NumberOfButtons",1);}
        try {
            if (preferences.contains("MasterPassword")){masterpwd=preferences.getString("MasterPassword",null);}
            masterpwd = KeyDeriver.derive(masterpwd);
            // The stored master password goes through KeyDeriver.derive, then its UTF-8 bytes are
            // hashed with SHA-1, giving 20 bytes before the truncation below.
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            key = masterpwd.getBytes("UTF-8");
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16); // use only first 128 bit
        } catch (Exception ex){
            // the passwords are still processed with whatever key was derived
        }
        // Button ids run from 1 to numberOfButtons. With 3 buttons this touches PASSWORD1
        // through PASSWORD3.
        for (int tempid = 0; tempid < numberOfButtons; tempid++) {
            int buttonid = tempid + 1;
            String sname = Integer.toString(buttonid);
            try {
                String oldvalue = "";
                String secretkey = "PLACEHOLDER_DES_KEY";
                // A button with no stored password passes an empty string to the decryptor.
                if (preferences.contains("PASSWORD" + sname)){ oldvalue=preferences.getString("PASSWORD" + sname, "");}
                // decrypt with the old DES scheme, then re-encrypt with the master password key
                try {
                    DesDecryptor desDecryptor = new DesDecryptor();
                    // If this call throws, the button's stored value is left as it is.
                    decryptedvalue = desDecryptor.decrypt(secretkey, oldvalue);
                } catch (Exception e) {
                    continue;
                }
                // Each button's new value is committed on its own, so a failure on a later button
                // keeps earlier conversions. An exception from encryption is swallowed by the
                // outer catch, and the loop moves on to the next button.
                String encryptedvalue = AesCipher.encrypt(decryptedvalue, key);
                editor.putString("PASSWORD" + sname, encryptedvalue);
                editor.commit();
            } catch (Exception ex) {
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        Toolbar toolbar =findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#1B5469"));
    }

    @Override
    public void onResume (){
        super.onResume();
        EulaDialog eulaDialog = new EulaDialog(this);
        eulaDialog.showEulaIfNeeded();
        String blurb = getIntent().getStringExtra("BLURB");
        TextView bt = (TextView)findViewById(R.id.textView21);
        bt.setText(blurb);
        // getBoolean yields false when the RestoreDetected extra is absent, but the intent must
        // carry some extras bundle.
        restoreDetected=getIntent().getExtras().getBoolean("RestoreDetected");
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    public void setmasterpasswordfirsttime (View v) {
        EditText p1 = (EditText) findViewById(R.id.password1);
        EditText p2 = (EditText) findViewById(R.id.password2);
        String spass1 = p1.getText().toString();
        String spass2 = p2.getText().toString();
        // The length test runs first and checks only the first field, so a 3-character entry
        // reports the length error even if the two fields also differ.
        if (spass1.length() < 4) {
            TextView te = (TextView) findViewById(R.id.errortextview);
            te.setText("Error: Password needs to be between 4 and 16 characters!");
        } else if (spass1.equals(spass2)) {
            TextView te = (TextView) findViewById(R.id.errortextview);
            te.setText("Saving and encrypting your data... Please wait...");
            try {
                KeyDeriver.prepare();
                // The stored MasterPassword is the KeyDeriver-encrypted text, produced after
                // KeyDeriver.prepare. reencryptPasswords later feeds that stored text to
                // KeyDeriver.derive.
                spass1 = KeyDeriver.encrypt(spass1);
                preferences = getSharedPreferences("natsappsettings", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("MasterPassword", spass1);
                editor.commit();
                Toast toast = Toast.makeText(getApplicationContext(), "Master Password Set!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                if (preferences.contains("Theoldpasswordswillneedreencrypting")) {
                    reencryptPasswords();
                }
                // The activity closes only on success; any Throwable keeps it open and shows the
                // exception's message.
                finish();
            } catch (Throwable e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else {
            TextView te = (TextView) findViewById(R.id.errortextview);
            te.setText("Error: Passwords do not match!");
        }


    }
}
