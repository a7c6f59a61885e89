/*
 * Second step of adding a broker: it takes the instance, email, phone and agent id passed in its
 * arguments, asks for a six-character code and sends it to the server in a background task. A
 * successful answer stores the broker locally with the server's timestamp and replaces the screen
 * with ConfirmFragment, passing the new local id. Failures show a toast instead. The task is held
 * in a field so onDestroy can cancel it and close its dialog.
 */
package ro.dorrovia.broker24.view.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.communication.Api;
import ro.dorrovia.broker24.communication.exception.ApiException;
import ro.dorrovia.broker24.connectivity.Connectivity;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.Broker;
import ro.dorrovia.broker24.model.ServerResponse;
import ro.dorrovia.broker24.utils.LOG;

public class ActivateNewBrokerFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * These four are filled only from the arguments in onCreate; without arguments they stay null
     * and are sent that way.
     */
    private String instance;
    private String email;
    private String tel;
    private String id_agent;
    private EditText code;
    /**
     * Read on the main thread in activateBroker, then used by the background request and when
     * saving the broker, so it always holds the code of the latest submission.
     */
    private String pinText;
    private Button confirmButton;
    /**
     * Only the most recent task is kept; a second submission overwrites the field, and onDestroy
     * then cancels just that one.
     */
    private ConfirmBrokerTask task;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys match the constants AddNewBrokerFragment uses when it opens this screen.
        Bundle arguments = getArguments();
        if (arguments != null) {
            instance = arguments.getString("instance");
            email = arguments.getString("email");
            tel = arguments.getString("tel");
            id_agent = arguments.getString("id_agent");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views found there already exist when the listeners are
        // attached.
        super.onActivityCreated(savedInstanceState);
        confirmButton.setOnClickListener(this);
        code.setOnEditorActionListener(this);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Activare");
        code = view.findViewById(R.id.pin);
        confirmButton = view.findViewById(R.id.confirm_button);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activate_layout, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A request still running when the screen goes away is cancelled, so its answer never reaches
     * the detached fragment, and its progress dialog closes before the window does.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(false);
            task.dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        activateBroker();
    }

    private void activateBroker() {
        // The check counts characters only: "12345" gets the inline error and no request, while
        // any six characters pass and are left for the server to judge.
        pinText = code.getText().toString();
        if (pinText.length() != 6) {
            code.setError("Cod invalid");
            code.requestFocus();
            return;
        }
        // When offline, no task starts and the entered code stays in the field so the user can try
        // again.
        if (Connectivity.isOnline(getActivity())) {
            task = (ConfirmBrokerTask) new ConfirmBrokerTask().execute();
        } else {
            Toast.makeText(getActivity(), "Va rugam sa verificati conexiunea si incercati din nou.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so either an Enter key press (its down event only) or the Done
        // action submits.
        // Returning false leaves the default editor handling in place.
        if (event != null && event.getKeyCode() ==
                KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
            activateBroker();
        }
        return false;
    }

    private class ConfirmBrokerTask extends AsyncTask<Void, Void, ServerResponse> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Asteptati");
        }

        @Override
        protected ServerResponse doInBackground(Void... params) {
            ServerResponse response;
            try {
                Api api = Main.get(Api.class);
                response = api.confirmBrokerKey(id_agent, pinText, instance);
            } catch (ApiException e) {
                LOG.error(e);
                response = new ServerResponse(false, "Instanta broker nu este valida", "");
            } catch (Exception e) {
                LOG.error(e);
                if (e instanceof MalformedURLException || e instanceof UnknownHostException || e instanceof IllegalArgumentException) {
                    response = new ServerResponse(false, "Instanta broker nu este valida", "");
                } else response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(ServerResponse serverResponse) {
            super.onPostExecute(serverResponse);
            // The dialog is closed first so it goes away on every outcome, including the null
            // case.
            dialog.dismiss();
            if (serverResponse != null) {
                if (serverResponse.isSuccess()) {
                    // The broker is built with id -1 and the confirmed code; the id passed on to
                    // ConfirmFragment is the one saveInstance returns.
                    Broker broker = new Broker(-1, instance, tel, email, id_agent, pinText);
                    // The server time string must match this pattern, or parseDateTime throws. It
                    // is read in the device's default zone and turned into whole seconds by
                    // integer division, so 1500 ms becomes 1 s.
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime dateTime = formatter.parseDateTime(serverResponse.getDt());
                    int id = Main.get(BrokerDb.class).saveInstance(broker, dateTime.getMillis() / 1000);
                    Bundle arguments = new Bundle();
                    arguments.putString("instance", instance);
                    arguments.putInt("id", id);
                    Fragment fragment = Fragment.instantiate(getActivity(), ConfirmFragment.class.getName(), arguments);
                    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    // commitAllowingStateLoss lets the screen change go through even if the
                    // activity saved its state while the request ran; the cost is that the change
                    // can be lost if that saved state is later restored.
                    transaction.commitAllowingStateLoss();
                } else
                    Toast.makeText(getActivity(), serverResponse.getMessage(), Toast.LENGTH_LONG).show();

            } else
                Toast.makeText(getActivity(), "Va rugam sa incercati mai tarziu", Toast.LENGTH_SHORT).show();
        }
    }
}
