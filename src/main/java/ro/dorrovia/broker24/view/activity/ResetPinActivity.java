/*
 * Changes the stored PIN after the user proves they know the current one. The current PIN, new PIN
 * and confirmation fields are filled in that order, with text watchers pushing focus forward once
 * a field reaches four characters. The continue button and the done/enter action on the
 * confirmation field both run savePin; any other click closes the screen without saving.
 */
package ro.dorrovia.broker24.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.components.Settings;
import ro.dorrovia.broker24.dependencies.Main;

public class ResetPinActivity extends AppCompatActivity implements TextView.OnEditorActionListener, View.OnClickListener {

    private EditText pinText;
    private EditText pinConfirm;
    private EditText currentPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pin_layout);
        setTitle("Modifica PIN");
        pinText = findViewById(R.id.pin);
        pinConfirm = findViewById(R.id.pin_confirm);
        currentPin = findViewById(R.id.current_pin);
        findViewById(R.id.continue_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        pinConfirm.setOnEditorActionListener(this);
        currentPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the current PIN has four or more characters focus moves on to the new PIN
                // field.
                if (s.length() > 3) {
                    pinText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pinText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 3) {
                    pinConfirm.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void savePin() {
        // The stored PIN is read first so the typed one can be compared with it; for example
        // stored "1234" and typed "1243" ends at the wrong-PIN error.
        String p = Main.get(Settings.class).getString("PIN", "");
        String cp = currentPin.getText().toString();
        // An empty entry gets its own message before the comparison, so a blank field never passes
        // even when the stored value is empty.
        if (cp.equals("")) {
            currentPin.setError("Va rugam sa specificati PIN-ul");
            currentPin.requestFocus();
            return;
        }
        if (!cp.equals(p)) {
            currentPin.setError("PIN gresit");
            currentPin.requestFocus();
            return;
        }
        String pin = pinText.getText().toString();
        String pinConf = pinConfirm.getText().toString();
        // Same rules as account creation: exactly four characters, then an exact match with the
        // confirmation, stopping at the first failure.
        if (pin.length() != 4) {
            pinText.setError("PIN-ul trebuie sa contine 4 cifre");
            pinText.requestFocus();
            return;
        }
        if (!pin.equals(pinConf)) {
            pinConfirm.setError("Va rugam sa confirmati PIN-ul introdus");
            pinConfirm.requestFocus();
            return;
        }
        // Overwrites the old value under "PIN" and returns to the previous screen; nothing is
        // written if any check failed.
        Main.get(Settings.class).putString("PIN", pin);
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
            savePin();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continue_button) {
            savePin();
        } else {
            // The only other registered view is the cancel button, so this leaves without saving.
            finish();
        }
    }
}
