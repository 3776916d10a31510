/*
 * Single-method callback that carries a result and an error message together.
 */
package common.base.core.callback;

/**
 * Receives the result of an operation; error is null on success.
 */
public interface Callback<T> {
    void onResult(T result, String error);
}
