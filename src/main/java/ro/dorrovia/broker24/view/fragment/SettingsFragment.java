/*
 * Shows the settings screen inflated from the preference XML resource and wires up two entries:
 * "clear_history" asks for confirmation and then empties the history database on a background
 * task, and "reset_pin" opens ResetPinActivity. Preferences are inflated in onCreate, and the
 * click listeners are attached later in onActivityCreated, once the preferences exist. A helper
 * can also add a Debug category whose entry copies the app's 24broker.db file into a 24Broker
 * folder on external storage.
 */
package ro.dorrovia.broker24.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.components.Settings;
import ro.dorrovia.broker24.database.HistoryDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.utils.LOG;
import ro.dorrovia.broker24.view.activity.ResetPinActivity;

public class SettingsFragment extends PreferenceFragment {

    private final Settings settings = Main.get(Settings.class);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.preference_screen);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("Setari");
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findPreference returns null for a key that is not in the XML, so these keys must match
        // the resource exactly.
        this.findPreference("clear_history").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Esti sigur?")
                        .setMessage("Toate datele salvate vor fi sterse din audit.")
                        .setPositiveButton("DA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The database is cleared off the main thread, and the toast is
                                // shown back on the main thread in onPostExecute.
                                new ClearDbTask().execute();
                            }
                        })
                        .setNegativeButton("NU", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The negative choice only closes the dialog; nothing is deleted.
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
                // Returning true marks the click as handled.
                return true;
            }
        });
        this.findPreference("reset_pin").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                getActivity().startActivity(new Intent(getActivity(), ResetPinActivity.class));
                return true;
            }
        });
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    /**
     * This is an inner class, so onPostExecute can call the enclosing fragment's getActivity();
     * the toast assumes the fragment is still attached when the clear finishes.
     */
    private class ClearDbTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... params) {
            final HistoryDb historyDb = Main.get(HistoryDb.class);
            historyDb.clear();
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            Toast.makeText(getActivity(), "Toate datele au fost sterse!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The copy happens only when the external storage root is writable and the database file
     * exists; in any other case the method returns without a toast. mkdir creates just the one
     * 24Broker level. Stream failures propagate as IOException to the caller.
     */
    private void writeToSD() throws IOException {
        File sd = Environment.getExternalStorageDirectory();

        if (sd.canWrite()) {
            File currentDB = new File(getActivity().getDatabasePath("24broker.db").toString());

            File backupDir = new File(sd, "24Broker");

            if (!backupDir.exists()) {
                backupDir.mkdir();
            }

            File backupDB = new File(backupDir, "24broker.db");

            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // Copies src.size() bytes into dst starting at position 0; opening the
                // FileOutputStream has already truncated any earlier backup, so the new backup
                // replaces it completely.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                Toast.makeText(getActivity(), "Database exported!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The category is added to the root screen before the button is added to it, because a
     * PreferenceCategory needs to be attached to the hierarchy before it can take children.
     */
    private void setDebugPreferences() {
        PreferenceScreen root = this.getPreferenceScreen();
        final PreferenceCategory category = new PreferenceCategory(getActivity());
        category.setTitle("Debug");
        root.addPreference(category);
        this.setPreferenceScreen(root);


        final Preference backupDbButton = new Preference(getActivity());
        backupDbButton.setTitle("Export database");
        backupDbButton.setSummary("SDcard -> 24Broker/24broker.db");
        backupDbButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                try {
                    writeToSD();
                } catch (IOException e){
                    // Failures are only logged; the user sees no message.
                    LOG.error(e);
                }
                return true;
            }
        });
        category.addPreference(backupDbButton);
    }

}
