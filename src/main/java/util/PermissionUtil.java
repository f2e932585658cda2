package util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtil {
    /**
     * True when the app holds the given permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
