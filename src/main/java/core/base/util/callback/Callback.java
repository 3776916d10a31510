/*
 * Single-method hook in which param carries whatever extra context the caller passes along.
 */
package core.base.util.callback;

/**
 * Post-processes one item, e.g. while a list is parsed, and returns the item to keep.
 */
public interface Callback<T> {
    T process(T obj, Object param);
}
