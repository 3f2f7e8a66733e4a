/*
 * Single-method test deciding whether an item meets a condition.
 */
package com.ixdazo.app.booster.trash.data;

public interface Predicate<T> {
    boolean test(T t);
}
