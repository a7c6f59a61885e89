/*
 * Thin wrappers over support-library permission calls, all fixed to READ_PHONE_STATE.
 */
package ro.dorrovia.broker24.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import static android.Manifest.permission.READ_PHONE_STATE;

public class Permission {

    public static void requestReadPhoneStatePermission(Activity activity, int requestCode) {
        // The result arrives later in the activity's onRequestPermissionsResult, carrying the same
        // requestCode.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{READ_PHONE_STATE},
                requestCode);
    }

    public static boolean checkReadPhoneStatePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity,
                READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity context){
        // True when the user has denied the permission before without choosing not to be asked
        // again.
        return ActivityCompat.shouldShowRequestPermissionRationale(context, READ_PHONE_STATE);
    }
}
