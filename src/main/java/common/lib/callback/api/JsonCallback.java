/*
 * Callback for a background task, with separate methods for a value and for an error message.
 */
package common.lib.callback.api;

/**
 * Result of a background task: onResult with the value, or onError with a message.
 */
public interface JsonCallback<T> {
    void onResult(T result);

    void onError(String msg);
}
