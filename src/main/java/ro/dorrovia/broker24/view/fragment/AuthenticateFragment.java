/*
 * Confirmation screen shown before a code is generated: it loads a broker by the integer id in its
 * arguments and shows the broker's name, its email and the time the screen was first shown. On
 * continue it passes those shown values and the broker id to GenerateCodeFragment. Cancel behaves
 * like the back key.
 */
package ro.dorrovia.broker24.view.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.Broker;

public class AuthenticateFragment extends Fragment implements View.OnClickListener{
    private TextView agentName;
    private TextView instanceText;
    private TextView date;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Set once and kept for the life of the fragment instance, so when the view is rebuilt, for
     * example on returning from the back stack, the first time shown stays instead of being
     * refreshed.
     */
    private String formattedDate;
    private ProgressDialog progress;
    private Broker broker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Here the "instance" argument is an int id, not a name; a missing key gives -1. When
            // no broker is found, the name and email views keep whatever the layout sets.
            int instance = arguments.getInt("instance", -1);
            broker = Main.get(BrokerDb.class).getInstanceById(instance);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Autentificare");
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (formattedDate == null) {
            DateTime now = DateTime.now();
            // Two-digit day, month and year with 24-hour time; this exact text is what gets passed
            // on as "date".
            DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd/MM/yy HH:mm:ss");
            formattedDate = dateFormat.print(now);
        }
        date.setText(formattedDate);
        if (broker != null) {
            instanceText.setText(broker.getName());
            agentName.setText(broker.geteMail());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Adaugare");
        agentName = view.findViewById(R.id.agent_name);
        instanceText = view.findViewById(R.id.instance_name);
        date = view.findViewById(R.id.date_time);
        cancelButton = view.findViewById(R.id.cancel_button);
        confirmButton = view.findViewById(R.id.continue_button);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.authenticate_layout, container, false);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            // Passes a back key press with a null event to the activity, leaving navigation to its
            // back handling.
            getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else {
            // The values sent on are read back from the views, so "name" carries the email that
            // agentName displays.
            String agentNameStr = agentName.getText().toString();
            String instanceNameStr = instanceText.getText().toString();
            String dateStr = date.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("name", agentNameStr);
            bundle.putString("date", dateStr);
            bundle.putString("instance", instanceNameStr);
            // Without a broker, GenerateCodeFragment gets no id (-1) and shows its error.
            bundle.putInt("instance_id", broker != null ? broker.getId() : -1);
            Fragment fragment = Fragment.instantiate(getActivity(), GenerateCodeFragment.class.getName(), bundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        }
    }

}
