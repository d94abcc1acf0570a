package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.view.View;

public class ViewAnimations {

    /**
     * Fades an already visible view from transparent to opaque.
     */
    public static void fadeIn(View view, long durationMs) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(durationMs).start();
    }
}
