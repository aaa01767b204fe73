package co.galvania.android.authentication.data.storage;

/**
 * Build facts of the authentication storage, as the Android build would generate them for the
 * app's prod release variant.
 */
public final class BuildConfig {
    public static final String FLAVOR = "prod";
    public static final String BUILD_TYPE = "release";
}
