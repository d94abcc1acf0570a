/*
 * Invokes callbacks without null checks at each call site. A null callback is skipped, and apply
 * then returns the given fallback value instead.
 */
package com.zennera.wheresmystaff.lib_zennera.core.callback;

public class Callbacks {
    public static <RETURN, PARAMS> RETURN apply(Function<RETURN, PARAMS> callback, PARAMS param,
                                                RETURN ifNull) {
        if (callback != null) {
            return callback.apply(param);
        } else return ifNull;
    }

    public static <T> void accept(Consumer<T> callback, T param) {
        if (callback != null) {
            callback.accept(param);
        }
    }

    public static <T, E> void accept(BiConsumer<T, E> callback, T param1, E param2) {
        if (callback != null) callback.accept(param1, param2);
    }
}
