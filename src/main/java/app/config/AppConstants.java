/*
 * Compile-time build constants: package and product identifiers, version name and code, API
 * domains, channel and flavor tags, release and debug flags, and a certificate hash string, all
 * static final with no behavior.
 */
package app.config;

public final class AppConstants {
    public static final String API_DOMAIN = "service.example";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.fxwff.yxh04";
    public static final String FLAVOR = "shadow";
    public static final String PRODUCT_CODE = "yxh04";
    /**
     * The version name ends in the same number as VERSION_CODE, 4190.
     */
    public static final String VERSION_NAME = "6.2.4190";
    public static final int VERSION_CODE = 4190;
    public static final String PRODUCT_ID = "yxh04";
    public static final String CHANNEL = "yueyou";
    public static final String ALT_DOMAIN = "media.example";
    public static final String EXT_PACKAGE_NAME = "com.fxwff.yxh04.ext";
    public static final String TEST_PACKAGE_NAME = "com.example.foza.test3";
    public static final String BUILD_TAG = "7fiui";
    public static final boolean IS_RELEASE = true;
    public static final String APP_PACKAGE = "com.fxwff.yxh04";
    public static final String CERT_HASH = "0C7EF1C64A8197E04A8FEC3586069256";
}
