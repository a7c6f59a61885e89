/*
 * Walks the PIN flows through StartActivity, CreateAccountActivity, ResetPinActivity and the
 * settings screen, reading the PIN straight from Settings under "PIN". The first start creates a
 * PIN, a stored PIN is needed to log in to MainActivity, and a reset needs the current PIN. Both
 * new-PIN screens share the same checks, which refusesBadNewPins runs before each test types a
 * matching confirmation.
 */
package ro.dorrovia.broker24;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.dorrovia.broker24.components.Settings;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.view.activity.CreateAccountActivity;
import ro.dorrovia.broker24.view.activity.MainActivity;
import ro.dorrovia.broker24.view.activity.ResetPinActivity;
import ro.dorrovia.broker24.view.activity.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private static String pin() {
        return Main.get(Settings.class).getString("PIN", "");
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Both screens refuse a new PIN that is not 4 digits, then one that is not confirmed, and keep
     * the stored PIN. Leaves 1234 typed as the new PIN.
     */
    private static void refusesBadNewPins(android.app.Activity screen, String stored) {
        // Three digits give the length error on the PIN field.
        type(screen, R.id.pin, "123");
        screen.findViewById(R.id.continue_button).performClick();
        assertEquals("PIN-ul trebuie sa contine 4 cifre", error(screen, R.id.pin));
        type(screen, R.id.pin, "1234");
        // A valid PIN whose confirmation has two digits swapped puts the error on the confirmation
        // field.
        type(screen, R.id.pin_confirm, "1243");
        screen.findViewById(R.id.continue_button).performClick();
        assertEquals("Va rugam sa confirmati PIN-ul introdus", error(screen, R.id.pin_confirm));
        // Neither refusal saves anything.
        assertEquals(stored, pin());
    }

    @Test
    public void firstStartCreatesThePinAndOpensMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no PIN saved, the welcome text shows and the PIN entry is hidden.
        assertEquals(View.VISIBLE, start.findViewById(R.id.text).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.pin_layout).getVisibility());
        start.findViewById(R.id.continue_button).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
        // StartActivity finishes, so back cannot return to it.
        assertTrue(start.isFinishing());

        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, next).setup().get();
        // Nothing has been saved yet, so the stored value checked is pin()'s default.
        refusesBadNewPins(create, "");

        // The new-PIN field still holds 1234 from the helper, so only a matching confirmation is
        // left to type.
        type(create, R.id.pin_confirm, "1234");
        create.findViewById(R.id.continue_button).performClick();
        assertEquals("1234", pin());
        // After saving, the account screen goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedPinLogsIn() {
        Main.get(Settings.class).putString("PIN", "4321");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A saved PIN switches the screen to the login layout.
        assertEquals(View.GONE, start.findViewById(R.id.text).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.pin_layout).getVisibility());

        start.findViewById(R.id.login_button).performClick();
        // An empty field and a wrong PIN give different errors, and neither one starts an
        // activity.
        assertEquals("Va rugam sa sepcificati PIN-ul", error(start, R.id.pin));
        type(start, R.id.pin, "1234");
        start.findViewById(R.id.login_button).performClick();
        assertEquals("PIN gresit", error(start, R.id.pin));
        assertNull(shadowOf(start).getNextStartedActivity());

        type(start, R.id.pin, "4321");
        ((EditText) start.findViewById(R.id.pin)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void settingsResetPinChangesThePin() {
        Main.get(Settings.class).putString("PIN", "1111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Position 2 of the drawer is Setari, and row 1 of its preference list opens
        // ResetPinActivity.
        shadowOf(drawer).performItemClick(2);
        ListView preferences = TestSupport.content(main).getView().findViewById(android.R.id.list);
        shadowOf(preferences).performItemClick(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ResetPinActivity.class.getName(), next.getComponent().getClassName());

        ResetPinActivity reset = Robolectric.buildActivity(ResetPinActivity.class, next).setup().get();
        // Errors about the current PIN go on current_pin: first for an empty field, then for a
        // wrong PIN.
        reset.findViewById(R.id.continue_button).performClick();
        assertEquals("Va rugam sa specificati PIN-ul", error(reset, R.id.current_pin));
        type(reset, R.id.current_pin, "2222");
        reset.findViewById(R.id.continue_button).performClick();
        assertEquals("PIN gresit", error(reset, R.id.current_pin));
        type(reset, R.id.current_pin, "1111");
        // With the current PIN right, the new-PIN checks still keep 1111.
        refusesBadNewPins(reset, "1111");

        type(reset, R.id.pin_confirm, "1234");
        reset.findViewById(R.id.continue_button).performClick();
        // The new PIN replaces the old one, and the screen closes.
        assertEquals("1234", pin());
        assertTrue(reset.isFinishing());

        // This screen is built without the settings intent. Cancel closes it and saves nothing,
        // even though every field is filled in correctly.
        ResetPinActivity cancelled = Robolectric.buildActivity(ResetPinActivity.class).setup().get();
        type(cancelled, R.id.current_pin, "1234");
        type(cancelled, R.id.pin, "6666");
        type(cancelled, R.id.pin_confirm, "6666");
        cancelled.findViewById(R.id.cancel_button).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals("1234", pin());
    }
}
