/*
 * Runtime permission check and request over the platform's calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public final class PermissionCompat {

    /**
     * Answers PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The answer arrives later in the activity's onRequestPermissionsResult with the same
        // requestCode.
        activity.requestPermissions(permissions, requestCode);
    }
}
