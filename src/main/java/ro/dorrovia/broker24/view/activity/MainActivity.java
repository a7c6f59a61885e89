/*
 * Hosts a navigation drawer and swaps fragments into the content frame as menu entries are picked.
 * onCreate wires the drawer toggle, adds BrokersFragment on a fresh start, builds the menu and
 * requests the read-phone-state permission when it is missing. currentTitle is shared between the
 * drawer callbacks and onItemClick so the action bar title can be saved while the drawer shows its
 * own title. Back presses first close the drawer, then return to the brokers screen, then leave
 * the activity.
 */
package ro.dorrovia.broker24.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.model.MenuItems;
import ro.dorrovia.broker24.utils.CodeGenerator;
import ro.dorrovia.broker24.utils.LOG;
import ro.dorrovia.broker24.utils.Permission;
import ro.dorrovia.broker24.view.adapter.MenuAdapter;
import ro.dorrovia.broker24.view.fragment.BrokersFragment;
import ro.dorrovia.broker24.view.fragment.HistoryFragment;
import ro.dorrovia.broker24.view.fragment.SettingsFragment;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private String currentTitle;
    private MenuAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);
        // Joda-Time for Android needs a context before time zone lookups; initialising here covers
        // every fragment this activity hosts.
        JodaTimeAndroid.init(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

            public void onDrawerClosed(View view) {
                // An empty currentTitle means onItemClick just chose a new screen, so the title
                // saved when the drawer opened is not restored.
                if (!"".equals(currentTitle)) {
                    getSupportActionBar().setTitle(currentTitle);
                }
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                // Saves the visible title before the drawer replaces it, so onDrawerClosed can put
                // it back.
                currentTitle = getSupportActionBar().getTitle().toString();
                getSupportActionBar().setTitle("Meniu");
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerList = findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the previous fragment itself, so adding one
        // again would place a second copy in the frame.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, BrokersFragment.class.getName());
            fragmentManager.beginTransaction().add(R.id.content_frame, fragment).commit();
        }
        initMenu();
        // The IMEI is logged only when the permission is already held; otherwise a request is made
        // with request code 0.
        if (!Permission.checkReadPhoneStatePermission(this)) {
            Permission.requestReadPhoneStatePermission(this, 0);
        } else {
            LOG.info(">>>>>> imei: " + CodeGenerator.getImei(this));
        }
    }

    private void initMenu() {
        List<MenuItems> items = new ArrayList<>();
        items.add(new MenuItems(R.drawable.broker, "Brokeri", BrokersFragment.class.getName()));
        items.add(new MenuItems(R.drawable.history, "Audit", HistoryFragment.class.getName()));
        items.add(new MenuItems(R.drawable.settings, "Setari", SettingsFragment.class.getName()));
        adapter = new MenuAdapter(this, items);
        // Position 0 is the brokers entry, matching the fragment added in onCreate.
        adapter.setSelectedItem(0);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MenuItems item = adapter.getItem(position);
        // Entries without a fragment class are ignored, leaving the selection, title and drawer
        // unchanged.
        if (item.getFragmentClass() != null) {
            adapter.setSelectedItem(position);
            adapter.notifyDataSetChanged();
            currentTitle = "";
            drawerLayout.closeDrawer(drawerList);
            showFragment(item.getFragmentClass());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the drawer indicator with the drawer's restored open or closed state, which is
        // known only after onCreate has run.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Detaching and reattaching the current fragment rebuilds its view for the new
        // configuration, since the activity itself is not recreated when it handles the change.
        getSupportFragmentManager().beginTransaction().detach(f).attach(f).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the drawer toggle handles menu items; its answer is returned as is.
        return drawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From any screen other than the brokers list, back returns to that list with the
            // first menu entry highlighted; from the brokers list it finishes the activity.
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
                return true;
            } else {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (!(f instanceof BrokersFragment)) {
                    adapter.setSelectedItem(0);
                    showFragment(BrokersFragment.class.getName());
                    return true;
                } else {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showFragment(String cls) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = Fragment.instantiate(this, cls);
        // replace drops whatever fragment is in the frame and adds no back-stack entry, which is
        // why onKeyDown does its own back navigation; commitAllowingStateLoss lets the swap run
        // even after state was saved.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }
}
