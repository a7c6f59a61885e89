/*
 * Static checks on user-entered text; email and website checks reject empty input before matching
 * Android's built-in patterns.
 */
package ro.dorrovia.broker24.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Validation {

    public static final boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    public static final boolean isValidPhoneNr(String phone) {
        // Only the length is checked: 10 to 15 characters of any kind pass, and null throws.
        return phone.length() >= 10 && phone.length() <= 15;
    }

    public static final boolean isValidWebsite(String website) {
        if (TextUtils.isEmpty(website)) {
            return false;
        } else {
            return Patterns.WEB_URL.matcher(website).matches();
        }
    }

    public static String getInstanceName(String instanceCode){
        // Returns the text before the first dot, so "alpha.beta" gives "alpha"; with no dot the
        // whole string comes back.
        return instanceCode.split("\\.")[0];
    }

    public static boolean isNumber(String number){
        boolean value = true;
        try {
            // Anything parseInt rejects counts as false: null, empty, non-digit text, or values
            // beyond int range such as "3000000000".
            Integer.parseInt(number);
        }catch (Exception e){
            value = false;
        }
        return value;
    }
}
