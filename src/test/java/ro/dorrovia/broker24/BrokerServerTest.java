/*
 * Drives the app end to end under Robolectric against a local BrokerServer whose printed output is
 * captured. Tests read that output for the activation key it sends and the agent ids it assigns.
 * Each test starts a fresh server and activity and points the server_url setting at it. Tests then
 * fill forms, tap buttons and wait for fragments, toasts or dialogs. The last test calls BrokerApi
 * directly to check which replies become ApiException and which stay IOException.
 */
package ro.dorrovia.broker24;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brokerserver.BrokerServer;
import ro.dorrovia.broker24.communication.BrokerApi;
import ro.dorrovia.broker24.communication.exception.ApiException;
import ro.dorrovia.broker24.components.Settings;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.Broker;
import ro.dorrovia.broker24.view.activity.MainActivity;
import ro.dorrovia.broker24.view.fragment.ActivateNewBrokerFragment;
import ro.dorrovia.broker24.view.fragment.ConfirmFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrokerServerTest {
    /**
     * Collects everything the server prints; addBroker and the first test search it for keys and
     * agent ids.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private HttpServer server;
    private ActivityController<MainActivity> app;
    private MainActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        server = BrokerServer.start(0, new PrintStream(printed, true));
        // The /%s/ pattern turns the instance name into the first path segment on the local
        // server.
        Main.get(Settings.class).putString(BrokerApi.SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/%s/");
        // Granted before reopen creates the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        reopen();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private View screen() {
        return TestSupport.content(main).getView();
    }

    private void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((EditText) screen().findViewById(id)).getError();
    }

    private void openAddBroker() {
        // The brokers screen shows a loader first; the menu is used only after the loader is gone.
        TestSupport.waitUntil(() -> screen().findViewById(R.id.loading).getVisibility() == View.GONE);
        shadowOf(main).clickMenuItem(R.id.add_broker);
    }

    private void submit(String tel, String instance, String email) {
        type(R.id.tel_nr, tel);
        type(R.id.broker, instance);
        type(R.id.email, email);
        // Fields are overwritten on each call, so tests can resubmit the same form with one value
        // changed.
        screen().findViewById(R.id.continue_button).performClick();
    }

    /** Adds a broker through the app and returns the key that the server printed for it. */
    private String addBroker(String instance) {
        openAddBroker();
        submit("0722000111", instance, "agent@" + instance + ".ro");
        TestSupport.waitUntil(() -> TestSupport.content(main) instanceof ActivateNewBrokerFragment);
        // find takes the first key in the whole output, so a second addBroker in the same test
        // would return the first broker's key again.
        Matcher key = Pattern.compile("cheie de activare (\\d{6})").matcher(printed.toString());
        assertTrue(key.find());
        return key.group(1);
    }

    private void activate(String key) {
        type(R.id.pin, key);
        screen().findViewById(R.id.confirm_button).performClick();
    }

    private String waitForToast() {
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Reset so the next wait sees only a toast shown after this one.
        ShadowToast.reset();
        return text;
    }

    @Test
    public void addBrokerChecksItsFieldsAndAsksTheServer() {
        // A broker saved straight to the store, so the name check can find it without the server.
        Main.get(BrokerDb.class).saveInstance(new Broker(-1, "stored", "0722000999", "s@s.ro", "1", "111111"), 0);
        openAddBroker();
        submit("072200", "alfa", "a@alfa.ro");
        assertEquals("Numar invalid", error(R.id.tel_nr));
        submit("0722000111", "   ", "a@alfa.ro");
        assertEquals("Camp obligatoriu", error(R.id.broker));
        // Failing with an internal space shows the name is compared with its spaces removed.
        submit("0722000111", "sto red", "a@alfa.ro");
        assertEquals("Functionalitatea este deja activata.", error(R.id.broker));
        submit("0722000111", "alfa", "");
        assertEquals("Camp obligatoriu", error(R.id.email));

        // This email is not flagged on the field. Its error arrives as a toast, so the test waits
        // for it.
        submit("0722000111", "alfa", "fara-arond");
        assertEquals("Adresa de email nu este valida", waitForToast());

        submit("0722000111", "al fa", "a@alfa.ro");
        TestSupport.waitUntil(() -> TestSupport.content(main) instanceof ActivateNewBrokerFragment);
        Fragment activate = TestSupport.content(main);
        // The space in "al fa" is dropped before the name is passed on.
        assertEquals("alfa", activate.getArguments().getString("instance"));
        // The agent id given to the next screen is the one the server printed.
        assertTrue(printed.toString().contains("agent " + activate.getArguments().getString("id_agent") + " "));
    }

    @Test
    public void activationStoresTheBrokerWithTheServerTime() {
        String key = addBroker("beta");
        // Five digits are refused on the field at once, with no wait.
        activate("12345");
        assertEquals("Cod invalid", error(R.id.pin));
        // Choosing a value that differs from key guarantees a wrong key even when the server
        // issued 000000.
        activate(key.equals("000000") ? "000001" : "000000");
        assertEquals("Cheie de activare gresita", waitForToast());
        assertNull(Main.get(BrokerDb.class).getBrokerByname("beta"));

        // One second of slack covers the clock ticking over between this line and the server
        // stamping the activation.
        long before = System.currentTimeMillis() / 1000 - 1;
        activate(key);
        TestSupport.waitUntil(() -> TestSupport.content(main) instanceof ConfirmFragment);
        assertEquals("beta", ((TextView) screen().findViewById(R.id.broker)).getText().toString());
        Broker broker = Main.get(BrokerDb.class).getBrokerByname("beta");
        assertEquals(key, broker.getCode());
        long stamp = Main.get(BrokerDb.class).getTimeStampById(broker.getId());
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis() / 1000);
    }

    /** Taps a row's delete button and answers DA. */
    private static void confirmDisabling(ListView list, int row) {
        // getView builds a fresh row for the position, whose delete button acts on that row's
        // broker.
        list.getAdapter().getView(row, null, list).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void disablingRemovesTheBrokerOnlyWhenTheServerAgrees() {
        activate(addBroker("gama"));
        TestSupport.waitUntil(() -> TestSupport.content(main) instanceof ConfirmFragment);
        // necunoscut is only in the local store, so the server will not recognise its agent.
        Main.get(BrokerDb.class).saveInstance(new Broker(-1, "necunoscut", "0722000999", "n@n.ro", "1", "111111"), 0);
        // Back returns to the brokers list, which in id order now holds gama at row 0 and
        // necunoscut at row 1.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        TestSupport.waitUntil(() -> screen().findViewById(R.id.loading).getVisibility() == View.GONE);
        ListView list = screen().findViewById(R.id.list_view);

        // The server refuses the unknown broker, so its row stays and the refusal message is
        // shown.
        confirmDisabling(list, 1);
        assertEquals("Broker necunoscut", waitForToast());

        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sigur doresti dezactivarea?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal follows the server's answer, so the test waits for the list to shrink.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertNull(Main.get(BrokerDb.class).getBrokerByname("gama"));

        // With the server stopped, the request fails to connect. The app shows a retry message,
        // logs the ConnectException under the tag Mint and keeps the broker.
        server.stop(0);
        confirmDisabling(list, 0);
        assertEquals("Va rugam sa incercati mai tarziu", waitForToast());
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Mint");
        assertTrue(reports.get(reports.size() - 1).throwable instanceof ConnectException);
        assertEquals(1, Main.get(BrokerDb.class).getInstances().size());
    }

    /** Closes the app while the request waits in the queue, then lets the server answer. */
    private void closeBeforeTheAnswer(PausedExecutorService requests) {
        // The latest dialog is the progress dialog of the pending request.
        Dialog progress = ShadowDialog.getLatestDialog();
        app.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Only now does the queued request run. Idling the main looper then delivers its result,
        // which must produce no toast once the activity is destroyed.
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds and starts a new MainActivity; main then refers to it while app controls its
     * lifecycle.
     */
    private void reopen() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
    }

    @Test
    public void closingTheAppDuringARequestDropsTheAnswerAndItsDialog() {
        String key = addBroker("delta");
        PausedExecutorService requests = new PausedExecutorService();
        // From here on, AsyncTasks wait in this executor until runAll, including those from
        // activities opened by reopen.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        activate(key);
        closeBeforeTheAnswer(requests);

        reopen();
        openAddBroker();
        submit("0722000111", "epsilon", "e@epsilon.ro");
        closeBeforeTheAnswer(requests);

        // Neither closed request stored a broker, so this row is the only one in the list.
        Main.get(BrokerDb.class).saveInstance(new Broker(-1, "necunoscut", "0722000999", "n@n.ro", "1", "111111"), 0);
        reopen();
        TestSupport.waitUntil(() -> screen().findViewById(R.id.loading).getVisibility() == View.GONE);
        ListView list = screen().findViewById(R.id.list_view);
        confirmDisabling(list, 0);
        // Lets the work posted by the confirmation run before the progress dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        closeBeforeTheAnswer(requests);
    }

    @Test
    public void brokerApiRefusesRepliesItCannotUse() throws Exception {
        HttpServer garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbage.createContext("/bad/", exchange -> {
            // A 200 reply that is not JSON, so the failure comes from parsing rather than from the
            // status check.
            byte[] body = "<html>eroare</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        try {
            Main.get(Settings.class).putString(BrokerApi.SERVER_URL, "http://127.0.0.1:" + garbage.getAddress().getPort() + "/%s/");
            assertThrows(ApiException.class, () -> new BrokerApi().activateBroker("bad", "0722000111", "a@b.ro", "123"));
            // No context serves /other/, so the server answers 404 and the status check throws.
            assertThrows(ApiException.class, () -> new BrokerApi().disableBroker("1", "123456", "other"));
        } finally {
            garbage.stop(0);
        }
        // Names under .invalid are reserved and never resolve. The lookup fails with
        // UnknownHostException, which BrokerApi passes on unwrapped.
        Main.get(Settings.class).putString(BrokerApi.SERVER_URL, "http://%s.invalid/");
        assertThrows(UnknownHostException.class, () -> new BrokerApi().confirmBrokerKey("1", "123456", "nimeni"));
    }
}
