/*
 * Entry screen that chooses between creating an account and logging in, based on whether a PIN is
 * stored under "PIN". With no PIN only the text and continue path are shown; otherwise the PIN
 * field is shown and login compares the typed PIN with the stored one before opening MainActivity.
 */
package ro.dorrovia.broker24.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.components.Settings;
import ro.dorrovia.broker24.dependencies.Main;

public class StartActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText pinText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        View txt = findViewById(R.id.text);
        View layout = findViewById(R.id.pin_layout);
        pinText = findViewById(R.id.pin);
        String p = Main.get(Settings.class).getString("PIN", "");
        // An empty stored value is treated as no account yet, so the PIN layout is hidden and the
        // text shown.
        if (p.equals("")) {
            layout.setVisibility(View.GONE);
            txt.setVisibility(View.VISIBLE);
        } else {
            txt.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.continue_button).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        pinText.setOnEditorActionListener(this);
    }

    private void login() {
        String p = pinText.getText().toString();
        String ps = Main.get(Settings.class).getString("PIN", "");
        // Empty input is rejected first with its own message, so a blank entry never reaches the
        // comparison.
        if (p.equals("")) {
            pinText.setError("Va rugam sa sepcificati PIN-ul");
            pinText.requestFocus();
            return;
        }
        if (!p.equals(ps)) {
            pinText.setError("PIN gresit");
            pinText.requestFocus();
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();

    }

    @Override
    public void onClick(View v) {
        // Continue leads to account creation, and the other registered click, the login button,
        // runs login; both paths finish this screen so back will not return to it.
        if (v.getId() == R.id.continue_button) {
            startActivity(new Intent(this, CreateAccountActivity.class));
            finish();
        } else {
            login();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
            login();
        }
        return false;
    }
}
