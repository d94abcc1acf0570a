/*
 * Both dispatch overloads return early on a null callback, then hand the call to runOnMainThread,
 * which either runs it directly or posts it; Callbacks.accept makes the actual call.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz;

import android.os.Handler;
import android.os.Looper;

import com.zennera.wheresmystaff.lib_zennera.core.callback.BiConsumer;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;

/**
 * Null-safe callback delivery on the main thread: a direct call when already on it, otherwise
 * posted to the main looper.
 */
public class ViewUtils {
    public static <T> void dispatch(final Consumer<T> callback, final T param) {
        if (callback == null) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Callbacks.accept(callback, param);
            }
        });
    }

    public static <A, B> void dispatch(final BiConsumer<A, B> callback, final A param1, final B param2) {
        if (callback == null) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Callbacks.accept(callback, param1, param2);
            }
        });
    }

    /**
     * Same as the single-argument dispatch.
     */
    public static <T> void invokeCallback(Consumer<T> callback, T param) {
        dispatch(callback, param);
    }

    public static void runOnMainThread(Runnable runnable) {
        // Comparing loopers tells whether this is the main thread; a thread with no looper gets
        // null and takes the post branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Posted runnables run later, in order with other posts on the main queue.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
