/*
 * Drives MainActivity, StartActivity and the broker fragments under Robolectric and checks what a
 * user sees: drawer navigation and back handling, the confirm, authenticate and code screens, the
 * code countdown with clipboard copy, and the audit list. Brokers and the PIN are written straight
 * into BrokerDb and Settings. The Joda clock is fixed, so the expected codes can be computed with
 * CodeGenerator at the same instant the screen uses. Fragment changes are committed
 * asynchronously, so every read goes through TestSupport.content, which idles the main looper
 * first.
 */
package ro.dorrovia.broker24;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ro.dorrovia.broker24.components.Settings;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.database.HistoryDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.Broker;
import ro.dorrovia.broker24.model.History;
import ro.dorrovia.broker24.model.MenuItems;
import ro.dorrovia.broker24.utils.CodeGenerator;
import ro.dorrovia.broker24.view.activity.MainActivity;
import ro.dorrovia.broker24.view.activity.StartActivity;
import ro.dorrovia.broker24.view.fragment.AuthenticateFragment;
import ro.dorrovia.broker24.view.fragment.BrokersFragment;
import ro.dorrovia.broker24.view.fragment.ConfirmFragment;
import ro.dorrovia.broker24.view.fragment.GenerateCodeFragment;
import ro.dorrovia.broker24.view.fragment.HistoryFragment;
import ro.dorrovia.broker24.view.fragment.HomeFragment;
import ro.dorrovia.broker24.view.fragment.SettingsFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Activation time of the test broker, in epoch seconds. at() counts minute steps from it, and
     * the authenticate screen shows it as a date.
     */
    private static final long ACTIVATED = 1700000000L;

    @After
    public void systemClock() {
        // Returns Joda to the system clock, so one test's fixed time does not leak into the next.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static void grantPhoneState() {
        // Without this grant, MainActivity only asks for the permission and saves no "imei". After
        // it, a 32-character id is stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View screen(MainActivity main) {
        return TestSupport.content(main).getView();
    }

    /** Joda's clock at the given second of the activated broker's step. */
    private static void at(int step, int second) {
        // For example, at(5, 48) gives (1700000000 + 300 + 48) * 1000 ms. That is 48 s into step
        // 5, so 12 s remain on the countdown.
        DateTimeUtils.setCurrentMillisFixed((ACTIVATED + step * 60L + second) * 1000);
    }

    /** The code of a "code|seconds" token as four 2-digit groups. */
    private static String grouped(String token) {
        // (..)(?!$) adds a space after every pair that is not at the end. So "94287082|2" is cut
        // to "94287082" and becomes "94 28 70 82".
        return token.substring(0, 8).replaceAll("(..)(?!$)", "$1 ").trim();
    }

    private static void showConfirm(MainActivity main, Bundle arguments) {
        // commit() is applied on the next looper pass, which screen() and content() run before
        // they read anything.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, Fragment.instantiate(main, ConfirmFragment.class.getName(), arguments)).commit();
    }

    @Test
    public void drawerSwapsScreensAndBackReturnsToBrokers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs the whole start-up. Without the grant, the activity only requests
        // READ_PHONE_STATE, and no device id is saved yet.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertNull(Main.get(Settings.class).getString("imei", null));

        ListView drawer = main.findViewById(R.id.left_drawer);
        int[] icons = {R.drawable.broker, R.drawable.history, R.drawable.settings};
        String[] names = {"Brokeri", "Audit", "Setari"};
        // The drawer order is fixed: position 0 is Brokeri, 1 is Audit and 2 is Setari. The later
        // clicks by position rely on this order.
        for (int i = 0; i < 3; i++) {
            MenuItems item = (MenuItems) drawer.getAdapter().getItem(i);
            assertEquals(names[i], item.getName());
            assertEquals(icons[i], item.getResId());
        }
        assertTrue(TestSupport.content(main) instanceof BrokersFragment);
        assertEquals("Brokeri", title(main));

        shadowOf(drawer).performItemClick(1);
        assertTrue(TestSupport.content(main) instanceof HistoryFragment);
        assertEquals("Audit acces", title(main));
        // Rows are built fresh with no convertView. Only the selected row, 1, gets a coloured
        // background.
        int marked = ((ColorDrawable) drawer.getAdapter().getView(1, null, drawer).getBackground()).getColor();
        int plain = ((ColorDrawable) drawer.getAdapter().getView(0, null, drawer).getBackground()).getColor();
        assertNotEquals(Color.TRANSPARENT, marked);
        assertEquals(Color.TRANSPARENT, plain);

        shadowOf(drawer).performItemClick(2);
        assertTrue(TestSupport.content(main) instanceof SettingsFragment);
        assertEquals("Setari", title(main));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back from another screen goes to BrokersFragment and is consumed. Only back on the
        // broker list finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(TestSupport.content(main) instanceof BrokersFragment);
        assertEquals("Brokeri", title(main));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());

        grantPhoneState();
        Robolectric.buildActivity(MainActivity.class).setup();
        String imei = Main.get(Settings.class).getString("imei", null);
        assertEquals(32, imei.length());
        // After recreate, the id is kept and only one fragment is restored, rather than a second
        // BrokersFragment on top of the first.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(imei, Main.get(Settings.class).getString("imei", null));
        assertTrue(TestSupport.content(restored) instanceof BrokersFragment);
        assertEquals(1, restored.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void confirmOpensAuthenticateWhichGoesBackOrOn() {
        grantPhoneState();
        // The clock is fixed at the activation second, which is step 0.
        at(0, 0);
        int id = Main.get(BrokerDb.class).saveInstance(new Broker(-1, "alfa", "0722000111", "a@alfa.ro", "100001", "123456"), ACTIVATED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putString("instance", "alfa");
        arguments.putInt("id", id);
        showConfirm(main, arguments);
        assertEquals("alfa", text(screen(main), R.id.broker));

        screen(main).findViewById(R.id.authenticate_button).performClick();
        assertTrue(TestSupport.content(main) instanceof AuthenticateFragment);
        assertEquals("Autentificare", title(main));
        assertEquals("alfa", text(screen(main), R.id.instance_name));
        assertEquals("a@alfa.ro", text(screen(main), R.id.agent_name));
        // The date is the broker's activation time, formatted in the default time zone.
        assertEquals(new DateTime(ACTIVATED * 1000).toString("dd/MM/yy HH:mm:ss"), text(screen(main), R.id.date_time));

        // Cancel returns to the broker list, not to the confirm screen.
        screen(main).findViewById(R.id.cancel_button).performClick();
        assertTrue(TestSupport.content(main) instanceof BrokersFragment);

        showConfirm(main, arguments);
        screen(main).findViewById(R.id.authenticate_button).performClick();
        screen(main).findViewById(R.id.continue_button).performClick();
        assertTrue(TestSupport.content(main) instanceof GenerateCodeFragment);

        // commitNow shows HomeFragment at once, so the add_broker item is clicked while it is on
        // screen.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFragment()).commitNow();
        shadowOf(main).clickMenuItem(R.id.add_broker);
        assertTrue(TestSupport.content(main) instanceof AuthenticateFragment);
        // Opened from add_broker, continue gives no code: the screen shows "-" and a toast asks
        // the user to check the instance.
        screen(main).findViewById(R.id.continue_button).performClick();
        assertEquals("-", text(screen(main), R.id.code));
        assertEquals("Va rugam sa verificati instanta selectata si incercati mai tarziu.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInUserSeesABrokersCodeCountdownAndAudit() {
        grantPhoneState();
        // The stored PIN lets StartActivity log in, and MainActivity is started with
        // StartActivity's next intent.
        Main.get(Settings.class).putString("PIN", "1234");
        int id = Main.get(BrokerDb.class).saveInstance(new Broker(-1, "alfa", "0722000111", "a@alfa.ro", "100001", "123456"), ACTIVATED);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.pin)).setText("1234");
        start.findViewById(R.id.login_button).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();

        // The broker list loads off the main thread, so the wait ends once the loading view is
        // hidden.
        TestSupport.waitUntil(() -> screen(main).findViewById(R.id.loading).getVisibility() == View.GONE);
        ListView list = screen(main).findViewById(R.id.list_view);
        // 48 s into step 5 leaves 12 s, which is the value the chronometer must show.
        at(5, 48);
        list.getAdapter().getView(0, null, list).findViewById(R.id.authenticate).performClick();
        assertEquals("alfa", text(screen(main), R.id.instance_name));
        screen(main).findViewById(R.id.continue_button).performClick();

        View code = screen(main).findViewById(R.id.code);
        TextView chronometer = screen(main).findViewById(R.id.chronometer);
        // The broker's joined code string is the TOTP key. The expected code is computed at the
        // same fixed instant the screen uses.
        String secret = CodeGenerator.getCode(main, id);
        String first = CodeGenerator.generateTOTP(ACTIVATED, secret, "8", "HmacSHA1");
        assertEquals(grouped(first), text(screen(main), R.id.code));
        assertEquals("12", chronometer.getText().toString());
        assertEquals(Color.BLACK, chronometer.getCurrentTextColor());

        // Joda's clock stays fixed, so the drop from 12 to 9 comes from 3 s of looper time alone.
        // By 9 the colour has turned red.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("9", chronometer.getText().toString());
        assertEquals(main.getResources().getColor(R.color.red), chronometer.getCurrentTextColor());

        // A long click copies the bare 8 digits, without the spaces shown on screen.
        code.performLongClick();
        assertEquals("Cod copiat", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(first.substring(0, 8), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Moving to second 0 of step 6 and running past the end of the countdown makes the screen
        // show that step's code, in black again.
        at(6, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String next = CodeGenerator.generateTOTP(ACTIVATED, secret, "8", "HmacSHA1");
        assertEquals(grouped(next), text(screen(main), R.id.code));
        assertEquals(Color.BLACK, chronometer.getCurrentTextColor());

        // There is one audit entry for the one authentication, even though a second code has since
        // been shown.
        assertEquals(1, Main.get(HistoryDb.class).getHistory().size());
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(1);
        ListView audit = BrokersAndHistoryTest.loaded(main, "Nu aveti nici un cod generat...");
        View row = audit.getAdapter().getView(0, null, audit);
        assertEquals("alfa", text(row, R.id.broker));
        assertEquals("a@alfa.ro", text(row, R.id.name));
        History visit = Main.get(HistoryDb.class).getHistory().get(0);
        // startsWith lets the row add more text after the stored date.
        assertTrue(text(row, R.id.date).startsWith(visit.getDate()));
    }
}
