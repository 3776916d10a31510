/*
 * Untyped function hook that takes an object and arguments and returns any object.
 */
package common.base.core.func;

/**
 * A deferred action: call receives an object and arguments and may return a value.
 */
public interface Callback<T> {
    Object call(Object object, Object args);
}
