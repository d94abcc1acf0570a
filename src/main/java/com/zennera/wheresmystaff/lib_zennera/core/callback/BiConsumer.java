/*
 * Two-argument callback with no result, called through Callbacks.accept.
 */
package com.zennera.wheresmystaff.lib_zennera.core.callback;

public interface BiConsumer<T, E> {
    void accept(T v1, E v2);
}
