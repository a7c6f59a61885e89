/*
 * Checks the brokers list, the audit list with its clearing preference, and the broker store
 * directly. Each test starts from rows saved straight into the stores. The helpers wait for a
 * screen's loader and read row texts. The tests assume every test begins with empty stores.
 */
package ro.dorrovia.broker24;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.database.HistoryDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.Broker;
import ro.dorrovia.broker24.model.History;
import ro.dorrovia.broker24.view.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrokersAndHistoryTest {

    /** Waits for the screen's loader, then returns the list, or null when the empty text shows it. */
    static ListView loaded(MainActivity main, String emptyText) {
        // The fragment view is taken once, so the caller must already be on the screen to check.
        View view = TestSupport.content(main).getView();
        TestSupport.waitUntil(() -> view.findViewById(R.id.loading).getVisibility() == View.GONE);
        TextView empty = view.findViewById(R.id.empty_view);
        // The empty text must match whether or not it is visible.
        assertEquals(emptyText, empty.getText().toString());
        // Visibility of the empty text decides the result, not the list's item count.
        return empty.getVisibility() == View.VISIBLE ? null : (ListView) view.findViewById(R.id.list_view);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void brokersListShowsStoredBrokers() {
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no brokers stored, the empty text is shown and no list is returned.
        assertNull(loaded(empty, "Nu aveti brokeri..."));

        Main.get(BrokerDb.class).saveInstance(new Broker(-1, "alfa", "0722000111", "a@alfa.ro", "100", "123456"), 1000);
        // A new activity is built so its loader reads the broker saved just above.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = loaded(main, "Nu aveti brokeri...");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("alfa", text(row, R.id.broker));
        assertEquals("0722000111", text(row, R.id.tel_nr));
        assertEquals("a@alfa.ro", text(row, R.id.email));
    }

    @Test
    public void auditListsHistoryAndClearingEmptiesIt() {
        Main.get(HistoryDb.class).saveHistory(new History(-1, "a@alfa.ro", "alfa", "01/02/26 10:00:00", "Cluj", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer row 1 opens the audit list. Its rows show the broker name, the history name, and
        // the date joined to the city with " - ".
        shadowOf(drawer).performItemClick(1);
        ListView list = loaded(main, "Nu aveti nici un cod generat...");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("alfa", text(row, R.id.broker));
        assertEquals("a@alfa.ro", text(row, R.id.name));
        assertEquals("01/02/26 10:00:00 - Cluj", text(row, R.id.date));

        // Drawer row 2 opens a preference screen whose first item asks before clearing the
        // history.
        shadowOf(drawer).performItemClick(2);
        ListView preferences = TestSupport.content(main).getView().findViewById(android.R.id.list);
        shadowOf(preferences).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Esti sigur?", shadowOf(dialog).getTitle().toString());
        // Cancelling keeps the single saved row.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, Main.get(HistoryDb.class).getHistory().size());

        shadowOf(preferences).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for the toast before checking the store.
        TestSupport.waitUntil(() -> "Toate datele au fost sterse!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Main.get(HistoryDb.class).getHistory().isEmpty());

        // Reopening the audit screen shows the empty text again.
        shadowOf(drawer).performItemClick(1);
        assertNull(loaded(main, "Nu aveti nici un cod generat..."));
    }

    @Test
    public void brokerStoreFindsSavesAndDeletesByItsKeys() {
        BrokerDb db = Main.get(BrokerDb.class);
        // The returned ids are the keys used by every lookup below.
        int alfa = db.saveInstance(new Broker(-1, "alfa", "0722000111", "a@alfa.ro", "100", "123456"), 1700000000L);
        int beta = db.saveInstance(new Broker(-1, "beta", "0722000222", "b@beta.ro", "200", "654321"), 1700000500L);

        Broker found = db.getInstanceById(alfa);
        assertEquals("alfa", found.getName());
        assertEquals("100", found.getAgentId());
        assertEquals("123456", found.getCode());
        // The seconds passed to saveInstance come back unchanged.
        assertEquals(1700000000L, db.getTimeStampById(alfa));
        assertEquals(beta, db.getBrokerByname("beta").getId());
        assertNull(db.getBrokerByname("gama"));

        // After deleting alfa only beta remains, which holds only if the store started empty.
        db.delete(alfa);
        assertNull(db.getInstanceById(alfa));
        assertEquals(1, db.getInstances().size());
        assertEquals("beta", db.getInstanceNames().get(0));
    }
}
