package co.galvania.android.authentication;

/**
 * Similar to the shell R class that is generated when building the app.
 */
public final class R {

    /**
     * No need to instantiate this class.
     */
    private R() {
    }
}
