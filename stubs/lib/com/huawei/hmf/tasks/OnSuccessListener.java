/*
 * Stand-in for the Huawei HMS SDK, which can't be had here (it is not served on Maven Central):
 * only the members the app calls. On this machine Huawei Mobile Services are never available, so
 * the app picks Google services or UNKNOWN; calls that need the services fail.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
