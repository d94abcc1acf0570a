/*
 * Passes each setValue change to at most one listener. ValueHolder calls onChange before
 * assigning, so getValue inside the listener still returns the old value.
 */
package com.zennera.wheresmystaff.lib_zennera.core.observable;

import com.zennera.wheresmystaff.lib_zennera.core.value.ValueHolder;

public class ObservableValue<T> extends ValueHolder<T> {
    private ChangeListener<T> listener;

    public ObservableValue(T value) {
        super(value);
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void setListener(ChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(T old, T current) {
        if (listener != null) listener.onChange(old, current);
    }

    public interface ChangeListener<T> {
        void onChange(T old, T current);
    }
}
