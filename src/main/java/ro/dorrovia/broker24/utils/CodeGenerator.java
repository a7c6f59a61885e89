/*
 * Derives device-bound codes and time-based one-time passwords. getImei() returns a stable
 * identifier: a saved one if present, otherwise the phone's device id or a random value, which it
 * then saves. getCode() combines the last three characters of that identifier with a broker's
 * agent id and code. generateTOTP() and generate() each turn a time step into a 16-hex-digit
 * counter, HMAC it with a hex key and truncate the hash to a zero-padded decimal code.
 */
package ro.dorrovia.broker24.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.joda.time.DateTime;

import ro.dorrovia.broker24.components.Settings;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.Broker;

public class CodeGenerator {


    private static String IMEI = "imei";

    public static String getCode(Context context, int instanceId) {
        String imei = getImei(context);
        LOG.info("IMEI: %s", imei);
        // An identifier shorter than three characters makes substring throw.
        String imeiExtract = imei.substring(imei.length() - 3, imei.length());
        BrokerDb brokerDb = Main.get(BrokerDb.class);
        Broker broker = brokerDb.getInstanceById(instanceId);
        String baseCode = String.format("%s%s%s", broker.getAgentId(), broker.getCode(), imeiExtract);
        // Pads an odd length to an even one with a leading zero: agent id "7", code "1" and
        // extract "456" give "71456", which is returned as "071456".
        return ((baseCode.length() % 2) == 0 ? baseCode : String.format("0%s", baseCode));
    }

    public static String getImei(Context context) {
        Settings settings = Main.get(Settings.class);
        // A saved value takes priority, so after the first call the same identifier comes back
        // every time.
        String imei = settings.getString(IMEI, null);

        if (imei != null) {
            LOG.info(">>>>>>>>> get imei: " + imei);
            return imei;
        }

        try {
            imei = getDeviceImei(context);
        } catch (Exception e) {
            LOG.error(e);
        }

        if (imei == null) {
            imei = generateImei();
        }

        settings.putString(IMEI, imei);
        LOG.info(">>>>>>>>> save imei: " + imei);

        return imei;
    }

    private static String generateImei() {
        // Yields 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }


    private static String getDeviceImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static String generateTOTP(long T0, String X, String digits, String crypto) {
        int codeDigits = 0;
        final int[] dDigitsPower = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

        long T1 = DateTime.now().getMillis() / 1000;

        LOG.info("T0: %s", T0);
        LOG.info("T1: %s", T1);

        // Uses 60-second steps since T0. For example, T1 - T0 = 125 gives T = 2 and secondsLeft =
        // 60 - 5 = 55.
        long T = (T1 - T0) / 60;
        LOG.info("T: %s", T);

        long secondsLeft = 60 - ((T1 - T0) % 60);

        // The value of digits indexes dDigitsPower, so only 0 to 8 work; Integer.decode also
        // accepts forms such as "0x6".
        codeDigits = Integer.decode(digits).intValue();
        String result = null;

        String timer = Long.toHexString(T).toUpperCase();

        // Left-pads the counter to 16 hex digits, an 8-byte big-endian value; for example, T = 2
        // becomes "0000000000000002".
        while (timer.length() < 16)
            timer = "0" + timer;

        byte[] msg = hexStr2Bytes(timer);
        byte[] k = hexStr2Bytes(X);
        byte[] hash = hmac_sha(crypto, k, msg);

        // The low 4 bits of the last hash byte choose a start from 0 to 15. The four bytes from
        // there form the value, with the top bit masked so it stays non-negative.
        int offset = hash[hash.length - 1] & 0xf;
        LOG.info("OFFSET: %s", offset);

        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        LOG.info("BINARY: %s", binary);

        int otp = binary % dDigitsPower[codeDigits];

        result = Integer.toString(otp);
        while (result.length() < codeDigits) {
            result = "0" + result;
        }

        // Returns the code and the seconds left joined by "|", for example "042118|55".
        return String.format("%s|%s", result, secondsLeft);
    }

    /**
     * Same truncation with 30-second steps from epoch seconds and the hex key X. Returns only the
     * code.
     */
    public static String generate(long time, String X, String digits, String crypto) {
        int codeDigits = 0;
        final int[] dDigitsPower = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

        // No reference time is subtracted here; for example, time 95 gives T = 3.
        long T = time / 30;
        codeDigits = Integer.decode(digits).intValue();
        String result = null;

        String timer = Long.toHexString(T).toUpperCase();

        while (timer.length() < 16)
            timer = "0" + timer;

        byte[] msg = hexStr2Bytes(timer);
        byte[] k = hexStr2Bytes(X);
        byte[] hash = hmac_sha(crypto, k, msg);

        int offset = hash[hash.length - 1] & 0xf;

        int binary =((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);

        int otp = binary % dDigitsPower[codeDigits];

        result = Integer.toString(otp);
        while (result.length() < codeDigits) {
            result = "0" + result;
        }
        return result;
    }

    private static byte[] hmac_sha(String crypto, byte[] keyBytes, byte[] text) {
        try {
            // The crypto argument is a JCA Mac algorithm name such as HmacSHA1; checked security
            // exceptions are rethrown unchecked.
            Mac hmac = Mac.getInstance(crypto);
            SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
            hmac.init(macKey);
            return hmac.doFinal(text);
        } catch (GeneralSecurityException gse) {
            throw new UndeclaredThrowableException(gse);
        }
    }


    private static byte[] hexStr2Bytes(String hex) {
        // Prefixing "10" keeps leading zero bytes that BigInteger would otherwise drop, and the
        // added first byte is then cut off. For example, "00FF" becomes 0x1000FF, bytes {0x10,
        // 0x00, 0xFF}, which is returned as {0x00, 0xFF}.
        byte[] bArray = new BigInteger("10" + hex, 16).toByteArray();
        byte[] ret = new byte[bArray.length - 1];
        for (int i = 0; i < ret.length; i++)
            ret[i] = bArray[i + 1];
        return ret;
    }
}
