/*
 * Landing screen whose only action is the add_broker menu item, taken from the same menu resource
 * as the broker list. When BrokerDb has any instance names, the item opens AuthenticateFragment.
 * With none, it offers a dialog that leads to AddNewBrokerFragment.
 */
package ro.dorrovia.broker24.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.dependencies.Main;

public class HomeFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Home");

        // Without this the fragment's onCreateOptionsMenu is not called and the add_broker item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment_layout, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.broker_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_broker) {
            BrokerDb brokerDb = Main.get(BrokerDb.class);

            // The check reads the instance names from BrokerDb on each selection, so a broker
            // added since the last check is picked up.
            if (brokerDb.getInstanceNames().size() > 0) {
                // No arguments are passed, so AuthenticateFragment opens without a preselected
                // broker.
                Fragment fragment = Fragment.instantiate(getActivity(), AuthenticateFragment.class.getName());
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commitAllowingStateLoss();
            } else {
                new AlertDialog.Builder(getActivity()).setTitle("Eroare")
                        .setMessage("Nu aveti nici un broker. Doriti sa adaugati un broker nou?")
                        .setPositiveButton("DA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Fragment fragment = Fragment.instantiate(getActivity(), AddNewBrokerFragment.class.getName());
                                // This transaction is added to the back stack, so Back returns
                                // here from the add screen; the authenticate transaction above is
                                // not.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("NU", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }

            // The item is reported as handled on both branches, so the default handling below only
            // sees other items.
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
}
