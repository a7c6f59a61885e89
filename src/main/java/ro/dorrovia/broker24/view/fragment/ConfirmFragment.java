/*
 * Confirmation screen that shows a broker instance name taken from its arguments, and on button
 * press replaces the content frame with AuthenticateFragment for the stored id. Arguments are read
 * in onCreate, and views are bound before onActivityCreated fills them.
 */
package ro.dorrovia.broker24.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ro.dorrovia.broker24.R;

public class ConfirmFragment extends Fragment implements View.OnClickListener {
    private TextView textView;

    private Button authenticateButton;

    private String instanceName;

    private int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            instanceName = bundle.getString("instance");
            // With no arguments id stays 0 and instanceName stays null, so the text keeps its
            // layout default.
            id = bundle.getInt("id");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Activare");

        if (instanceName != null) {
            textView.setText(instanceName);
        }

        authenticateButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textView = view.findViewById(R.id.broker);

        authenticateButton = view.findViewById(R.id.authenticate_button);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activate_confirm_layout, container, false);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The incoming "instance" argument is a name string, but the outgoing "instance" key
        // carries the int id.
        bundle.putInt("instance", id);
        Fragment fragment = Fragment.instantiate(getActivity(), AuthenticateFragment.class.getName(), bundle);

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
    }
}
