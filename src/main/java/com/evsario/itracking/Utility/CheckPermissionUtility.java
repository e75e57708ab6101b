/*
 * Checks runtime permissions, and if any one is missing it requests the whole set. It returns true
 * only when it made a request.
 */
package com.evsario.itracking.Utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class CheckPermissionUtility {
    public static boolean checkPermission(Activity activity, int request, String... permissions) {
        boolean permRequired = false;

        // Before API 23, permissions are granted at install time, so the method returns false
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions != null && permissions.length > 0) {
                // Stops at the first denied permission. For example, with {granted A, denied B} it
                // requests both A and B under the given code and returns true.
                for (String permission : permissions) {
                    if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        permRequired = false;
                    } else {
                        permRequired = true;
                    }
                    if (permRequired) {
                        activity.requestPermissions(permissions, request);
                        break;
                    }
                }
            }
        }

        return permRequired;

    }
}
