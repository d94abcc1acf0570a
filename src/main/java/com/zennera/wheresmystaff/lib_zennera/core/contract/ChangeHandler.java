package com.zennera.wheresmystaff.lib_zennera.core.contract;

/**
 * Handler for changes to a value.
 * Handles (old,new) pair.
 *
 * @param <T> The type of the held value.
 */
public interface ChangeHandler<T> {

    /**
     * Handles change from type {@link T} old to {@link T} new
     *
     * @param old Previous value.
     * @param current Current value.
     */
    void onChange(T old, T current);
}
