package co.galvania.android.core;

/**
 * Build facts of the core library, as the Android build would generate them for the app's
 * release variant.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
