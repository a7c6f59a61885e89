/*
 * Lists the stored brokers and lets the user deactivate one on the server or open authentication
 * for it. The views are bound in onViewCreated, and onActivityCreated then attaches an empty
 * adapter and starts the loader. Loader callbacks switch between the progress bar, the list and
 * the empty text. A click on a row's delete view asks for confirmation and runs DisableBrokerTask
 * in the background. Its result updates the adapter and the local broker table on the UI thread.
 * Any other click opens AuthenticateFragment, but only once the phone-state permission is granted.
 */
package ro.dorrovia.broker24.view.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.communication.Api;
import ro.dorrovia.broker24.communication.exception.ApiException;
import ro.dorrovia.broker24.connectivity.Connectivity;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.Broker;
import ro.dorrovia.broker24.model.ServerResponse;
import ro.dorrovia.broker24.utils.LOG;
import ro.dorrovia.broker24.utils.Permission;
import ro.dorrovia.broker24.view.adapter.BrokerAdapter;
import ro.dorrovia.broker24.view.loader.BrokerLoader;

public class BrokersFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Broker>>, View.OnClickListener {

    private static final int BROKER_LOADER_ID = 1;
    private TextView textView;

    private BrokerAdapter adapter;

    private ListView listView;

    private ProgressBar progressBar;

    /**
     * Holds the most recent deactivation request so onDestroy can cancel it and close its dialog;
     * it stays set after the request finishes.
     */
    private DisableBrokerTask task;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Brokeri");

        textView.setText("Nu aveti brokeri...");

        // The fragment itself is handed to the adapter, so row clicks come back through onClick
        // below.
        adapter = new BrokerAdapter(this, new ArrayList<Broker>());

        listView.setAdapter(adapter);

        setHasOptionsMenu(true);

        // initLoader reuses an existing loader with this id across recreation, so onCreateLoader
        // and its progress bar only appear when a new loader is built.
        getLoaderManager().initLoader(BROKER_LOADER_ID, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.list_view);

        textView = view.findViewById(R.id.empty_view);

        progressBar = view.findViewById(R.id.loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layout, container, false);
    }

    /**
     * A request still running when the screen goes away is cancelled, so its answer never reaches
     * the detached fragment, and its progress dialog closes before the window does.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (task != null) {
            // With cancel(false) a network call already under way is not interrupted, but
            // AsyncTask then skips onPostExecute, so the list and database are left untouched.
            task.cancel(false);

            task.dialog.dismiss();
        }
    }

    @Override
    public Loader<List<Broker>> onCreateLoader(int id, Bundle args) {
        // Only the progress bar is visible until onLoadFinished decides between the list and the
        // empty text.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        return new BrokerLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Broker>> loader, List<Broker> data) {
        // data must not be null, since isEmpty is called on it below to choose which view to show.
        adapter.replaceValues(data);

        progressBar.setVisibility(View.GONE);

        textView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(!data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<Broker>> loader) {

    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold its row position as an Integer, or the cast or the
        // lookup that follows fails.
        Integer position = (Integer)v.getTag();

        final Broker broker = adapter.getItem(position);

        if (v.getId() == R.id.delete) {
            // Connectivity is checked before the confirmation dialog, so an offline user gets a
            // toast and no dialog or request is created.
            if (Connectivity.isOnline(getActivity())) {
                new AlertDialog.Builder(getActivity()).setTitle("Dezactivare")
                        .setMessage("Sigur doresti dezactivarea?")
                        .setPositiveButton("DA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // execute runs onPreExecute on this thread before returning, so
                                // task.dialog is already set by the time onDestroy might read it.
                                task = (DisableBrokerTask) new DisableBrokerTask(broker).execute();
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
            } else {
                Toast.makeText(getActivity(), "Va rugam sa verificati conexiunea si incercati din nou.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // If permission is missing, hasPermissionGranted only starts the request and nothing
            // navigates, so the user has to tap the row again after granting.
            if (hasPermissionGranted()) {
                Bundle bundle = new Bundle();
                // The broker's numeric id travels under the key "instance", which
                // AuthenticateFragment reads.
                bundle.putInt("instance", broker.getId());
                Fragment fragment = Fragment.instantiate(getActivity(), AuthenticateFragment.class.getName(), bundle);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.broker_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_broker) {
            if (hasPermissionGranted()) {
                Fragment fragment = Fragment.instantiate(getActivity(), AddNewBrokerFragment.class.getName());

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the deactivation for one broker off the UI thread and applies the outcome to the list
     * and the local database.
     */
    private class DisableBrokerTask extends AsyncTask<Void,Void,ServerResponse> {

        final Broker broker;

        private ProgressDialog dialog;

        private DisableBrokerTask(Broker broker) {
            this.broker = broker;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A modal progress dialog blocks further taps until onPostExecute dismisses it.
            dialog = ProgressDialog.show(getActivity(), "", "Asteptati");
        }

        @Override
        protected ServerResponse doInBackground(Void... params) {
            // ApiException and malformed URL, unknown host or bad-argument failures become an
            // unsuccessful response whose message is shown as a toast. Any other exception leaves
            // the result null, which onPostExecute answers with a request to try again later.
            try {
                return Main.get(Api.class).disableBroker(broker.getAgentId(), broker.getCode(), broker.getName());
            } catch (ApiException e) {
                LOG.error(e);

                return new ServerResponse(false, "Instanta broker nu este valida", "");
            } catch (Exception e) {
                LOG.error(e);

                if (e instanceof MalformedURLException ||
                        e instanceof UnknownHostException || e instanceof IllegalArgumentException) {
                    return new ServerResponse(false, "Instanta broker nu este valida", "");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ServerResponse serverResponse) {
            super.onPostExecute(serverResponse);

            // The dialog is closed before any branch, so it never stays open whatever the outcome.
            dialog.dismiss();

            if (serverResponse == null) {
                Toast.makeText(getActivity(), "Va rugam sa incercati mai tarziu", Toast.LENGTH_SHORT).show();
            } else if (serverResponse.isSuccess()) {
                // The broker is removed from the screen and from BrokerDb only after the server
                // reports success; a failed or null response leaves both unchanged.
                adapter.removeItem(broker);

                Main.get(BrokerDb.class).delete(broker.getId());

                // Once the last broker is removed the empty text replaces the list, as
                // onLoadFinished does for an empty result.
                if (adapter.getCount() == 0) {
                    textView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(getActivity(), serverResponse.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only if the phone-state permission is already held; otherwise it either
     * explains the need first or asks right away, and returns false in both cases.
     */
    public boolean hasPermissionGranted() {
        if (!Permission.checkReadPhoneStatePermission(getActivity())) {
            if (Permission.shouldShowRequestPermissionRationale(getActivity())) {
                showPermissionDialog();
            } else {
                // Request code 0 is also used by the dialog's positive button, so both paths
                // deliver their result under the same code.
                Permission.requestReadPhoneStatePermission(getActivity(), 0);
            }

            return false;
        }

        return true;
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(true);
        builder.setTitle("Permisiune");
        builder.setMessage("Aplicatia are nevoie de permisiune ca sa citeasca identificatorul telefonului. " +
                "Pentru a folosi aplicatia va rugam sa acceptati permisiunea.");
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Permission.requestReadPhoneStatePermission(getActivity(), 0);
            }
        });

        builder.create().show();
    }
}
