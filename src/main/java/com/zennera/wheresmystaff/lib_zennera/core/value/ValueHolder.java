package com.zennera.wheresmystaff.lib_zennera.core.value;

import com.zennera.wheresmystaff.lib_zennera.core.contract.ChangeHandler;

/**
 * Value holder for holding values, operates as a {@link ChangeHandler}
 *
 * @param <T> The internal structure to be held.
 */
public abstract class ValueHolder<T> implements ChangeHandler<T> {

    protected T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    /**
     * Getter.
     *
     * @return The internal value held by this class.
     */
    public T getValue() {
        return value;
    }

    /**
     * Setter.
     *
     * @param value The new value to be held.
     */
    public void setValue(T value) {
        // The handler runs before the field changes, so getValue() inside it still returns the old
        // value; equal values also fire.
        onChange(this.value, value);
        this.value = value;
    }
}
