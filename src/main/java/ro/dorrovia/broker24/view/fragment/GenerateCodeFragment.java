/*
 * Shows a time-based 8-digit code for one broker instance with a countdown of the seconds it stays
 * valid, and regenerates it when the countdown ends. onCreate reads the arguments, onViewCreated
 * binds the two text views, and onActivityCreated saves a history entry, generates the first code
 * and enables long-press copying. Each call to generateCode starts a new CountDownTimer whose
 * onFinish calls generateCode again. closeCounter cancels the timer and nulls the field, which
 * ends the cycle on destroy or configuration change.
 */
package ro.dorrovia.broker24.view.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.database.HistoryDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.History;
import ro.dorrovia.broker24.utils.CodeGenerator;
import ro.dorrovia.broker24.utils.LOG;

public class GenerateCodeFragment extends Fragment {
    private String name;

    private String instance;

    private String date;

    private TextView codeView;

    private TextView chronometer;

    private String code;

    private int counter;

    private CountDownTimer countDownTimer;

    private int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            name = bundle.getString("name");
            instance = bundle.getString("instance");
            date = bundle.getString("date");
            // -1 is the fallback when "instance_id" is missing, and it is passed unchanged to
            // CodeGenerator and BrokerDb.
            id = bundle.getInt("instance_id", -1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Autentificare");

        try {
            // code is set only by generateCode, so history is written once per fragment instance
            // even if the view is recreated.
            if (code == null) {
                History history = new History(-1, name, instance, date, "", "");

                Main.get(HistoryDb.class).saveHistory(history);
            }

            // Any exception from this first generation lands in the catch below, which shows "-"
            // in both views instead of a code.
            generateCode();

            codeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // The clipboard copy only runs from API 11 upward; below that a long press
                        // does nothing but is still consumed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The display spaces are stripped, so "12 34 56 78" is copied as
                            // "12345678".
                            ClipData clip = ClipData.newPlainText("text", codeView.getText().toString().replace(" ", ""));
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(getActivity(), "Cod copiat", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        LOG.error(e);
                    }

                    return true;
                }
            });
        } catch (Exception e) {
            codeView.setText("-");

            chronometer.setText("-");

            LOG.error(e);

            Toast.makeText(getActivity(), "Va rugam sa verificati instanta selectata si incercati mai tarziu.", Toast.LENGTH_SHORT).show();
        }
    }

    private void generateCode() {
        // The colour is reset each cycle because onTick turns it red in the last seconds of the
        // previous code.
        chronometer.setTextColor(getResources().getColor(android.R.color.black));

        String secretKey = CodeGenerator.getCode(getActivity(), id);

        // The TOTP uses the broker's stored timestamp, 8 digits and HmacSHA1.
        String token = CodeGenerator.generateTOTP(Main.get(BrokerDb.class).getTimeStampById(id), secretKey, "8", "HmacSHA1");

        // token has the form "<code>|<seconds left>"
        String[] split = token.split("\\|");

        // For a token "12345678|25" the timer runs 25000 ms with one tick per second.
        counter = Integer.valueOf(split[1]) * 1000;

        countDownTimer = new CountDownTimer(counter, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive after the fragment is detached stop the timer instead of
                // touching its views or resources.
                if (!isAdded()) {
                    closeCounter();

                    return;
                }

                // Integer division floors the value, so 9500 ms shows 9 and already turns red.
                int num = (int)(millisUntilFinished / 1000);

                if (num < 10) {
                    chronometer.setTextColor(getResources().getColor(R.color.red));
                }

                chronometer.setText(num + "");
            }

            @Override
            public void onFinish() {
                // When closeCounter has already nulled the field, no new code is generated.
                if (countDownTimer != null) {
                    closeCounter();

                    generateCode();
                }
            }
        }.start();

        code = split[0];

        // The code needs at least 8 characters; "12345678" is shown as "12 34 56 78".
        codeView.setText(String.format("%s %s %s %s", code.substring(0, 2), code.substring(2, 4), code.substring(4, 6), code.substring(6, 8)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codeView = view.findViewById(R.id.code);
        chronometer = view.findViewById(R.id.chronometer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.authenticate_confirm_layout, container, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (countDownTimer != null) {
            // Only the timer is stopped here, and this code does not restart it, so the countdown
            // stays frozen until the fragment is recreated.
            closeCounter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            closeCounter();
        }
    }

    private void closeCounter() {
        countDownTimer.cancel();
        countDownTimer = null;
    }
}
