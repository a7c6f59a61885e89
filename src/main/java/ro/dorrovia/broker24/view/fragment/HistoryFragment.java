/*
 * Read-only list of generated-code history records, loaded through HistoryLoader. Views are bound
 * in onViewCreated. onActivityCreated then attaches an empty adapter and starts the loader. The
 * loader callbacks switch between the progress bar, the list and the "no codes" text.
 */
package ro.dorrovia.broker24.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.model.History;
import ro.dorrovia.broker24.view.adapter.HistoryAdapter;
import ro.dorrovia.broker24.view.loader.HistoryLoader;

public class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<History>> {
    private static final int HISTORY_LOADER_ID = 2;

    private HistoryAdapter adapter;

    private ListView listView;

    private TextView textView;

    private ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Audit acces");

        textView.setText("Nu aveti nici un cod generat...");

        adapter = new HistoryAdapter(getActivity(), new ArrayList<History>());

        listView.setAdapter(adapter);

        // initLoader reuses a loader already registered under this id, so recreating the view
        // shows the cached result without a new load.
        getLoaderManager().initLoader(HISTORY_LOADER_ID, null, this);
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

    @Override
    public Loader<List<History>> onCreateLoader(int id, Bundle args) {
        // Only the progress bar is visible while the history loads.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        return new HistoryLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<History>> loader, List<History> data) {
        // data must be non-null, since its isEmpty decides whether the list or the empty text is
        // shown.
        adapter.replaceValues(data);

        progressBar.setVisibility(View.GONE);

        textView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(!data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<History>> loader) {

    }
}
