/*
 * Builds and shows Material Snackbars coloured by a Style value, either straight onto a view or
 * deferred by posting a SnackBarEvent to GlobalBus. The Throwable overloads log the exception to
 * CrashLoggingService, turn an ApiException into a message through ErrorResolver, and fall back to
 * a generic unknown-error string for anything else. Every direct path ends in the private
 * seven-argument createSnackBar, which applies the default duration, the optional action button,
 * the text appearance and the background colour. The CoreActivity overloads first fetch the
 * activity's root view and silently do nothing when it is null.
 */
package com.obravia.android.spencer.core.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.spencer.core.R;
import co.galvania.android.core.api.apiexception.ApiException;
import co.galvania.android.core.app.CoreActivity;
import co.galvania.android.core.error.view.ErrorResolver;

import com.obravia.android.spencer.core.bus.GlobalBus;
import com.obravia.android.spencer.core.bus.events.SnackBarEvent;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtil {
    /**
     * Used whenever a caller passes a null duration.
     */
    public static final int SNACKBAR_DEFAULT_DURATION = Snackbar.LENGTH_LONG;
    public static final int SNACKBAR_INDEFINITE_DURATION  = Snackbar.LENGTH_INDEFINITE;

    public enum Style {
        NORMAL, ERROR, CONFIRMATION, WARNING
    }

    /**
     * Nothing is shown here; whoever subscribes to SnackBarEvent on GlobalBus later displays it.
     */
    public static void showSnackBarDelayed(CharSequence body, Style style) {
        GlobalBus.getInstance().postDelayed(new SnackBarEvent(body, SnackBarUtil.SNACKBAR_DEFAULT_DURATION, style));
    }

    /**
     * Unlike the view-based Throwable overloads, this one does not log the exception, and the
     * message always gets the ERROR style.
     */
    public static void showSnackBarDelayed(Context context, Throwable throwable, View.OnClickListener retryAction) {
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            CharSequence errorMessage = ErrorResolver.INSTANCE.resolveError(context, apiException).getBody();
            GlobalBus.getInstance().postDelayed(new SnackBarEvent(errorMessage, retryAction, SnackBarUtil.Style.ERROR));
        } else {
            GlobalBus.getInstance().postDelayed(new SnackBarEvent(context.getString(R.string.core_general_alert_error_body_unknown), retryAction, SnackBarUtil.Style.ERROR));
        }
    }

    /* ------- CoreActivity show methods (if you dont have the right view pass Android rootview) ------- */

    public static void showSnackBar(CoreActivity coreActivity, Throwable throwable, View.OnClickListener retryAction, Integer duration) {
        // Without a root view there is nothing to anchor the Snackbar to, so the call is dropped.
        View rootView = coreActivity.getRootview();
        if (rootView == null)
            return;
        Snackbar snackbar = createSnackBar(rootView, throwable, retryAction, duration);
        snackbar.show();
    }

    public static void showSnackBar(CoreActivity coreActivity, CharSequence body, Style style, Integer duration) {
        View rootView = coreActivity.getRootview();
        if (rootView == null)
            return;
        Snackbar snackbar = createSnackBar(rootView, body, null, null, style, null, duration);
        snackbar.show();
    }

    public static void showSnackBar(CoreActivity coreActivity, CharSequence body, CharSequence retryTitle, View.OnClickListener retryAction, Style style, Integer duration) {
        View rootView = coreActivity.getRootview();
        if (rootView == null)
            return;
        Snackbar snackbar = createSnackBar(rootView, body, retryTitle, retryAction, style, null, duration);
        snackbar.show();
    }

    public static void showSnackBar(CoreActivity coreActivity, CharSequence body, CharSequence retryTitle, View.OnClickListener retryAction, Style style, Snackbar.Callback callback, Integer duration) {
        View rootView = coreActivity.getRootview();
        if (rootView == null)
            return;
        Snackbar snackbar = createSnackBar(rootView, body, retryTitle, retryAction, style, callback, duration);
        snackbar.show();
    }

    /* ------- Android View show methods ------- */

    public static void showSnackBar(View rootView, Throwable throwable, View.OnClickListener retryAction, Integer duration) {
        // Always shown with the ERROR style; see the next overload for a caller-chosen style.
        Snackbar snackbar = createSnackBar(rootView, throwable, retryAction, duration);
        snackbar.show();
    }

    public static void showSnackBar(View rootView, Throwable throwable, View.OnClickListener retryAction, Integer duration, Style style) {
        Snackbar snackbar = createSnackBar(rootView, throwable, retryAction, duration, style);
        snackbar.show();
    }

    /**
     * The second CharSequence is the action button's title, and retryClick is its click handler.
     */
    private static Snackbar createSnackBar(View rootView, CharSequence body, CharSequence retryAction, View.OnClickListener retryClick, SnackBarUtil.Style style, Snackbar.Callback callback, Integer duration) {
        // A null duration becomes SNACKBAR_DEFAULT_DURATION, so callers may pass null to get a
        // long Snackbar.
        if (duration == null) {
            duration = SNACKBAR_DEFAULT_DURATION;
        }

        Snackbar snackbar = Snackbar.make(rootView, body, duration);

        // The button appears only when both the title and the handler are set, so passing just one
        // of them leaves it out.
        if (retryAction != null && retryClick != null) {
            snackbar.setAction(retryAction, retryClick);
            snackbar.setActionTextColor(rootView.getContext().getResources().getColor(R.color.notificationbar_normal_action));
        }

        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

        // From API 23 the resource-only setTextAppearance exists; older versions need the Context
        // variant.
        if(Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(R.style.paragraph_4_dark);
        } else {
            textView.setTextAppearance(rootView.getContext(), R.style.paragraph_4_dark);
        }

        if(snackbarView != null) {
            // Switching on an enum throws a NullPointerException when style is null, so every
            // caller must pass a Style.
            switch (style) {
                case NORMAL:
                    snackbarView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.notificationbar_normal_bg));
                    break;
                case ERROR:
                    snackbarView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.notificationbar_error_bg));
                    break;
                case CONFIRMATION:
                    snackbarView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.notificationbar_success_bg));
                    break;
                case WARNING:
                    snackbarView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.notificationbar_warning_bg));
                    break;
                default:
                    break;
            }
        }

        snackbar.addCallback(callback);
        return snackbar;
    }

    /**
     * For a non-ApiException the retry title is always passed, yet createSnackBar adds the button
     * only when retryAction is also non-null. For example, a plain IOException with a null
     * retryAction shows the unknown-error text with no button.
     */
    private static Snackbar createSnackBar(View rootView, Throwable throwable, View.OnClickListener retryAction, Integer duration) {
        ServiceProvider.get(CrashLoggingService.class).logException(throwable);

        Snackbar snackbar;

        if (!(throwable instanceof ApiException)) {
            snackbar = createSnackBar(rootView, rootView.getContext().getString(R.string.core_general_alert_error_body_unknown), rootView.getContext().getString(R.string.core_general_retry), retryAction, SnackBarUtil.Style.ERROR, null, duration);
            return snackbar;
        }

        ApiException apiException = (ApiException) throwable;
        CharSequence body = ErrorResolver.INSTANCE.resolveError(rootView.getContext(), apiException).getBody();

        // Without a retry handler the resolved message is shown with no action title at all.
        if (retryAction == null) {
            snackbar = createSnackBar(rootView, body, null, null, SnackBarUtil.Style.ERROR, null, duration);
            return snackbar;
        }

        snackbar = createSnackBar(rootView, body, rootView.getContext().getString(R.string.core_general_retry), retryAction, SnackBarUtil.Style.ERROR, null, duration);
        return snackbar;
    }

    /**
     * The style argument only affects ApiException cases; any other throwable is still shown with
     * the ERROR style.
     */
    private static Snackbar createSnackBar(View rootView, Throwable throwable, View.OnClickListener retryAction, Integer duration, Style style) {
        ServiceProvider.get(CrashLoggingService.class).logException(throwable);

        Snackbar snackbar;

        if (!(throwable instanceof ApiException)) {
            snackbar = createSnackBar(rootView, rootView.getContext().getString(R.string.core_general_alert_error_body_unknown), rootView.getContext().getString(R.string.core_general_retry), retryAction, SnackBarUtil.Style.ERROR, null, duration);
            return snackbar;
        }

        ApiException apiException = (ApiException) throwable;
        CharSequence body = ErrorResolver.INSTANCE.resolveError(rootView.getContext(), apiException).getBody();

        if (retryAction == null) {
            snackbar = createSnackBar(rootView, body, null, null, style, null, duration);
            return snackbar;
        }

        snackbar = createSnackBar(rootView, body, rootView.getContext().getString(R.string.core_general_retry), retryAction, style, null, duration);
        return snackbar;
    }
}
