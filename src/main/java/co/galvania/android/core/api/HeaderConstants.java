package co.galvania.android.core.api;

/**
 * These are header names, not values. Authorization carries the bearer token.
 */
public class HeaderConstants {

    // The username and password must be sent in the headers of the HTTP call.
    public final static String MS_USERNAME = "x-spencer-auth-username";
    public final static String MS_PASS = "x-spencer-auth-password";

    // authentication token
    public static final String OAUTH_BEARER = "Authorization";
}
