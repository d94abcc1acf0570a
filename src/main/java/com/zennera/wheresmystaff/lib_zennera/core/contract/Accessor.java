/*
 * Abstract pair of get and set operations for a value of type T.
 */
package com.zennera.wheresmystaff.lib_zennera.core.contract;

public abstract class Accessor<T> {
    public abstract void set(T v);

    public abstract T get();
}
