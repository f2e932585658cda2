package util;

import android.os.Environment;

public final class StoragePaths {
    /**
     * The external storage root, with no trailing slash.
     */
    public static String getExternalRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
