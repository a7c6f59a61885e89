/*
 * First step of adding a broker: the user enters a phone number, an instance and an email, and
 * after local checks a background task registers them with the server together with the device
 * identifier. On success the screen is replaced by ActivateNewBrokerFragment, which receives the
 * entered values and the agent id from the response under the public key constants. Failures show
 * a toast. The cancel button acts like the back key, and onDestroy cancels a pending task.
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

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.communication.Api;
import ro.dorrovia.broker24.communication.exception.ApiException;
import ro.dorrovia.broker24.connectivity.Connectivity;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.Broker;
import ro.dorrovia.broker24.model.ServerResponse;
import ro.dorrovia.broker24.utils.CodeGenerator;
import ro.dorrovia.broker24.utils.LOG;
import ro.dorrovia.broker24.utils.Validation;

public class AddNewBrokerFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * These argument keys are shared with ActivateNewBrokerFragment, which reads the same strings
     * in its onCreate.
     */
    public static final String INSTANCE = "instance";
    public static final String EMAIL = "email";
    public static final String TEL = "tel";
    public static final String ID_AGENT = "id_agent";
    private EditText telNrEditText;
    private EditText instanceEditText;
    private EditText emailEditText;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Holds only the latest submission's task, so onDestroy can cancel it and dismiss its dialog.
     */
    private ActivateBrokerTask task;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Only the instance and email fields get the editor listener; the phone field keeps the
        // default keyboard behaviour.
        emailEditText.setOnEditorActionListener(this);
        instanceEditText.setOnEditorActionListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Adaugare");
        telNrEditText = view.findViewById(R.id.tel_nr);
        instanceEditText = view.findViewById(R.id.broker);
        emailEditText = view.findViewById(R.id.email);
        cancelButton = view.findViewById(R.id.cancel_button);
        confirmButton = view.findViewById(R.id.continue_button);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_broker, container, false);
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
        if (v.getId() == R.id.cancel_button) {
            // Passes a back key press with a null event to the activity, so the activity's own
            // back handling decides which screen comes next.
            getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else {
            activateBroker();
        }
    }

    /**
     * The checks run in the order phone, instance, email. The first failure marks its field with
     * an error, moves focus there and returns, so later fields are not checked on that attempt.
     */
    private void activateBroker() {
        String tel = telNrEditText.getText().toString();
        if (!Validation.isValidPhoneNr(tel)) {
            telNrEditText.setError("Numar invalid");
            telNrEditText.requestFocus();
            return;
        }

        String instance = instanceEditText.getText().toString();
        // Every space is removed, so "my inst" is checked, stored and sent as "myinst", and input
        // made only of spaces counts as empty.
        instance = instance.replace(" ", "");
        if ("".equals(instance)) {
            instanceEditText.setError("Camp obligatoriu");
            instanceEditText.requestFocus();
            return;
        }
        // Looks the instance up in the local database; an existing entry blocks the request, so
        // the same instance is not activated twice on this device.
        Broker broker = Main.get(BrokerDb.class).getBrokerByname(instance);
        if (broker != null) {
            instanceEditText.setError("Functionalitatea este deja activata.");
            instanceEditText.requestFocus();
            return;
        }

        String email = emailEditText.getText().toString();
        // The email only has to be non-empty; its format is not checked here.
        if ("".equals(email)) {
            emailEditText.setError("Camp obligatoriu");
            emailEditText.requestFocus();
            return;
        }
        if (Connectivity.isOnline(getActivity())) {
            // The values go to the task's constructor, so the request uses what was entered at
            // submit time even if the fields change while it runs.
            task = (ActivateBrokerTask) new ActivateBrokerTask(email, tel, instance).execute();
        } else {
            Toast.makeText(getActivity(), "Va rugam sa verificati conexiunea si incercati din nou.", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() ==
                KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
            // Done or Enter in the email field submits the form; in the instance field it only
            // moves focus on to the email field.
            if (v.getId() == R.id.email) {
                activateBroker();
            } else {
                emailEditText.requestFocus();
            }
        }
        return false;
    }

    private class ActivateBrokerTask extends AsyncTask<Void, Void, ServerResponse> {
        private ProgressDialog dialog;
        private final String email;
        private final String tel;
        private final String instance;

        private ActivateBrokerTask(String email, String tel, String instance) {
            this.email = email;
            this.tel = tel;
            this.instance = instance;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Asteptati");
        }

        @Override
        protected ServerResponse doInBackground(Void... params) {
            ServerResponse response;
            String imei = CodeGenerator.getImei(getActivity());
            try {
                Api api = Main.get(Api.class);
                response = api.activateBroker(instance, tel, email, imei);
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
            // Closing the dialog before branching makes sure it disappears whatever the response
            // was.
            dialog.dismiss();
            if (serverResponse != null) {
                if (serverResponse.isSuccess()) {
                    Bundle arguments = new Bundle();
                    arguments.putString(INSTANCE, instance);
                    arguments.putString(EMAIL, email);
                    arguments.putString(TEL, tel);
                    // The id from the server becomes the agent id that the next screen sends back
                    // together with the code.
                    arguments.putString(ID_AGENT, serverResponse.getId());
                    Fragment fragment = Fragment.instantiate(getActivity(), ActivateNewBrokerFragment.class.getName(), arguments);
                    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    // Allowing state loss lets the screen change still happen if the activity
                    // saved its state while the request was running.
                    transaction.commitAllowingStateLoss();
                } else
                    Toast.makeText(getActivity(), serverResponse.getMessage(), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getActivity(), "Va rugam sa incercati mai tarziu", Toast.LENGTH_SHORT).show();
        }
    }
}
