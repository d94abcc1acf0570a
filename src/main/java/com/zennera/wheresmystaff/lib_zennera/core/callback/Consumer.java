/*
 * One-argument callback with no result, called through Callbacks.accept.
 */
package com.zennera.wheresmystaff.lib_zennera.core.callback;

public interface Consumer<T> {
    void accept(T v);
}
