/*
 * Checks CodeGenerator against the SHA-1 test codes of RFC 6238 while the Joda clock is fixed. It
 * also checks how a broker's code string and the device id are built from BrokerDb and Settings.
 */
package ro.dorrovia.broker24;

import android.app.Application;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.dorrovia.broker24.components.Settings;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.Broker;
import ro.dorrovia.broker24.utils.CodeGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CodeGeneratorTest {
    /** The ASCII key "12345678901234567890" of RFC 6238's SHA-1 examples, in hex. */
    private static final String RFC_KEY = "3132333435363738393031323334353637383930";

    @After
    public void systemClock() {
        // Puts Joda back on the system clock, so a fixed time set by one test does not reach the
        // next.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void totpCountsMinuteStepsFromActivationAndPadsTheCode() {
        JodaTimeAndroid.init(RuntimeEnvironment.getApplication());
        // The clock is at 1118 s, which is 118 s after activation 1000. That is minute step 1, the
        // counter of RFC's first SHA-1 example, and 120 - 118 = 2 seconds are left after the bar.
        DateTimeUtils.setCurrentMillisFixed((1000 + 118) * 1000L);
        assertEquals("94287082|2", CodeGenerator.generateTOTP(1000, RFC_KEY, "8", "HmacSHA1"));
        // 0x23523EC = 37037036, which is the counter generate reaches below as 1111111109 / 30.
        // Being 5 s into that step leaves 55 s, and the leading zero of 07081804 shows the code is
        // padded to 8 digits.
        DateTimeUtils.setCurrentMillisFixed((1000 + 0x23523ECL * 60 + 5) * 1000);
        assertEquals("07081804|55", CodeGenerator.generateTOTP(1000, RFC_KEY, "8", "HmacSHA1"));
    }

    @Test
    public void generateUsesTheGivenKeyWithHalfMinuteSteps() {
        assertEquals("07081804", CodeGenerator.generate(1111111109L, RFC_KEY, "8", "HmacSHA1"));
    }

    @Test
    public void codeJoinsAgentKeyAndDeviceIdToAnEvenLength() {
        Application app = RuntimeEnvironment.getApplication();
        // The joined string ends with the last three characters of this id, "345".
        Main.get(Settings.class).putString("imei", "abcdef012345");
        int odd = Main.get(BrokerDb.class).saveInstance(new Broker(-1, "alfa", "0722000111", "a@a.ro", "1001", "123456"), 0);
        int even = Main.get(BrokerDb.class).saveInstance(new Broker(-1, "beta", "0722000111", "b@b.ro", "10001", "123456"), 0);
        // "1001" + "123456" + "345" has 13 characters, so a 0 is put in front. "10001" gives 14
        // characters and is left as it is.
        assertEquals("01001123456345", CodeGenerator.getCode(app, odd));
        assertEquals("10001123456345", CodeGenerator.getCode(app, even));
    }

    @Test
    public void deviceIdFallsBackToARandomIdThatIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        String imei = CodeGenerator.getImei(app);
        // With no id stored under "imei", getImei makes a 32-character lowercase hex id. It saves
        // the id in Settings and returns the same id on the next call.
        assertTrue(imei.matches("[0-9a-f]{32}"));
        assertEquals(imei, CodeGenerator.getImei(app));
        assertEquals(imei, Main.get(Settings.class).getString("imei", null));
    }
}
