/*
 * Callback that splits a request's outcome into a success path and an error path.
 */
package common.base.core.callback;

/**
 * Result of a request: onSuccess with the parsed value, or onError with a message.
 */
public interface JsonCallback<T> {
    void onSuccess(T result);

    void onError(String msg);
}
