/*
 * One-argument callback that returns a value, with a fallback available through Callbacks.apply.
 */
package com.zennera.wheresmystaff.lib_zennera.core.callback;

public interface Function<RETURN, PARAM> {
    RETURN apply(PARAM v);
}
