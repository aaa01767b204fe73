/*
 * Stand-in for the Huawei HMS SDK, which can't be had here (it is not served on Maven Central):
 * only the members the app calls. On this machine Huawei Mobile Services are never available, so
 * the app picks Google services or UNKNOWN; calls that need the services fail.
 */
package com.huawei.hmf.tasks;

/**
 * An already completed task: it holds its result, or the exception it failed with, and hands it
 * to each listener as it is added.
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> failed(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
