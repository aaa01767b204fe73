/*
 * Callback pair for navigation outcomes, with success and error both typed T.
 */
package com.obravia.android.spencer.core.navigation;

public interface INavigationObservable<T> {
    void onSuccess(T result);

    void onError(T error);
}
