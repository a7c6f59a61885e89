/*
 * Lets a user pick a four-character PIN, checks it against a confirmation field, stores it through
 * Settings under the key "PIN", then opens MainActivity. The continue button and the done/enter
 * action on the confirmation field both run createAccount, while a text watcher moves focus
 * forward once the first field is full.
 */
package ro.dorrovia.broker24.view.activity;

import android.content.Intent;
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

public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText pinText;
    private EditText pinConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        setTitle("Cont nou");
        pinText = findViewById(R.id.pin);
        pinConfirm = findViewById(R.id.pin_confirm);
        findViewById(R.id.continue_button).setOnClickListener(this);
        pinConfirm.setOnEditorActionListener(this);
        pinText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than three characters means the PIN field is full, so focus jumps to the
                // confirmation field; this fires on every change past that length, not only the
                // fourth keystroke.
                if (s.length() > 3) {
                    pinConfirm.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stops at the first failing check, marking that field with an error and focusing it; only
     * when both pass is the PIN written and this screen finished, so back from MainActivity will
     * not return here.
     */
    private void createAccount() {
        String pin = pinText.getText().toString();
        String pinConf = pinConfirm.getText().toString();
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
        Main.get(Settings.class).putString("PIN", pin);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_button:
                createAccount();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts both a hardware enter key-down and the soft keyboard's done action; returning
        // false leaves the event to default handling.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
            createAccount();
        }
        return false;
    }
}
