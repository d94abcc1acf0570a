/*
 * Holds three values of independent types in final public fields; the references are fixed, but
 * the objects they point to may change.
 */
package com.zennera.wheresmystaff.lib_zennera.core.tuple;

public class Triple<T, R, E> {
    public final T first;
    public final R second;
    public final E third;

    public Triple(T first, R second, E third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
