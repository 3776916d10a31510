/*
 * Predicate over items: accept returns true to keep an item and false to drop it.
 */
package common.lib.callback.api;

/**
 * Decides whether an item is kept.
 */
public interface ResultFilter<T> {
    boolean accept(T item);
}
